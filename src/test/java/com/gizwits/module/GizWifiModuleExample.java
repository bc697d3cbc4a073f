package com.gizwits.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does APICloud's part for a file of calls, on Robolectric as the Android host.
 * mvn -q test -Dtest=GizWifiModuleExample -Dcalls=FILE [-Dgizwifisdk.devices=FILE]
 * FILE holds a JSON array of {"module": name, "method": X, "param": {...}}. Each module named in
 * module.json is created once, with one UZWebView; each call goes to its jsmethod_X, or to its
 * onClean for the method "onClean", as when the page closes. Every reply prints as one line:
 * "name.X success ret" or "name.X error err".
 */
@RunWith(RobolectricTestRunner.class)
public class GizWifiModuleExample {

	@Test
	public void run() throws Exception {
		JSONArray registered = new JSONArray(read("module.json"));
		JSONArray calls = new JSONArray(read(System.getProperty("calls")));
		UZWebView webView = new UZWebView();
		Map<String, UZModule> modules = new HashMap<String, UZModule>();
		for (int i = 0; i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			final String name = call.getString("module");
			final String method = call.getString("method");
			UZModule module = modules.get(name);
			if (module == null) {
				module = create(registered, name, webView);
				modules.put(name, module);
			}
			if ("onClean".equals(method)) {
				Method onClean = UZModule.class.getDeclaredMethod("onClean");
				onClean.setAccessible(true);
				onClean.invoke(module);
			} else {
				JSONObject param = call.optJSONObject("param");
				UZModuleContext context = new UZModuleContext(param != null ? param : new JSONObject(),
						(ret, err) -> System.out.println(name + "." + method
								+ (err == null ? " success " + ret : " error " + err)));
				module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static UZModule create(JSONArray registered, String name, UZWebView webView) throws Exception {
		for (int i = 0; i < registered.length(); i++) {
			JSONObject entry = registered.getJSONObject(i);
			if (entry.getString("name").equals(name)) {
				return (UZModule) Class.forName(entry.getString("class"))
						.getConstructor(UZWebView.class).newInstance(webView);
			}
		}
		throw new IllegalArgumentException("no module named " + name + " in module.json");
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
