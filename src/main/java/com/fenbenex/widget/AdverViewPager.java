/*
 * A ViewPager that moves itself one page forward every five seconds from a background thread and
 * reports taps on the current page to a listener. autoAdver starts a thread that posts
 * ADVER_AUTO_RUN messages carrying the target page in arg1. The Handler built in init receives
 * them and calls setCurrentItem. stopAutoAdver ends that loop and must follow a call to autoAdver,
 * since it interrupts the thread autoAdver created. Touch handling claims every event, decides
 * when the parent may take over a drag at either end, and turns a short down-to-up movement into
 * an onAdverClick call.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class AdverViewPager extends ViewPager {
    /**
     * The message code the worker posts, matched in handleMessage.
     */
    private static final int ADVER_AUTO_RUN=0;
    /**
     * Loop condition of the worker thread; stopAutoAdver sets it false.
     */
    private boolean bAdverAuto = true;//广告自动切换
    /**
     * The worker posts a page change only while this is true.
     */
    private boolean bContinue = true;//广告页继续轮播
    private Handler mHandler;
    private Thread autoThread;
    /**
     * Page index the worker will post next; starting at 0 makes the first post show page 0.
     */
    private int adverStep = 0;
    OnAdverClickListener onSingleTouchListener;
    /**
     * downP holds the ACTION_DOWN position and curP the latest event position, so move and up
     * events compare against where the touch began.
     */
    PointF downP = new PointF();
    PointF curP = new PointF();


    public AdverViewPager(Context context) {
        super(context);
        init();
    }

    public AdverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void autoAdver() { //自动任务
        bAdverAuto = true;
        autoThread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (bAdverAuto) {
                    if (getChildCount() > 0 && bContinue) {
                        try {
                            // The page change goes through mHandler rather than calling
                            // setCurrentItem here, so the view is changed on the handler's thread
                            // instead of this worker thread.
                            Message msg = mHandler.obtainMessage(ADVER_AUTO_RUN);
                            msg.arg1 = adverStep;
                            mHandler.sendMessage(msg);
                            // The next page is the current one plus one, wrapping to 0 at the
                            // adapter page count. With 3 pages on page 2, the next post goes to
                            // page 0.
                            adverStep = getCurrentItem() + 1;
                            if (getAdapter() == null || adverStep >= getAdapter().getCount())
                                adverStep = 0;
                            // Waits 5000 ms between pages; an interrupt from stopAutoAdver ends
                            // the wait early, and the loop then sees bAdverAuto false and exits.
                            Thread.sleep(5*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
        autoThread.start();
    }

    public void stopAutoAdver(){
        bAdverAuto=false;
        // Interrupting wakes the thread from its sleep so it stops without waiting out the five
        // seconds.
        autoThread.interrupt();
    }

    private void init() {
        // A Handler made with no Looper argument is bound to the thread that constructs this view,
        // and setCurrentItem runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ADVER_AUTO_RUN:
                        setCurrentItem(msg.arg1);
                        break;
                }
            }
        };

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch, taps included, to this pager's onTouchEvent instead of
        // to its child pages.
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        curP.x = ev.getX();
        curP.y = ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 记录按下时的坐标
            downP.x = ev.getX();
            downP.y = ev.getY();
        }

        // On a move, the parent is allowed to intercept only when the drag leads off either end.
        // On the first page a rightward drag is released to the parent and a leftward one kept. On
        // the page at getChildCount()-1 a leftward drag is released. Every other page keeps the
        // drag.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {

            if(getCurrentItem()==0){
                // With a single child, any drag may be taken by the parent.
                if(getChildCount()==1){//只有一个点击可以划开
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    if(downP.x<curP.x){//手指向右滑动
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else{//手指对左滑动
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }else if(getCurrentItem()==getChildCount()-1){
                if(downP.x>curP.x){//手指向左滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }else{
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }



        // Under 25 px of travel on both axes counts as a tap. Down at (100,200) and up at
        // (110,215) is a tap on the current page. The event is still passed to ViewPager so
        // any partial scroll is settled.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 移动距离很小时视为单击
            if (Math.abs(downP.x - curP.x) < 25 &&
                    Math.abs(downP.y - curP.y) < 25) {

                // The tap reports the index of the page showing now.
                onSingleTouch(getCurrentItem());

                return super.onTouchEvent(ev);
            } else {

                // Travel of 25 px or more is only logged; no click is reported.
                Log.i("test2 delta x=", Math.abs(downP.x - curP.x) + "");
                Log.i("test2 delta y=", Math.abs(downP.y - curP.y) + "");
            }
        }

        return super.onTouchEvent(ev);
    }

    public void onSingleTouch(int position) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onAdverClick(position);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public void setOnAdverClickListener(OnAdverClickListener onSingleTouchListener){
        this.onSingleTouchListener = onSingleTouchListener;
    }
    public interface OnAdverClickListener {
        public void onAdverClick(int position);
    }
}
