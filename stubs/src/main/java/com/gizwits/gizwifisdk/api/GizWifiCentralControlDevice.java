/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here, and
 * for the gateway itself. Its entry in the devices file lists its sub devices and those waiting
 * to pair; the list it reports changes as they pair and leave. Its sub devices follow its
 * connection.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiCentralControlDevice extends GizWifiDevice {

	private final List<GizWifiSubDevice> subDevices = new ArrayList<GizWifiSubDevice>();
	private final List<GizWifiSubDevice> waiting = new ArrayList<GizWifiSubDevice>();

	GizWifiCentralControlDevice(JSONObject json) throws JSONException {
		super(json);
		addAll(json.optJSONArray("subDevices"), subDevices);
		addAll(json.optJSONArray("waiting"), waiting);
	}

	private void addAll(JSONArray array, List<GizWifiSubDevice> list) throws JSONException {
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new GizWifiSubDevice(array.getJSONObject(i), this));
		}
	}

	@Override
	public GizWifiDeviceType getProductType() {
		return GizWifiDeviceType.GizDeviceCenterControl;
	}

	/**
	 * The sub devices paired now.
	 */
	public List<GizWifiSubDevice> getSubDeviceList() {
		return new ArrayList<GizWifiSubDevice>(subDevices);
	}

	public void getSubDevices() {
		GizWifiSDK.post(() -> reportSubDevices(GizWifiErrorCode.GIZ_SDK_SUCCESS));
	}

	/**
	 * Pairs the next sub device waiting to join, if any.
	 */
	public void addSubDevice() {
		GizWifiSDK.post(() -> {
			if (!waiting.isEmpty()) {
				subDevices.add(waiting.remove(0));
			}
			reportSubDevices(GizWifiErrorCode.GIZ_SDK_SUCCESS);
		});
	}

	public void deleteSubDevice(final String subDid) {
		GizWifiSDK.post(() -> {
			for (GizWifiSubDevice subDevice : subDevices) {
				if (subDevice.getSubDid().equals(subDid)) {
					subDevices.remove(subDevice);
					reportSubDevices(GizWifiErrorCode.GIZ_SDK_SUCCESS);
					return;
				}
			}
			reportSubDevices(GizWifiErrorCode.GIZ_SDK_DEVICE_IS_INVALID);
		});
	}

	private void reportSubDevices(GizWifiErrorCode result) {
		report(l -> {
			if (l instanceof GizWifiCentralControlDeviceListener) {
				((GizWifiCentralControlDeviceListener) l).didDiscovered(result, this, getSubDeviceList());
			}
		});
	}

	@Override
	void setConnected(boolean connected) {
		super.setConnected(connected);
		for (GizWifiSubDevice subDevice : subDevices) {
			subDevice.followGateway();
		}
	}
}
