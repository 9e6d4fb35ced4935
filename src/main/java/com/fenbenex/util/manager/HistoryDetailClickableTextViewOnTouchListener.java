/*
 * Handles touches on a history-detail TextView. A press on a MyClickableSpan highlights that span
 * and, on release, calls the span's onClick(). A press elsewhere can tint the whole view and
 * report onActionClick to the adapter listener. The constructors that take a context and copy text
 * also arm a long press: ACTION_DOWN posts copyRunnable for LONG_CLICK_TIME, which opens a dialog
 * whose copy button puts strCopyContent on the clipboard. The fields carry state from ACTION_DOWN
 * to the later MOVE, UP or CANCEL events, and resetData clears the per-gesture part at the end of
 * each gesture.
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
import com.fenbenex.adapter.HistoryDetailAdapter;

public class HistoryDetailClickableTextViewOnTouchListener implements View.OnTouchListener {

    private int          nDownX;
    private int          nDownY;
    /**
     * Set when ACTION_DOWN lands inside a clickable span, and kept until resetData runs at
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean      find             = false;
    /**
     * True while the whole view carries the pressed background, which happens only when bFlag is
     * set and no span was hit.
     */
    private boolean      bTextColorChanged = false;
    /**
     * When true, a press outside any span tints the view and, with a listener, reports a row click
     * on release.
     */
    private boolean      bFlag;
    private boolean      bLongClick       = false;
    /**
     * Set only by the constructors that take a context and copy text; every piece of long-press
     * timing in onTouch is gated on it.
     */
    private boolean      bNeedLongClick = false;
    private int          nTyp = 0;
    private long         lDownTime       = 0;
    
    /**
     * These two positions are handed back unchanged to onActionClick, so the adapter can tell
     * which row and comment was tapped.
     */
    private int nActionPosition;
    private int nCommentPosition;
	private MyClickableSpan mClickableSpan;
	private HistoryDetailAdapter.OnActionMoreClickListener mClickListener;
	private Context mContext;
	private String strCopyContent;

	private static final int LONG_CLICK_TIME  = 1000;
    private static int TOUCH_SLOP       = 5;
    /**
     * True from ACTION_DOWN until the press is released early or moves too far vertically. If it
     * is still true at ACTION_UP, the long press has fired and both click paths are suppressed.
     */
    private boolean bReadyToCopy = false;

    
    public HistoryDetailClickableTextViewOnTouchListener(boolean flag) {
        this.bFlag = flag;
    }
    
    public HistoryDetailClickableTextViewOnTouchListener(boolean flag, Context context, String copyContent) {

        this.bFlag = flag;
        mContext = context;
        strCopyContent = copyContent;
        bNeedLongClick = true;        
        // Only this constructor and the other copy-enabled one build the runnable, so it stays
        // null whenever bNeedLongClick is false.
        copyRunnable = new Runnable() {
			@Override
			public void run() {
				copyToClipboard();
				
			}
		};
    }

    public HistoryDetailClickableTextViewOnTouchListener(boolean flag, HistoryDetailAdapter.OnActionMoreClickListener listener, int actionPosition, int commentPosition) {
        this.bFlag = flag;
        nActionPosition  = actionPosition;
        nCommentPosition = commentPosition;
        mClickListener = listener;
    }
    
    public HistoryDetailClickableTextViewOnTouchListener(boolean flag, HistoryDetailAdapter.OnActionMoreClickListener listener, int actionPosition, int commentPosition, Context context, String copyContent) {

        this.bFlag = flag;
        nActionPosition  = actionPosition;
        nCommentPosition = commentPosition;
        mClickListener = listener;
        mContext = context;
        strCopyContent = copyContent;
        bNeedLongClick = true;
        
        copyRunnable = new Runnable() {
			
			@Override
			public void run() {
				copyToClipboard();
				
			}
		};
    }
    
    private Runnable copyRunnable;
    
    /**
     * Called from the copy dialog's button. It copies strCopyContent as plain text and shows a
     * toast, and does nothing without a context or text.
     */
    public void onLongClick() {
    	if (mContext != null){
    		if (strCopyContent != null) {
    			ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    			clip.setPrimaryClip(ClipData.newPlainText("", strCopyContent));
    			Toast.makeText(mContext, mContext.getString(R.string.copied), Toast.LENGTH_SHORT).show();
    		} 		  		
    	}
    		
    }
 
    @Override
    public boolean onTouch(View v, MotionEvent event) {
       boolean ret = false;
       // The layout is null before the view has been laid out; the event is then not consumed.
       Layout layout = ((TextView) v).getLayout();      

       if(layout == null) return ret;
       
       // Converts the touch point into layout coordinates by removing padding and adding scroll.
       // For example, x 30 with left padding 10 and no scroll gives 20.
       final int nX = (int) event.getX() - ((TextView) v).getTotalPaddingLeft() + v.getScrollX();
       final int nY = (int) event.getY() - ((TextView) v).getTotalPaddingTop() + v.getScrollY();
       final TextView tv = (TextView) v;
       int nLine = layout.getLineForVertical(nY);//获得当前X,Y下所属于第几行
       int nOffset = layout.getOffsetForHorizontal(nLine, nX); //获得某一行中被点击的字符的下标
       // A fresh spannable copy of the current text; each branch edits it and writes it back with
       // setText.
       SpannableString value = SpannableString.valueOf(tv.getText());
       
       switch (event.getActionMasked()) {
       case MotionEvent.ACTION_DOWN:
                                      
               // Starts the long-press timer. If the finger stays down without moving after
               // LONG_CLICK_TIME, the runnable opens the copy dialog.
               if(bNeedLongClick) {
            	   lDownTime = System.currentTimeMillis();
            	   bReadyToCopy = true;
            	   tv.postDelayed(copyRunnable, LONG_CLICK_TIME);
        	   }
 
               nDownX = (int)event.getX();
               nDownY = (int)event.getY();
               
               int nStart = 0;
               int nEnd = 0;
               int i = 0;               
               // getSpans also returns spans that only end at nOffset. The test below keeps
               // spans that start at or before it and end after it. For a span [4,9), offsets
               // 4..8 match, while 9 does not.
               MyClickableSpan[] links = value.getSpans(nOffset, nOffset, MyClickableSpan.class);
               
               Log.i("test find count总数", links.length + "");
               
               // Takes the first span that passes the range test; nStart and nEnd keep its bounds
               // for the highlight.
               for (MyClickableSpan mLink : links) {
                   {                       
                       int nSpanStart = value.getSpanStart(mLink);
                       int nSpanEnd   = value.getSpanEnd(mLink);
                       if ((nSpanStart <= nOffset) && (nOffset < nSpanEnd)) {
                           find = true;
                           mClickableSpan = mLink;
                           nStart = nSpanStart;
                           nEnd   = nSpanEnd;
                           Log.i("test find count", (++i) + "");
                           break;
                       }                       
                   }
               }       
               
               int nTextLineWidth = (int) layout.getLineWidth(nLine);
               find = find & ( nTextLineWidth >= nX );
               
               if(find) {
            	   
	               BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor("#CDC9C9"));
	               // Gray highlight over the span's range; resetData removes it at the end of the
	               // gesture.
	               value.setSpan(span, nStart, nEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	               tv.setText(value);
            	   
               } 
               else {
            	   if(bFlag) {
            		   tv.setBackgroundColor(Color.parseColor("#cdc9c9"));
            		   bTextColorChanged = true;
            	   }
               }
               
               Log.i("test find ", find + "");
               
               // Consuming ACTION_DOWN is what makes the view deliver the later MOVE, UP and
               // CANCEL events to this listener.
               return true;
 
       case MotionEvent.ACTION_MOVE:
    	   
    	  Log.i("test click", "action_move");
    	   
          // Only vertical movement is checked. More than TOUCH_SLOP pixels from the down point
          // cancels the pending copy dialog, so a 6 px drag cancels it and a 5 px drag does not.
          if(bReadyToCopy){   			   

  			int deltaY = (int) (event.getY() - nDownY);

         	if(Math.abs(deltaY) > TOUCH_SLOP){
        		tv.removeCallbacks(copyRunnable);
        		bReadyToCopy = false;
        	}
         }       
               
          break;
    	   
       // A cancelled gesture undoes the view tint and any pending copy timer, but never fires a
       // click.
       case MotionEvent.ACTION_CANCEL:
    	   
    	   if(bTextColorChanged) {
    		   tv.setBackgroundColor(Color.TRANSPARENT);
    		   bTextColorChanged = false;
    	   }
    	   
    	   if(bNeedLongClick) {
           	   long lUpTime = System.currentTimeMillis();
           	   // Before LONG_CLICK_TIME the runnable has not run yet, so it is removed; after that
           	   // it has already run and bReadyToCopy stays true.
           	   if(lUpTime - lDownTime < LONG_CLICK_TIME) 
           	   {
           		   lDownTime = System.currentTimeMillis();
           		   tv.removeCallbacks(copyRunnable);
           		   bReadyToCopy = false;
           	   }                      
       	   }
    	   
           resetData(value);
           tv.setText(value);
    	   
    	   break;
    	   
       case MotionEvent.ACTION_UP:    	   
    	   
          Log.i("test click", "action_up");
              
          if(bNeedLongClick) {
          	   long lUpTime = System.currentTimeMillis();
          	   // The same check as in ACTION_CANCEL, but here it decides whether the release
          	   // counts as a tap. After a 1200 ms press bReadyToCopy stays true, so neither click
          	   // below fires.
          	   if(lUpTime - lDownTime < LONG_CLICK_TIME) 
          	   {
          		   lDownTime = System.currentTimeMillis();
          		   tv.removeCallbacks(copyRunnable);
          		   bReadyToCopy = false;
          	   }                      
      	  }
          
               
          if(bTextColorChanged) {
        	  tv.setBackgroundColor(Color.TRANSPARENT);
        	  bTextColorChanged = false;
               // The row click goes to the adapter only for a plain tap on the view outside any
               // span.
               if(mClickListener != null && !bLongClick && !bReadyToCopy) {
            	   mClickListener.onActionClick(1, nActionPosition, nCommentPosition);
               }
              
          }
          
          // Span clicks are delivered here rather than through ClickableSpan's onClick(View),
          // which does nothing in MyClickableSpan.
          if(find && mClickableSpan != null && !bReadyToCopy){
        	  mClickableSpan.onClick();
          }

         
         // Strips the highlight and clears find and mClickableSpan so the next gesture starts
         // fresh.
         resetData(value);
         tv.setText(value);
         
         
        
         break;

}          
       // MOVE, UP and CANCEL return false; only ACTION_DOWN is consumed.
       return ret;
    }
 

    /**
     * Removes every BackgroundColorSpan in the text, not only the one added on ACTION_DOWN, and
     * clears the per-gesture fields. The caller must call setText with the value for the removal
     * to show.
     */
    private void resetData(SpannableString value){
    	BackgroundColorSpan[] spans = value.getSpans(0, value.length(), BackgroundColorSpan.class);
        
        for(BackgroundColorSpan span: spans) {
        	value.removeSpan(span);
        }
             
        find = false;
        bLongClick = false;
        mClickableSpan = null;
    	
    }
    

  /**
   * Runs on the UI thread through postDelayed and shows a dialog whose copy button dismisses it
   * and calls onLongClick to write the clipboard. Any exception thrown by show() is swallowed.
   */
  private void copyToClipboard(){
	   
		if (mContext != null){
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_copy_to_clip_board, null);

			TextView tvCopy = (TextView)v.findViewById(R.id.copy);
			dialog.setContentView(v);
			
			tvCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onLongClick();
				}
			});
			
			try{
				dialog.show();
			}catch(Exception e){}
			
	  }
  }

}
