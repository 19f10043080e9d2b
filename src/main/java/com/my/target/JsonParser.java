/*
 * Static wrappers over the org.json opt methods, so parsing code never throws on a missing key.
 * Each returns the given default in that case, and getJSONArray returns null when the key is
 * missing or its value is not an array.
 */
package com.my.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/** Typed reads of a JSON object, each with the value to use when the key is absent or of another type. */
public class JsonParser {

	public static String getString(@NonNull JSONObject json, @NonNull String key, String defaultValue) {
		// optString turns a non-string value into its text, so a number 5 comes back as "5" and
		// not as the default.
		return json.optString(key, defaultValue);
	}

	public static int getInt(@NonNull JSONObject json, @NonNull String key, int defaultValue) {
		// A numeric value is converted, so 3.7 comes back as 3, and a string such as "12" is
		// parsed.
		return json.optInt(key, defaultValue);
	}

	public static boolean getBoolean(@NonNull JSONObject json, @NonNull String key, boolean defaultValue) {
		return json.optBoolean(key, defaultValue);
	}

	public static double getDouble(@NonNull JSONObject json, @NonNull String key, double defaultValue) {
		return json.optDouble(key, defaultValue);
	}

	@Nullable
	public static JSONArray getJSONArray(@NonNull JSONObject json, @NonNull String key) {
		return json.optJSONArray(key);
	}
}
