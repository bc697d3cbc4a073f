/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * A device's net status: offline, online (reachable, not logged in) or controlled (logged in).
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
	GizDeviceOffline, GizDeviceOnline, GizDeviceControlled
}
