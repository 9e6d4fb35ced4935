/*
 * A drop-down filter popup with eight rows, each of which maps to a fixed position from 0 to 7. A
 * row click reports its position through OnSubActionItemClickListener and highlights that row as
 * the current selection. The Activity constructor inflates the layout, routes every row to
 * onClick, and sets up a wrap-content, non-focusable, outside-touchable window. showAsDropDown
 * with a count struct shows the popup, refreshes the badges on the friends and relative rows, and
 * keeps a reference to that struct. onClick sends the friends and relative rows through a stored
 * login check, zeroes the matching count in the kept struct, then calls resetTextStatus to recolor
 * the labels and record mSelection.
 */
package com.fenbenex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.bean.ActionCountStruct;
import com.fenbenex.bean.CountInfo;

public class TabActionRightMenu extends PopupWindow implements View.OnClickListener{  
    
    /**
     * Kept as an Activity rather than a plain Context because onClick needs startActivity and
     * overridePendingTransition to open the login screen.
     */
    private Activity mContext;  
    private View mMenuView;

    private RelativeLayout rlActionAll;  
    private RelativeLayout rlActionFris;  
    private RelativeLayout rlActionRel;  
    private RelativeLayout rlActionCity;  
    private RelativeLayout rlActionMale;  
    private RelativeLayout rlActionFemale;  
    private RelativeLayout rlActionWhiteSpirit;  
    private RelativeLayout rlActionNotWhiteSpirit;  
    
    private TextView tvActionAll;  
    private TextView tvActionFris;  
    private TextView tvActionRel;  
    private TextView tvActionCity;  
    private TextView tvActionMale;  
    private TextView tvActionFemale;  
    private TextView tvActionWhiteSpirit;  
    private TextView tvActionNotWhiteSpirit;  
    
    private ImageView ivFriendTip;
    private TextView tvFriendNumTip;
    private TextView tvMyNumTip;
    
    private int mSelection = 0;  //默认选择全部
      
    /**
     * Struct from the last showAsDropDown(anchor, struct) call, or null. onClick writes count
     * resets into this same object, so the caller holding it sees them.
     */
    private ActionCountStruct mActionCountStruct;
	/**
	 * Receives positions from onClick. While it is null, no row click is reported and the
	 * highlight never moves, but the login redirect for the friends and relative rows still runs.
	 */
	private OnSubActionItemClickListener mItemClickListener;
	/**
	 * Holds the login token and its expired flag. Both are read again on every friends or relative
	 * click, so a login finished in the meantime takes effect without rebuilding the menu.
	 */
	private SharedPreferences mSettings;
	
    public TabActionRightMenu() {
	}  
  
    /**
     * Returns the position last recorded by resetTextStatus. It stays 0 until a row click reaches
     * a non-null listener.
     */
    public int getSelection() {
		return mSelection;
	}

	public TabActionRightMenu(Activity context) {  
        super(context);
        
        mContext = context;
        
        mSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
          
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated with a null parent, so the layout's root layout_ attributes are dropped. The
        // WRAP_CONTENT width and height set below decide the popup's size instead.
        mMenuView = inflater.inflate(R.layout.pop_tab_action_right, null);

        rlActionAll= (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_all);  
        rlActionFris = (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_friends);  
        rlActionRel = (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_relative);  
        rlActionCity= (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_city);  
        rlActionMale= (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_male);  
        rlActionFemale= (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_female);  
        rlActionWhiteSpirit= (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_white_spirit); 
        rlActionNotWhiteSpirit= (RelativeLayout) mMenuView.findViewById(R.id.rl_tab_action_sub_not_white_spirit);

        tvActionAll = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_all);  
        tvActionFris = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_friends);  
        tvActionRel = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_relative);  
        tvActionCity = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_city);    
        tvActionMale = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_male);  
        tvActionFemale = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_female);  
        tvActionWhiteSpirit = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_white_spirit);  
        tvActionNotWhiteSpirit = (TextView) mMenuView.findViewById(R.id.tv_tab_action_sub_not_white_spirit);  
        
        // The friends row badge is an image dot that shows only whether its count is above zero.
        // The relative row badge is a text view that shows the number itself.
        ivFriendTip = (ImageView) mMenuView.findViewById(R.id.iv_tab_action_sub_friends_tip); 
        tvFriendNumTip = (TextView) mMenuView.findViewById(R.id.iv_tab_action_sub_friends_tip_num);  
        tvMyNumTip = (TextView) mMenuView.findViewById(R.id.iv_tab_action_sub_relative_tip_num); 
        
        // All eight rows share this one listener, and onClick tells them apart by view id.
        rlActionAll.setOnClickListener(this);    
        rlActionFris.setOnClickListener(this);    
        rlActionRel.setOnClickListener(this);  
        rlActionCity.setOnClickListener(this);   
        rlActionMale.setOnClickListener(this); 
        rlActionFemale.setOnClickListener(this);   
        rlActionWhiteSpirit.setOnClickListener(this); 
        rlActionNotWhiteSpirit.setOnClickListener(this);  
  
        int h = context.getWindowManager().getDefaultDisplay().getHeight();  
        int w = context.getWindowManager().getDefaultDisplay().getWidth();  

        this.setContentView(mMenuView);  
          
        this.setWidth(LayoutParams.WRAP_CONTENT);  
          
        this.setHeight(LayoutParams.WRAP_CONTENT);  
          
        // Non-focusable, so focus and key input stay with the window underneath while the menu is
        // open.
        this.setFocusable(false);      
          
        // A non-null background, even a transparent one, is what lets a touch outside the popup
        // dismiss it on older platform versions.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
          
        this.setBackgroundDrawable(dw);  
          
        this.setOutsideTouchable(true);  
    }  
  
    public TabActionRightMenu(View mMenuView) {  
    }  
    

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}
    
    /**
     * Shows the popup first and then sets the badges. The badge views exist from construction, so
     * updating them after showing still redraws them. A null struct, or a struct with null count
     * info, hides both badges.
     */
    public void showAsDropDown(View anchor, ActionCountStruct actionCountStruct) {
    	
		super.showAsDropDown(anchor);

		mActionCountStruct = actionCountStruct;
		
		if(actionCountStruct != null && actionCountStruct.getCountinfo() != null) {
			CountInfo countInfo = actionCountStruct.getCountinfo();
			int friendNum = countInfo.getCount_friend();
			int myNum = countInfo.getCount_my();
			// Any friend count above zero shows the same dot, whether it is 1 or 500.
			if(friendNum > 0) {
				ivFriendTip.setVisibility(View.VISIBLE);
			} else {
				ivFriendTip.setVisibility(View.GONE);
			}
			
			if(myNum > 0) {
				// Counts above 99 are capped as text: 150 shows "99+", while 42 shows "42". A zero
				// or negative count clears the text and hides the badge.
				if(myNum > 99) {
					tvMyNumTip.setText("99+");
				} else {
					tvMyNumTip.setText(new StringBuilder(myNum + "").toString());
				}
				
				tvMyNumTip.setVisibility(View.VISIBLE);
			} else {
				tvMyNumTip.setText("");
				tvMyNumTip.setVisibility(View.GONE);
			}
		} else {
			tvFriendNumTip.setText("");
			tvFriendNumTip.setVisibility(View.GONE);
			ivFriendTip.setVisibility(View.GONE);
			
			tvMyNumTip.setText("");
			tvMyNumTip.setVisibility(View.GONE);
		}
    }
    

    @Override  
    public void onClick(View v) {  

        // Each case calls the listener first and then resetTextStatus, so the highlight only moves
        // when a listener is set.
        switch (v.getId()) {  
        case R.id.rl_tab_action_sub_all:  
        	if(mItemClickListener != null) {
				mItemClickListener.onSubActionItemClick(0);
				resetTextStatus(0);
			}
            break;  
        case R.id.rl_tab_action_sub_friends:  
        	// An empty token or a set expired flag opens the login screen with the push-up
        	// animation instead. In that case the listener is not called, the highlight stays on
        	// the previous row, and the counts are untouched.
        	String token = mSettings.getString("token", "");
    		boolean expired = mSettings.getBoolean("token_expired", false);

    		if (token.equals("") || expired) {
    			// 显示登录界面
    			Intent toLogin = new Intent(mContext, LoginActivity.class);
    			mContext.startActivity(toLogin);
    			mContext.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    		} else {
    			if(mItemClickListener != null) {
    				
					// Zeroes the friend count and recomputes sum from the two counts. For example,
					// friend 3, my 5, sum 8 becomes 0, 5, 5. This happens before the listener
					// call, so the listener already sees the reset.
					if(mActionCountStruct != null && mActionCountStruct.getCountinfo() != null) {
						mActionCountStruct.getCountinfo().setCount_friend(0);
						mActionCountStruct.getCountinfo().setSum(mActionCountStruct.getCountinfo().getCount_friend() + mActionCountStruct.getCountinfo().getCount_my());
					}
					
    				mItemClickListener.onSubActionItemClick(1);
    				resetTextStatus(1);
    			}
    		}
            break;  
        case R.id.rl_tab_action_sub_relative:  
        	// Same login check as the friends row, reusing the local variables declared in that
        	// case.
        	token = mSettings.getString("token", "");
    		expired = mSettings.getBoolean("token_expired", false);

    		if (token.equals("") || expired) {
    			// 显示登录界面
    			Intent toLogin = new Intent(mContext, LoginActivity.class);
    			mContext.startActivity(toLogin);
    			mContext.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    		} else {
    			if(mItemClickListener != null) {
    				
					// Zeroes the my count and recomputes sum. For example, friend 3, my 5, sum 8
					// becomes 3, 0, 3. A badge shown already is not redrawn until showAsDropDown
					// runs again.
					if(mActionCountStruct != null && mActionCountStruct.getCountinfo() != null) {
						mActionCountStruct.getCountinfo().setCount_my(0);
						mActionCountStruct.getCountinfo().setSum(mActionCountStruct.getCountinfo().getCount_friend() + mActionCountStruct.getCountinfo().getCount_my());
					}
					
    				mItemClickListener.onSubActionItemClick(2);
    				resetTextStatus(2);
    			}
    		}
            break;  
        case R.id.rl_tab_action_sub_city:  
        	// The remaining rows need no login and change no counts; each one reports its fixed
        	// position and then highlights itself.
        	if(mItemClickListener != null) {
				mItemClickListener.onSubActionItemClick(3);
				resetTextStatus(3);
			}
            break;  
        case R.id.rl_tab_action_sub_male:  
        	if(mItemClickListener != null) {
				mItemClickListener.onSubActionItemClick(4);
				resetTextStatus(4);
			}
            break;  
        case R.id.rl_tab_action_sub_female:  
        	if(mItemClickListener != null) {
				mItemClickListener.onSubActionItemClick(5);
				resetTextStatus(5);
			}
            break;  
        case R.id.rl_tab_action_sub_white_spirit:  
        	if(mItemClickListener != null) {
				mItemClickListener.onSubActionItemClick(6);
				resetTextStatus(6);
			}
            break;  
        case R.id.rl_tab_action_sub_not_white_spirit:  
        	if(mItemClickListener != null) {
				mItemClickListener.onSubActionItemClick(7);
				resetTextStatus(7);
			}
            break;  
        default:  
            break;  
        }  
  
    } 
    
    /**
     * Records position as mSelection, then paints that row's label in #ff6551 and the other seven
     * in #666666. A position outside 0 to 7 matches no case, so only mSelection changes and the
     * colors stay as they were.
     */
    private void resetTextStatus(int position) {
    	mSelection = position;
		switch(position) {
			case 0 :
				tvActionAll.setTextColor(Color.parseColor("#ff6551"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 1 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#ff6551"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 2 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#ff6551"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 3 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#ff6551"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 4 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#ff6551"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 5 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#ff6551"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 6 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#ff6551"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				break;
			case 7 :
				tvActionAll.setTextColor(Color.parseColor("#666666"));
				tvActionFris.setTextColor(Color.parseColor("#666666"));
				tvActionRel.setTextColor(Color.parseColor("#666666"));
				tvActionCity.setTextColor(Color.parseColor("#666666"));
				tvActionMale.setTextColor(Color.parseColor("#666666"));
				tvActionFemale.setTextColor(Color.parseColor("#666666"));
				tvActionWhiteSpirit.setTextColor(Color.parseColor("#666666"));
				tvActionNotWhiteSpirit.setTextColor(Color.parseColor("#ff6551"));
				break;
		}
    }
	
    /**
     * Replaces any earlier listener. Passing null stops clicks from being reported and from moving
     * the highlight.
     */
    public void setOnItemClickListener(OnSubActionItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}
	
	/**
	 * Positions follow the row order in onClick: 0 all, 1 friends, 2 relative, 3 city, 4 male, 5
	 * female, 6 white_spirit, 7 not_white_spirit.
	 */
	public interface OnSubActionItemClickListener {
		public void onSubActionItemClick(int position);
	}
  
}
