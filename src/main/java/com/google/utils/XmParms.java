/*
 * Holds process-wide settings and state as public static fields that are read and written
 * directly, with no locking. gameStartTime is taken when the class is first initialized. The two
 * review times below it start at zero until something sets them.
 */
package com.google.utils;

/**
 * Static settings. The game sets them before it calls onCreate on the ads.
 */
public class XmParms {
	public static int which_type_diy_ad = 0;
	public static boolean needDiyAds = true;
	public static boolean needReview = true;
	public static boolean needNormalReview = true;
	public static boolean need_onresume_revivew = false;
	public static boolean launchPause = false;
	public static boolean isReviewWindowShow = false;
	public static boolean isInterShowed = false;

	public static String down_diy_img_path = "";
	public static String download_game_packagename = "";
	public static String download_url = "";
	public static String download_game_name = "";
	public static String download_path = "";
	public static String goto_comment = "";

	//毫秒
	public static long gameStartTime = System.currentTimeMillis();
	public static long review_start_time = 0;
	public static long review_interval_time = 0;
}
