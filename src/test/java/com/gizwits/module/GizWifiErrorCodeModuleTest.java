/*
 * Checks that GizWifiErrorCodeModule.getJSONObject gives a listed code such as -61 both errorCode
 * and its name in msg, and gives an unlisted code such as -3 only errorCode.
 */
package com.gizwits.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GizWifiErrorCodeModuleTest {

	@Test
	public void listedCodesGetTheirNameOthersOnlyTheCode() throws Exception {
		assertEquals("{\"errorCode\":-61,\"msg\":\"GizWifiError_DEVICE_IS_INVALID\"}",
				GizWifiErrorCodeModule.getJSONObject(-61).toString());
		assertEquals("{\"errorCode\":-3}", GizWifiErrorCodeModule.getJSONObject(-3).toString());
	}
}
