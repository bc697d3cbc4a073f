/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * A gateway's answers: its device answers plus its list of sub devices.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

public abstract class GizWifiCentralControlDeviceListener extends GizWifiDeviceListener {

	public void didDiscovered(GizWifiErrorCode result, GizWifiCentralControlDevice device,
			List<GizWifiSubDevice> subDeviceList) {
	}
}
