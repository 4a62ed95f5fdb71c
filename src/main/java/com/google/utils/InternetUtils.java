/*
 * Builds a store detail-page address by appending the package name unchanged.
 */
package com.google.utils;

public class InternetUtils {

	public static String getXiaoMiGameCenterDetailUrl(String packageName) {
		return "https://app.mi.com/details?id=" + packageName;
	}
}
