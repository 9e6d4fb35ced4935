/*
 * Handles touches on a TextView that mixes clickable spans with plain text. On down it finds the
 * MyClickableSpan under the finger and greys it with a background span, or greys the whole view
 * when bFlag is set and no span was hit. On up it fires that span's onClick, or for a whole-view
 * press the listener's onActionClick, then strips the highlight. When built with a Context and
 * copy text, a down also posts a delayed runnable that opens a copy dialog. Vertical movement
 * beyond TOUCH_SLOP or lifting early cancels that runnable; once it has fired, the click on up is
 * suppressed.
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

public class UserInfoClickableTextViewOnTouchListener implements View.OnTouchListener{
	/**
	 * True when the current down landed inside a clickable span; resetData clears it after each up
	 * or cancel.
	 */
	private boolean find = false;
	private MyClickableSpan mClickableSpan;
	/**
	 * Set when the whole view was greyed on down, so up or cancel know to restore a transparent
	 * background.
	 */
	private boolean bTextColorChanged = false;
	
	private boolean bLongClick = false;
	
	private boolean bFlag;
	private OnActionMoreClickListener mClickListener;
	private int nActionPosition;
	private int nCommentPosition;
	private boolean bNeedLongClick = false;
	private Context mContext;
	private String strCopyContent;
	/**
	 * Vertical movement in pixels past which a pending copy is cancelled.
	 */
	private static int TOUCH_SLOP = 5;
	/**
	 * Press length in milliseconds before the copy dialog opens.
	 */
	private static final int LONG_CLICK_TIME = 1000;
	private int nDownX;
	private int nDownY;
	private int nTyp = 0;
	private long lDownTime = 0;
	/**
	 * True from a down until the pending copy is cancelled; it stays true after the copy runnable
	 * has fired, which blocks both click paths on up.
	 */
	private boolean bReadyToCopy = false;
	private Runnable copyRunnable ;
	
	/**
	 * @param flag
	 */
	public UserInfoClickableTextViewOnTouchListener(boolean flag){
		// Without a Context, bNeedLongClick stays false, so a down posts no copy timer.
		this.bFlag = flag;
	}
	
	/**
	 * 有长点击监听
	 * @param flag
	 * @param context
	 * @param strCopyContent
	 */
	public UserInfoClickableTextViewOnTouchListener(boolean flag,Context context ,String strCopyContent) {
		this.bFlag = flag;
		this.mContext = context;
		this.strCopyContent = strCopyContent;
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
	 * Supplies the positions passed to onActionClick when the whole view is tapped; there is no
	 * long-press copy.
	 */
	public UserInfoClickableTextViewOnTouchListener(boolean flag,OnActionMoreClickListener clickListener,int actionPosition,int commentPosition) {
		this.bFlag = flag;
		this.nActionPosition = actionPosition;
		this.nCommentPosition = commentPosition;
		this.mClickListener = clickListener;
	}
	
	
	/**
	 * Combines the whole-view click listener with the long-press copy dialog.
	 */
	public UserInfoClickableTextViewOnTouchListener(boolean flag,OnActionMoreClickListener clickListener,int actionPosition,int commentPosition,Context context ,String strCopyContent) {
		this.bFlag = flag;
		this.nActionPosition = actionPosition;
		this.nCommentPosition = commentPosition;
		this.mClickListener = clickListener;
		this.mContext = context;
		this.strCopyContent = strCopyContent;
		bNeedLongClick = true;
		copyRunnable = new Runnable() {
			
			@Override
			public void run() {
				copyToClipboard();
			}
		};
	}
	
	

	/**
	 * Called from the copy dialog's button: puts strCopyContent on the clipboard as plain text
	 * with an empty label and shows a toast. It does nothing if the Context or the text is null.
	 */
	public void onLongClick() {
		if(mContext != null && strCopyContent != null){
			ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("", strCopyContent));
			Toast.makeText(mContext, mContext.getString(R.string.copied), Toast.LENGTH_SHORT).show();
		}
    } 
	
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener must be attached to a TextView, or this cast throws.
		TextView tvClick = (TextView) v;
		Layout layout = tvClick.getLayout();
		// Before the first layout pass there are no lines to hit-test, so the event is left
		// unconsumed.
		if (layout == null) {
			return false;
		}
		
		// Converts the touch to layout coordinates by removing padding and adding scroll; e.g.
		// getX 120 with 16 px total left padding and no scroll gives x 104.
		int x = (int) event.getX() - tvClick.getTotalPaddingLeft() + v.getScrollX();
		int y = (int) event.getY() - tvClick.getTotalPaddingTop() + v.getScrollY();
		
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// valueOf returns the text itself when it is already a SpannableString, otherwise a copy;
		// span changes are shown by passing it back to setText.
		SpannableString value = SpannableString.valueOf(tvClick.getText());
		switch (event.getActionMasked()) {
		
		case MotionEvent.ACTION_DOWN:
			if(bNeedLongClick){
				// The down time lets up and cancel tell a short press from one that already opened
				// the copy dialog.
				lDownTime = System.currentTimeMillis();
				bReadyToCopy = true;
				tvClick.postDelayed(copyRunnable, LONG_CLICK_TIME);
			}
			nDownX = (int) event.getX();
			nDownY = (int) event.getY();
			

			
			// getSpans(off, off) also returns spans that only start or end at off. The check
			// below keeps spans that hold the character at off, from their first to their last.
			MyClickableSpan[] spans = value.getSpans(off, off, MyClickableSpan.class);
			int start = 0, end = 0;
			int findCount = 0;
			Log.i("test find count总数",spans.length+"");
			for(MyClickableSpan ds :spans){
				int cickStart = value.getSpanStart(ds);
				int cickEnd = value.getSpanEnd(ds);
				if(cickStart <= off && off < cickEnd )
				{
					find =true;
					mClickableSpan = ds;
					start = cickStart;
					end = cickEnd;
					findCount++;
					Log.i("test find count",findCount+"");
					break;
				}
			}
			
			// getOffsetForHorizontal clamps a tap past the end of a short line to the line's last
			// offset, so taps beyond the drawn width are not counted as hits; e.g. width 200 and x
			// 250 clears find.
			int right = (int) layout.getLineWidth(line);
			find = find & right >= x;
			if(find){
				// The highlight covers exactly the found span's range.
				BackgroundColorSpan ds = new BackgroundColorSpan(Color.parseColor("#CDC9C9"));
				value.setSpan(ds, start, end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tvClick.setText(value);
			}else if(bFlag){
				tvClick.setBackgroundColor(Color.parseColor("#cdc9c9"));
				bTextColorChanged = true;
			}
			
			Log.i("test find ", find+"");
			// Consuming the down is what makes the later move and up events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			Log.i("test click", "action_move");
			if(bReadyToCopy){
				// Only vertical distance is checked; horizontal drift keeps the copy pending.
				int delaY = (int) (event.getY() - nDownY);
                if (Math.abs(delaY) > TOUCH_SLOP) {
                	tvClick.removeCallbacks(copyRunnable);
                    bReadyToCopy = false;
                }
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.i("test click", "action_up");
			
			if(bNeedLongClick ){
				// An up before LONG_CLICK_TIME cancels the pending copy. After it, bReadyToCopy
				// remains true, so neither click below fires.
				if(System.currentTimeMillis() - lDownTime < LONG_CLICK_TIME){
					lDownTime = System.currentTimeMillis();
					
					tvClick.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
				}
			}
			if(bTextColorChanged){
				tvClick.setBackgroundColor(Color.TRANSPARENT);
				bTextColorChanged = false;
				if(mClickListener!=null&&!bLongClick&&!bReadyToCopy){
					// 1: 评论点击
					mClickListener.onActionClick(1, nActionPosition, nCommentPosition);
				}
			}
			if (find && mClickableSpan != null && !bReadyToCopy) {
				mClickableSpan.onClick();
			}
			// Every background span is removed and the text pushed back, which clears the down
			// highlight.
			resetData(value);
			tvClick.setText(value);
			
			break;
		case MotionEvent.ACTION_CANCEL: 
			// Cancel performs the same cleanup as up but fires no click.
			if(bTextColorChanged){
				tvClick.setBackgroundColor(Color.TRANSPARENT);
				bTextColorChanged = false;
			}
			if(bNeedLongClick ){
				if(System.currentTimeMillis() - lDownTime < LONG_CLICK_TIME){
					lDownTime = System.currentTimeMillis();
					
					tvClick.removeCallbacks(copyRunnable);
					bReadyToCopy = false;
				}
			}
			resetData(value);
			tvClick.setText(value);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Removes every BackgroundColorSpan in the text, not only the one added on down, and clears
	 * the per-gesture state.
	 */
	private void resetData(SpannableString value) {
		// 去掉背景
		
		BackgroundColorSpan[] spans = value.getSpans(0, value.length(), BackgroundColorSpan.class);
		for(BackgroundColorSpan bc:spans){
			value.removeSpan(bc);
		}
		find = false;
		bLongClick = false;
		mClickableSpan = null;

	}

	
	
	
	

    /**
     * Runs LONG_CLICK_TIME ms after a down unless it was cancelled. It shows a dialog whose copy
     * view dismisses it and calls onLongClick. An exception from show() is caught so it does not
     * escape the posted runnable.
     */
    private void copyToClipboard() {
    	if(mContext != null){
    		final Dialog dialog = new Dialog(mContext, R.style.dialog);
    		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_copy_to_clip_board, null);
    		TextView tvCopy = (TextView) v.findViewById(R.id.copy);
    		dialog.setContentView(v);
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
