/*
 * Plays sound resources through one shared SoundPool and reads or steps the music stream volume as
 * a percentage. init must run first, since it builds the pool and AudioManager that every other
 * method uses. load maps resource ids to sound ids, and playSound maps them to their latest stream
 * ids, which pauseSound and mute use.
 */
package gamelib.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class AudioSoundUtil implements
		SoundPool.OnLoadCompleteListener {

	static SoundPool soundPool = null;
	static HashMap<Integer, Integer> resIdMap = new HashMap<Integer, Integer>();
	static HashMap<Integer, Integer> streamIdMap = new HashMap<Integer, Integer>();
	static Context mContext;
	static AudioManager mAudioManager;
	static int maxVolume = 100;

	public static void init(Context ctx, int cntStream) {
		mContext = ctx;
		// Up to cntStream sounds play at once, on the music stream that the volume methods read.
		soundPool = new SoundPool(cntStream, AudioManager.STREAM_MUSIC, 5);
		soundPool.setOnLoadCompleteListener(new AudioSoundUtil());
		mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}

	public static void load(Context ctx, int... resIdes) {
		if (resIdes == null || resIdes.length <= 0) {
			return;
		}
		for (int resId : resIdes) {
			int soundId = soundPool.load(ctx, resId, 1);
			resIdMap.put(resId, soundId);
		}
	}
	
	public static void playSound(int resId)
	{
		// The resId must have gone through load. A loop of -1 repeats the sound until it is
		// paused, and each play replaces the stored stream id, so only the latest stream per resId
		// can be paused.
		streamIdMap.put(resId, soundPool.play(resIdMap.get(resId), 1,1, 0, -1, 1.0f));
	}
	
	public static void pauseSound(int resId)
	{
		// Stream id 0 is no stream: a resId never played pauses nothing.
		soundPool.pause(streamIdMap.getOrDefault(resId, 0));
	}
	public static int currentVolume(Context ctx)
	{
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A current of 7 with a max of 15 gives 700 / 15 = 46.
		return (current * 100 / maxVolume);
	}
	
	// Moves the music stream volume one step towards the given percentage.
	public static void setCurrentVolume(Context ctx,int volume)
	{
		// Integer math truncates: 50% of a max of 15 gives 7. When rvol equals the current volume,
		// the stream is left as it is.
		int rvol = volume * maxVolume /100;
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (rvol == current) return;
		int adjust = AudioManager.ADJUST_RAISE;
		if(rvol < current)
		{
			adjust = AudioManager.ADJUST_LOWER;
		}
		// One call moves one step, so reaching the target takes repeated calls.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,adjust, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}
	


	public static void mute(Context ctx) {
		
			for (int streamId : streamIdMap.values()) {
				soundPool.pause(streamId);
			}
	}

}
