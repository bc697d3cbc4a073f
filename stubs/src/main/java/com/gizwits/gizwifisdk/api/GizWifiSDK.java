/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here, and
 * for the devices themselves. The SDK finds the devices, gateways with their sub devices, and
 * groups that a JSON file describes: the system property gizwifisdk.devices names it, else
 * stubs/devices.json. Devices answer later, on the main looper, never inside the call.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiSDK {

	private static GizWifiSDK sdk;

	private final List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
	private final List<GizWifiGroup> groups = new ArrayList<GizWifiGroup>();

	public static synchronized GizWifiSDK sharedInstance() {
		if (sdk == null) {
			sdk = new GizWifiSDK(System.getProperty("gizwifisdk.devices", "stubs/devices.json"));
		}
		return sdk;
	}

	private GizWifiSDK(String path) {
		try {
			JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(path)),
					StandardCharsets.UTF_8));
			JSONArray deviceArray = file.optJSONArray("devices");
			for (int i = 0; deviceArray != null && i < deviceArray.length(); i++) {
				JSONObject json = deviceArray.getJSONObject(i);
				devices.add("centerControl".equals(json.optString("type"))
						? new GizWifiCentralControlDevice(json) : new GizWifiDevice(json));
			}
			JSONArray groupArray = file.optJSONArray("groups");
			for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
				groups.add(new GizWifiGroup(groupArray.getJSONObject(i)));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("can't read the devices file " + path, e);
		}
	}

	/**
	 * The devices and gateways found; sub devices are in their gateway's list.
	 */
	public List<GizWifiDevice> getDeviceList() {
		return new ArrayList<GizWifiDevice>(devices);
	}

	public List<GizWifiGroup> getGroupList() {
		return new ArrayList<GizWifiGroup>(groups);
	}

	static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
