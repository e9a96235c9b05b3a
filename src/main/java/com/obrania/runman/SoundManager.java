/*
 * Manages one MediaPlayer at a time, created again from a raw resource on each start and released
 * by unload, which sets mp to null. Most calls do nothing when mp is null or when isMusic is
 * false.
 */
package com.obrania.runman;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundManager {
	public Context context;
	public MediaPlayer mp;
	public int resid;
	public MediaPlayer[] petmp;
	public boolean isMusic = true;

	public SoundManager(Context c) {
		context = c;
	}

	public void loadSound(int resid) {
		mp = MediaPlayer.create(context, resid);
		this.resid = resid;

	}

	public void unload() {
		if (mp != null) {
			mp.setLooping(false);
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	public void setMusic(boolean _isMusic) {
		isMusic = _isMusic;
		updateMusic();
	}

	public void updateMusic() {
		// music off silences the loaded track; the next play or resume call plays again
		if (!isMusic && mp != null && mp.isPlaying())
			mp.pause();
	}

	public void toogleMusic() {
		setMusic(!isMusic);
	}

	public void startMusic(int resid) {
		if (!isMusic)
			return;
		// Always releases and reloads, even for the same resource, so the track restarts from the
		// beginning.
		unload();
		loadSound(resid);
		// MediaPlayer.create returns null when the resource cannot be prepared.
		if (mp == null)
			return;
		if (mp.isPlaying() == false)
			mp.start();
	}

	public void restartMusic() {
		if (mp == null)
			return;
		if (!isMusic)
			return;
		if (mp.isPlaying()) {
			mp.seekTo(0);
		} else
			mp.start();
	}

	public void pauseMusic() {
		if (mp == null)
			return;
		if (!isMusic)
			return;
		mp.pause();
	}

	public void resumeMusic() {
		if (mp == null)
			return;
		if (!isMusic)
			return;
		mp.start();
	}

	public void stopMusic() {
		if (mp == null)
			return;
		if (!isMusic)
			return;
		unload();

	}

	/**
	 * Unlike stopMusic(), this ignores isMusic.
	 */
	public void stopMusic(boolean stop) {
		if (mp == null)
			return;
		if (stop) {
			unload();
		}
	}

	public void loopMusic(boolean b) {
		if (mp == null)
			return;
		if (!isMusic)
			return;
		mp.setLooping(b);
	}

	public void startLoopMusic(int resid) {
		// Returns without change when the same resid is already playing, so repeated calls don't
		// restart the loop.
		if (!(mp != null && mp.isPlaying() && this.resid == resid))
			unload();
		else
			return;
		loadSound(resid);
		if (mp == null)
			return;
		loopMusic(true);
		if (mp.isPlaying() == false)
			mp.start();
	}
}
