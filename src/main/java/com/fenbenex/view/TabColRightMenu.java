/*
 * Shows a drop-down popup with a "create" row and eleven numbered column rows, and reports which
 * row the user tapped. The Activity constructor inflates the popup layout, looks up every row
 * container and its label, and registers this object as the click handler of each row. It then
 * sizes the popup to half the display height. A tap goes through onClick to the registered
 * OnSubColItemClickListener as an index, and resetTextStatus then stores that index in mSelection
 * and recolors the labels so only the chosen one is highlighted. Taps have no effect until
 * setOnItemClickListener has been called, and the last chosen index can be read back through
 * getSelection.
 */
package com.fenbenex.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.ActionCountStruct;

/**
 * A PopupWindow that also handles clicks on all of its own rows, so a single onClick serves every
 * row by switching on the id of the tapped view.
 */
public class TabColRightMenu extends PopupWindow implements View.OnClickListener
{
    private Activity mContext;
    private SharedPreferences mSettings;
    private View     mMenuView;
    private LinearLayout llContainer;

    /**
     * Clickable row containers; in onClick, rlCreateCol and each of rlCol0 to rlCol10 map to one
     * fixed index.
     */
    private RelativeLayout rlCreateCol;
    private RelativeLayout rlCol0;
    private RelativeLayout rlCol1;
    private RelativeLayout rlCol2;
    private RelativeLayout rlCol3;
    private RelativeLayout rlCol4;
    private RelativeLayout rlCol5;
    private RelativeLayout rlCol6;
    private RelativeLayout rlCol7;
    private RelativeLayout rlCol8;
    private RelativeLayout rlCol9;
    private RelativeLayout rlCol10;

    /**
     * Labels inside the rows that resetTextStatus recolors; tvColN sits in the row that is
     * reported as index N.
     */
    private TextView tvCol0;
    private TextView tvCol1;
    private TextView tvCol2;
    private TextView tvCol3;
    private TextView tvCol4;
    private TextView tvCol5;
    private TextView tvCol6;
    private TextView tvCol7;
    private TextView tvCol8;
    private TextView tvCol9;
    private TextView tvCol10;

    /**
     * Index of the highlighted column, 0 before any tap; after a handled tap it is 0 to 10 for a
     * numbered row and also 0 for the create row.
     */
    private int mSelection = 0;

    public TabColRightMenu()
    {

    }

    /**
     * Builds the working popup; every findViewById below reads from the layout inflated here, so
     * the lookups must stay after the inflate call.
     */
    public TabColRightMenu(Activity context)
    {
        super(context);

        mContext = context;
        mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout size is not applied; the width and
        // height set on the popup further down decide its size.
        mMenuView = inflater.inflate(R.layout.pop_tab_col_right, null);
        llContainer = (LinearLayout)mMenuView.findViewById(R.id.ll_tab_container);

        // The casts expect each of these ids to be a RelativeLayout in pop_tab_col_right; an id
        // that is missing from the layout yields null and fails at the setOnClickListener call
        // below.
        rlCreateCol = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_create_col);
        rlCol0 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_0);
        rlCol1 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_1);
        rlCol2 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_2);
        rlCol3 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_3);
        rlCol4 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_4);
        rlCol5 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_5);
        rlCol6 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_6);
        rlCol7 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_7);
        rlCol8 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_8);
        rlCol9 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_9);
        rlCol10 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_10);

        // All rows share this object as their listener, so adding a row means registering it here
        // and adding a matching case in onClick.
        rlCreateCol.setOnClickListener( this );
        rlCol0.setOnClickListener( this );
        rlCol1.setOnClickListener( this );
        rlCol2.setOnClickListener( this );
        rlCol3.setOnClickListener( this );
        rlCol4.setOnClickListener( this );
        rlCol5.setOnClickListener( this );
        rlCol6.setOnClickListener( this );
        rlCol7.setOnClickListener( this );
        rlCol8.setOnClickListener( this );
        rlCol9.setOnClickListener( this );
        rlCol10.setOnClickListener( this );

        // Labels are looked up separately from their rows because resetTextStatus recolors the
        // text views themselves, not the row containers.
        tvCol0 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_0);
        tvCol1 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_1);
        tvCol2 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_2);
        tvCol3 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_3);
        tvCol4 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_4);
        tvCol5 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_5);
        tvCol6 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_6);
        tvCol7 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_7);
        tvCol8 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_8);
        tvCol9 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_9);
        tvCol10 = (TextView)mMenuView.findViewById(R.id.tv_tab_col_10);


        // The popup height is half the display height in pixels, e.g. a display 1920 pixels tall
        // gives a popup 960 pixels tall, while the width follows the content.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();

        // The inflated view becomes the popup content; it must be set before showAsDropDown is
        // called or nothing is shown.
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(h / 2);
        // Not focusable, so the window underneath keeps input focus while the popup is open. The
        // transparent background is set together with outside-touchable so touches outside the
        // popup can dismiss it without drawing a visible frame.
        this.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }

    public TabColRightMenu(View mMenuView)
    {

    }

    /**
     * Returns the index stored by the most recent handled tap; showing or dismissing the popup
     * does not change it.
     */
    public int getSelection()
    {
        return mSelection;
    }

    /**
     * Anchors the popup below the given view using PopupWindow's default offsets.
     */
    public void showAsDropDown(View anchor)
    {
        super.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, ActionCountStruct actionCountStruct)
    {
        super.showAsDropDown(anchor);
    }

    /**
     * Maps the tapped row to an index, -1 for the create row and 0 to 10 for numbered rows. The
     * listener is notified first and the highlight is updated after it, so a listener that calls
     * getSelection during the callback still sees the previous index. If no listener is set, a tap
     * does nothing: no callback, no recolor and no change to mSelection.
     */
    @Override
    public void onClick(View v)
    {
        rlCreateCol = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_create_col);
        rlCol0 = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_col_0);

        switch (v.getId())
        {
        // The create row reports -1 to the listener but passes 0 to resetTextStatus, so afterwards
        // column 0 is highlighted and getSelection returns 0.
        case R.id.rl_tab_create_col:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(-1);
                resetTextStatus(0);
            }
            break;
        }

        // From here on, each numbered row passes the same number to the listener and to
        // resetTextStatus, e.g. row 4 reports 4 and highlights tvCol4.
        case R.id.rl_tab_col_0:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(0);
                resetTextStatus(0);
            }
            break;
        }

        case R.id.rl_tab_col_1:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(1);
                resetTextStatus(1);
            }
            break;
        }
        case R.id.rl_tab_col_2:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(2);
                resetTextStatus(2);
            }
            break;
        }
        case R.id.rl_tab_col_3:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(3);
                resetTextStatus(3);
            }
            break;
        }
        case R.id.rl_tab_col_4:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(4);
                resetTextStatus(4);
            }
            break;
        }
        case R.id.rl_tab_col_5:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(5);
                resetTextStatus(5);
            }
            break;
        }
        case R.id.rl_tab_col_6:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(6);
                resetTextStatus(6);
            }
            break;
        }
        case R.id.rl_tab_col_7:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(7);
                resetTextStatus(7);
            }
            break;
        }
        case R.id.rl_tab_col_8:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(8);
                resetTextStatus(8);
            }
            break;
        }
        case R.id.rl_tab_col_9:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(9);
                resetTextStatus(9);
            }
            break;
        }
        case R.id.rl_tab_col_10:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubColItemClick(10);
                resetTextStatus(10);
            }
            break;
        }

        // Taps on views with any other id fall through here and are ignored.
        default:
            break;
        }
    }

    /**
     * Stores the index, then paints the matching label in the highlight color and the other ten in
     * the normal grey. Every case sets all eleven labels, so the result does not depend on which
     * label was highlighted before.
     */
    private void resetTextStatus(int theIndex)
    {
        mSelection = theIndex;

        // Example: index 3 paints tvCol3 "#ff6551" and paints tvCol0 to tvCol2 and tvCol4 to
        // tvCol10 "#666666".
        switch (theIndex)
        {
        case 0:{
            tvCol0.setTextColor(Color.parseColor("#ff6551"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 1:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#ff6551"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 2:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#ff6551"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 3:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#ff6551"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 4:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#ff6551"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 5:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#ff6551"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 6:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#ff6551"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 7:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#ff6551"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 8:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#ff6551"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 9:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#ff6551"));
            tvCol10.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 10:{
            tvCol0.setTextColor(Color.parseColor("#666666"));
            tvCol1.setTextColor(Color.parseColor("#666666"));
            tvCol2.setTextColor(Color.parseColor("#666666"));
            tvCol3.setTextColor(Color.parseColor("#666666"));
            tvCol4.setTextColor(Color.parseColor("#666666"));
            tvCol5.setTextColor(Color.parseColor("#666666"));
            tvCol6.setTextColor(Color.parseColor("#666666"));
            tvCol7.setTextColor(Color.parseColor("#666666"));
            tvCol8.setTextColor(Color.parseColor("#666666"));
            tvCol9.setTextColor(Color.parseColor("#666666"));
            tvCol10.setTextColor(Color.parseColor("#ff6551"));
            break;
        }

        // An index outside 0 to 10 is still stored in mSelection above, but no label color
        // changes.
        default:
            break;
        }
    }

    /**
     * Receives row taps; it stays null until setOnItemClickListener is called, and while it is
     * null onClick ignores every tap.
     */
    private OnSubColItemClickListener mItemClickListener;

    /**
     * Replaces any earlier listener; passing null turns row taps off again.
     */
    public void setOnItemClickListener(OnSubColItemClickListener itemClickListener)
    {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Callback for row taps, called before the highlight changes.
     */
    public interface OnSubColItemClickListener
    {
        /**
         * thePosition is -1 for the create row or 0 to 10 for the numbered rows.
         */
        public void onSubColItemClick(int thePosition);
    }
}
