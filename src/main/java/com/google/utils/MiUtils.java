package com.google.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Field;

public class MiUtils {

	private static final String TAG = "MiUtils_XYZ";

	public static void showLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel for non-negative values, e.g. 3 dp at density 1.5
		// is 4.5 + 0.5 = 5; negative values round toward zero instead.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean checkHasApplication(Context context, String packageName) {
		try {
			// Flags 0 ask for no extra package details; only whether the package is found matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static long getGameRunTime(long startTime) {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Reads the static long field fieldName of cls as the last access time. When intervalTime has
	 * passed since it, the field is set to now and true is answered.
	 */
	public static boolean hasAccessTime(long intervalTime, Class<?> cls, String fieldName) {
		try {
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			long now = System.currentTimeMillis();
			// An intervalTime of 0 or less always passes and updates the field.
			if (now - field.getLong(null) < intervalTime) return false;
			field.setLong(null, now);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A field that can't be found or read answers true, so the caller goes ahead as if the
			// interval had passed.
			return true;
		}
	}

	/**
	 * No analytics SDK runs here: the event is only logged.
	 */
	public static void onUMengEvent(Context context, String eventId, String key, String value) {
		showLog(TAG, "event " + eventId + " " + key + "=" + value);
	}
}
