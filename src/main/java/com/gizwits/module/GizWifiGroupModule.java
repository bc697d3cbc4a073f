/*
 * Lets JS code work with GizWifi SDK groups. Each jsmethod_ reads a "group" object (and sometimes
 * a "device" object) from the call context. It then finds the SDK group by gid through
 * GizWifiGroupsCache and replies with error when the input is bad or the gid is unknown.
 * getGroupInfo, getGid, getProductKey and getGroupName answer at once from the group's fields.
 * getDevices, addDevice and removeDevice store their context in one shared field, then start an
 * SDK request. Any later didGetDevices callback answers whichever context was stored last, and
 * onClean clears that field.
 */
package com.gizwits.module;

import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiGroup;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiGroupListener;
import com.gizwits.gizwifisdk.log.SDKLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiGroupModule extends UZModule {

	/**
	 * Pending JS context for the asynchronous group calls. getDevices, addDevice and removeDevice
	 * all write here, so starting a second call before a callback arrives replaces the first
	 * caller.
	 */
	private UZModuleContext didGetDevicesModuleContext;

	public GizWifiGroupModule(UZWebView webView) {
		// Field initializers run after super() and before this body, so grouplistener is already
		// set when it is handed over. The cache is a singleton, so the most recently constructed
		// module's listener replaces any earlier one.
		super(webView);

		// [分组]监听
		GizWifiGroupsCache.getInstance()
				.setGroupListener(grouplistener);
	}

	/**
	 * 获取组下面的设备
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_getDevices(final UZModuleContext moduleContext) {

		// With no context there is nowhere to send a reply, so the call only logs and returns.
		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject moduleContextJsonObject = new JSONObject();
		// optJSONObject yields null when "group" is missing or is not an object. The isNull test
		// below also rejects an explicit JSON null.
		JSONObject groupJsonObject = moduleContext.optJSONObject("group");
		try {
			if (moduleContext.isNull("group") || groupJsonObject == null) {

				// errorCode and msg come from the SDK enum's result value and constant name, not
				// from GizWifiErrorCodeModule.
				moduleContextJsonObject.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = "+ moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				return;

			}

			// The caller's group object is echoed in the reply, so error replies built from here
			// on show which group was asked for.
			moduleContextJsonObject.put("group", groupJsonObject);
			
			// A missing gid throws JSONException, which the catch below answers as
			// GIZ_SDK_PARAM_INVALID.
			String gid = groupJsonObject.getString("gid");

			// The lookup scans the SDK's current group list and yields null when no group has this
			// gid.
			GizWifiGroup groupByGID = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (groupByGID == null) {
				// 没有该分组对象,返回错误信息

				moduleContextJsonObject.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				
			} else {

				// The context is stored before the request starts, so it is already in place when
				// didGetDevices runs.
				didGetDevicesModuleContext = moduleContext;
				// The listener is attached to this group object directly, so its callback reaches
				// this module even if the cache never set a listener on it.
				groupByGID.setListener(grouplistener);

				// 请求获取该组设备
				groupByGID.getDevices();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The reply in this branch is a new object from GizWifiErrorCodeModule, so the echoed
			// group built earlier is not included.
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * 添加一个设备到组中
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_addDevice(UZModuleContext moduleContext) {

		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject moduleContextJsonObject = new JSONObject();
		JSONObject groupJsonObject = moduleContext.optJSONObject("group");
		JSONObject deviceJsonObject = moduleContext.optJSONObject("device");
		try {
			// Both group and device must be present objects; if either is missing, the request
			// never reaches the SDK.
			if (moduleContext.isNull("group") || moduleContext.isNull("device") 
					|| groupJsonObject == null || deviceJsonObject == null) {

				moduleContextJsonObject.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = "+ moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				return;

			}

			moduleContextJsonObject.put("group", groupJsonObject);
			
			String gid = groupJsonObject.getString("gid");
			String did = deviceJsonObject.getString("did");
			// subDid is required as well. A device object without it ends in the catch with a
			// parameter error.
			String subDid = deviceJsonObject.getString("subDid");

			GizWifiGroup groupByGID = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (groupByGID == null) {
				// 没有该分组对象,返回错误信息

				moduleContextJsonObject.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				
			} else {

				// This is the same field getDevices uses, so any didGetDevices callback that
				// follows answers this addDevice caller.
				didGetDevicesModuleContext = moduleContext;
				groupByGID.setListener(grouplistener);

				// 添加设备到分组
				groupByGID.addDevice(did, subDid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * 根据 DID 移除分组下的子设备
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_removeDevice(UZModuleContext moduleContext) {

		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject moduleContextJsonObject = new JSONObject();
		JSONObject groupJsonObject = moduleContext.optJSONObject("group");
		JSONObject deviceJsonObject = moduleContext.optJSONObject("device");
		try {
			// device is not checked with isNull here, but a null device still fails the
			// deviceJsonObject null test.
			if (moduleContext.isNull("group") || groupJsonObject == null || deviceJsonObject == null) {

				moduleContextJsonObject.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = "+ moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				return;

			}

			// Here the group echo is added only after the group check passes, the same as in the
			// other methods.
			moduleContextJsonObject.put("group", groupJsonObject);
			
			String gid = groupJsonObject.getString("gid");
			String did = deviceJsonObject.getString("did");
			String subDid = deviceJsonObject.getString("subDid");

			GizWifiGroup groupByGID = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (groupByGID == null) {
				// 没有该分组对象,返回错误信息

				moduleContextJsonObject.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				
			} else {
				// This replaces any pending getDevices or addDevice context, just as those calls
				// replace it.
				this.didGetDevicesModuleContext = moduleContext;
				groupByGID.setListener(grouplistener);
				// 从分组移除设备
				groupByGID.removeDevice(did, subDid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * 获取分组信息，组的产品标识和组名
	 * @param moduleContext
	 */
	public void jsmethod_getGroupInfo(UZModuleContext moduleContext) {

		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject moduleContextJsonObject = new JSONObject();
		JSONObject groupJsonObject = moduleContext.optJSONObject("group");
		try {
			if (moduleContext.isNull("group") || groupJsonObject == null) {

				moduleContextJsonObject.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = "+ moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);
				return;

			}

			moduleContextJsonObject.put("group", groupJsonObject);
			
			String gid = groupJsonObject.getString("gid");

			GizWifiGroup groupByGID = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (groupByGID == null) {
				// 没有该分组对象,返回错误信息

				moduleContextJsonObject.put("errorCode",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
				moduleContextJsonObject.put("msg",
						GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
				SDKLog.d("result = " + moduleContextJsonObject);

				moduleContext.error(null, moduleContextJsonObject, true);

			} else {

				// Group type and name are read from the SDK object at call time, not from the
				// caller's JSON.
				String productKey = groupByGID.getGroupType();
				String groupName = groupByGID.getGroupName();
				
				// groupJsonObject is the same object already placed under group, so these
				// fields reach the reply without another put. productKey is taken from
				// getGroupType.
				groupJsonObject.put("productKey",productKey);
				groupJsonObject.put("groupName",groupName);

				SDKLog.d("result = " + moduleContextJsonObject);

				// The reply is sent synchronously, and no stored context or listener is involved.
				moduleContext.success(moduleContextJsonObject, false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * 获取gid
	 * */
	public void jsmethod_getGid(UZModuleContext moduleContext) {

		if (moduleContext == null) {
			SDKLog.d("moduleContext is null");
			return;
		}

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectGroup = moduleContext.optJSONObject("group");

		try {
			if (moduleContext.isNull("group") || jsonObjectGroup == null) {
				// In this branch errorCode is the string "-20", while the unknown-gid branch below
				// puts the number -20. The JS side therefore sees different types for the same
				// code.
				jsonObject.put("errorCode", "-20");
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
				moduleContext.error(null, jsonObject, true);
				
				Log.i("GizWifiGroupModule", "moduleContext.error->getGid(): " + jsonObject);

				return;
			}

			// gid is read before the group is echoed, so a missing gid goes to the catch, whose
			// reply has no group field.
			String gid = jsonObjectGroup.getString("gid");
			jsonObject.put("group", jsonObjectGroup);

			GizWifiGroup group = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (group == null) {
				jsonObject.put("errorCode", -20);
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
				moduleContext.error(null, jsonObject, true);
				
				Log.i("GizWifiGroupModule", "moduleContext.error->getGid(): gid = " + gid);
			} else {
				// The reply uses the group's public gid field rather than getGid().
				jsonObject.put("gid", group.gid);
				moduleContext.success(jsonObject, false);
				
				Log.i("GizWifiGroupModule", "moduleContext.success->getGid(): gid = " + group.gid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * 获取 productKey
	 * */
	public void jsmethod_getProductKey(UZModuleContext moduleContext) {

		if (moduleContext == null) {
			Log.i("GizWifiGroupModule", "getProductKey(): no moduleContext");
			return;
		}

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectGroup = moduleContext.optJSONObject("group");

		try {
			if (moduleContext.isNull("group") || jsonObjectGroup == null) {
				jsonObject.put("errorCode", "-20");
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
				moduleContext.error(null, jsonObject, true);
				
				Log.i("GizWifiGroupModule", "moduleContext.error->getProductKey(): " + jsonObject);

				return;
			}

			String gid = jsonObjectGroup.getString("gid");
			jsonObject.put("group", jsonObjectGroup);

			GizWifiGroup group = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (group == null) {
				jsonObject.put("errorCode", -20);
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
				moduleContext.error(null, jsonObject, true);
				
				Log.i("GizWifiGroupModule", "moduleContext.error->getProductKey(): gid = " + gid);
			} else {
				// productKey comes from the group's public productKey field, while getGroupInfo
				// uses getGroupType() for the same key.
				jsonObject.put("productKey", group.productKey);
				moduleContext.success(jsonObject, false);
				
				Log.i("GizWifiGroupModule", "moduleContext.success->getProductKey(): " + group.productKey + ", gid = " + group.gid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}

	/**
	 * 获取 groupName
	 * */
	public void jsmethod_getGroupName(UZModuleContext moduleContext) {

		if (moduleContext == null) {
			Log.i("GizWifiGroupModule", "getGroupName(): no moduleContext");
			return;
		}

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectGroup = moduleContext.optJSONObject("group");

		try {
			if (moduleContext.isNull("group") || jsonObjectGroup == null) {
				jsonObject.put("errorCode", "-20");
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
				moduleContext.error(null, jsonObject, true);
				
				Log.i("GizWifiGroupModule", "moduleContext.error->getGroupName(): " + jsonObject);

				return;
			}

			String gid = jsonObjectGroup.getString("gid");
			jsonObject.put("group", jsonObjectGroup);

			GizWifiGroup group = GizWifiGroupsCache.getInstance().getGroupByGID(gid);
			if (group == null) {
				jsonObject.put("errorCode", -20);
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
				moduleContext.error(null, jsonObject, true);
				
				Log.i("GizWifiGroupModule", "moduleContext.error->getGroupName(): gid = " + gid);
			} else {
				// groupName is read from the public field rather than from getGroupName(), which
				// getGroupInfo uses.
				jsonObject.put("groupName", group.groupName);
				moduleContext.success(jsonObject, false);
				
				Log.i("GizWifiGroupModule", "moduleContext.success->getGroupName(): " + group.groupName + ", gid = " + group.gid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
		}

	}
	
	/*---------------------------  mark callback methods ---------------------------*/
	private GizWifiGroupListener grouplistener = new GizWifiGroupListener() {
		
		// This is the listener's only override, and it delivers every result to the one stored
		// context. The group in the reply is rebuilt from the callback's group, not taken from the
		// caller's input.
		@Override
		public void didGetDevices(GizWifiErrorCode result, GizWifiGroup group,
				List<ConcurrentHashMap<String, String>> deviceList) {
			
			// With no stored context, for example after onClean, the callback is dropped without a
			// reply.
			if (didGetDevicesModuleContext == null) {
				SDKLog.d("moduleContext is null");
				return;
			}
			
			try {
				JSONObject moduleContextJsonObject = new JSONObject();
				
				// 把进来的组信息封装成JSON.
				JSONObject groupJsonObject = new JSONObject();
				// A null group still produces a "group" key, holding an empty object with no gid.
				if (group != null) {
					groupJsonObject.put("gid", group.getGid());
				}
				moduleContextJsonObject.put("group", groupJsonObject);

				// For a failed result, errorCode and msg come from the callback's enum and no
				// devices key is sent.
				if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					moduleContextJsonObject.put("errorCode",result.getResult());
					moduleContextJsonObject.put("msg",result.name());
					SDKLog.d("result = "+ result);
					didGetDevicesModuleContext.error(null, moduleContextJsonObject, true);
					return;
				}

				// 把进来的deviceList数据转成JSONArray.
				JSONArray jsonArray = new JSONArray();
				if (deviceList != null) {
					// Each map's "sdid" is renamed to "subDid", the key addDevice and removeDevice
					// expect. For example, {mac:"m", did:"d", sdid:"s"} becomes
					// {"mac":"m","did":"d","subDid":"s"}. A key missing from the map comes back as
					// null, and org.json's put with a null value leaves that key out.
					for (int i = 0; i < deviceList.size(); i++) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("mac", deviceList.get(i).get("mac"));
						jsonObject.put("did", deviceList.get(i).get("did"));
						jsonObject.put("subDid", deviceList.get(i).get("sdid"));
						
						jsonArray.put(jsonObject);
					}
				}
				// A null or empty deviceList still yields "devices": [] in a success reply.
				moduleContextJsonObject.put("devices", jsonArray);
				didGetDevicesModuleContext.success(moduleContextJsonObject, true);				
			} catch (JSONException e) {
				// If building the reply fails, the error is only printed and the caller receives
				// no callback.
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onClean() {
		// After this, any later didGetDevices callback hits the null check and is ignored.
		if (didGetDevicesModuleContext != null) {
			didGetDevicesModuleContext = null;
		}
	}

}
