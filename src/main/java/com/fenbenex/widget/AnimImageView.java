/*
 * An ImageView that plays a voice file with MediaPlayer and runs a frame animation on its
 * background while the sound plays. create sets the animated background, builds a Wi-Fi lock and,
 * if the file exists, passes the action to StartCommand. create must run before play or stop,
 * because both use the lock it builds. Playing from Stopped calls playNextSong, which prepares the
 * player asynchronously. onPrepared then starts the animation and playback. Completion, a stop
 * request or an error set mState to Stopped and free the player and lock through relaxResources.
 * The state is a VoiceButton.State that callers read through getMediaPlayState.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenbenex.R;

import java.io.File;
import java.io.IOException;

public class AnimImageView extends ImageView implements
		OnCompletionListener, OnPreparedListener, OnErrorListener {
	static final String TAG = "AnimImageView";
	private AnimationDrawable animation;

	// 播放声音
	public static final String ACTION_URL = "com.example.android.musicplayer.action.URL";
	/**
	 * StartCommand acts only on ACTION_PLAY and ACTION_STOP; any other action string does nothing.
	 */
	public static final String ACTION_PLAY = "com.example.android.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE = "com.example.android.musicplayer.action.PAUSE";
	public static final String ACTION_STOP = "com.example.android.musicplayer.action.STOP";
	public static final String ACTION_SKIP = "com.example.android.musicplayer.action.SKIP";
	public static final String ACTION_REWIND = "com.example.android.musicplayer.action.REWIND";
	// MediaPlayer 对象
	MediaPlayer mPlayer = null;
	VoiceButton.State mState = VoiceButton.State.Stopped;
	WifiLock mWifiLock;
	boolean mIsStreaming = false;
	public final float DUCK_VOLUME = 0.1f;
	private File voiceFile = null;
	private Context mContext;

	/**
	 * Only this constructor and create store mContext; the three-argument constructor leaves it
	 * null until create runs.
	 */
	public AnimImageView(Context context, AttributeSet attrs)

	{
		super(context, attrs);
		Log.i(TAG, "AnimImageView(Context context, AttributeSet attrs): ");
		mContext = context;

	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyle)

	{
		super(context, attrs, defStyle);
		Log.i(TAG, "AnimImageView(Context context, AttributeSet attrs, int defStyle): ");

	}

	/**
	 * A reused player is reset to the idle state so setDataSource can be called on it again. A new
	 * player holds a partial wake lock during playback and reports prepared, completion and error
	 * events to this view.
	 */
	void createMediaPlayerIfNeeded() {
		if (mPlayer == null) {
			Log.i(TAG, " mPlayer为空，初始化。。。"+"MediaPlayer ");
			mPlayer = new MediaPlayer();
			mPlayer.setWakeMode(mContext,
					PowerManager.PARTIAL_WAKE_LOCK);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
		} else
			mPlayer.reset();
	}

	private void initialise() {
		this.setBackgroundResource(R.anim.voice_from_icon_anim);
	}

	public void create(Context context, String voicefilestring, String action) {
		Log.i(TAG, "debug: Creating service");
		this.mContext = context;
		initialise();
		mWifiLock = ((WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

		voiceFile = new File(voicefilestring);
		// A missing file shows a toast and nothing plays.
		if (voiceFile != null && voiceFile.exists()) {
			StartCommand(action);
		} else {
			Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	public void StartCommand(String action) {
		// action must be non-null, since equals is called on it.
		if (action.equals(ACTION_PLAY))
			processPlayRequest();
		else if (action.equals(ACTION_STOP))
			processStopRequest();
	}

	/**
	 * In Playing or Preparing a play request is ignored; Paused resumes without preparing again.
	 */
	void processPlayRequest() {
		if (mState == VoiceButton.State.Stopped) {
			Log.i(TAG, "mState:"+"processPlayRequest "+VoiceButton.State.Stopped);
			playNextSong(null);
		} else if (mState == VoiceButton.State.Paused) {
			Log.i(TAG, "mState:"+"processPlayRequest "+VoiceButton.State.Paused);
			mState = VoiceButton.State.Playing;
			configAndStartMediaPlayer();
		}
	}

	public void processStopRequest() {
		// A stop during Preparing has no effect, because only Playing and Paused are checked.
		if (mState == VoiceButton.State.Playing
				|| mState == VoiceButton.State.Paused) {
			mState = VoiceButton.State.Stopped;
			// 释放所有播放器资源
			Log.i(TAG, "processStopRequest 释放资源");

			Destroy();
		}
	}

	/**
	 * false keeps the MediaPlayer for reuse by createMediaPlayerIfNeeded; the Wi-Fi lock is
	 * released in both cases if held.
	 */
	void relaxResources(boolean releaseMediaPlayer) {
		// 先停止播放器，然后释放它
		if (releaseMediaPlayer && mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}

		// 释放wifi
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}

	}

	// 播放我们加载的数据
	void configAndStartMediaPlayer() {
		// Acts as a toggle: if sound is already playing, the call stops it and frees everything
		// instead of starting.
		if (mPlayer.isPlaying()) {
			// 如果已经在播放，则停止
			processStopRequest();
		} else // 否则开始播放
		{
			mPlayer.start();
		}
	}

	// 得到当前状态
	public VoiceButton.State getMediaPlayState() {
		return mState;
	}

	void playNextSong(String manualUrl) {
		// The state is Stopped while the source is set up, so an IOException leaves it Stopped.
		mState = VoiceButton.State.Stopped;

		relaxResources(false); // 释放除MediaPlayer以外的资源

		try {
			if (manualUrl != null) {
				// URL was provided manually (take our best guess on the
				// type of the content)
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(manualUrl);
				// Only http: or https: sources count as streaming and take the Wi-Fi lock; the
				// null argument from processPlayRequest always plays the local file.
				mIsStreaming = manualUrl.startsWith("http:")
						|| manualUrl.startsWith("https:");
			} else {
				mIsStreaming = false; // playing a locally available song
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(voiceFile.getAbsolutePath());
			}

			// Stays Preparing until onPrepared fires, because prepareAsync returns before the
			// player is ready.
			mState = VoiceButton.State.Preparing;
			mPlayer.prepareAsync();

			// 如果是流媒体，则启动wifi锁定，确保wifi始终保持打开的状态
			if (mIsStreaming)
				mWifiLock.acquire();
			else if (mWifiLock.isHeld())
				mWifiLock.release();
		} catch (IOException ex) {
			Log.e("MusicService",
					"IOException playing next song: " + ex.getMessage());
			ex.printStackTrace();
			Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		processStopRequest();
		stopAnimation();

	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// The animation starts only once the sound is ready, so a failed prepare never animates.
		startAnimation();
		mState = VoiceButton.State.Playing;
		configAndStartMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra="
				+ String.valueOf(extra));
		mState = VoiceButton.State.Stopped;
		relaxResources(true);
		// Returning true keeps MediaPlayer from calling onCompletion afterwards, so the animation
		// is stopped here.
		if (animation != null) {
			stopAnimation();
		}
		return true; // true indicates we handled the error
	}

	private void startAnimation() {
		animation = new AnimationDrawable();
		// The animation used is the background set by initialise; a background of another type
		// makes this cast throw.
		animation = (AnimationDrawable) this.getBackground();
		animation.start();
	}

	/**
	 * Requires animation to have been set by startAnimation. Afterwards the background becomes the
	 * static voice icon.
	 */
	private void stopAnimation() {
		if (animation.isRunning()) {
			animation.stop();
		}
		this.setBackgroundResource(R.drawable.chatfrom_voice_playing);
	}

	/**
	 * Full teardown: the player is released and set to null, the lock is freed and the static icon
	 * is restored.
	 */
	public void Destroy() {
		mState = VoiceButton.State.Stopped;
		relaxResources(true);
		stopAnimation();
	}

}
