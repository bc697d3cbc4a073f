/*
 * Stand-in for the APICloud engine's call context, com.uzmap.pkg.uzcore.uzmodule.UZModuleContext.
 * The engine builds one from the JSON param of a JS call name.X(param, function(ret, err){}) and
 * hands each reply to that JS callback; here the callback is whoever made the call.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

	/**
	 * The page's JS callback function(ret, err).
	 */
	public interface Callback {
		void reply(JSONObject ret, JSONObject err);
	}

	private final JSONObject param;
	private final Callback callback;
	private boolean deleted;

	public UZModuleContext(JSONObject param, Callback callback) {
		this.param = param;
		this.callback = callback;
	}

	public JSONObject optJSONObject(String name) {
		return param.optJSONObject(name);
	}

	public boolean isNull(String name) {
		return param.isNull(name);
	}

	public String optString(String name) {
		return param.optString(name);
	}

	public boolean optBoolean(String name) {
		return param.optBoolean(name);
	}

	public int optInt(String name) {
		return param.optInt(name);
	}

	public void success(JSONObject ret, boolean delete) {
		reply(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		reply(ret, err, delete);
	}

	/**
	 * The engine turns the reply into JS values at once, so later changes to the objects don't
	 * reach the page. Once a reply deletes the callback, later replies are dropped.
	 */
	private void reply(JSONObject ret, JSONObject err, boolean delete) {
		if (deleted) {
			return;
		}
		deleted = delete;
		callback.reply(copy(ret), copy(err));
	}

	private static JSONObject copy(JSONObject object) {
		try {
			return object == null ? null : new JSONObject(object.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
