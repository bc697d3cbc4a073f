/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * The SDK's debug log, written to Android's log.
 */
package com.gizwits.gizwifisdk.log;

import android.util.Log;

public class SDKLog {

	public static void d(String msg) {
		Log.d("GizWifiSDK", msg);
	}
}
