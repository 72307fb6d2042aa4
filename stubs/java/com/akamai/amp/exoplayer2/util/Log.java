// Stand-in for the player engine's Log.
package com.akamai.amp.exoplayer2.util;

public class Log {
	public static void e(String tag, String message, Throwable throwable) { android.util.Log.e(tag, message, throwable); }
}
