/*
 * Stand-in for the maker's utility library: raises business errors.
 */
package com.ai.ipu.basic.util;

import java.util.Arrays;

public class IpuUtility {

	public static void error(String message) {
		throw new RuntimeException(message);
	}

	public static void errorCode(String code, String[] params) {
		throw new RuntimeException(code + Arrays.toString(params));
	}
}
