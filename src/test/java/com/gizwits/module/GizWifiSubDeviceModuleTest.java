/*
 * Exercises the sub device module, whose devices belong to the gateway, so a gateway module
 * sharing the same web view logs the gateway in and out to change the sub devices' connection. The
 * tests check the notifications that follow the gateway's connection, status and writes that use
 * an entity0 wrapper, and reads that mix the sub device's own fields with the gateway's. As
 * elsewhere, plain reads answer string error codes, while other calls answer numeric ones.
 */
package com.gizwits.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class GizWifiSubDeviceModuleTest extends Page {

	final GizWifiSubDeviceModule module = new GizWifiSubDeviceModule(webView);
	/**
	 * The gateway module must share the page's web view with the sub device module, because
	 * logging the gateway in is what connects the sub devices.
	 */
	final GizWifiCentralControlDeviceModule gateway = new GizWifiCentralControlDeviceModule(webView);

	private void loginGateway() throws Exception {
		call(gateway, "login", "{device:" + GATEWAY + ", uid:'user1', token:'token1'}");
	}

	@Test
	public void notificationsFollowTheGatewaysConnection() throws Exception {
		// Registering on plug01 collects the pushes caused by the gateway's login and disconnect.
		Call notifications = call(module, "registerNotifications", "{device:" + PLUG + "}");
		loginGateway();
		assertEquals(2, notifications.replies.get(0).getInt("netStatus"));
		assertEquals("plug01", notifications.replies.get(0).getJSONObject("device").getString("subDid"));
		// Each connection change yields two pushes: first a netStatus carrying the sub device,
		// then an isOnline flag.
		assertTrue(notifications.replies.get(1).getBoolean("isOnline"));
		call(gateway, "disconnect", "{device:" + GATEWAY + "}");
		// After the gateway disconnects, the sub device reports netStatus 0 and is offline.
		assertEquals(0, notifications.replies.get(2).getInt("netStatus"));
		assertFalse(notifications.last().getBoolean("isOnline"));
		call(module, "write", "{device:" + PLUG + ", data:{entity0:{onoff:true}}, sn:5}");
		// The write adds no notification, so only the four connection pushes remain.
		assertEquals(4, notifications.replies.size());
	}

	@Test
	public void deviceStatusReportsTheSubDevicesPoints() throws Exception {
		loginGateway();
		JSONObject ret = call(module, "getDeviceStatus", "{device:" + PLUG + "}").success();
		// Status nests the points under status.data.entity0 and repeats them flat under data,
		// where onoff starts false.
		assertFalse(ret.getJSONObject("status").getJSONObject("data").getJSONObject("entity0").getBoolean("onoff"));
		assertFalse(ret.getJSONObject("data").getBoolean("onoff"));
	}

	@Test
	public void writeChangesThePointsAndAnswersTheSn() throws Exception {
		loginGateway();
		// Sub device writes must wrap their points in entity0, and the reply answers the call's
		// sn, 5.
		JSONObject ret = call(module, "write", "{device:" + PLUG + ", data:{entity0:{onoff:true}}, sn:5}").success();
		assertEquals(5, ret.getInt("sn"));
		assertTrue(ret.getJSONObject("data").getBoolean("onoff"));
		assertTrue(call(module, "getDeviceStatus", "{device:" + PLUG + "}").success().getJSONObject("data").getBoolean("onoff"));
		// The point faultsOff contains the word "faults", yet it still comes back as data.
		assertTrue(call(module, "write", "{device:" + PLUG + ", data:{entity0:{faultsOff:true}}, sn:6}").success()
				.getJSONObject("data").getBoolean("faultsOff"));
	}

	@Test
	public void writeWithoutEntity0IsAParameterError() throws Exception {
		loginGateway();
		// Data without the entity0 wrapper is refused with -20.
		assertEquals(-20, call(module, "write", "{device:" + PLUG + ", data:{onoff:true}, sn:5}").error().getInt("errorCode"));
	}

	@Test
	public void deviceInfoFillsTheSubDevice() throws Exception {
		// Without a gateway login the sensor reads offline, with netStatus 0.
		JSONObject device = call(module, "getDeviceInfo", "{device:" + SENSOR + "}").success().getJSONObject("device");
		assertEquals("pk-sensor", device.getString("subProductKey"));
		assertEquals("Door sensor", device.getString("subProductName"));
		assertFalse(device.getBoolean("isOnline"));
		assertEquals(0, device.getInt("netStatus"));
	}

	@Test
	public void readsAnswerTheSubDevicesValues() throws Exception {
		loginGateway();
		// mac, did, productKey and type come from the gateway: sensor01 answers pk-gateway and
		// type 1.
		String[][] reads = { { "getIsOnline", "isOnline", "true" }, { "getSubDid", "subDid", "sensor01" },
				{ "getSubProductKey", "subProductKey", "pk-sensor" }, { "getSubProductName", "subProductName", "Door sensor" },
				{ "getMac", "mac", "accf23a1b003" }, { "getDid", "did", "gateway01" },
				{ "getProductKey", "productKey", "pk-gateway" }, { "getType", "type", "1" } };
		for (String[] read : reads) {
			assertEquals(read[0], read[2], call(module, read[0], "{device:" + SENSOR + "}").success().getString(read[1]));
		}
	}

	@Test
	public void readsAnswerStringCodesOtherCallsNumericOnes() throws Exception {
		// Reads answer string codes, "-20" without a device and "-61" for an unknown one, while
		// getDeviceInfo answers the number -20 even for an unknown device.
		assertEquals("-20", call(module, "getSubDid", "{}").error().get("errorCode"));
		assertEquals("-61", call(module, "getSubProductKey", "{device:" + UNKNOWN + "}").error().get("errorCode"));
		assertEquals(-20, call(module, "getDeviceInfo", "{device:" + UNKNOWN + "}").error().get("errorCode"));
	}
}
