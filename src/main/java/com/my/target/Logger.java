/*
 * Writes every message at debug level under the single MyTarget tag.
 */
package com.my.target;

import android.util.Log;

public class Logger {
	public static void log(String message) {
		Log.d("MyTarget", message);
	}
}
