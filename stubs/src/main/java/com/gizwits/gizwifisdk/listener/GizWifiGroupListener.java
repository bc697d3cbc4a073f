/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * A group's answers: its list of devices, each {mac, did, sdid}.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiGroup;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GizWifiGroupListener {

	public void didGetDevices(GizWifiErrorCode result, GizWifiGroup group,
			List<ConcurrentHashMap<String, String>> deviceList) {
	}
}
