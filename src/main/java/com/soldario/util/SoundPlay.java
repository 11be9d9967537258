/*
 * Plays one of nine alarm sounds through a single SoundPool loaded on first use, scaled to the
 * current music-stream volume. setContext must run before the first getInstance, because the
 * constructor reads the static context.
 */
package com.soldario.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.beldetec.main.R;

import java.util.HashMap;

public class SoundPlay {
	static Context context;
	/**
	 * Keys 1 to 9 map to SoundPool sample ids; any other key returns null, and unboxing it in play
	 * throws NullPointerException.
	 */
	HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
	/**
	 * maxStreams of 1 allows only one sound to play at a time.
	 */
	SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	AudioManager am;
	float audioMaxVolumn, audioCurrentVolumn, volumnRatio;

	private SoundPlay() {
		spMap.put(1, soundPool.load(context, R.raw.alarm_speed, 1));
		spMap.put(2, soundPool.load(context, R.raw.cross_border_alarm, 2));
		spMap.put(3, soundPool.load(context, R.raw.vibration_alarm, 3));

		spMap.put(4, soundPool.load(context, R.raw.power_failure_alarm, 4));
		spMap.put(5, soundPool.load(context, R.raw.robbery_alarm, 5));
		spMap.put(6, soundPool.load(context, R.raw.displacement_alarm, 6));

		spMap.put(7, soundPool.load(context, R.raw.oil_level_anomalies, 7));
		spMap.put(8, soundPool.load(context, R.raw.temperature_anomaly, 8));
		spMap.put(9, soundPool.load(context, R.raw.overtime_parking_alarm, 9));

		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Read again at each play, e.g. volume 9 of max 15 gives 0.6.
		volumnRatio = audioCurrentVolumn / audioMaxVolumn;
	}

	/**
	 * Class initialization runs the constructor once, on the first getInstance call.
	 */
	private static class SingletonHolder {
		private static final SoundPlay INSTANCE = new SoundPlay();
	}

	public static final SoundPlay getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static void setContext(Context context) {
		SoundPlay.context = context;
	}

	public void play(int sound) {

		audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		// Loop count 1 repeats the sample once, so it sounds twice at normal rate.
		soundPool.play(spMap.get(sound), volumnRatio, volumnRatio, 1, 1, 1);
	}
}
