/*
 * Exercises the group module: listing, adding and removing group members, plus reads of the
 * group's fields, each through a JSON call naming the group by gid. Members are gateway sub
 * devices, identified by mac, did and subDid. A failure answers errorCode, and for addDevice also
 * the name and the group. Reads answer "-20" as a string when no group is given, but the number
 * -20 for an unknown gid.
 */
package com.gizwits.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class GizWifiGroupModuleTest extends Page {

	final GizWifiGroupModule module = new GizWifiGroupModule(webView);

	@Test
	public void getDevicesListsTheGroupWithSubDid() throws Exception {
		JSONObject ret = call(module, "getDevices", "{group:{gid:'group01'}}").success();
		assertEquals("group01", ret.getJSONObject("group").getString("gid"));
		// Each member is listed as an object of mac, did and subDid, in that key order.
		assertEquals("[{\"mac\":\"accf23a1b003\",\"did\":\"gateway01\",\"subDid\":\"plug01\"}]", ret.getJSONArray("devices").toString());
	}

	@Test
	public void addDeviceAddsAKnownSubDevice() throws Exception {
		JSONObject ret = call(module, "addDevice", "{group:{gid:'group01'}, device:{did:'gateway01', subDid:'sensor01'}}").success();
		// The added sensor01 is appended after the existing plug01, at index 1.
		assertEquals("sensor01", ret.getJSONArray("devices").getJSONObject(1).getString("subDid"));
	}

	@Test
	public void removeDeviceLeavesTheGroup() throws Exception {
		JSONObject ret = call(module, "removeDevice", "{group:{gid:'group01'}, device:{did:'gateway01', subDid:'plug01'}}").success();
		// Removing the group's only member leaves an empty devices array.
		assertEquals(0, ret.getJSONArray("devices").length());
	}

	@Test
	public void aFailedAnswerGivesItsCodeAndName() throws Exception {
		JSONObject err = call(module, "addDevice", "{group:{gid:'group01'}, device:{did:'gateway01', subDid:'ghost'}}").error();
		assertEquals(-61, err.getInt("errorCode"));
		// The name here is spelled GIZ_SDK_DEVICE_IS_INVALID, and the error also echoes the group
		// it concerns.
		assertEquals("GIZ_SDK_DEVICE_IS_INVALID", err.getString("msg"));
		assertEquals("group01", err.getJSONObject("group").getString("gid"));
		// An unknown gid is a parameter error, -20, rather than a device error.
		assertEquals(-20, call(module, "getDevices", "{group:{gid:'none'}}").error().get("errorCode"));
	}

	@Test
	public void aGroupWithoutGidOrADeviceWithoutSubDidIsAParameterError() throws Exception {
		assertEquals(-20, call(module, "getDevices", "{group:{}}").error().getInt("errorCode"));
		// A member given without a subDid is refused with -20 before anything is added.
		assertEquals(-20, call(module, "addDevice", "{group:{gid:'group01'}, device:{did:'gateway01'}}").error().getInt("errorCode"));
	}

	@Test
	public void readsAnswerTheGroupsValues() throws Exception {
		JSONObject group = call(module, "getGroupInfo", "{group:{gid:'group01'}}").success().getJSONObject("group");
		assertEquals("pk-plug", group.getString("productKey"));
		assertEquals("Living room", group.getString("groupName"));
		assertEquals("group01", call(module, "getGid", "{group:{gid:'group01'}}").success().getString("gid"));
		assertEquals("pk-plug", call(module, "getProductKey", "{group:{gid:'group01'}}").success().getString("productKey"));
		assertEquals("Living room", call(module, "getGroupName", "{group:{gid:'group01'}}").success().getString("groupName"));
	}

	@Test
	public void readsAnswerStringCodeWithoutGroupAndNumberForAnUnknownOne() throws Exception {
		assertEquals("-20", call(module, "getGid", "{}").error().get("errorCode"));
		// Without any group the read answers the string "-20", while an unknown gid gets the
		// number -20.
		assertEquals(-20, call(module, "getGroupName", "{group:{gid:'none'}}").error().get("errorCode"));
	}

	@Test
	public void closingThePageDropsThePendingCallback() throws Exception {
		// send leaves the answer queued, so closing the page before idle must keep it from ever
		// reaching the callback.
		Call devices = send(module, "getDevices", "{group:{gid:'group01'}}");
		closePage(module);
		idle();
		assertTrue(devices.replies.isEmpty());
	}
}
