/*
 * Builds the drop-down account menu shown from the action bar and routes taps on its rows to other
 * screens. The constructor inflates the layout, binds ten clickable rows to onClick, and sets the
 * window to half the screen width plus 50 pixels, with a transparent background and dismissal on
 * outside touch. Callers show it with showAsDropDown, optionally passing the private-letter
 * counts, or refresh it in place with updataUi. Both read the login state from the private
 * "settings" preferences to fill the name and avatar, set the unread badge from the count struct,
 * and show the update indicator from the application's bUpdate flag. The count struct is kept
 * between calls so that opening the letter screen can zero it.
 */
package com.fenbenex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.UserPrivateCountStruct;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.FeedBackActivity;
import com.fenbenex.myinfo.MyColActivity;
import com.fenbenex.myinfo.MyFavActivity;
import com.fenbenex.myinfo.PrivateLetterActivity;
import com.fenbenex.myinfo.SettingMenuActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Acts as its own click listener for every row, so all navigation lives in onClick and is chosen
 * by the tapped row's view id.
 */
public class AbMoreSubMenu extends PopupWindow implements View.OnClickListener{

	/** 上下文环境对象 */
	private Activity mContext;
	
	/** 视图对象 */
	private View mMenuView;
	/** 头像 */
	private ImageView ivAvatar;
	/** 用户昵称 */
	private TextView tvUserName;
	/** 版本更新提示 */
	private ImageView ivVersionCheckTip;
	/** 私信新数提示 */
	private TextView tvLetterNumTip;
	/** 个人资料展开区 */
	private LinearLayout llSubUserInfo;
	/** 私信展开区 */
	private LinearLayout llSubLetter;
	/** 博文展开区 */
	private LinearLayout llSubEssay;
	/** 收藏展开区 */
	private LinearLayout llSubCollection;
	/** 好友展开区 */
	private LinearLayout llSubFav;
	/** 设置展开区 */
	private LinearLayout llSubSettings;
	/** 意见反馈展开区 */
	private LinearLayout llSubFeedback;
	/** 缓存清理展开区 */
	private LinearLayout llSubCache;
	/** 评分展开区 */
	private LinearLayout llSubScore;
	/** 版本更新展开区 */
	private LinearLayout llSubVersion;

	/** 系统设置类 */
	private SharedPreferences mSettings;

	/** 用户统计信息 */
	private UserPrivateCountStruct mUserPrivateCountStruct;

	/** MyApplication类 */
	private MyApplication app;

	/** ImageLoader初始化类 */
	private DisplayImageOptions mDisOptions;

	/**
	 * 构造函数
	 * @param context 上下文对象
	 */
	public AbMoreSubMenu(Activity context) {
		super(context);
		
		// The layout is inflated with no parent because the popup window becomes its container
		// through setContentView below.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        //获取自定义布局文件pop_actionbar_sub.xml的视图  
        mMenuView = inflater.inflate(R.layout.pop_actionbar_sub, null);
        mContext = context;
		// All login state the menu shows or checks comes from this preference file. It is reread
		// on every click and every show, so a login or logout made in another screen appears
		// without rebuilding the popup.
		mSettings = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
        ivAvatar = (ImageView) mMenuView.findViewById(R.id.iv_user_avatar);
        tvUserName = (TextView) mMenuView.findViewById(R.id.tv_user_name);
        ivVersionCheckTip = (ImageView) mMenuView.findViewById(R.id.iv_actionbar_sub_version_check_tip);
        tvLetterNumTip = (TextView) mMenuView.findViewById(R.id.iv_actionbar_sub_letter_tip_num);
        llSubUserInfo = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_user_info);
        llSubLetter = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_letter);
        llSubEssay = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_essay);
        llSubCollection = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_collection);
        llSubFav = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_fav);
        llSubSettings = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_settings);
        llSubFeedback = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_feedback);
        llSubCache = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_cache_clean);
        llSubScore = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_score);
        llSubVersion = (LinearLayout) mMenuView.findViewById(R.id.ll_actionbar_sub_version_check);
        
        //设置按钮监听  
        llSubUserInfo.setOnClickListener(this);
        llSubLetter.setOnClickListener(this);
        llSubEssay.setOnClickListener(this);
        llSubCollection.setOnClickListener(this);
        llSubFav.setOnClickListener(this);
        llSubSettings.setOnClickListener(this);
        llSubFeedback.setOnClickListener(this);
        llSubCache.setOnClickListener(this);
        llSubScore.setOnClickListener(this);
        llSubVersion.setOnClickListener(this);
        // The display width in pixels sets the popup width below. For example, a 1080-pixel-wide
        // screen gives 1080/2 + 50 = 590 pixels, while the height follows the content.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        //设置弹出窗体的View  
        setContentView(mMenuView);  
        //设置弹出窗体的宽  
        setWidth(w/2 + 50);  
        //设置弹出窗体的高  
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        setFocusable(true);  
        //实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹出窗体的背景  
        setBackgroundDrawable(dw);  
        //设置点击窗口外边窗口消失  
        this.setOutsideTouchable(true);
        
        // The application object supplies the bUpdate flag that decides whether the version-update
        // indicator is visible.
        app = (MyApplication) mContext.getApplication();
        
        // Built once and reused for every avatar load in updataUi and showAsDropDown. Loading,
        // empty-URI and failed avatars therefore all show the same placeholder that is used when
        // logged out.
        mDisOptions =
				new DisplayImageOptions.Builder().showStubImage(R.drawable.collection_loading_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.collection_loading_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.collection_loading_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
	}

	/**
	 * Login state is read fresh on every tap. Missing keys default to an empty string or false,
	 * and the gated rows treat an empty string as logged out.
	 */
	@Override
	public void onClick(View v) {
		String token = mSettings.getString("token", "");//默认为空
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);//默认为false
		String userName = mSettings.getString("username", "");//默认为空
		String userId = mSettings.getString("user_id", "");//默认为空
		switch(v.getId()){
		case R.id.ll_actionbar_sub_user_info://个人资料
			// The profile row has the strictest check: besides a non-empty, unexpired token it
			// needs a stored username and user id. If any one is missing, the user is sent to log
			// in with the slide-up animation.
			if(token.equals("") || tokenExpired || userName.equals("") || userId.equals("")){
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}else{
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				mContext.startActivity(intent);
			}
			// Each navigation row dismisses the popup after starting its activity, whichever
			// branch ran.
			dismiss();
			break;
		case R.id.ll_actionbar_sub_letter://私信
			// Unlike the profile row, only the token and its expiry flag are checked here.
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}else{
				Intent intent = new Intent(mContext, PrivateLetterActivity.class);
				mContext.startActivity(intent);
				// The struct is the caller's own object, so zeroing new_msg changes it for the
				// caller too. The next updataUi or four-argument showAsDropDown given this object
				// then hides the badge.
				if(mUserPrivateCountStruct != null && mUserPrivateCountStruct.getCount_private() != null){
					mUserPrivateCountStruct.getCount_private().setNew_msg(0);//置为无新信息
				}
			}
			dismiss();
			break;
		case R.id.ll_actionbar_sub_essay://博文
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}else{
				// Opens the same UserInfoActivity as the profile row, but behind the looser
				// token-only check.
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				mContext.startActivity(intent);
			}
			dismiss();
			break;
		case R.id.ll_actionbar_sub_collection://收藏
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(mContext, LoginActivity.class);
				// This row and the friends row open LoginActivity without the slide-up transition
				// used by the other gated rows.
				mContext.startActivity(intent);
			}else{
				// The user id goes to the collection screen as an extra. It can be empty, since
				// this branch checks only the token.
				String strUserId = mSettings.getString("user_id", "");//默认为空
				Intent intent = new Intent(mContext, MyColActivity.class);
				intent.putExtra("user_id", strUserId);
				mContext.startActivity(intent);
			}
			dismiss();
			break;
		case R.id.ll_actionbar_sub_fav://好友
			if(token.equals("") || tokenExpired){
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, MyFavActivity.class);
				mContext.startActivity(intent);
			}
			dismiss();
			break;
		case R.id.ll_actionbar_sub_settings://设置
			// The settings and feedback rows open with no login check at all.
			Intent intent = new Intent(mContext, SettingMenuActivity.class);
			mContext.startActivity(intent);
			dismiss();
			break;
		case R.id.ll_actionbar_sub_feedback://意见反馈
			Intent intent_feedback = new Intent(mContext, FeedBackActivity.class);
			mContext.startActivity(intent_feedback);
			dismiss();
			break;
		// Unlike the rows above, cache cleaning leaves the popup open, so the toast appears while
		// the menu is still showing.
		case R.id.ll_actionbar_sub_cache_clean://缓存清理
			// Only the image loader's disc cache is cleared; avatars already held in its memory
			// cache stay there.
			ImageLoader.getInstance().clearDiscCache();
			// The int cast applies to 1 + random * 3, which lies in [1, 4). It truncates to 1, 2
			// or 3, so the toast is posted after 1000, 2000 or 3000 ms.
			v.postDelayed(new Runnable() {//模拟缓存清理等待耗时
				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getString(R.string.cache_clean_success),Toast.LENGTH_SHORT).show();
				}
			}, (int)(1 + Math.random() * (3 - 1 + 1)) * 1000);
			break;
		case R.id.ll_actionbar_sub_score://评分
			// If starting the store page throws, for example because no installed app handles the
			// market scheme, the exception is swallowed and the tap does nothing visible. The
			// popup is not dismissed in either case.
			try {
				Intent intent_score = new Intent (Intent.ACTION_VIEW,Uri.parse("market://details?id=com.fenbenex"));
				mContext.startActivity(intent_score);
			} catch (Exception e) {
			}
			break;
		case R.id.ll_actionbar_sub_version_check://版本更新
			// Without a network connection only the timeout dialog appears. Otherwise mContext is
			// cast to MainPageActivity, so this row requires the popup to have been created by
			// that activity, and any other host throws ClassCastException here.
			if(!NetState.isConnect(mContext)){
				TimeoutErrorDialog.showTimeoutError(mContext);
			}else{
				((MainPageActivity)mContext).checkVersion(1);
			}
			break;
		}
	}

	/**
	 * 更新view
	 * @param userPrivateCountStruct 用户私信统计信息
	 */
	public void updataUi(UserPrivateCountStruct userPrivateCountStruct){
		// Stores the struct so a later tap on the letter row can zero its count. It then refreshes
		// the same views as the four-argument showAsDropDown without showing the popup.
		this.mUserPrivateCountStruct = userPrivateCountStruct;
		String token = mSettings.getString("token", "");//默认为空
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);//默认为false
		// An empty token or a set expiry flag counts as logged out. The name is replaced by the
		// login prompt and the avatar is reset to the placeholder.
		if(token.equals("") || tokenExpired){
			tvUserName.setText(mContext.getString(R.string.please_login));
			ivAvatar.setImageResource(R.drawable.collection_loading_default);
		}else{
			String userName = mSettings.getString("username", "");//默认为空
			String userAvatar = mSettings.getString("avatar", "");//默认为空
			// An empty stored name or avatar leaves that view untouched, so a value from an
			// earlier refresh can stay on screen.
			if(!userName.equals("")){
				tvUserName.setText("" + userName);
				Log.i("test2 showAs", ""+userName+",");
			}
			if(!userAvatar.equals("")){
				// The stored avatar value is appended to the server base to form the image URI.
				// The load runs asynchronously and shows the placeholder until it finishes.
				ImageLoader.getInstance().displayImage("http://www.site.example/" + userAvatar, ivAvatar, mDisOptions);
			}
		}
		//更新私信新数提示
		if(mUserPrivateCountStruct != null && mUserPrivateCountStruct.getCount_private() != null){
			int newMsg = mUserPrivateCountStruct.getCount_private().getNew_msg();//获取私信新数
			// Large counts collapse to a fixed label to keep the badge short. For example, 150
			// shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
			if(newMsg > 0){
				if(newMsg > 99){
					tvLetterNumTip.setText("99+");
				}else{
					tvLetterNumTip.setText("" + newMsg);
				}
				tvLetterNumTip.setVisibility(View.VISIBLE);
			}else{
				tvLetterNumTip.setText("");
				tvLetterNumTip.setVisibility(View.GONE);
			}
		}else{
			// A null struct or a missing count_private block is treated the same as no unread
			// letters.
			tvLetterNumTip.setText("");
			tvLetterNumTip.setVisibility(View.GONE);
		}
		
		//更新版本更新小箭头提示
		if(app.bUpdate){
			// The indicator reflects bUpdate only at refresh time; it does not change by itself if
			// the flag is set later.
			ivVersionCheckTip.setVisibility(View.VISIBLE);
		}else{
			ivVersionCheckTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the popup first, then refreshes only the name and avatar. The badge and update
	 * indicator keep their last state unless the four-argument overload or updataUi is used.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);

		String token = mSettings.getString("token", "");//默认为空
		boolean tokenExpired = mSettings.getBoolean("token_expired", false);//默认为false
		if(token.equals("") || tokenExpired){
			tvUserName.setText(mContext.getString(R.string.please_login));
			ivAvatar.setImageResource(R.drawable.collection_loading_default);
		}else{
			String userName = mSettings.getString("username", "");//默认为空
			String userAvatar = mSettings.getString("avatar", "");//默认为空
			if(!userName.equals("")){
				tvUserName.setText("" + userName);
				Log.i("test2 showAs", ""+userName+",");
			}
			if(!userAvatar.equals("")){
				ImageLoader.getInstance().displayImage("http://www.site.example/" + userAvatar, ivAvatar, mDisOptions);
			}
		}
	}
	/**
	 * Goes through the three-argument override for showing and the name/avatar refresh, then
	 * applies the given counts and the bUpdate flag. The result matches a show followed by
	 * updataUi.
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff, UserPrivateCountStruct userPrivateCountStruct) {
		showAsDropDown(anchor, xoff, yoff);
		// Stored so that a later tap on the letter row can zero this same struct's unread count.
		this.mUserPrivateCountStruct = userPrivateCountStruct;
		//更新私信新数提示
		if(mUserPrivateCountStruct != null && mUserPrivateCountStruct.getCount_private() != null){
			int newMsg = mUserPrivateCountStruct.getCount_private().getNew_msg();//获取私信新数
			if(newMsg > 0){
				if(newMsg > 99){
					tvLetterNumTip.setText("99+");
				}else{
					tvLetterNumTip.setText("" + newMsg);
				}
				tvLetterNumTip.setVisibility(View.VISIBLE);
			}else{
				tvLetterNumTip.setText("");
				tvLetterNumTip.setVisibility(View.GONE);
			}
		}else{
			tvLetterNumTip.setText("");
			tvLetterNumTip.setVisibility(View.GONE);
		}
		
		//更新版本更新小箭头提示
		if(app.bUpdate){
			ivVersionCheckTip.setVisibility(View.VISIBLE);
		}else{
			ivVersionCheckTip.setVisibility(View.GONE);
		}
	}
}
