/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here, and
 * for the sub device itself. It carries its gateway's mac and did, is connected while its
 * gateway is, and is online while it is reachable (isOnline in the devices file) and its gateway
 * is connected.
 */
package com.gizwits.gizwifisdk.api;

import org.json.JSONObject;

public class GizWifiSubDevice extends GizWifiDevice {

	private final GizWifiCentralControlDevice gateway;
	private final String subDid;
	private final String subProductKey;
	private final String subProductName;

	GizWifiSubDevice(JSONObject json, GizWifiCentralControlDevice gateway) {
		super(json);
		this.gateway = gateway;
		mac = gateway.getMacAddress();
		did = gateway.getDid();
		subDid = json.optString("subDid");
		subProductKey = json.optString("subProductKey");
		subProductName = json.optString("subProductName");
	}

	public String getSubDid() {
		return subDid;
	}

	public String getSubProductKey() {
		return subProductKey;
	}

	public String getSubProductName() {
		return subProductName;
	}

	@Override
	public boolean isConnected() {
		return gateway.isConnected();
	}

	@Override
	public boolean isOnline() {
		return super.isOnline() && gateway.isConnected();
	}

	/**
	 * Reports the net status and online state that its gateway's connection gave it.
	 */
	void followGateway() {
		report(l -> {
			l.didUpdateNetStatus(this, getNetStatus());
			l.didDeviceOnline(this, isOnline());
		});
	}
}
