// Stand-in for the player SDK's LogManager.
package com.akamai.amp.utils;

public class LogManager {
	public static void log(String tag, String message) { android.util.Log.d(tag, message); }
}
