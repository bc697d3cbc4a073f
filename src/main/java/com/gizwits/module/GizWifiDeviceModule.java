/*
 * Exposes devices from the GizWifi SDK to an APICloud JavaScript page. Each jsmethod_ call names a
 * device by the mac and did inside its "device" argument and looks it up in the shared
 * GizWifiDevicesCache. It then either answers at once with a device property, or stores its
 * UZModuleContext in a per-operation field for the module's single devicelistener to answer later.
 * Before any SDK operation the listener is set on the device, and the constructor also hands it to
 * the cache. Writes, status queries and notification registrations all share the didReceiveData
 * callback, which sends one reply to whichever of their contexts are set. onClean clears every
 * stored context, so callbacks arriving afterwards send nothing.
 */
package com.gizwits.module;

import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiBinary;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.XPGWifiDeviceType;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.log.SDKLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APICloud module whose public jsmethod_ methods each serve one JavaScript call; every method
 * takes the call's UZModuleContext and does nothing but log when it is null.
 */
public class GizWifiDeviceModule extends UZModule {
	/**
	 * Pending reply contexts, one per asynchronous operation. A later call to the same method
	 * overwrites the field, so the listener answers only the most recent caller. The callbacks
	 * read these fields, and onClean resets them to null.
	 */
	private UZModuleContext didLoginModuleContext;
	private UZModuleContext didDisconnectedModuleContext;
	private UZModuleContext didQueryHardInfoModuleContext;
	private UZModuleContext didExitProductionTestingModuleContext;
	private UZModuleContext didSetCustomInfoModuleContext;
	private UZModuleContext didSetSubscribeModuleContext;
	/**
	 * Set by getDeviceStatus but answered from didReceiveData, since the status arrives there
	 * rather than in a dedicated callback.
	 */
	private UZModuleContext didGetDeviceStatusModuleContext;
	/**
	 * Set by write and answered from didReceiveData together with the sn passed to the callback.
	 */
	private UZModuleContext didWriteModuleContext;
	/**
	 * Set by registerNotifications; receives every didReceiveData reply and every
	 * didUpdateNetStatus change while it is non-null.
	 */
	private UZModuleContext didReceiveDataModuleContext;

	/**
	 * Logs this module's identity hash. The listener calls it because inside the anonymous
	 * listener this.hashCode() is the listener's own hash, not the module's.
	 */
	protected void logModuleHashCode(){
		SDKLog.d("GizWifiDeviceModule: " + this.hashCode());
	}

	/**
	 * Instance field initializers, including devicelistener, run right after super() returns, so
	 * the listener already exists when it is passed to the cache below.
	 */
	public GizWifiDeviceModule(UZWebView webView) {
		super(webView);
		// Registers this module's listener with the process-wide cache; a second module instance
		// registering later replaces whatever the cache held, if the cache keeps only one.
		GizWifiDevicesCache.getInstance().setDeviceListener(devicelistener);
		SDKLog.d("device hashcode: " + this.hashCode());

	}

	/**
	 * Answers synchronously with the cached device's bind flag; nothing is stored for the
	 * listener.
	 */
	public void jsmethod_getIsBind(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		// optJSONObject yields null when "device" is absent or not an object, which the check
		// below catches along with an explicit null.
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			// A missing or non-object device is answered with GIZ_SDK_PARAM_INVALID's code and
			// enum name, and the method returns before any lookup.
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			// getString throws when mac or did is missing. The catch below then answers
			// GIZ_SDK_PARAM_INVALID. The same holds in every method that reads both keys with
			// getString.
			String mac = device.getString("mac");
			String did = device.getString("did");
			// Echoes the caller's device back so the JS side can match the reply, including in the
			// not-found error below.
			result.put("device", device);

			// The device must already be in the cache, found by the pair of identifiers; an
			// unknown pair is reported as GIZ_SDK_PARAM_INVALID rather than a separate not-found
			// code.
			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac,did);
			if (mDevice == null) {

				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
			} else {

				result.put("isBind", mDevice.isBind());
				// The reply is sent with the flag false, as with every success in this module.
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The catch reply comes from GizWifiErrorCodeModule and carries no echoed device,
			// unlike the two explicit error replies above.
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Starts an asynchronous login on the cached device with the caller's uid and token; the
	 * outcome is answered later by didLogin, not here.
	 */
	public void jsmethod_login(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			// uid and token are read with optString from the top level of the call, not from
			// inside "device", so leaving them out does not raise a JSONException.
			String uid = moduleContext.optString("uid");
			String token = moduleContext.optString("token");
			String mac = device.getString("mac");
			String did = device.getString("did");

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
			} else {

				// Stored before login() is called, so the context is already in place whenever
				// didLogin reads it.
				didLoginModuleContext = moduleContext;

				// Re-binding the listener on every call makes this module instance the one that
				// receives the device's events, even if another instance set its own listener
				// earlier.
				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				mDevice.login(uid, token);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Asks the SDK to disconnect the device; the result comes back through didDisconnected, which
	 * reports the device's connection flag.
	 */
	public void jsmethod_disconnect(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}
		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");

		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
			} else {
				didDisconnectedModuleContext = moduleContext;

				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				// No reply is sent here; if the SDK never calls didDisconnected, the JS callback
				// is never answered.
				mDevice.disconnect();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Requests hardware and firmware versions asynchronously; didGetHardwareInfo renames the SDK's
	 * keys before replying.
	 */
	public void jsmethod_getHardwareInfo(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);

				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				moduleContext.error(null, result, true);

			} else {
				didQueryHardInfoModuleContext = moduleContext;

				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				// The reply depends on the device-side query; this method only starts it.
				mDevice.getHardwareInfo();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Same lookup and listener binding as the other asynchronous calls, then hands off to the SDK.
	 * didExitProductionTesting answers with the device's mac and did only.
	 */
	public void jsmethod_exitProductionTesting(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);

				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				moduleContext.error(null, result, true);

			} else {
				didExitProductionTestingModuleContext = moduleContext;

				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				mDevice.exitProductionTesting();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Updates the device's remark and alias asynchronously; didSetCustomInfo answers with success
	 * or the SDK's error code.
	 */
	public void jsmethod_setCustomInfo(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");
			result.put("device", device);

			// Both values come from the top level of the call. They are read after mac and did, so
			// a missing key there fails the call before they are read.
			String remark = moduleContext.optString("remark");
			String alias = moduleContext.optString("alias");
			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				moduleContext.error(null, result, true);
			} else {
				didSetCustomInfoModuleContext = moduleContext;
				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				mDevice.setCustomInfo(remark, alias);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Changes the device's subscription state; didSetSubscribe reports the resulting state from
	 * its own parameter, not from the value sent here.
	 */
	public void jsmethod_setSubscribe(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			// Unlike the other methods, mac and did are each read only if present, so a missing
			// key keeps its initial value instead of throwing. Whether the lookup then succeeds is
			// up to findDeviceByMac.
			String mac = "";
			if (device.has("mac")){
				mac = device.getString("mac");
			}

			String did = "";
			if (device.has("did")) {
				did = device.getString("did");
			}

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				moduleContext.error(null, result, true);
			} else {
				didSetSubscribeModuleContext = moduleContext;
				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				// Read only after the device is found and the context stored; the flag sits at the
				// top level of the call, beside "device".
				boolean isSubscribed = moduleContext.optBoolean("subscribed");
				mDevice.setSubscribe(isSubscribed);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Requests the device's current status. There is no status-specific callback, so the answer is
	 * the next didReceiveData, which replies through didGetDeviceStatusModuleContext.
	 */
	public void jsmethod_getDeviceStatus(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}
		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");

		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				moduleContext.error(null, result, true);
			} else {
				didGetDeviceStatusModuleContext = moduleContext;

				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				// Any didReceiveData arriving after this point, whatever triggered it, is also
				// delivered to this caller's context.
				mDevice.getDeviceStatus();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Sends control data to the device in one of two forms chosen by whether data carries an "sn"
	 * key; the device's reply arrives through didReceiveData.
	 */
	public void jsmethod_write(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();

		final JSONObject data = moduleContext.optJSONObject("data");
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			// Both data and device must be present JSON objects; either one missing ends the call
			// with GIZ_SDK_PARAM_INVALID before any lookup.
			if (moduleContext.isNull("data") || moduleContext.isNull("device")
					|| data == null || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);

				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");
			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);

			} else {
				// Stored before the write, so a reply arriving quickly still finds the context.
				didWriteModuleContext = moduleContext;
				SDKLog.d("GizWifiDeviceModule: " + this.hashCode());

				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
				// Example: data {"sn":5,"power":true} takes the map path, data {"power":true}
				// takes the string path.
				if (data == null || data.has("sn")) {

					// The sequence number passed to write comes from the top-level "sn" of the
					// call, not from data. On the map path data's own "sn" entry is copied into
					// the map like any other key.
					int sn = moduleContext.optInt("sn");
					Iterator<String> iterator = data.keys();
					// Every top-level key of data becomes a map entry with its value as returned
					// by data.get, so nested objects stay JSONObject instances. Example: data
					// {"sn":5,"power":true} with a top-level sn of 7 gives map {sn=5, power=true}
					// and write(map, 7).
					ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, data.get(key));
					}
					mDevice.write(map, sn);
					SDKLog.d("GizWifiDeviceModule: " + this.hashCode());
				} else {
					// Without "sn" the whole data object is sent as its JSON text.
					mDevice.write(data.toString());

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Subscribes the caller to the device's incoming data and network status changes without
	 * starting any SDK operation; the stored context is answered repeatedly from didReceiveData
	 * and didUpdateNetStatus.
	 */
	public void jsmethod_registerNotifications(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}
		SDKLog.d("moduleContext: " + moduleContext.hashCode());
		SDKLog.d("GizWifiDeviceModule: " + this.hashCode());
		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");
			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
			} else {
				// The replies keep arriving here until another registerNotifications call replaces
				// the context or onClean clears it.
				didReceiveDataModuleContext = moduleContext;

				// Setting the listener is the only thing that routes this device's events to this
				// module.
				mDevice.setListener(devicelistener);
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + "moduleContext: " + moduleContext.hashCode());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Answers synchronously with a full snapshot of the cached device, written into the caller's
	 * own device object.
	 */
	public void jsmethod_getDeviceInfo(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}

			String mac = device.getString("mac");
			String did = device.getString("did");

			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
			} else {

				// The cached values overwrite the caller's mac and did, and any other keys the
				// caller sent are kept in the reply.
				device.put("mac", mDevice.getMacAddress());
				device.put("did", mDevice.getDid());
				device.put("productKey", mDevice.getProductKey());
				device.put("productName", mDevice.getProductName());
				device.put("ip", mDevice.getIPAddress());
				device.put("passcode", mDevice.getPasscode());
				device.put("isConnected", mDevice.isConnected());
				device.put("isOnline", mDevice.isOnline());
				device.put("isLAN", mDevice.isLAN());
				device.put("isDisabled", mDevice.isDisabled());
				device.put("remark", mDevice.getRemark());
				device.put("alias", mDevice.getAlias());
				device.put("isBind", mDevice.isBind());
				device.put("isProductDefined", mDevice.isProductDefined());
				device.put("isSubscribed", mDevice.isSubscribed());
				// Center-control devices report type 1; every other product type reports 0.
				if (mDevice.getProductType() == GizWifiDeviceType.GizDeviceCenterControl) {
					device.put("type", 1);
				} else {
					device.put("type", 0);
				}

				// Online maps to 1 and controlled to 2; offline and any other status map to 0, the
				// same scheme the listener uses.
				if (mDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline) {
					device.put("netStatus", 1);
				} else if (mDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
					device.put("netStatus", 2);

				} else {
					device.put("netStatus", 0);
				}

				// Re-puts the same object that was already placed under "device", so the reply
				// carries the updated fields.
				result.put("device", device);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Answers synchronously with the device's online flag. Unlike most methods here the reply does
	 * not echo the device.
	 */
	public void jsmethod_getIsOnline(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
			}

		JSONObject result = new JSONObject();
		try {
			JSONObject device = moduleContext.optJSONObject("device");
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + result);
				moduleContext.error(null, result, true);
			} else {
				// Only isOnline is put on success, so the JS side must match replies to devices by
				// its own callback.
				result.put("isOnline", mDevice.isOnline());
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Answers synchronously with the device's connection flag. This method and the read-only
	 * getters after it report errors with their own string codes and messages and log through
	 * Android Log.
	 */
	public void jsmethod_getIsConnected(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getIsConnected(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				// The error code is put as a string here, so the JS side receives a string where
				// the SDK-based replies carry a number.
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIsConnected(): "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			// Put after the lookup, so both the not-found error and the success reply echo the
			// device.
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIsConnected(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("isConnected", mDevice.isConnected());
				Log.i("GizWifiDeviceModule","moduleContext.success->getIsConnected(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Answers with whether the device is reached over the local network, using the same string
	 * error codes as getIsConnected.
	 */
	public void jsmethod_getIsLAN(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getIsLAN(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIsLAN(): "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIsLAN(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("isLAN", mDevice.isLAN());
				Log.i("GizWifiDeviceModule","moduleContext.success->getIsLAN(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Returns the cached device's own mac, which may differ in form from the string the caller
	 * used to find it.
	 */
	public void jsmethod_getMac(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getMac(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getMac(): "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getMac(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				// Read from the cached device rather than echoed from the input, so the reply
				// reflects what the SDK holds.
				result.put("mac", mDevice.getMacAddress());
				Log.i("GizWifiDeviceModule","moduleContext.success->getMac(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Same pattern as getMac, returning the cached device's did.
	 */
	public void jsmethod_getDid(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getDid(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getDid(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getDid(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("did", mDevice.getDid());
				Log.i("GizWifiDeviceModule","moduleContext.success->getDid(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Answers with the device's disabled flag from the cache, without contacting the device.
	 */
	public void jsmethod_getIsDisabled(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getIsDisabled(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIsDisabled(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIsDisabled(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("isDisabled", mDevice.isDisabled());
				Log.i("GizWifiDeviceModule","moduleContext.success->getIsDisabled(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Returns the passcode the SDK holds for the device; nothing is stored for the listener.
	 */
	public void jsmethod_getPasscode(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getPasscode(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getPasscode(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getPasscode(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("passcode", mDevice.getPasscode());
				Log.i("GizWifiDeviceModule","moduleContext.success->getPasscode(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Returns the device's IP address as the SDK currently knows it.
	 */
	public void jsmethod_getIpAddress(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getIPAddress(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIPAddress(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getIpAddress(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				// The reply key is "ipAddress", while getDeviceInfo reports the same value under
				// "ip".
				result.put("ipAddress", mDevice.getIPAddress());
				Log.i("GizWifiDeviceModule","moduleContext.success->getIpAddress(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}

	/**
	 * Returns the product key of the cached device, using the same string error codes as the other
	 * getters.
	 */
	public void jsmethod_getProductKey(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getProductKey(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getProductKey(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getProductKey(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("productKey", mDevice.getProductKey());
				Log.i("GizWifiDeviceModule","moduleContext.success->getProductKey(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Returns the product name the SDK holds for the device.
	 */
	public void jsmethod_getProductName(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getProductName(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getProductName(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getProductName(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("productName", mDevice.getProductName());
				Log.i("GizWifiDeviceModule","moduleContext.success->getProductName(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Returns the remark last known to the SDK; after setCustomInfo the cached value may only
	 * change once didSetCustomInfo has fired.
	 */
	public void jsmethod_getRemark(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getRemark(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getRemark(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");
			result.put("device", device);

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getRemark(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				result.put("remark", mDevice.getRemark());
				Log.i("GizWifiDeviceModule","moduleContext.success->getRemark(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}
	
	/**
	 * Answers with a numeric device type from the older XPGWifiDeviceType accessor, whereas
	 * getDeviceInfo uses getProductType.
	 */
	public void jsmethod_getType(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiDeviceModule","getType(): no moduleContext");
			return;
			}

		JSONObject result = new JSONObject();
		JSONObject device = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device") || device == null) {
				result.put("errorCode","-20");
				result.put("msg", "GizWifiError_INVALID_PARAM");
				Log.i("GizWifiDeviceModule","moduleContext.error->getType(): result = "+result);
				moduleContext.error(null, result, true);
				return;
			}
			String mac = device.getString("mac");
			String did = device.getString("did");

			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance()
					.findDeviceByMac(mac, did);
			result.put("device", device);
			if (mDevice == null) {
				result.put("errorCode","-61");
				result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
				Log.i("GizWifiDeviceModule","moduleContext.error->getType(): result = "+result);
				moduleContext.error(null, result, true);
			} else {
				// Normal devices give 0 and center-control devices 1; for any other value no
				// "type" key is put and success is still sent.
				XPGWifiDeviceType type=mDevice.type();
				if (type.equals(XPGWifiDeviceType.XPGWifiDeviceTypeNormal)) {
					result.put("type",0);
				}else if(type.equals(XPGWifiDeviceType.XPGWifiDeviceTypeCenterControl)){
					result.put("type",1);
				}
				Log.i("GizWifiDeviceModule","moduleContext.success->getType(): result = "+result);
				moduleContext.success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	
	

	/**
	 * One listener per module instance, shared by every device this module has touched. Each
	 * callback answers through the matching stored context and builds a device object from the
	 * callback's own device parameter.
	 */
	private GizWifiDeviceListener devicelistener = new GizWifiDeviceListener() {
		
		// Replies to the pending login. Success needs both result 0 and a non-null device;
		// anything else becomes an error carrying the raw result and its enum name.
		@Override
		public void didLogin(GizWifiDevice device, int result) {
			if (didLoginModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}
			try {
				JSONObject jresult = new JSONObject();
				JSONObject jdevice = new JSONObject();
				
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					jresult.put("device", jdevice);
				}
				// Inside this anonymous class this.hashCode() is the listener's hash, so the first
				// two values logged are the same object.
				SDKLog.d("device hashcode: " + this.hashCode() + ", listener hashcode: " + devicelistener.hashCode() + ", moduleContext hashCode = " + didLoginModuleContext.hashCode() + ", result = " + result);
				if (result == 0 && device != null) {

					didLoginModuleContext.success(jresult, false);

				} else {
					jresult.put("errorCode", result);
					// The int result is turned into an enum through the SDK's own valueOf(int),
					// and its name becomes the message.
					jresult.put("msg", GizWifiErrorCode.valueOf(result).name());
					didLoginModuleContext.error(null, jresult, true);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Replies to the pending disconnect with the device's connection flag as the SDK reports
		// it after the callback.
		@Override
		public void didDisconnected(GizWifiDevice device, int result) {
			if (didDisconnectedModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}
			// Starts as true and keeps that value only when the callback has no device.
			boolean disconnect = true;
			try {
				JSONObject jdevice = new JSONObject();
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					// The reply's isConnected is the device's live flag, not a fixed value;
					// example: a completed disconnect that leaves isConnected() false is reported
					// as isConnected false.
					disconnect = device.isConnected();
				}

				SDKLog.d("moduleContext hashCode = " + didDisconnectedModuleContext.hashCode() +  ", disconnect = " + disconnect);

				JSONObject jresult = new JSONObject();
				jresult.put("device", jdevice);
				if (result == 0) {
					jresult.put("isConnected", disconnect);
					didDisconnectedModuleContext.success(jresult, false);
				} else {
					jresult.put("errorCode", result);
					jresult.put("msg", GizWifiErrorCode.valueOf(result).name());
					didDisconnectedModuleContext.error(null, jresult, false);
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Replies to the pending hardware query, copying only the version fields the SDK map
		// actually contains.
		@Override
		public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device,
				ConcurrentHashMap<String, String> hardwareInfo) {

			if (didQueryHardInfoModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}

			SDKLog.d("moduleContext hashCode = " + didQueryHardInfoModuleContext.hashCode() + ", result = " + result);

			try {
				JSONObject jresult = new JSONObject();
				JSONObject jdevice = new JSONObject();
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					jresult.put("device", jdevice);

				}

				// Success needs the SDK success code and a non-null map; anything else goes to the
				// error branch.
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS
						&& hardwareInfo != null) {
					JSONObject jhardwareInfo = new JSONObject();
					// SDK keys are renamed for the JS side: wifiHardVersion becomes wifiHardVer,
					// wifiFirmwareId becomes firmwareId, wifiFirmwareVer becomes firmwareVer, and
					// so on. A key missing from the map is simply left out.
					String wifiHardVer = hardwareInfo.get("wifiHardVersion");
					if (wifiHardVer != null) {
						jhardwareInfo.put("wifiHardVer", wifiHardVer);
					}
					String wifiSoftVer = hardwareInfo.get("wifiSoftVersion");
					if (wifiSoftVer != null) {
						jhardwareInfo.put("wifiSoftVer", wifiSoftVer);
					}
					String mcuHardVer = hardwareInfo.get("mcuHardVersion");
					if (mcuHardVer != null) {
						jhardwareInfo.put("mcuHardVer", mcuHardVer);
					}
					String mcuSoftVer = hardwareInfo.get("mcuSoftVersion");
					if (mcuSoftVer != null) {
						jhardwareInfo.put("mcuSoftVer", mcuSoftVer);
					}
					String wifiFirmwareId = hardwareInfo.get("wifiFirmwareId");
					if (wifiFirmwareId != null) {
						jhardwareInfo.put("firmwareId", wifiFirmwareId);
					}
					String wifiFirmwareVer = hardwareInfo
							.get("wifiFirmwareVer");
					if (wifiFirmwareVer != null) {
						jhardwareInfo.put("firmwareVer", wifiFirmwareVer);
					}
					String wifiProductKey = hardwareInfo.get("productKey");
					if (wifiProductKey != null) {
						jhardwareInfo.put("productKey", wifiProductKey);
					}
					jresult.put("hardwareInfo", jhardwareInfo);
					didQueryHardInfoModuleContext.success(jresult, false);

				} else {
					// The error reply carries the enum's numeric result and name, with the device
					// echoed when the callback had one.
					jresult.put("errorCode", result.getResult());
					jresult.put("msg", result.name());
					didQueryHardInfoModuleContext.error(null, jresult, true);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Replies to the pending exit from production testing with only the device's identifiers
		// on success.
		@Override
		public void didExitProductionTesting(GizWifiErrorCode result,
				GizWifiDevice device) {
			if (didExitProductionTestingModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}

			SDKLog.d("moduleContext hashCode = " + didExitProductionTestingModuleContext.hashCode() + ", result = " + result);

			try {
				JSONObject jresult = new JSONObject();
				JSONObject jdevice = new JSONObject();
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					jresult.put("device", jdevice);

				}
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					didExitProductionTestingModuleContext.success(jresult, false);

				} else {
					jresult.put("errorCode", result.getResult());
					jresult.put("msg", result.name());
					didExitProductionTestingModuleContext.error(null, jresult,
							true);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Replies to the pending setCustomInfo; the new remark and alias are not included, so the
		// JS side must call getRemark or getDeviceInfo to read them.
		@Override
		public void didSetCustomInfo(GizWifiErrorCode result,
				GizWifiDevice device) {
			if (didSetCustomInfoModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}

			SDKLog.d("moduleContext hashCode = " + didSetCustomInfoModuleContext.hashCode() + ", result = " + result);

			try {
				JSONObject jresult = new JSONObject();
				JSONObject jdevice = new JSONObject();
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					jresult.put("device", jdevice);

				}

				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					didSetCustomInfoModuleContext.success(jresult, false);

				} else {
					jresult.put("errorCode", result.getResult());
					jresult.put("msg", result.name());
					didSetCustomInfoModuleContext.error(null, jresult, true);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Replies to the pending setSubscribe with the subscription state the SDK reports.
		@Override
		public void didSetSubscribe(GizWifiErrorCode result,
				GizWifiDevice device, boolean isSubscribed) {
			if (didSetSubscribeModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}

			SDKLog.d("moduleContext hashCode = " + didSetSubscribeModuleContext.hashCode() + ", result = " + result);

			try {
				JSONObject jresult = new JSONObject();
				JSONObject jdevice = new JSONObject();
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					jresult.put("device", jdevice);

				}

				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					// Taken from the callback argument, so the reply shows the state the SDK
					// settled on rather than the value the caller asked for.
					jresult.put("isSubscribed", isSubscribed);
					didSetSubscribeModuleContext.success(jresult, false);

				} else {
					jresult.put("errorCode", result.getResult());
					jresult.put("msg", result.name());
					didSetSubscribeModuleContext.error(null, jresult, true);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Pushes network status changes to the registerNotifications caller; there is no separate
		// context for this event.
		@Override
		public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
			JSONObject result = new JSONObject();
			try {
				JSONObject jdevice = new JSONObject();
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					result.put("device", jdevice);

					}
				// Offline maps to 0, online to 1 and controlled to 2; any other status keeps the
				// initial 0.
				int status = 0;
				if (netStatus == GizWifiDeviceNetStatus.GizDeviceOffline) {
					status = 0;
					} else if (netStatus == GizWifiDeviceNetStatus.GizDeviceOnline) {
					status = 1;
					} else if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
					status = 2;
					}

				// Without a registered notification context the change is only logged and dropped.
				if (didReceiveDataModuleContext != null) {
					SDKLog.d("didReceiveDataModuleContext hashCode = " + didReceiveDataModuleContext.hashCode());
					result.put("netStatus", status);
					didReceiveDataModuleContext.success(result, false);
					} else {
					SDKLog.d("didReceiveDataModuleContext is null");
					}

			} catch (JSONException e) {
				e.printStackTrace();
				}

			}

		// Turns one data report into a JSON reply and sends it to each of the notification, write
		// and status contexts that is set. A failure code goes only to the write and status
		// contexts.
		@Override
		public void didReceiveData(GizWifiErrorCode result,
				GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {

			JSONObject jobj = new JSONObject();
			try {
				JSONObject jdevice = new JSONObject();
				// These defaults are what the reply carries when the callback has no device.
				boolean isConnected = false;
				boolean isOnline = false;
				int netStatus = 0;
				if (device != null) {
					jdevice.put("mac", device.getMacAddress());
					jdevice.put("did", device.getDid());
					jobj.put("device", jdevice);
					isConnected = device.isConnected();
					isOnline = device.isOnline();
					GizWifiDeviceNetStatus netstatus = device.getNetStatus();
					if (netstatus == GizWifiDeviceNetStatus.GizDeviceOffline) {
						netStatus = 0;
					} else if (netstatus == GizWifiDeviceNetStatus.GizDeviceOnline) {
						netStatus = 1;
					} else if (netstatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
						netStatus = 2;
					}

				}

				// On success the payload is built first and then shared by all three receivers.
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					// An empty or null map still produces replies, just without data, alerts,
					// faults, binary or status keys.
					if (dataMap != null && dataMap.size() > 0) {
						JSONObject jstatus = new JSONObject();
						JSONObject jdata = new JSONObject();		

						
						// The "data" entry is treated as a map of attribute names to values, with
						// byte arrays encoded to text by GizWifiBinary.
						if (dataMap.containsKey("data")) {
							String dataString = dataMap.get("data").toString();
							if (dataString != null && dataString.length() != 0) {
								JSONObject jdataentity = new JSONObject();	
								// The entry is cast to a map here; a value of another type would
								// throw a ClassCastException, which the JSONException catch below
								// does not handle.
								ConcurrentHashMap<String, Object> dataentity= (ConcurrentHashMap<String, Object>) dataMap.get("data");
								Iterator<String> keys = dataentity.keySet().iterator();
					    		while (keys.hasNext()) {
					    			String key = keys.next();
					    			Object value = dataentity.get(key);
					    			// Byte arrays are encoded to text so they survive JSON; every
					    			// other value is put as the SDK gave it.
					    			if (value instanceof byte[]) {
					    				String bytesData = GizWifiBinary.encode((byte[])value);
					    				jdataentity.put(key, bytesData);
									}else{
										jdataentity.put(key, dataentity.get(key));
									}
					    		}
								// The same attributes appear twice: directly under the reply's
								// "data", and under "status.data.entity0". Example: {power=true}
								// gives data {"power":true} and status
								// {"data":{"entity0":{"power":true}}}.
								jdata.put("entity0", jdataentity);
								jstatus.put("data", jdata);
								jobj.put("data", jdataentity);

							}
						}

						// Alerts and faults are taken by parsing the entry's string form as a JSON
						// object; if that text is not a JSON object, the JSONException goes to the
						// catch and no reply is sent for this report.
						if (dataMap.containsKey("alerts")) {
							String alertsString = dataMap.get("alerts").toString();
							if (alertsString != null
									&& alertsString.length() != 0) {
								JSONObject jalerts = new JSONObject(alertsString);
								jstatus.put("alerts", jalerts);
								jobj.put("alerts", jalerts);
							}
						}
						if (dataMap.containsKey("faults")) {
							String faultsString = dataMap.get("faults").toString();
							if (faultsString != null
									&& faultsString.length() != 0) {
								JSONObject jfaults = new JSONObject(faultsString);
								jstatus.put("faults", jfaults);
								jobj.put("faults", jfaults);
							}
						}
						// A "binary" byte array is encoded as text and placed both at the top
						// level and under "status".
						if (dataMap.toString().contains("binary")) {

							byte[] binaryDatas = (byte[]) dataMap.get("binary");
							if (binaryDatas != null) {
								String binaryData = GizWifiBinary.encode(binaryDatas);
								if (binaryData != null
										&& binaryData.length() != 0) {
									jstatus.put("binary", binaryData);
									jobj.put("binary", binaryData);
								}
							}
						}

						// Nested status is added only when the map had entries; the flat copies
						// above are added alongside it.
						jobj.put("status", jstatus);
					}
					// Connection flags are added just before the first send, so all three
					// receivers see them.
					if (didReceiveDataModuleContext != null) {
						logModuleHashCode();
						SDKLog.d("didReceiveDataModuleContext hashCode = " + didReceiveDataModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + result);
						jobj.put("isConnected", isConnected);
						jobj.put("isOnline", isOnline);
						jobj.put("netStatus", netStatus);
						didReceiveDataModuleContext.success(jobj, false);
					} else {
						logModuleHashCode();
						SDKLog.d("didReceiveDataModuleContext is null");
					}

					// The same jobj is reused, so the "sn" added here is also present in the reply
					// to the status context below.
					if (didWriteModuleContext != null) {
						logModuleHashCode();
						SDKLog.d("didWriteModuleContext hashCode = " + didWriteModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + result);
						// The sn is the SDK's, echoed so the JS side can match a reply to the
						// write call that used it.
						jobj.put("sn", sn);
						didWriteModuleContext.success(jobj, true);
					} else {
						logModuleHashCode();
						SDKLog.d("didWriteModuleContext is null");
					}

					// Any data report, not only one triggered by getDeviceStatus, is delivered
					// here while this context is set.
					if (didGetDeviceStatusModuleContext != null) {
						logModuleHashCode();
						SDKLog.d("didGetDeviceStatusModuleContext hashCode = " + didGetDeviceStatusModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + result);
						didGetDeviceStatusModuleContext.success(jobj, true);
					} else {
						logModuleHashCode();
						SDKLog.d("moduleContext is null");
					}

				} else {

					// On failure the enum's code and name plus any device are sent; the
					// notification context gets nothing.
					if (didWriteModuleContext != null) {
						SDKLog.d("didWriteModuleContext hashCode = " + didWriteModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + result);
						jobj.put("errorCode", result.getResult());
						jobj.put("msg", result.name());
						jobj.put("sn", sn);
						didWriteModuleContext.error(null, jobj, true);
					} else {
						SDKLog.d("didWriteModuleContext is null");
					}

					// The errorCode and msg were already added for the write context; putting them
					// again replaces the same keys with the same values.
					if (didGetDeviceStatusModuleContext != null) {
						SDKLog.d("didGetDeviceStatusModuleContext hashCode = " + didGetDeviceStatusModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + result);
						jobj.put("errorCode", result.getResult());
						jobj.put("msg", result.name());
						didGetDeviceStatusModuleContext.error(null, jobj, true);
					} else {
						SDKLog.d("didGetDeviceStatusModuleContext is null");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Framework cleanup hook. Clearing every context makes each listener callback find null and
	 * skip its reply, so the page being cleaned up is no longer called back.
	 */
	@Override
	protected void onClean() {
		if (didLoginModuleContext != null) {
			didLoginModuleContext = null;
		}
		if (didDisconnectedModuleContext != null) {
			didDisconnectedModuleContext = null;
		}
		if (didQueryHardInfoModuleContext != null) {
			didQueryHardInfoModuleContext = null;
		}
		if (didExitProductionTestingModuleContext != null) {
			didExitProductionTestingModuleContext = null;
		}
		if (didSetCustomInfoModuleContext != null) {
			didSetCustomInfoModuleContext = null;
		}
		if (didSetSubscribeModuleContext != null) {
			didSetSubscribeModuleContext = null;
		}
		if (didGetDeviceStatusModuleContext != null) {
			didGetDeviceStatusModuleContext = null;
		}
		if (didWriteModuleContext != null) {
			didWriteModuleContext = null;
		}
		if (didReceiveDataModuleContext != null) {
			didReceiveDataModuleContext = null;
		}
	}

}
