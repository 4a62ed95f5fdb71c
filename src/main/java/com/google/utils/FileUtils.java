/*
 * Checks whether a path exists on disk and opens a named file from the app's assets. If the asset
 * can't be opened, it logs the name and answers null instead of throwing.
 */
package com.google.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	private static final String TAG = "FileUtils_XYZ";

	public static boolean exist_file(String path) {
		return new File(path).exists();
	}

	public static InputStream getAssetsFileInputStream(Context context, String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			MiUtils.showLog(TAG, "asset not found: " + name);
			return null;
		}
	}
}
