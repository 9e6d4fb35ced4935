/*
 * Wraps one Android MediaPlayer to play an audio file path with start, pause, resume and stop. The
 * player is created lazily by createPlayerIfNeed and prepared synchronously in startPlay. It is
 * released and nulled on stop, on completion or on a failed start, so the next play builds a new
 * instance. mStatus is shared state: it decides whether startPlay loads the file from scratch
 * (stopped) or just resumes (paused), and setFilePath must be called before startPlay.
 */
package com.fenbenex.util.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

public class VoiceUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	private MediaPlayer mPlayer;
	public final static int VOICE_PLAY_STOP = 0;
	public final static int VOICE_PLAY_PAUSE = 1;
	public final static int VOICE_PLAYING = 2;

	/**
	 * The class sets this on a successful start, pause, stop and completion. While it is PLAYING,
	 * startPlay does nothing and returns false.
	 */
	private int mStatus = VOICE_PLAY_STOP;
	private Context mContext;
	private String filePath;
	
	public VoiceUtil(Context context) {
		mContext = context;
		
	}

	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

	public void setmPlayer(MediaPlayer mPlayer) {
		this.mPlayer = mPlayer;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public void createPlayerIfNeed() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
		}
	}

	public boolean startPlay() {
		boolean started = false;
		if (filePath == null) {

		} else {
			createPlayerIfNeed();
			// From stopped, the file is loaded. Any exception leaves started false and releases
			// the half-built player, so the next call starts clean.
			if (mStatus == VOICE_PLAY_STOP) {

				try {

					mPlayer.setDataSource(filePath);
					mPlayer.prepare();
					mPlayer.start();
					mStatus = VOICE_PLAYING;
					started = true;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!started) {
					releasePlayer();
				}
			} else if (mStatus == VOICE_PLAY_PAUSE) {
				mPlayer.start();
				mStatus = VOICE_PLAYING;
				started = true;
			}
		}
		return started;
	}

	public boolean pausePlay() {
		boolean paused = true;
		// Returns false and leaves mStatus unchanged when there is no player or it is not
		// currently playing.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mStatus = VOICE_PLAY_PAUSE;
		} else {
			paused = false;
		}
		return paused;
	}

	/**
	 * Returning false tells MediaPlayer the error was not handled, which makes it call
	 * onCompletion, so an error also resets to stopped and releases the player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mStatus = VOICE_PLAY_STOP;
		releasePlayer();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}
	
	public void releasePlayer()
	{
		if(mPlayer != null)
		{
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	public void stopPlay()
	{
		if(mPlayer != null)
		{
			mPlayer.stop();

			releasePlayer();
			mStatus = VOICE_PLAY_STOP;
		}
	}
}
