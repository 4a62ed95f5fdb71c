/*
 * Checks when the review guide window is added to the WindowManager, what its close and review
 * buttons do, and when a pending reward is reported failed instead. show posts the guide with no
 * delay and a reward type, runs due looper work, and returns the window or null. Type -1 is used
 * where no reward is at stake. The review buttons start their page on another thread, so review
 * polls for the started intent.
 */
package com.google.littleDog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.utils.XmParms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewGuideTest {

	FreshGame game;

	@Before
	public void setUp() throws Exception {
		game = new FreshGame();
	}

	View show(int rewardType) {
		ReviewGuide.postShowReviewGuide(0, rewardType);
		// idle(0) runs only tasks already due, which is enough for a zero-delay post.
		FreshGame.idle(0);
		return game.reviewWindow();
	}

	/** Clicks a review button; the page opens on its own thread, so this waits for its intent. */
	Intent review(View window, int buttonId) throws InterruptedException {
		window.findViewById(buttonId).performClick();
		// Polls up to 250 times, 20 ms apart (about five seconds), until an activity start is
		// recorded. If none arrives, getNextStartedActivity answers null.
		for (int i = 0; i < 250 && shadowOf(game.activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
		}
		// Runs any main-looper work that is due before the intent is taken and the window is
		// checked.
		FreshGame.idle(0);
		return shadowOf(game.activity).getNextStartedActivity();
	}

	@Test
	public void showsAfterDelay() {
		ReviewGuide.onCreate(game.activity);
		assertNull(game.reviewWindow());
		// With a 1000 ms delay nothing is attached at 999 ms; one more ms attaches the window and
		// sets isReviewWindowShow.
		ReviewGuide.postShowReviewGuide(1000, -1);
		FreshGame.idle(999);
		assertNull(game.reviewWindow());
		FreshGame.idle(1);
		assertNotNull(game.reviewWindow());
		assertTrue(XmParms.isReviewWindowShow);
	}

	@Test
	public void reviewOpensGameCenterOrWebPageAndGivesReward() throws Exception {
		game.installGameCenter();
		ReviewGuide.onCreate(game.activity);
		// With the game center installed, button 22 must open its page for the game's own package
		// plus goto_comment, remove the window, store hasReview and give reward 3.
		Intent intent = review(show(3), 22);
		assertEquals("migamecenter://game_info_act?pkgname=" + game.activity.getPackageName() + "&comment=1",
				intent.getDataString());
		assertNull(game.reviewWindow());
		assertFalse(XmParms.isReviewWindowShow);
		assertTrue(game.stored("hasReview"));
		assertEquals(List.of("give 3"), game.rewards);

		// In the second round the game center is removed and hasReview is cleared, so button 23
		// falls back to the web detail page. show(-1) adds no reward, so the list still holds only
		// round one's entry.
		shadowOf(game.activity.getPackageManager()).deletePackage("com.xiaomi.gamecenter");
		game.store("hasReview", false);
		ReviewGuide.onCreate(game.activity);
		intent = review(show(-1), 23);
		assertEquals("https://app.mi.com/details?id=" + game.activity.getPackageName(), intent.getDataString());
		assertEquals(List.of("give 3"), game.rewards);
	}

	@Test
	public void closeReportsPendingRewardFailed() {
		ReviewGuide.onCreate(game.activity);
		// Closing while reward 4 is pending must remove the window and report 4 failed.
		show(4).findViewById(21).performClick();
		FreshGame.idle(0);
		assertNull(game.reviewWindow());
		assertFalse(XmParms.isReviewWindowShow);
		assertEquals(List.of("failed 4"), game.rewards);
	}

	@Test
	public void closeWaitsForResumeWhilePaused() {
		ReviewGuide.onCreate(game.activity);
		View window = show(-1);
		// While launchPause is true, the close leaves the window attached. onResume with the pause
		// lifted removes it, and a later onResume with need_onresume_revivew set shows the guide
		// again.
		XmParms.launchPause = true;
		window.findViewById(21).performClick();
		assertNotNull(game.reviewWindow());

		XmParms.launchPause = false;
		ReviewGuide.onResume(game.activity);
		assertNull(game.reviewWindow());

		XmParms.need_onresume_revivew = true;
		ReviewGuide.onResume(game.activity);
		assertNotNull(game.reviewWindow());
	}

	@Test
	public void pendingRewardGoesToJiliAdWhenGuideMayNotShow() throws Exception {
		ReviewGuide.onCreate(game.activity);
		// Each block sets one condition under which show must return null and its reward be
		// reported failed: review_start_time at 60000, needReview off, hasReview stored, or
		// onCreate run with needReview off after root_framelayout is cleared.
		XmParms.review_start_time = 60000;
		assertNull(show(1));

		XmParms.review_start_time = 0;
		XmParms.needReview = false;
		assertNull(show(2));

		XmParms.needReview = true;
		game.store("hasReview", true);
		assertNull(show(3));

		game.store("hasReview", false);
		FreshGame.setStatic(ReviewGuide.class, "root_framelayout", null);
		XmParms.needReview = false;
		ReviewGuide.onCreate(game.activity);
		XmParms.needReview = true;
		assertNull(show(4));
		assertEquals(List.of("failed 1", "failed 2", "failed 3", "failed 4"), game.rewards);
	}

	@Test
	public void normalShowNeedsSwitchAndInterval() {
		ReviewGuide.onCreate(game.activity);
		// With needNormalReview off, a -1 show is refused. With review_interval_time at 60000, a
		// second -1 show right after a close is also refused. A show with reward 5 still appears
		// and reports nothing.
		XmParms.needNormalReview = false;
		assertNull(show(-1));
		XmParms.needNormalReview = true;

		XmParms.review_interval_time = 60000;
		show(-1).findViewById(21).performClick();
		assertNull(show(-1));
		assertNotNull(show(5));
		assertTrue(game.rewards.isEmpty());
	}

	@Test
	public void repeatOnCreateDetachesOldWindow() {
		ReviewGuide.onCreate(game.activity);
		View first = show(-1);
		// A second onCreate must detach the window the first one attached, and the next show must
		// build a new root view.
		ReviewGuide.onCreate(game.activity);
		assertNull(game.reviewWindow());
		assertNotSame(first, show(-1));
	}
}
