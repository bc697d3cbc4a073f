/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * The result codes that the stand-in answers with; their numbers are those of the module's own
 * list in GizWifiErrorCodeModule.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
	GIZ_SDK_SUCCESS(0),
	GIZ_SDK_LOGIN_VERIFY_FAILED(-9),
	GIZ_SDK_NOT_CONNECTED(-11),
	GIZ_SDK_PARAM_INVALID(-20),
	GIZ_SDK_DEVICE_IS_INVALID(-61);

	private final int result;

	GizWifiErrorCode(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	/**
	 * The code with that number, or null when there is none.
	 */
	public static GizWifiErrorCode valueOf(int result) {
		for (GizWifiErrorCode code : values()) {
			if (code.result == result) {
				return code;
			}
		}
		return null;
	}
}
