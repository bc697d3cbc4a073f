/*
 * Part of the stand-in for the device SDK (com.gizwits.gizwifisdk), which can't be had here.
 * Raw bytes as text: Base64, by the JDK's codec.
 */
package com.gizwits.gizwifisdk.api;

import java.util.Base64;

public class GizWifiBinary {

	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
