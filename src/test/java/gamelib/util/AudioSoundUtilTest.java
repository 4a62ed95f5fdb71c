package gamelib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AudioSoundUtilTest {

	static final int JUMP = 0x7f0b0001;
	static final int COIN = 0x7f0b0002;

	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void playsLoadedSoundLooping() {
		AudioSoundUtil.init(context, 4);
		AudioSoundUtil.load(context, JUMP, COIN);
		AudioSoundUtil.playSound(COIN);
		AudioSoundUtil.playSound(JUMP);
		ShadowSoundPool soundPool = shadowOf(AudioSoundUtil.soundPool);
		assertEquals(-1, soundPool.getResourcePlaybacks(COIN).get(0).loop);
		assertEquals(1, soundPool.getResourcePlaybacks(JUMP).size());
		AudioSoundUtil.pauseSound(JUMP);
		AudioSoundUtil.mute(context);
	}

	@Test
	public void volumeScalesAndStepsTowardTarget() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audioManager).setStreamMaxVolume(15);
		AudioSoundUtil.init(context, 1);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		assertEquals(46, AudioSoundUtil.currentVolume(context));

		AudioSoundUtil.setCurrentVolume(context, 0);
		assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		AudioSoundUtil.setCurrentVolume(context, 100);
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		AudioSoundUtil.setCurrentVolume(context, 50);
		assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
