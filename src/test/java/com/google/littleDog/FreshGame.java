/*
 * Builds a set-up Activity and puts the library's shared state into a known starting point, so no
 * test's result depends on the tests before it. XmParms fields are set to fixed values, and
 * ReviewGuide's private statics are cleared by reflection. A recording RewardListener turns each
 * outcome into "give n" or "failed n" in rewards, which tests compare as lists. The helpers
 * install the game-center package, read and write the utils_config preferences, advance the main
 * looper, and find the review window among the views the WindowManager holds.
 */
package com.google.littleDog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.google.utils.RewardUtils;
import com.google.utils.XmParms;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A game's Activity as the library finds it at start. Robolectric keeps a class's statics between
 * tests, so the settings and the views that ReviewGuide keeps are put back here.
 */
class FreshGame {

	/**
	 * setup runs the activity through to resumed and visible, so dialogs and windows can be
	 * attached to it.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> rewards = new ArrayList<>();

	FreshGame() throws Exception {
		XmParms.which_type_diy_ad = 0;
		XmParms.needReview = true;
		XmParms.needNormalReview = true;
		XmParms.need_onresume_revivew = false;
		XmParms.launchPause = false;
		XmParms.isReviewWindowShow = false;
		XmParms.review_start_time = 0;
		XmParms.review_interval_time = 0;
		XmParms.down_diy_img_path = "";
		// The URL, file name and package give the download and store-page code fixed values that
		// the tests compare against.
		XmParms.download_url = "https://example.org/game.apk";
		XmParms.download_game_name = "game.apk";
		XmParms.download_game_packagename = "com.example.game";
		XmParms.goto_comment = "&comment=1";
		// These names must match ReviewGuide's private statics exactly. If one is renamed there,
		// getDeclaredField throws NoSuchFieldException and every test fails during setup.
		setStatic(ReviewGuide.class, "root_framelayout", null);
		setStatic(ReviewGuide.class, "jili_window", null);
		setStatic(ReviewGuide.class, "isReviewViewVisible", false);
		setStatic(ReviewGuide.class, "isNeedCloseReviewView", false);
		setStatic(ReviewGuide.class, "whichReward", -1);
		// 0L is boxed as a Long, which Field.set can unbox into a long field; an Integer 0 would
		// throw IllegalArgumentException.
		setStatic(ReviewGuide.class, "oldTime", 0L);
		Field attached = ReviewGuide.class.getDeclaredField("jiliWindowsContainViews");
		attached.setAccessible(true);
		((Set<?>) attached.get(null)).clear();
		// Set last, this replaces whatever listener an earlier test left in RewardUtils.
		RewardUtils.setRewardListener(new RewardUtils.RewardListener() {
			public void giveReward(int rewardType) { rewards.add("give " + rewardType); }
			public void rewardFailed(int rewardType) { rewards.add("failed " + rewardType); }
		});
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// Passing null as the instance works only because every field set here is static.
		field.set(null, value);
	}

	void installGameCenter() {
		PackageInfo gameCenter = new PackageInfo();
		// Only the package name is filled in. That is enough for a getPackageInfo lookup of that
		// name to succeed, which is the check MiUtils.checkHasApplication makes.
		gameCenter.packageName = "com.xiaomi.gamecenter";
		shadowOf(activity.getPackageManager()).installPackage(gameCenter);
	}

	boolean stored(String key) {
		// Reads the utils_config file, answering false when the key is absent.
		return activity.getSharedPreferences("utils_config", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	void store(String key, boolean value) {
		activity.getSharedPreferences("utils_config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task due by then; posted and
		// delayed work only runs through this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The review guide's root while it is added to the WindowManager, else null. */
	View reviewWindow() {
		ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windowManager.getViews()) {
			// The first attached view that contains id 22 is taken as the review window.
			if (view.findViewById(22) != null) return view;
		}
		return null;
	}
}
