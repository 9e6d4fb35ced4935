/*
 * Makes MyClickableSpan ranges in a TextView tappable with a grey press highlight. ACTION_DOWN
 * locates and highlights the span under the finger, or greys the whole view when no span is hit
 * and bFlag is set. ACTION_UP then invokes the span's onClick or
 * OnActionMoreClickListener.onActionClick and strips the highlight. When a context and content are
 * given, holding the press for LONG_CLICK_TIME opens a dialog that copies the content to the
 * clipboard. Hit and timer state lives in fields shared across the events of one gesture.
 */
package com.fenbenex.util.manager;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenex.R;
import com.fenbenex.bean.OnActionMoreClickListener;

public class ClickableTextViewOnTouchListener1 implements View.OnTouchListener {

	/**
	 * Milliseconds after ACTION_DOWN before copyRunnable fires. The same value decides on up or
	 * cancel whether the timer is still pending.
	 */
	private static final int LONG_CLICK_TIME = 1000; // 长按时间

	/**
	 * Largest vertical movement, in pixels, that keeps the pending copy alive.
	 */
	private static int TOUCH_SLOP = 5;

	/**
	 * Whether the down event landed on a span within its line's drawn width. resetData clears it.
	 */
	private boolean find = false;
	private MyClickableSpan mClickableSpan;

	/**
	 * Enables greying the whole background, and the action click on release, for presses that miss
	 * every span.
	 */
	private boolean bFlag;

	private boolean bTextColorChanged = false;// 背景色是否已改变

	private int nDownX, nDownY;

	private boolean bLongClick = false;

	/**
	 * Only the constructors taking a context and content set this. It enables the long-press copy
	 * timer.
	 */
	private boolean bNeedLongClick = false;

	private int nTyp = 0;

	private long lDownTime = 0;
	/**
	 * Stays true while the copy timer may still fire or has fired. While it is true, ACTION_UP
	 * suppresses span and action clicks.
	 */
	private boolean bReadyToCopy = false;
	private String strCopyContent;
	private android.content.Context mContext;

	private Runnable copyRunnable;

	private OnActionMoreClickListener mClickListener;

	private int nActionPosition, nCommentPosition;

	public ClickableTextViewOnTouchListener1(boolean bFlag) {
		this.bFlag = bFlag;
	}

	/**
	 * Long-press copy only, with no action listener.
	 */
	public ClickableTextViewOnTouchListener1(boolean bFlag,
			android.content.Context context, String content) {
		this.bFlag = bFlag;
		mContext = context;
		strCopyContent = content;
		bNeedLongClick = true;
		copyRunnable = new Runnable() {

			@Override
			public void run() {
				copyToClipboard();
			}
		};
		copyRunnable = new Runnable() {

			@Override
			public void run() {
				copyToClipboard();
			}
		};
	}

	/**
	 * Action clicks only; no copy timer is armed.
	 */
	public ClickableTextViewOnTouchListener1(boolean bFlag,
			OnActionMoreClickListener selelistener, int position,
			int nCommentPosition) {
		this.bFlag = bFlag;
		nActionPosition = position;
		this.nCommentPosition = nCommentPosition;
		mClickListener = selelistener;
	}

	/**
	 * Both action clicks and long-press copy.
	 */
	public ClickableTextViewOnTouchListener1(boolean bFlag,
			OnActionMoreClickListener selelistener, int position,
			int nCommentPosition, android.content.Context context, String content) {
		this.bFlag = bFlag;
		nActionPosition = position;
		this.nCommentPosition = nCommentPosition;
		mClickListener = selelistener;
		mContext = context;
		strCopyContent = content;
		bNeedLongClick = true;
		copyRunnable = new Runnable() {

			@Override
			public void run() {
				copyToClipboard();
			}
		};
	}

	/**
	 * Puts strCopyContent on the clipboard as plain text and shows a toast. It is skipped if the
	 * context or the content is null.
	 */
	public void onLongClick() {
		if (mContext != null && strCopyContent != null) {
			ClipboardManager cm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("", strCopyContent);
			cm.setPrimaryClip(mClipData);
			Toast.makeText(mContext, mContext.getString(R.string.copied), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Layout layout = ((TextView) v).getLayout();
		// An unlaid-out TextView has no layout yet, so the event is left unconsumed.
		if (layout == null)
			return false;

		// Converts the touch point to layout space. For example, getY 30 with top padding 8 and
		// scrollY 20 gives y 42.
		int x = (int) event.getX() - ((TextView) v).getTotalPaddingLeft() + v.getScrollX();
		int y = (int) event.getY() - ((TextView) v).getTotalPaddingTop() + v.getScrollY();
		TextView tv = (TextView) v;
		// 根据点击的位置获得点击的字符位置
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// The text is wrapped or reused as a SpannableString, and edits are applied back with
		// setText.
		SpannableString spannable = SpannableString.valueOf(tv.getText());

		switch (event.getActionMasked()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// Arms the copy dialog to appear after LONG_CLICK_TIME.
			if (bNeedLongClick) {
				lDownTime = System.currentTimeMillis();
				bReadyToCopy = true;
				tv.postDelayed(copyRunnable, LONG_CLICK_TIME);
			}

			nDownX = (int) event.getX();
			nDownY = (int) event.getY();
			// A zero-length query also matches spans ending at off, so the loop keeps only a span
			// whose bounds really contain off, taking the first one.
			MyClickableSpan[] spans = spannable.getSpans(off, off,
					MyClickableSpan.class);
			int start = 0, end = 0;
			int nCount = 0;
			Log.i("test find count总数",
					new StringBuilder(String.valueOf(spans.length)).toString());
			for (MyClickableSpan span : spans) {
				int spanStart = spannable.getSpanStart(span);
				int spanEnd = spannable.getSpanEnd(span);
				// The span end is excluded. For a span of 4..9, offsets 4 to 8 select it.
				if (spanStart <= off && off < spanEnd) {
					find = true;
					mClickableSpan = span;
					start = spanStart;
					end = spanEnd;
					nCount++;
					Log.i("test find count",
							new StringBuilder(String.valueOf(nCount)).toString());
					break;
				}
			}

			// A tap right of the text still maps to the line's last character, so the hit is
			// discarded when x exceeds the line width.
			int nTextLineWidth = (int) layout.getLineWidth(line);
			find &= nTextLineWidth >= x;

			if (find) {
				BackgroundColorSpan bgspan = new BackgroundColorSpan(
						Color.parseColor("#CDC9C9"));
				spannable.setSpan(bgspan, start, end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(spannable);
			} else {
				if (bFlag) {
					tv.setBackgroundColor(Color.parseColor("#cdc9c9"));
					bTextColorChanged = true;
				}
			}
			Log.i("test find ", new StringBuilder(String.valueOf(find))
					.toString());
			// Consuming the down means the TextView's own onTouchEvent does not see it.
			return true;
		case MotionEvent.ACTION_MOVE:
			Log.i("test click", "action_move");
			if (bReadyToCopy) {
				// Only vertical distance counts. For example, a move from 100 to 94 is 6 pixels,
				// which cancels the copy.
				int delaY = (int) (event.getY() - nDownY);
				if (Math.abs(delaY) > TOUCH_SLOP) {
					tv.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.i("test click", "action_up");
			if (bNeedLongClick) {
				// A release within 1000 ms cancels the timer. A longer hold leaves bReadyToCopy
				// true, which blocks the clicks below.
				if ((System.currentTimeMillis() - lDownTime) < LONG_CLICK_TIME) {
					lDownTime = System.currentTimeMillis();
					tv.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
				}
			}

			// Releases a whole-view press and reports it as an action click.
			if (bTextColorChanged) {
				tv.setBackgroundColor(Color.TRANSPARENT);
				bTextColorChanged = false;
				if (mClickListener != null && !bLongClick && !bReadyToCopy) {
					mClickListener.onActionClick(1, nActionPosition,
							nCommentPosition);
				}
			}

			if (find) {
				if (null != mClickableSpan && !bReadyToCopy) {
					mClickableSpan.onClick();
				}
			}

			// Strips all BackgroundColorSpans from the text and resets the hit state before the
			// text is reapplied.
			resetData(spannable);
			tv.setText(spannable);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel restores the background and the timer the same way as an up, without
			// clicking.
			if (bTextColorChanged) {
				tv.setBackgroundColor(Color.TRANSPARENT);
				bTextColorChanged = false;
			}

			if (bNeedLongClick) {
				if ((System.currentTimeMillis() - lDownTime) < LONG_CLICK_TIME) {
					lDownTime = System.currentTimeMillis();
					tv.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
				}
			}
			resetData(spannable);
			tv.setText(spannable);
			break;
		}

		// Move, up and cancel are not consumed, so the TextView's own handling also runs.
		return false;
	}

	private void resetData(SpannableString spannable) {
		BackgroundColorSpan[] backSpans = spannable.getSpans(0,
				spannable.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan span : backSpans) {
			spannable.removeSpan(span);
		}
		find = false;
		bLongClick = false;
		mClickableSpan = null;
	}

	/**
	 * Runs from postDelayed on the view's thread. Tapping copy dismisses the dialog and then
	 * copies, and if show throws, the exception is swallowed and no dialog is shown.
	 */
	private void copyToClipboard() {
		if (mContext != null) {
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_copy_to_clip_board, null);
			TextView tvCopy = (TextView) view.findViewById(R.id.copy);
			dialog.setContentView(view);
			tvCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onLongClick();
				}
			});
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}
}
