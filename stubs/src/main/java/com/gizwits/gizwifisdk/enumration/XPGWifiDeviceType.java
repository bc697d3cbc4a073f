/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * The older name of a device's type, as GizWifiDevice.type() answers it.
 */
package com.gizwits.gizwifisdk.enumration;

public enum XPGWifiDeviceType {
	XPGWifiDeviceTypeNormal, XPGWifiDeviceTypeCenterControl
}
