/*
 * Binds CommonData feed entries to list rows, choosing one of five layouts by bearobj_type: essays
 * with up to nine images, plain or follow actions, collections with a front image and six item
 * thumbnails, barcode scans with item details and prices, and events with a cover card. getView
 * reuses a recycled row through a holder kept in its tag, fills the author header, the content,
 * the like and join lists and the comments, and asks the pull list for more data when the last row
 * is bound. Taps open profile, image pager and detail activities directly, while like and comment
 * actions go through one shared pop-up to the OnActionMoreClickListener given to setListener. The
 * pop-up, the last tapped voice button and the current user id are shared by all rows.
 */
package com.fenbenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.bean.ActionItem;
import com.fenbenex.bean.BarcodeItem;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.party.OtherPartyDetailActivity;
import com.fenbenex.ui.party.WinePartyDetailActivity;
import com.fenbenex.util.manager.ClickableTextViewOnTouchListener;
import com.fenbenex.util.manager.MyClickableSpan;
import com.fenbenex.util.manager.TextSpanUtil;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.NetState;
import com.fenbenex.widget.MainActionPullListView1;
import com.fenbenex.widget.VoiceButton;
import com.fenbenex.widget.VoiceButton.State;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list adapter that shows the rows of the action feed.
 */
public class  MainActionAdapter1 extends ArrayAdapter<CommonData>  implements OnClickListener{
	
	/**
	 * Raw bearobj_type values that getView compares against to pick a layout. Values 0 and 1 share
	 * the man layout, and a value that is not listed here gets no layout of its own, so its row
	 * comes back as an empty view or as the recycled view unchanged.
	 */
	private static int TYPE_NONE = 0;
	private static int TYPE_MAN = 1;
	private static int TYPE_COLLCTION = 2;		//对应bearobj_type：2
	private static int TYPE_ESSAY = 3;			//对应bearobj_type：3
	private static int TYPE_BARCODE = 7;		//对应bearobj_type：7
	private static int TYPE_EVENT = 10;		//对应bearobj_type:10
	
	/**
	 * Compact view-type ids handed to the list. They must stay within 0..5 because
	 * getViewTypeCount reports 6. getItemType maps the raw bear types onto them: for example bear
	 * type 7 becomes 4 and bear type 10 becomes 5, which closes the gaps in the raw numbering.
	 */
	private static int ITEM_TYPE_NONE = 0;
	private static int ITEM_TYPE_MAN = 1;
	private static int ITEM_TYPE_COLLCTION = 2;		//对应bearobj_type：2
	private static int ITEM_TYPE_ESSAY = 3;			//对应bearobj_type：3
	private static int ITEM_TYPE_BARCODE = 4;		//对应bearobj_type：7
	private static int ITEM_TYPE_EVENT = 5;		//对应bearobj_type:10
	
	/**
	 * Action types read in the man row. Types 3 and 4 build a sentence around bearObj's member,
	 * and type 6 is the only action type for which the man row shows its more button.
	 */
	private static int ACTON_TYPE_ATTENTION = 3;
	private static int ACTON_TYPE_ASK_FOR_ATTENTION = 4;
	private static int ACTON_TYPE_REGISTER = 6;
	
	/**
	 * Overwritten on every getView with the like list of the row being bound, so it holds the last
	 * bound row's likes and says nothing about any other row.
	 */
	ArrayList<User> likeUsers;
	private static int MAX_USER_NAME_LENGTH = 20;
	private Context mContext;
	/**
	 * The same list that is passed to ArrayAdapter. getView, getItemViewType and the more-button
	 * handler index it directly, so every position they receive must lie within its current size.
	 */
	private ArrayList<CommonData> objs;
	
	/**
	 * Emoticon pattern built once in the constructor and used by changeText. Each text it matches
	 * must be a key of MyApplication.mSmileyToRes, because changeText unboxes the looked-up
	 * resource id without a null check.
	 */
	private Pattern mPattern;
	
	/**
	 * The pull list that hosts these rows. It receives the shared pop-up in the constructor, and
	 * its load state decides whether binding the last row asks for more data.
	 */
	private MainActionPullListView1 listView;
	
	/**
	 * Receiver of like and comment actions, set through setListener. The pop-up buttons and the
	 * ask-price text call it without a null check, so it must be set before any of them can be
	 * tapped. The comment rows check it for null first.
	 */
	private OnActionMoreClickListener mListener;
	
	/**
	 * A single pop-up serves every row. A more-button tap retags its like and comment buttons with
	 * that row's position before showing it, so only one row's menu can be open at a time, and a
	 * second tap while it is showing just dismisses it.
	 */
	private PopupWindow popWind; 
	/**
	 * Kept from the constructor and used for the essay layout and the pop-up. The other branches
	 * inflate through a local LayoutInflater of the same context.
	 */
	private LayoutInflater inflater;
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager; 
	
	/**
	 * btnLike and btnComment sit inside the pop-up and carry the chosen row position as their tag.
	 * btnLikeAnim is an overlay that is shown while the like animation plays and hidden again by
	 * the animation listener when it ends.
	 */
	private Button btnLike;
	private Button btnComment;
	private Button btnLikeAnim;
	
	private Animation animLike;
	/**
	 * The current user's id as a string. Event rows compare it with the creator's id as text, and
	 * isLike parses it as an int, so it must be empty, a number, or "-1". An expired token sets it
	 * to "-1", which matches no positive id.
	 */
	private String userId;
	/**
	 * Row position of the last event cover that was tapped, recorded just before its detail screen
	 * opens for a result. It stays -1 until the first such tap.
	 */
	public int nClickPosition = -1;
	/**
	 * The private "settings" preferences. user_id, token and token_expired are read from here, and
	 * the more button reads them again on every tap, so a login that happens elsewhere takes
	 * effect without rebuilding the adapter.
	 */
	private SharedPreferences mSettings;
	/**
	 * Directory under external storage where voice clips are cached. A clip's file name is
	 * Util.toCharString of its URL, so a second tap on the same clip finds the file and plays it
	 * without downloading it again.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	/**
	 * The last voice button tapped in any row, including the barcode row's content voice button.
	 * The next tap compares its URL tag with this button's tag to choose between stopping,
	 * switching and playing. It stays null until the first tap.
	 */
	private VoiceButton preVoiceButton;
	private FileDownLoadUtil mFileDownLoadUtil;
	/**
	 * mDisOptions shows avatars and item thumbnails, using the collection placeholder while
	 * loading and for empty or failed URLs. mDisOptions2 does the same for event covers with the
	 * event background. Both cache in memory and on disc and decode as RGB_565.
	 */
	private DisplayImageOptions mDisOptions;
	private DisplayImageOptions mDisOptions2;
	/**
	 * Sets up the state that all rows share: it reads user_id from the preferences, builds the
	 * more pop-up and hands it to the list view, measures the display for placing the pop-up, and
	 * loads the like animation. The context is later cast to Activity for transitions and
	 * startActivityForResult, so it must be an Activity.
	 */
	public MainActionAdapter1(Context context, int textViewResourceId,
			ArrayList<CommonData> objs, MainActionPullListView1 listView) {
		super(context, textViewResourceId, objs);
		mContext = context;
		this.objs = objs;
		this.listView = listView;
		mSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mFileDownLoadUtil = new FileDownLoadUtil(mContext);
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
		
		inflater = LayoutInflater.from(context);
		// Inflated once with no parent. The pop-up wraps its content in both directions and is not
		// focusable because of the final false argument.
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// The transparent background set a few lines below goes with setOutsideTouchable(false),
		// so touches outside the pop-up do not close it. It closes only through the pop-up's own
		// buttons or a second more-button tap.
		popWind = new PopupWindow(popView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT); 
		btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
		btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
		btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		// The initial user id comes straight from the preferences. With the empty default, isLike
		// matches nobody until setMyUserId or a more-button tap stores a real id.
		userId = mSettings.getString("user_id","");
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default).showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mDisOptions2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.event_default_bg).showImageForEmptyUri(R.drawable.event_default_bg)
		.showImageOnFail(R.drawable.event_default_bg).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// 设置pw的显示效果
		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true); // 设置popupwindow可点击
		popWind.setOutsideTouchable(false); // 设置popupwindow外部不可点击
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		// The list view keeps a reference so that it can act on the same pop-up that this adapter
		// shows and dismisses.
		this.listView.setPopWind(popWind); 
		popWind.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
			}
			
		});
		
		// The screen density read here sets the pop-up's horizontal offset in onClick, so the menu
		// lands at the same place on screens of any density.
		mMetrics = new DisplayMetrics();  
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics); 
		
		animLike = AnimationUtils.loadAnimation(context, R.anim.like_scale_anim);
		animLike.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			// Hides the overlay once the scale animation ends, so each like tap shows the effect
			// once. The like click handler makes the overlay visible again before the next run
			// starts.
			@Override
			public void onAnimationEnd(Animation arg0) {
				btnLikeAnim.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * An expired token always forces "-1". Otherwise the stored id is replaced only by a non-empty
	 * id other than "-1". Example: ("57", false) stores "57"; ("", false) or ("-1", false) keeps
	 * the old id; ("57", true) stores "-1".
	 */
	public void setMyUserId(String myId, boolean tokenExpired){
		if(tokenExpired){
			userId = "-1";
		}else{
			if(myId != null && !myId.equals("")&& !myId.equals("-1")){
				userId = myId;
			}
		}
	}
	
	public String getMyUserId(){
		return userId;
	}
	
	/**
	 * Chooses the type from bearType alone; actionType takes no part. Bear types 0 and 1 both give
	 * ITEM_TYPE_NONE because both use the man layout, and any unlisted value, such as 5, gives
	 * ITEM_TYPE_MAN.
	 */
	private int getItemType(int bearType, int actionType){
		int type = ITEM_TYPE_NONE;
		switch(bearType){
		
		case 0://None
			type = ITEM_TYPE_NONE;
			break;
			
		case 1://Man
			type = ITEM_TYPE_NONE;
			break;
			
		case 2://Collection
			type = ITEM_TYPE_COLLCTION;
			break;
			
		case 3://Essay
			type = ITEM_TYPE_ESSAY;
			break;
			
		case 7://Barcode
			type = ITEM_TYPE_BARCODE;
			break;
			
		case 10://Event
			type = ITEM_TYPE_EVENT;
			break;
			
		default://Man
			type = ITEM_TYPE_MAN;
			break;
		}
		
		return type;
	}


	/**
	 * A null entry counts as ITEM_TYPE_MAN. The id returned here decides which recycled views the
	 * list offers back as convertView, so each holder cast in getView only ever meets a view
	 * inflated by its own branch.
	 */
	@Override
	public int getItemViewType(int position) {
		CommonData message = objs.get(position);
		int type = ITEM_TYPE_MAN;
		if(message!=null){
			int bearType = message.getBearobj_type();
			int actionType = message.getAction_type();
			type = getItemType(bearType, actionType);
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Picks a branch from bearType, inflates that branch's layout and holder on a fresh row or
	 * takes the holder back from a recycled one, then fills every field. Recycled rows still show
	 * the data of the row they last served, so each branch resets text, visibility and listeners
	 * before it sets them. The result is convertView, or an empty View when no branch produced
	 * one.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		Log.v("ActionAdapter", "position="+position+",loadState="+listView.getLoadState());
		// More data is requested only when the last position is bound while the list reports
		// LOADING_ABLE. setLoading is called right after the request is sent through the list's
		// refresh listener.
		if(position==getCount()-1 && listView.getLoadState()==MainActionPullListView1.LOADING_ABLE)//加载更多
		{
			listView.getOnRefreshListener().onLoadMore();
			listView.setLoading();
		}
		
		View ret = null;
		// Taken once per call, so every relative date in this row is measured from the same
		// moment.
		long currentTime = System.currentTimeMillis();
		BearObj bearObj=null; //具体内容
		int bearType = 0;
		int gender = 0;
		int age=1;
		String deviceType="";
		int deviceTypeNum=0;
		// A null message, or a message without a bearObj, leaves bearType at 0 and bearObj null.
		final CommonData message = objs.get(position);
		if (message != null) {
			bearObj = message.getBearobj();
			bearType = message.getBearobj_type();

			if(bearObj!=null){
				likeUsers = bearObj.getLike_users();
			}else{
				Log.i("test", "bearObj是空的");
			}
		}

		// Essay row: author header, content with emoticons, up to nine image thumbnails, the like
		// list and the comments.
		if (bearType == TYPE_ESSAY) {// 随笔
			
			HolderEssay holderEssay;
			// Every view is looked up once, when the row is first inflated, and the holder is
			// stored in the tag. A recycled row of this type already carries a HolderEssay,
			// because getItemViewType keeps layouts apart.
			if (convertView == null) {
				holderEssay = new HolderEssay();
				convertView = inflater.inflate(R.layout.row_action_essay, null);
				holderEssay.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holderEssay.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
				holderEssay.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
				holderEssay.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				holderEssay.tvUserFrom = (TextView) convertView.findViewById(R.id.tv_user_from);
				holderEssay.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
				holderEssay.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
				holderEssay.ivDeviceType = (ImageView) convertView.findViewById(R.id.iv_device_type);
				holderEssay.llPic0 = (LinearLayout) convertView.findViewById(R.id.ll_row_essay_images_0);
				holderEssay.llPic1 = (LinearLayout) convertView.findViewById(R.id.ll_row_essay_images_1);
				holderEssay.llPic2 = (LinearLayout) convertView.findViewById(R.id.ll_row_essay_images_2);
				holderEssay.ivPic0 = (ImageView) convertView.findViewById(R.id.iv_0);
				holderEssay.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_1);
				holderEssay.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_2);
				holderEssay.ivPic3 = (ImageView) convertView.findViewById(R.id.iv_3);
				holderEssay.ivPic4 = (ImageView) convertView.findViewById(R.id.iv_4);
				holderEssay.ivPic5 = (ImageView) convertView.findViewById(R.id.iv_5);
				holderEssay.ivPic6 = (ImageView) convertView.findViewById(R.id.iv_6);
				holderEssay.ivPic7 = (ImageView) convertView.findViewById(R.id.iv_7);
				holderEssay.ivPic8 = (ImageView) convertView.findViewById(R.id.iv_8);
				holderEssay.llLike = (LinearLayout) convertView.findViewById(R.id.ll_essay_like);
				holderEssay.tvLikeUser = (TextView) convertView.findViewById(R.id.tv_essay_like_user);
				holderEssay.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_essay_like_num);
				holderEssay.llCommentAll = (LinearLayout) convertView.findViewById(R.id.ll_comment_all);
				holderEssay.llCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_row_essay_comment_content);
				holderEssay.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderEssay.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				holderEssay.btnMore = (Button) convertView.findViewById(R.id.btn_row_essay_more);
				holderEssay.btnMore.setOnClickListener(this);
				
				ImageViewUtil.initImageView(holderEssay.ivAvatar,
						holderEssay.ivGender,holderEssay.ivPic0,holderEssay.ivPic1,holderEssay.ivPic2,
						holderEssay.ivPic3,holderEssay.ivPic4,holderEssay.ivPic5,holderEssay.ivPic6,
						holderEssay.ivPic7,holderEssay.ivPic8,holderEssay.ivDeviceType);
				
				convertView.setTag(holderEssay);
			} else {
				holderEssay = (HolderEssay) convertView.getTag();
			}
			
			// Tags the more button with this row's position on every bind. onClick reads the tag
			// to decide which row the pop-up acts for, and a recycled button would otherwise carry
			// the position of another row.
			holderEssay.btnMore.setTag(position);
			
			if(message!=null && message.getAction_member()!=null){
				// A new User holding only avatar, id and name, copied from the action member. The
				// avatar listener captures it and passes it to UserInfoActivity as the "other"
				// extra.
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member().getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				holderEssay.ivAvatar.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other",user0);
						mContext.startActivity(intent);
					}
				});
				
				gender = message.getAction_member().getGender();
				age = message.getAction_member().getAge();
				if(holderEssay.ivGender != null){
					// Gender 0 gets the male icon and 1 the female icon. Any other value hides the
					// icon and clears its background, so a recycled row never shows a stale icon.
					if(gender == 0){
						holderEssay.ivGender.setVisibility(View.VISIBLE);
						holderEssay.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					}else if(gender == 1){
						holderEssay.ivGender.setVisibility(View.VISIBLE);
						holderEssay.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					}else{
						holderEssay.ivGender.setVisibility(View.GONE);
						holderEssay.ivGender.setBackgroundResource(0);
					}
				}
				
				if(holderEssay.llGenderAndAge != null){
					// The gender-and-age badge is hidden only when the gender is neither 0 nor 1
					// and the age is 0. Example: gender 2 with age 25 still shows the badge, with
					// no background and the text "25".
					if(gender != 0 && gender != 1 && message.getAction_member().getAge() == 0){
						holderEssay.llGenderAndAge.setVisibility(View.GONE);
					}else{
						holderEssay.llGenderAndAge.setVisibility(View.VISIBLE);
						if(gender == 0){
							holderEssay.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						}else if(gender == 1){
							holderEssay.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						}else{
							holderEssay.llGenderAndAge.setBackgroundResource(0);
						}
					}
				}
				
				if(holderEssay.tvAge != null){
					holderEssay.tvAge.setText(age+"");
				}
				// The device text is shown after two leading spaces. A null device type clears the
				// text, so a recycled row keeps no old value.
				if(message.getDevice_type() != null){
					deviceType = message.getDevice_type();
					holderEssay.tvUserFrom.setText("  "+deviceType);
				}else{
					holderEssay.tvUserFrom.setText("");
				}
			}
			
			// Read outside the member null check above, so message must be non-null by this point.
			// initDeviceType picks the icon from this number.
			deviceTypeNum = message.getDevice_type_num();
			initDeviceType(holderEssay.ivDeviceType,deviceTypeNum);
			
			// Reads the User from the name view's tag, which is set a few lines below from the
			// action member. The click therefore opens whichever member was bound last to this
			// view.
			holderEssay.tvUsername.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					User user = (User)v.getTag();
					Intent intent = new Intent(mContext,UserInfoActivity.class);
					intent.putExtra("other",user);
					mContext.startActivity(intent);
				}
			});
			
			String s = "";
			ImageView iv = holderEssay.ivAvatar;
			String avatar = "";
			if(message.getAction_member()!=null){
				s = message.getAction_member().getUser_name();
				
				holderEssay.tvUsername.setText(s+"");
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderEssay.tvUsername.setTag(user);
				holderEssay.ivAvatar.setTag(user);
				// Avatar URL = media host prefix + the member's avatar path. The URL is also put
				// in the avatar view's tag, which replaces the User tag set just above.
				avatar = "http://www.media-host.example/"+message.getAction_member().getUser_avatar();
				iv.setTag(avatar);
				ImageLoader.getInstance().displayImage(avatar, iv, mDisOptions);
			}
			
			// All nine image slots are hidden first, so a recycled row that showed more images
			// than this essay has keeps no leftover thumbnails.
			holderEssay.ivPic0.setVisibility(View.GONE);
			holderEssay.ivPic1.setVisibility(View.GONE);
			holderEssay.ivPic2.setVisibility(View.GONE);
			holderEssay.ivPic3.setVisibility(View.GONE);
			holderEssay.ivPic4.setVisibility(View.GONE);
			holderEssay.ivPic5.setVisibility(View.GONE);
			holderEssay.ivPic6.setVisibility(View.GONE);
			holderEssay.ivPic7.setVisibility(View.GONE);
			holderEssay.ivPic8.setVisibility(View.GONE);
			if (bearObj != null){
				// The content gets emoticon spans from changeText. The touch listener receives
				// builder.toString(), which is still the raw text because spans do not change the
				// characters.
				SpannableStringBuilder builder = changeText(bearObj.getContent());
				holderEssay.tvContent.setText(builder);
				holderEssay.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,builder.toString()));
				ArrayList<ImageBean> imgUrls = bearObj.getImages();
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderEssay.ivPic0);
				imgs.add(holderEssay.ivPic1);
				imgs.add(holderEssay.ivPic2);
				imgs.add(holderEssay.ivPic3);
				imgs.add(holderEssay.ivPic4);
				imgs.add(holderEssay.ivPic5);
				imgs.add(holderEssay.ivPic6);
				imgs.add(holderEssay.ivPic7);
				imgs.add(holderEssay.ivPic8);
				
				String imageUrl = "";
				String imageThumbUrl = "";
				// A null image list leaves all nine slots hidden.
				if(imgUrls!=null){
					
					// 四张图时第三、四张跳过一格显示
					if(imgUrls.size()==4) {
						// Thumbnails are displayed while the pager gets the full-size URLs in
						// urls, index for index with the image list.
						final String[] urls = new String[imgUrls.size()];
						for(int i=0;i<imgUrls.size();i++){
							imageUrl = "http://www.media-host.example/" + imgUrls.get(i).getImage();
							imageThumbUrl = "http://www.media-host.example/" + imgUrls.get(i).getThumb();
							urls[i]= imageUrl;
							// For exactly four images: images 0 and 1 go to slots 0 and 1, images
							// 2 and 3 to slots 3 and 4, and slot 2 stays hidden. The tag holds the
							// image index, not the slot, so tapping slot 3 opens the pager at
							// index 2, which is the right URL.
							if(i==2||i==3) {
								imgs.get(i+1).setTag(i);
								imgs.get(i+1).setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(imageThumbUrl, imgs.get(i+1), mDisOptions);
								imgs.get(i+1).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(mContext,ImagePagerActivity.class);
										intent.putExtra("image_index", (Integer)arg0.getTag());
										
										intent.putExtra("image_urls",  urls);
										mContext.startActivity(intent);
									}
								});
							}else {
								imgs.get(i).setTag(i);
								imgs.get(i).setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(imageThumbUrl, imgs.get(i), mDisOptions);
								imgs.get(i).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										Intent intent  = new Intent(mContext,ImagePagerActivity.class);
										intent.putExtra("image_index", (Integer)arg0.getTag());
										intent.putExtra("image_urls",  urls);
										mContext.startActivity(intent);
									}
								});
							}
						}
					}else {
						// Any other count: image i goes to slot i, so the list must hold no more
						// than the nine slots. The click handler captures index rather than
						// reading the tag, which here holds the full URL instead.
						final String[] urls = new String[imgUrls.size()];
						for(int i=0;i<imgUrls.size();i++){
							imageUrl = "http://www.media-host.example/" + imgUrls.get(i).getImage();
							imageThumbUrl = "http://www.media-host.example/" + imgUrls.get(i).getThumb();
							
							imgs.get(i).setTag(imageUrl);
							imgs.get(i).setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageThumbUrl, imgs.get(i), mDisOptions);
							final int index = i;
							urls[i]= imageUrl;
							imgs.get(i).setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(mContext,ImagePagerActivity.class);
									intent.putExtra("image_index", index);
									intent.putExtra("image_urls",  urls);
									mContext.startActivity(intent);;
								}
							});
						}
					}
					
				}
			}

			if (bearObj != null) {
				// The location is cleared on every bind. A clickable span of kind 1 is added only
				// for a non-empty location, after the touch listener that handles taps on spans is
				// installed.
				holderEssay.tvLocation.setText("");
				if(bearObj.getLocation() != null && !bearObj.getLocation().equals("")){
					holderEssay.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, bearObj.getLocation()+"", 1),
							holderEssay.tvLocation, bearObj.getLocation());
				}
				// The like-and-comment area is hidden only when both lists are non-null and empty.
				// Example: zero likes with a null review list still shows the area, with no likers
				// and no comments in it.
				if(bearObj.getLike_users()!=null && bearObj.getLike_users().size()==0 &&
						bearObj.getReviews()!=null && bearObj.getReviews().size()==0){
					holderEssay.llCommentAll.setVisibility(View.GONE);
				} else {
					holderEssay.llCommentAll.setVisibility(View.VISIBLE);
				}
				if (bearObj.getLike_users()!=null ) {
					if(bearObj.getLike_users().size() >0){
						holderEssay.llLike.setVisibility(View.VISIBLE);
						holderEssay.tvLikeUser.setText("");
						holderEssay.tvLikeUser.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
						// Names are joined with ",  ", and the last one is followed by two spaces.
						// Example with likers A, B and C: "A,  B,  C  " followed by
						// action_user_like_add_0 + "3" + action_user_like.
						for(int i = 0; i< bearObj.getLike_users().size(); i++){
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderEssay.tvLikeUser, user.getUser_name()+"");
							if(i == bearObj.getLike_users().size()-1){
								TextSpanUtil.addNormalText(holderEssay.tvLikeUser,"  ");
							}else{
								TextSpanUtil.addNormalText(holderEssay.tvLikeUser,",  ");
							}
						}
						// A single liker gets the action_user_like_2 ending instead of the counted
						// form.
						if(bearObj.getLike_users().size()==1){
							String add = mContext.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(holderEssay.tvLikeUser, add);
						}else{
							String add0 = mContext.getString(R.string.action_user_like_add_0);
							String add = mContext.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(holderEssay.tvLikeUser, add0+bearObj.getLike_users().size()+add);
						}
					}else{
						// An empty like list hides the like row and resets the text and the count
						// to "0" for the next reuse.
						holderEssay.llLike.setVisibility(View.GONE);
						holderEssay.tvLikeUser.setText("");
						holderEssay.tvLikeNum.setText("0");
					}
				}
				
				
			}
			// Old comment views are removed before new ones are added. Without this, a recycled
			// row would pile the new comments under the old ones.
			holderEssay.llCommentLayout.removeAllViews();
			if (bearObj != null && bearObj.getReviews() != null) {
				// 评论表
				ArrayList<Comment> comments = bearObj.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					Comment comment = comments.get(i);
					if(comment!=null){
						String reSay = "";
						// The reply word is added only when the comment names a target user whose
						// name is not empty, so plain comments read "name: content".
						if (comment.getTo_user_info()!=null){
							if(TextUtils.isEmpty(comment.getTo_user_info().getUser_name())){
								reSay = "";
							}else{
								reSay = mContext.getString(R.string.resay)+" ";
							}
						}
						// comment_type must be non-null whenever user_info is present. Its last
						// character decides whether the comment is drawn as text.
						String comType = comment.getComment_type();
						if(comment.getUser_info()!=null) {
							// Example: "001" ends in "1", so it is a text comment. "100" ends in
							// "0" and goes on to the voice check.
							String nameType = comType.substring(comType.length()-1);
							if(nameType.equals("1")){
								TextView tvComment = (TextView)LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_text, null);
								tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
								final int commentPosition = i;
								// A view holds one touch listener, so this call replaces the plain
								// one set just above. The listener that stays carries mListener,
								// the row position and the comment index, so touches on the
								// comment can be reported.
								tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition,mContext,comment.getComment_content()));
								TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
								TextSpanUtil.addNormalText(tvComment, reSay);
								if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
										&& !comment.getTo_user_info().getUser_name().equals("")){
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
								}
								// Text order: sender span, the reply word, the target span when it
								// has a name, then ": " and the content with emoticon spans.
								// Example: "A replied B : hi".
								TextSpanUtil.addNormalText(tvComment, changeText(": "+comment.getComment_content()));
								holderEssay.llCommentLayout.addView(tvComment);
								
							}else{
								
								// A voice comment's comment_type needs at least three characters
								// here; the character three from the end must be "1". Example:
								// "100" gives "1" from index 0. Comments whose type passes neither
								// test are skipped.
								String voiceType = comType.substring(comType.length()-3,comType.length()-2);
								if(voiceType.equals("1")){
									View view = LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_voice, null);
									LinearLayout llCommentAll = (LinearLayout)view.findViewById(R.id.ll_comment_voice_all);
									TextView tvComment = (TextView)view.findViewById(R.id.tv_user);
									VoiceButton btnVoice = (VoiceButton)view.findViewById(R.id.btn_voice);
									// The full audio URL is stored in the button's tag. The click
									// handler reads it back and compares it with preVoiceButton's
									// tag.
									btnVoice.setTag("http://www.media-host.example/"+comment.getAudio());
									// Same URL as the last button while that one is not Stopped:
									// stop it and do nothing more. Same URL while it is stopped:
									// play again. Different URL: stop the last button if it is not
									// Stopped, then play this one. No last button: play. Playing
									// calls create() with the cached file when it exists, and
									// otherwise hands URL, cache directory, file name and button
									// to mFileDownLoadUtil.
									btnVoice.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String url = (String)v.getTag();
											// The cache path is external storage + CACHE_DIR +
											// Util.toCharString(url), the same name the download
											// call is given, so a clip that has been downloaded is
											// found here on the next tap.
											File file = new File(Environment.getExternalStorageDirectory()+ CACHE_DIR, Util.toCharString(url));
											if(preVoiceButton != null){
												if(((String)v.getTag()).equals((String)preVoiceButton.getTag())){
													if(preVoiceButton.getMediaPlayState()!=State.Stopped){
														preVoiceButton.processStopRequest();
													}else{
														if(file.exists()){
															((VoiceButton)v).create(file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");	
														}else{
															mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
														}
													}
												}else{
													if(preVoiceButton.getMediaPlayState()!=State.Stopped){
														preVoiceButton.processStopRequest();
														if(file.exists()){
															((VoiceButton)v).create(file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");	
														}else{
															mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
														}
													}else{
														if(file.exists()){
															((VoiceButton)v).create(file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");	
														}else{
															mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
														}
													}
												}
											}else{
												if(file.exists()){
													((VoiceButton)v).create(file.getAbsolutePath(),
															"com.example.android.musicplayer.action.PLAY");	
												}else{
													mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
												}
											}
											// Every tap, including a stop, makes this button the
											// reference for the next tap.
											preVoiceButton = (VoiceButton)v;
										}
									});
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
									final int commentPosition = i;
									// A tap on the voice comment's area reports a comment action,
									// type 1, with this row's position and the comment's index.
									llCommentAll.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											if(mListener!=null){
												mListener.onActionClick(1,position,commentPosition);//1代表评论
											}
										}
									});
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition));
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
									TextSpanUtil.addNormalText(tvComment, reSay);
									if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
											&& !comment.getTo_user_info().getUser_name().equals("")){
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
									}
									// Voice comment text is added as it is, without changeText, so
									// emoticon codes in it stay as plain characters.
									TextSpanUtil.addNormalText(tvComment, ": "+comment.getComment_content());
									holderEssay.llCommentLayout.addView(view);
								}
								
							}
						
						}
					}
					
				}
			}

			ret= convertView;
			// action_time must hold a number of the kind DateUtils.getRelativeTime expects;
			// Long.valueOf fails on an empty or non-numeric value. The barcode and event rows
			// check for empty first.
			String date = DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime);
			holderEssay.tvDate.setText(date);
		} else if (bearType == TYPE_MAN || bearType == TYPE_NONE) {
			HolderMan holderMan;
			if (convertView == null) {
				holderMan = new HolderMan();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.row_action_man, null);
				holderMan.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holderMan.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
				holderMan.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
				holderMan.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				holderMan.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
				holderMan.tvUserFrom = (TextView) convertView.findViewById(R.id.tv_user_from);
				holderMan.ivDeviceType = (ImageView) convertView.findViewById(R.id.iv_device_type);
				holderMan.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
				holderMan.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderMan.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				holderMan.btnMore = (Button) convertView.findViewById(R.id.btn_row_essay_more);
				holderMan.llCommentAll = (LinearLayout) convertView.findViewById(R.id.ll_comment_all);
				holderMan.llLike = (LinearLayout) convertView.findViewById(R.id.ll_like);
				holderMan.tvLikeUser = (TextView) convertView.findViewById(R.id.tv_like_users);
				holderMan.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				ImageViewUtil.initImageView(holderMan.ivAvatar,
						holderMan.ivGender,holderMan.ivDeviceType);
				convertView.setTag(holderMan);
			} else {
				holderMan = (HolderMan) convertView.getTag();
			}
			holderMan.btnMore.setTag(position);
			// Only action type 6 shows the more button and routes its taps to this adapter's
			// onClick. For other types it is hidden, but its position tag is still set.
			if(message.getAction_type() == ACTON_TYPE_REGISTER){
				holderMan.btnMore.setVisibility(View.VISIBLE);
				holderMan.btnMore.setOnClickListener(this);
			}else{
				holderMan.btnMore.setVisibility(View.GONE);
			}
			
			deviceTypeNum = message.getDevice_type_num();
			initDeviceType(holderMan.ivDeviceType,deviceTypeNum);
			
			holderMan.tvUsername.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					User user = (User)v.getTag();
					Intent intent = new Intent(mContext,UserInfoActivity.class);
					intent.putExtra("other",user);
					mContext.startActivity(intent);
				}
			});
			
			if(message!=null && message.getAction_member()!=null){
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member().getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				
				holderMan.ivAvatar.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other",user0);
						mContext.startActivity(intent);
					}
				});
				holderMan.tvUsername.setText(message.getAction_member().getUser_name()+"");
				// Replaces the tag-based name listener set above with one bound to user0, so the
				// name and the avatar open the same member copy.
				holderMan.tvUsername.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other",user0);
						mContext.startActivity(intent);
					}
				});
				String s = "http://www.media-host.example/"+message.getAction_member().getUser_avatar();
				String avatar = "http://www.media-host.example/"+message.getAction_member().getUser_avatar();
				ImageLoader.getInstance().displayImage(avatar, holderMan.ivAvatar, mDisOptions);
				
				gender = message.getAction_member().getGender();
				age = message.getAction_member().getAge();
				if(holderMan.ivGender != null){
					if(gender == 0){
						holderMan.ivGender.setVisibility(View.VISIBLE);
						holderMan.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					}else if(gender == 1){
						holderMan.ivGender.setVisibility(View.VISIBLE);
						holderMan.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					}else{
						holderMan.ivGender.setVisibility(View.GONE);
						holderMan.ivGender.setBackgroundResource(0);
					}
				}
				
				if(holderMan.llGenderAndAge != null){
					if(gender != 0 && gender != 1 && message.getAction_member().getAge() == 0){
						holderMan.llGenderAndAge.setVisibility(View.GONE);
					}else{
						holderMan.llGenderAndAge.setVisibility(View.VISIBLE);
						if(gender == 0){
							holderMan.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						}else if(gender == 1){
							holderMan.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						}else{
							holderMan.llGenderAndAge.setBackgroundResource(0);
						}
					}
				}
				
				if(holderMan.tvAge != null){
					holderMan.tvAge.setText(age+"");
				}
				if(message.getDevice_type() != null){
					deviceType = message.getDevice_type();
					holderMan.tvUserFrom.setText("  "+deviceType);
				}else{
					holderMan.tvUserFrom.setText("");
				}
			}
			
			// Both fields are cleared because the content below is added through TextSpanUtil onto
			// whatever the view already holds.
			holderMan.tvContent.setText("");
			holderMan.tvLocation.setText("");
			// A null or empty location leaves the location text blank.
			if(message!=null && message.getLocation()!=null && !message.getLocation().equals("")){
				holderMan.tvLocation.setText("");
				holderMan.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, message.getLocation()+"", 1),
						holderMan.tvLocation, message.getLocation());
			}
			if (bearObj != null) {
				if (bearType == TYPE_MAN) {// 关注行为
					// Type 3 and type 4 rows need a non-null member in bearObj. The name becomes a
					// clickable span, and the touch listener gets the same sentence as plain text.
					if (message.getAction_type() == ACTON_TYPE_ATTENTION) {// 关注
						final User member = bearObj.getMember();
						String act = mContext.getString(R.string.action_attention);
						TextSpanUtil.addNormalText(holderMan.tvContent,  act+" ");
						TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, member), holderMan.tvContent, member.getUser_name()+" ");
						holderMan.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,act+" "+ member.getUser_name()+" "));
					}
					if (message.getAction_type() == ACTON_TYPE_ASK_FOR_ATTENTION) {// 想要朋友
						final User member = bearObj.getMember();
						String act1 = mContext.getString(R.string.action_ask);
						String act2 = mContext.getString(R.string.action_ask_for_attention);
						TextSpanUtil.addNormalText(holderMan.tvContent,  act1+" ");
						TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, member), holderMan.tvContent, member.getUser_name()+" ");
						TextSpanUtil.addNormalText(holderMan.tvContent,  act2+" ");
						holderMan.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,act1+" "+ member.getUser_name()+" "+act2+" "));
					}
				} else if (bearType == TYPE_NONE) {// 其它
					// A bear type 0 row shows action_content as plain text. A null content gives
					// the text "null" through string concatenation.
					holderMan.tvContent.setOnTouchListener(null);
					holderMan.tvContent.setText(message.getAction_content()+"");
					holderMan.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,(message.getAction_content())+""));
				}

				// In this layout the date, likes and comments are filled only when bearObj is
				// present. Otherwise a recycled row keeps the values it showed before.
				String date = DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime);
				holderMan.tvDate.setText(date);

				if(bearObj.getLike_users()!=null && bearObj.getLike_users().size()==0 &&
						bearObj.getReviews()!=null && bearObj.getReviews().size()==0){
					holderMan.llCommentAll.setVisibility(View.GONE);
				} else {
					holderMan.llCommentAll.setVisibility(View.VISIBLE);
				}

				if (bearObj.getLike_users()!=null ) {
					if(bearObj.getLike_users().size() >0){
						holderMan.llLike.setVisibility(View.VISIBLE);
						holderMan.tvLikeUser.setText("");
						holderMan.tvLikeUser.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
						for(int i = 0; i< bearObj.getLike_users().size(); i++){
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderMan.tvLikeUser, user.getUser_name()+"");
							if(i == bearObj.getLike_users().size()-1){
								TextSpanUtil.addNormalText(holderMan.tvLikeUser,"  ");
							}else{
								TextSpanUtil.addNormalText(holderMan.tvLikeUser,",  ");
							}
						}
						if(bearObj.getLike_users().size()==1){
							String add = mContext.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(holderMan.tvLikeUser, add);
						}else{
							String add0 = mContext.getString(R.string.action_user_like_add_0);
							String add = mContext.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(holderMan.tvLikeUser, add0+bearObj.getLike_users().size()+add);
						}
					}else{
						holderMan.llLike.setVisibility(View.GONE);
						holderMan.tvLikeUser.setText("");
					}
				}

				holderMan.llComment.removeAllViews();
				// Comments follow the same rules as in the essay row: text comments get emoticon
				// spans and the full touch listener, voice comments get the shared play toggle,
				// and other types are skipped.
				if (bearObj != null && bearObj.getReviews() != null) {
					// 评论表
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; i < comments.size(); i++) {
						Comment comment = comments.get(i);
						if(comment!=null){
							String reSay = "";
							if (comment.getTo_user_info()!=null ){
								if(TextUtils.isEmpty(comment.getTo_user_info().getUser_name())){
									reSay = "";
								}else{
									reSay = mContext.getString(R.string.resay)+" ";
								}
								
							}
							String comType = comment.getComment_type();
							if(comment.getUser_info()!=null) {	
								String nameType = comType.substring(comType.length()-1);
								if(nameType.equals("1")){
									TextView tvComment = (TextView)LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_text, null);
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
									final int commentPosition = i;
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition,mContext,comment.getComment_content()));
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
									TextSpanUtil.addNormalText(tvComment, reSay);
									if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
											&& !comment.getTo_user_info().getUser_name().equals("")){
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
									}
									TextSpanUtil.addNormalText(tvComment, changeText(": "+comment.getComment_content()));
									
									
									holderMan.llComment.addView(tvComment);
									
								}else{
									
									String voiceType = comType.substring(comType.length()-3,comType.length()-2);
									if(voiceType.equals("1")){
										View view = LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_voice, null);
										LinearLayout llCommentAll = (LinearLayout)view.findViewById(R.id.ll_comment_voice_all);
										TextView tvComment = (TextView)view.findViewById(R.id.tv_user);
										VoiceButton btnVoice = (VoiceButton)view.findViewById(R.id.btn_voice);
										btnVoice.setTag("http://www.media-host.example/"+comment.getAudio());
										btnVoice.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												String url = (String)v.getTag();
												File file = new File(Environment.getExternalStorageDirectory()+ CACHE_DIR, Util.toCharString(url));
												// The same stop, switch and play rules as the essay
												// row's voice buttons, sharing the one
												// preVoiceButton across all rows.
												if(preVoiceButton != null){
													if(((String)v.getTag()).equals((String)preVoiceButton.getTag())){
														if(preVoiceButton.getMediaPlayState()!=State.Stopped){
															preVoiceButton.processStopRequest();
														}else{
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}
													}else{
														if(preVoiceButton.getMediaPlayState()!=State.Stopped){
															preVoiceButton.processStopRequest();
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}else{
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}
													}
												}else{
													if(file.exists()){
														((VoiceButton)v).create(file.getAbsolutePath(),
																"com.example.android.musicplayer.action.PLAY");	
													}else{
														mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
													}
												}
												preVoiceButton = (VoiceButton)v;
											}
										});
										tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
										final int commentPosition = i;
										llCommentAll.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												if(mListener!=null){
													mListener.onActionClick(1,position,commentPosition);//1代表评论
												}
											}
										});
										tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition));
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
										TextSpanUtil.addNormalText(tvComment, reSay);
										if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
												&& !comment.getTo_user_info().getUser_name().equals("")){
											TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
										}
										TextSpanUtil.addNormalText(tvComment, ": "+comment.getComment_content());
										holderMan.llComment.addView(view);
									}
									
								}
								
							}
						}
					}
				}

				ret= convertView;
			}
		}else if (bearType == TYPE_COLLCTION) {
			// 收藏
			HolderCollection holderCol;
			// Collection row: author header, the collection's name and description, the newly
			// collected item's image, up to six other item thumbnails, the like list and the
			// comments.
			if (convertView == null) {
				holderCol = new HolderCollection();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.row_action_collection, null);
				holderCol.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holderCol.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
				holderCol.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
				holderCol.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				holderCol.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
				holderCol.tvUserFrom = (TextView) convertView.findViewById(R.id.tv_user_from);
				holderCol.ivDeviceType = (ImageView) convertView.findViewById(R.id.iv_device_type);
				holderCol.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
				holderCol.tvColName = (TextView) convertView.findViewById(R.id.tv_content_title);
				holderCol.ivPic = (ImageView) convertView.findViewById(R.id.iv_front);
				holderCol.ivPic0 = (ImageView) convertView.findViewById(R.id.iv_0);
				holderCol.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_1);
				holderCol.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_2);
				holderCol.ivPic3 = (ImageView) convertView.findViewById(R.id.iv_3);
				holderCol.ivPic4 = (ImageView) convertView.findViewById(R.id.iv_4);
				holderCol.ivPic5 = (ImageView) convertView.findViewById(R.id.iv_5);
				holderCol.llColLike = (LinearLayout) convertView.findViewById(R.id.ll_col_like);
				holderCol.tvLikeUser = (TextView) convertView.findViewById(R.id.tv_essay_like_user);
				holderCol.tvLikeUser.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						User user = (User)v.getTag();
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other",user);
						mContext.startActivity(intent);
					}
				});
				holderCol.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_essay_like_num);
				holderCol.llCommentAll = (LinearLayout) convertView.findViewById(R.id.ll_comment_all);
				holderCol.llCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_row_essay_comment_content);
				holderCol.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderCol.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				holderCol.btnMore = (Button) convertView.findViewById(R.id.btn_row_essay_more);
				holderCol.btnMore.setOnClickListener(this);
				holderCol.tvMore = (TextView)convertView.findViewById(R.id.tv_more);
				// Opens CollectionDetailsActivity with the Collection held in this view's tag,
				// which each bind sets from the collection info.
				holderCol.tvMore.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Collection collection = (Collection)v.getTag();
						Intent intent = new Intent(mContext,CollectionDetailsActivity.class);
						intent.putExtra("collection", collection);
						mContext.startActivity(intent);
					}
				});
				ImageViewUtil.initImageView(holderCol.ivAvatar,holderCol.ivGender,holderCol.ivPic,holderCol.ivPic0,holderCol.ivPic1
						,holderCol.ivPic2,holderCol.ivPic3,holderCol.ivPic4,holderCol.ivPic5
						,holderCol.ivDeviceType);
				convertView.setTag(holderCol);
			} else {
				holderCol = (HolderCollection) convertView.getTag();
			}
			deviceTypeNum = message.getDevice_type_num();
			initDeviceType(holderCol.ivDeviceType,deviceTypeNum);

			holderCol.tvUsername.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					User user = (User)v.getTag();
					Intent intent = new Intent(mContext,UserInfoActivity.class);
					intent.putExtra("other",user);
					mContext.startActivity(intent);
				}
			});
			if(message!=null && message.getAction_member()!=null){
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member().getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());

				holderCol.ivAvatar.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserInfoActivity.class);
						intent.putExtra("other",user0);
						mContext.startActivity(intent);
					}
				});
			}
			String s = "";
			ImageView iv = holderCol.ivAvatar;
			String avatar="";
			if(message.getAction_member()!=null){
				s = message.getAction_member().getUser_name();

				holderCol.tvUsername.setText(s+"");
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderCol.tvUsername.setTag(user);
				holderCol.ivAvatar.setTag(user);

				avatar = "http://www.media-host.example/"+message.getAction_member().getUser_avatar();
				iv.setTag(avatar);
				ImageLoader.getInstance().displayImage(avatar, iv, mDisOptions);
				gender = message.getAction_member().getGender();
				age = message.getAction_member().getAge();
				if(holderCol.ivGender != null){
					if(gender == 0){
						holderCol.ivGender.setVisibility(View.VISIBLE);
						holderCol.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					}else if(gender == 1){
						holderCol.ivGender.setVisibility(View.VISIBLE);
						holderCol.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					}else{
						holderCol.ivGender.setVisibility(View.GONE);
						holderCol.ivGender.setBackgroundResource(0);
					}
				}
				
				if(holderCol.llGenderAndAge != null){
					if(gender != 0 && gender != 1 && message.getAction_member().getAge() == 0){
						holderCol.llGenderAndAge.setVisibility(View.GONE);
					}else{
						holderCol.llGenderAndAge.setVisibility(View.VISIBLE);
						if(gender == 0){
							holderCol.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						}else if(gender == 1){
							holderCol.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						}else{
							holderCol.llGenderAndAge.setBackgroundResource(0);
						}
					}
				}
				
				if(holderCol.tvAge != null){
					holderCol.tvAge.setText(age+"");
				}
				if(message.getDevice_type() != null){
					deviceType = message.getDevice_type();
					holderCol.tvUserFrom.setText("  "+deviceType);
				}else{
					holderCol.tvUserFrom.setText("");
				}
			}
			holderCol.btnMore.setTag(position);

			holderCol.tvColName.setText("");
			holderCol.tvContent.setText("");
			
			// The name gets a clickable span of kind 4 and the description one of kind 5, both
			// built from the same Collection. The touch listeners get the plain strings, and the
			// description passes through changeText first.
			if(bearObj!=null && bearObj.getCollection_info()!=null){
				Collection colInfo = bearObj.getCollection_info();
				holderCol.tvMore.setTag(colInfo);
				holderCol.tvColName.setTag(colInfo);
				holderCol.tvContent.setTag(colInfo);
				SpannableStringBuilder builder = changeText(colInfo.getCollection_des()+"");
				holderCol.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(false,mContext,builder.toString()));
				holderCol.tvColName.setOnTouchListener(new ClickableTextViewOnTouchListener(false,mContext,colInfo.getCollection_name()));
				TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, colInfo, 4), holderCol.tvColName, colInfo.getCollection_name()+ " ");
				TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, colInfo, 5),holderCol.tvContent,builder.toString());
			}else{
				holderCol.tvColName.setText("");
				holderCol.tvContent.setText("");
				holderCol.tvColName.setOnClickListener(null);
				holderCol.tvContent.setOnClickListener(null);
			}

			holderCol.ivPic.setVisibility(View.GONE);
			holderCol.ivPic0.setVisibility(View.GONE);
			holderCol.ivPic1.setVisibility(View.GONE);
			holderCol.ivPic2.setVisibility(View.GONE);
			holderCol.ivPic3.setVisibility(View.GONE);
			holderCol.ivPic4.setVisibility(View.GONE);
			holderCol.ivPic5.setVisibility(View.GONE);
			
			// Pager arrays for a collection row: slot 0 is the newly collected item and slots 1..6
			// are up to six other items. Example: 3 items give arrays of 4, and 10 items give
			// arrays of 7 with only the first six items used. A null getItems() counts as no
			// items.
			if(bearObj != null){
				ActionItem newItem = bearObj.getNew_item();
				// A null item list becomes an empty list, so the sizing and loops below need no
				// null checks of their own.
				ArrayList<BaseItem> items = bearObj.getItems() != null ? bearObj.getItems() : new ArrayList<BaseItem>();
				
				// 第0项为新收藏的图，其后最多6项
				String[] imageUrls = null;
				String[] imageDes = null;
				if(items.size()<6){
					imageUrls = new String[items.size()+1];
					imageDes = new String[items.size()+1];
				}else{
					imageUrls = new String[7];
					imageDes = new String[7];
				}
				
				
				String newImageThumbUrl = "";
				// Slot 0 of the pager arrays holds the new item's first full image and its name,
				// or empty strings when it has no image, so item indices always start at 1.
				if(newItem!=null && newItem.getItem_image()!=null && newItem.getItem_image().size()>0){
					imageUrls[0] = "http://www.media-host.example/"+ newItem.getItem_image().get(0).getImage();
					imageDes[0] = newItem.getItem_name();
				}else {
					imageUrls[0] = "";
					imageDes[0] = "";
				}
				String imageThumbUrl = "";
				// Item i fills slot i+1 and stops once slot i+1 would pass the array's end.
				// Example: with 10 items the arrays hold 7, so items 0 to 5 are used. An item with
				// no first image leaves its slot null. getItem_image() must be non-null for each
				// item, since size() is read.
				for(int i = 0; i < items.size() ; i++){
					if(items.get(i)!=null && items.get(i).getItem_image().size()>0 && i<imageUrls.length-1){
						ImageBean imgeBean = items.get(i).getItem_image().get(0);
						if(imgeBean!=null){
							imageUrls[i+1] = "http://www.media-host.example/"+imgeBean.getImage();
							imageDes[i+1] = items.get(i).getItem_name();
						}
					}
				}
				// The front image shows the new item's thumbnail and opens the pager at index 0
				// with image_type 0 and the item names as descriptions. Without a new-item image
				// it stays hidden from the reset above.
				if(newItem!=null && newItem.getItem_image()!=null ){
					ArrayList<ImageBean> newImage = newItem.getItem_image();
					if(newImage.size()>0){
						newImageThumbUrl = "http://www.media-host.example/"+newImage.get(0).getThumb();
						holderCol.ivPic.setTag(newImageThumbUrl);
						holderCol.ivPic.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(newImageThumbUrl, holderCol.ivPic, mDisOptions);
						final String[] urls = imageUrls;
						final String[] des = imageDes;
						holderCol.ivPic.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,ImagePagerActivity.class);
								intent.putExtra("image_index", 0);
								intent.putExtra("image_type", 0);
								intent.putExtra("image_urls",  urls);
								intent.putExtra("image_des", des);
								mContext.startActivity(intent);;
							}
						});
					}
				}
				// Six thumbnail slots for the other items. Pager index = item index + 1, because
				// slot 0 of the arrays belongs to the new item.
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderCol.ivPic0);
				imgs.add(holderCol.ivPic1);
				imgs.add(holderCol.ivPic2);
				imgs.add(holderCol.ivPic3);
				imgs.add(holderCol.ivPic4);
				imgs.add(holderCol.ivPic5);
				if(items!=null){
					
					// 四张图时第三、四张跳过一格显示
					if(items.size()==4) {
						for(int i=0;i<items.size();i++){
							if(items.get(i)!=null && items.get(i).getItem_image().size()>0 && i<imgs.size()){
								ImageBean imgeBean = items.get(i).getItem_image().get(0);
								imageThumbUrl = "http://www.media-host.example/" + imgeBean.getThumb();
								// For exactly four items the last two skip slot 2. Example: item 2
								// goes to slot 3 with tag 3, and a tap opens imageUrls[3], which
								// was filled from items[2]. Items 0 and 1 sit in slots 0 and 1
								// with tags 1 and 2.
								if(i==2||i==3) {
									imgs.get(i+1).setTag(i+1);
									imgs.get(i+1).setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(imageThumbUrl, imgs.get(i+1), mDisOptions);
									final String[] urls = imageUrls;
									final String[] des = imageDes;
									imgs.get(i+1).setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(mContext,ImagePagerActivity.class);
											intent.putExtra("image_index", (Integer)arg0.getTag());
											intent.putExtra("image_urls",  urls);
											intent.putExtra("image_des", des);
											mContext.startActivity(intent);;
										}
									});
								}else {
									imgs.get(i).setTag(i+1);
									imgs.get(i).setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(imageThumbUrl, imgs.get(i), mDisOptions);
									final String[] urls = imageUrls;
									final String[] des = imageDes;
									imgs.get(i).setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(mContext,ImagePagerActivity.class);
											intent.putExtra("image_index", (Integer)arg0.getTag());
											intent.putExtra("image_urls",  urls);
											intent.putExtra("image_des", des);
											mContext.startActivity(intent);;
										}
									});
								}
							}
						}
					}else {
						for(int i=0;i<items.size();i++){
							// Any other count: item i goes to slot i for the first six items only
							// (i < imgs.size()). index = i + 1 is captured for the pager, since
							// the tag here holds the thumbnail URL.
							if(items.get(i)!=null && items.get(i).getItem_image().size()>0 && i<imgs.size()){
								ImageBean imgeBean = items.get(i).getItem_image().get(0);
								imageThumbUrl = "http://www.media-host.example/"+imgeBean.getThumb();
								imgs.get(i).setTag(imageThumbUrl);
								imgs.get(i).setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(imageThumbUrl, imgs.get(i), mDisOptions);
								final int index = i+1;
								final String [] urls = imageUrls;
								final String[] des = imageDes;
								imgs.get(i).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(mContext,ImagePagerActivity.class);
										intent.putExtra("image_index", index);
										intent.putExtra("image_urls", urls);
										intent.putExtra("image_des", des);
										mContext.startActivity(intent);;
									}
								});
							}
						}
					}
				}
			}
			if(bearObj != null){
				// The location is reset to a single space rather than an empty string before the
				// clickable span for a non-empty location is added.
				holderCol.tvLocation.setText(" ");
				
				if(bearObj.getLocation() != null && !bearObj.getLocation().equals("")){
					holderCol.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, bearObj.getLocation()+"", 1),
							holderCol.tvLocation, bearObj.getLocation());
				}
				
				// Hidden only when both the like list and the review list are non-null and empty;
				// a null list keeps the area visible.
				if(bearObj!=null && bearObj.getLike_users()!=null && bearObj.getLike_users().size()==0 &&
						bearObj.getReviews()!=null && bearObj.getReviews().size()==0){
					holderCol.llCommentAll.setVisibility(View.GONE);
				} else {
					holderCol.llCommentAll.setVisibility(View.VISIBLE);
				}
			
				// Cleared before the check, so an empty or null like list leaves no names from an
				// earlier row.
				holderCol.tvLikeUser.setText("");
				if(bearObj.getLike_users()!=null ){
					if(bearObj.getLike_users().size() >0){
						holderCol.llColLike.setVisibility(View.VISIBLE);
						
						holderCol.tvLikeUser.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
						for(int i = 0; i< bearObj.getLike_users().size(); i++){
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderCol.tvLikeUser, user.getUser_name()+"");
							if(i == bearObj.getLike_users().size()-1){
								TextSpanUtil.addNormalText(holderCol.tvLikeUser,"  ");
							}else{
								TextSpanUtil.addNormalText(holderCol.tvLikeUser,",  ");
							}
						}
						if(bearObj.getLike_users().size()==1){
							String add = mContext.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(holderCol.tvLikeUser, add);
						}else{
							String add0 = mContext.getString(R.string.action_user_like_add_0);
							String add = mContext.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(holderCol.tvLikeUser, add0+bearObj.getLike_users().size()+add);
						}
						
					}else{
						holderCol.llColLike.setVisibility(View.GONE);
						holderCol.tvLikeUser.setText("");
						holderCol.tvLikeNum.setText("0");
					}
				}
				
			}
			// Cleared even when bearObj is null, so a recycled collection row never shows another
			// row's comments.
			holderCol.llCommentLayout.removeAllViews();
			if (bearObj != null && bearObj.getReviews() != null) {	// 评论表
				ArrayList<Comment> comments = bearObj.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					Comment comment = comments.get(i);
					if(comment!=null){
						String reSay = "";
						if (comment.getTo_user_info()!=null){
							if(TextUtils.isEmpty(comment.getTo_user_info().getUser_name())){
								reSay = "";
							}else{
								reSay = mContext.getString(R.string.resay)+" ";
							}
						}
						String comType = comment.getComment_type();
						if(comment.getUser_info()!=null) {
							String nameType = comType.substring(comType.length()-1);
							if(nameType.equals("1")){
								TextView tvComment = (TextView)LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_text, null);
								tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
								final int commentPosition = i;
								tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition,mContext,comment.getComment_content()));
								TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
								TextSpanUtil.addNormalText(tvComment, reSay);
								if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
										&& !comment.getTo_user_info().getUser_name().equals("")){
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
								}
								TextSpanUtil.addNormalText(tvComment, changeText(": "+comment.getComment_content()));
								holderCol.llCommentLayout.addView(tvComment);
							}else{
								
								String voiceType = comType.substring(comType.length()-3,comType.length()-2);
								if(voiceType.equals("1")){
									View view = LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_voice, null);
									LinearLayout llCommentAll = (LinearLayout)view.findViewById(R.id.ll_comment_voice_all);
									TextView tvComment = (TextView)view.findViewById(R.id.tv_user);
									VoiceButton btnVoice = (VoiceButton)view.findViewById(R.id.btn_voice);
									btnVoice.setTag("http://www.media-host.example/"+comment.getAudio());
									btnVoice.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String url = (String)v.getTag();
											File file = new File(Environment.getExternalStorageDirectory()+ CACHE_DIR, Util.toCharString(url));
											if(preVoiceButton != null){
												if(((String)v.getTag()).equals((String)preVoiceButton.getTag())){
													if(preVoiceButton.getMediaPlayState()!=State.Stopped){
														preVoiceButton.processStopRequest();
													}else{
														if(file.exists()){
															((VoiceButton)v).create(file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");	
														}else{
															mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
														}
													}
												}else{
													if(preVoiceButton.getMediaPlayState()!=State.Stopped){
														preVoiceButton.processStopRequest();
														if(file.exists()){
															((VoiceButton)v).create(file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");	
														}else{
															mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
														}
													}else{
														if(file.exists()){
															((VoiceButton)v).create(file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");	
														}else{
															mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
														}
													}
												}
											}else{
												if(file.exists()){
													((VoiceButton)v).create(file.getAbsolutePath(),
															"com.example.android.musicplayer.action.PLAY");	
												}else{
													mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
												}
											}
											preVoiceButton = (VoiceButton)v;
										}
									});
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
									final int commentPosition = i;
									llCommentAll.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											if(mListener!=null){
												mListener.onActionClick(1,position,commentPosition);//1代表评论
											}
										}
									});
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition));
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
									TextSpanUtil.addNormalText(tvComment, reSay);
									if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
											&& !comment.getTo_user_info().getUser_name().equals("")){
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
									}
									TextSpanUtil.addNormalText(tvComment, ": "+comment.getComment_content());
									holderCol.llCommentLayout.addView(view);
								}
								
							}
							
						}
					}
					
				}
			}
			
			// Set for every collection row, so action_time must hold a number here too.
			holderCol.tvDate.setText(DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime));
		}
		
		// A separate if rather than another else-if. Because bearType holds one value, at most one
		// of the branches runs.
		if(bearType == TYPE_BARCODE){
			HolderBarcode holderBar;
			if (convertView == null) {
				holderBar = new HolderBarcode();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.row_action_barcode, null);
				holderBar.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holderBar.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
				holderBar.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
				holderBar.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				holderBar.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				holderBar.tvUserFrom = (TextView) convertView.findViewById(R.id.tv_user_from);
				holderBar.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content_xxx);
				holderBar.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
				holderBar.llContentVoice = (LinearLayout) convertView.findViewById(R.id.ll_content_voice);
				holderBar.btnContentVoice = (VoiceButton) convertView.findViewById(R.id.btn_content_voice);
				
				holderBar.ivDeviceType = (ImageView)convertView.findViewById(R.id.iv_device_type);
				
				holderBar.llDetailAll = (LinearLayout) convertView.findViewById(R.id.ll_detail_all);
				holderBar.ivDetailBarcode = (ImageView) convertView.findViewById(R.id.iv_detail_barcode);
				holderBar.tvWineName = (TextView) convertView.findViewById(R.id.tv_wine_name);
				holderBar.tvWineEnglishName = (TextView) convertView.findViewById(R.id.tv_wine_english_name);
				holderBar.tvWindCategory = (TextView) convertView.findViewById(R.id.tv_wine_category_name);
				holderBar.llPriceAll = (LinearLayout)convertView.findViewById(R.id.ll_price_all);
				holderBar.tvPrice = (TextView) convertView.findViewById(R.id.tv_wine_price);
				holderBar.tvAskPrice = (TextView) convertView.findViewById(R.id.tv_ask_price);
				holderBar.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderBar.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				holderBar.btnMore = (Button) convertView.findViewById(R.id.btn_row_essay_more);
				holderBar.llCommentAll = (LinearLayout) convertView.findViewById(R.id.ll_comment_all);
				holderBar.llBarScanUsers = (LinearLayout) convertView.findViewById(R.id.ll_search);
				holderBar.llBarLikeUsers = (LinearLayout) convertView.findViewById(R.id.ll_like);
				holderBar.llBarComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				holderBar.tvScanUsers = (TextView) convertView.findViewById(R.id.tv_scanned_users);
				holderBar.tvLikeUsers = (TextView) convertView.findViewById(R.id.tv_like_users);
				ImageViewUtil.initImageView(holderBar.ivAvatar,
						holderBar.ivGender,holderBar.ivDetailBarcode,holderBar.ivDeviceType);
				
				convertView.setTag(holderBar);
			} else {
				holderBar = (HolderBarcode) convertView.getTag();
			}
			if(message!=null){
				// A non-empty audio value shows the content voice button, tags it with the full
				// URL and routes its taps to this adapter's onClick. An empty or null value hides
				// it and clears its tag and listener.
				String voice = message.getAudio();
				if(voice != null && !voice.equals("")){
					holderBar.llContentVoice.setVisibility(View.VISIBLE);
					holderBar.btnContentVoice.setOnClickListener(this);
					holderBar.btnContentVoice.setTag("http://www.media-host.example/"+voice);
					holderBar.btnContentVoice.setVisibility(View.VISIBLE);
				}else{
					holderBar.llContentVoice.setVisibility(View.GONE);
					holderBar.btnContentVoice.setOnClickListener(null);
					holderBar.btnContentVoice.setTag("");
					holderBar.btnContentVoice.setVisibility(View.GONE);
				}
				
				deviceTypeNum = message.getDevice_type_num();
				initDeviceType(holderBar.ivDeviceType,deviceTypeNum);
				
				// Unlike the earlier rows, the avatar and name in this row open a profile only
				// when the member's id is greater than 0.
				if(message.getAction_member()!=null){
					final User user0 = new User();
					user0.setUser_avatar(message.getAction_member().getUser_avatar());
					user0.setUser_id(message.getAction_member().getUser_id());
					user0.setUser_name(message.getAction_member().getUser_name());
					String avatar = "http://www.media-host.example/"+message.getAction_member().getUser_avatar();
					ImageLoader.getInstance().displayImage(avatar, holderBar.ivAvatar, mDisOptions);
					holderBar.ivAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(user0!=null && user0.getUser_id()>0){
								Intent intent = new Intent(mContext,UserInfoActivity.class);
								intent.putExtra("other",user0);
								mContext.startActivity(intent);
							}
						}
					});
					
					// A member with a positive id gets the link colour on the name and other
					// members a grey one, matching whether the name can be tapped.
					if(user0!=null && user0.getUser_id()>0){
						holderBar.tvUserName.setTextColor(Color.parseColor("#1f9fce"));
					}else{
						holderBar.tvUserName.setTextColor(Color.parseColor("#666666"));
					}
					holderBar.tvUserName.setText(message.getAction_member().getUser_name()+"");
					holderBar.tvUserName.setTag(user0);
					holderBar.tvUserName.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(user0!=null && user0.getUser_id()>0){
								Intent intent = new Intent(mContext,UserInfoActivity.class);
								intent.putExtra("other",user0);
								mContext.startActivity(intent);
							}
						}
					});
					gender = message.getAction_member().getGender();
					age = message.getAction_member().getAge();
					if(holderBar.ivGender != null){
						if(gender == 0){
							holderBar.ivGender.setVisibility(View.VISIBLE);
							holderBar.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
						}else if(gender == 1){
							holderBar.ivGender.setVisibility(View.VISIBLE);
							holderBar.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						}else{
							holderBar.ivGender.setVisibility(View.GONE);
							holderBar.ivGender.setBackgroundResource(0);
						}
					}
					
					if(holderBar.llGenderAndAge != null){
						if(gender != 0 && gender != 1 && message.getAction_member().getAge() == 0){
							holderBar.llGenderAndAge.setVisibility(View.GONE);
						}else{
							holderBar.llGenderAndAge.setVisibility(View.VISIBLE);
							if(gender == 0){
								holderBar.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							}else if(gender == 1){
								holderBar.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							}else{
								holderBar.llGenderAndAge.setBackgroundResource(0);
							}
						}
					}
					
					if(holderBar.tvAge != null){
						holderBar.tvAge.setText(age+"");
					}
					if(message.getDevice_type() != null){
						deviceType = message.getDevice_type();
						holderBar.tvUserFrom.setText("  "+deviceType);
					}else{
						holderBar.tvUserFrom.setText("");
					}
				}
				// The content row is shown only for a non-empty action_content. Otherwise its text
				// and touch listener are cleared for reuse.
				if(message.getAction_content()!=null && !message.getAction_content().equals("")){
					holderBar.llContent.setVisibility(View.VISIBLE);
					holderBar.tvContent.setText(message.getAction_content()+"");
					holderBar.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,message.getAction_content()+""));
				}else{
					holderBar.llContent.setVisibility(View.GONE);
					holderBar.tvContent.setText("");
					holderBar.tvContent.setOnTouchListener(null);
				}
				
				
				// The details block is shown only when bearObj carries item info; otherwise it is
				// hidden as a whole and its inner fields are left as they were.
				if(bearObj!=null && bearObj.getIteminfo() != null){
					final BarcodeItem barcodeItem = bearObj.getIteminfo();
					final int itemScanType = barcodeItem.getItem_scan_type();
					final int itemId = barcodeItem.getDetail_id();
					holderBar.llDetailAll.setVisibility(View.VISIBLE);
					// The thumbnail is shown, and a tap opens the pager on a one-element array
					// with the full-size image at index 0.
					if(barcodeItem.getItem_image() != null && barcodeItem.getItem_image().size() > 0){
						holderBar.ivDetailBarcode.setVisibility(View.VISIBLE);
						String imageUrl = "http://www.media-host.example/" + barcodeItem.getItem_image().get(0).getImage();
						String imageThumbUrl = "http://www.media-host.example/" + barcodeItem.getItem_image().get(0).getThumb();
						ImageLoader.getInstance().displayImage(imageThumbUrl, holderBar.ivDetailBarcode, mDisOptions);
						final String[] bearImageUrl;
						bearImageUrl = new String[1];
						bearImageUrl[0]= imageUrl;
						holderBar.ivDetailBarcode.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,ImagePagerActivity.class);
								intent.putExtra("image_index", 0);
								intent.putExtra("image_urls",  bearImageUrl );
								mContext.startActivity(intent);;
							}
						});
					}else{
						holderBar.ivDetailBarcode.setVisibility(View.GONE);
					}
					if(barcodeItem.getItem_name() != null && !barcodeItem.getItem_name().equals("")){
						holderBar.tvWineName.setVisibility(View.VISIBLE);
						String itemName = "<u><font color='#1f9fce'>"+barcodeItem.getItem_name()+"</font></u>";
						// Scan type 3 styles the name as an underlined link through Html.fromHtml.
						// Other scan types show the plain name.
						if(itemScanType == 3) {
							holderBar.tvWineName.setText(Html.fromHtml(itemName));
						}else {
							holderBar.tvWineName.setText(barcodeItem.getItem_name()+"");
						}
					}else{
						holderBar.tvWineName.setVisibility(View.GONE);
						holderBar.tvWineName.setText("");
					}
					if(barcodeItem.getName_en() != null && !barcodeItem.getName_en().equals("")){
						holderBar.tvWineEnglishName.setVisibility(View.VISIBLE);
						String itemEnName = "<u><font color='#1f9fce'>"+barcodeItem.getName_en()+"</font></u>";
						if(itemScanType == 3) {
							holderBar.tvWineEnglishName.setText(Html.fromHtml(itemEnName));
						}else {
							holderBar.tvWineEnglishName.setText(barcodeItem.getName_en()+"");
						}
					}else{
						holderBar.tvWineEnglishName.setVisibility(View.GONE);
						holderBar.tvWineEnglishName.setText("");
					}
					// Only scan type 3 makes the details block open SubjectDetailsActivity, and
					// only while the network is connected. The SubjectItem gets detail_id as its
					// item id and item type 2. Other scan types drop the listener.
					if(itemScanType == 3) {
						holderBar.llDetailAll.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								if(NetState.isConnect(mContext)){
									SubjectItem baseItem = new SubjectItem();
									baseItem.setItem_id(itemId);
									Intent intent = new Intent(mContext,SubjectDetailsActivity.class);
									baseItem.setItem_type(2);
									intent.putExtra("base_item", baseItem);
									mContext.startActivity(intent);;
								}
							}
						});
					}else{
						holderBar.llDetailAll.setOnClickListener(null);
					}
					// An empty category hides the line but still sets the category label with
					// nothing after it.
					if(barcodeItem.getCategory_name() != null && !barcodeItem.getCategory_name().equals("")){
						holderBar.tvWindCategory.setVisibility(View.VISIBLE);
						holderBar.tvWindCategory.setText(mContext.getString(R.string.category)+":"+barcodeItem.getCategory_name()+"");
					}else{
						holderBar.tvWindCategory.setVisibility(View.GONE);
						holderBar.tvWindCategory.setText(mContext.getString(R.string.category)+":");
					}
					
					int priceExist = barcodeItem.getPrice_exist();
					// The price block appears only for scan types 3 and 4. A price_exist of 0
					// shows the ask-price text in place of a price, and any other value shows
					// price_scope.
					if(itemScanType == 3 || itemScanType == 4){
						holderBar.llPriceAll.setVisibility(View.VISIBLE);
						if(priceExist==0){
							holderBar.tvPrice.setVisibility(View.GONE);
							holderBar.tvAskPrice.setVisibility(View.VISIBLE);
							holderBar.tvPrice.setText("");
						}else{
							holderBar.tvPrice.setVisibility(View.VISIBLE);
							holderBar.tvAskPrice.setVisibility(View.GONE);
							holderBar.tvPrice.setText(barcodeItem.getPrice_scope()+"");
						}
					}else{
						holderBar.llPriceAll.setVisibility(View.GONE);
						holderBar.tvPrice.setVisibility(View.GONE);
						holderBar.tvAskPrice.setVisibility(View.GONE);
						holderBar.tvPrice.setText("");
					}

				}else{
					holderBar.llDetailAll.setVisibility(View.GONE);
				}
				
				// Scan and like texts are cleared and comment views removed before they are
				// rebuilt, and fresh touch listeners are attached so that their spans respond to
				// taps.
				holderBar.tvScanUsers.setText("");
				holderBar.tvLikeUsers.setText("");
				holderBar.llBarComment.removeAllViews();
				holderBar.tvScanUsers.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				holderBar.tvLikeUsers.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				// An empty or null action_time leaves the date blank instead of reaching
				// Long.valueOf.
				if(message.getAction_time()!=null && !message.getAction_time().equals("")) {
					String date = DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime);
					holderBar.tvDate.setText(date);
				}else {
					holderBar.tvDate.setText("");
				}
				holderBar.tvLocation.setText("");
				if(message.getLocation()!=null && !message.getLocation().equals("")){
					holderBar.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, message.getLocation()+"", 1),
							holderBar.tvLocation, message.getLocation());
				}
				
				if(bearObj!=null){
					// The area is hidden only when the like, review and scan lists are all
					// non-null and empty.
					if(bearObj.getLike_users()!=null && bearObj.getLike_users().size()==0 &&
							bearObj.getReviews()!=null && bearObj.getReviews().size()==0 &&
							bearObj.getScan_users()!=null && bearObj.getScan_users().size()==0){
						holderBar.llCommentAll.setVisibility(View.GONE);
					} else {
						holderBar.llCommentAll.setVisibility(View.VISIBLE);
					}
					// Scanners are listed like likers. Example with two: "A,  B  " followed by
					// action_barcode_comment_add_0 + "2" + action_barcode_comment_add_1 + " ". One
					// scanner gets action_barcode_comment_add_2 instead.
					if(bearObj.getScan_users()!=null && bearObj.getScan_users().size()>0){
						holderBar.llBarScanUsers.setVisibility(View.VISIBLE);
						for(int i = 0; i< bearObj.getScan_users().size(); i++){
							User user = bearObj.getScan_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderBar.tvScanUsers, user.getUser_name()+"");
							if(i == bearObj.getScan_users().size()-1){
								TextSpanUtil.addNormalText(holderBar.tvScanUsers,"  ");
							}else{
								TextSpanUtil.addNormalText(holderBar.tvScanUsers,",  ");
							}
						}
						if(bearObj.getScan_users().size()==1){
							String add1= mContext.getString(R.string.action_barcode_comment_add_2);
							TextSpanUtil.addNormalText(holderBar.tvScanUsers,add1+" ");
						}else{
							String add0 = mContext.getString(R.string.action_barcode_comment_add_0);
							String add1 = mContext.getString(R.string.action_barcode_comment_add_1);
							TextSpanUtil.addNormalText(holderBar.tvScanUsers, add0+bearObj.getScan_users().size()+add1+" ");
						}
					}else{
						holderBar.llBarScanUsers.setVisibility(View.GONE);
					}
					// Likers here use the barcode prefix string with action_user_like for the
					// counted ending, and action_user_like_2 for a single liker.
					if(bearObj.getLike_users()!=null && bearObj.getLike_users().size()>0){
						holderBar.llBarLikeUsers.setVisibility(View.VISIBLE);
						for(int i = 0; i< bearObj.getLike_users().size(); i++){
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderBar.tvLikeUsers, user.getUser_name()+"");
							if(i == bearObj.getLike_users().size()-1){
								TextSpanUtil.addNormalText(holderBar.tvLikeUsers,"  ");
							}else{
								TextSpanUtil.addNormalText(holderBar.tvLikeUsers,",  ");
							}
						}
						if(bearObj.getLike_users().size()==1){
							String add1= mContext.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(holderBar.tvLikeUsers, add1+" ");
						}else{
							String add0 = mContext.getString(R.string.action_barcode_comment_add_0);
							String add1 = mContext.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(holderBar.tvLikeUsers, add0+bearObj.getLike_users().size()+add1+" ");
						}
					}else{
						holderBar.llBarLikeUsers.setVisibility(View.GONE);
					}

					// A null review list adds no comments.
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; comments != null && i < comments.size(); i++) {
						Comment comment = comments.get(i);
						if (comment != null) {
							String reSay = "";
							// The reply word is added only when the target user has a non-empty
							// name; this is the same outcome as the nested checks in the earlier
							// rows.
							if (comment.getTo_user_info() != null && comment.getTo_user_info().getUser_name()!=null
									&& !comment.getTo_user_info().getUser_name().equals("")){
								reSay = mContext.getString(R.string.resay)+" ";
							}
							String comType = comment.getComment_type();
							if(comment.getUser_info()!=null) {
								String nameType = comType.substring(comType.length()-1);
								if(nameType.equals("1")){
									TextView tvComment = (TextView)LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_text, null);
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
									final int commentPosition = i;
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition,mContext,comment.getComment_content()));
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
									TextSpanUtil.addNormalText(tvComment, reSay);
									if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
											&& !comment.getTo_user_info().getUser_name().equals("")){
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
									}
									TextSpanUtil.addNormalText(tvComment, changeText(": "+comment.getComment_content()));
									
									holderBar.llBarComment.addView(tvComment);
									
								}else{
									
									String voiceType = comType.substring(comType.length()-3,comType.length()-2);
									if(voiceType.equals("1")){
										View view = LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_voice, null);
										LinearLayout llCommentAll = (LinearLayout)view.findViewById(R.id.ll_comment_voice_all);
										TextView tvComment = (TextView)view.findViewById(R.id.tv_user);
										VoiceButton btnVoice = (VoiceButton)view.findViewById(R.id.btn_voice);
										btnVoice.setTag("http://www.media-host.example/"+comment.getAudio());
										btnVoice.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												String url = (String)v.getTag();
												File file = new File(Environment.getExternalStorageDirectory()+ CACHE_DIR, Util.toCharString(url));
												if(preVoiceButton != null){
													if(((String)v.getTag()).equals((String)preVoiceButton.getTag())){
														if(preVoiceButton.getMediaPlayState()!=State.Stopped){
															preVoiceButton.processStopRequest();
														}else{
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}
													}else{
														if(preVoiceButton.getMediaPlayState()!=State.Stopped){
															preVoiceButton.processStopRequest();
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}else{
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}
													}
												}else{
													if(file.exists()){
														((VoiceButton)v).create(file.getAbsolutePath(),
																"com.example.android.musicplayer.action.PLAY");	
													}else{
														mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
													}
												}
												preVoiceButton = (VoiceButton)v;
											}
										});
										tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
										final int commentPosition = i;
										llCommentAll.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												if(mListener!=null){
													mListener.onActionClick(1,position,commentPosition);//1代表评论
												}
											}
										});
										tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition));
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
										TextSpanUtil.addNormalText(tvComment, reSay);
										if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
												&& !comment.getTo_user_info().getUser_name().equals("")){
											TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
										}
										TextSpanUtil.addNormalText(tvComment, ": "+comment.getComment_content());
										holderBar.llBarComment.addView(view);
									}
									
								}
								
							}
						}
					}
				}
				// The ask-price text also gets the row position, so onClick can report it as a
				// comment action, type 1, for this row.
				holderBar.btnMore.setOnClickListener(this);
				holderBar.btnMore.setTag(position);
				holderBar.tvAskPrice.setOnClickListener(this);
				holderBar.tvAskPrice.setTag(position);
			}
		}else if(bearType == TYPE_EVENT){
			// Event row: author header, content, a cover card with name, time, place and join
			// status, the joined users, the likers and the comments.
			HolderEvent holderEvent;
			if (convertView == null) {
				holderEvent = new HolderEvent();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.row_action_event, null);
				holderEvent.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holderEvent.llGenderAndAge = (LinearLayout) convertView.findViewById(R.id.rl_gender_and_age);
				holderEvent.ivGender = (ImageView) convertView.findViewById(R.id.iv_user_gender);
				holderEvent.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				holderEvent.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				holderEvent.tvUserFrom = (TextView) convertView.findViewById(R.id.tv_user_from);
				holderEvent.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content_xxx);
				holderEvent.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
				holderEvent.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderEvent.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				holderEvent.btnMore = (Button) convertView.findViewById(R.id.btn_row_essay_more);
				holderEvent.llCommentAll = (LinearLayout) convertView.findViewById(R.id.ll_comment_all);
				holderEvent.llBarScanUsers = (LinearLayout) convertView.findViewById(R.id.ll_search);
				holderEvent.llBarLikeUsers = (LinearLayout) convertView.findViewById(R.id.ll_like);
				holderEvent.llBarComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
				holderEvent.tvScanUsers = (TextView) convertView.findViewById(R.id.tv_scanned_users);
				
				holderEvent.tvLikeUsers = (TextView) convertView.findViewById(R.id.tv_like_users);
				holderEvent.ivDeviceType = (ImageView) convertView.findViewById(R.id.iv_device_type);
				holderEvent.ivBg = (ImageView) convertView.findViewById(R.id.iv_party_item_bg);
				holderEvent.ivToplabel = (ImageView) convertView.findViewById(R.id.iv_party_top_right);
				holderEvent.tvName = (TextView) convertView.findViewById(R.id.tv_party_name);
				holderEvent.tvTime = (TextView) convertView.findViewById(R.id.tv_party_time);
				holderEvent.tvEventLocation = (TextView) convertView.findViewById(R.id.tv_party_location);
				holderEvent.tvCreator = (TextView) convertView.findViewById(R.id.tv_party_creator);
				holderEvent.tvJoined = (TextView) convertView.findViewById(R.id.tv_party_joined);
				ImageViewUtil.initImageView(holderEvent.ivAvatar,
						holderEvent.ivGender,holderEvent.ivBg,holderEvent.ivToplabel,holderEvent.ivDeviceType);
				
				convertView.setTag(holderEvent);
			} else {
				holderEvent = (HolderEvent) convertView.getTag();
			}
			if(message!=null){
				deviceTypeNum = message.getDevice_type_num();
				initDeviceType(holderEvent.ivDeviceType,deviceTypeNum);
				
				// As in the barcode row, the avatar and name open a profile only for a member id
				// greater than 0.
				if(message.getAction_member()!=null){
					final User user0 = new User();
					user0.setUser_avatar(message.getAction_member().getUser_avatar());
					user0.setUser_id(message.getAction_member().getUser_id());
					user0.setUser_name(message.getAction_member().getUser_name());
					String avatar = "http://www.media-host.example/"+message.getAction_member().getUser_avatar();
					ImageLoader.getInstance().displayImage(avatar, holderEvent.ivAvatar, mDisOptions);
					holderEvent.ivAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(user0!=null && user0.getUser_id()>0){
								Intent intent = new Intent(mContext,UserInfoActivity.class);
								intent.putExtra("other",user0);
								mContext.startActivity(intent);
							}
						}
					});
					holderEvent.tvUserName.setText(message.getAction_member().getUser_name()+"");
					holderEvent.tvUserName.setTag(user0);
					holderEvent.tvUserName.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(user0!=null && user0.getUser_id()>0){
								Intent intent = new Intent(mContext,UserInfoActivity.class);
								intent.putExtra("other",user0);
								mContext.startActivity(intent);
							}
						}
					});
					gender = message.getAction_member().getGender();
					age = message.getAction_member().getAge();
					if(holderEvent.ivGender != null){
						if(gender == 0){
							holderEvent.ivGender.setVisibility(View.VISIBLE);
							holderEvent.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
						}else if(gender == 1){
							holderEvent.ivGender.setVisibility(View.VISIBLE);
							holderEvent.ivGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						}else{
							holderEvent.ivGender.setVisibility(View.GONE);
							holderEvent.ivGender.setBackgroundResource(0);
						}
					}
					
					if(holderEvent.llGenderAndAge != null){
						if(gender != 0 && gender != 1 && message.getAction_member().getAge() == 0){
							holderEvent.llGenderAndAge.setVisibility(View.GONE);
						}else{
							holderEvent.llGenderAndAge.setVisibility(View.VISIBLE);
							if(gender == 0){
								holderEvent.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							}else if(gender == 1){
								holderEvent.llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							}else{
								holderEvent.llGenderAndAge.setBackgroundResource(0);
							}
						}
					}
					
					if(holderEvent.tvAge != null){
						holderEvent.tvAge.setText(age+"");
					}
					if(message.getDevice_type() != null){
						deviceType = message.getDevice_type();
						holderEvent.tvUserFrom.setText("  "+deviceType);
					}else{
						holderEvent.tvUserFrom.setText("");
					}
				}
				
				
				// Unlike the barcode row, this hides only the content text view, not its enclosing
				// layout.
				if(message.getAction_content()!=null && !message.getAction_content().equals("")){
					holderEvent.tvContent.setVisibility(View.VISIBLE);
					holderEvent.tvContent.setText(message.getAction_content()+"");
					holderEvent.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,message.getAction_content()+""));
				}else{
					holderEvent.tvContent.setVisibility(View.GONE);
					holderEvent.tvContent.setText("");
					holderEvent.tvContent.setOnTouchListener(null);
				}
				holderEvent.tvScanUsers.setText("");
				holderEvent.tvLikeUsers.setText("");
				holderEvent.llBarComment.removeAllViews();
				holderEvent.tvScanUsers.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				holderEvent.tvLikeUsers.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				// An empty or null action_time leaves the date blank.
				if(message.getAction_time()!=null && !message.getAction_time().equals("")) {
					String date = DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime);
					holderEvent.tvDate.setText(date);
				}else {
					holderEvent.tvDate.setText("");
				}
				
				holderEvent.tvLocation.setText("");
				if(message.getLocation()!=null && !message.getLocation().equals("")){
					holderEvent.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, message.getLocation()+"", 1),
							holderEvent.tvLocation, message.getLocation());
				}
				
				if(bearObj!=null){
					
					final EventDetail detail = bearObj.getFuncinfo();
					// A null event detail leaves the card fields as the recycled row last set
					// them; the lists and comments below are still refreshed.
					if(detail!=null){
						
						Photo photo = detail.getCover_pic();
						if(photo!=null){
							String coverUrl = photo.getImage();
							// Cover paths that do not start with "http" get the media host prefix;
							// full URLs are used unchanged. A null path is passed through as null.
							if(coverUrl != null && !coverUrl.startsWith("http")){
								coverUrl = "http://www.media-host.example/" + coverUrl;
							}
							ImageLoader.getInstance().displayImage(coverUrl, holderEvent.ivBg, mDisOptions2);
						}
						
						final int type = detail.getType();
						final String name = detail.getSubject();
						long time = detail.getStart_time();
						String address = detail.getAddress_short();
						String distance = detail.getDistance();
						UserInfo creator = detail.getCreater();
						
						
						// Records the row in nClickPosition, then opens WinePartyDetailActivity
						// for type 1 or OtherPartyDetailActivity for any other type, for a result
						// with request code 30 and a right-to-left slide.
						holderEvent.ivBg.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								nClickPosition = position;
								if(type == 1){
									Intent intent = new Intent(mContext, WinePartyDetailActivity.class);
									intent.putExtra("event_detail", detail);
									((Activity) mContext).startActivityForResult(intent, 30);
									((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
								}else {
									Intent intent = new Intent(mContext, OtherPartyDetailActivity.class);
									intent.putExtra("event_detail", detail);
									((Activity) mContext).startActivityForResult(intent, 30);
									((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
								}
							}
						});
						
						// Only type 1 shows the top-right label image.
						if(type == 1){
							holderEvent.ivToplabel.setVisibility(View.VISIBLE);
						}else{
							holderEvent.ivToplabel.setVisibility(View.GONE);
						}
						
						if(name!=null){
							holderEvent.tvName.setVisibility(View.VISIBLE);
							holderEvent.tvName.setText(name);
						}else{
							holderEvent.tvName.setVisibility(View.GONE);
							holderEvent.tvName.setText("");
						}
						// Shown when start_time is not 0, but the text comes from getEvent_time,
						// not from start_time.
						if(time!=0){
							holderEvent.tvTime.setVisibility(View.VISIBLE);
							holderEvent.tvTime.setText(""+detail.getEvent_time());
						}else{
							holderEvent.tvTime.setVisibility(View.GONE);
							holderEvent.tvTime.setText("");
						}
						// With a distance the text reads "distance, address". A null address keeps
						// the view visible with empty text.
						if(address!=null){
							holderEvent.tvEventLocation.setVisibility(View.VISIBLE);
							if(distance!=null && !distance.equals("")){
								holderEvent.tvEventLocation.setText(distance+", "+address);
							}else{
								holderEvent.tvEventLocation.setText(address);
							}
						}else{
							holderEvent.tvEventLocation.setVisibility(View.VISIBLE);
							holderEvent.tvEventLocation.setText("");
						}
						// Creator ids are compared as text with userId. Example: creator 42 and
						// userId "42" show party_status_about_me_3 for type 1 or _4 for other
						// types. Otherwise is_join 2 shows _2, 1 shows _1, and any other value
						// hides the label.
						if(creator!=null && (creator.getUser_id()+"").equals(userId)){
							holderEvent.tvJoined.setVisibility(View.VISIBLE);
							if(type == 1){
								holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_3));
							}else{
								holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_4));
							}
						}else{
							if(detail.getIs_join()==2){
								holderEvent.tvJoined.setVisibility(View.VISIBLE);
								holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_2));
							}else if(detail.getIs_join()==1){
								holderEvent.tvJoined.setVisibility(View.VISIBLE);
								holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_1));
							}else{
								holderEvent.tvJoined.setVisibility(View.GONE);
							}
						}
						
					
						// Applies the same creator and join rules once more when the creator is
						// non-null; with a null creator it is skipped and the label set above
						// stays.
						if(creator!=null){
							if((creator.getUser_id()+"").equals(userId)){
								holderEvent.tvJoined.setVisibility(View.VISIBLE);
								if(type == 1){
									holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_3));
								}else{
									holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_4));
								}
							}else{
								if(detail.getIs_join()==2){
									holderEvent.tvJoined.setVisibility(View.VISIBLE);
									holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_2));
								}else if(detail.getIs_join()==1){
									holderEvent.tvJoined.setVisibility(View.VISIBLE);
									holderEvent.tvJoined.setText(mContext.getString(R.string.party_status_about_me_1));
								}else{
									holderEvent.tvJoined.setVisibility(View.GONE);
								}
							}
						}
					}
					
					// The area is hidden only when the like, review and join lists are all
					// non-null and empty.
					if(bearObj.getLike_users()!=null && bearObj.getLike_users().size()==0 &&
							bearObj.getReviews()!=null && bearObj.getReviews().size()==0 &&
							bearObj.getJoin_users()!=null && bearObj.getJoin_users().size()==0){
						holderEvent.llCommentAll.setVisibility(View.GONE);
					} else {
						holderEvent.llCommentAll.setVisibility(View.VISIBLE);
					}
					// Joined users reuse the scan-users row and text, with the event join endings;
					// a single user gets action_event_join_tag_2.
					if(bearObj.getJoin_users()!=null && bearObj.getJoin_users().size()>0){
						holderEvent.llBarScanUsers.setVisibility(View.VISIBLE);
						for(int i = 0; i< bearObj.getJoin_users().size(); i++){
							User user = bearObj.getJoin_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderEvent.tvScanUsers, user.getUser_name()+"");
							if(i == bearObj.getJoin_users().size()-1){
								TextSpanUtil.addNormalText(holderEvent.tvScanUsers,"  ");
							}else{
								TextSpanUtil.addNormalText(holderEvent.tvScanUsers,",  ");
							}
						}
						if(bearObj.getJoin_users().size()==1){
							String add1 = mContext.getString(R.string.action_event_join_tag_2);
							TextSpanUtil.addNormalText(holderEvent.tvScanUsers,add1+" ");
						}else{
							String add0 = mContext.getString(R.string.action_barcode_comment_add_0);
							String add1 = mContext.getString(R.string.action_event_join_tag_1);
							TextSpanUtil.addNormalText(holderEvent.tvScanUsers, add0+bearObj.getJoin_users().size()+add1+" ");
						}
					}else{
						holderEvent.llBarScanUsers.setVisibility(View.GONE);
					}
					if(bearObj.getLike_users()!=null && bearObj.getLike_users().size()>0){
						holderEvent.llBarLikeUsers.setVisibility(View.VISIBLE);
						for(int i = 0; i< bearObj.getLike_users().size(); i++){
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, user), holderEvent.tvLikeUsers, user.getUser_name()+"");
							if(i == bearObj.getLike_users().size()-1){
								TextSpanUtil.addNormalText(holderEvent.tvLikeUsers,"  ");
							}else{
								TextSpanUtil.addNormalText(holderEvent.tvLikeUsers,",  ");
							}
						}
						if(bearObj.getLike_users().size()==1){
							String add1= mContext.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(holderEvent.tvLikeUsers, add1+" ");
						}else{
							String add0 = mContext.getString(R.string.action_barcode_comment_add_0);
							String add1 = mContext.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(holderEvent.tvLikeUsers, add0+bearObj.getLike_users().size()+add1+" ");
						}
					}else{
						holderEvent.llBarLikeUsers.setVisibility(View.GONE);
					}

					// Comments use the same text and voice rules as the barcode row and are added
					// to this row's comment layout.
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; comments != null && i < comments.size(); i++) {
						Comment comment = comments.get(i);
						if (comment != null) {
							String reSay = "";
							if (comment.getTo_user_info() != null && comment.getTo_user_info().getUser_name()!=null
									&& !comment.getTo_user_info().getUser_name().equals("")){
								reSay = mContext.getString(R.string.resay)+" ";
							}
							String comType = comment.getComment_type();
							if(comment.getUser_info()!=null) {
								String nameType = comType.substring(comType.length()-1);
								if(nameType.equals("1")){
									TextView tvComment = (TextView)LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_text, null);
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
									final int commentPosition = i;
									tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition,mContext,comment.getComment_content()));
									TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
									TextSpanUtil.addNormalText(tvComment, reSay);
									if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
											&& !comment.getTo_user_info().getUser_name().equals("")){
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
									}
									TextSpanUtil.addNormalText(tvComment, changeText(": "+comment.getComment_content()));
									
									holderEvent.llBarComment.addView(tvComment);
									
								}else{
									
									String voiceType = comType.substring(comType.length()-3,comType.length()-2);
									if(voiceType.equals("1")){
										View view = LayoutInflater.from(mContext).inflate(R.layout.row_action_comment_voice, null);
										LinearLayout llCommentAll = (LinearLayout)view.findViewById(R.id.ll_comment_voice_all);
										TextView tvComment = (TextView)view.findViewById(R.id.tv_user);
										VoiceButton btnVoice = (VoiceButton)view.findViewById(R.id.btn_voice);
										btnVoice.setTag("http://www.media-host.example/"+comment.getAudio());
										btnVoice.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												String url = (String)v.getTag();
												File file = new File(Environment.getExternalStorageDirectory()+ CACHE_DIR, Util.toCharString(url));
												if(preVoiceButton != null){
													if(((String)v.getTag()).equals((String)preVoiceButton.getTag())){
														if(preVoiceButton.getMediaPlayState()!=State.Stopped){
															preVoiceButton.processStopRequest();
														}else{
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}
													}else{
														if(preVoiceButton.getMediaPlayState()!=State.Stopped){
															preVoiceButton.processStopRequest();
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}else{
															if(file.exists()){
																((VoiceButton)v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");	
															}else{
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
															}
														}
													}
												}else{
													if(file.exists()){
														((VoiceButton)v).create(file.getAbsolutePath(),
																"com.example.android.musicplayer.action.PLAY");	
													}else{
														mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
													}
												}
												preVoiceButton = (VoiceButton)v;
											}
										});
										tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true));
										final int commentPosition = i;
										llCommentAll.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												if(mListener!=null){
													mListener.onActionClick(1,position,commentPosition);//1代表评论
												}
											}
										});
										tvComment.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mListener,position,commentPosition));
										TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getUser_info()), tvComment, comment.getUser_info().getUser_name()+" ");
										TextSpanUtil.addNormalText(tvComment, reSay);
										if(comment.getTo_user_info()!=null && comment.getTo_user_info().getUser_name()!=null
												&& !comment.getTo_user_info().getUser_name().equals("")){
											TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, comment.getTo_user_info()), tvComment, comment.getTo_user_info().getUser_name()+" ");
										}
										TextSpanUtil.addNormalText(tvComment, ": "+comment.getComment_content());
										holderEvent.llBarComment.addView(view);
									}
									
								}
								
							}
						}
					}
				}
				// Taps on the more button go to this adapter's onClick with this row's position as
				// the tag.
				holderEvent.btnMore.setOnClickListener(this);
				holderEvent.btnMore.setTag(position);
			}
		}
		
		// An unknown bear type with no recycled view gets an empty View, so the list always
		// receives a non-null row.
		if(convertView == null){
			ret = new View(mContext);
		}else{
			ret = convertView;
		}
		
		return ret;
	}
	
	/**
	 * Device numbers 1, 2 and 3 set the apple, android and iwatch icons. Any other number clears
	 * the image and hides the view, so a recycled row shows no stale icon. A null view is ignored.
	 */
	private void initDeviceType(ImageView deviceType, int deviceTypeNum){
		if (deviceType != null){
			switch(deviceTypeNum){
			case 1:
				deviceType.setImageResource(R.drawable.icon_device_type_apple);
				deviceType.setVisibility(View.VISIBLE);
				break;
			case 2:
				deviceType.setImageResource(R.drawable.icon_device_type_android);
				deviceType.setVisibility(View.VISIBLE);
				break;
			case 3:
				deviceType.setImageResource(R.drawable.icon_device_type_iwatch);
				deviceType.setVisibility(View.VISIBLE);
				break;
			default:
				deviceType.setImageResource(0);
				deviceType.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * True when any user in the list has the current user's id. Example: userId "42" and a liker
	 * with id 42 gives true. An empty userId or an empty list gives false. userId must parse as an
	 * int whenever the list is non-empty.
	 */
	private boolean isLike(ArrayList<User> users){
		boolean isLike = false;
		if(users!= null && users.size() != 0){
			for(User user : users){
				if(userId != null && !userId.equals("")&& user.getUser_id()==Integer.parseInt(userId)){
					isLike = true;
					break;
				}
			}
		}
		return isLike;
	}
	
	/**
	 * 文字中有表情的显示处理
	 * @param content
	 * @return
	 */
	private SpannableStringBuilder  changeText(String content){
		Log.e("aaaa","content:" + content);
		// Null content is treated as empty text, so the matcher and the builder never receive
		// null.
		if(content == null){
			content = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
        Matcher matcher = mPattern.matcher(content);
		// Each match gets an ImageSpan over exactly its characters, with the resource id from
		// mSmileyToRes. The characters stay in the builder, so toString still returns the codes
		// while the view draws images.
		while(matcher.find() )
		{
			int resId = MyApplication.mSmileyToRes.get(matcher.group()).intValue();
			
			builder.setSpan(new ImageSpan(mContext,resId),matcher.start(),matcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	

	@Override
	public void onClick(final View v) {
		switch(v.getId()){
		case R.id.btn_essay_like:
			// The overlay is shown and the scale animation started; the animation listener hides
			// the overlay again when the run ends.
			btnLikeAnim.setVisibility(View.VISIBLE);
			btnLikeAnim.startAnimation(animLike);
			// The pop-up is dismissed one second later rather than at once, so the like animation
			// plays inside it first.
			v.postDelayed(new Runnable(){
				@Override
				public void run() {
					popWind.dismiss();
				}
			}, 1000);
			
			// The tag is the row position that the more-button handler put on this button before
			// showing the pop-up.
			mListener.onActionClick(0,((Integer)v.getTag()).intValue());//0代表点赞,下标为当前点击按钮的position
			break;
		case R.id.btn_essay_comment:
			// The comment action closes the pop-up at once and reports a comment, type 1, for the
			// tagged row.
			popWind.dismiss();
			mListener.onActionClick(1,((Integer)v.getTag()).intValue());//1代表评论
			break;
		case R.id.btn_content_voice:
			// The barcode content voice button follows the same stop, switch and play rules as the
			// comment voice buttons and shares preVoiceButton with them.
			String url = (String)v.getTag();
			File file = new File(Environment.getExternalStorageDirectory()+ CACHE_DIR, Util.toCharString(url));
			if(preVoiceButton != null){
				if(((String)v.getTag()).equals((String)preVoiceButton.getTag())){
					if(preVoiceButton.getMediaPlayState()!=State.Stopped){
						preVoiceButton.processStopRequest();
					}else{
						if(file.exists()){
							((VoiceButton)v).create(file.getAbsolutePath(),
									"com.example.android.musicplayer.action.PLAY");	
						}else{
							mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
						}
					}
				}else{
					if(preVoiceButton.getMediaPlayState()!=State.Stopped){
						preVoiceButton.processStopRequest();
						if(file.exists()){
							((VoiceButton)v).create(file.getAbsolutePath(),
									"com.example.android.musicplayer.action.PLAY");	
						}else{
							mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
						}
					}else{
						if(file.exists()){
							((VoiceButton)v).create(file.getAbsolutePath(),
									"com.example.android.musicplayer.action.PLAY");	
						}else{
							mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
						}
					}
				}
			}else{
				if(file.exists()){
					((VoiceButton)v).create(file.getAbsolutePath(),
							"com.example.android.musicplayer.action.PLAY");	
				}else{
					mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
				}
			}
			preVoiceButton = (VoiceButton)v;
			break;
		case R.id.tv_ask_price:
			// The ask-price text is reported as a comment action, type 1, for its row.
			mListener.onActionClick(1,((Integer)v.getTag()).intValue());//1代表评论
			break;
		case R.id.btn_row_essay_more:
			// The login state is read fresh from the preferences on every tap, and userId is
			// refreshed too, so isLike below uses the stored id.
			String token = mSettings.getString("token", "");
			boolean tokenExpired = mSettings.getBoolean("token_expired", false);
			userId = mSettings.getString("user_id","");
			// With no token or an expired token the login screen opens with a push-up transition,
			// and no menu is shown.
			if (token.equals("") || tokenExpired) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}else{
				// When the pop-up is already showing for any row, a tap on any more button only
				// closes it.
				if(popWind.isShowing()){
					popWind.dismiss();
				}else{
					int position = ((Integer)v.getTag()).intValue();
					// Positions outside the list are ignored, so a tag from a stale view cannot
					// index past the data.
					if(position >= 0 && position < objs.size()){
						btnLike.setTag(position);
						btnComment.setTag(position);
						ArrayList<User> likeUser = null;
						if(objs.get(position).getBearobj()!=null){
							likeUser = objs.get(position).getBearobj().getLike_users();
						}
						
						// The like button's background shows whether the current user already
						// likes this row, and the overlay is hidden in case an earlier animation
						// left it showing.
						boolean isLike = isLike(likeUser);
						btnLikeAnim.setVisibility(View.GONE);
						if(isLike){
							btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
						}else{
							btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
						}
						// The pop-up is shifted left by 166 density units and up by the button's
						// height plus 20 pixels. Example: density 2.0 and a 48-pixel button give
						// offsets of -332 and -68 pixels.
						popWind.showAsDropDown(v, (int) (-mMetrics.density*166), -v.getHeight()-20);
					}
				}
			}
			
			break;
		}
	}
	/**
	 * Gives out the shared last-tapped voice button; it is null until a voice button has been
	 * tapped.
	 */
	public VoiceButton getPreVoiceButton(){
		return preVoiceButton;
	}
	/**
	 * Stores the receiver used by the pop-up buttons, the ask-price text and the comment rows. It
	 * must be set before the first like, comment or ask-price tap.
	 */
	public void setListener(OnActionMoreClickListener listener) {
		mListener = listener;
	}
	class Holder {
		ImageView ivAvatar;

		TextView tvUsername;
		TextView tvDate;
		TextView tvContent;
	}

	/**
	 * Views of row_action_man, looked up once per inflated row and kept in its tag. It is shared
	 * by bear types 0 and 1.
	 */
	class HolderMan {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUsername;
		TextView tvUserFrom;
		ImageView ivDeviceType;
		TextView tvContent;

		TextView tvLocation;
		TextView tvDate;
		Button btnMore;
		
		LinearLayout llCommentAll;
		LinearLayout llLike;
		TextView tvLikeUser;
		
		LinearLayout llComment;
	}

	/**
	 * Views of row_action_essay. ivPic0 to ivPic8 are the nine thumbnail slots that getView fills
	 * in order, apart from the four-image layout.
	 */
	class HolderEssay {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUsername;
		TextView tvUserFrom;
		ImageView ivDeviceType;
		TextView tvContent;
		LinearLayout llPic0;
		LinearLayout llPic1;
		LinearLayout llPic2;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
		ImageView ivPic4;
		ImageView ivPic5;
		ImageView ivPic6;
		ImageView ivPic7;
		ImageView ivPic8;

		LinearLayout llCommentAll;
		LinearLayout llLike;
		TextView tvLikeUser;
		TextView tvLikeNum;
		
		LinearLayout llCommentLayout;
		
		TextView tvDate;
		TextView tvLocation;
		Button btnMore;
		
	}
	
	/**
	 * Views of row_action_collection. ivPic is the new item's front image and ivPic0 to ivPic5 are
	 * the six slots for other items.
	 */
	class HolderCollection {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUsername;
		TextView tvUserFrom;
		ImageView ivDeviceType;
		TextView tvContent;
		TextView tvColName;
		ImageView ivPic;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
		ImageView ivPic4;
		ImageView ivPic5;

		LinearLayout llCommentAll;
		LinearLayout llColLike;
		TextView tvLikeUser;
		TextView tvLikeNum;
		
		LinearLayout llCommentLayout;

		TextView tvDate;
		TextView tvLocation;
		TextView tvMore;
		Button btnMore;
	}
	
	/**
	 * Views of row_action_event: the author header, the list areas it shares in layout with the
	 * barcode row, and the cover card fields.
	 */
	class HolderEvent {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUserName;
		TextView tvUserFrom;
		ImageView ivDeviceType;
		LinearLayout llContent;
		TextView tvContent;
		
		TextView tvLocation;
		TextView tvDate;
		Button btnMore;
		
		LinearLayout llCommentAll;
		LinearLayout llBarScanUsers;
		LinearLayout llBarLikeUsers;
		LinearLayout llBarComment;
		TextView tvScanUsers;
		TextView tvLikeUsers;
		
		ImageView ivBg;
		ImageView ivToplabel;
		TextView tvName;
		TextView tvTime;
		TextView tvEventLocation;
		TextView tvCreator;
		TextView tvJoined;
	}

	/**
	 * Views of row_action_barcode: the author header, the content and voice button, the item
	 * details and price block, and the scan, like and comment areas.
	 */
	class HolderBarcode {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUserName;
		TextView tvUserFrom;
		ImageView ivDeviceType;
		LinearLayout llContent;
		TextView tvContent;
		LinearLayout llContentVoice;
		VoiceButton btnContentVoice;
		
		LinearLayout llDetailAll;
		ImageView ivDetailBarcode;
		TextView tvWineName;
		TextView tvWineEnglishName;
		TextView tvWindCategory;
		LinearLayout llPriceAll;
		TextView tvPrice;
		TextView tvAskPrice;
		
		TextView tvLocation;
		TextView tvDate;
		Button btnMore;
		
		LinearLayout llCommentAll;
		LinearLayout llBarScanUsers;
		LinearLayout llBarLikeUsers;
		LinearLayout llBarComment;

		TextView tvScanUsers;
		TextView tvLikeUsers;
	}
	class MsgHolder{
		ImageView ivAvatar;
		LinearLayout layout;
		TextView tvMsgNum;
	}
	
	public void recycle(){
	}
	
	/**
	 * Receiver of row actions, where type 0 is a like and 1 a comment. The two-argument form comes
	 * from the pop-up buttons and the ask-price text; the three-argument form adds the index of
	 * the comment tapped and is also given to ClickableTextViewOnTouchListener.
	 */
	public interface OnActionMoreClickListener{
		public void onActionClick(int type, int position);//0代表点赞,1代表评论
		public void onActionClick(int type, int position,int commentPosition);//0代表点赞,1代表评论
	}
}
