/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here, and
 * for the device itself. Its state starts from its entry in the devices file and changes with
 * the calls: login connects it, disconnect undoes it, write changes its data points. Every answer
 * is posted to the main looper and goes to the listener set at that moment.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.XPGWifiDeviceType;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Until login has connected the device, getHardwareInfo, getDeviceStatus and write answer
 * GIZ_SDK_NOT_CONNECTED with a null map. A write made while disconnected drops its points but
 * still answers. Successful answers carry newly built maps, not the device's own fields.
 */
public class GizWifiDevice {

	String mac;
	String did;
	private final String productKey;
	private final String productName;
	private final String ip;
	private final String passcode;
	private final String bindUid;
	private final boolean online;
	private final boolean lan;
	private final boolean disabled;
	private final boolean productDefined;
	private boolean subscribed;
	private String remark;
	private String alias;
	private boolean connected;
	private final ConcurrentHashMap<String, Object> hardwareInfo;
	private final ConcurrentHashMap<String, Object> data;
	private final ConcurrentHashMap<String, Object> alerts;
	private final ConcurrentHashMap<String, Object> faults;
	GizWifiDeviceListener listener;

	GizWifiDevice(JSONObject json) {
		mac = json.optString("mac");
		did = json.optString("did");
		productKey = json.optString("productKey");
		productName = json.optString("productName");
		ip = json.optString("ip");
		passcode = json.optString("passcode");
		bindUid = json.optString("bindUid");
		online = json.optBoolean("isOnline");
		lan = json.optBoolean("isLAN");
		disabled = json.optBoolean("isDisabled");
		productDefined = json.optBoolean("isProductDefined");
		subscribed = json.optBoolean("isSubscribed");
		remark = json.optString("remark");
		alias = json.optString("alias");
		hardwareInfo = toMap(json.optJSONObject("hardwareInfo"));
		data = toMap(json.optJSONObject("data"));
		alerts = json.has("alerts") ? toMap(json.optJSONObject("alerts")) : null;
		faults = json.has("faults") ? toMap(json.optJSONObject("faults")) : null;
	}

	public void setListener(GizWifiDeviceListener listener) {
		this.listener = listener;
	}

	public String getMacAddress() {
		return mac;
	}

	public String getDid() {
		return did;
	}

	public String getProductKey() {
		return productKey;
	}

	public String getProductName() {
		return productName;
	}

	public String getIPAddress() {
		return ip;
	}

	public String getPasscode() {
		return passcode;
	}

	public String getRemark() {
		return remark;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isBind() {
		return bindUid.length() > 0;
	}

	/**
	 * Whether the device is bound to that user.
	 */
	public boolean isBind(String uid) {
		return isBind() && bindUid.equals(uid);
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isLAN() {
		return lan;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isProductDefined() {
		return productDefined;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public GizWifiDeviceNetStatus getNetStatus() {
		if (!isOnline()) {
			return GizWifiDeviceNetStatus.GizDeviceOffline;
		}
		return isConnected() ? GizWifiDeviceNetStatus.GizDeviceControlled
				: GizWifiDeviceNetStatus.GizDeviceOnline;
	}

	public GizWifiDeviceType getProductType() {
		return GizWifiDeviceType.GizDeviceNormal;
	}

	public XPGWifiDeviceType type() {
		return getProductType() == GizWifiDeviceType.GizDeviceCenterControl
				? XPGWifiDeviceType.XPGWifiDeviceTypeCenterControl
				: XPGWifiDeviceType.XPGWifiDeviceTypeNormal;
	}

	/**
	 * An empty uid or token is refused; otherwise the device connects.
	 */
	public void login(final String uid, final String token) {
		GizWifiSDK.post(() -> {
			if (uid == null || uid.isEmpty() || token == null || token.isEmpty()) {
				report(l -> l.didLogin(this, GizWifiErrorCode.GIZ_SDK_LOGIN_VERIFY_FAILED.getResult()));
				return;
			}
			setConnected(true);
			report(l -> l.didLogin(this, 0));
		});
	}

	public void disconnect() {
		GizWifiSDK.post(() -> {
			setConnected(false);
			report(l -> l.didDisconnected(this, 0));
		});
	}

	public void getHardwareInfo() {
		GizWifiSDK.post(() -> {
			if (!isConnected()) {
				report(l -> l.didGetHardwareInfo(GizWifiErrorCode.GIZ_SDK_NOT_CONNECTED, this, null));
				return;
			}
			ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
			for (String key : hardwareInfo.keySet()) {
				info.put(key, String.valueOf(hardwareInfo.get(key)));
			}
			report(l -> l.didGetHardwareInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, info));
		});
	}

	public void exitProductionTesting() {
		GizWifiSDK.post(() -> report(l -> l.didExitProductionTesting(GizWifiErrorCode.GIZ_SDK_SUCCESS, this)));
	}

	public void setCustomInfo(final String remark, final String alias) {
		GizWifiSDK.post(() -> {
			this.remark = remark;
			this.alias = alias;
			report(l -> l.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, this));
		});
	}

	public void setSubscribe(final boolean subscribed) {
		GizWifiSDK.post(() -> {
			this.subscribed = subscribed;
			report(l -> l.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, subscribed));
		});
	}

	public void getDeviceStatus() {
		GizWifiSDK.post(() -> reportData(0));
	}

	/**
	 * Merges the entries into the data points and reports them with that sn.
	 */
	public void write(final ConcurrentHashMap<String, Object> points, final int sn) {
		GizWifiSDK.post(() -> {
			if (isConnected()) {
				data.putAll(points);
			}
			reportData(sn);
		});
	}

	/**
	 * Writes the data points of a JSON text: its entity0, or its top level when it has none.
	 */
	public void write(String jsonText) {
		try {
			JSONObject json = new JSONObject(jsonText);
			JSONObject entity0 = json.optJSONObject("entity0");
			write(toMap(entity0 != null ? entity0 : json), 0);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void reportData(final int sn) {
		if (!isConnected()) {
			report(l -> l.didReceiveData(GizWifiErrorCode.GIZ_SDK_NOT_CONNECTED, this, null, sn));
			return;
		}
		final ConcurrentHashMap<String, Object> status = new ConcurrentHashMap<String, Object>();
		status.put("data", new ConcurrentHashMap<String, Object>(data));
		if (alerts != null) {
			status.put("alerts", new ConcurrentHashMap<String, Object>(alerts));
		}
		if (faults != null) {
			status.put("faults", new ConcurrentHashMap<String, Object>(faults));
		}
		report(l -> l.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, status, sn));
	}

	/**
	 * Connects or disconnects the device and reports its net status.
	 */
	void setConnected(boolean connected) {
		this.connected = connected;
		report(l -> l.didUpdateNetStatus(this, getNetStatus()));
	}

	void report(Consumer<GizWifiDeviceListener> answer) {
		if (listener != null) {
			answer.accept(listener);
		}
	}

	static ConcurrentHashMap<String, Object> toMap(JSONObject json) {
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.opt(key));
			}
		}
		return map;
	}
}
