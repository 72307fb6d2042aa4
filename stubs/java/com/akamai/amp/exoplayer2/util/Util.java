// Stand-in for the player engine's Util.
package com.akamai.amp.exoplayer2.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;

public class Util {
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	public static String fromUtf8Bytes(byte[] bytes) { return new String(bytes, StandardCharsets.UTF_8); }
	public static byte[] getUtf8Bytes(String value) { return value.getBytes(StandardCharsets.UTF_8); }
}
