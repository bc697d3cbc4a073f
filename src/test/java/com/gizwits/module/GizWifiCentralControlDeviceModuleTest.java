/*
 * Drives the central control (gateway) module the way a page would: each test sends JSON params to
 * a jsmethod through Page and asserts on the single reply, or on the growing list of notification
 * replies. Page's freshDevices clears the SDK's shared instance before every test, and JUnit
 * builds a new test object per test, so logins, pairings and deletions made in one test do not
 * carry into the next. GATEWAY has the sub devices plug01 and sensor01, while LAMP is a plain
 * device that gateway-only calls refuse.
 */
package com.gizwits.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GizWifiCentralControlDeviceModuleTest extends Page {

	final GizWifiCentralControlDeviceModule module = new GizWifiCentralControlDeviceModule(webView);

	/**
	 * Supplies both uid and token; the same call without a token is refused with -9, as the last
	 * step of loginAndDisconnect shows.
	 */
	private Call login() throws Exception {
		return call(module, "login", "{device:" + GATEWAY + ", uid:'user1', token:'token1'}");
	}

	/**
	 * Joins every subDid in array order, separated by spaces, and trims the trailing space, so the
	 * result compares exactly with strings like "plug01 sensor01"; an empty array gives "".
	 */
	private static String subDids(JSONObject ret) throws Exception {
		JSONArray subDevices = ret.getJSONArray("subDevices");
		String subDids = "";
		for (int i = 0; i < subDevices.length(); i++) {
			subDids += subDevices.getJSONObject(i).getString("subDid") + " ";
		}
		return subDids.trim();
	}

	@Test
	public void getSubDevicesListsTheGatewaysSubDevices() throws Exception {
		JSONObject ret = call(module, "getSubDevices", "{device:" + GATEWAY + "}").success();
		// The expected string fixes the order as well as the members: plug01 comes before
		// sensor01.
		assertEquals("plug01 sensor01", subDids(ret));
		assertEquals("pk-plug", ret.getJSONArray("subDevices").getJSONObject(0).getString("subProductKey"));
		// A device that is not a central control device gets the parameter error -20, not an empty
		// list.
		assertEquals(-20, call(module, "getSubDevices", "{device:" + LAMP + "}").error().getInt("errorCode"));
	}

	@Test
	public void addSubDevicePairsTheWaitingOne() throws Exception {
		// Pairing appends the new sub device plug02 after the two existing ones, and the reply
		// carries the whole list.
		assertEquals("plug01 sensor01 plug02", subDids(call(module, "addSubDevice", "{device:" + GATEWAY + "}").success()));
	}

	@Test
	public void deleteSubDeviceRemovesItAndRefusesAnUnknownOne() throws Exception {
		assertEquals("plug01", subDids(call(module, "deleteSubDevice", "{device:" + GATEWAY + ", subDid:'sensor01'}").success()));
		// Deleting the same subDid a second time fails with -61, because the first delete already
		// removed it from the list.
		assertEquals(-61, call(module, "deleteSubDevice", "{device:" + GATEWAY + ", subDid:'sensor01'}").error().getInt("errorCode"));
	}

	@Test
	public void notificationsBringSubDeviceListsNetStatusAndData() throws Exception {
		// The registration callback stays attached, so the replies of this Call keep growing as
		// later calls cause events.
		Call notifications = call(module, "registerNotifications", "{device:" + GATEWAY + "}");
		call(module, "addSubDevice", "{device:" + GATEWAY + "}");
		assertEquals("plug01 sensor01 plug02", subDids(notifications.last()));
		login();
		// Logging in pushes netStatus 2 to the registered callback.
		assertEquals(2, notifications.last().getInt("netStatus"));
		call(module, "write", "{device:" + GATEWAY + ", data:{entity0:{armed:true}}, sn:9}");
		// The notification carries the datapoints flat under "data", without the entity0 level
		// that the write used.
		assertTrue(notifications.last().getJSONObject("data").getBoolean("armed"));
		// Exactly three pushes: the sub device list, the net status and the data report;
		// registering itself adds none.
		assertEquals(3, notifications.replies.size());
	}

	@Test
	public void loginAndDisconnect() throws Exception {
		login().success();
		assertTrue(call(module, "getIsConnected", "{device:" + GATEWAY + "}").success().getBoolean("isConnected"));
		assertFalse(call(module, "disconnect", "{device:" + GATEWAY + "}").success().getBoolean("isConnected"));
		// After the disconnect, a login with no uid or token is refused with -9.
		assertEquals(-9, call(module, "login", "{device:" + GATEWAY + "}").error().getInt("errorCode"));
	}

	@Test
	public void hardwareInfoProductionTestingCustomInfoAndSubscribe() throws Exception {
		login();
		assertEquals("FW-3", call(module, "getHardwareInfo", "{device:" + GATEWAY + "}").success()
				.getJSONObject("hardwareInfo").getString("firmwareVer"));
		call(module, "exitProductionTesting", "{device:" + GATEWAY + "}").success();
		call(module, "setCustomInfo", "{device:" + GATEWAY + ", remark:'hall', alias:'Hub'}").success();
		// The reply to setSubscribe carries the new state, and the getDeviceInfo below shows it
		// was stored together with the alias.
		assertFalse(call(module, "setSubscribe", "{device:" + GATEWAY + ", subscribed:false}").success().getBoolean("isSubscribed"));
		JSONObject device = call(module, "getDeviceInfo", "{device:" + GATEWAY + "}").success().getJSONObject("device");
		assertEquals("Hub", device.getString("alias"));
		assertFalse(device.getBoolean("isSubscribed"));
	}

	@Test
	public void writeAndStatusAnswerWithoutNotifications() throws Exception {
		login();
		JSONObject ret = call(module, "write", "{device:" + GATEWAY + ", data:{entity0:{armed:true, alertsMuted:true}}, sn:9}").success();
		assertEquals(9, ret.getInt("sn"));
		assertTrue(ret.getJSONObject("data").getBoolean("armed"));
		// The datapoint name alertsMuted contains the word "alerts", but the reply still gets no
		// "alerts" entry.
		assertFalse(ret.has("alerts"));
		ret = call(module, "getDeviceStatus", "{device:" + GATEWAY + "}").success();
		// The status reply nests the points under status.data.entity0 and keeps the written value.
		assertTrue(ret.getJSONObject("status").getJSONObject("data").getJSONObject("entity0").getBoolean("armed"));
	}

	@Test
	public void readsAnswerTheGatewaysValues() throws Exception {
		JSONObject device = call(module, "getDeviceInfo", "{device:" + GATEWAY + "}").success().getJSONObject("device");
		// Without any login the gateway reports type 1 and netStatus 1.
		assertEquals(1, device.getInt("type"));
		assertEquals(1, device.getInt("netStatus"));
		assertEquals(1, call(module, "getType", "{device:" + GATEWAY + "}").success().getInt("type"));
		assertTrue(call(module, "getIsBind", "{device:" + GATEWAY + ", uid:'user1'}").success().getBoolean("isBind"));
		// isBind depends on the uid passed in: user1 gets true, user2 gets false.
		assertFalse(call(module, "getIsBind", "{device:" + GATEWAY + ", uid:'user2'}").success().getBoolean("isBind"));
		assertTrue(call(module, "getIsOnline", "{device:" + GATEWAY + "}").success().getBoolean("isOnline"));
		assertTrue(call(module, "getIsLAN", "{device:" + GATEWAY + "}").success().getBoolean("isLAN"));
		assertEquals("gateway-pass", call(module, "getPasscode", "{device:" + GATEWAY + "}").success().getString("passcode"));
		// The plain reads answer the code as a string: "-20" when no device is given and "-61" for
		// an unknown one, unlike the number -20 seen above.
		assertEquals("-20", call(module, "getIsLAN", "{}").error().get("errorCode"));
		assertEquals("-61", call(module, "getIsConnected", "{device:" + UNKNOWN + "}").error().get("errorCode"));
	}

	@Test
	public void closingThePageDropsEveryPendingCallback() throws Exception {
		// send leaves each answer queued on the main looper; closePage then runs the module's
		// onClean before idle lets the queue run, and none of the four callbacks may receive a
		// reply.
		Call subscribe = send(module, "setSubscribe", "{device:" + GATEWAY + ", subscribed:true}");
		Call customInfo = send(module, "setCustomInfo", "{device:" + GATEWAY + ", remark:'r', alias:'a'}");
		Call testing = send(module, "exitProductionTesting", "{device:" + GATEWAY + "}");
		Call subDevices = send(module, "getSubDevices", "{device:" + GATEWAY + "}");
		closePage(module);
		idle();
		assertTrue(subscribe.replies.isEmpty());
		assertTrue(customInfo.replies.isEmpty());
		assertTrue(testing.replies.isEmpty());
		assertTrue(subDevices.replies.isEmpty());
	}
}
