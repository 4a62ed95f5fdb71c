/*
 * Reads and writes one boolean in a named private SharedPreferences file. The write uses commit,
 * so the value is stored before setBoolean returns.
 */
package com.google.utils;

import android.content.Context;

public class PreferenceUtils {

	public static boolean getBoolean(Context context, String key, boolean defValue, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value, String prefsName) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
