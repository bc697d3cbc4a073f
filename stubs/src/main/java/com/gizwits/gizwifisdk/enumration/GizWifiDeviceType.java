/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * A device's product type: a normal device or a gateway (center control) with sub devices.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceType {
	GizDeviceNormal, GizDeviceCenterControl
}
