package com.gizwits.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the engine's part in tests: one page with its web view, JS calls into the modules and the
 * replies each call's callback gets. Every test starts from the devices of stubs/devices.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Page {

	static final String LAMP = "{\"mac\":\"accf23a1b001\",\"did\":\"lamp01\"}";
	static final String HEATER = "{\"mac\":\"accf23a1b002\",\"did\":\"heater01\"}";
	static final String GATEWAY = "{\"mac\":\"accf23a1b003\",\"did\":\"gateway01\"}";
	static final String PLUG = "{\"mac\":\"accf23a1b003\",\"did\":\"gateway01\",\"subDid\":\"plug01\"}";
	static final String SENSOR = "{\"mac\":\"accf23a1b003\",\"did\":\"gateway01\",\"subDid\":\"sensor01\"}";
	static final String UNKNOWN = "{\"mac\":\"000000000000\",\"did\":\"none\",\"subDid\":\"none\"}";

	final UZWebView webView = new UZWebView();

	/** The replies that one JS callback got, in order; an error reply is marked "error". */
	static class Call {
		final List<JSONObject> replies = new ArrayList<JSONObject>();

		JSONObject success() {
			assertEquals(replies.toString(), 1, replies.size());
			assertTrue(replies.toString(), !replies.get(0).has("error"));
			return replies.get(0);
		}

		JSONObject error() {
			assertEquals(replies.toString(), 1, replies.size());
			return replies.get(0).optJSONObject("error");
		}

		JSONObject last() {
			return replies.get(replies.size() - 1);
		}
	}

	@Before
	public void freshDevices() throws Exception {
		Field sdk = GizWifiSDK.class.getDeclaredField("sdk");
		sdk.setAccessible(true);
		sdk.set(null, null);
	}

	/** Calls jsmethod_method with the JSON param, and lets the device answers arrive. */
	static Call call(UZModule module, String method, String param) throws Exception {
		Call call = send(module, method, param);
		idle();
		return call;
	}

	/** Calls jsmethod_method without letting the answers arrive yet. */
	static Call send(UZModule module, String method, String param) throws Exception {
		final Call call = new Call();
		UZModuleContext context = new UZModuleContext(new JSONObject(param), (ret, err) -> {
			try {
				call.replies.add(err == null ? ret : new JSONObject().put("error", err));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
		return call;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's onClean, as when the page closes. */
	static void closePage(UZModule module) throws Exception {
		java.lang.reflect.Method onClean = UZModule.class.getDeclaredMethod("onClean");
		onClean.setAccessible(true);
		onClean.invoke(module);
	}

	/** A private listener of a module, to hand it SDK reports the stand-in devices don't make. */
	static Object listener(Object module, Class<?> declaring, String name) throws Exception {
		Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(module);
	}
}
