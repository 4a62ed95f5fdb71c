/*
 * Checks the custom ad dialog under Robolectric: which image it shows, and what its close and
 * image clicks do to rewards, stored flags, downloads and game-center launches. It also checks
 * that type 2 shows itself on a timer. Each test starts from a FreshGame whose listener records
 * rewards as strings. show posts an ad, runs the main looper, then takes the newest dialog. Views
 * are found by the numeric ids the dialog gives them.
 */
package com.google.littleDog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.utils.XmParms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiyAdsTest {

	static final int ORANGE_AD_1 = 0xFFF57C00;
	static final int PURPLE_AD_3 = 0xFF6A1B9A;

	FreshGame game;

	@Before
	public void setUp() throws Exception {
		// A new FreshGame resets the shared statics and the reward listener before onCreate, so
		// each test has a new activity and an empty reward list.
		game = new FreshGame();
		DiyAds.onCreate(game.activity);
	}

	static AlertDialog show(int rewardType) {
		DiyAds.postShowAd(rewardType);
		// The ad is posted rather than shown at once, so the main looper has to run for 200 ms
		// before the latest dialog is read.
		FreshGame.idle(200);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static int centreColour(AlertDialog dialog) {
		ImageView image = dialog.findViewById(26);
		// Reads the pixel at (120, 120) of the bitmap in view 26. The colour constants above are
		// the values expected there for each image.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(120, 120);
	}

	ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) game.activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void showsAssetImageOrDownloadedImageNeverClicked() throws Exception {
		AlertDialog dialog = show(1);
		assertTrue(dialog.isShowing());
		assertEquals(ORANGE_AD_1, centreColour(dialog));

		setUp(); // the activity is made again, and onCreate with it
		File downloaded = new File(game.activity.getCacheDir(), "diy.png");
		// An asset image is copied into the cache dir and down_diy_img_path is pointed at it. The
		// second dialog's centre colour then tells whether the image came from that file rather
		// than from the default asset.
		try (InputStream in = game.activity.getAssets().open("diy_ads_3.png")) {
			Files.copy(in, downloaded.toPath());
		}
		XmParms.down_diy_img_path = downloaded.getPath();
		assertEquals(PURPLE_AD_3, centreColour(show(1)));
	}

	@Test
	public void closeButtonDismissesAndReportsFailure() {
		AlertDialog dialog = show(4);
		// Clicking view 25 must close the dialog, report reward 4 failed, and log an event
		// containing diyad_close under MiUtils' tag, since onUMengEvent only logs.
		dialog.findViewById(25).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("failed 4"), game.rewards);
		assertTrue(ShadowLog.getLogsForTag("MiUtils_XYZ").stream().anyMatch(log -> log.msg.contains("diyad_close")));
	}

	@Test
	public void clickGivesRewardStoresClickAndDownloads() {
		AlertDialog dialog = show(1);
		dialog.findViewById(26).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("give 1"), game.rewards);
		assertTrue(game.stored("diy_ad_has_click"));
		// The download id is read back from the downloadcomplete preferences under the key as
		// spelt there, and its DownloadManager request must carry download_url.
		long id = game.activity.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", -1);
		assertEquals(XmParms.download_url, shadowOf(downloads().getRequest(id)).getUri().toString());
		assertTrue(XmParms.download_path.endsWith("/Download/mimoDownload/game.apk"));
		assertEquals("下载中，已获得奖励", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickWithGameCenterOpensItsDetailPage() {
		// With the game-center package installed, clicking view 27 must open that app's detail
		// page for the game's package and queue no download.
		game.installGameCenter();
		show(1).findViewById(27).performClick();
		assertEquals("migamecenter://details?autoinstall=1&pkgname=com.example.game",
				shadowOf(game.activity).getNextStartedActivity().getDataString());
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void typeZeroRewardsThroughJiliThenVideoThenReviewGuide() {
		// Three rounds on one dialog: the first image click gives reward 0, and the second reports
		// 0 failed and queues one download. After ReviewGuide.onCreate, a type 6 show leaves the
		// dialog closed with the review window up, and that window's view 21 reports 6 failed.
		AlertDialog dialog = show(0);
		ImageView image = dialog.findViewById(26);
		image.performClick();
		assertEquals(List.of("give 0"), game.rewards);

		image.performClick();
		assertEquals(List.of("give 0", "failed 0"), game.rewards);
		assertEquals(1, downloads().getRequestCount());

		ReviewGuide.onCreate(game.activity);
		show(6);
		assertFalse(dialog.isShowing());
		assertTrue(XmParms.isReviewWindowShow);
		game.reviewWindow().findViewById(21).performClick();
		assertEquals(List.of("give 0", "failed 0", "failed 6"), game.rewards);
	}

	@Test
	public void typeTwoShowsItselfAfterTenSecondsAndDownloads() throws Exception {
		// The game from setUp is replaced so that which_type_diy_ad is 2 before onCreate runs on a
		// new activity.
		game = new FreshGame();
		XmParms.which_type_diy_ad = 2;
		DiyAds.onCreate(game.activity);
		// At 9900 ms no dialog exists yet. 100 ms more reaches 10000 ms, and then the dialog must
		// be showing.
		FreshGame.idle(9900);
		assertNull(ShadowDialog.getLatestDialog());
		FreshGame.idle(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(26).performClick();
		assertEquals(List.of("give 2"), game.rewards);
		assertEquals("下载中，请稍候", ShadowToast.getTextOfLatestToast());
	}
}
