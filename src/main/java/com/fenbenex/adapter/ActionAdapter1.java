/*
 * Binds a feed of activity entries to list rows in three layouts: a person row, a collection row
 * with up to seven thumbnails, and an essay row with up to three pictures, likes and comments.
 * getItemViewType and getViewTypeCount keep the list recycling each layout only into rows of the
 * same kind. getView fills the matching holder from the CommonData at that position and wires taps
 * to the profile, image pager or collection screens. One PopupWindow built in the constructor is
 * shared by every row: a row's more button stores its position on the popup's like and comment
 * buttons, and onClick then reports the choice to the OnActionMoreClickListener given to
 * setListener. Binding the last row also asks the XPullListView to load more entries.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.ActionItem;
import com.fenbenex.bean.BaseInfoStruct;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.BearObj;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.widget.SpanTextView;
import com.fenbenex.widget.SpanTextView.OnTextListener;
import com.fenbenex.widget.XPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener itself, so the rows' more buttons and the popup's like and comment
 * buttons share one handler, told apart by view id.
 */
public class ActionAdapter1 extends ArrayAdapter<CommonData> implements
		OnClickListener {
	private Context context;
	private LayoutInflater inflater;

	private static int TAG_USER_NAME = 1;
	/**
	 * The three row kinds. These values are compared with getBearobj_type() and also serve as view
	 * type ids, so they must stay within 1 to 3 while getViewTypeCount returns 4.
	 */
	private static int TYPE_MAN = 1;
	private static int TYPE_COLLCTION = 2;
	private static int TYPE_ESSAY = 3;
	/**
	 * Compared with getAction_type(), not with the bear type, so sharing the value 3 with
	 * TYPE_ESSAY causes no clash.
	 */
	private static int ACTON_TYPE_ATTENTION = 3; //关注
	private static int TYPE_ESSAY_ASK_FRO_ATTENTION = 4;
	/**
	 * The same list handed to ArrayAdapter; getView and onClick read it directly by position.
	 */
	private ArrayList<CommonData> objs;
	ArrayList<User> likeUsers;
	/**
	 * A single popup reused for every row. Its like and comment buttons carry the position of the
	 * row whose more button opened it.
	 */
	private PopupWindow popWind;
	private XPullListView listView;
	private int mPos;
	private DisplayImageOptions mDisOptions;

	/**
	 * Filled in the constructor from the default display; only its density is read, to offset the
	 * popup.
	 */
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager;
	private Button btnLike;
	private Button btnComment;
	/**
	 * Overlay on the popup that plays animLike after a like tap and is hidden again when the
	 * animation ends.
	 */
	private Button btnLikeAnim;
	private Animation animLike;
	private Map<Integer, View> viewMap;
	/**
	 * The current user's id from the settings preferences, or an empty string if none is stored;
	 * isLike parses it as an int.
	 */
	private String userId;
	private String bearId;
	/**
	 * Set by setCurrentTime. getView declares its own local variable with this name, taken from
	 * the system clock, so relative dates use that local reading instead.
	 */
	private long currentTime;
	private BaseInfoStruct baseInfoStruct;
	private int actType;
	/**
	 * Smiley token pattern, used by changeText and by the comment SpanTextViews to replace tokens
	 * with images from MyApplication.mSmileyToRes.
	 */
	private Pattern mPattern;

	public void setBaseInfoStruct(BaseInfoStruct baseInfoStruct) {
		this.baseInfoStruct = baseInfoStruct;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Builds everything shared by all rows once: the smiley pattern, the popup with both buttons
	 * wired to this adapter, the image options, the display metrics and the like animation. The
	 * popup is also handed to the list through setPopWind.
	 */
	public ActionAdapter1(Context context, int textViewResourceId,
			ArrayList<CommonData> objs, XPullListView listView) {
		super(context, textViewResourceId, objs);
		this.context = context;
		this.objs = objs;
		this.listView = listView;
		viewMap = new HashMap<Integer, View>();
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
		baseInfoStruct = new BaseInfoStruct();
		inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// The popup is not focusable. onClick dismisses it on a like, on a comment, or on a second
		// tap of a more button.
		popWind = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
		btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
		btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		userId = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("user_id", "");
		// Uses the same placeholder for loading, an empty URI and failure. Images are cached in
		// memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of
		// four.
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true);
		popWind.setOutsideTouchable(false);
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		this.listView.setPopWind(popWind);
		popWind.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		mMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Fills mMetrics so onClick can turn the 166 dp horizontal offset into pixels.
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

		animLike = AnimationUtils.loadAnimation(context,
				R.anim.like_scale_anim);
		animLike.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the overlay once the scale animation finishes, so it shows only while the
				// animation runs.
				btnLikeAnim.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Maps each entry to a recycling pool. Bear types 1 to 3 keep their own value, and any other
	 * type goes to pool 0; for example, type 7 returns 0. A null entry returns -1.
	 */
	@Override
	public int getItemViewType(int position) {
		CommonData message = objs.get(position);
		if (message != null) {
			int type = message.getBearobj_type();
			// Other types share pool 0 and get an empty placeholder view.
			return (type >= TYPE_MAN && type <= TYPE_ESSAY) ? type : 0;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		// Four pools with ids 0 to 3, matching the values getItemViewType returns for non-null
		// entries.
		return 4;
	}

	/**
	 * Picks the layout from the entry's bear type. On first use it inflates the layout and caches
	 * the child views in a holder. It then rebinds every field on each call, because a recycled
	 * row still holds the previous entry's text, images, tags and visibility. Entries of any other
	 * type, and null entries, get an empty View.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("objs size = " + objs.size());
		Log.v("ActionAdapter", "position=" + position + ",loadState="
				+ listView.getLoadState());
		// Binding the last row while the list can load triggers a page load. setLoading is called
		// right after onLoadMore.
		if (position == getCount() - 1
				&& listView.getLoadState() == XPullListView.LOADING_ABLE) {
			listView.getOnRefreshListener().onLoadMore();
			listView.setLoading();
		}
		// This local clock reading, not the field set by setCurrentTime, is the reference for
		// every relative date below.
		long currentTime = System.currentTimeMillis();
		CommonData message = objs.get(position);
		BearObj bearObj = null;
		int bearType = 0;
		// A null entry leaves bearType at 0, so none of the branches below matches.
		if (message != null) {
			bearObj = message.getBearobj();
			bearType = message.getBearobj_type();
			if(bearObj != null){
				// Also stored in the likeUsers field as a side effect of binding.
				likeUsers = bearObj.getLike_users();
			}else{
				Log.i("test", "bearObj是空的" );
			}
			
		}
		if (bearType == TYPE_ESSAY) {
			// 普通随记
			HolderEssay holderEssay;
			// The list reuses a row only within the same view type, so a recycled convertView here
			// was built by this branch and carries a HolderEssay.
			if (convertView == null) {
				holderEssay = new HolderEssay();
				convertView = inflater.inflate(R.layout.row_action_essay, null);
				holderEssay.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderEssay.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				holderEssay.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				holderEssay.ivPic0 = (ImageView) convertView
						.findViewById(R.id.iv_0);
				holderEssay.ivPic1 = (ImageView) convertView
						.findViewById(R.id.iv_1);
				holderEssay.ivPic2 = (ImageView) convertView
						.findViewById(R.id.iv_2);
				holderEssay.llLike = (LinearLayout) convertView
						.findViewById(R.id.ll_essay_like);
				holderEssay.tvLikeUser = (SpanTextView) convertView
						.findViewById(R.id.tv_essay_like_user);
				
				// The tag read here is the last liking user, which is set during binding below.
				holderEssay.tvLikeUser.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						User user = (User)v.getTag();
						Intent intent = new Intent(context,UserInfoActivity.class);
						intent.putExtra("other", user);
						context.startActivity(intent);
					}
				});
				
				
				holderEssay.tvLikeNum = (TextView) convertView
						.findViewById(R.id.tv_essay_like_num);
				holderEssay.llCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_comment_content);
				holderEssay.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				holderEssay.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				holderEssay.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				// The more button goes to this adapter's onClick, which reads the row position
				// from the button's tag.
				holderEssay.btnMore.setOnClickListener(this);
				convertView.setTag(holderEssay);
			} else {
				holderEssay = (HolderEssay) convertView.getTag();
			}

			if (message != null && message.getAction_member() != null) {
				// A separate copy captured by the avatar listener, so a tap opens the profile of
				// the entry bound when the listener was set.
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member().getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				holderEssay.ivAvatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,UserInfoActivity.class);
						intent.putExtra("other", user0);
						context.startActivity(intent);
					}
				});
			}
			// This listener is replaced on every bind. It reads the User from the view tag, which
			// is set a few lines below.
			holderEssay.tvUsername.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = (User)v.getTag();
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);
				}
			});
			ImageView iv = holderEssay.ivAvatar;
			if (message.getAction_member() != null) {
				holderEssay.tvUsername.setText(message.getAction_member()
						.getUser_name() + "");
				
				User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderEssay.tvUsername.setTag(user);
				holderEssay.ivAvatar.setTag(user);
				
				String avatarUrl = "http://www.media-host.example/"
						+ message.getAction_member().getUser_avatar();
				// This replaces the User tag just set on ivAvatar, because iv is the same view.
				// That is why the avatar listener uses the captured user0 instead of reading the
				// tag.
				iv.setTag(avatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, iv,
						mDisOptions);
			}
			// Row position that onClick uses for the popup.
			holderEssay.btnMore.setTag(position);
			// All three picture slots are hidden first, and only the ones that receive an image
			// are shown again.
			holderEssay.ivPic0.setVisibility(View.GONE);
			holderEssay.ivPic1.setVisibility(View.GONE);
			holderEssay.ivPic2.setVisibility(View.GONE);
			// changeText turns null content into an empty string, so an entry without a bear
			// object shows no text.
			holderEssay.tvContent.setText(changeText(bearObj != null ? bearObj.getContent() : null));
			if (bearObj != null && bearObj.getImages() != null) {
				ArrayList<ImageBean> imgUrls = bearObj.getImages();
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderEssay.ivPic0);
				imgs.add(holderEssay.ivPic1);
				imgs.add(holderEssay.ivPic2);
				// Holds every image URL, including those beyond the three slots, so the pager can
				// page through all of them. For example, with five images, ivPic0 to ivPic2 are
				// shown, urls gets five entries, and tapping ivPic2 opens the pager at index 2.
				final String[] urls = new String[imgUrls.size()];
				for (int i = 0; i < imgUrls.size(); i++) {
					String imageUrl = "http://www.media-host.example/"
							+ imgUrls.get(i).getImage();
					// Images past the third get only a URL; continue skips the view setup.
					if (i >= imgs.size()) {
						urls[i] = imageUrl;
						continue;
					}
					imgs.get(i).setTag(imageUrl);
					imgs.get(i).setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imageUrl,
							imgs.get(i), mDisOptions);
					// Captured by the tap listener as the pager's starting index.
					final int index = i;
					urls[i] = imageUrl;
					imgs.get(i).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									context,
									ImagePagerActivity.class);
							intent.putExtra(
									"image_index",
									index);
							intent.putExtra(
									"image_urls",
									urls);
							context.startActivity(intent);
						}
					});
				}
			}
			// like set
			if (bearObj != null && bearObj.getLike_users() != null) {
				// Shows the last user in the list by name, plus the total: one liker shows 1, and
				// four likers show the literal prefix followed by 4.
				if (bearObj.getLike_users().size() > 0) {
					holderEssay.llLike.setVisibility(View.VISIBLE);
					int lastUserIndex = bearObj.getLike_users().size() - 1;
					User user = bearObj.getLike_users().get(
							lastUserIndex);
					holderEssay.tvLikeUser.setText((user.getUser_name()+""));
					holderEssay.tvLikeUser.setTag(user);
					if (bearObj.getLike_users().size() == 1) {
						holderEssay.tvLikeNum.setText(bearObj.getLike_users()
								.size() + "");
					} else {
						holderEssay.tvLikeNum.setText("等 "
								+ bearObj.getLike_users().size());
					}
				} else {
					// An empty list hides the like row and clears its texts, so values from a
					// recycled row do not show.
					holderEssay.llLike.setVisibility(View.GONE);
					holderEssay.tvLikeUser.setText("");
					holderEssay.tvLikeNum.setText("0");
				}
			}
			// location
			if (bearObj != null) {
				if (bearObj.getLocation() != null) {
					holderEssay.tvLocation
							.setText(bearObj.getLocation() + "");
				} else {
					holderEssay.tvLocation.setText("");
				}
			}
			// Comment views are created on every bind, so the container is emptied first;
			// otherwise a recycled row's comments would stack up.
			holderEssay.llCommentLayout.removeAllViews();
			if (bearObj != null && bearObj.getReviews() != null) {
				ArrayList<Comment> comments = bearObj.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					final Comment comment = comments.get(i);
					SpanTextView viewCom = new SpanTextView(context);
					String reSay = "";
					String toUser = "";
					// A reply target with a name puts the resay string before that name. A target
					// with an empty name uses a colon. With no target, both parts stay empty in
					// this branch.
					if (comment.getTo_user_info() != null) {
						toUser = comment.getTo_user_info().getUser_name();
						if (TextUtils.isEmpty(toUser)) {
							reSay = ":";
						} else {
							reSay = context.getString(R.string.resay);
						}
					}
					// The text is passed as four segments: commenter, separator, reply target and
					// content. onClickText receives the index of the tapped segment; 0 opens the
					// commenter's profile and 2 opens the reply target's.
					viewCom.setText(MyApplication.mSmileyToRes,mPattern, new OnTextListener() {
								
								@Override
								public void onClickText(View v, String text, int position) {
									switch (position) {
									case 0://comment_user
										Intent intent = new Intent(context, UserInfoActivity.class);
										intent.putExtra("other", comment.getUser_info());
										context.startActivity(intent);
										break;
									case 2://to_user
										Intent intent2 = new Intent(context, UserInfoActivity.class);
										intent2.putExtra("other", comment.getTo_user_info());
										context.startActivity(intent2);
										break;
									}
								}
							},comment.getUser_info().getUser_name() + "",
							reSay, toUser,
							" " + comment.getComment_content());
					holderEssay.llCommentLayout.addView(viewCom);
				}
			}
			// getRelativeTime compares the action time with the local currentTime taken at the top
			// of getView.
			String date = DateUtils.getRelativeTime(message.getAction_time(),
					currentTime);
			holderEssay.tvDate.setText(date);
		} else if (bearType == TYPE_MAN) {
			// Person rows have no pictures, likes, comments or more button.
			HolderMan holderMan;
			if (convertView == null) {
				holderMan = new HolderMan();
				convertView = inflater.inflate(R.layout.row_action_man, null);
				holderMan.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderMan.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				holderMan.tvContent = (SpanTextView) convertView
						.findViewById(R.id.tv_content_xxx);
				holderMan.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				holderMan.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				convertView.setTag(holderMan);
			} else {
				holderMan = (HolderMan) convertView.getTag();
			}
			
			holderMan.tvUsername.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = (User)v.getTag();
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);
				}
			});
			
			if (message != null && message.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member().getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				holderMan.ivAvatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,UserInfoActivity.class);
						intent.putExtra("other", user0);
						context.startActivity(intent);
					}
				});
			}	
			ImageView iv = holderMan.ivAvatar;
			if (message.getAction_member() != null) {
				holderMan.tvUsername.setText(message.getAction_member()
						.getUser_name() + "");
				
				User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderMan.tvUsername.setTag(user);
				holderMan.ivAvatar.setTag(user);
				
				String avatarUrl = "http://www.media-host.example/"
						+ message.getAction_member().getUser_avatar();
				iv.setTag(avatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, iv,
						mDisOptions);
			}

			// Content, date and location are rebound only when the entry has a bear object.
			if (bearObj != null) {
				// A follow action renders three segments: an empty first one, the action string
				// plus a space, and the followed member's name. Only segment 2 reacts to taps, and
				// it opens that member's profile.
				if (message.getAction_type() == ACTON_TYPE_ATTENTION) {
					final User member = bearObj.getMember();
					String act = context.getString(R.string.action_attention);
					holderMan.tvContent.setText(MyApplication.mSmileyToRes, mPattern,new OnTextListener() {
					
								
								@Override
								public void onClickText(View v, String text, int position) {
									switch (position) {
									case 2:
										Intent intent = new Intent(context, UserInfoActivity.class);
										intent.putExtra("other", member);
										context.startActivity(intent);
										break;
									case 0:
										break;

									default:
										break;
									}
								}
							},"", act + " ", bearObj.getMember().getUser_name());
					
				}
				// Any other action type clears the content, so a recycled row does not keep an old
				// follow line.
				if (message.getAction_type() != ACTON_TYPE_ATTENTION) {
					holderMan.tvContent.setText("");
				}
				// 时间是相对时间
				String date = DateUtils.getRelativeTime(message.getAction_time(),
						currentTime);
				holderMan.tvDate.setText(date);
				if (bearObj.getLocation() != null) {
					holderMan.tvLocation
							.setText(bearObj.getLocation() + "");
				} else {
					holderMan.tvLocation.setText("");
				}
			}
			
			
		} else if (bearType == TYPE_COLLCTION) {
			// 专辑
			HolderCollection holderCol;
			// The layout has seven picture views: ivPic for the collection's new item and ivPic0
			// to ivPic5 for its first six items.
			if (convertView == null) {
				holderCol = new HolderCollection();
				convertView = inflater.inflate(R.layout.row_action_collection, null);
				holderCol.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderCol.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				holderCol.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				holderCol.ivPic = (ImageView) convertView
						.findViewById(R.id.iv_front);
				holderCol.ivPic0 = (ImageView) convertView
						.findViewById(R.id.iv_0);
				holderCol.ivPic1 = (ImageView) convertView
						.findViewById(R.id.iv_1);
				holderCol.ivPic2 = (ImageView) convertView
						.findViewById(R.id.iv_2);
				holderCol.ivPic3 = (ImageView) convertView
						.findViewById(R.id.iv_3);
				holderCol.ivPic4 = (ImageView) convertView
						.findViewById(R.id.iv_4);
				holderCol.ivPic5 = (ImageView) convertView
						.findViewById(R.id.iv_5);
				holderCol.llColLike = (LinearLayout) convertView
						.findViewById(R.id.ll_col_like);
				holderCol.tvLikeUser = (TextView) convertView
						.findViewById(R.id.tv_essay_like_user);
				
				holderCol.tvLikeUser.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						User user = (User)v.getTag();
						Intent intent = new Intent(context,UserInfoActivity.class);
						intent.putExtra("other", user);
						context.startActivity(intent);
					}
				});
				
				
				holderCol.tvLikeNum = (TextView) convertView
						.findViewById(R.id.tv_essay_like_num);
				holderCol.llCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_comment_content);
				holderCol.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				holderCol.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				holderCol.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				holderCol.btnMore.setOnClickListener(this);
				holderCol.tvMore = (TextView) convertView
						.findViewById(R.id.tv_more);
				// Opens the collection details for the Collection stored in this view's tag at
				// bind time.
				holderCol.tvMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Collection collection = (Collection)v.getTag();
						Intent intent = new Intent(context, CollectionDetailsActivity.class);
						intent.putExtra("collection", collection);
						context.startActivity(intent);
					}
				});
				convertView.setTag(holderCol);
			} else {
				holderCol = (HolderCollection) convertView.getTag();
			}
			
			holderCol.tvUsername.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = (User)v.getTag();
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);
				}
			});
			
			if (message != null && message.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member().getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				holderCol.ivAvatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,UserInfoActivity.class);
						intent.putExtra("other", user0);
						context.startActivity(intent);
					}
				});
			}
			ImageView iv = holderCol.ivAvatar;
			if (message.getAction_member() != null) {
				holderCol.tvUsername.setText(message.getAction_member()
						.getUser_name() + "");
				
				User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderCol.tvUsername.setTag(user);
				holderCol.ivAvatar.setTag(user);
				
				String avatarUrl = "http://www.media-host.example/"
						+ message.getAction_member().getUser_avatar();
				iv.setTag(avatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, iv,
						mDisOptions);
			}
			holderCol.btnMore.setTag(position);
			// tvMore's tag and the description are rebound only when collection info is present.
			if (bearObj != null && bearObj.getCollection_info() != null) {
				Collection colInfo = bearObj.getCollection_info();
				holderCol.tvMore.setTag(colInfo);
				SpannableStringBuilder builder = changeText("" +
						colInfo.getCollection_des());
				holderCol.tvContent.setText(builder);
			}
			// Every picture slot is hidden first, and only slots that receive an image are shown
			// again.
			holderCol.ivPic.setVisibility(View.GONE);
			holderCol.ivPic0.setVisibility(View.GONE);
			holderCol.ivPic1.setVisibility(View.GONE);
			holderCol.ivPic2.setVisibility(View.GONE);
			holderCol.ivPic3.setVisibility(View.GONE);
			holderCol.ivPic4.setVisibility(View.GONE);
			holderCol.ivPic5.setVisibility(View.GONE);
			if (bearObj != null) {
				// getItems() is dereferenced without a null check below, so a bear object in a
				// collection row must carry an item list.
				ActionItem newItem = bearObj.getNew_item();
				ArrayList<BaseItem> items = bearObj.getItems();
				String[] imageUrls ;
				// Builds the pager's URL list: slot 0 for the new item, then one slot per item,
				// capped at seven. Three items give a length of 4. Eight items give a length of 7,
				// so only items 0 to 5 get a slot.
				if(items.size() < 6){
					imageUrls = new String[items.size() + 1];
				}else{
					imageUrls = new String[7];
				}
				
				if(newItem != null && newItem.getItem_image() != null && newItem.getItem_image().size() > 0){
					imageUrls[0] = "http://www.media-host.example/" + newItem.getItem_image().get(0).getImage();
				}else{
					// Slot 0 stays an empty string when the new item has no image, so the item
					// URLs still line up at i + 1.
					imageUrls[0] = "";
				}
				String imageUrl = null;
				ImageBean imgeBean = null;
				// 获得图片URL
				for(int i = 0; i < items.size();i++){
					// Only each item's first image is used; an item without images leaves its slot
					// null.
					if(items.get(i) != null && items.get(i).getItem_image().size() > 0){
						// Keeps i + 1 inside the array when there are more than six items.
						if(i < imageUrls.length - 1){
							imgeBean = items.get(i).getItem_image().get(0);
							if(imgeBean != null){
								imageUrls[i + 1] = "http://www.media-host.example/"
										+ imgeBean.getImage();
							}
						}
					}
				}
				
				// The large picture opens the pager at index 0, with image_type 0 added to the
				// extras.
				if(newItem != null && newItem.getItem_image() != null){
					ArrayList<ImageBean> newImage = newItem.getItem_image();
					if(newImage.size() > 0){
						String newImageUrl = "http://www.media-host.example/" + newImage.get(0).getImage();
						holderCol.ivPic.setTag(newImageUrl);
						holderCol.ivPic.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(newImageUrl, holderCol.ivPic, mDisOptions);
						holderCol.ivPic.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										context,
										ImagePagerActivity.class);
								intent.putExtra(
										"image_index",
										0);
								intent.putExtra("image_type", 0);
								intent.putExtra(
										"image_urls",
										imageUrls);
								context.startActivity(intent);
							}
						});
					}
				}
				
				// The six thumbnails follow the item order, so thumbnail i opens the pager at slot
				// i + 1 of imageUrls.
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderCol.ivPic0);
				imgs.add(holderCol.ivPic1);
				imgs.add(holderCol.ivPic2);
				imgs.add(holderCol.ivPic3);
				imgs.add(holderCol.ivPic4);
				imgs.add(holderCol.ivPic5);
				for (int i = 0 ; i < items.size();i++){
					if(items.get(i) != null && items.get(i).getItem_image().size() > 0){
						if(i < imgs.size()){
							imgeBean = items.get(i).getItem_image().get(0);
							imageUrl = "http://www.media-host.example/" + imgeBean.getImage();
							imgs.get(i).setTag(imageUrl);
							imgs.get(i).setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageUrl,
									imgs.get(i), mDisOptions);
							final int index = i + 1;
							imgs.get(i).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											context,
											ImagePagerActivity.class);
									intent.putExtra(
											"image_index",
											index);
									intent.putExtra(
											"image_urls",
											imageUrls);
									context.startActivity(intent);
								}
							});
						}
					}
				}
			}

			// Same like summary as the essay row, using the collection layout's views.
			if (bearObj != null && bearObj.getLike_users() != null) {
				if (bearObj.getLike_users().size() > 0) {
					holderCol.llColLike.setVisibility(View.VISIBLE);
					int lastUserIndex = bearObj.getLike_users().size() - 1;
					User user = bearObj.getLike_users().get(
							lastUserIndex);
					holderCol.tvLikeUser.setText((user.getUser_name()+""));
					holderCol.tvLikeUser.setTag(user);
					if (bearObj.getLike_users().size() == 1) {
						holderCol.tvLikeNum.setText(bearObj.getLike_users()
								.size() + "");
					} else {
						holderCol.tvLikeNum.setText("等 "
								+ bearObj.getLike_users().size());
					}
				} else {
					holderCol.llColLike.setVisibility(View.GONE);
					holderCol.tvLikeUser.setText("");
					holderCol.tvLikeNum.setText("0");
				}
			}
			// location
			if (bearObj != null) {
				if (bearObj.getLocation() != null) {
					holderCol.tvLocation
							.setText(bearObj.getLocation() + "");
				} else {
					holderCol.tvLocation.setText("");
				}
			}
			// Emptied before adding, for the same reason as in the essay row.
			holderCol.llCommentLayout.removeAllViews();
			if (bearObj != null && bearObj.getReviews() != null) {
				ArrayList<Comment> comments = bearObj.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					final Comment comment = comments.get(i);
					SpanTextView viewCom = new SpanTextView(context);
					// Unlike the essay row, the separator defaults to a colon here, so comments
					// with no reply target still show one.
					String reSay = ":";
					String toUser = "";
					if (comment.getTo_user_info() != null) {
						toUser = comment.getTo_user_info().getUser_name();
						if (TextUtils.isEmpty(toUser)) {
							reSay = ":";
						} else {
							reSay = context.getString(R.string.resay);
						}
					}
					
					viewCom.setText(MyApplication.mSmileyToRes,mPattern, new OnTextListener() {
								
								@Override
								public void onClickText(View v, String text, int position) {
									switch (position) {
									case 0://comment_user
										Intent intent = new Intent(context, UserInfoActivity.class);
										intent.putExtra("other", comment.getUser_info());
										context.startActivity(intent);
										break;
									case 2://to_user
										Intent intent2 = new Intent(context, UserInfoActivity.class);
										intent2.putExtra("other", comment.getTo_user_info());
										context.startActivity(intent2);
										break;
									}
								}
							},comment.getUser_info().getUser_name() + "",
							reSay, toUser,
							" " + comment.getComment_content());
					holderCol.llCommentLayout.addView(viewCom);
				}
			}
			// Set even when the entry has no bear object.
			String date = DateUtils.getRelativeTime(message.getAction_time(),
					currentTime);
			holderCol.tvDate.setText(date);
		}
		// convertView is still null here only for entries that matched no branch. An empty View
		// keeps getView from returning null.
		if (convertView == null) {
			convertView = new View(context);
		}
		return convertView;
	}

	/**
	 * Reports whether the stored user id appears among the given likers, comparing each user's
	 * numeric id with userId parsed as an int. A null or empty list, or an empty userId, gives
	 * false. For example, userId "42" with likers whose ids are 7 and 42 gives true.
	 */
	private boolean isLike(ArrayList<User> users) {
		if(users == null || users.size() == 0){
			Log.i("test 空的", "isLike");
			return false;
		}
		for (User user : users) {
			if (!TextUtils.isEmpty(userId) && user.getUser_id() == Integer.parseInt(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps the text in a SpannableStringBuilder and covers every match of mPattern with an
	 * ImageSpan of the drawable that MyApplication.mSmileyToRes maps the matched token to. The
	 * characters stay in the text, and the span draws the image over that range. Null content
	 * becomes an empty builder.
	 */
	private SpannableStringBuilder changeText(String content) {

	    Log.e("aaaa", "content:" + content);
		if (content == null) {
			content = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);

		// 正则匹配规则
		Matcher matcher = mPattern.matcher(content);
		while (matcher.find()) {
			int resId = MyApplication.mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(context, resId), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Handles the popup's like and comment buttons and every row's more button. mListener is
	 * called without a check, so it must be set through setListener before the popup buttons are
	 * tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows and animates the like overlay, then dismisses the popup after one second so the
		// animation can be seen. The listener gets id 0 and the row position that the more button
		// stored on this button.
		case R.id.btn_essay_like:
			btnLikeAnim.setVisibility(View.VISIBLE);
			btnLikeAnim.startAnimation(animLike);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					popWind.dismiss();
				}
			}, 1000);
			mListener.onActionClick(0, (Integer) v.getTag());
			break;
		case R.id.btn_essay_comment:
			// Closes the popup at once and reports id 1 for the same stored position.
			popWind.dismiss();
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		case R.id.btn_row_essay_more:
			// A more tap while the popup is open only closes it, even if the tap came from a
			// different row.
			if (popWind.isShowing()) {
				popWind.dismiss();
			} else {
				int position = (Integer) v.getTag();
				mPos = position;
				// Both popup buttons carry the row position, so their later taps know which entry
				// they act on.
				btnLike.setTag(position);
				btnComment.setTag(position);
				ArrayList<User> likeUser = null;
				if (objs.get(position).getBearobj() != null) {
					likeUser = objs.get(position).getBearobj()
							.getLike_users();
				}
				// The like button's background switches between the like and cancel-like
				// selectors, depending on whether the current user is already among the likers.
				boolean isLike = isLike(likeUser);
				btnLikeAnim.setVisibility(View.GONE);
				if (isLike) {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
				} else {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
				}
				// Places the popup relative to the button, shifted left by 166 dp and up so its
				// top sits 20 px above the button's top. At density 2.0 the x offset is -332 px.
				popWind.showAsDropDown(v,
						(int) (-mMetrics.density * 166), -v.getHeight() - 20);
			}
			break;
		}
	}

	public void recycle() {
	}

	// ViewHolder
	class HolderEssay {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		LinearLayout llLike;
		SpanTextView tvLikeUser;
		TextView tvLikeNum;
		LinearLayout llCommentLayout;
		TextView tvDate;
		TextView tvLocation;
		Button btnMore;
	}

	/**
	 * Cached child views of a collection row, stored as the row's tag.
	 */
	class HolderCollection {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvDate;
		TextView tvContent;
		ImageView ivPic;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
		ImageView ivPic4;
		ImageView ivPic5;
		Button btnMore;
		LinearLayout llColLike;
		TextView tvLikeNum;
		TextView tvLikeUser;
		LinearLayout llCommentLayout;
		TextView tvLocation;
		TextView tvMore;
		
	}

	/**
	 * Cached child views of a person row, stored as the row's tag.
	 */
	class HolderMan {
		ImageView ivAvatar;
		TextView tvUsername;
		SpanTextView tvContent;
		TextView tvDate;
		TextView tvLocation;
	}

	class MsgHolder {
		ImageView ivAvatar;
		TextView tvMsgNum;
		LinearLayout layout;
	}

	class Holder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvDate;
		TextView tvContent;
	}

	// Activity监听,有动作发给Activity处理
	public interface OnActionMoreClickListener {
		/**
		 * id is 0 for like and 1 for comment. pos is the adapter position of the row whose more
		 * button opened the popup.
		 */
		public void onActionClick(int id, int pos);
	}

	/**
	 * Called directly by onClick, so it must be set before the popup buttons are used.
	 */
	private OnActionMoreClickListener mListener;

	public void setListener(OnActionMoreClickListener listener) {
		this.mListener = listener;
	}
}
