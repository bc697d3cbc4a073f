/*
 * Turns an integer error code into a JSON reply object for the JS side. The code is always stored
 * under errorCode, and msg is added only when the code is one of the values listed in the chain.
 * The group module uses this object as its reply whenever parsing the caller's JSON throws.
 */
package com.gizwits.module;

import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiErrorCodeModule {
	/**
	 * 常用错误码
	 */
	public static JSONObject getJSONObject(int errorCode) {

		// A new object is built on every call, so a caller can add fields to the result without
		// affecting any other reply.
		JSONObject jsonObject = new JSONObject();
		try {

			// errorCode is written before the chain runs, so it is present even when no branch
			// matches.
			jsonObject.put("errorCode", errorCode);

			// Each branch tests one exact value, and there is no range logic. Values between the
			// listed ones, and all positive values other than none, fall through without a msg.
			// For example, -20 gives {"errorCode":-20,"msg":"GizWifiError_INVALID_PARAM"}, while
			// -3 or -16 gives only {"errorCode":-3} or {"errorCode":-16}.
			if (errorCode == 0) {
				jsonObject.put("msg", "GizWifiError_SUCCESS");
			} else if (errorCode == -1) {
				jsonObject.put("msg", "GizWifiError_GENERAL");
			} else if (errorCode == -2) {
				jsonObject.put("msg", "GizWifiError_NOT_IMPLEMENTED");
			} else if (errorCode == -4) {
				jsonObject.put("msg", "GizWifiError_PACKET_DATALEN");
			} else if (errorCode == -5) {
				jsonObject.put("msg", "GizWifiError_CONNECTION_ID");
			} else if (errorCode == -7) {
				jsonObject.put("msg", "GizWifiError_CONNECTION_CLOSED");
			} else if (errorCode == -8) {
				jsonObject.put("msg", "GizWifiError_PACKET_CHECKSUM");
			} else if (errorCode == -9) {
				jsonObject.put("msg", "GizWifiError_LOGIN_VERIFY_FAILED");
			} else if (errorCode == -10) {
				jsonObject.put("msg", "GizWifiError_LOGIN_FAIL");
			} else if (errorCode == -11) {
				jsonObject.put("msg", "GizWifiError_NOT_CONNECTED");
			} else if (errorCode == -12) {
				jsonObject.put("msg", "GizWifiError_MQTT_FAIL");
			} else if (errorCode == -13) {
				jsonObject.put("msg", "GizWifiError_DISCOVERY_MISMATCH");
			} else if (errorCode == -14) {
				jsonObject.put("msg", "GizWifiError_SET_SOCK_OPT");
			} else if (errorCode == -15) {
				jsonObject.put("msg", "GizWifiError_THREAD_CREATE");
			} else if (errorCode == -17) {
				jsonObject.put("msg", "GizWifiError_CONNECTION_POOL_FULLED");
			} else if (errorCode == -18) {
				jsonObject.put("msg", "GizWifiError_NULL_CLIENT_ID");
			} else if (errorCode == -19) {
				jsonObject.put("msg", "GizWifiError_CONNECTION_ERROR");
			} else if (errorCode == -20) {
				jsonObject.put("msg", "GizWifiError_INVALID_PARAM");
			} else if (errorCode == -21) {
				jsonObject.put("msg", "GizWifiError_CONNECT_TIMEOUT");
			} else if (errorCode == -22) {
				jsonObject.put("msg", "GizWifiError_INVALID_VERSION");
			} else if (errorCode == -23) {
				jsonObject.put("msg", "GizWifiError_INSUFFIENT_MEM");
			} else if (errorCode == -24) {
				jsonObject.put("msg", "GizWifiError_THREAD_BUSY");
			} else if (errorCode == -25) {
				jsonObject.put("msg", "GizWifiError_HTTP_FAIL");
			} else if (errorCode == -26) {
				jsonObject.put("msg", "GizWifiError_GET_PASSCODE_FAIL");
			} else if (errorCode == -27) {
				jsonObject.put("msg", "GizWifiError_DNS_FAILED");
			} else if (errorCode == -30) {
				jsonObject.put("msg", "GizWifiError_UDP_PORT_BIND_FAILED");
			} else if (errorCode == -39) {
				jsonObject.put("msg", "GizWifiError_CONFIGURE_SSID_NOT_MATCHED");
			} else if (errorCode == -40) {
				jsonObject.put("msg", "GizWifiError_CONFIGURE_TIMEOUT");
			} else if (errorCode == -41) {
				jsonObject.put("msg", "GizWifiError_CONFIGURE_SENDFAILED");
			} else if (errorCode == -42) {
				jsonObject.put("msg", "GizWifiError_NOT_IN_SOFTAPMODE");
			} else if (errorCode == -43) {
				jsonObject.put("msg", "GizWifiError_UNRECOGNIZED_DATA");
			} else if (errorCode == -44) {
				jsonObject.put("msg", "GizWifiError_CONNECTION_NO_GATEWAY");
			} else if (errorCode == -45) {
				jsonObject.put("msg", "GizWifiError_CONNECTION_REFUSED");
			} else if (errorCode == -46) {
				jsonObject.put("msg", "GizWifiError_IS_RUNNING");
			} else if (errorCode == -47) {
				jsonObject.put("msg", "GizWifiError_UNSUPPORTED_API");
			} else if (errorCode == -48) {
				jsonObject.put("msg", "GizWifiError_RAW_DATA_TRANSMIT");
			} else if (errorCode == -60) {
				jsonObject.put("msg", "GizWifiError_SDK_INIT_FAILED");
			} else if (errorCode == -61) {
				jsonObject.put("msg", "GizWifiError_DEVICE_IS_INVALID");
			} else if (errorCode == -62) {
				jsonObject.put("msg", "GizWifiError_GROUP_IS_INVALID");
			}

		} catch (JSONException e) {
			// A failed put is only printed and is not rethrown. The partly filled object is still
			// returned, so a caller never receives null.
			e.printStackTrace();
		}

		return jsonObject;
	}

}
