/*
 * Wraps the AnimImageView inflated from the btn_voice layout in a clickable RelativeLayout and
 * forwards the playback calls to it.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.fenbenex.R;

public class VoiceButton extends RelativeLayout {
	private Context mContext;
	private AnimImageView ivVoice;

	/**
	 * Values returned through getMediaPlayState, which come from the inner image view.
	 */
	public enum State {
		Stopped, Preparing, Playing, Paused
	}

	public static final String ACTION_URL = "com.example.android.musicplayer.action.URL";
	public static final String ACTION_PLAY = "com.example.android.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE = "com.example.android.musicplayer.action.PAUSE";
	public static final String ACTION_STOP = "com.example.android.musicplayer.action.STOP";
	public static final String ACTION_SKIP = "com.example.android.musicplayer.action.SKIP";
	public static final String ACTION_REWIND = "com.example.android.musicplayer.action.REWIND";

	public VoiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this button, so the
	 * lookup must follow inflate.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.btn_voice, this, true);
		ivVoice = (AnimImageView) findViewById(R.id.iv_voice);
		this.setClickable(true);
	}

	/**
	 * Passes the context stored at construction along with the url and action; every constructor
	 * sets ivVoice first.
	 */
	public void create(String url, String requestedAction) {
		ivVoice.create(mContext, url, requestedAction);
	}

	public State getMediaPlayState() {
		return ivVoice.getMediaPlayState();
	}

	public void processStopRequest() {
		ivVoice.processStopRequest();
	}

	public void destroy() {
		ivVoice.Destroy();
	}
}
