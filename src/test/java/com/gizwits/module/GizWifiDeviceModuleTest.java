/*
 * Exercises the device module for plain devices: login and disconnect, reads, writes, status and
 * the notification stream, each through a JSON call and its reply list. Every test starts from
 * fresh SDK devices, since Page clears the SDK instance before each one. Two tests feed reports
 * straight into the module's private listener, taken by reflection, to reach cases the calls alone
 * do not produce: binary values, reports without a data entry, failed reports and every net
 * status. Failures answer a numeric errorCode for most calls, but the property reads answer it as
 * a string.
 */
package com.gizwits.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;

public class GizWifiDeviceModuleTest extends Page {

	final GizWifiDeviceModule module = new GizWifiDeviceModule(webView);

	/**
	 * Logs in with a uid and a token; dropping the token makes the login fail with -9.
	 */
	private Call login(String device) throws Exception {
		return call(module, "login", "{device:" + device + ", uid:'user1', token:'token1'}");
	}

	@Test
	public void loginConnectsTheDevice() throws Exception {
		// The login reply carries the device object, so the did can be checked directly.
		assertEquals("lamp01", login(LAMP).success().getJSONObject("device").getString("did"));
		assertTrue(call(module, "getIsConnected", "{device:" + LAMP + "}").success().getBoolean("isConnected"));
	}

	@Test
	public void loginWithoutTokenIsRefused() throws Exception {
		JSONObject err = call(module, "login", "{device:" + LAMP + ", uid:'user1'}").error();
		assertEquals(-9, err.getInt("errorCode"));
		// The error names the code in msg, and the device stays unconnected after the refusal.
		assertEquals("GIZ_SDK_LOGIN_VERIFY_FAILED", err.getString("msg"));
		assertFalse(call(module, "getIsConnected", "{device:" + LAMP + "}").success().getBoolean("isConnected"));
	}

	@Test
	public void disconnectLeavesTheDeviceUnconnected() throws Exception {
		login(HEATER);
		JSONObject ret = call(module, "disconnect", "{device:" + HEATER + "}").success();
		// The disconnect reply reports isConnected false and carries the device identity.
		assertFalse(ret.getBoolean("isConnected"));
		assertEquals("heater01", ret.getJSONObject("device").getString("did"));
	}

	@Test
	public void hardwareInfoNeedsALogin() throws Exception {
		// Asking for hardware info before any login fails with -11, the same code a write gets on
		// a device that is not logged in.
		assertEquals(-11, call(module, "getHardwareInfo", "{device:" + LAMP + "}").error().getInt("errorCode"));
		login(LAMP);
		JSONObject info = call(module, "getHardwareInfo", "{device:" + LAMP + "}").success().getJSONObject("hardwareInfo");
		// Comparing toString checks both the values and the key order in which the module fills
		// the object.
		assertEquals("{\"wifiHardVer\":\"HW-1\",\"wifiSoftVer\":\"SW-1\",\"mcuHardVer\":\"MH-1\",\"mcuSoftVer\":\"MS-1\","
				+ "\"firmwareId\":\"FW-ID-1\",\"firmwareVer\":\"FW-1\",\"productKey\":\"pk-lamp\"}", info.toString());
	}

	@Test
	public void exitProductionTestingAnswersTheDevice() throws Exception {
		assertEquals("lamp01", call(module, "exitProductionTesting", "{device:" + LAMP + "}").success()
				.getJSONObject("device").getString("did"));
	}

	@Test
	public void customInfoIsStoredOnTheDevice() throws Exception {
		// setCustomInfo stores the remark and the alias on the device, so the getRemark and
		// getDeviceInfo calls after it read them back.
		call(module, "setCustomInfo", "{device:" + LAMP + ", remark:'by the window', alias:'Reading lamp'}").success();
		assertEquals("by the window", call(module, "getRemark", "{device:" + LAMP + "}").success().getString("remark"));
		assertEquals("Reading lamp", call(module, "getDeviceInfo", "{device:" + LAMP + "}").success()
				.getJSONObject("device").getString("alias"));
	}

	@Test
	public void setSubscribeAnswersTheNewState() throws Exception {
		// The reply answers the new subscription state at once, and getDeviceInfo then shows the
		// same state on the device.
		assertFalse(call(module, "setSubscribe", "{device:" + LAMP + ", subscribed:false}").success().getBoolean("isSubscribed"));
		assertFalse(call(module, "getDeviceInfo", "{device:" + LAMP + "}").success()
				.getJSONObject("device").getBoolean("isSubscribed"));
	}

	@Test
	public void deviceStatusCarriesDataAlertsAndFaults() throws Exception {
		// The device's state is added for the notification callback and so reaches the status reply.
		call(module, "registerNotifications", "{device:" + HEATER + "}");
		login(HEATER);
		JSONObject ret = call(module, "getDeviceStatus", "{device:" + HEATER + "}").success();
		// The same temperature appears twice: nested under status.data.entity0 and flat under the
		// top-level data.
		assertEquals(20, ret.getJSONObject("status").getJSONObject("data").getJSONObject("entity0").getInt("temperature"));
		assertEquals(20, ret.getJSONObject("data").getInt("temperature"));
		assertFalse(ret.getJSONObject("alerts").getBoolean("overheat"));
		// Alerts appear at the top level, while faults are reported only inside status.
		assertFalse(ret.getJSONObject("status").getJSONObject("faults").getBoolean("sensor"));
		assertTrue(ret.getBoolean("isConnected"));
		// After a login the status reply reports isConnected true and netStatus 2.
		assertEquals(2, ret.getInt("netStatus"));
	}

	@Test
	public void writeChangesTheDataPointsAndAnswersTheSn() throws Exception {
		login(LAMP);
		// Because the data holds its own "sn", the reply answers the call's sn, 7.
		JSONObject ret = call(module, "write", "{device:" + LAMP + ", data:{onoff:true, sn:1}, sn:7}").success();
		assertEquals(7, ret.getInt("sn"));
		assertTrue(ret.getJSONObject("data").getBoolean("onoff"));
		// Without "sn" in data the JSON text is written, which carries no sn.
		ret = call(module, "write", "{device:" + LAMP + ", data:{brightness:90}, sn:8}").success();
		// Here the write carried no sn, so the reply answers 0 instead of the requested 8.
		assertEquals(0, ret.getInt("sn"));
		assertEquals(90, ret.getJSONObject("data").getInt("brightness"));
	}

	@Test
	public void writeToADeviceNotLoggedInFailsWithItsSn() throws Exception {
		JSONObject err = call(module, "write", "{device:" + LAMP + ", data:{onoff:true, sn:1}, sn:7}").error();
		// Even a failed write answers the caller's sn, 7, next to the error code -11.
		assertEquals(7, err.getInt("sn"));
		assertEquals(-11, err.getInt("errorCode"));
	}

	@Test
	public void notificationsBringNetStatusAndDataReports() throws Exception {
		Call notifications = call(module, "registerNotifications", "{device:" + LAMP + "}");
		login(LAMP);
		// The first push comes from the login and carries netStatus 2.
		assertEquals(2, notifications.last().getInt("netStatus"));
		call(module, "write", "{device:" + LAMP + ", data:{onoff:true, sn:1}, sn:3}");
		assertTrue(notifications.last().getJSONObject("data").getBoolean("onoff"));
		// The pushed data report carries the written value but no "sn" key.
		assertFalse(notifications.last().has("sn"));
		call(module, "disconnect", "{device:" + LAMP + "}");
		// A disconnect pushes netStatus 1, and the three asserted pushes are the only ones.
		assertEquals(1, notifications.last().getInt("netStatus"));
		assertEquals(3, notifications.replies.size());
	}

	@Test
	public void deviceInfoFillsTheCallersDevice() throws Exception {
		// The caller's own key "mine" survives in the reply, and the module adds the device's
		// fields beside it.
		JSONObject device = call(module, "getDeviceInfo", "{device:{mac:'accf23a1b001', did:'lamp01', mine:1}}").success()
				.getJSONObject("device");
		assertEquals(1, device.getInt("mine"));
		assertEquals("pk-lamp", device.getString("productKey"));
		assertEquals("lamp-pass", device.getString("passcode"));
		assertTrue(device.getBoolean("isBind"));
		assertEquals(0, device.getInt("type"));
		assertEquals(1, device.getInt("netStatus"));
	}

	@Test
	public void propertyReadsAnswerTheDevicesValues() throws Exception {
		// Each row holds the jsmethod suffix, the key of its reply and the expected value as a
		// string; the first entry also labels any failing assertion.
		String[][] reads = { { "getIsBind", "isBind", "true" }, { "getIsOnline", "isOnline", "true" },
				{ "getIsConnected", "isConnected", "false" }, { "getIsLAN", "isLAN", "false" },
				{ "getMac", "mac", "accf23a1b002" }, { "getDid", "did", "heater01" },
				{ "getIsDisabled", "isDisabled", "false" }, { "getPasscode", "passcode", "heater-pass" },
				{ "getIpAddress", "ipAddress", "127.0.0.1" }, { "getProductKey", "productKey", "pk-heater" },
				{ "getProductName", "productName", "Heater" }, { "getRemark", "remark", "" }, { "getType", "type", "0" } };
		for (String[] read : reads) {
			assertEquals(read[0], read[2], call(module, read[0], "{device:" + HEATER + "}").success().getString(read[1]));
		}
	}

	@Test
	public void mistakesAnswerNumericCodesOrTheReadsStringCodes() throws Exception {
		// A call needing a device but given none answers the number -20 with the name
		// GIZ_SDK_PARAM_INVALID.
		JSONObject err = call(module, "getHardwareInfo", "{}").error();
		assertEquals(-20, err.get("errorCode"));
		assertEquals("GIZ_SDK_PARAM_INVALID", err.getString("msg"));
		assertEquals(-20, call(module, "setSubscribe", "{device:" + UNKNOWN + "}").error().get("errorCode"));
		// Property reads answer the code as a string: "-20" without a device, and "-61" with the
		// name GizWifiError_DEVICE_IS_INVALID for an unknown one.
		assertEquals("-20", call(module, "getMac", "{}").error().get("errorCode"));
		err = call(module, "getMac", "{device:" + UNKNOWN + "}").error();
		assertEquals("-61", err.get("errorCode"));
		assertEquals("GizWifiError_DEVICE_IS_INVALID", err.getString("msg"));
	}

	@Test
	public void dataReportsEncodeBinaryAndFailuresReachOnlyWriteAndStatus() throws Exception {
		Call notifications = call(module, "registerNotifications", "{device:" + LAMP + "}");
		Call write = call(module, "write", "{device:" + LAMP + ", data:{onoff:true, sn:1}, sn:4}");
		write.replies.clear();
		// The private field devicelistener is read by reflection so that the test can hand it
		// reports directly.
		GizWifiDeviceListener listener = (GizWifiDeviceListener) listener(module, GizWifiDeviceModule.class, "devicelistener");
		GizWifiDevice lamp = GizWifiDevicesCache.getInstance().findDeviceByMac("accf23a1b001", "lamp01");
		ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
		// Byte arrays become Base64 text: the bytes 1 and 2 give "AQI=" under data, and the bytes
		// 1, 2 and 3 under "binary" give "AQID" inside status.
		data.put("raw", new byte[] { 1, 2 });
		ConcurrentHashMap<String, Object> report = new ConcurrentHashMap<String, Object>();
		report.put("data", data);
		report.put("binary", new byte[] { 1, 2, 3 });
		listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, lamp, report, 0);
		assertEquals("AQI=", notifications.last().getJSONObject("data").getString("raw"));
		assertEquals("AQID", notifications.last().getJSONObject("status").getString("binary"));
		// A report without a data entry, though its text holds the word "data"
		ConcurrentHashMap<String, Object> alerts = new ConcurrentHashMap<String, Object>();
		alerts.put("dataLost", true);
		report.clear();
		report.put("alerts", alerts);
		listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, lamp, report, 0);
		assertTrue(notifications.last().getJSONObject("alerts").getBoolean("dataLost"));
		// The report with only alerts yields an alerts entry and no "data" key, even though its
		// text holds the word "data".
		assertFalse(notifications.last().has("data"));

		int before = notifications.replies.size();
		// The status request stays pending until the next report arrives.
		Call status = send(module, "getDeviceStatus", "{device:" + LAMP + "}");
		// A failed report with sn 5 must reach the pending status call as -11 and add nothing to
		// the notifications.
		listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_NOT_CONNECTED, lamp, null, 5);
		assertEquals(before, notifications.replies.size());
		assertEquals(-11, status.error().getInt("errorCode"));
	}

	@Test
	public void netStatusMapsToZeroOneTwo() throws Exception {
		Call notifications = call(module, "registerNotifications", "{device:" + LAMP + "}");
		GizWifiDeviceListener listener = (GizWifiDeviceListener) listener(module, GizWifiDeviceModule.class, "devicelistener");
		GizWifiDevice lamp = GizWifiDevicesCache.getInstance().findDeviceByMac("accf23a1b001", "lamp01");
		GizWifiDeviceNetStatus[] statuses = GizWifiDeviceNetStatus.values();
		// values() lists the enum constants in declaration order, and each index i must come back
		// as netStatus i.
		for (int i = 0; i < statuses.length; i++) {
			listener.didUpdateNetStatus(lamp, statuses[i]);
			assertEquals(statuses[i].name(), i, notifications.last().getInt("netStatus"));
		}
	}

	@Test
	public void closingThePageDropsEveryPendingCallback() throws Exception {
		Call notifications = call(module, "registerNotifications", "{device:" + LAMP + "}");
		// Both calls are only sent, so their answers are still queued when onClean runs, and none
		// of the three callbacks, the notifications included, may get a reply.
		Call info = send(module, "getHardwareInfo", "{device:" + LAMP + "}");
		Call login = send(module, "login", "{device:" + LAMP + ", uid:'user1', token:'token1'}");
		closePage(module);
		idle();
		assertTrue(notifications.replies.isEmpty());
		assertTrue(info.replies.isEmpty());
		assertTrue(login.replies.isEmpty());
	}
}
