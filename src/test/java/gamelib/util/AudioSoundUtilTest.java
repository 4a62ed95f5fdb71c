/*
 * Checks AudioSoundUtil under Robolectric. It tests that played sounds loop and that pausing
 * reaches the SoundPool with the played stream id. It also tests how the music volume is scaled to
 * a percentage and stepped toward a target. A custom shadow records the stream ids passed to
 * pause, since the stock one keeps none.
 */
package gamelib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSoundUtilTest {

	static final int JUMP = 0x7f0b0001;
	static final int COIN = 0x7f0b0002;

	final Context context = RuntimeEnvironment.getApplication();

	/** Robolectric's SoundPool answers stream 1 to every play and keeps no pauses: these are kept. */
	@Implements(SoundPool.class)
	public static class PausesKept extends ShadowSoundPool {
		/**
		 * Collects every stream id passed to pause, in call order.
		 */
		static final List<Integer> paused = new ArrayList<>();

		@Implementation
		protected void pause(int streamID) {
			paused.add(streamID);
		}
	}

	@Test
	@Config(shadows = PausesKept.class)
	public void playsLoadedSoundLoopingAndPausesItsStream() {
		AudioSoundUtil.init(context, 4);
		AudioSoundUtil.load(context, JUMP, COIN);
		AudioSoundUtil.playSound(COIN);
		AudioSoundUtil.playSound(JUMP);
		ShadowSoundPool soundPool = shadowOf(AudioSoundUtil.soundPool);
		// COIN's first playback must have loop -1, which SoundPool takes as repeat forever, and
		// JUMP must have been played exactly once.
		assertEquals(-1, soundPool.getResourcePlaybacks(COIN).get(0).loop);
		assertEquals(1, soundPool.getResourcePlaybacks(JUMP).size());
		AudioSoundUtil.pauseSound(COIN);
		// Pausing COIN records stream 1, and mute must then add two more pauses of stream 1.
		assertEquals(List.of(1), PausesKept.paused);
		AudioSoundUtil.mute(context);
		assertEquals(List.of(1, 1, 1), PausesKept.paused);
	}

	@Test
	public void volumeScalesAndStepsTowardTarget() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With a maximum of 15, a stream volume of 7 must read as 46. That matches 7 * 100 / 15 =
		// 46.67 cut down to a whole number.
		shadowOf(audioManager).setStreamMaxVolume(15);
		AudioSoundUtil.init(context, 1);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		assertEquals(46, AudioSoundUtil.currentVolume(context));

		// Each call moves the stream at most one step from its current level toward the target.
		// From 7, target 0 gives 6, target 100 gives 7 again, and target 50 (7.5 of 15) leaves it
		// at 7.
		AudioSoundUtil.setCurrentVolume(context, 0);
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		AudioSoundUtil.setCurrentVolume(context, 100);
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		AudioSoundUtil.setCurrentVolume(context, 50);
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
