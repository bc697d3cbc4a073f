/*
 * Bridges a web-view JavaScript layer to central-control Wi-Fi devices held in
 * GizWifiDevicesCache. Most jsmethod_ entry points read a "device" object with mac and did and
 * look the device up. Asynchronous ones then store the caller's UZModuleContext in a field for
 * that operation, point the device at one shared listener and issue the SDK request. The SDK
 * answers through that listener, which turns the arguments into JSON and replies on whichever
 * stored context matches the event. Those context fields are the only state shared between calls
 * and callbacks, and onClean clears them all.
 */
package com.gizwits.module;

import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiBinary;
import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.XPGWifiDeviceType;
import com.gizwits.gizwifisdk.listener.GizWifiCentralControlDeviceListener;
import com.gizwits.gizwifisdk.log.SDKLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the entry points of GizWifiDeviceModule for devices typed as central control, and adds
 * getSubDevices, addSubDevice and deleteSubDevice. An invalid parameter or an unknown device is
 * answered at once with an error. Most other calls are answered later from the listener. The
 * exceptions are getDeviceInfo, getType and the getIs queries, which reply synchronously from the
 * cached device.
 */
public class GizWifiCentralControlDeviceModule extends GizWifiDeviceModule{

    /**
     * Log tag used only by getType and the four getIs entry points, which log through
     * android.util.Log; every other path in this class logs through SDKLog.
     */
    private static final String TAG = "GizWifiCentralControlDeviceModule";

    /**
     * One listener instance serves every device this module touches, so a callback cannot tell
     * which caller started a request. It routes purely by which context fields are non-null when
     * the event arrives, and a context is not cleared after it is answered.
     */
    private GizWifiCentralControlDeviceListener centralControlDevicelistener=new GizWifiCentralControlDeviceListener() {
        @Override
        public void didDiscovered(GizWifiErrorCode error, GizWifiCentralControlDevice device, List<GizWifiSubDevice> subDeviceList) {
            if (didDiscoveredModuleContext != null) {
                SDKLog.d("moduleContext hashCode = " + didDiscoveredModuleContext.hashCode() + ", result = " + error);
            }

            JSONObject result = new JSONObject();
            try {
                if (error == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    JSONObject devicejson = new JSONObject();
                    // A null device leaves "device" as an empty object instead of omitting the
                    // key.
                    if (device != null) {
                        devicejson.put("mac", device.getMacAddress());
                        devicejson.put("did", device.getDid());
                    }
                    result.put("device", devicejson);

                    JSONArray jsonArray = new JSONArray();

                    // Each sub-device becomes one JSON object, in the order of the SDK list.
                    // netStatus is put as the SDK value itself, unlike the 0/1/2 integer used for
                    // the central device below.
                    for (GizWifiSubDevice subDevice : subDeviceList) {
                        JSONObject subDeviceJsonObject = new JSONObject();
                        subDeviceJsonObject.put("did", subDevice.getDid());
                        subDeviceJsonObject.put("mac", subDevice.getMacAddress());
                        subDeviceJsonObject.put("subDid", subDevice.getSubDid());
                        subDeviceJsonObject.put("isOnline", subDevice.isOnline());
                        subDeviceJsonObject.put("netStatus", subDevice.getNetStatus());
                        subDeviceJsonObject.put("subProductKey", subDevice.getSubProductKey());
                        subDeviceJsonObject.put("subProductName", subDevice.getSubProductName());
                        subDeviceJsonObject.put("productKey", subDevice.getProductKey());
                        subDeviceJsonObject.put("productName", subDevice.getProductName());
                        GizWifiDeviceType type = subDevice.getProductType();
                        // The type code is 1 only for GizDeviceCenterControl; GizDeviceNormal, a
                        // null type and any other type all give 0. For example, a sub-device typed
                        // GizDeviceCenterControl yields "type":1.
                        int typevalue=0;
                        if(type != null && type.equals(GizWifiDeviceType.GizDeviceNormal))
                        {
                            typevalue=0;
                        }
                        else if(type!=null && type.equals(GizWifiDeviceType.GizDeviceCenterControl))
                        {
                            typevalue=1;
                        }
                        subDeviceJsonObject.put("type", typevalue);
                        jsonArray.put(subDeviceJsonObject);
                    }
                    result.put("subDevices", jsonArray);

                    // The connection fields are read from the central device only when a
                    // notification registrant exists, so a sub-device caller on its own never sees
                    // them.
                    if (didDiscoveredModuleContext != null) {
                        result.put("isConnected", device.isConnected());
                        result.put("isOnline", device.isOnline());
                        int netStatusValue=0;
                        // Net status mapping: offline gives 0, online gives 1, controlled gives 2,
                        // and any other value gives 0. The same mapping is repeated in
                        // didUpdateNetStatus, didReceiveData and getDeviceInfo.
                        if(device.getNetStatus()!= GizWifiDeviceNetStatus.GizDeviceOffline)
                        {
                            if(device.getNetStatus()== GizWifiDeviceNetStatus.GizDeviceOnline)
                            {
                                netStatusValue=1;
                            }
                            else if(device.getNetStatus()== GizWifiDeviceNetStatus.GizDeviceControlled)
                            {
                                netStatusValue=2;
                            }
                            else
                                netStatusValue=0;
                        }
                        else
                        {
                            netStatusValue=0;
                        }
                        result.put("netStatus", netStatusValue);
                        didDiscoveredModuleContext.success(result, false);
                    }

                    // getSubDevices, addSubDevice and deleteSubDevice all store their caller in
                    // this one field, so whichever of the three ran last receives this discovery
                    // result.
                    if (didGetSubDevicesModuleContext  != null)
                    {
                        didGetSubDevicesModuleContext.success(result, true);
                    }
                } else {
                    // errorCode holds the numeric value from getResult() and msg the enum
                    // constant's name. The same pair is used by every error reply in the listener
                    // and by most entry points; getType and the getIs queries use literal strings
                    // instead.
                    result.put("errorCode", error.getResult());
                    result.put("msg", error.name());
                    if (didDiscoveredModuleContext != null) {
                        didDiscoveredModuleContext.error(null, result, false);
                    }
                    if (didGetSubDevicesModuleContext != null)
                    {
                        didGetSubDevicesModuleContext.error(null, result, true);
                    }
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didLogin(GizWifiDevice device, int result) {
            if (didLoginModuleContext == null)
            {
                SDKLog.d("moduleContext is null");
                return;
            }
            SDKLog.d("moduleContext hashCode = " + didLoginModuleContext.hashCode() + ", result = " + result);

            JSONObject jsonobj = new JSONObject();
            try {
                JSONObject devicejson = new JSONObject();
                if (device != null)
                {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                }
                jsonobj.put("device", devicejson);
                // For example, result 0 gives a success reply holding only "device", while a
                // nonzero result such as 9 gives an error reply with "device" and "errorCode":9.
                if (result == 0){
                    didLoginModuleContext.success(jsonobj, false);
                }
                else
                {
                    jsonobj.put("errorCode", result);
                    didLoginModuleContext.error(null, jsonobj, true);
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didDisconnected(GizWifiDevice device, int result) {
            if(didDisconnectedModuleContext==null) {
                SDKLog.d("moduleContext is null");
                return;
            }

            boolean isConnectValue=true;
            try {
                JSONObject devicejson = new JSONObject();
                if(device!=null)
                {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    isConnectValue=device.isConnected();
                }
                SDKLog.d("moduleContext hashCode = " + didDisconnectedModuleContext.hashCode() + ", disconnect = " + isConnectValue);
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("device", devicejson);
                jsonobj.put("isConnected", isConnectValue);
                didDisconnectedModuleContext.success(jsonobj, false);
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didGetHardwareInfo(GizWifiErrorCode error, GizWifiDevice device, ConcurrentHashMap<String, String> hardwareInfo) {
            if(didQueryHardInfoModuleContext==null) {
                SDKLog.d("moduleContext is null");
                return;
            }
            SDKLog.d("moduleContext hashCode = " + didQueryHardInfoModuleContext.hashCode() + ", result = " + error);
            JSONObject jsonobj = new JSONObject();
            try {
                JSONObject devicejson = new JSONObject();
                // Unlike login and disconnect, this reply carries "device" only when device is
                // non-null. The same holds in the production-testing, custom-info, subscribe,
                // net-status and data callbacks.
                if (device != null) {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    jsonobj.put("device", devicejson);
                }
                // Only a success code together with a non-null map gives a success reply; a
                // success code with a null map falls through to the error branch.
                if (error == GizWifiErrorCode.GIZ_SDK_SUCCESS && hardwareInfo != null) {
                    JSONObject hardwareObject = new JSONObject();
                    String wifiHardVer = hardwareInfo.get("wifiHardVersion");
                    if (wifiHardVer != null) {
                        hardwareObject.put("wifiHardVer", wifiHardVer);
                    }
                    String wifiSoftVer = hardwareInfo.get("wifiSoftVersion");
                    if (wifiSoftVer != null) {
                        hardwareObject.put("wifiSoftVer", wifiSoftVer);
                    }
                    String mcuHardVer = hardwareInfo.get("mcuHardVersion");
                    if (mcuHardVer != null) {
                        hardwareObject.put("mcuHardVer", mcuHardVer);
                    }
                    String mcuSoftVer = hardwareInfo.get("mcuSoftVersion");
                    if (mcuSoftVer != null) {
                        hardwareObject.put("mcuSoftVer", mcuSoftVer);
                    }
                    String firmwareId = hardwareInfo.get("wifiFirmwareId");
                    if (firmwareId != null) {
                        hardwareObject.put("firmwareId", firmwareId);
                    }
                    String firmwareVer = hardwareInfo.get("wifiFirmwareVer");
                    if (firmwareVer != null) {
                        hardwareObject.put("firmwareVer", firmwareVer);
                    }

                    String productKey = hardwareInfo.get("productKey");
                    if (productKey != null) {
                        hardwareObject.put("productKey", productKey);
                    }
                    jsonobj.put("hardwareInfo",hardwareObject);
                    didQueryHardInfoModuleContext.success(jsonobj, false);
                } else {//错误码
                    jsonobj.put("errorCode", error.getResult());
                    jsonobj.put("msg", error.name());
                    didQueryHardInfoModuleContext.error(null, jsonobj, true);
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didExitProductionTesting(GizWifiErrorCode result, GizWifiDevice device) {

            if(didExitProductionTestingModuleContext==null)
            {
                SDKLog.d("moduleContext is null");
                return;
            }
            SDKLog.d("moduleContext hashCode = " + didExitProductionTestingModuleContext.hashCode() + ", result = " + result);
            JSONObject jsonobj = new JSONObject();
            try {
                JSONObject devicejson = new JSONObject();
                if (device != null) {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    jsonobj.put("device", devicejson);
                }

                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    didExitProductionTestingModuleContext.success(jsonobj, false);
                } else {
                    jsonobj.put("errorCode", result.getResult());
                    jsonobj.put("msg", result.name());
                    didExitProductionTestingModuleContext.error(null,jsonobj,true);
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didSetCustomInfo(GizWifiErrorCode error, GizWifiDevice device) {
            if(didSetCustomInfoModuleContext==null)
            {
                SDKLog.d("moduleContext is null");
                return;
            }
            SDKLog.d("moduleContext hashCode = " + didSetCustomInfoModuleContext.hashCode() + ", result = " + error);
            JSONObject jsonobj = new JSONObject();
            try {
                JSONObject devicejson = new JSONObject();
                if (device != null) {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    jsonobj.put("device", devicejson);
                }

                if (error == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    didSetCustomInfoModuleContext.success(jsonobj, false);
                } else {
                    jsonobj.put("errorCode", error.getResult());
                    jsonobj.put("msg", error.name());
                    didSetCustomInfoModuleContext.error(null,jsonobj,true);
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didSetSubscribe(GizWifiErrorCode error, GizWifiDevice device, boolean isSubscribed) {
            if(didSetSubscribeModuleContext==null)
            {
                SDKLog.d("moduleContext is null");
                return;
            }
            SDKLog.d("moduleContext hashCode = " + didSetSubscribeModuleContext.hashCode() + ", result = " + error);
            JSONObject jsonobj = new JSONObject();
            try {
                JSONObject devicejson = new JSONObject();
                if (device != null) {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    jsonobj.put("device", devicejson);
                }

                if (error == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    jsonobj.put("isSubscribed", isSubscribed);
                    didSetSubscribeModuleContext.success(jsonobj, false);
                } else {
                    jsonobj.put("errorCode", error.getResult());
                    jsonobj.put("msg", error.name());
                    didSetSubscribeModuleContext.error(null,jsonobj,true);
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        @Override
        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            JSONObject jsonobj = new JSONObject();
            try {
                JSONObject devicejson = new JSONObject();
                if (device != null) {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    jsonobj.put("device", devicejson);
                }
                int netStatusValue=0;
                if(netStatus!=GizWifiDeviceNetStatus.GizDeviceOffline)
                {
                    if(netStatus==GizWifiDeviceNetStatus.GizDeviceOnline)
                    {
                        netStatusValue=1;
                    }
                    else if(netStatus==GizWifiDeviceNetStatus.GizDeviceControlled)
                    {
                        netStatusValue=2;
                    }
                    else
                        netStatusValue=0;
                }
                else
                {
                    netStatusValue=0;
                }

                // With no registrant the event is only logged. The netStatus key is put just
                // before sending, so the reply holds nothing beyond device and netStatus.
                if(didDiscoveredModuleContext != null) {
                    SDKLog.d("moduleContext hashCode = " + didDiscoveredModuleContext.hashCode());
                    jsonobj.put("netStatus", netStatusValue);
                    didDiscoveredModuleContext.success(jsonobj, false);
                }
                else {
                    SDKLog.d("moduleContext is null");
                }

            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

        // A data event is dropped only when no notification, write or status caller waits for it.
        @Override
        public void didReceiveData(GizWifiErrorCode error, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            if(didDiscoveredModuleContext == null && didWriteModuleContext == null && didGetDeviceStatusModuleContext == null) {
                SDKLog.d("didDiscoveredModuleContext is null");
                return;
            }
            // One JSON object is built and then handed to the notification, write and status
            // contexts, in that order. Each step adds its own keys before calling, so later
            // contexts also see earlier additions. With all three registered, the status caller
            // receives isConnected, isOnline, netStatus and sn as well.
            JSONObject jsonobj = new JSONObject();
            try {
                // These defaults of false, false and 0 are what the notification context receives
                // when the SDK passes a null device.
                boolean isConnected = false;
                boolean isOnline = false;
                int netStatusValue=0;
                JSONObject devicejson = new JSONObject();

                if (device != null) {
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    jsonobj.put("device", devicejson);

                    isConnected = device.isConnected();
                    isOnline = device.isOnline();

                    if(device.getNetStatus()!=GizWifiDeviceNetStatus.GizDeviceOffline)
                    {
                        if(device.getNetStatus()==GizWifiDeviceNetStatus.GizDeviceOnline)
                        {
                            netStatusValue=1;
                        }
                        else if(device.getNetStatus()==GizWifiDeviceNetStatus.GizDeviceControlled)
                        {
                            netStatusValue=2;
                        }
                        else
                            netStatusValue=0;
                    }
                    else
                    {
                        netStatusValue=0;
                    }
                }

                if (error == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    // A null or empty map skips every data key and "status", so the reply carries
                    // only the device and connection fields.
                    if (dataMap != null && dataMap.size() > 0) {
                        JSONObject info = new JSONObject();
                        JSONObject data = new JSONObject();
                        // 普通数据点
                        String dataValue;
                        // The "data" entry is cast to a ConcurrentHashMap of data point names to
                        // values. Its entries are copied flat into the reply's "data" and nested
                        // under "entity0" inside "status". For example, {data={power=1}} gives
                        // "data":{"power":1} and "status":{"data":{"entity0":{"power":1}}}. An
                        // empty inner map prints as "{}", length 2, so it passes the length test
                        // and yields an empty object.
                        if (dataMap.containsKey("data")) {
                            dataValue=dataMap.get("data").toString();
                            if(dataValue!=null && dataValue.length()!=0) {
                                JSONObject entity0 = new JSONObject();
                                ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) dataMap.get("data");
                                for (String key : map.keySet()) {
                                    entity0.put(key, map.get(key));
                                }
                                data.put("entity0", entity0);
                                info.put("data", data);
                                jsonobj.put("data", entity0);
                            }
                        }

                        // 报警数据点
                        String alertsValue;
                        // Alert and fault values are read through their string form and parsed as
                        // JSON text. If that text is not a JSON object, the JSONException skips
                        // every remaining key and no context is answered for this event.
                        if (dataMap.containsKey("alerts")) {
                            alertsValue = dataMap.get("alerts").toString();
                            if(alertsValue!=null && alertsValue.length()!=0) {
                                JSONObject alerts = new JSONObject(alertsValue);
                                info.put("alerts", alerts);
                                jsonobj.put("alerts", alerts);
                            }
                        }

                        // 故障数据点
                        String faultsValue;
                        if (dataMap.containsKey("faults")) {
                            faultsValue = dataMap.get("faults").toString();
                            if(faultsValue!=null && faultsValue.length()!=0) {
                                JSONObject faults = new JSONObject(faultsValue);
                                info.put("faults", faults);
                                jsonobj.put("faults", faults);
                            }
                        }

                        // 二进制数据
                        String binaryValue;
                        // The test matches the word anywhere in the map's string form, for
                        // instance inside another key or a value; the null check below handles a
                        // match with no "binary" entry. The bytes are turned into a string by
                        // GizWifiBinary.encode before being put in both places.
                        if (dataMap.toString().contains("binary")) {
                            byte[] binarys=(byte[]) dataMap.get("binary");
                            if(binarys!=null) {
                                binaryValue = GizWifiBinary.encode(binarys);
                                if(binaryValue!=null && binaryValue.length()!=0)
                                {
                                    info.put("binary", binaryValue);
                                    jsonobj.put("binary", binaryValue);
                                }
                            }
                        }

                        // "status" groups data, alerts, faults and binary as found; apart from
                        // data, the same values also sit at the top level of the reply.
                        jsonobj.put("status", info);
                    }

                    // Only successful events reach the notification registrant; failures go to the
                    // write and status callers alone.
                    if(didDiscoveredModuleContext!=null)
                    {
                        SDKLog.d("moduleContext hashCode = " + didDiscoveredModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + error);
                        jsonobj.put("isConnected", isConnected);
                        jsonobj.put("isOnline", isOnline);
                        jsonobj.put("netStatus", netStatusValue);
                        didDiscoveredModuleContext.success(jsonobj, false);
                    }
                    else
                    {
                        SDKLog.d("moduleContext is null");
                    }

                    if(didWriteModuleContext != null)
                    {
                        SDKLog.d("moduleContext hashCode = " + didWriteModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + error);
                        // sn is the serial the SDK passes with this event; jsmethod_write sends
                        // the caller's sn with its request, so the two can be compared.
                        jsonobj.put("sn", sn);
                        didWriteModuleContext.success(jsonobj, true);
                    }
                    else
                    {
                        SDKLog.d("moduleContext is null");
                    }

                    if(didGetDeviceStatusModuleContext != null)
                    {
                        SDKLog.d("moduleContext hashCode = " + didGetDeviceStatusModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + error);
                        didGetDeviceStatusModuleContext.success(jsonobj, true);
                    }
                    else
                    {
                        SDKLog.d("moduleContext is null");
                    }
                } else {
                    // On a failed event, errorCode, msg and sn are added for the write caller. The
                    // status caller gets the same object with errorCode and msg put again, so it
                    // also carries sn whenever a write caller exists.
                    if(didWriteModuleContext != null)
                    {
                        SDKLog.d("moduleContext hashCode = " + didWriteModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + error);
                        jsonobj.put("errorCode", error.getResult());
                        jsonobj.put("msg", error.name());
                        jsonobj.put("sn", sn);
                        didWriteModuleContext.error(null, jsonobj, true);
                    }
                    else
                    {
                        SDKLog.d("moduleContext is null");
                    }

                    if(didGetDeviceStatusModuleContext != null)
                    {
                        SDKLog.d("moduleContext hashCode = " + didGetDeviceStatusModuleContext.hashCode() + ", deviceListener = " + this + ", result = " + error);
                        jsonobj.put("errorCode", error.getResult());
                        jsonobj.put("msg", error.name());
                        didGetDeviceStatusModuleContext.error(null, jsonobj, true);
                    }
                    else
                    {
                        SDKLog.d("moduleContext is null");
                    }
                }
            } catch (JSONException e) {
                // 这里理论上不会失败
                e.printStackTrace();
            }
        }

    };

    /**
     * Each context field holds the latest caller of one operation until onClean. A second call
     * replaces the first, so a pending reply goes only to the newer caller. Fields are not reset
     * after a reply, so every later event of the same kind reaches the same context. This field is
     * the standing notification target set by registerNotifications, and it receives discovery,
     * net-status and data events.
     */
    private UZModuleContext didDiscoveredModuleContext;
    /**
     * Shared by getSubDevices, addSubDevice and deleteSubDevice, all of which are answered through
     * didDiscovered.
     */
    private UZModuleContext didGetSubDevicesModuleContext;

    /**
     * Request contexts for login, write and hardware queries; write replies come through
     * didReceiveData rather than a dedicated callback.
     */
    private UZModuleContext didLoginModuleContext;
    private UZModuleContext didWriteModuleContext;
    private UZModuleContext didQueryHardInfoModuleContext;

    /**
     * Set by disconnect and answered in didDisconnected.
     */
    private UZModuleContext didDisconnectedModuleContext;

    /**
     * Contexts for production testing, custom info and subscription, each answered by the callback
     * of the matching name.
     */
    private UZModuleContext didExitProductionTestingModuleContext;
    private UZModuleContext didSetCustomInfoModuleContext;
    private UZModuleContext didSetSubscribeModuleContext;
    /**
     * Set by getDeviceStatus and answered through didReceiveData, alongside the write and
     * notification targets.
     */
    private UZModuleContext didGetDeviceStatusModuleContext;

    /**
     * Constructing the module hands the listener to the shared GizWifiDevicesCache singleton; the
     * entry points below also set it on each device they use.
     */
    public GizWifiCentralControlDeviceModule(UZWebView webView)
    {
        super(webView);
        GizWifiDevicesCache.getInstance().setCentralControlDevicelistener(centralControlDevicelistener);
    }

    /**
     * Asks a central-control device for its sub-device list. The device is found by mac and did
     * and accepted only if its product type is GizDeviceCenterControl. Anything else, including an
     * unknown device, is answered at once with GIZ_SDK_PARAM_INVALID. The list itself arrives
     * later through didDiscovered.
     */
    public void jsmethod_getSubDevices(final UZModuleContext moduleContext)
    {
        // A null context cannot be answered, so the call only logs and returns; every entry point
        // starts with this guard.
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result=new JSONObject();
        JSONObject devicejson=moduleContext.optJSONObject("device");
        try {
            // When either check fails, the caller gets GIZ_SDK_PARAM_INVALID at once and the SDK
            // is never called.
            if(moduleContext.isNull("device") || devicejson ==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null,result,true);
            }
            else
            {
                // getString throws when "mac" or "did" is missing. The catch below then answers
                // GIZ_SDK_PARAM_INVALID.
                String mac=devicejson.getString("mac");
                String did=devicejson.getString("did");
                // From here on the caller's device object is echoed in every error reply, so the
                // caller can tell which device failed.
                result.put("device",devicejson);
                // findDeviceByMac returns the general device type, so the product type is tested
                // here to guard the cast below. A found device of another type gets the same error
                // as a missing one. registerNotifications and the other overridden entry points
                // use findCentralControlDeviceByMac instead and only test for null.
                GizWifiDevice device=GizWifiDevicesCache.getInstance().findDeviceByMac(mac,did);
                if (device != null && device.getProductType() == GizWifiDeviceType.GizDeviceCenterControl) {

                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didGetSubDevicesModuleContext =moduleContext;
                    GizWifiCentralControlDevice centralControlDevice = (GizWifiCentralControlDevice) device;
                    centralControlDevice.setListener(centralControlDevicelistener);
                    centralControlDevice.getSubDevices();

                } else {

                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " + result);
                    moduleContext.error(null, result, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure replies with an error object built by GizWifiErrorCodeModule from
            // the GIZ_SDK_PARAM_INVALID code, without the device echo the other error paths
            // include.
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    /**
     * Starts adding a sub-device, using the same lookup and type check as getSubDevices. The
     * outcome is reported through didDiscovered to the same shared sub-device context, so a list
     * call made before it arrives takes over the reply.
     */
    public void jsmethod_addSubDevice(final UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result=new JSONObject();
        JSONObject devicejson=moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device") || devicejson ==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null,result,true);
            }
            else
            {
                String mac=devicejson.getString("mac");
                String did=devicejson.getString("did");
                result.put("device",devicejson);
                GizWifiDevice device=GizWifiDevicesCache.getInstance().findDeviceByMac(mac,did);
                if (device != null && device.getProductType() == GizWifiDeviceType.GizDeviceCenterControl) {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didGetSubDevicesModuleContext =moduleContext;
                    GizWifiCentralControlDevice centralControlDevice = (GizWifiCentralControlDevice) device;
                    centralControlDevice.setListener(centralControlDevicelistener);
                    centralControlDevice.addSubDevice();

                } else {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " + result);
                    moduleContext.error(null, result, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    /**
     * Removes one sub-device, named by a top-level "subDid" parameter. It is read with optString,
     * so a missing value does not raise a parameter error and is passed to deleteSubDevice as
     * read. Like add and list, the result arrives through didDiscovered.
     */
    public void jsmethod_deleteSubDevice(final UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }

        JSONObject result=new JSONObject();
        JSONObject devicejson=moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device") || devicejson ==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null,result,true);
            }
            else
            {
                String subDid=moduleContext.optString("subDid");
                String mac=devicejson.getString("mac");
                String did=devicejson.getString("did");
                result.put("device",devicejson);
                GizWifiDevice device=GizWifiDevicesCache.getInstance().findDeviceByMac(mac,did);

                if (device != null && device.getProductType() == GizWifiDeviceType.GizDeviceCenterControl) {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didGetSubDevicesModuleContext =moduleContext;
                    GizWifiCentralControlDevice centralControlDevice = (GizWifiCentralControlDevice) device;
                    centralControlDevice.setListener(centralControlDevicelistener);
                    centralControlDevice.deleteSubDevice(subDid);
                } else {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " + result);
                    moduleContext.error(null, result, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_registerNotifications(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        SDKLog.d("moduleContext: " + moduleContext.hashCode());
        SDKLog.d("GizWifiDeviceModule: " + GizWifiCentralControlDeviceModule.this.hashCode());
        JSONObject result = new JSONObject();

        JSONObject devicejson = moduleContext.optJSONObject("device");

        try {
            if(moduleContext.isNull("device") || devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                // 从GizWifiDevicesCache通过mac和did找到GizWifiDevice
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                // 加载保存在GizWifiDevicesCache的device
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " +result);
                    moduleContext.error(null, result, true);
                } else {
                    didDiscoveredModuleContext = moduleContext;
                    device.setListener(centralControlDevicelistener);
                    SDKLog.d("gizwificentraldevice hashcode: " + GizWifiCentralControlDeviceModule.this.hashCode() + ", listener hashcode: " + centralControlDevicelistener.hashCode() + "moduleContext: " + didDiscoveredModuleContext.hashCode());
                }
            }
        } catch (JSONException e) {
            // Any JSONException above, such as a missing mac or did, ends here with a parameter
            // error instead of a stored context.
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_login(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device") || devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                String uid = moduleContext.optString("uid");
                String token = moduleContext.optString("token");
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " +result);
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didLoginModuleContext = moduleContext;
                    device.setListener(centralControlDevicelistener);
                    device.login(uid,token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_disconnect(UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device") || devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else
            {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " +result);
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didDisconnectedModuleContext = moduleContext;
                    device.setListener(centralControlDevicelistener);
                    device.disconnect();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getHardwareInfo(UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device") || devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didQueryHardInfoModuleContext = moduleContext;
                    device.setListener(centralControlDevicelistener);
                    device.getHardwareInfo();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_exitProductionTesting(UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device") || devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didExitProductionTestingModuleContext = moduleContext;
                    device.exitProductionTesting();
                    device.setListener(centralControlDevicelistener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_setCustomInfo(UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else
            {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);

                String remark=moduleContext.optString("remark");
                String alias=moduleContext.optString("alias");
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didSetCustomInfoModuleContext = moduleContext;
                    device.setCustomInfo(remark,alias);
                    device.setListener(centralControlDevicelistener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_setSubscribe(UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else
            {
                String mac = devicejson.has("mac") ? devicejson.getString("mac") : "";
                String did = devicejson.has("did") ? devicejson.getString("did") : "";
                result.put("device", devicejson);

                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    didSetSubscribeModuleContext = moduleContext;
                    device.setSubscribe(moduleContext.optBoolean("subscribed"));
                    device.setListener(centralControlDevicelistener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getDeviceStatus(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    // The status reply also arrives through didReceiveData.
                    didGetDeviceStatusModuleContext = moduleContext;
                    device.getDeviceStatus();
                    device.setListener(centralControlDevicelistener);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_write(UZModuleContext moduleContext)
    {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject datajson = moduleContext.optJSONObject("data");
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("data")|| moduleContext.isNull("device")|| datajson==null||devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " +result);
                    moduleContext.error(null, result, true);
                } else {
                    SDKLog.d("moduleContext: " + moduleContext.hashCode());
                    // The write reply arrives through didReceiveData.
                    didWriteModuleContext = moduleContext;
                    device.setListener(centralControlDevicelistener);
                    // The data object must contain an "entity0" object; getJSONObject throws
                    // otherwise, answered as a parameter error. Its top-level keys become the map
                    // written to the device, so {"entity0":{"power":1}} with sn 5 calls
                    // write({power=1}, 5).
                    JSONObject jsonObject = datajson.getJSONObject("entity0");
                    if (jsonObject != null)
                    {
                        // sn is read with optInt, so an absent "sn" does not raise an error; it is
                        // sent with the write and echoed in the reply.
                        int sn = moduleContext.optInt("sn");
                        Iterator<String> it = jsonObject.keys();
                        // Values are copied as JSONObject.get returns them, so nested objects and
                        // arrays are passed on as org.json types, not converted to maps.
                        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object obj = jsonObject.get(key);
                            map.put(key, obj);
                        }
                        device.write(map, sn);
                    }
                    else {
                        device.write(datajson.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getDeviceInfo(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            SDKLog.d("moduleContext is null");
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                result.put("msg",GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                SDKLog.d("result = " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiDevice device = GizWifiDevicesCache.getInstance().findDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult());
                    result.put("msg", GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.name());
                    SDKLog.d("result = " +result);
                    moduleContext.error(null, result, true);
                } else {
                    // Device fields are written into the caller's own "device" object, overwriting
                    // keys of the same name and leaving any other caller keys in the reply.
                    devicejson.put("mac", device.getMacAddress());
                    devicejson.put("did", device.getDid());
                    devicejson.put("productKey", device.getProductKey());
                    devicejson.put("productName", device.getProductName());
                    devicejson.put("ip", device.getIPAddress());
                    devicejson.put("passcode", device.getPasscode());
                    devicejson.put("isConnected", device.isConnected());
                    devicejson.put("isOnline", device.isOnline());
                    devicejson.put("isLAN", device.isLAN());
                    devicejson.put("isDisabled", device.isDisabled());
                    devicejson.put("remark", device.getRemark());
                    devicejson.put("alias", device.getAlias());
                    devicejson.put("isBind", device.isBind());
                    devicejson.put("isProductDefined", device.isProductDefined());
                    devicejson.put("isSubscribed", device.isSubscribed());
                    // type is 1 for GizDeviceCenterControl and 0 for every other product type.
                    int type = (device.getProductType() == GizWifiDeviceType.GizDeviceCenterControl ? 1 : 0);
                    devicejson.put("type", type);
                    // Offline, and any status other than online or controlled, stays 0, so the
                    // result matches the callbacks' mapping without their separate offline test;
                    // for example, GizDeviceOnline gives 1.
                    int netStatus = 0;
                    if(device.getNetStatus()== GizWifiDeviceNetStatus.GizDeviceOnline)
                    {
                        netStatus=1;
                    }
                    else if(device.getNetStatus()== GizWifiDeviceNetStatus.GizDeviceControlled)
                    {
                        netStatus=2;
                    }
                    devicejson.put("netStatus", netStatus);
                    // The enriched object replaces the plain echo put earlier under "device".
                    result.put("device", devicejson);
                    moduleContext.success(result, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getType(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            Log.i(TAG,"getType(): no moduleContext");
            return;
        }

        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode","-20");
                result.put("msg","GizWifiError_INVALID_PARAM");
                Log.i(TAG, "moduleContext.error->getType(): " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", "-61");
                    result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
                    Log.i(TAG,"moduleContext.error->getType(): did = "+did+", mac = "+mac);
                    moduleContext.error(null, result, true);
                } else {
                    XPGWifiDeviceType type = device.type();
                    if(type.equals(XPGWifiDeviceType.XPGWifiDeviceTypeNormal)) {
                        result.put("type", 0);
                    } else if(type.equals(XPGWifiDeviceType.XPGWifiDeviceTypeCenterControl)) {
                        result.put("type", 1);
                    }
                    moduleContext.success(result, false);
                    Log.i(TAG,"moduleContext.success->getType(): did = "+did+", mac = "+mac);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getIsBind(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            Log.i(TAG,"getIsBind(): no moduleContext");
            return;
        }

        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode","-20");
                result.put("msg","GizWifiError_INVALID_PARAM");
                Log.i(TAG, "moduleContext.error->getIsBind(): " +result);
                moduleContext.error(null, result, true);
            } else {
                String uid = moduleContext.optString("uid");
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", "-61");
                    result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
                    Log.i(TAG,"moduleContext.error->getIsBind(): did = "+did+", mac = "+mac);
                    moduleContext.error(null, result, true);
                } else {
                    // The uid is passed to isBind exactly as optString read it, so a missing uid
                    // is not rejected here.
                    boolean value = device.isBind(uid);
                    result.put("isBind", value);
                    moduleContext.success(result, true);
                    Log.i(TAG, "moduleContext.success->getIsBind(): " + value + ", did = "+did+", mac = "+mac);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getIsConnected(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            Log.i(TAG,"getIsConnected(): no moduleContext");
            return;
        }

        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode","-20");
                result.put("msg","GizWifiError_INVALID_PARAM");
                Log.i(TAG, "moduleContext.error->getIsConnected(): " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", "-61");
                    result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
                    Log.i(TAG,"moduleContext.error->getIsConnected(): did = "+did+", mac = "+mac);
                    moduleContext.error(null, result, true);
                } else {
                    boolean value = device.isConnected();
                    result.put("isConnected", value);
                    Log.i(TAG,"moduleContext.success->getIsConnected(): "+value+", did = "+did+", mac = "+mac);
                    moduleContext.success(result, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getIsOnline(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            Log.i(TAG,"getIsOnline(): no moduleContext");
            return;
        }

        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode","-20");
                result.put("msg","GizWifiError_INVALID_PARAM");
                Log.i(TAG, "moduleContext.error->getIsOnline(): " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", "-61");
                    result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
                    Log.i(TAG,"moduleContext.error->getIsOnline(): did = "+did+", mac = "+mac);
                    moduleContext.error(null, result, true);
                } else {
                    boolean value = device.isOnline();
                    result.put("isOnline", value);
                    Log.i(TAG,"moduleContext.success->getIsOnline(): "+value+", did = "+did+", mac = "+mac);
                    moduleContext.success(result, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    public void jsmethod_getIsLAN(UZModuleContext moduleContext) {
        if(moduleContext==null)
        {
            Log.i(TAG,"getIsLAN(): no moduleContext");
            return;
        }

        JSONObject result = new JSONObject();
        JSONObject devicejson = moduleContext.optJSONObject("device");
        try {
            if(moduleContext.isNull("device")|| devicejson==null)
            {
                result.put("errorCode","-20");
                result.put("msg","GizWifiError_INVALID_PARAM");
                Log.i(TAG, "moduleContext.error->getIsLAN(): " +result);
                moduleContext.error(null, result, true);
            } else {
                String mac = devicejson.getString("mac");
                String did = devicejson.getString("did");
                result.put("device", devicejson);
                GizWifiCentralControlDevice device = GizWifiDevicesCache.getInstance().findCentralControlDeviceByMac(mac, did);
                if (device == null) {
                    result.put("errorCode", "-61");
                    result.put("msg", "GizWifiError_DEVICE_IS_INVALID");
                    Log.i(TAG,"moduleContext.error->getIsLAN(): did = "+did+", mac = "+mac);
                    moduleContext.error(null, result, true);
                } else {
                    boolean value = device.isLAN();
                    result.put("isLAN", value);
                    Log.i(TAG,"moduleContext.success->getIsLAN(): "+value+", did = "+did+", mac = "+mac);
                    moduleContext.success(result, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            moduleContext.error(null, GizWifiErrorCodeModule.getJSONObject(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID.getResult()), true);
        }
    }

    @Override
    protected void onClean() {
        if (didLoginModuleContext != null) {
            didLoginModuleContext = null;
        }

        if (didWriteModuleContext!= null) {
            didWriteModuleContext = null;
        }

        if (didQueryHardInfoModuleContext!= null) {
            didQueryHardInfoModuleContext = null;
        }

        if (didDisconnectedModuleContext!= null) {
            didDisconnectedModuleContext = null;
        }

        if (didDiscoveredModuleContext != null) {
            didDiscoveredModuleContext = null;
        }
        if (didGetSubDevicesModuleContext != null){
            didGetSubDevicesModuleContext =null;
        }
        didExitProductionTestingModuleContext = null;
        didSetCustomInfoModuleContext = null;
        didSetSubscribeModuleContext = null;
        didGetDeviceStatusModuleContext = null;
    }
}
