/*
 * Handles touches on a TextView so that MyClickableSpan ranges inside it can be tapped, with a
 * grey highlight while they are pressed. On ACTION_DOWN it finds the span under the finger and
 * highlights that range; if no span is hit and bFlag is set, it greys the whole view instead. On
 * ACTION_UP it calls the span's onClick or reports an action click to the listener, then removes
 * the highlight. Instances built with a context and content also post copyRunnable after
 * LONG_CLICK_TIME, which opens a copy-to-clipboard dialog. Fields carry state from the down event
 * to the later events of the same gesture.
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
import com.fenbenex.adapter.MainActionAdapter1;

public class ClickableTextViewOnTouchListener implements View.OnTouchListener {

	/**
	 * The delay in milliseconds before copyRunnable runs. ACTION_UP and ACTION_CANCEL compare the
	 * time elapsed since the down event against it.
	 */
	private static final int LONG_CLICK_TIME = 1000; // 长按时间

	/**
	 * Pixels of vertical movement allowed before the pending copy is cancelled. Horizontal
	 * movement is not checked.
	 */
	private static int TOUCH_SLOP = 5;

	/**
	 * True when ACTION_DOWN hit a MyClickableSpan that lies inside the drawn width of its line.
	 * resetData clears it.
	 */
	private boolean find = false;
	private MyClickableSpan mClickableSpan;

	/**
	 * When true, a press that misses every span greys the view's background, and the following
	 * ACTION_UP reports an action click.
	 */
	private boolean bFlag;

	private boolean bTextColorChanged = false;// 背景色是否已改变

	private int nDownX, nDownY;

	private boolean bLongClick = false;

	/**
	 * Set only by the constructors that receive a context and content. It turns on the long-press
	 * copy timer.
	 */
	private boolean bNeedLongClick = false;

	private int nTyp = 0;

	private long lDownTime = 0;
	/**
	 * True from ACTION_DOWN until the finger lifts before LONG_CLICK_TIME or moves past
	 * TOUCH_SLOP. While it is true, ACTION_UP fires no clicks.
	 */
	private boolean bReadyToCopy = false;
	private String strCopyContent;
	private android.content.Context mContext;

	private Runnable copyRunnable;

	private MainActionAdapter1.OnActionMoreClickListener mClickListener;

	/**
	 * Passed unchanged to onActionClick.
	 */
	private int nActionPosition, nCommentPosition;

	public ClickableTextViewOnTouchListener(boolean bFlag) {
		this.bFlag = bFlag;
	}

	/**
	 * Turns on long-press copy of content, but no action listener is set.
	 */
	public ClickableTextViewOnTouchListener(boolean bFlag,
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
	 * Reports action clicks to the listener and has no long-press copy.
	 */
	public ClickableTextViewOnTouchListener(
			boolean bFlag,
			MainActionAdapter1.OnActionMoreClickListener selelistener,
			int position, int nCommentPosition) {
		this.bFlag = bFlag;
		nActionPosition = position;
		this.nCommentPosition = nCommentPosition;
		mClickListener = selelistener;
	}

	/**
	 * Sets up both action clicks and long-press copy.
	 */
	public ClickableTextViewOnTouchListener(
			boolean bFlag,
			MainActionAdapter1.OnActionMoreClickListener selelistener,
			int position, int nCommentPosition,
			android.content.Context context, String content) {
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
	 * Copies strCopyContent as plain text with an empty label and shows a toast. It does nothing
	 * when the context or the content is null.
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
		// The layout is null before the TextView has been laid out, so the event is not consumed.
		if (layout == null)
			return false;

		// Turns the touch point into layout coordinates by removing the padding and adding the
		// scroll. For example, a touch at x 50 with padding 10 and scroll 0 gives x 40.
		int x = (int) event.getX() - ((TextView) v).getTotalPaddingLeft() + v.getScrollX();
		int y = (int) event.getY() - ((TextView) v).getTotalPaddingTop() + v.getScrollY();
		TextView tv = (TextView) v;
		// 根据点击的位置获得点击的字符位置
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// valueOf can return the view's own text or a copy, so each change is sent back with
		// setText.
		SpannableString spannable = SpannableString.valueOf(tv.getText());

		switch (event.getActionMasked()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// Starts the long-press timer; the runnable shows the copy dialog unless it is removed
			// first.
			if (bNeedLongClick) {
				lDownTime = System.currentTimeMillis();
				bReadyToCopy = true;
				tv.postDelayed(copyRunnable, LONG_CLICK_TIME);
			}

			// These are raw event coordinates, and only nDownY is compared later, against the raw
			// getY in ACTION_MOVE.
			nDownX = (int) event.getX();
			nDownY = (int) event.getY();
			// Querying the empty range off..off also returns spans that merely end at off, so the
			// loop re-checks the bounds and keeps the first span that really contains off.
			MyClickableSpan[] spans = spannable.getSpans(off, off,
					MyClickableSpan.class);
			int start = 0, end = 0;
			int nCount = 0;
			Log.i("test find count总数",
					new StringBuilder(String.valueOf(spans.length)).toString());
			for (MyClickableSpan span : spans) {
				int spanStart = spannable.getSpanStart(span);
				int spanEnd = spannable.getSpanEnd(span);
				// The start bound is inclusive and the end bound exclusive. For a span of
				// 4..9, offsets 4 to 8 match and 9 does not.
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

			// Tapping past the end of a short line still snaps to its last character, so the hit
			// is dropped when x is beyond the line width. For example, a line width of 120 and x
			// of 200 gives find false.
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
			// Consuming the down keeps the TextView's own onTouchEvent from handling it.
			return true;
		case MotionEvent.ACTION_MOVE:
			Log.i("test3 click dddd", "11111");
			if (bReadyToCopy) {
				Log.i("test3 click", "22222");
				// For example, with nDownY at 100 and getY at 108, the move is 8 pixels, which is
				// more than 5, so the copy is cancelled.
				int delaY = (int) (event.getY() - nDownY);
				if (Math.abs(delaY) > TOUCH_SLOP) {
					tv.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
					Log.i("test3 click", "333333");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.i("test click", "action_up");
			if (bNeedLongClick) {
				// A lift before 1000 ms cancels the pending copy. After a full hold the runnable
				// has already run and bReadyToCopy stays true, so the clicks below are skipped.
				if ((System.currentTimeMillis() - lDownTime) < LONG_CLICK_TIME) {
					lDownTime = System.currentTimeMillis();
					tv.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
				}
			}

			// The case where the whole view was greyed because no span was hit.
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

			// Removes every BackgroundColorSpan in the text, not only the one added on the down
			// event, and clears the hit state.
			resetData(spannable);
			tv.setText(spannable);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture gets the same cleanup but fires no clicks.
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

		// Returning false for move, up and cancel lets the TextView's own onTouchEvent handle them
		// too.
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
	 * Runs on the view's thread through postDelayed. The dialog's copy button dismisses it and
	 * calls onLongClick, and any exception from show is ignored, so then no dialog appears.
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
