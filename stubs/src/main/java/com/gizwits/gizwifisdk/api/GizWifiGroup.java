/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here. A
 * group of sub devices, from its entry in the devices file; it answers its list of
 * {mac, did, sdid}, which changes as devices are added and removed.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiGroupListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each answer goes to didGetDevices with copies of the {mac, did, sdid} entries. addDevice accepts
 * only a sub device found under a gateway in GizWifiSDK's device list, and it never adds the same
 * did and sdid pair twice. removeDevice answers GIZ_SDK_DEVICE_IS_INVALID for a pair that is not
 * in the group.
 */
public class GizWifiGroup {

	public String gid;
	public String productKey;
	public String groupName;
	private final List<ConcurrentHashMap<String, String>> devices = new ArrayList<ConcurrentHashMap<String, String>>();
	private GizWifiGroupListener listener;

	GizWifiGroup(JSONObject json) throws JSONException {
		gid = json.optString("gid");
		productKey = json.optString("productKey");
		groupName = json.optString("groupName");
		JSONArray array = json.optJSONArray("devices");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject device = array.getJSONObject(i);
			devices.add(entry(device.optString("mac"), device.optString("did"), device.optString("sdid")));
		}
	}

	public void setListener(GizWifiGroupListener listener) {
		this.listener = listener;
	}

	public String getGid() {
		return gid;
	}

	public String getGroupType() {
		return productKey;
	}

	public String getGroupName() {
		return groupName;
	}

	public void getDevices() {
		GizWifiSDK.post(() -> report(GizWifiErrorCode.GIZ_SDK_SUCCESS));
	}

	/**
	 * Adds a sub device that the SDK knows.
	 */
	public void addDevice(final String did, final String subDid) {
		GizWifiSDK.post(() -> {
			GizWifiSubDevice subDevice = findSubDevice(did, subDid);
			if (subDevice == null) {
				report(GizWifiErrorCode.GIZ_SDK_DEVICE_IS_INVALID);
				return;
			}
			if (indexOf(did, subDid) < 0) {
				devices.add(entry(subDevice.getMacAddress(), did, subDid));
			}
			report(GizWifiErrorCode.GIZ_SDK_SUCCESS);
		});
	}

	public void removeDevice(final String did, final String subDid) {
		GizWifiSDK.post(() -> {
			int index = indexOf(did, subDid);
			if (index < 0) {
				report(GizWifiErrorCode.GIZ_SDK_DEVICE_IS_INVALID);
				return;
			}
			devices.remove(index);
			report(GizWifiErrorCode.GIZ_SDK_SUCCESS);
		});
	}

	private void report(GizWifiErrorCode result) {
		if (listener == null) {
			return;
		}
		List<ConcurrentHashMap<String, String>> list = new ArrayList<ConcurrentHashMap<String, String>>();
		for (ConcurrentHashMap<String, String> device : devices) {
			list.add(new ConcurrentHashMap<String, String>(device));
		}
		listener.didGetDevices(result, this, list);
	}

	private int indexOf(String did, String subDid) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).get("did").equals(did) && devices.get(i).get("sdid").equals(subDid)) {
				return i;
			}
		}
		return -1;
	}

	private static GizWifiSubDevice findSubDevice(String did, String subDid) {
		for (GizWifiDevice device : GizWifiSDK.sharedInstance().getDeviceList()) {
			if (device instanceof GizWifiCentralControlDevice && device.getDid().equals(did)) {
				for (GizWifiSubDevice subDevice : ((GizWifiCentralControlDevice) device).getSubDeviceList()) {
					if (subDevice.getSubDid().equals(subDid)) {
						return subDevice;
					}
				}
			}
		}
		return null;
	}

	private static ConcurrentHashMap<String, String> entry(String mac, String did, String sdid) {
		ConcurrentHashMap<String, String> entry = new ConcurrentHashMap<String, String>();
		entry.put("mac", mac);
		entry.put("did", did);
		entry.put("sdid", sdid);
		return entry;
	}
}
