/*
 * Connects calls from a web view, each carried by a UZModuleContext, to Gizwits sub-devices. Each
 * call looks up a sub-device in GizWifiDevicesCache by its "mac", "did" and "subDid" (two getters
 * use "mac" and "did" only). Most getters answer at once. registerNotifications, getDeviceStatus
 * and write instead store their context in a field and attach one shared listener to the device.
 * The listener's callbacks later read those fields and reply. onClean empties the fields, after
 * which callbacks only log.
 */
package com.gizwits.module;

import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiBinary;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.XPGWifiDeviceType;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.log.SDKLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the parent's jsmethod_ entry points so that each one addresses a sub-device by three
 * keys instead of a plain device, and adds getters for the sub-device's own identifiers.
 */
public class GizWifiSubDeviceModule extends GizWifiDeviceModule {

	/**
	 * Set by registerNotifications. All three listener callbacks read it; replies through it pass
	 * false as the second argument, whereas one-shot replies elsewhere pass true.
	 */
	private UZModuleContext didReceiveDataModuleContext;
	/**
	 * Set by write. didReceiveData answers it with the report plus the "sn" of the callback, or
	 * with an error object when the result is not success.
	 */
	private UZModuleContext didWriteModuleContext;
	/**
	 * Set by getDeviceStatus. The next didReceiveData answers it with the same report object, or
	 * with an error object on failure.
	 */
	private UZModuleContext didGetDeviceStatusModuleContext;
	/**
	 * Set by getIsOnline before the lookup, appears only in that method's log lines, and is
	 * cleared by onClean.
	 */
	private UZModuleContext didDeviceOnlineModuleContext;
	/**
	 * One listener instance serves every sub-device. The constructor hands it to the cache, and
	 * each method that waits for a callback sets it on the device it found.
	 */
	private GizWifiDeviceListener subDevicelistener = new GizWifiDeviceListener() {
		/**
		 * 收到设备上报的报文
		 */
		@Override
		public void didReceiveData(GizWifiErrorCode result,
				GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap,
				int sn) {
			// A null device is tolerated: the "device" block and the three status flags then keep
			// their defaults (absent, false, false, 0).
			GizWifiSubDevice subDevice = (GizWifiSubDevice)device;
			// "statusObject" repeats data, alerts, faults and binary under "status", with data
			// nested under "entity0", the same shape that write accepts from the caller.
			JSONObject statusObject = new JSONObject();
			JSONObject object = new JSONObject();
			try {
				JSONObject deviceObject = new JSONObject();
				// Encoded as 0 offline, 1 online, 2 controlled; any other status keeps 0. For
				// example, GizDeviceControlled gives 2.
				int netStatus = 0;
				boolean isOnline = false;
				boolean isConnected = false;
				if (subDevice != null) {
					deviceObject.put("mac", subDevice.getMacAddress());
					deviceObject.put("did", subDevice.getDid());
					deviceObject.put("subDid", subDevice.getSubDid());
					object.put("device", deviceObject);
					isConnected = subDevice.isConnected();
					isOnline = subDevice.isOnline();
					if (subDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceOffline) {
						if (subDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline) {
							netStatus = 1;
						} else if (subDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
							netStatus = 2;
						}
					}
				}
				// On success, one shared object is sent to every stored context in turn. Because
				// keys are added as it goes, the "sn" put for write also appears in the
				// getDeviceStatus reply when both contexts are set.
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {

					// With a null or empty map, no data, alerts, faults, binary or "status" keys
					// are added, but the stored contexts still get the device block and flags.
					if (dataMap != null && dataMap.size() > 0) {

						if (dataMap.containsKey("data")) {
							JSONObject data = null;
							// toString is used only to test for emptiness; the value itself is
							// then cast to a ConcurrentHashMap and copied entry by entry.
							String dataStr = dataMap.get("data").toString();
							if (dataStr != null && dataStr.length() != 0) {
								data = new JSONObject();
								ConcurrentHashMap<String, Object> dataEntity = (ConcurrentHashMap<String, Object>) dataMap
										.get("data");
								// Each key of the SDK map becomes a key of "data" with the value
								// unchanged, e.g. {power=true} gives {"power":true}.
								Set<String> set = dataEntity.keySet();
								for (Iterator<String> iterator = set.iterator(); iterator
										.hasNext();) {
									String key = iterator.next();
									Object value = dataEntity.get(key);
									data.put(key, value);
								}
								JSONObject statusData = new JSONObject();
								statusData.put("entity0", data);
								statusObject.put("data", statusData);
								object.put("data", data);
							}

						}

						// Alerts and faults arrive as text that is parsed as JSON. Text that does
						// not parse throws JSONException, which reaches the catch at the end, so
						// no context hears about that report.
						if (dataMap.containsKey("alerts")) {
							JSONObject alerts = null;
							String alertsStr = dataMap.get("alerts").toString();
							if (alertsStr != null && alertsStr.length() != 0) {
								alerts = new JSONObject(alertsStr);
								statusObject.put("alerts", alerts);
								object.put("alerts", alerts);
							}

						}

						if (dataMap.containsKey("faults")) {
							JSONObject faults = null;
							String faultsStr = dataMap.get("faults").toString();
							if (faultsStr != null && faultsStr.length() != 0) {
								faults = new JSONObject(faultsStr);
								statusObject.put("faults", faults);
								object.put("faults", faults);
							}
						}

						// The test is on the map's whole text, not on the key; the value under
						// "binary" is then cast to bytes and GizWifiBinary.encode turns it into a
						// string, which is left out when empty.
						if (dataMap.toString().contains("binary")) {
							byte[] binary = (byte[]) dataMap.get("binary");
							if (binary != null) {
								String binaryData = GizWifiBinary.encode(binary);
								if (binaryData != null && binaryData.length() != 0) {
									statusObject.put("binary", binaryData);
									object.put("binary", binaryData);
								}

							}
						}

						// "status" is added only when the map had entries; the receive-data
						// context gets it together with the top-level copies.
						object.put("status", statusObject);
					}

					// status
					if (didReceiveDataModuleContext != null) {
						SDKLog.d("moduleContext hashCode = "
								+ didReceiveDataModuleContext.hashCode()
								+ ", deviceListener = " + this + ", result = "
								+ result);
						// Only the receive-data reply carries isConnected, isOnline and netStatus.
						// They are put after the report fields, and later replies reuse this
						// object, so they carry them too.
						object.put("isConnected", isConnected);
						object.put("isOnline", isOnline);
						object.put("netStatus", netStatus);
						didReceiveDataModuleContext.success(object, false);
					} else {
						SDKLog.d("moduleContext is null");
					}

					// write
					if (didWriteModuleContext != null) {
						SDKLog.d("moduleContext hashCode = "
								+ didWriteModuleContext.hashCode()
								+ ", deviceListener = " + this + ", result = "
								+ result);
						// The sequence number from the callback lets the caller match this reply
						// with the write it sent.
						object.put("sn", sn);
						didWriteModuleContext.success(object, true);
					} else {
						SDKLog.d("moduleContext is null");
					}

					// getDeviceStatus
					if (didGetDeviceStatusModuleContext != null) {
						SDKLog.d("moduleContext hashCode = "
								+ didGetDeviceStatusModuleContext.hashCode()
								+ ", deviceListener = " + this + ", result = "
								+ result);
						didGetDeviceStatusModuleContext.success(object, true);
					} else {
						SDKLog.d("moduleContext is null");
					}
				} else {
					// write
					if (didWriteModuleContext != null) {
						SDKLog.d("moduleContext hashCode = "
								+ didWriteModuleContext.hashCode()
								+ ", deviceListener = " + this + ", result = "
								+ result);

						object.put("errorCode", result.getResult());
						object.put("msg", result.name());
						object.put("sn", sn);
						didWriteModuleContext.error(null, object, true);
					} else {
						SDKLog.d("moduleContext is null");
					}

					// getDeviceStatus
					if (didGetDeviceStatusModuleContext != null) {
						SDKLog.d("moduleContext hashCode = "
								+ didGetDeviceStatusModuleContext.hashCode()
								+ ", deviceListener = " + this + ", result = "
								+ result);
						object.put("errorCode", result.getResult());
						object.put("msg", result.name());
						didGetDeviceStatusModuleContext.error(null, object,
								true);
					} else {
						SDKLog.d("moduleContext is null");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * 设备的网络状态发生改变
		 */
		@Override
		public void didUpdateNetStatus(GizWifiDevice device,
				GizWifiDeviceNetStatus netStatus) {
			// Net status changes are forwarded only after registerNotifications has stored a
			// context; otherwise they are logged and dropped.
			if (didReceiveDataModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			} else {
				SDKLog.d("moduleContext hashCode = "
						+ didReceiveDataModuleContext.hashCode());
			}
			GizWifiSubDevice subDevice = (GizWifiSubDevice) device;
			JSONObject object = new JSONObject();

			try {
				JSONObject deviceObject = new JSONObject();
				if (subDevice != null) {
					deviceObject.put("mac", subDevice.getMacAddress());
					deviceObject.put("did", subDevice.getDid());
					deviceObject.put("subDid", subDevice.getSubDid());
					object.put("device", deviceObject);
				}

				// Same 0/1/2 encoding as in didReceiveData; offline keeps the initial 0.
				int state = 0;
				if (netStatus == GizWifiDeviceNetStatus.GizDeviceOffline) {
				} else if (netStatus == GizWifiDeviceNetStatus.GizDeviceOnline) {
					state = 1;
				} else if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
					state = 2;
				}

				object.put("netStatus", state);
				didReceiveDataModuleContext.success(object, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void didDeviceOnline(GizWifiDevice device, boolean isOnline) {
			// Online changes also go only to the registered receive-data context; there is no
			// separate context for them.
			if (didReceiveDataModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			} else {
				SDKLog.d("moduleContext hashCode = "
						+ didReceiveDataModuleContext.hashCode()
						+ ", isOnline = " + isOnline);
			}
			GizWifiSubDevice subDevice = (GizWifiSubDevice) device;
			
			JSONObject object;
			try {
				object = new JSONObject();
				JSONObject deviceObject = new JSONObject();
				// device and subDevice are the same reference, so this null test also guards the
				// casted calls below.
				if (device != null) {
					deviceObject.put("mac", subDevice.getMacAddress());
					deviceObject.put("did", subDevice.getDid());
					deviceObject.put("subDid", subDevice.getSubDid());
				}
				// "device" is put even when empty, unlike didUpdateNetStatus, which leaves it out
				// for a null device.
				object.put("device", deviceObject);
				object.put("isOnline", isOnline);
				didReceiveDataModuleContext.success(object, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * The parent constructor runs first; the shared listener is then handed to the cache
	 * singleton.
	 */
	public GizWifiSubDeviceModule(UZWebView view) {
		super(view);
		GizWifiDevicesCache.getInstance().setSubDevicelistener(subDevicelistener);
	}

	/**
	 * Stores the context as the target for data, net status and online events, and attaches the
	 * listener to the sub-device. No success reply is sent here, so the caller hears only through
	 * later events.
	 */
	@Override
	public void jsmethod_registerNotifications(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			return;
		} 

		JSONObject object = new JSONObject();
		try {
			// A missing "device", or one that is no object, is answered with GIZ_SDK_PARAM_INVALID
			// before any lookup.
			if (moduleContext.isNull("device") || moduleContext.optJSONObject("device") == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
				return;
			}

			JSONObject deviceObject = moduleContext.optJSONObject("device");
			// Missing "mac", "did" or "subDid" throws JSONException. The catch below then answers
			// GIZ_SDK_PARAM_INVALID.
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
			object.put("device", deviceObject);
			// The three keys must match a cached sub-device; a miss is answered as
			// GIZ_SDK_PARAM_INVALID, not the -61 that the string-coded getters use.
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
				return;
			} else {
				
				// Replaces any earlier registration, so only the latest caller receives events,
				// whichever sub-device raised them.
				didReceiveDataModuleContext = moduleContext;
				mDevice.setListener(subDevicelistener);

				SDKLog.d("subdevice hashcode: " + hashCode()
						+ ", listener hashcode: " + subDevicelistener.hashCode()
						+ "moduleContext: "
						+ didReceiveDataModuleContext.hashCode());

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}

	/**
	 * Answers asynchronously: the context is stored and the status report arrives through
	 * didReceiveData.
	 */
	@Override
	public void jsmethod_getDeviceStatus(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
				return;
			}

			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
			object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				moduleContext.error(null, object, true);
			} else {
				// The listener is attached before the request so that the device's answer is
				// routed to this instance's callbacks.
				mDevice.setListener(subDevicelistener);

				SDKLog.d("moduleContext: " + moduleContext.hashCode());
				// Must be stored before getDeviceStatus is called, because the reply is delivered
				// only through this field; a later getDeviceStatus call overwrites it.
				didGetDeviceStatusModuleContext = moduleContext;
				mDevice.getDeviceStatus();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	@Override
	public void jsmethod_write(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject object = new JSONObject();
		JSONObject data = moduleContext.optJSONObject("data");
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			// Both "data" and "device" must be present and be JSON objects; either missing gives
			// GIZ_SDK_PARAM_INVALID.
			if (moduleContext.isNull("data") || moduleContext.isNull("device")||data==null||deviceObject==null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
				return;
			}
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
			object.put("device", deviceObject);
			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
			} else {
				SDKLog.d("moduleContext: " + moduleContext.hashCode());
				// Stored before the write is sent. A later write overwrites it, so replies for
				// earlier writes go to the newest caller.
				didWriteModuleContext = moduleContext;
				mDevice.setListener(subDevicelistener);

				// Throws JSONException when "entity0" is missing or not an object. The catch then
				// answers a parameter error, though the context is already stored.
				JSONObject entity0 = data.getJSONObject("entity0");
				if (entity0 != null) {
					// optInt yields 0 when "sn" is absent or not numeric; the SDK echoes it back
					// in didReceiveData.
					int sn = moduleContext.optInt("sn");
					Iterator<String> iterator = entity0.keys();
					// Each key of "entity0" is copied unchanged, e.g. {"entity0":{"power":true}}
					// gives the map {power=true}.
					ConcurrentHashMap<String, Object> mData = new ConcurrentHashMap<String, Object>();
					while (iterator.hasNext()) {
						String key = iterator.next();
						mData.put(key, entity0.get(key));
					}
					mDevice.write(mData, sn);
				} else {
					mDevice.write(data.toString());
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * Answers at once. It adds product and status fields to the caller's own "device" object and
	 * echoes it back.
	 */
	@Override
	public void jsmethod_getDeviceInfo(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
				return;
			}

			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
			object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				object.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				object.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + object);
				moduleContext.error(null, object, true);
			} else {
				int netStatus = 0;

				deviceObject.put("productKey", mDevice.getProductKey());
				deviceObject.put("productName", mDevice.getProductName());
				deviceObject.put("subProductKey", mDevice.getSubProductKey());
				deviceObject.put("subProductName", mDevice.getSubProductName());
				deviceObject.put("isOnline", mDevice.isOnline());
				// "type" is 1 only for GizDeviceCenterControl; every other product type gives 0.
				deviceObject.put(
						"type",
						mDevice.getProductType() == GizWifiDeviceType.GizDeviceCenterControl ? 1
								: 0);

				// Same net status encoding as the listener: 1 online, 2 controlled, otherwise 0.
				if (mDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline) {
					netStatus = 1;
				} else if (mDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
					netStatus = 2;
				}

				deviceObject.put("netStatus", netStatus);
				object.put("device", deviceObject);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}

	/**
	 * Unlike the methods above, it reports errors as the strings "-20" (bad parameter) and "-61"
	 * (device not found) instead of SDK enum codes. Missing keys still fall to the
	 * GizWifiErrorCodeModule reply.
	 */
	@Override
	public void jsmethod_getIsOnline(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getIsOnline(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getIsOnline(): " + object);
				moduleContext.error(null, object, true);
				return;
			}
			
			// Stored before the keys are read, so even a call that later fails replaces the
			// previous value.
			didDeviceOnlineModuleContext = moduleContext;
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
            object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getIsOnline(): didDeviceOnlinemoduleContext = "
						+ didDeviceOnlineModuleContext.hashCode() + ", result = " + object);
				moduleContext.error(null, object, true);
			} else {		
				// Reads the cached online flag; no request goes to the device.
				object.put("isOnline", mDevice.isOnline());
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getIsOnline(): didDeviceOnlinemoduleContext = "
						+ didDeviceOnlineModuleContext.hashCode()+ ", result = " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	
	/**
	 * Returns the cached sub-device's own subDid, using the same string error codes as
	 * getIsOnline.
	 */
	public void jsmethod_getSubDid (UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getSubDid(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getSubDid(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
            object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getSubDid(): " + object);
				moduleContext.error(null, object, true);
			} else {		
				object.put("subDid", mDevice.getSubDid());
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getSubDid(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	
	/**
	 * Returns the sub-product key of the matched sub-device; errors follow the "-20" and "-61"
	 * pattern.
	 */
	public void jsmethod_getSubProductKey (UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getSubProductKey(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject==null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getSubProductKey(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
            object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getSubProductKey(): " + object);
				moduleContext.error(null, object, true);
			} else {		
				object.put("subProductKey", mDevice.getSubProductKey());
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getSubProductKey(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	
	/**
	 * Returns the sub-product name of the matched sub-device; errors follow the same string-code
	 * pattern.
	 */
	public void jsmethod_getSubProductName (UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getSubProductName(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getSubProductName(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
			object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did,subDid);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getSubProductName(): " + object);
				moduleContext.error(null, object, true);
			} else {		
				object.put("subProductName", mDevice.getSubProductName());
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getSubProductName(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	

	/**
	 * Returns the MAC reported by the matched sub-device; the caller must still supply all three
	 * keys.
	 */
	@Override
	public void jsmethod_getMac(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getMac(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getMac(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
            object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did, subDid);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getMac(): " + "did = " + object);
				moduleContext.error(null, object, true);
			} else {		
				
				object.put("mac", mDevice.getMacAddress());
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getMac(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	
	/**
	 * Returns the did of the matched sub-device. The "did = " prefix in the error log comes before
	 * the whole object, not the did alone.
	 */
	@Override
	public void jsmethod_getDid(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getDid(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getDid(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			String subDid = deviceObject.getString("subDid");
            object.put("device", deviceObject);
			GizWifiSubDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceBySubDid(mac, did, subDid);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getDid(): " + "did = " + object);
				moduleContext.error(null, object, true);
			} else {		
				
				object.put("did", mDevice.getDid());
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getDid(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}
	
	/**
	 * Looks up the device by mac and did through findDeviceByMac, so the product key comes from
	 * the device matched by those two keys, not from a sub-device match.
	 */
	@Override
	public void jsmethod_getProductKey(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getProductKey(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getProductKey(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			// "subDid" must be present, even though the lookup uses mac and did only
			deviceObject.getString("subDid");
            object.put("device", deviceObject);
			// Returns GizWifiDevice rather than GizWifiSubDevice, so only the base device's fields
			// are read.
			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceByMac(mac, did);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				moduleContext.error(null, object, true);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getProductKey(): " + object);
			} else {		
				
				object.put("productKey", mDevice.getProductKey());
				
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getProductKey(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}

	/**
	 * Also uses the two-key lookup. It maps XPGWifiDeviceTypeNormal to 0 and
	 * XPGWifiDeviceTypeCenterControl to 1; any other type leaves "type" out of the success reply.
	 */
	@Override
	public void jsmethod_getType(UZModuleContext moduleContext) {
		if (moduleContext == null) {
			Log.i("GizWifiSubDeviceModule", "getType(): no moduleContext");
			return;
		}
		String eMsg = "GizWifiError_INVALID_PARAM";
		String eCode = "-20";
		JSONObject object = new JSONObject();
		JSONObject deviceObject = moduleContext.optJSONObject("device");
		try {
			if (moduleContext.isNull("device")||deviceObject == null) {
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getType(): " + object);
				moduleContext.error(null, object, true);
				return;
			}			
			
			String mac = deviceObject.getString("mac");
			String did = deviceObject.getString("did");
			// "subDid" must be present, even though the lookup uses mac and did only
			deviceObject.getString("subDid");
            object.put("device", deviceObject);
			GizWifiDevice mDevice = GizWifiDevicesCache.getInstance().findDeviceByMac(mac, did);
			if (mDevice == null) {
				eMsg = "GizWifiError_DEVICE_IS_INVALID";
				eCode = "-61";
				object.put("errorCode", eCode);
				object.put("msg", eMsg);
				Log.i("GizWifiSubDeviceModule", "moduleContext.error->getType(): " + object);
				moduleContext.error(null, object, true);
			} else {		
				
				XPGWifiDeviceType type = mDevice.type();
				if(type.equals(XPGWifiDeviceType.XPGWifiDeviceTypeNormal)) {
					object.put("type", 0);
				} else if(type.equals(XPGWifiDeviceType.XPGWifiDeviceTypeCenterControl)) {
					object.put("type", 1);
				}
				
				Log.i("GizWifiSubDeviceModule", "moduleContext.success->getType(): " + object);
				moduleContext.success(object, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}
	}

	/**
	 * Drops all four stored contexts. Callbacks that arrive afterwards find null fields and only
	 * log, and pending write or status replies are not delivered.
	 */
	@Override
	protected void onClean() {
		if (didGetDeviceStatusModuleContext != null) {
			didGetDeviceStatusModuleContext = null;
		}
		if (didReceiveDataModuleContext != null) {
			didReceiveDataModuleContext = null;
		}
		if (didWriteModuleContext != null) {
			didWriteModuleContext = null;
		}
		if (didDeviceOnlineModuleContext != null) {
			didDeviceOnlineModuleContext = null;
		}
	}

}
