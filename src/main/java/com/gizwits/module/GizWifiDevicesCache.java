package com.gizwits.module;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

public class GizWifiDevicesCache {

	/**
	 * Eagerly created singleton shared by the device, central control and sub device modules.
	 */
	private static GizWifiDevicesCache devicesCache = new GizWifiDevicesCache();

	public static GizWifiDevicesCache getInstance() {
		return devicesCache;
	}

	//设备回调
	private GizWifiDeviceListener devicelistener;
	//中控设备回调
	private GizWifiCentralControlDeviceListener centralControlDevicelistener;
	//子设备回调
	private GizWifiDeviceListener subDevicelistener;

	public void setDeviceListener(GizWifiDeviceListener listener) {
		this.devicelistener = listener;
	}

	public void setCentralControlDevicelistener(GizWifiCentralControlDeviceListener listener) {
		this.centralControlDevicelistener = listener;
	}

	public void setSubDevicelistener(GizWifiDeviceListener listener) {
		this.subDevicelistener = listener;
	}

	/**
	 * 根据mac和did获取设备对象
	 * 
	 * @param mac
	 * @param did
	 * @return the SDK's device whose mac and did both match, or null
	 */
	public GizWifiDevice findDeviceByMac(String mac, String did) {
		for (GizWifiDevice device : GizWifiSDK.sharedInstance().getDeviceList()) {
			if (device.getMacAddress().equals(mac) && device.getDid().equals(did)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * 根据mac和did获取中控设备对象
	 * 
	 * @param mac
	 * @param did
	 * @return the device found by findDeviceByMac when it is a central control device, or null
	 */
	public GizWifiCentralControlDevice findCentralControlDeviceByMac(String mac, String did) {
		GizWifiDevice device = findDeviceByMac(mac, did);
		return device instanceof GizWifiCentralControlDevice ? (GizWifiCentralControlDevice) device : null;
	}

	/**
	 * 根据mac、did和subDid获取子设备对象
	 * 
	 * @param mac
	 * @param did
	 * @param subDid
	 * @return the sub device with that subDid of the gateway found by mac and did, or null
	 */
	public GizWifiSubDevice findDeviceBySubDid(String mac, String did, String subDid) {
		GizWifiCentralControlDevice device = findCentralControlDeviceByMac(mac, did);
		if (device != null) {
			for (GizWifiSubDevice subDevice : device.getSubDeviceList()) {
				if (subDevice.getSubDid().equals(subDid)) {
					return subDevice;
				}
			}
		}
		return null;
	}
}
