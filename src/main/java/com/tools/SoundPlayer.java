/*
 * Plays background music and sound effects for the whole process. loadPool maps every code from
 * 0x000 to 0x3FF to a raw resource name and loads each existing name once into a new SoundPool;
 * playSound maps a code the same way. Music uses one MediaPlayer at a time, and the last requested
 * track is remembered so the music switch can restart it. releaseResource frees both and clears
 * the singleton.
 */
package com.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 背景音乐(MediaPlayer, R.raw)和游戏音效(SoundPool)。
 * 音效编号: 高字节为声音组, 低字节为序号。
 * 0x00xx / 0x03xx: 男声 / 女声报牌, xx为牌值(牌种<<4|点数);
 * 0x01xx / 0x02xx: 男声 / 女声动作(吃碰杠胡等), 0x0120..0x0122 为骰子、洗牌、倒计时提示音。
 */
public class SoundPlayer {
	private static SoundPlayer instance;
	private static final String[] HONOR = { "dong", "nan", "xi", "bei", "zhong", "fa", "bai" };
	/** 动作序号 0..7 */
	private static final String[] ACTION = { "chi", "peng", "gang", "gang", "gang", null, "hu", "zhong" };
	/** 白砣、毛、扣牌、明风: 男声从0x23起, 女声从0x10起 */
	private static final String[] EXTRA = { "baituo", "mao", "kou", "mingfeng" };
	private static final String[] EFFECT = { "sezi", "flush", "tip" };

	private Context context;
	private AudioManager audio;
	private MediaPlayer player;
	private SoundPool pool;
	private final HashMap<String, Integer> sounds = new HashMap<String, Integer>();
	private boolean musicFlag = true;
	private boolean soundFlag = true;
	/** 当前背景音乐, 0为没有 */
	private int musicId = 0;
	private boolean musicLoop = true;

	private SoundPlayer(Context context) {
		// Only the application context is kept, so the singleton does not hold on to the passed
		// activity.
		this.context = context.getApplicationContext();
		audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}

	/** 音效编号对应的raw资源名, 没有声音时为null */
	private static String soundName(int code) {
		// Examples: 0x0023 is group 0, suit 2, rank 3, giving "nan_3wan". 0x0315 is group 3,
		// honour 5, giving "nv_zhong". 0x0009 gives "nan_baituo", while ranks 1 to 8 in suit 0
		// give "mao".
		int set = (code >> 8) & 0xff;
		int idx = code & 0xff;
		if (set == 0 || set == 3) {
			String p = set == 0 ? "nan_" : "nv_";
			int style = idx >> 4, rank = idx & 0xf;
			if (style == 1) {
				return rank >= 1 && rank <= 7 ? p + HONOR[rank - 1] : null;
			}
			if (rank < 1 || rank > 9) {
				return null;
			}
			switch (style) {
			case 0:
				return p + (rank == 9 ? "baituo" : "mao");
			case 2:
				return p + rank + "wan";
			case 4:
				return p + rank + "tiao";
			case 8:
				return p + rank + "tong";
			default:
				return null;
			}
		}
		if (set == 1 || set == 2) {
			String p = set == 1 ? "nan_" : "nv_";
			// Action index 5 has no sound; 0x0102 gives "nan_gang".
			if (idx < ACTION.length) {
				return ACTION[idx] == null ? null : p + ACTION[idx];
			}
			if (set == 1 && idx >= 0x20 && idx < 0x23) {
				// 0x0120 to 0x0122 give "sezi", "flush" and "tip" with no voice prefix.
				return EFFECT[idx - 0x20];
			}
			// Extras start at 0x23 in group 1 and at 0x10 in group 2, so 0x0124 gives "nan_mao"
			// and 0x0210 gives "nv_baituo". Indices between the actions and the extras give null.
			int e = idx - (set == 1 ? 0x23 : 0x10);
			return e >= 0 && e < EXTRA.length ? p + EXTRA[e] : null;
		}
		return null;
	}

	/** 载入所有音效(较慢, 在线程里调用) */
	public void loadPool() {
		SoundPool sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		HashMap<String, Integer> loaded = new HashMap<String, Integer>();
		for (int code = 0; code < 0x400; code++) {
			String name = soundName(code);
			// Many codes share a name, so each resource is loaded only once.
			if (name == null || loaded.containsKey(name)) {
				continue;
			}
			int rid = context.getResources().getIdentifier(name, "raw", context.getPackageName());
			if (rid != 0) {
				loaded.put(name, sp.load(context, rid, 1));
			}
		}
		// The pool is built without the lock and swapped in under it, releasing the previous pool.
		synchronized (this) {
			if (pool != null) {
				pool.release();
			}
			pool = sp;
			sounds.clear();
			sounds.putAll(loaded);
		}
	}

	public synchronized void playSound(short code) {
		if (!soundFlag || pool == null) {
			return;
		}
		// The mask stops sign extension: (short)0x8000 becomes 32768, which is group 0x80 and has
		// no sound.
		Integer id = sounds.get(soundName(code & 0xffff));
		if (id != null) {
			pool.play(id, 1f, 1f, 1, 0, 1f);
		}
	}

	public synchronized void startBackGroundSound(int rid, boolean loop) {
		stopPlayer();
		// Stored even while music is off, so switching music on later starts this track.
		musicId = rid;
		musicLoop = loop;
		if (musicFlag) {
			player = MediaPlayer.create(context, rid);
			// MediaPlayer.create returns null on failure, and then nothing plays.
			if (player != null) {
				player.setLooping(loop);
				player.start();
			}
		}
	}

	private void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public synchronized void stopBackGroundSound() {
		stopPlayer();
		musicId = 0;
	}

	public synchronized void pauseBackGroundSound() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void resumeBackGroundSound() {
		// Resuming is refused while the music switch is off.
		if (player != null && musicFlag && !player.isPlaying()) {
			player.start();
		}
	}

	/** 背景音乐开关: 关时停止, 开时重新播放当前的音乐 */
	public synchronized void setBackGroundMusicFlag(boolean flag) {
		musicFlag = flag;
		if (!flag) {
			stopPlayer();
		} else if (player == null && musicId != 0) {
			startBackGroundSound(musicId, musicLoop);
		}
	}

	public synchronized void setPlaySoundFlag(boolean flag) {
		soundFlag = flag;
	}

	/** 音量(媒体音量) */
	public int getCurrentVol() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setCurrentVol(byte vol) {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	}

	public synchronized void releaseResource() {
		stopPlayer();
		musicId = 0;
		if (pool != null) {
			pool.release();
			pool = null;
		}
		sounds.clear();
		// This is the same class lock that getInstance holds, so clearing the instance cannot
		// interleave with creating one; the next getInstance builds a new player.
		synchronized (SoundPlayer.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
