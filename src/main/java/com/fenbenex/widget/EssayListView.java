/*
 * A ListView that closes an attached PopupWindow as soon as the list is dragged. setPopWind stores
 * the popup. onTouchEvent dismisses it on any ACTION_MOVE while it is showing, then passes the
 * event to ListView so scrolling goes on as usual.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

public class EssayListView extends ListView {


    private PopupWindow mPopWind;

    public EssayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EssayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EssayListView(Context context) {
        super(context);
    }

    /**
     * Passing null turns the dismiss-on-drag behaviour off.
     */
    public void setPopWind(PopupWindow popWind){
        mPopWind=popWind;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if(mPopWind!=null&&mPopWind.isShowing())
                mPopWind.dismiss();
                break;

        }

        return super.onTouchEvent(ev);
    }
}
