/*
 * Shows a three-row drop-down popup offering all, female and male choices, and reports the tapped
 * row as index 0, 1 or 2. The Activity constructor inflates the layout, makes this object the
 * click handler of each row, and sizes the popup to its content. onClick notifies the registered
 * listener, and resetTextStatus then stores the index and highlights only the chosen label. Taps
 * have no effect until setOnItemClickListener has been called.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.ActionCountStruct;

public class TabWineFriRightMenu extends PopupWindow implements View.OnClickListener
{
    private Activity mContext;
    private SharedPreferences mSettings;
    private View     mMenuView;

    private RelativeLayout rlAll;
    private RelativeLayout rlFemale;
    private RelativeLayout rlMale;

    private TextView tvAll;
    private TextView tvFemale;
    private TextView tvMale;

    /**
     * Last chosen index: 0 before any tap, then 0 for all, 1 for female and 2 for male.
     */
    private int mSelection = 0;

    public TabWineFriRightMenu()
    {

    }

    public TabWineFriRightMenu(Activity context)
    {
        super(context);

        mContext = context;
        mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every row and label lookup below reads from this inflated layout, so they must come
        // after it.
        mMenuView = inflater.inflate(R.layout.pop_tab_wine_fri_right, null);

        rlAll = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_all);
        rlFemale = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_female);
        rlMale = (RelativeLayout)mMenuView.findViewById(R.id.rl_tab_male);

        tvAll = (TextView)mMenuView.findViewById(R.id.tv_tab_all);
        tvFemale = (TextView)mMenuView.findViewById(R.id.tv_tab_female);
        tvMale = (TextView)mMenuView.findViewById(R.id.tv_tab_male);

        rlAll.setOnClickListener( this);
        rlFemale.setOnClickListener( this);
        rlMale.setOnClickListener( this);


        context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();

        // Width and height both follow the inflated content; the transparent background together
        // with outside-touchable lets touches outside the popup dismiss it.
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }

    public TabWineFriRightMenu(View mMenuView)
    {

    }

    public int getSelection()
    {
        return mSelection;
    }

    public void showAsDropDown(View anchor)
    {
        super.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, ActionCountStruct actionCountStruct)
    {
        super.showAsDropDown(anchor);
    }

    /**
     * Notifies the listener before recoloring, so getSelection inside the callback still returns
     * the previous index. With no listener set, a tap changes neither the colors nor mSelection.
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
        case R.id.rl_tab_all:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubWineFriItemClick(0);
                resetTextStatus(0);
            }
            break;
        }
        case R.id.rl_tab_female:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubWineFriItemClick(1);
                resetTextStatus(1);
            }
            break;
        }
        case R.id.rl_tab_male:{
            if (mItemClickListener != null)
            {
                mItemClickListener.onSubWineFriItemClick(2);
                resetTextStatus(2);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Paints the chosen label "#ff6551" and the other two "#666666", e.g. index 1 highlights
     * tvFemale and greys tvAll and tvMale. Each case sets all three labels, so the earlier state
     * does not matter.
     */
    private void resetTextStatus(int theIndex)
    {
        mSelection = theIndex;

        switch (theIndex)
        {
        case 0:{
            tvAll.setTextColor(Color.parseColor("#ff6551"));
            tvFemale.setTextColor(Color.parseColor("#666666"));
            tvMale.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 1:{
            tvAll.setTextColor(Color.parseColor("#666666"));
            tvFemale.setTextColor(Color.parseColor("#ff6551"));
            tvMale.setTextColor(Color.parseColor("#666666"));
            break;
        }

        case 2:{
            tvAll.setTextColor(Color.parseColor("#666666"));
            tvFemale.setTextColor(Color.parseColor("#666666"));
            tvMale.setTextColor(Color.parseColor("#ff6551"));
            break;
        }

        // Any other index is still stored in mSelection but leaves the colors unchanged.
        default:
            break;
        }
    }

    /**
     * Null until setOnItemClickListener is called; setting null again makes taps do nothing.
     */
    private OnSubWineFriItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnSubWineFriItemClickListener itemClickListener)
    {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnSubWineFriItemClickListener
    {
        /**
         * thePosition is 0 for all, 1 for female and 2 for male.
         */
        public void onSubWineFriItemClick(int thePosition);
    }
}
