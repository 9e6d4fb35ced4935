/*
 * Renders a history feed of CommonData records, picking one of five row layouts from each record's
 * bearobj_type: essay, plain or follow action, collection, barcode scan and event. getView reuses
 * a holder cached in the row's tag and fills in the avatar, gender, age, device, location, likers,
 * comments and images. When the last row binds while loading is allowed, it asks the list view's
 * refresh listener for the next page. All rows share one popup with like and comment buttons; a
 * row's more button opens it after a login check, and those buttons report through
 * OnActionMoreClickListener. Voice clips in every row share preVoiceButton, so starting one stops
 * another.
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
import com.fenbenex.util.manager.HistoryDetailClickableTextViewOnTouchListener;
import com.fenbenex.util.manager.MyClickableSpan;
import com.fenbenex.util.manager.TextSpanUtil;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.NetState;
import com.fenbenex.widget.HistoryDetailPullListView;
import com.fenbenex.widget.VoiceButton;
import com.fenbenex.widget.VoiceButton.State;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryDetailAdapter extends ArrayAdapter<CommonData> implements
		OnClickListener {
	/**
	 * Position of the event row whose cover was last tapped, or -1 before any tap. It is set just
	 * before a party detail screen is started for result with request code 30, and it is public so
	 * code outside the adapter can read which row that was.
	 */
	public int nClickPosition = -1;

	/**
	 * The same list object given to the ArrayAdapter superclass, so indexes read here line up with
	 * getCount(). onClick checks a tagged position against its size before using it.
	 */
	private ArrayList<CommonData> objs;
	private Context mContext;
	/**
	 * Receives row actions. btnId 0 means like; 1 means comment, ask-price or a voice-row tap. The
	 * three-argument form adds the comment index. onClick calls it without a null check, so
	 * setListener must run before the popup or ask-price buttons can be tapped.
	 */
	private OnActionMoreClickListener mListener;
	private HistoryDetailPullListView listView;
	/**
	 * Raw bearobj_type values from the data, which getView branches on; 1 and 0 share the man
	 * layout.
	 */
	private static int TYPE_NONE = 0, TYPE_MAN = 1, TYPE_COLLCTION = 2,
			TYPE_ESSAY = 3, TYPE_BARCODE = 7, TYPE_EVENT = 10;
	/**
	 * Compact view-type ids 0 to 5 returned by getItemViewType. ListView requires each one to stay
	 * below getViewTypeCount(), which returns 6.
	 */
	private static int ITEM_TYPE_NONE = 0, ITEM_TYPE_MAN = 1,
			ITEM_TYPE_COLLCTION = 2, ITEM_TYPE_ESSAY = 3, ITEM_TYPE_BARCODE = 4,
			ITEM_TYPE_EVENT = 5;
	/**
	 * action_type values checked in the man branch. 3 and 4 build follow sentences in TYPE_MAN
	 * rows, and only 6 shows the more button.
	 */
	private static int ACTON_TYPE_ATTENTION = 3;
	private static int ACTON_TYPE_ASK_FOR_ATTENTION = 4;
	private static int ACTON_TYPE_REGISTER = 6;
	/**
	 * mDisOptions serves avatars and item thumbnails with the collection placeholder; mDisOptions2
	 * serves event covers with the event background. Both cache in memory and on disk and decode
	 * as RGB_565.
	 */
	private DisplayImageOptions mDisOptions, mDisOptions2;
	private static int MAX_USER_NAME_LENGTH = 20;
	/**
	 * The last voice button started, whether from a comment or from a barcode row's own clip.
	 * Every voice click compares against it to stop a clip that is still playing, then replaces
	 * it.
	 */
	private VoiceButton preVoiceButton;
	/**
	 * Built once in the constructor and shared by every changeText call.
	 */
	private Pattern mPattern;
	/**
	 * The current user id as text. It is read from settings in the constructor and again on each
	 * more-button click, and becomes "-1" after setMyUserId with an expired token. Event rows
	 * compare creator ids to it as strings, and isLike parses it as an int.
	 */
	private String userId;
	/**
	 * The single like/comment popup shared by all rows. Its buttons carry the position of the row
	 * whose more button last opened it.
	 */
	private PopupWindow popWind;
	private LayoutInflater inflater;
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager;
	private SharedPreferences mSettings;
	/**
	 * Scale animation played on btnLikeAnim when like is tapped; its end listener hides that
	 * button again.
	 */
	private Animation animLike;
	private Button btnLike, btnComment, btnLikeAnim;
	/**
	 * Overwritten with the like list of whichever row getView bound last, so it does not follow
	 * the visible or tapped row.
	 */
	ArrayList<User> likeUsers;
	/**
	 * Downloads a voice clip into CACHE_DIR when no local copy exists; it is passed the
	 * VoiceButton that asked for the clip.
	 */
	private FileDownLoadUtil mFileDownLoadUtil;
	/**
	 * Appended to the external storage directory. Each clip is stored there under a name made by
	 * Util.toCharString from its URL, and a file already present is played instead of downloaded
	 * again.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";

	/**
	 * Needs the list view the adapter serves: the popup is registered with it here, and getView
	 * drives its paging. Everything built in this constructor is shared by all rows.
	 */
	public HistoryDetailAdapter(Context context, int textViewResourceId,
			ArrayList<CommonData> objects, HistoryDetailPullListView historyPLV) {
		super(context, textViewResourceId, objects);
		mContext = context;
		objs = objects;
		listView = historyPLV;
		// These settings hold token, token_expired and user_id,
		// which onClick reads again.
		mSettings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mFileDownLoadUtil = new FileDownLoadUtil(mContext);
		// Pattern that changeText uses to find smiley codes, built from the application's default
		// expression names.
		mPattern = MainPageActivity.buildPattern(
				MyApplication.defaultExpressionName, "(");
		inflater = LayoutInflater.from(context);

		// Inflated once with no parent. The like, comment and animated-like buttons found in it
		// are shared by every row and retagged on each more-button click.
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// Sized to its content and created non-focusable.
		popWind = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		btnLike = (Button) (popView.findViewById(R.id.btn_essay_like));
		btnComment = (Button) (popView.findViewById(R.id.btn_essay_comment));
		btnLikeAnim = (Button) (popView.findViewById(R.id.btn_essay_like_anim));
		// Both popup buttons go to this adapter's onClick, which tells them apart by view id.
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		// An empty string when no user id has been saved.
		userId = mSettings.getString("user_id", "");
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mDisOptions2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.event_default_bg)
				.showImageForEmptyUri(R.drawable.event_default_bg)
				.showImageOnFail(R.drawable.event_default_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The transparent drawable built above becomes the popup background. Outside touching is
		// turned off, so onClick dismisses the popup itself when a more button is tapped while it
		// shows, and the like and comment actions dismiss it too.
		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true);
		popWind.setOutsideTouchable(false);
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		// The list view receives this same popup instance.
		listView.setPopWind(popWind);
		popWind.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// The screen density from these metrics sets the popup's horizontal offset in onClick.
		mMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

		animLike = AnimationUtils.loadAnimation(context, R.anim.like_scale_anim);
		// Hides the animated like button when the animation ends, so it is visible only while the
		// like animation runs.
		animLike.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				btnLikeAnim.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * With an expired token the id becomes "-1", whatever id is passed. Otherwise only a non-null,
	 * non-empty id other than "-1" replaces it. Example: setMyUserId("42", false) stores "42"; a
	 * later setMyUserId("", false) keeps "42"; setMyUserId("42", true) stores "-1".
	 */
	public void setMyUserId(String id, boolean token_expired) {
		if (token_expired) {
			userId = "-1";
		} else if (id != null && !id.equals("") && !id.equals("-1")) {
			userId = id;
		}
	}

	public String getMyUserId() {
		return userId;
	}

	/**
	 * Maps a raw bearobj_type to a view-type id: 0 and 1 give 0, 2 gives 2, 3 gives 3, 7 gives 4,
	 * 10 gives 5, and any other value gives 1. The essay, man, collection, barcode and event
	 * branches of getView therefore each recycle only their own views. Id 1 is left for types that
	 * no branch draws.
	 */
	private int getItemType(int type, int action_type) {
		int item_self_type = 0;
		switch (type) {
		case 0:
		case 1:
			item_self_type = ITEM_TYPE_NONE;
			break;
		case 2:
			item_self_type = ITEM_TYPE_COLLCTION;
			break;
		case 3:
			item_self_type = ITEM_TYPE_ESSAY;
			break;
		case 7:
			item_self_type = ITEM_TYPE_BARCODE;
			break;
		case 10:
			item_self_type = ITEM_TYPE_EVENT;
			break;
		default:
			item_self_type = ITEM_TYPE_MAN;
			break;
		}

		return item_self_type;
	}

	/**
	 * A null record reports ITEM_TYPE_MAN. Otherwise the type comes from getItemType, so ListView
	 * only hands back a convertView that was built for the same branch and holder class.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = ITEM_TYPE_MAN;
		CommonData message = objs.get(position);

		if (message != null) {
			type = getItemType(message.getBearobj_type(),
					message.getAction_type());
		}
		return type;
	}

	/**
	 * Six ids, 0 to 5, matching the ITEM_TYPE constants.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Binds one record by branching on its raw bearobj_type: 3 is essay, 0 or 1 is man, 2 is
	 * collection, 7 is barcode and 10 is event. Each branch casts convertView's tag to its own
	 * holder, which relies on getItemViewType keeping these branches apart. A record of any other
	 * type matches no branch, so the row is convertView unchanged or a blank View.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("ActionAdapter", "position=" + position + ",loadState="
				+ listView.getLoadState());
		// the last row triggers loading of the next page
		if ((position == getCount() - 1)
				&& listView.getLoadState() == HistoryDetailPullListView.LOADING_ABLE)

		{
			// onLoadMore is called before setLoading. Both run only when the last position binds
			// while getLoadState() reads LOADING_ABLE.
			listView.getOnRefreshListener().onLoadMore();
			listView.setLoading();
		}

		// Taken once per bind and passed to every DateUtils.getRelativeTime call in this row as
		// the reference time.
		long currentTime = System.currentTimeMillis();
		CommonData message = objs.get(position);
		BearObj bearObj = null;
		int type = 0;
		if (message != null) {
			bearObj = message.getBearobj();
			type = message.getBearobj_type();
			if (bearObj != null) {
				likeUsers = bearObj.getLike_users();
			} else {
				Log.i("test", "bearObj是空的");
			}
		}
		// Essay rows: text with smileys, up to nine images, location, likers and comments.
		if (type == TYPE_ESSAY) {
			final HolderEssay h;
			if (convertView == null) {
				h = new HolderEssay();
				// Child views are looked up only when a new row is inflated, then kept in the
				// holder stored as the row's tag; recycled rows reuse them.
				convertView = inflater.inflate(R.layout.row_action_essay, null);
				h.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				h.llGenderAndAge = (LinearLayout) convertView
						.findViewById(R.id.rl_gender_and_age);
				h.ivGender = (ImageView) convertView
						.findViewById(R.id.iv_user_gender);
				h.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				h.tvUserFrom = (TextView) convertView
						.findViewById(R.id.tv_user_from);
				h.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				h.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				h.ivDeviceType = (ImageView) convertView
						.findViewById(R.id.iv_device_type);
				h.llPic0 = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_images_0);
				h.llPic1 = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_images_1);
				h.llPic2 = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_images_2);
				h.ivPic0 = (ImageView) convertView.findViewById(R.id.iv_0);
				h.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_1);
				h.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_2);
				h.ivPic3 = (ImageView) convertView.findViewById(R.id.iv_3);
				h.ivPic4 = (ImageView) convertView.findViewById(R.id.iv_4);
				h.ivPic5 = (ImageView) convertView.findViewById(R.id.iv_5);
				h.ivPic6 = (ImageView) convertView.findViewById(R.id.iv_6);
				h.ivPic7 = (ImageView) convertView.findViewById(R.id.iv_7);
				h.ivPic8 = (ImageView) convertView.findViewById(R.id.iv_8);
				h.llLike = (LinearLayout) convertView
						.findViewById(R.id.ll_essay_like);
				h.tvLikeUser = (TextView) convertView
						.findViewById(R.id.tv_essay_like_user);
				h.tvLikeNum = (TextView) convertView
						.findViewById(R.id.tv_essay_like_num);
				h.llCommentAll = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_all);
				h.llCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_comment_content);
				h.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				h.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				h.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				// Set once per inflated row. The position it acts on comes from the tag refreshed
				// on every bind below, since the row may be recycled for another record.
				h.btnMore.setOnClickListener(this);
				ImageViewUtil.initImageView(h.ivAvatar, h.ivGender, h.ivPic0,
						h.ivPic1, h.ivPic2, h.ivPic3, h.ivPic4, h.ivPic5,
						h.ivPic6, h.ivPic7, h.ivPic8, h.ivDeviceType);
				convertView.setTag(h);
			} else {
				h = (HolderEssay) convertView.getTag();
			}
			// onClick reads this tag to find the record whose like state and popup actions apply.
			h.btnMore.setTag(position);
			if (message != null && message.getAction_member() != null) {
				// Copies the avatar, id and name into a fresh User, which is passed as the "other"
				// extra to the profile screen.
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member()
						.getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				h.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(mContext, UserInfoActivity.class);
						in.putExtra("other", user0);
						mContext.startActivity(in);
					}
				});
				// Gender 0 shows the male icon and 1 the female icon. Any other value hides the
				// icon and clears its background, so a recycled row keeps nothing from the
				// previous record.
				int sex = message.getAction_member().getGender();
				int age = message.getAction_member().getAge();
				if (h.ivGender != null) {
					if (sex == 0) {
						h.ivGender.setVisibility(View.VISIBLE);
						h.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (sex == 1) {
						h.ivGender.setVisibility(View.VISIBLE);
						h.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						h.ivGender.setVisibility(View.GONE);
						h.ivGender.setBackgroundResource(0);
					}
				}
				if (h.llGenderAndAge != null) {
					// The gender-and-age box shows when gender is 0 or 1 or age is non-zero.
					// Example: gender 2 with age 25 shows it with no background; gender 2 with age
					// 0 hides it.
					if (sex == 0 || sex == 1
							|| message.getAction_member().getAge() != 0) {
						h.llGenderAndAge.setVisibility(View.VISIBLE);
						if (sex == 0) {
							h.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (sex == 1) {
							h.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else {
							h.llGenderAndAge.setBackgroundResource(0);
						}
					} else {
						h.llGenderAndAge.setVisibility(View.GONE);
					}
				}
				if (h.tvAge != null) {
					// Age is written even when it is 0, because the box may still show for a known
					// gender.
					h.tvAge.setText(age + "");
				}
				// The device name, prefixed with two spaces. It is cleared when absent, so a
				// recycled row drops the old one.
				if (message.getDevice_type() != null) {
					h.tvUserFrom.setText("  " + message.getDevice_type());
				} else {
					h.tvUserFrom.setText("");
				}
			}

			// initDeviceType maps 1, 2 and 3 to device icons and hides the icon for any other
			// number.
			int deviceType = message.getDevice_type_num();
			initDeviceType(h.ivDeviceType, deviceType);
			// Opens the profile of the User stored in the name's tag, which is set below whenever
			// the record has an action member.
			h.tvUsername.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					Intent in = new Intent(mContext, UserInfoActivity.class);
					in.putExtra("other", user);
					mContext.startActivity(in);
				}
			});
			ImageView iv = h.ivAvatar;
			if (message.getAction_member() != null) {
				h.tvUsername.setText(message.getAction_member().getUser_name()
						+ "");
				User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				h.tvUsername.setTag(user);
				h.ivAvatar.setTag(user);
				// The avatar path is appended to the fixed URL prefix. ImageLoader shows the
				// placeholder while loading, for an empty URI and on failure.
				String url = "http://www.host.example/"
						+ message.getAction_member().getUser_avatar();
				// iv is h.ivAvatar, so this replaces the User tag set just above; the avatar
				// keeps the URL as its tag.
				iv.setTag(url);
				ImageLoader.getInstance().displayImage(url, iv, mDisOptions);
			}

			// All nine cells are hidden first, so a recycled row shows none of the previous
			// record's images; only cells given an image below become visible.
			h.ivPic0.setVisibility(View.GONE);
			h.ivPic1.setVisibility(View.GONE);
			h.ivPic2.setVisibility(View.GONE);
			h.ivPic3.setVisibility(View.GONE);
			h.ivPic4.setVisibility(View.GONE);
			h.ivPic5.setVisibility(View.GONE);
			h.ivPic6.setVisibility(View.GONE);
			h.ivPic7.setVisibility(View.GONE);
			h.ivPic8.setVisibility(View.GONE);
			if (bearObj != null) {
				// changeText places smiley images over their codes, and the touch listener gets
				// the same text as a plain string.
				SpannableStringBuilder sb = changeText(bearObj
						.getContent());
				h.tvContent.setText(sb);
				h.tvContent
						.setOnTouchListener(new ClickableTextViewOnTouchListener(
								true, mContext, sb.toString()));
				if (bearObj.getImages() != null) {
					ArrayList<ImageBean> imgUrls = bearObj.getImages();
					ArrayList<ImageView> imgs = new ArrayList<ImageView>();
					imgs.add(h.ivPic0);
					imgs.add(h.ivPic1);
					imgs.add(h.ivPic2);
					imgs.add(h.ivPic3);
					imgs.add(h.ivPic4);
					imgs.add(h.ivPic5);
					imgs.add(h.ivPic6);
					imgs.add(h.ivPic7);
					imgs.add(h.ivPic8);
					if (imgUrls != null) {
						if (imgUrls.size() == 4) {
							// four images are laid out as a 2x2 grid, skipping the third cell
							final String[] urls = new String[imgUrls.size()];
							for (int i = 0; i < imgUrls.size(); i++) {
								String url = "http://www.host.example/"
										+ imgUrls.get(i).getImage();
								// The cell shows the thumbnail, while the pager receives the full
								// image URLs.
								String thumb = "http://www.host.example/"
										+ imgUrls.get(i).getThumb();
								urls[i] = url;
								// Images 2 and 3 move one cell along, into cells 3 and 4. The tag
								// keeps the image index, so tapping cell 4 opens the pager at
								// index 3, the fourth URL.
								if (i == 2 || i == 3) {
									imgs.get(i + 1).setTag(i);
									imgs.get(i + 1).setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(
											thumb, imgs.get(i + 1),
											mDisOptions);
									imgs.get(i + 1).setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent in = new Intent(
															mContext,
															ImagePagerActivity.class);
													in.putExtra("image_index",
															(Integer) v.getTag());
													in.putExtra("image_urls",
															urls);
													mContext.startActivity(in);
												}
											});
								} else {
									imgs.get(i).setTag(i);
									imgs.get(i).setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(
											thumb, imgs.get(i), mDisOptions);
									imgs.get(i).setOnClickListener(
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent in = new Intent(
															mContext,
															ImagePagerActivity.class);
													in.putExtra("image_index",
															(Integer) v.getTag());
													in.putExtra("image_urls",
															urls);
													mContext.startActivity(in);
												}
											});
								}
							}
						} else {
							// Any other count fills cells in order, image i into cell i. imgs has
							// nine cells, so a record is expected to carry at most nine images.
							final String[] urls = new String[imgUrls.size()];
							for (int i = 0; i < imgUrls.size(); i++) {
								String url = "http://www.host.example/"
										+ imgUrls.get(i).getImage();
								String thumb = "http://www.host.example/"
										+ imgUrls.get(i).getThumb();
								final int index = i;
								// Here the tag holds the URL; the listener uses the captured index
								// instead.
								imgs.get(i).setTag(url);
								imgs.get(i).setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(thumb,
										imgs.get(i), mDisOptions);
								urls[i] = url;
								imgs.get(i).setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent in = new Intent(mContext,
														ImagePagerActivity.class);
												in.putExtra("image_index",
														index);
												in.putExtra("image_urls", urls);
												mContext.startActivity(in);
											}
										});
							}
						}
					}
				}
			}
			if (bearObj != null) {

				// Cleared before the span is appended, because the TextSpanUtil calls add to the
				// view's existing text (the liker loop below relies on this). Without the clear, a
				// recycled row would keep the old location.
				h.tvLocation.setText("");
				if (bearObj.getLocation() != null) {
					if (!bearObj.getLocation().equals("")) {
						h.tvLocation
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										false));
						TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,
								bearObj.getLocation() + "", 1), h.tvLocation,
								bearObj.getLocation());
					}
				}
				// The like-and-comment area hides only when both lists are present and empty; a
				// null list keeps it visible.
				if (bearObj.getLike_users() != null
						&& bearObj.getLike_users().size() == 0
						&& bearObj.getReviews() != null
						&& bearObj.getReviews().size() == 0) {
					h.llCommentAll.setVisibility(View.GONE);
				} else {
					h.llCommentAll.setVisibility(View.VISIBLE);
				}

				if (bearObj.getLike_users() != null) {
					if (bearObj.getLike_users().size() > 0) {
						h.llLike.setVisibility(View.VISIBLE);
						h.tvLikeUser.setText("");
						h.tvLikeUser
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										false));
						// Each liker becomes a clickable name. Names are joined by a comma and two
						// spaces, with two spaces after the last, then a count sentence follows.
						// Example: likers A, B and C give "A,  B,  C  " followed by
						// action_user_like_add_0, "3" and action_user_like. A single liker gets
						// action_user_like_2 instead.
						for (int i = 0; i < bearObj.getLike_users().size(); i++) {
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvLikeUser,
									user.getUser_name() + "");
							if (i == bearObj.getLike_users().size() - 1)
								TextSpanUtil.addNormalText(h.tvLikeUser, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvLikeUser, ",  ");
						}
						if (bearObj.getLike_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(h.tvLikeUser, content);
						} else {
							String content = mContext
									.getString(R.string.action_user_like_add_0);
							content += bearObj.getLike_users().size();
							content += mContext
									.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(h.tvLikeUser, content);
						}
					} else {
						// No likers hides the like row and resets the text and count. A null list
						// leaves both as the recycled row had them.
						h.llLike.setVisibility(View.GONE);
						h.tvLikeUser.setText("");
						h.tvLikeNum.setText("0");
					}
				}
			}

			// Comment views are added fresh on each bind, so the old ones are removed first.
			h.llCommentLayout.removeAllViews();
			if (bearObj != null) {
				if (bearObj.getReviews() != null) {
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; i < comments.size(); i++) {
						Comment com = comments.get(i);
						if (com != null) {
							// Reply marker: the resay string and a space, used only when the reply
							// target has a non-empty name.
							String hasto = "";
							if (com.getTo_user_info() != null) {
								if (!TextUtils.isEmpty(com.getTo_user_info()
										.getUser_name())) {
									hasto = mContext.getString(R.string.resay)
											+ " ";
								}
							}
							// comment_type decides the view. A last character of "1" means text;
							// otherwise a "1" third from the end means voice; anything else adds
							// nothing. Examples: "001" and "101" are text, "100" is voice, "000"
							// is skipped. The value must be non-null, and non-text values need at
							// least three characters.
							String comType = com.getComment_type();
							if (com.getUser_info() != null) {
								String str = comType.substring(comType.length() - 1);
								if (str.equals("1")) {
									// Text comments read "<author> [<resay> <target>] :
									// <content>". The author and target names are clickable, and
									// smileys are rendered only in the content.
									TextView tv = (TextView) LayoutInflater
											.from(mContext)
											.inflate(
													R.layout.row_action_comment_text,
													null);
									tv.setOnTouchListener(new ClickableTextViewOnTouchListener(
											true));
									final int commentPostion = i;
									// This listener receives mListener, the row position, the
									// comment index i and the raw comment text.
									tv.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
											true, mListener, position,
											commentPostion, mContext, com
													.getComment_content()));
									TextSpanUtil.addClickableSpan(
											new MyClickableSpan(mContext, com
													.getUser_info()), tv,
											com.getUser_info().getUser_name()
													+ " ");
									TextSpanUtil.addNormalText(tv, hasto);
									if (com.getTo_user_info() != null) {
										if (com.getTo_user_info()
												.getUser_name() != null) {
											if (!com.getTo_user_info()
													.getUser_name().equals("")) {
												TextSpanUtil.addClickableSpan(
														new MyClickableSpan(
																mContext,
																com.getTo_user_info()),
														tv,
														com.getTo_user_info()
																.getUser_name()
																+ " ");
											}
										}
									}
									TextSpanUtil
											.addNormalText(
													tv,
													changeText(": "
															+ com.getComment_content()));
									h.llCommentLayout.addView(tv);
								} else {
									String voiceType = comType.substring(
											comType.length() - 3,
											comType.length() - 2);
									if (voiceType.equals("1")) {
										// Voice comments use their own layout: a clickable name
										// line and a VoiceButton tagged with the clip's full URL.
										View addedCommentView = LayoutInflater
												.from(mContext)
												.inflate(
														R.layout.row_action_comment_voice,
														null);
										final LinearLayout llVoice = (LinearLayout) addedCommentView
												.findViewById(R.id.ll_comment_voice_all);
										TextView tvName = (TextView) addedCommentView
												.findViewById(R.id.tv_user);
										final VoiceButton btnVoice = (VoiceButton) addedCommentView
												.findViewById(R.id.btn_voice);
										btnVoice.setTag("http://www.host.example/"
												+ com.getAudio());
										// Playback toggle shared with all other voice buttons. If
										// a different clip is still playing, it is stopped and
										// this one starts. If the last clip has this URL and is
										// still playing, it is only stopped. Otherwise this one
										// starts. Starting plays the cached file when present and
										// downloads it first when not.
										btnVoice.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														String url = (String) v.getTag();
														// Local copy path: external storage plus CACHE_DIR,
														// named by Util.toCharString of the URL, the same
														// name the download is given.
														File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR, Util.toCharString(url));
														if (preVoiceButton != null) {
															if (!((String) v.getTag()).equals((String) preVoiceButton.getTag())
																	&& preVoiceButton.getMediaPlayState() != State.Stopped) {
																preVoiceButton.processStopRequest();
																if (file.exists()) {
																	((VoiceButton) v).create(file.getAbsolutePath(),
																			"com.example.android.musicplayer.action.PLAY");
																} else {
																	mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																			Util.toCharString(url), (VoiceButton) v);
																}
															} else if (preVoiceButton.getMediaPlayState() != State.Stopped) {
																preVoiceButton.processStopRequest();
															} else if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																		Util.toCharString(url), (VoiceButton) v);
															}
														} else {
															if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url,
																		CACHE_DIR,
																		Util.toCharString(url),
																		(VoiceButton) v);
															}
														}
														// Recorded even when the click only stopped
														// playback, so the next click on the same clip finds
														// it stopped and starts it again. Example: tap
														// plays, second tap stops, third tap plays.
														preVoiceButton = (VoiceButton) v;
													}
												});
										final int commentPostion = i;
										// Tapping the voice row reports btnId 1 with the row
										// position and this comment's index.
										llVoice.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (mListener != null) {
															mListener.onActionClick(
																	1, position,
																	commentPostion);
														}
													}
												});
										tvName.setOnTouchListener(new ClickableTextViewOnTouchListener(
												true));
										tvName.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
												true, mListener, position,
												commentPostion));
										TextSpanUtil
												.addClickableSpan(
														new MyClickableSpan(
																mContext,
																com.getUser_info()),
														tvName,
														com.getUser_info()
																.getUser_name()
																+ " ");
										TextSpanUtil.addNormalText(tvName,
												hasto);
										if (com.getTo_user_info() != null) {
											if (com.getTo_user_info()
													.getUser_name() != null) {
												if (!com.getTo_user_info()
														.getUser_name()
														.equals("")) {
													TextSpanUtil
															.addClickableSpan(
																	new MyClickableSpan(
																			mContext,
																			com.getTo_user_info()),
																	tvName,
																	com.getTo_user_info()
																			.getUser_name()
																			+ " ");
												}
											}
										}
										TextSpanUtil.addNormalText(tvName,
												": " + com.getComment_content());
										h.llCommentLayout
												.addView(addedCommentView);
									}
								}
							}
						}
					}
				}
			}
			// action_time is parsed with Long.valueOf without an emptiness check here, so essay
			// records must carry a numeric time string; the barcode and event branches check
			// first.
			String sdate = DateUtils.getRelativeTime(
					Long.valueOf(message.getAction_time()), currentTime);
			h.tvDate.setText(sdate);

		} else if (type == TYPE_MAN || type == TYPE_NONE) {
			// Man rows cover raw types 1 and 0: follow actions built as sentences, and free action
			// text.
			final HolderMan h;
			if (convertView == null) {
				h = new HolderMan();
				convertView = inflater.inflate(R.layout.row_action_man, null);
				h.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				h.llGenderAndAge = (LinearLayout) convertView
						.findViewById(R.id.rl_gender_and_age);
				h.ivGender = (ImageView) convertView
						.findViewById(R.id.iv_user_gender);
				h.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				h.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				h.tvUserFrom = (TextView) convertView
						.findViewById(R.id.tv_user_from);
				h.ivDeviceType = (ImageView) convertView
						.findViewById(R.id.iv_device_type);
				h.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				h.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				h.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				h.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				h.llCommentAll = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_all);
				h.llLike = (LinearLayout) convertView
						.findViewById(R.id.ll_like);
				h.tvLikeUser = (TextView) convertView
						.findViewById(R.id.tv_like_users);
				h.llComment = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				ImageViewUtil
						.initImageView(h.ivAvatar, h.ivGender, h.ivDeviceType);
				convertView.setTag(h);
			} else {
				h = (HolderMan) convertView.getTag();
			}
			// The more button is shown and wired to onClick only for action type 6; other rows
			// hide it.
			h.btnMore.setTag(position);
			if (message.getAction_type() == ACTON_TYPE_REGISTER) {
				h.btnMore.setVisibility(View.VISIBLE);
				h.btnMore.setOnClickListener(this);
			}else{
				h.btnMore.setVisibility(View.GONE);
			}
			int deviceType = message.getDevice_type_num();
			initDeviceType(h.ivDeviceType, deviceType);
			// Default name listener that reads a User from the tag. When the record has an action
			// member, it is replaced below by one that opens user0.
			h.tvUsername.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					Intent in = new Intent(mContext, UserInfoActivity.class);
					in.putExtra("other", user);
					mContext.startActivity(in);
				}
			});
			if (message != null && message.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member()
						.getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				h.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(mContext, UserInfoActivity.class);
						in.putExtra("other", user0);
						mContext.startActivity(in);
					}
				});
				h.tvUsername.setText(message.getAction_member().getUser_name()
						+ "");
				h.tvUsername.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(mContext, UserInfoActivity.class);
						in.putExtra("other", user0);
						mContext.startActivity(in);
					}
				});
				String url = "http://www.host.example/"
						+ message.getAction_member().getUser_avatar();
				String avatar = "http://www.host.example/"
						+ message.getAction_member().getUser_avatar();

				// The avatar comes from the fixed prefix plus the member's avatar path.
				ImageLoader.getInstance().displayImage(avatar, h.ivAvatar,
						mDisOptions);
				int sex = message.getAction_member().getGender();
				int age = message.getAction_member().getAge();
				if (h.ivGender != null) {
					if (sex == 0) {
						h.ivGender.setVisibility(View.VISIBLE);
						h.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (sex == 1) {
						h.ivGender.setVisibility(View.VISIBLE);
						h.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						h.ivGender.setVisibility(View.GONE);
						h.ivGender.setBackgroundResource(0);
					}
				}
				if (h.llGenderAndAge != null) {
					if (sex == 0 || sex == 1
							|| message.getAction_member().getAge() != 0) {
						h.llGenderAndAge.setVisibility(View.VISIBLE);
						if (sex == 0) {
							h.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (sex == 1) {
							h.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else {
							h.llGenderAndAge.setBackgroundResource(0);
						}
					} else {
						h.llGenderAndAge.setVisibility(View.GONE);
					}
				}
				if (h.tvAge != null) {
					h.tvAge.setText(age + "");
				}
				if (message.getDevice_type() != null) {
					h.tvUserFrom.setText("  " + message.getDevice_type());
				} else {
					h.tvUserFrom.setText("");
				}
			}
			// Content and location start empty because the TextSpanUtil calls below append to
			// them.
			h.tvContent.setText("");
			h.tvLocation.setText("");
			if (message != null) {

				// getLocation() is read without a null check in this branch, so man records must
				// carry a location string, empty when there is none.
				if (!message.getLocation().equals("")) {
					h.tvLocation.setText("");
					h.tvLocation
							.setOnTouchListener(new ClickableTextViewOnTouchListener(
									false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,
							message.getLocation() + "", 1), h.tvLocation,
							message.getLocation());

				}
			}

			// Without a bearobj only the date is shown; likes and comments are cleared in the else
			// part.
			if (bearObj != null) {
				if (type == TYPE_MAN) {
					// Type 3 reads "<action_attention> <name> ", with the followed member's name
					// clickable; the touch listener gets the same sentence as plain text.
					if (message.getAction_type() == ACTON_TYPE_ATTENTION) {
						User user = bearObj.getMember();
						String content = mContext
								.getString(R.string.action_attention);
						TextSpanUtil.addNormalText(h.tvContent, content + " ");

						TextSpanUtil.addClickableSpan(new MyClickableSpan(
								mContext, user), h.tvContent, user
								.getUser_name() + " ");
						h.tvContent
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										true, mContext, content + " "
												+ user.getUser_name() + " "));
					}
					// Type 4 reads "<action_ask> <name> <action_ask_for_attention> ".
					// bearObj.getMember() must be non-null for both follow types.
					if (message.getAction_type() == ACTON_TYPE_ASK_FOR_ATTENTION) {
						User user = bearObj.getMember();
						String content1 = mContext
								.getString(R.string.action_ask);
						String content2 = mContext
								.getString(R.string.action_ask_for_attention);
						TextSpanUtil.addNormalText(h.tvContent, content1 + " ");
						TextSpanUtil.addClickableSpan(new MyClickableSpan(
								mContext, user), h.tvContent, user
								.getUser_name() + " ");
						TextSpanUtil.addNormalText(h.tvContent, content2 + " ");
						h.tvContent
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										true, mContext, content1 + " "
												+ user.getUser_name() + " "
												+ content2 + " "));
					}

				} else if (type == TYPE_NONE) {
					// Free text: the old touch listener is dropped before setText. A null
					// action_content prints as the word null, because of the string concatenation.
					h.tvContent.setOnTouchListener(null);
					h.tvContent.setText(message.getAction_content() + "");
					h.tvContent
							.setOnTouchListener(new ClickableTextViewOnTouchListener(
									true, mContext, message
											.getAction_content() + ""));
				}
				String sdate = DateUtils.getRelativeTime(
						Long.valueOf(message.getAction_time()), currentTime);
				h.tvDate.setText(sdate);
				if (bearObj.getLike_users() != null
						&& bearObj.getLike_users().size() == 0
						&& bearObj.getReviews() != null
						&& bearObj.getReviews().size() == 0) {
					h.llCommentAll.setVisibility(View.GONE);
				} else {
					h.llCommentAll.setVisibility(View.VISIBLE);
				}

				if (bearObj.getLike_users() != null) {
					if (bearObj.getLike_users().size() > 0) {
						h.llLike.setVisibility(View.VISIBLE);
						h.tvLikeUser.setText("");
						h.tvLikeUser
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										false));
						for (int i = 0; i < bearObj.getLike_users().size(); i++) {
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvLikeUser,
									user.getUser_name() + "");
							if (i == bearObj.getLike_users().size() - 1)
								TextSpanUtil.addNormalText(h.tvLikeUser, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvLikeUser, ",  ");
						}
						if (bearObj.getLike_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(h.tvLikeUser, content);
						} else {
							String content = mContext
									.getString(R.string.action_user_like_add_0);
							content += bearObj.getLike_users().size();
							content += mContext
									.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(h.tvLikeUser, content);
						}
					} else {
						// Unlike essay rows, this layout has no like count to reset.
						h.llLike.setVisibility(View.GONE);
						h.tvLikeUser.setText("");
					}
				}

				// Rebuilt on each bind, with the same text and voice comment formats as essay
				// rows.
				h.llComment.removeAllViews();

				if (bearObj != null) {
					if (bearObj.getReviews() != null) {
						ArrayList<Comment> comments = bearObj.getReviews();
						for (int i = 0; i < comments.size(); i++) {
							Comment com = comments.get(i);
							if (com != null) {
								String hasto = "";
								if (com.getTo_user_info() != null) {
									if (!TextUtils.isEmpty(com
											.getTo_user_info().getUser_name())) {
										hasto = mContext
												.getString(R.string.resay)
												+ " ";
									}
								}
								String comType = com.getComment_type();
								if (com.getUser_info() != null) {
									String str = comType.substring(comType.length() - 1);
									if (str.equals("1")) {
										TextView tv = (TextView) LayoutInflater
												.from(mContext)
												.inflate(
														R.layout.row_action_comment_text,
														null);
										tv.setOnTouchListener(new ClickableTextViewOnTouchListener(
												true));
										final int commentPostion = i;
										tv.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
												true, mListener, position,
												commentPostion, mContext, com
														.getComment_content()));
										TextSpanUtil.addClickableSpan(
												new MyClickableSpan(mContext,
														com.getUser_info()), tv,
												com.getUser_info()
														.getUser_name() + " ");
										TextSpanUtil.addNormalText(tv, hasto);
										if (com.getTo_user_info() != null) {
											if (com.getTo_user_info()
													.getUser_name() != null) {
												if (!com.getTo_user_info()
														.getUser_name()
														.equals("")) {
													TextSpanUtil
															.addClickableSpan(
																	new MyClickableSpan(
																			mContext,
																			com.getTo_user_info()),
																	tv,
																	com.getTo_user_info()
																			.getUser_name()
																			+ " ");
												}
											}
										}
										TextSpanUtil
												.addNormalText(
														tv,
														changeText(": "
																+ com.getComment_content()));
										h.llComment.addView(tv);
									} else {
										String voiceType = comType.substring(
												comType.length() - 3,
												comType.length() - 2);
										if (voiceType.equals("1")) {
											View addedCommentView = LayoutInflater
													.from(mContext)
													.inflate(
															R.layout.row_action_comment_voice,
															null);
											final LinearLayout llVoice = (LinearLayout) addedCommentView
													.findViewById(R.id.ll_comment_voice_all);
											TextView tvName = (TextView) addedCommentView
													.findViewById(R.id.tv_user);
											final VoiceButton btnVoice = (VoiceButton) addedCommentView
													.findViewById(R.id.btn_voice);
											btnVoice.setTag("http://www.host.example/"
													+ com.getAudio());
											btnVoice.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
															String url = (String) v.getTag();
															File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR, Util.toCharString(url));
															if (preVoiceButton != null) {
																if (!((String) v.getTag()).equals((String) preVoiceButton.getTag())
																		&& preVoiceButton.getMediaPlayState() != State.Stopped) {
																	preVoiceButton.processStopRequest();
																	if (file.exists()) {
																		((VoiceButton) v).create(file.getAbsolutePath(),
																				"com.example.android.musicplayer.action.PLAY");
																	} else {
																		mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																				Util.toCharString(url), (VoiceButton) v);
																	}
																} else if (preVoiceButton.getMediaPlayState() != State.Stopped) {
																	preVoiceButton.processStopRequest();
																} else if (file.exists()) {
																	((VoiceButton) v).create(file.getAbsolutePath(),
																			"com.example.android.musicplayer.action.PLAY");
																} else {
																	mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																			Util.toCharString(url), (VoiceButton) v);
																}
															} else {
																if (file.exists()) {
																	((VoiceButton) v).create(
																			file.getAbsolutePath(),
																			"com.example.android.musicplayer.action.PLAY");
																} else {
																	mFileDownLoadUtil
																			.downFiletoSDCard(
																					url,
																					CACHE_DIR,
																					Util.toCharString(url),
																					(VoiceButton) v);
																}
															}
															preVoiceButton = (VoiceButton) v;
														}
													});
											final int commentPostion = i;
											llVoice.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															if (mListener != null) {
																mListener
																		.onActionClick(
																				1,
																				position,
																				commentPostion);
															}
														}
													});
											tvName.setOnTouchListener(new ClickableTextViewOnTouchListener(
													true));
											tvName.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
													true, mListener, position,
													commentPostion));

											TextSpanUtil
													.addClickableSpan(
															new MyClickableSpan(
																	mContext,
																	com.getUser_info()),
															tvName,
															com.getUser_info()
																	.getUser_name()
																	+ " ");
											TextSpanUtil.addNormalText(tvName,
													hasto);
											if (com.getTo_user_info() != null) {
												if (com.getTo_user_info()
														.getUser_name() != null) {
													if (!com.getTo_user_info()
															.getUser_name()
															.equals("")) {
														TextSpanUtil
																.addClickableSpan(
																		new MyClickableSpan(
																				mContext,
																				com.getTo_user_info()),
																		tvName,
																		com.getTo_user_info()
																				.getUser_name()
																				+ " ");
													}
												}
											}
											TextSpanUtil
													.addNormalText(
															tvName,
															": "
																	+ com.getComment_content());
											h.llComment.addView(addedCommentView);
										}
									}
								}
							}
						}
					}
				}
			} else {
				// The time is formatted only when non-empty. The like-and-comment area is hidden
				// and emptied so recycled content does not show.
				if (message.getAction_time() != null
						&& !message.getAction_time().equals("")) {
					h.tvDate.setText(DateUtils.getRelativeTime(
							Long.valueOf(message.getAction_time()), currentTime));
				} else {
					h.tvDate.setText("");
				}
				h.llCommentAll.setVisibility(View.GONE);
				h.tvLikeUser.setText("");
				h.llComment.removeAllViews();
			}
		} else if (type == TYPE_COLLCTION) {
			// Collection rows: a front image for the newest item, up to six item thumbnails, the
			// collection name and description, likers and comments.
			final HolderCollection h;
			if (convertView == null) {
				h = new HolderCollection();
				convertView = inflater.inflate(
						R.layout.row_action_collection, null);
				h.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				h.llGenderAndAge = (LinearLayout) convertView
						.findViewById(R.id.rl_gender_and_age);
				h.ivGender = (ImageView) convertView
						.findViewById(R.id.iv_user_gender);
				h.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				h.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				h.tvUserFrom = (TextView) convertView
						.findViewById(R.id.tv_user_from);
				h.ivDeviceType = (ImageView) convertView
						.findViewById(R.id.iv_device_type);
				h.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				h.tvColName = (TextView) convertView
						.findViewById(R.id.tv_content_title);
				h.ivPic = (ImageView) convertView.findViewById(R.id.iv_front);
				h.ivPic0 = (ImageView) convertView.findViewById(R.id.iv_0);
				h.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_1);
				h.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_2);
				h.ivPic3 = (ImageView) convertView.findViewById(R.id.iv_3);
				h.ivPic4 = (ImageView) convertView.findViewById(R.id.iv_4);
				h.ivPic5 = (ImageView) convertView.findViewById(R.id.iv_5);
				h.llColLike = (LinearLayout) convertView
						.findViewById(R.id.ll_col_like);
				h.tvLikeUser = (TextView) convertView
						.findViewById(R.id.tv_essay_like_user);
				h.tvLikeUser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						Intent in = new Intent(mContext, UserInfoActivity.class);
						in.putExtra("other", user);
						mContext.startActivity(in);
					}

				});
				h.tvLikeNum = (TextView) convertView
						.findViewById(R.id.tv_essay_like_num);
				h.llCommentAll = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_all);
				h.llCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_comment_content);
				h.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				h.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				h.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				h.btnMore.setOnClickListener(this);
				h.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
				// Opens the collection stored in this view's tag. The tag is cleared on binds
				// without collection info, and a null tag makes the tap do nothing.
				h.tvMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Collection collection = (Collection) v.getTag();
						if (collection == null) {
							return;
						}
						Intent in = new Intent(mContext,
								CollectionDetailsActivity.class);
						in.putExtra("collection", collection);
						mContext.startActivity(in);
					}
				});
				ImageViewUtil.initImageView(h.ivAvatar, h.ivGender, h.ivPic,
						h.ivPic0, h.ivPic1, h.ivPic2, h.ivPic3, h.ivPic4,
						h.ivPic5, h.ivDeviceType);
				convertView.setTag(h);
			} else {
				h = (HolderCollection) convertView.getTag();
			}
			int deviceType = message.getDevice_type_num();
			initDeviceType(h.ivDeviceType, deviceType);
			h.tvUsername.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					Intent in = new Intent(mContext, UserInfoActivity.class);
					in.putExtra("other", user);
					mContext.startActivity(in);
				}
			});
			if (message != null && message.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(message.getAction_member()
						.getUser_avatar());
				user0.setUser_id(message.getAction_member().getUser_id());
				user0.setUser_name(message.getAction_member().getUser_name());
				h.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(mContext, UserInfoActivity.class);
						in.putExtra("other", user0);
						mContext.startActivity(in);
					}
				});
			}
			ImageView iv = h.ivAvatar;
			if (message.getAction_member() != null) {
				h.tvUsername.setText(message.getAction_member().getUser_name()
						+ "");
				User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				h.tvUsername.setTag(user);
				h.ivAvatar.setTag(user);
				String url = "http://www.host.example/"
						+ message.getAction_member().getUser_avatar();
				iv.setTag(url);
				ImageLoader.getInstance().displayImage(url, iv, mDisOptions);
				int sex = message.getAction_member().getGender();
				int age = message.getAction_member().getAge();
				if (h.ivGender != null) {
					if (sex == 0) {
						h.ivGender.setVisibility(View.VISIBLE);
						h.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (sex == 1) {
						h.ivGender.setVisibility(View.VISIBLE);
						h.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						h.ivGender.setVisibility(View.GONE);
						h.ivGender.setBackgroundResource(0);
					}
				}
				if (h.llGenderAndAge != null) {
					if (sex == 0 || sex == 1
							|| message.getAction_member().getAge() != 0) {
						h.llGenderAndAge.setVisibility(View.VISIBLE);
						if (sex == 0) {
							h.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (sex == 1) {
							h.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else {
							h.llGenderAndAge.setBackgroundResource(0);
						}
					} else {
						h.llGenderAndAge.setVisibility(View.GONE);
					}
				}
				if (h.tvAge != null) {
					h.tvAge.setText(age + "");
				}
				if (message.getDevice_type() != null) {
					h.tvUserFrom.setText("  " + message.getDevice_type());
				} else {
					h.tvUserFrom.setText("");
				}
			}

			h.btnMore.setTag(position);
			// Cleared so the clickable spans appended below start from empty text.
			h.tvColName.setText("");
			h.tvContent.setText("");
			if (bearObj != null && bearObj.getCollection_info() != null) {
				final Collection colInfo = bearObj.getCollection_info();
				h.tvMore.setTag(colInfo);
				h.tvColName.setTag(colInfo);
				h.tvContent.setTag(colInfo);
				SpannableStringBuilder sb = changeText(colInfo
						.getCollection_des() + "");
				h.tvContent
						.setOnTouchListener(new ClickableTextViewOnTouchListener(
								false, mContext, sb.toString()));

				h.tvColName
						.setOnTouchListener(new ClickableTextViewOnTouchListener(
								false, mContext, colInfo
										.getCollection_name()));
				// The name and description become clickable spans built from the same Collection.
				// The description goes through changeText first, so smileys render.
				TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,
						colInfo, 4), h.tvColName,
						colInfo.getCollection_name() + " ");
				TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,
						colInfo, 5),
						h.tvContent, sb.toString());
			} else {
				// Without collection info both texts stay empty and the more link's tag is
				// cleared.
				h.tvColName.setText("");
				h.tvContent.setText("");
				h.tvColName.setOnClickListener(null);
				h.tvMore.setTag(null);
				h.tvContent.setOnClickListener(null);
			}

			// The front image and all six cells are hidden first; only those given an image below
			// become visible.
			h.ivPic.setVisibility(View.GONE);
			h.ivPic0.setVisibility(View.GONE);
			h.ivPic1.setVisibility(View.GONE);
			h.ivPic2.setVisibility(View.GONE);
			h.ivPic3.setVisibility(View.GONE);
			h.ivPic4.setVisibility(View.GONE);
			h.ivPic5.setVisibility(View.GONE);
			if (bearObj != null) {
				ActionItem newItem = bearObj.getNew_item();
				ArrayList<BaseItem> items = bearObj.getItems();
				// slot 0 holds the newest item, followed by up to six collection items
				final String[] imageUrls;
				String[] imageDes;
				// With fewer than six items, the arrays get one slot per item plus slot 0;
				// otherwise they get seven. Example: 3 items give 4 slots; 8 items give 7 slots,
				// and only items 0 to 5 are stored. getItems() must be non-null here.
				if (items.size() < 6) {
					imageUrls = new String[items.size() + 1];
					imageDes = new String[items.size() + 1];
				} else {
					imageUrls = new String[7];
					imageDes = new String[7];
				}
				// Slot 0 becomes an empty string when the newest item is missing or has no image,
				// so each item still sits one slot above its item index.
				if (newItem != null) {
					if (newItem.getItem_image() != null) {
						if (newItem.getItem_image().size() > 0) {
							imageUrls[0] = "http://www.host.example/"
									+ newItem.getItem_image().get(0).getImage();
							imageDes[0] = newItem.getItem_name();
						}else{
							imageUrls[0] = "";
							imageDes[0] = "";
						}
					}else{
						imageUrls[0] = "";
						imageDes[0] = "";
					}
				}else{
					imageUrls[0] = "";
					imageDes[0] = "";
				}
				// Items without an image leave their slot null. Each item's image list must be
				// non-null, because its size is read directly.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) != null) {
						if (items.get(i).getItem_image().size() > 0) {
							if (i < imageUrls.length - 1) {
								ImageBean imgeBean = items.get(i)
										.getItem_image().get(0);
								if (imgeBean != null) {
									imageUrls[i + 1] = "http://www.host.example/"
											+ imgeBean.getImage();
									imageDes[i + 1] = items.get(i)
											.getItem_name();
								}
							}
						}
					}
				}

				// The front image shows the newest item's thumbnail and opens the pager at slot 0,
				// with image_type 0 and the matching descriptions.
				if (newItem != null) {
					if (newItem.getItem_image() != null) {
						if (newItem.getItem_image().size() > 0) {
							String url = "http://www.host.example/"
									+ newItem.getItem_image().get(0).getThumb();
							h.ivPic.setTag(url);
							h.ivPic.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(url,
									h.ivPic, mDisOptions);
							h.ivPic.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											Intent intent = new Intent(
													mContext,
													ImagePagerActivity.class);
											intent.putExtra("image_index", 0);
											intent.putExtra("image_type", 0);
											intent.putExtra("image_urls",
													imageUrls);
											intent.putExtra("image_des",
													imageDes);
											mContext.startActivity(intent);
										}
									});
						}
					}
				}
				final ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(h.ivPic0);
				imgs.add(h.ivPic1);
				imgs.add(h.ivPic2);
				imgs.add(h.ivPic3);
				imgs.add(h.ivPic4);
				imgs.add(h.ivPic5);
				if (items != null) {
					// Four items use the same skip layout as essay rows: items 2 and 3 go into
					// cells 3 and 4. Tags hold i + 1, the slot in imageUrls, so tapping cell 3
					// (item 2) opens slot 3.
					if (items.size() == 4) {
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i) != null) {
								if (items.get(i).getItem_image().size() > 0) {
									if (i < imgs.size()) {
										ImageBean imgeBean = items.get(i)
												.getItem_image().get(0);
										String url = "http://www.host.example/"
												+ imgeBean.getThumb();
										if (i == 2 || i == 3) {
											imgs.get(i + 1).setTag(i + 1);
											imgs.get(i + 1).setVisibility(
													View.VISIBLE);
											ImageLoader
													.getInstance()
													.displayImage(url,
															imgs.get(i + 1),
															mDisOptions);
											imgs.get(i + 1)
													.setOnClickListener(
															new View.OnClickListener() {
																public void onClick(
																		View v) {
																	Intent intent = new Intent(
																			mContext,
																			ImagePagerActivity.class);
																	intent.putExtra(
																			"image_index",
																			(Integer) v.getTag());
																	intent.putExtra(
																			"image_urls",
																			imageUrls);
																	intent.putExtra(
																			"image_des",
																			imageDes);
																	mContext.startActivity(intent);
																}
															});
										} else {
											imgs.get(i).setTag(i + 1);
											imgs.get(i).setVisibility(
													View.VISIBLE);
											ImageLoader.getInstance()
													.displayImage(url,
															imgs.get(i),
															mDisOptions);
											imgs.get(i)
													.setOnClickListener(
															new View.OnClickListener() {
																public void onClick(
																		View v) {
																	Intent intent = new Intent(
																			mContext,
																			ImagePagerActivity.class);
																	intent.putExtra(
																			"image_index",
																			(Integer) v.getTag());
																	intent.putExtra(
																			"image_urls",
																			imageUrls);
																	intent.putExtra(
																			"image_des",
																			imageDes);
																	mContext.startActivity(intent);
																}
															});
										}
									}
								}
							}
						}
					} else {
						// Other counts place item i in cell i for the first six items. The
						// listener opens slot index + 1, because slot 0 belongs to the newest
						// item.
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i) != null) {
								if (items.get(i).getItem_image().size() > 0) {
									if (i < imgs.size()) {
										ImageBean imgeBean = items.get(i)
												.getItem_image().get(0);
										String url = "http://www.host.example/"
												+ imgeBean.getThumb();
										final int index = i;
										imgs.get(i).setTag(url);
										imgs.get(i).setVisibility(View.VISIBLE);
										ImageLoader.getInstance().displayImage(
												url, imgs.get(i), mDisOptions);
										imgs.get(i).setOnClickListener(
												new View.OnClickListener() {
													public void onClick(View v) {
														Intent intent = new Intent(
																mContext,
																ImagePagerActivity.class);
														intent.putExtra(
																"image_index",
																index + 1);
														intent.putExtra(
																"image_urls",
																imageUrls);
														intent.putExtra(
																"image_des",
																imageDes);
														mContext.startActivity(intent);
													}
												});
									}
								}
							}
						}
					}
				}
			}
			if (bearObj != null) {

				// Reset to a single space before a location span is appended.
				h.tvLocation.setText(" ");
				if (bearObj.getLocation() != null) {
					if (!bearObj.getLocation().equals("")) {
						h.tvLocation
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										false));
						TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,
								bearObj.getLocation() + "", 1), h.tvLocation,
								bearObj.getLocation());
					}
				}
				if (bearObj.getLike_users() != null
						&& bearObj.getLike_users().size() == 0
						&& bearObj.getReviews() != null
						&& bearObj.getReviews().size() == 0) {
					h.llCommentAll.setVisibility(View.GONE);
				} else {
					h.llCommentAll.setVisibility(View.VISIBLE);
				}
				// The liker text is cleared here, before the list check, so a null list also
				// leaves it empty.
				h.tvLikeUser.setText("");
				if (bearObj.getLike_users() != null) {
					if (bearObj.getLike_users().size() > 0) {
						h.llColLike.setVisibility(View.VISIBLE);
						h.tvLikeUser
								.setOnTouchListener(new ClickableTextViewOnTouchListener(
										false));
						for (int i = 0; i < bearObj.getLike_users().size(); i++) {
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvLikeUser,
									user.getUser_name() + "");
							if (i == bearObj.getLike_users().size() - 1)
								TextSpanUtil.addNormalText(h.tvLikeUser, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvLikeUser, ",  ");
						}
						if (bearObj.getLike_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(h.tvLikeUser, content);
						} else {
							String content = mContext
									.getString(R.string.action_user_like_add_0);
							content += bearObj.getLike_users().size();
							content += mContext
									.getString(R.string.action_user_like);
							TextSpanUtil.addNormalText(h.tvLikeUser, content);
						}

					} else {
						h.llColLike.setVisibility(View.GONE);
						h.tvLikeUser.setText("");
						h.tvLikeNum.setText("0");
					}
				}
			}

			h.llCommentLayout.removeAllViews();
			if (bearObj != null) {
				if (bearObj.getReviews() != null) {
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; i < comments.size(); i++) {
						Comment com = comments.get(i);
						if (com != null) {
							String hasto = "";
							if (com.getTo_user_info() != null) {
								if (!TextUtils.isEmpty(com.getTo_user_info()
										.getUser_name())) {
									hasto = mContext.getString(R.string.resay)
											+ " ";
								}
							}
							String comType = com.getComment_type();
							if (com.getUser_info() != null) {
								String str = comType.substring(comType.length() - 1);
								if (str.equals("1")) {
									TextView tv = (TextView) LayoutInflater
											.from(mContext)
											.inflate(
													R.layout.row_action_comment_text,
													null);
									tv.setOnTouchListener(new ClickableTextViewOnTouchListener(
											true));
									final int commentPostion = i;
									tv.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
											true, mListener, position,
											commentPostion, mContext, com
													.getComment_content()));
									TextSpanUtil.addClickableSpan(
											new MyClickableSpan(mContext, com
													.getUser_info()), tv,
											com.getUser_info().getUser_name()
													+ " ");
									TextSpanUtil.addNormalText(tv, hasto);
									if (com.getTo_user_info() != null) {
										if (com.getTo_user_info()
												.getUser_name() != null) {
											if (!com.getTo_user_info()
													.getUser_name().equals("")) {
												TextSpanUtil
														.addClickableSpan(
																new MyClickableSpan(
																		mContext,
																		com.getTo_user_info()),
																tv,
																com.getTo_user_info()
																		.getUser_name()
																		+ " ");
											}
										}
									}
									TextSpanUtil
											.addNormalText(
													tv,
													changeText(": "
															+ com.getComment_content()));
									h.llCommentLayout.addView(tv);
								} else {
									String voiceType = comType.substring(
											comType.length() - 3,
											comType.length() - 2);
									if (voiceType.equals("1")) {
										View addedCommentView = LayoutInflater
												.from(mContext)
												.inflate(
														R.layout.row_action_comment_voice,
														null);
										final LinearLayout llVoice = (LinearLayout) addedCommentView
												.findViewById(R.id.ll_comment_voice_all);
										TextView tvName = (TextView) addedCommentView
												.findViewById(R.id.tv_user);
										final VoiceButton btnVoice = (VoiceButton) addedCommentView
												.findViewById(R.id.btn_voice);
										btnVoice.setTag("http://www.host.example/"
												+ com.getAudio());
										btnVoice.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														String url = (String) v.getTag();
														File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR, Util.toCharString(url));
														if (preVoiceButton != null) {
															if (!((String) v.getTag()).equals((String) preVoiceButton.getTag())
																	&& preVoiceButton.getMediaPlayState() != State.Stopped) {
																preVoiceButton.processStopRequest();
																if (file.exists()) {
																	((VoiceButton) v).create(file.getAbsolutePath(),
																			"com.example.android.musicplayer.action.PLAY");
																} else {
																	mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																			Util.toCharString(url), (VoiceButton) v);
																}
															} else if (preVoiceButton.getMediaPlayState() != State.Stopped) {
																preVoiceButton.processStopRequest();
															} else if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																		Util.toCharString(url), (VoiceButton) v);
															}
														} else {
															if (file.exists()) {
																((VoiceButton) v).create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
															} else {
																mFileDownLoadUtil.downFiletoSDCard(url,
																		CACHE_DIR,
																		Util.toCharString(url),
																		(VoiceButton) v);
															}
														}
														preVoiceButton = (VoiceButton) v;
													}
												});
										final int commentPostion = i;
										llVoice.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (mListener != null) {
															mListener.onActionClick(
																	1, position,
																	commentPostion);
														}
													}
												});
										tvName.setOnTouchListener(new ClickableTextViewOnTouchListener(
												true));
										tvName.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
												true, mListener, position,
												commentPostion));

										TextSpanUtil
												.addClickableSpan(
														new MyClickableSpan(
																mContext,
																com.getUser_info()),
														tvName,
														com.getUser_info()
																.getUser_name()
																+ " ");
										TextSpanUtil.addNormalText(tvName,
												hasto);
										if (com.getTo_user_info() != null) {
											if (com.getTo_user_info()
													.getUser_name() != null) {
												if (!com.getTo_user_info()
														.getUser_name()
														.equals("")) {
													TextSpanUtil
															.addClickableSpan(
																	new MyClickableSpan(
																			mContext,
																			com.getTo_user_info()),
																	tvName,
																	com.getTo_user_info()
																			.getUser_name()
																			+ " ");
												}
											}
										}
										TextSpanUtil
												.addNormalText(
														tvName,
														": "
																+ com.getComment_content());
										h.llCommentLayout
												.addView(addedCommentView);
									}
								}
							}
						}
					}
				}
			}
			// Same numeric action_time requirement as essay rows.
			String sdate = DateUtils.getRelativeTime(
					Long.valueOf(message.getAction_time()), currentTime);
			h.tvDate.setText(sdate);

		}
		// Barcode rows: an optional voice clip, text, the scanned item's details and price, then
		// scanners, likers and comments.
		if (type == TYPE_BARCODE) {
			final HolderBarcode h;
			if (convertView == null) {
				h = new HolderBarcode();
				convertView = inflater.inflate(R.layout.row_action_barcode,
						null);
				h.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				h.llGenderAndAge = (LinearLayout) convertView
						.findViewById(R.id.rl_gender_and_age);
				h.ivGender = (ImageView) convertView
						.findViewById(R.id.iv_user_gender);
				h.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				h.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				h.tvUserFrom = (TextView) convertView
						.findViewById(R.id.tv_user_from);
				h.llContent = (LinearLayout) convertView
						.findViewById(R.id.ll_content_xxx);
				h.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				h.llContentVoice = (LinearLayout) convertView
						.findViewById(R.id.ll_content_voice);
				h.btnContentVoice = (VoiceButton) convertView
						.findViewById(R.id.btn_content_voice);
				h.ivDeviceType = (ImageView) convertView
						.findViewById(R.id.iv_device_type);
				h.llDetailAll = (LinearLayout) convertView
						.findViewById(R.id.ll_detail_all);
				h.ivDetailBarcode = (ImageView) convertView
						.findViewById(R.id.iv_detail_barcode);
				h.tvWineName = (TextView) convertView
						.findViewById(R.id.tv_wine_name);
				h.tvWineEnglishName = (TextView) convertView
						.findViewById(R.id.tv_wine_english_name);
				h.tvWindCategory = (TextView) convertView
						.findViewById(R.id.tv_wine_category_name);
				h.llPriceAll = (LinearLayout) convertView
						.findViewById(R.id.ll_price_all);
				h.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_wine_price);
				h.tvAskPrice = (TextView) convertView
						.findViewById(R.id.tv_ask_price);
				h.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				h.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				h.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				h.llCommentAll = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_all);
				h.llBarScanUsers = (LinearLayout) convertView
						.findViewById(R.id.ll_search);
				h.llBarLikeUsers = (LinearLayout) convertView
						.findViewById(R.id.ll_like);
				h.llBarComment = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				h.tvScanUsers = (TextView) convertView
						.findViewById(R.id.tv_scanned_users);
				h.tvLikeUsers = (TextView) convertView
						.findViewById(R.id.tv_like_users);
				ImageViewUtil.initImageView(h.ivAvatar, h.ivGender,
						h.ivDetailBarcode, h.ivDeviceType);
				convertView.setTag(h);
			} else {
				h = (HolderBarcode) convertView.getTag();
			}
			if (message != null) {
				// A non-empty audio path shows the content voice button, tagged with its full URL
				// and handled by onClick. Otherwise the button is hidden, untagged and unwired.
				String audio = message.getAudio();
				if (audio != null && !audio.equals("")) {
					h.llContentVoice.setVisibility(View.VISIBLE);
					h.btnContentVoice.setOnClickListener(this);
					h.btnContentVoice.setTag("http://www.host.example/" + audio);
					h.btnContentVoice.setVisibility(View.VISIBLE);
				} else {
					h.llContentVoice.setVisibility(View.GONE);
					h.btnContentVoice.setOnClickListener(null);
					h.btnContentVoice.setTag("");
					h.btnContentVoice.setVisibility(View.GONE);
				}
				int deviceType = message.getDevice_type_num();
				initDeviceType(h.ivDeviceType, deviceType);
				if (message.getAction_member() != null) {
					final User user0 = new User();
					user0.setUser_avatar(message.getAction_member()
							.getUser_avatar());
					user0.setUser_id(message.getAction_member().getUser_id());
					user0.setUser_name(message.getAction_member()
							.getUser_name());
					String url = "http://www.host.example/"
							+ message.getAction_member().getUser_avatar();
					ImageLoader.getInstance().displayImage(url, h.ivAvatar,
							mDisOptions);
					// The profile opens only for members with a positive user id; for others, a
					// tap does nothing.
					h.ivAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user0 != null) {
								if (user0.getUser_id() > 0) {
									Intent in = new Intent(mContext,
											UserInfoActivity.class);
									in.putExtra("other", user0);
									mContext.startActivity(in);
								}
							}
						}
					});
					// Positive ids get the same colour as the underlined item names below; others
					// get grey, matching that their name does nothing when tapped.
					if (user0 != null) {
						if (user0.getUser_id() > 0) {
							h.tvUserName.setTextColor(Color.parseColor("#1f9fce"));
						} else {
							h.tvUserName.setTextColor(Color.parseColor("#666666"));
						}
					}
					h.tvUserName.setText(message.getAction_member()
							.getUser_name()
							+ "");
					h.tvUserName.setTag(user0);
					h.tvUserName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user0 != null) {
								if (user0.getUser_id() > 0) {
									Intent in = new Intent(mContext,
											UserInfoActivity.class);
									in.putExtra("other", user0);
									mContext.startActivity(in);
								}
							}
						}
					});
					int sex = message.getAction_member().getGender();
					int age = message.getAction_member().getAge();
					if (h.ivGender != null) {
						if (sex == 0) {
							h.ivGender.setVisibility(View.VISIBLE);
							h.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
						} else if (sex == 1) {
							h.ivGender.setVisibility(View.VISIBLE);
							h.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						} else {
							h.ivGender.setVisibility(View.GONE);
							h.ivGender.setBackgroundResource(0);
						}
					}
					if (h.llGenderAndAge != null) {
						if (sex == 0 || sex == 1
								|| message.getAction_member().getAge() != 0) {
							h.llGenderAndAge.setVisibility(View.VISIBLE);
							if (sex == 0) {
								h.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							} else if (sex == 1) {
								h.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							} else {
								h.llGenderAndAge.setBackgroundResource(0);
							}
						} else {
							h.llGenderAndAge.setVisibility(View.GONE);
						}
					}
					if (h.tvAge != null) {
						h.tvAge.setText(age + "");
					}
					if (message.getDevice_type() != null) {
						h.tvUserFrom.setText("  " + message.getDevice_type());
					} else {
						h.tvUserFrom.setText("");
					}
				}

				// The content box shows only for non-empty action text.
				if (message.getAction_content() != null
						&& !message.getAction_content().equals("")) {
					h.llContent.setVisibility(View.VISIBLE);
					h.tvContent.setText(message.getAction_content() + "");
					h.tvContent
							.setOnTouchListener(new ClickableTextViewOnTouchListener(
									true, mContext, message
											.getAction_content() + ""));
				} else {
					h.llContent.setVisibility(View.GONE);
					h.tvContent.setText("");
					h.tvContent.setOnTouchListener(null);
				}

				// Item details come from bearobj's iteminfo. Scan type 3 turns the names into
				// underlined links and makes the detail area clickable.
				if (bearObj != null && bearObj.getIteminfo() != null) {
					BarcodeItem info = bearObj.getIteminfo();
					int baritemType = info.getItem_scan_type();
					final int itemId = info.getDetail_id();

					h.llDetailAll.setVisibility(View.VISIBLE);
					if (info.getItem_image() != null
							&& info.getItem_image().size() > 0) {
						h.ivDetailBarcode.setVisibility(View.VISIBLE);
						// The full image goes to the pager as its only entry, while the row shows
						// the thumbnail.
						String url = "http://www.host.example/"
								+ info.getItem_image().get(0).getImage();
						String thumb = "http://www.host.example/"
								+ info.getItem_image().get(0).getThumb();
						ImageLoader.getInstance().displayImage(thumb,
								h.ivDetailBarcode, mDisOptions);
						final String[] imageUrls = new String[1];
						imageUrls[0] = url;
						h.ivDetailBarcode
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent in = new Intent(mContext,
												ImagePagerActivity.class);
										in.putExtra("image_index", 0);
										in.putExtra("image_urls", imageUrls);
										mContext.startActivity(in);
									}
								});
					} else {
						h.ivDetailBarcode.setVisibility(View.GONE);
					}

					if (info.getItem_name() != null
							&& !info.getItem_name().equals("")) {
						h.tvWineName.setVisibility(View.VISIBLE);
						// HTML wraps the name in an underline and colour; other scan types show
						// the plain name.
						String itemName = "<u><font color='#1f9fce'>"
								+ info.getItem_name() + "</font></u>";
						if (baritemType == 3) {
							h.tvWineName.setText(Html.fromHtml(itemName));
						} else {
							h.tvWineName.setText(info.getItem_name() + "");
						}
					} else {
						h.tvWineName.setVisibility(View.GONE);
						h.tvWineName.setText("");
					}

					if (info.getName_en() != null
							&& !info.getName_en().equals("")) {
						h.tvWineEnglishName.setVisibility(View.VISIBLE);
						String itemEnName = "<u><font color='#1f9fce'>"
								+ info.getName_en() + "</font></u>";
						if (baritemType == 3) {
							h.tvWineEnglishName
									.setText(Html.fromHtml(itemEnName));
						} else {
							h.tvWineEnglishName.setText(info.getName_en() + "");
						}
					} else {
						h.tvWineEnglishName.setVisibility(View.GONE);
						h.tvWineEnglishName.setText("");
					}

					if (baritemType == 3) {
						// Opens the subject detail screen for detail_id as item type 2, but only
						// when NetState reports a connection; otherwise the tap does nothing.
						h.llDetailAll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (NetState.isConnect(mContext)) {
									SubjectItem item = new SubjectItem();
									item.setItem_id(itemId);
									Intent it = new Intent(mContext,
											SubjectDetailsActivity.class);
									item.setItem_type(2);
									it.putExtra("base_item", item);
									mContext.startActivity(it);
								}
							}
						});
					} else {
						// Cleared so a row recycled from a type 3 record stops opening details.
						h.llDetailAll.setOnClickListener(null);
					}

					if (info.getCategory_name() != null
							&& !info.getCategory_name().equals("")) {
						h.tvWindCategory.setVisibility(View.VISIBLE);
						// Shows the label, a colon and the category. When the category is empty,
						// the text still gets the bare label, but the view is hidden.
						h.tvWindCategory.setText(mContext
								.getString(R.string.category)
								+ ":"
								+ info.getCategory_name());
					} else {
						h.tvWindCategory.setVisibility(View.GONE);
						h.tvWindCategory.setText(mContext
								.getString(R.string.category) + ":");
					}

					// The price area shows only for scan types 3 and 4. price_exist 0 shows the
					// ask-price view instead of a price; any other value shows price_scope.
					int pricetype = info.getPrice_exist();
					if (baritemType == 3 || baritemType == 4) {
						h.llPriceAll.setVisibility(View.VISIBLE);
						if (pricetype == 0) {
							h.tvPrice.setVisibility(View.GONE);
							h.tvAskPrice.setVisibility(View.VISIBLE);
							h.tvPrice.setText("");
						} else {
							h.tvPrice.setVisibility(View.VISIBLE);
							h.tvAskPrice.setVisibility(View.GONE);
							h.tvPrice.setText(info.getPrice_scope() + "");
						}
					} else {
						h.llPriceAll.setVisibility(View.GONE);
						h.tvPrice.setVisibility(View.GONE);
						h.tvAskPrice.setVisibility(View.GONE);
						h.tvPrice.setText("");
					}
				} else {
					h.llDetailAll.setVisibility(View.GONE);
				}
				// The scanner and liker texts and the comment list are reset before rebuilding,
				// since the span calls append and comments are added on each bind.
				h.tvScanUsers.setText("");
				h.tvLikeUsers.setText("");
				h.llBarComment.removeAllViews();
				h.tvScanUsers
						.setOnTouchListener(new ClickableTextViewOnTouchListener(
								false));
				h.tvLikeUsers
						.setOnTouchListener(new ClickableTextViewOnTouchListener(
								false));
				// Unlike essay and collection rows, an empty action_time leaves the date blank
				// instead of being parsed.
				if (message.getAction_time() != null
						&& !message.getAction_time().equals("")) {
					String sdate = DateUtils.getRelativeTime(
							Long.valueOf(message.getAction_time()), currentTime);
					h.tvDate.setText(sdate);
				} else {
					h.tvDate.setText("");
				}
				h.tvLocation.setText("");
				if (message.getLocation() != null
						&& !message.getLocation().equals("")) {
					h.tvLocation
							.setOnTouchListener(new ClickableTextViewOnTouchListener(
									false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,
							message.getLocation() + "", 1), h.tvLocation,
							message.getLocation());
				}
				if (bearObj != null) {
					// The lower area hides only when scanners, likers and comments are all present
					// and empty.
					if (bearObj.getLike_users() != null
							&& bearObj.getLike_users().size() == 0
							&& bearObj.getReviews() != null
							&& bearObj.getReviews().size() == 0
									&& bearObj.getScan_users() != null
									&& bearObj.getScan_users().size() == 0) {
						h.llCommentAll.setVisibility(View.GONE);
					} else {
						h.llCommentAll.setVisibility(View.VISIBLE);
					}
					// Scanner names follow the liker format. One scanner ends with
					// action_barcode_comment_add_2; more scanners end with add_0, the count and
					// add_1. Example: two scanners give "A,  B  " followed by add_0, "2", add_1
					// and a space.
					if (bearObj.getScan_users() != null
							&& bearObj.getScan_users().size() > 0) {
						h.llBarScanUsers.setVisibility(View.VISIBLE);
						for (int i = 0; i < bearObj.getScan_users().size(); i++) {
							User user = bearObj.getScan_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvScanUsers,
									user.getUser_name() + "");
							if (i == bearObj.getScan_users().size() - 1)
								TextSpanUtil.addNormalText(h.tvScanUsers, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvScanUsers, ",  ");
						}
						if (bearObj.getScan_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_barcode_comment_add_2);
							TextSpanUtil.addNormalText(h.tvScanUsers, content
									+ " ");
						} else {
							String content = mContext
									.getString(R.string.action_barcode_comment_add_0);
							content += bearObj.getScan_users().size()
									+ mContext
											.getString(R.string.action_barcode_comment_add_1)
									+ " ";
							TextSpanUtil.addNormalText(h.tvScanUsers, content);
						}
					} else {
						h.llBarScanUsers.setVisibility(View.GONE);
					}

					// Likers use the same joined-name format, and each sentence ends with a space.
					if (bearObj.getLike_users() != null
							&& bearObj.getLike_users().size() > 0) {
						h.llBarLikeUsers.setVisibility(View.VISIBLE);
						for (int i = 0; i < bearObj.getLike_users().size(); i++) {
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvLikeUsers,
									user.getUser_name() + "");
							if (i == bearObj.getLike_users().size() - 1)
								TextSpanUtil
										.addNormalText(h.tvLikeUsers, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvLikeUsers, ",  ");
						}
						if (bearObj.getLike_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(h.tvLikeUsers,
									content + " ");
						} else {
							String content = mContext
									.getString(R.string.action_barcode_comment_add_0);
							content += bearObj.getLike_users().size();
							content += mContext
									.getString(R.string.action_user_like);
							content += " ";
							TextSpanUtil.addNormalText(h.tvLikeUsers, content);
						}
					} else {
						h.llBarLikeUsers.setVisibility(View.GONE);
					}

					if (bearObj != null) {
						if (bearObj.getReviews() != null) {
							ArrayList<Comment> comments = bearObj
									.getReviews();
							for (int i = 0; i < comments.size(); i++) {
								Comment com = comments.get(i);
								if (com != null) {
									// The reply marker is built from explicit null and empty
									// checks, which match the TextUtils.isEmpty test in the other
									// branches.
									String hasto = "";
									if (com.getTo_user_info() != null) {
										if (com.getTo_user_info()
												.getUser_name() != null) {
											if (!com.getTo_user_info()
													.getUser_name().equals("")) {
												hasto = mContext
														.getString(R.string.resay)
														+ " ";
											}
										}
									}
									String comType = com.getComment_type();
									if (com.getUser_info() != null) {
										String str = comType.substring(comType
												.length() - 1);
										if (str.equals("1")) {
											TextView tv = (TextView) LayoutInflater
													.from(mContext)
													.inflate(
															R.layout.row_action_comment_text,
															null);
											tv.setOnTouchListener(new ClickableTextViewOnTouchListener(
													true));
											final int commentPostion = i;
											tv.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
													true, mListener, position,
													commentPostion, mContext,
													com.getComment_content()));
											TextSpanUtil
													.addClickableSpan(
															new MyClickableSpan(
																	mContext,
																	com.getUser_info()),
															tv,
															com.getUser_info()
																	.getUser_name()
																	+ " ");
											TextSpanUtil.addNormalText(tv,
													hasto);
											if (com.getTo_user_info() != null) {
												if (com.getTo_user_info()
														.getUser_name() != null) {
													if (!com.getTo_user_info()
															.getUser_name()
															.equals("")) {
														TextSpanUtil
																.addClickableSpan(
																		new MyClickableSpan(
																				mContext,
																				com.getTo_user_info()),
																		tv,
																		com.getTo_user_info()
																				.getUser_name()
																				+ " ");
													}
												}
											}
											TextSpanUtil
													.addNormalText(
															tv,
															changeText(": "
																	+ com.getComment_content()));
											h.llBarComment.addView(tv);
										} else {
											String voiceType = comType.substring(
													comType.length() - 3,
													comType.length() - 2);
											if (voiceType.equals("1")) {
												View addedCommentView = LayoutInflater
														.from(mContext)
														.inflate(
																R.layout.row_action_comment_voice,
																null);
												final LinearLayout llVoice = (LinearLayout) addedCommentView
														.findViewById(R.id.ll_comment_voice_all);
												TextView tvName = (TextView) addedCommentView
														.findViewById(R.id.tv_user);
												final VoiceButton btnVoice = (VoiceButton) addedCommentView
														.findViewById(R.id.btn_voice);
												btnVoice.setTag("http://www.host.example/"
														+ com.getAudio());
												btnVoice.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																String url = (String) v.getTag();
																File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR, Util.toCharString(url));
																if (preVoiceButton != null) {
																	if (!((String) v.getTag()).equals((String) preVoiceButton.getTag())
																			&& preVoiceButton.getMediaPlayState() != State.Stopped) {
																		preVoiceButton.processStopRequest();
																		if (file.exists()) {
																			((VoiceButton) v).create(file.getAbsolutePath(),
																					"com.example.android.musicplayer.action.PLAY");
																		} else {
																			mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																					Util.toCharString(url), (VoiceButton) v);
																		}
																	} else if (preVoiceButton.getMediaPlayState() != State.Stopped) {
																		preVoiceButton.processStopRequest();
																	} else if (file.exists()) {
																		((VoiceButton) v).create(file.getAbsolutePath(),
																				"com.example.android.musicplayer.action.PLAY");
																	} else {
																		mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																				Util.toCharString(url), (VoiceButton) v);
																	}
																} else {
																	if (file.exists()) {
																		((VoiceButton) v).create(file.getAbsolutePath(),
																				"com.example.android.musicplayer.action.PLAY");
																	} else {
																		mFileDownLoadUtil.downFiletoSDCard(url,
																				CACHE_DIR,
																				Util.toCharString(url),
																				(VoiceButton) v);
																	}
																}
																preVoiceButton = (VoiceButton) v;
															}
														});
												final int commentPostion = i;
												llVoice.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																if (mListener != null) {
																	mListener
																			.onActionClick(
																					1,
																					position,
																					commentPostion);
																}
															}
														});
												tvName.setOnTouchListener(new ClickableTextViewOnTouchListener(
														true));
												tvName.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
														true, mListener,
														position, commentPostion));

												TextSpanUtil
														.addClickableSpan(
																new MyClickableSpan(
																		mContext,
																		com.getUser_info()),
																tvName,
																com.getUser_info()
																		.getUser_name()
																		+ " ");
												TextSpanUtil.addNormalText(
														tvName, hasto);
												if (com.getTo_user_info() != null) {
													if (com.getTo_user_info()
															.getUser_name() != null) {
														if (!com.getTo_user_info()
																.getUser_name()
																.equals("")) {
															TextSpanUtil
																	.addClickableSpan(
																			new MyClickableSpan(
																					mContext,
																					com.getTo_user_info()),
																			tvName,
																			com.getTo_user_info()
																					.getUser_name()
																					+ " ");
														}
													}
												}
												TextSpanUtil
														.addNormalText(
																tvName,
																": "
																		+ com.getComment_content());
												h.llBarComment
														.addView(addedCommentView);
											}
										}
									}
								}
							}
						}
					}
				}
				// The more button and ask-price link are wired on every bind with the row
				// position; onClick reports an ask-price tap as btnId 1 with that position.
				h.btnMore.setOnClickListener(this);
				h.btnMore.setTag(position);
				h.tvAskPrice.setOnClickListener(this);
				h.tvAskPrice.setTag(position);
			}
		}
		// Event rows: an event card with cover, name, time, address and the user's relation to the
		// event, then joiners, likers and comments.
		if (type == TYPE_EVENT) {
			final HolderEvent h;
			if (convertView == null) {
				h = new HolderEvent();
				convertView = inflater.inflate(R.layout.row_action_event, null);
				h.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				h.llGenderAndAge = (LinearLayout) convertView
						.findViewById(R.id.rl_gender_and_age);
				h.ivGender = (ImageView) convertView
						.findViewById(R.id.iv_user_gender);
				h.tvAge = (TextView) convertView.findViewById(R.id.tv_user_age);
				h.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				h.tvUserFrom = (TextView) convertView
						.findViewById(R.id.tv_user_from);
				h.llContent = (LinearLayout) convertView
						.findViewById(R.id.ll_content_xxx);
				h.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				h.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				h.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				h.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				h.llCommentAll = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_all);
				h.llBarScanUsers = (LinearLayout) convertView
						.findViewById(R.id.ll_search);
				h.llBarLikeUsers = (LinearLayout) convertView
						.findViewById(R.id.ll_like);
				h.llBarComment = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				h.tvScanUsers = (TextView) convertView
						.findViewById(R.id.tv_scanned_users);
				h.tvLikeUsers = (TextView) convertView
						.findViewById(R.id.tv_like_users);
				h.ivDeviceType = (ImageView) convertView
						.findViewById(R.id.iv_device_type);
				h.ivBg = (ImageView) convertView.findViewById(R.id.iv_party_item_bg);
				h.ivToplabel = (ImageView) convertView.findViewById(R.id.iv_party_top_right);
				h.tvName = (TextView) convertView.findViewById(R.id.tv_party_name);
				h.tvTime = (TextView) convertView.findViewById(R.id.tv_party_time);
				h.tvEventLocation = (TextView) convertView.findViewById(R.id.tv_party_location);
				h.tvCreator = (TextView) convertView.findViewById(R.id.tv_party_creator);
				h.tvJoined = (TextView) convertView.findViewById(R.id.tv_party_joined);
				ImageViewUtil.initImageView(h.ivAvatar, h.ivGender,h.ivBg,h.ivToplabel,
						h.ivDeviceType);
				convertView.setTag(h);
			} else {
				h = (HolderEvent) convertView.getTag();
			}
			if (message != null) {
				int deviceType = message.getDevice_type_num();
				initDeviceType(h.ivDeviceType, deviceType);
				if (message.getAction_member() != null) {
					final User user0 = new User();
					user0.setUser_avatar(message.getAction_member()
							.getUser_avatar());
					user0.setUser_id(message.getAction_member().getUser_id());
					user0.setUser_name(message.getAction_member()
							.getUser_name());
					String url = "http://www.host.example/"
							+ message.getAction_member().getUser_avatar();
					ImageLoader.getInstance().displayImage(url, h.ivAvatar,
							mDisOptions);
					h.ivAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user0 != null) {
								if (user0.getUser_id() > 0) {
									Intent in = new Intent(mContext,
											UserInfoActivity.class);
									in.putExtra("other", user0);
									mContext.startActivity(in);
								}
							}
						}
					});
					h.tvUserName.setText(message.getAction_member()
							.getUser_name()
							+ "");
					h.tvUserName.setTag(user0);
					h.tvUserName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user0 != null) {
								if (user0.getUser_id() > 0) {
									Intent in = new Intent(mContext,
											UserInfoActivity.class);
									in.putExtra("other", user0);
									mContext.startActivity(in);
								}
							}
						}
					});
					int sex = message.getAction_member().getGender();
					int age = message.getAction_member().getAge();
					if (h.ivGender != null) {
						if (sex == 0) {
							h.ivGender.setVisibility(View.VISIBLE);
							h.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
						} else if (sex == 1) {
							h.ivGender.setVisibility(View.VISIBLE);
							h.ivGender
									.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
						} else {
							h.ivGender.setVisibility(View.GONE);
							h.ivGender.setBackgroundResource(0);
						}
					}
					if (h.llGenderAndAge != null) {
						if (sex == 0 || sex == 1
								|| message.getAction_member().getAge() != 0) {
							h.llGenderAndAge.setVisibility(View.VISIBLE);
							if (sex == 0) {
								h.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_male_bg);
							} else if (sex == 1) {
								h.llGenderAndAge
										.setBackgroundResource(R.drawable.nearby_friend_female_bg);
							} else {
								h.llGenderAndAge.setBackgroundResource(0);
							}
						} else {
							h.llGenderAndAge.setVisibility(View.GONE);
						}
					}
					if (h.tvAge != null) {
						h.tvAge.setText(age + "");
					}
					if (message.getDevice_type() != null) {
						h.tvUserFrom.setText("  " + message.getDevice_type());
					} else {
						h.tvUserFrom.setText("");
					}
				}

				// Here the content text itself hides when empty, rather than a surrounding box.
				if (message.getAction_content() != null && !message.getAction_content().equals("")) {
					h.tvContent.setVisibility(View.VISIBLE);
					h.tvContent.setText(message.getAction_content() + "");
					h.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true,mContext,message.getAction_content()+""));
				} else {
					h.tvContent.setVisibility(View.GONE);
					h.tvContent.setText("");
					h.tvContent.setOnTouchListener(null);
				}
				
				h.tvScanUsers.setText("");
				h.tvLikeUsers.setText("");
				h.llBarComment.removeAllViews();
				h.tvScanUsers.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				h.tvLikeUsers.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				if (message.getAction_time() != null && !message.getAction_time().equals("")) {
					String sdate = DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime);
					h.tvDate.setText(sdate);
				} else {
					h.tvDate.setText("");
				}
				h.tvLocation.setText("");
				if (message.getLocation() != null && !message.getLocation().equals("")) {
					h.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
					TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext,message.getLocation()+ "", 1), h.tvLocation,message.getLocation());
				}
				if (bearObj != null) {
					EventDetail event = bearObj.getFuncinfo();
					if (event != null) {
						Photo cover = event.getCover_pic();
						// Relative cover paths get the fixed prefix, while paths already starting
						// with http are kept. No cover passes a null URI, which shows the event
						// placeholder from mDisOptions2.
						if (cover != null) {
							String url = cover.getImage();
							if (url != null && !url.startsWith("http")) {
								url = "http://www.host.example/" + url;
							}
							ImageLoader.getInstance().displayImage(url, h.ivBg, mDisOptions2);
						} else {
							ImageLoader.getInstance().displayImage(null, h.ivBg, mDisOptions2);
						}
						final int eventType = event.getType();
						final EventDetail detail = event;
						// The name, start time, short address, distance and creator are read once
						// from the event for the card below.
						String name = event.getSubject();
						long time = event.getStart_time();
						String addr = event.getAddress_short();
						String distance = event.getDistance();
						final UserInfo user = event.getCreater();
						// Tapping the cover records the row in nClickPosition. Event type 1 starts
						// the wine party detail screen; other types start the other party screen.
						// Both are started for result with request code 30 and a right-to-left
						// slide. mContext must be an Activity for these casts.
						h.ivBg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								nClickPosition = position;
								if (eventType == 1) {
									Intent in = new Intent(mContext,
											WinePartyDetailActivity.class);
									in.putExtra("event_detail", detail);
									((Activity) mContext).startActivityForResult(in,
											30);
									((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
								} else {
									Intent in = new Intent(mContext,
											OtherPartyDetailActivity.class);
									in.putExtra("event_detail", detail);
									((Activity) mContext).startActivityForResult(in,
											30);
									((Activity) mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
								}
							}
						});
						if (eventType == 1) {
							h.ivToplabel.setVisibility(View.VISIBLE);
						} else {
							h.ivToplabel.setVisibility(View.GONE);
						}
						if (name != null) {
							h.tvName.setVisibility(View.VISIBLE);
							h.tvName.setText(name);
						} else {
							h.tvName.setVisibility(View.GONE);
							h.tvName.setText("");
						}
						// A non-zero start_time only decides visibility; the text shown is
						// getEvent_time().
						if (time != 0) {
							h.tvTime.setVisibility(View.VISIBLE);
							h.tvTime.setText(detail.getEvent_time() + "");
						} else {
							h.tvTime.setVisibility(View.GONE);
							h.tvTime.setText("");
						}
						// With a distance, the address reads "<distance>, <address>". With a null
						// address, the view stays visible but empty.
						if (addr != null) {
							h.tvEventLocation.setVisibility(View.VISIBLE);
							if (distance != null && !distance.equals("")) {
								h.tvEventLocation.setText(distance + ", "
										+ addr);
							} else {
								h.tvEventLocation.setText(addr);
							}
						} else {
							h.tvEventLocation.setVisibility(View.VISIBLE);
							h.tvEventLocation.setText("");
						}

						// Relation label. The creator, matched by comparing the id as text with
						// userId, gets party_status_about_me_3 for type 1 or _4 otherwise. Others
						// get _2 for is_join 2, _1 for is_join 1, and no label otherwise. Example:
						// creator id 42 matches userId "42"; userId "-1" matches no positive id.
						if (detail.getCreater() != null
								&& (detail.getCreater().getUser_id() + "")
										.equals(userId)) {
							h.tvJoined.setVisibility(View.VISIBLE);
							if (eventType == 1) {
								h.tvJoined
										.setText(mContext.getString(R.string.party_status_about_me_3));
							} else {
								h.tvJoined
										.setText(mContext.getString(R.string.party_status_about_me_4));
							}
						} else if (detail.getIs_join() == 2) {
							h.tvJoined.setVisibility(View.VISIBLE);
							h.tvJoined
									.setText(mContext.getString(R.string.party_status_about_me_2));
						} else if (detail.getIs_join() == 1) {
							h.tvJoined.setVisibility(View.VISIBLE);
							h.tvJoined
									.setText(mContext.getString(R.string.party_status_about_me_1));
						} else {
							h.tvJoined.setVisibility(View.GONE);
						}

						if (user != null) {
							if ((user.getUser_id() + "").equals(userId)) {
								// 发起人
								h.tvJoined.setVisibility(View.VISIBLE);
								if (eventType == 1) {
									h.tvJoined
											.setText(mContext.getString(R.string.party_status_about_me_3));
								} else {
									h.tvJoined
											.setText(mContext.getString(R.string.party_status_about_me_4));
								}
							} else if (detail.getIs_join() == 2) {
								h.tvJoined.setVisibility(View.VISIBLE);
								h.tvJoined
										.setText(mContext.getString(R.string.party_status_about_me_2));
							} else if (detail.getIs_join() == 1) {
								h.tvJoined.setVisibility(View.VISIBLE);
								h.tvJoined
										.setText(mContext.getString(R.string.party_status_about_me_1));
							} else {
								h.tvJoined.setVisibility(View.GONE);
							}
						}
					}

					// Hidden only when likers, comments and joiners are all present and empty.
					if (bearObj.getLike_users() != null
							&& bearObj.getLike_users().size() == 0
							&& bearObj.getReviews() != null
							&& bearObj.getReviews().size() == 0
									&& bearObj.getJoin_users() != null
									&& bearObj.getJoin_users().size() == 0) {
						h.llCommentAll.setVisibility(View.GONE);
					} else {
						h.llCommentAll.setVisibility(View.VISIBLE);
					}
					// Joiners reuse the scanner text view. One joiner ends with
					// action_event_join_tag_2; several end with add_0, the count and
					// action_event_join_tag_1.
					if (bearObj.getJoin_users() != null
							&& bearObj.getJoin_users().size() > 0) {
						h.llBarScanUsers.setVisibility(View.VISIBLE);
						for (int i = 0; i < bearObj.getJoin_users().size(); i++) {
							User user = bearObj.getJoin_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvScanUsers,
									user.getUser_name() + "");
							if (i == bearObj.getJoin_users().size() - 1)
								TextSpanUtil.addNormalText(h.tvScanUsers, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvScanUsers, ",  ");
						}
						if (bearObj.getJoin_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_event_join_tag_2);
							TextSpanUtil.addNormalText(h.tvScanUsers, content
									+ " ");
						} else {
							String content = mContext
									.getString(R.string.action_barcode_comment_add_0);
							content += bearObj.getJoin_users().size()
									+ mContext
											.getString(R.string.action_event_join_tag_1)
									+ " ";
							TextSpanUtil.addNormalText(h.tvScanUsers, content);
						}
					} else {
						h.llBarScanUsers.setVisibility(View.GONE);
					}

					if (bearObj.getLike_users() != null
							&& bearObj.getLike_users().size() > 0) {
						h.llBarLikeUsers.setVisibility(View.VISIBLE);
						for (int i = 0; i < bearObj.getLike_users().size(); i++) {
							User user = bearObj.getLike_users().get(i);
							TextSpanUtil.addClickableSpan(new MyClickableSpan(
									mContext, user), h.tvLikeUsers,
									user.getUser_name() + "");
							if (i == bearObj.getLike_users().size() - 1)
								TextSpanUtil
										.addNormalText(h.tvLikeUsers, "  ");
							else
								TextSpanUtil
										.addNormalText(h.tvLikeUsers, ",  ");
						}
						if (bearObj.getLike_users().size() == 1) {
							String content = mContext
									.getString(R.string.action_user_like_2);
							TextSpanUtil.addNormalText(h.tvLikeUsers,
									content + " ");
						} else {
							String content = mContext
									.getString(R.string.action_barcode_comment_add_0);
							content += bearObj.getLike_users().size();
							content += mContext
									.getString(R.string.action_user_like);
							content += " ";
							TextSpanUtil.addNormalText(h.tvLikeUsers, content);
						}
					} else {
						h.llBarLikeUsers.setVisibility(View.GONE);
					}

					if (bearObj != null) {
						if (bearObj.getReviews() != null) {
							ArrayList<Comment> comments = bearObj
									.getReviews();
							for (int i = 0; i < comments.size(); i++) {
								Comment com = comments.get(i);
								if (com != null) {
									String hasto = "";
									if (com.getTo_user_info() != null) {
										if (com.getTo_user_info()
												.getUser_name() != null) {
											if (!com.getTo_user_info()
													.getUser_name().equals("")) {
												hasto = mContext
														.getString(R.string.resay)
														+ " ";
											}
										}
									}
									String comType = com.getComment_type();
									if (com.getUser_info() != null) {
										String str = comType.substring(comType
												.length() - 1);
										if (str.equals("1")) {
											TextView tv = (TextView) LayoutInflater
													.from(mContext)
													.inflate(
															R.layout.row_action_comment_text,
															null);
											tv.setOnTouchListener(new ClickableTextViewOnTouchListener(
													true));
											final int commentPostion = i;
											tv.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
													true, mListener, position,
													commentPostion, mContext,
													com.getComment_content()));
											TextSpanUtil
													.addClickableSpan(
															new MyClickableSpan(
																	mContext,
																	com.getUser_info()),
															tv,
															com.getUser_info()
																	.getUser_name()
																	+ " ");
											TextSpanUtil.addNormalText(tv,
													hasto);
											if (com.getTo_user_info() != null) {
												if (com.getTo_user_info()
														.getUser_name() != null) {
													if (!com.getTo_user_info()
															.getUser_name()
															.equals("")) {
														TextSpanUtil
																.addClickableSpan(
																		new MyClickableSpan(
																				mContext,
																				com.getTo_user_info()),
																		tv,
																		com.getTo_user_info()
																				.getUser_name()
																				+ " ");
													}
												}
											}
											TextSpanUtil
													.addNormalText(
															tv,
															changeText(": "
																	+ com.getComment_content()));
											h.llBarComment.addView(tv);
										} else {
											String voiceType = comType.substring(
													comType.length() - 3,
													comType.length() - 2);
											if (voiceType.equals("1")) {
												View addedCommentView = LayoutInflater
														.from(mContext)
														.inflate(
																R.layout.row_action_comment_voice,
																null);
												final LinearLayout llVoice = (LinearLayout) addedCommentView
														.findViewById(R.id.ll_comment_voice_all);
												TextView tvName = (TextView) addedCommentView
														.findViewById(R.id.tv_user);
												final VoiceButton btnVoice = (VoiceButton) addedCommentView
														.findViewById(R.id.btn_voice);
												btnVoice.setTag("http://www.host.example/"
														+ com.getAudio());
												btnVoice.setOnClickListener(new View.OnClickListener() {
															public void onClick(View v) {
																String url = (String) v.getTag();
																File file = new File(Environment.getExternalStorageDirectory() + CACHE_DIR, Util.toCharString(url));
																if (preVoiceButton != null) {
																	if (!((String) v.getTag()).equals((String) preVoiceButton.getTag())
																			&& preVoiceButton.getMediaPlayState() != State.Stopped) {
																		preVoiceButton.processStopRequest();
																		if (file.exists()) {
																			((VoiceButton) v).create(file.getAbsolutePath(),
																					"com.example.android.musicplayer.action.PLAY");
																		} else {
																			mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																					Util.toCharString(url), (VoiceButton) v);
																		}
																	} else if (preVoiceButton.getMediaPlayState() != State.Stopped) {
																		preVoiceButton.processStopRequest();
																	} else if (file.exists()) {
																		((VoiceButton) v).create(file.getAbsolutePath(),
																				"com.example.android.musicplayer.action.PLAY");
																	} else {
																		mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
																				Util.toCharString(url), (VoiceButton) v);
																	}
																} else {
																	if (file.exists()) {
																		((VoiceButton) v).create(file.getAbsolutePath(),
																				"com.example.android.musicplayer.action.PLAY");
																	} else {
																		mFileDownLoadUtil.downFiletoSDCard(url,
																				CACHE_DIR,
																				Util.toCharString(url),
																				(VoiceButton) v);
																	}
																}
																preVoiceButton = (VoiceButton) v;
															}
														});
												final int commentPostion = i;
												llVoice.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																if (mListener != null) {
																	mListener
																			.onActionClick(
																					1,
																					position,
																					commentPostion);
																}
															}
														});
												tvName.setOnTouchListener(new ClickableTextViewOnTouchListener(
														true));
												tvName.setOnTouchListener(new HistoryDetailClickableTextViewOnTouchListener(
														true, mListener,
														position, commentPostion));

												TextSpanUtil
														.addClickableSpan(
																new MyClickableSpan(
																		mContext,
																		com.getUser_info()),
																tvName,
																com.getUser_info()
																		.getUser_name()
																		+ " ");
												TextSpanUtil.addNormalText(
														tvName, hasto);
												if (com.getTo_user_info() != null) {
													if (com.getTo_user_info()
															.getUser_name() != null) {
														if (!com.getTo_user_info()
																.getUser_name()
																.equals("")) {
															TextSpanUtil
																	.addClickableSpan(
																			new MyClickableSpan(
																					mContext,
																					com.getTo_user_info()),
																			tvName,
																			com.getTo_user_info()
																					.getUser_name()
																					+ " ");
														}
													}
												}
												TextSpanUtil
														.addNormalText(
																tvName,
																": "
																		+ com.getComment_content());
												h.llBarComment
														.addView(addedCommentView);
											}
										}
									}
								}
							}
						}
					}
				}
				// Wired on every bind with the current position for the shared popup.
				h.btnMore.setOnClickListener(this);
				h.btnMore.setTag(position);
			}
		}

		// A type with no branch above would otherwise return null; an empty View keeps the list
		// supplied with a row.
		if (convertView == null) {
			convertView = new View(mContext);
		}
		return convertView;
	}

	/**
	 * 1, 2 and 3 each pick their own device icon and show it; any other number clears and hides
	 * the icon. A null view is ignored.
	 */
	private void initDeviceType(ImageView imageView, int deviceType) {
		if (imageView != null) {
			switch (deviceType) {
			case 1:
				imageView.setImageResource(R.drawable.icon_device_type_apple);
				imageView.setVisibility(View.VISIBLE);
				break;
			case 2:
				imageView
						.setImageResource(R.drawable.icon_device_type_android);
				imageView.setVisibility(View.VISIBLE);
				break;
			case 3:
				imageView.setImageResource(R.drawable.icon_device_type_iwatch);
				imageView.setVisibility(View.VISIBLE);
				break;
			default:
				imageView.setImageResource(0);
				imageView.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * View references for row_action_event, filled once per inflated row and kept in its tag.
	 */
	class HolderEvent {
		ImageView ivAvatar, ivGender, ivDeviceType;
		TextView tvAge, tvUserFrom, tvDate, tvLocation,
				 tvScanUsers, tvLikeUsers,tvUserName,tvContent;
		LinearLayout llBarLikeUsers, llBarScanUsers, llCommentAll,
				llBarComment, llGenderAndAge, llContent;
		Button btnMore;
		ImageView ivToplabel,ivBg;
		TextView tvName, tvTime, tvEventLocation, tvCreator,tvJoined;
	}

	/**
	 * View references for row_action_barcode; the scan and like texts and the comment list are
	 * refilled on each bind.
	 */
	class HolderBarcode {
		ImageView ivAvatar, ivGender, ivDeviceType, ivDetailBarcode;
		TextView tvUserName, tvAge, tvUserFrom, tvDate, tvLocation, tvWindCategory,tvWineName,
				tvWineEnglishName, tvPrice, tvContent, tvScanUsers, tvLikeUsers,tvAskPrice;
		Button btnMore;
		LinearLayout llBarLikeUsers, llBarScanUsers, llCommentAll,
				llBarComment, llGenderAndAge, llPriceAll, llDetailAll,
				llContent, llContentVoice;
		VoiceButton btnContentVoice;
	}

	class Holder {
		TextView tvUsername, tvContent, tvDate;
		ImageView ivAvatar;
	}

	/**
	 * View references for row_action_essay, with nine image cells in grid order.
	 */
	class HolderEssay {
		TextView tvLikeUser, tvLocation, tvDate, tvAge, tvUserFrom, tvUsername,
				tvContent, tvLikeNum;
		LinearLayout llGenderAndAge, llCommentLayout, llPic0, llPic1, llPic2,
				llLike, llCommentAll;
		Button btnMore;
		ImageView ivAvatar, ivPic0, ivPic1, ivPic2, ivPic3, ivPic4, ivPic5,
				ivPic6, ivPic7, ivPic8, ivGender, ivDeviceType;
	}

	/**
	 * True when some liker's id equals userId parsed as an int. A null or empty liker list, or a
	 * null or empty userId, gives false. Example: userId "42" with likers 7 and 42 gives true.
	 * userId must be numeric when likers exist, since parseInt runs for each liker.
	 */
	private boolean isLike(ArrayList<User> likes) {
		boolean isLike = false;
		if (likes != null && likes.size() != 0) {
			for (User u : likes) {
				if (userId != null && !userId.equals("")) {
					if (u.getUser_id() == Integer.parseInt(userId)) {
						isLike = true;
						break;
					}
				}
			}
		}
		return isLike;
	}

	/**
	 * View references for row_action_man.
	 */
	class HolderMan {
		TextView tvUsername, tvContent, tvAge, tvUserFrom, tvDate, tvLocation,
				tvLikeUser;
		ImageView ivAvatar, ivGender, ivDeviceType;
		Button btnMore;
		LinearLayout llLike, llCommentAll, llComment, llGenderAndAge;
	}

	class MsgHolder {
		ImageView ivAvatar;
		TextView tvMsgNum;
		LinearLayout layout;
	}

	/**
	 * View references for row_action_collection: ivPic for the newest item, and ivPic0 to ivPic5
	 * for the item cells.
	 */
	class HolderCollection {
		TextView tvUsername, tvContent, tvAge, tvUserFrom, tvDate, tvLocation,
				tvColName, tvLikeUser, tvLikeNum, tvMore;
		LinearLayout llCommentLayout, llColLike, llCommentAll, llGenderAndAge;
		Button btnMore;
		ImageView ivAvatar, ivPic0, ivPic1, ivPic2, ivPic3, ivPic4, ivPic5,
				ivGender, ivPic, ivDeviceType;
	}

	/**
	 * Callback for row actions. btnId 0 is like; 1 is comment, ask-price or a voice-row tap. The
	 * three-argument form carries the index of the tapped comment in bearobj's reviews.
	 */
	public interface OnActionMoreClickListener {
		void onActionClick(int btnId, int position);

		void onActionClick(int btnId, int position, int commentPosition);
	}

	/**
	 * The last voice button clicked, or null before any clip has been clicked.
	 */
	public VoiceButton getPreVoiceButton() {
		return preVoiceButton;
	}

	/**
	 * Returns the text as a SpannableStringBuilder with an ImageSpan over each match of mPattern;
	 * a null text becomes empty. Every matched code must have an entry in
	 * MyApplication.mSmileyToRes, because its value is unboxed to an int.
	 */
	private SpannableStringBuilder changeText(String text) {

		Log.e("aaaa", "content:" + text);
		if (text == null) {
			text = "";
		}

		// replaces smiley codes with their image spans
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = MyApplication.mSmileyToRes.get(matcher.group());
			ImageSpan imageSpan = new ImageSpan(mContext, resId);
			stringBuilder.setSpan(imageSpan, matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return stringBuilder;
	}

	/**
	 * Must be called before any popup, ask-price or comment action fires, since onClick uses the
	 * listener without a null check.
	 */
	public void setListener(OnActionMoreClickListener l) {
		mListener = l;
	}

	public void recycle() {
	}

	/**
	 * Handles the popup's like and comment buttons, the barcode content voice button, ask-price
	 * and each row's more button, telling them apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_essay_like:
			// Like: shows and animates the overlay button, closes the popup a second later so the
			// animation plays first, and reports btnId 0 with the position tagged on the button.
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
			// Comment: closes the popup at once and reports btnId 1 with the tagged position.
			popWind.dismiss();
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		case R.id.btn_content_voice:
			// The same stop-or-start toggle as voice comments, shared through preVoiceButton.
			String url = (String) v.getTag();
			File file = new File(Environment.getExternalStorageDirectory()
					+ CACHE_DIR, Util.toCharString(url));
			if (preVoiceButton != null) {
				if (!((String) v.getTag()).equals((String) preVoiceButton
						.getTag())
						&& preVoiceButton.getMediaPlayState() != State.Stopped) {
					preVoiceButton.processStopRequest();
					if(file.exists()){
						((VoiceButton) v).create(file.getAbsolutePath(),"com.example.android.musicplayer.action.PLAY");
					}else{
						mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR, Util.toCharString(url), (VoiceButton)v);
					}
				} else if (preVoiceButton.getMediaPlayState() != State.Stopped) {
					preVoiceButton.processStopRequest();
				} else if (file.exists()) {
					((VoiceButton) v).create(
							file.getAbsolutePath(),
							"com.example.android.musicplayer.action.PLAY");
				} else {
					mFileDownLoadUtil.downFiletoSDCard(url,
							CACHE_DIR, Util.toCharString(url),
							(VoiceButton) v);
				}
			} else {
				if (file.exists()) {
					((VoiceButton) v).create(file.getAbsolutePath(),
							"com.example.android.musicplayer.action.PLAY");
				} else {
					mFileDownLoadUtil.downFiletoSDCard(url, CACHE_DIR,
							Util.toCharString(url), (VoiceButton) v);
				}
			}
			preVoiceButton = (VoiceButton) v;
			break;
		case R.id.tv_ask_price:
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		case R.id.btn_row_essay_more:
			// Login state is re-read on every tap. A missing token or an expired flag opens the
			// login screen with a push-up transition instead of the popup; userId is refreshed
			// either way.
			String token = mSettings.getString("token", "");
			boolean token_expired = mSettings.getBoolean("token_expired", false);
			userId = mSettings.getString("user_id", "");
			if (token.equals("") || token_expired) {
				Intent in = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(in);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_up_in, R.anim.push_up_out);
			} else {
				// A tap while the popup is open only closes it, which makes the more button a
				// toggle.
				if (popWind.isShowing()) {
					popWind.dismiss();
					return;
				}
				int position = (Integer) v.getTag();
				// Tags outside the current list are ignored.
				if (position < 0 || position >= objs.size()) {
					return;
				}
				// Both popup buttons take this row's position, so their clicks report it.
				btnLike.setTag(position);
				btnComment.setTag(position);
				ArrayList<User> likes = null;
				boolean isLike = false;
				if (objs.get(position).getBearobj() != null) {
					likes = objs.get(position).getBearobj().getLike_users();
				}
				// The like button shows the cancel look when the current user already likes the
				// record.
				isLike = isLike(likes);
				btnLikeAnim.setVisibility(View.GONE);
				if (isLike) {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
				} else {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
				}
				// Offsets: x is -(density × 166) pixels, truncated; y is minus the button height
				// minus 20, which lifts the popup's top to 20 px above the button's top. Example:
				// density 2.0 and a 60 px button give x = -332 and y = -80.
				popWind.showAsDropDown(v,(int)(-mMetrics.density * 166.0F),-v.getHeight()-20);
			}
			break;
		default:
			break;
		}
	}
}
