/*
 * Adapter for a user profile's pull list that shows one of four kinds of row at a time: posts with
 * images, likes and text or voice comments, scanned barcode records, collections, or a single web
 * page row. UserInfoListData.getIndex() picks the kind, and getCount, getItemViewType and getView
 * all switch on that same value, so every row in the list has the same layout. One popup holding
 * like and comment buttons is built in the constructor and handed to the list view. onClick places
 * that popup under a row's more button and passes like or comment taps to the
 * OnActionMoreClickListener given to setListener. Voice comment buttons share preVoiceButton, so
 * tapping a second button stops the audio the first one started.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.barcode.NotWineActivity;
import com.fenbenex.barcode.ScanResultActivity;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.Essay;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.OnActionMoreClickListener;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfoListData;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.util.manager.ClickableTextViewOnTouchListener;
import com.fenbenex.util.manager.ClickableTextViewOnTouchListener1;
import com.fenbenex.util.manager.MyClickableSpan;
import com.fenbenex.util.manager.TextSpanUtil;
import com.fenbenex.util.manager.UserInfoClickableTextViewOnTouchListener;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.FileDownLoadUtil;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.Utils;
import com.fenbenex.utils.WebViewUtil;
import com.fenbenex.view.NotWineDialog;
import com.fenbenex.widget.UserInfoPullListView;
import com.fenbenex.widget.VoiceButton;
import com.fenbenex.widget.VoiceButton.State;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Directory under external storage where voice comment audio is cached. Each file name comes
	 * from Util.toCharString(url), so the same audio URL always maps to the same file, and later
	 * taps play that file instead of downloading again.
	 */
	private static String CACHE_DIR = "/sampleapp/download/Audios";

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Built once in the constructor and used only by changeText to find expression tokens in post
	 * and comment text.
	 */
	private Pattern mPattern;// mPattern定义string和image之间的对应关系
	/**
	 * Holds all four lists; getIndex() decides which one getCount and getView read.
	 */
	private UserInfoListData mListData;
	private DisplayImageOptions mDisOptions;
	private FileDownLoadUtil mFileDownLoadUtil;
	private OnActionMoreClickListener mListener;
	/**
	 * The popup and its buttons are shared by every post row. onClick stores the tapped row's
	 * position in the tags of btnLike and btnComment before the popup is shown.
	 */
	private PopupWindow popWind;
	private Button btnLike;
	private Button btnComment;
	private Button btnLikeAnim;
	ArrayList<User> likeUsers;
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager;
	/**
	 * Read from the "settings" preferences, with "-1" when it is missing. isLike parses it with
	 * Integer.parseInt and compares it to each liker's id.
	 */
	private String userId;
	/**
	 * The voice button tapped most recently, kept across rows so a tap on another button can stop
	 * its playback; getPreVoiceButton exposes it.
	 */
	private VoiceButton preVoiceButton;
	private Animation animLike;
	private WebViewUtil mWebViewUtil;
	private NotWineDialog mNotWineDialog;
	private UserInfoPullListView listView;
	/**
	 * When true, post rows show the delete text. Set from outside through setIsMe.
	 */
	private boolean bIsMe = false;

	/**
	 * Builds everything shared by all rows before the list first asks for views: the inflater, the
	 * expression pattern, the popup and its buttons, the image options, the screen metrics and the
	 * like animation.
	 */
	public UserInfoListAdapter(Context context, UserInfoPullListView listView,
			UserInfoListData listData) {
		mContext = context;
		this.listView = listView;
		mListData = listData;
		mPattern = MainPageActivity.buildPattern(
				MyApplication.defaultExpressionName, "(");
		inflater = LayoutInflater.from(context);
		mFileDownLoadUtil = new FileDownLoadUtil(mContext);
		// 初始化popwindow
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// The last argument makes the popup non-focusable. It takes touches on its own buttons but
		// not touches outside it, so it closes through onClick or dismissPopwindow.
		popWind = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
		btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
		btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		// The stored id stays a string here; isLike parses it each time it is called.
		userId = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("user_id", "-1");
		// One placeholder drawable serves for loading, a missing URI and a failed load. The images
		// are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		/* 设置背景图片 */
		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true);
		popWind.setOutsideTouchable(false);
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		// The list view keeps a reference to the same popup instance.
		this.listView.setPopWind(popWind);
		popWind.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Fills mMetrics so onClick can turn its dp popup offset into pixels with
		// mMetrics.density.
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
		animLike = AnimationUtils.loadAnimation(context, R.anim.like_scale_anim);
		// onClick shows btnLikeAnim and then starts this scale animation; the listener hides the
		// button again when the animation ends.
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
		mWebViewUtil = new WebViewUtil(context);
		mNotWineDialog = new NotWineDialog(context, R.style.CustomDialog);
	}

	public void setIsMe(boolean isMe) {
		bIsMe = isMe;
	}

	@Override
	public int getViewTypeCount() {
		// One layout for each index value, 0 to 3, that getView inflates.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position returns the current list index, not a per-row type. Recycled views
		// therefore always carry the holder for the kind that is active now.
		return mListData.getIndex();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Log.i("test getCount", getCount() + "");
		Log.i("test getItemViewType", mListData.getIndex() + "");
	}

	@Override
	public int getCount() {
		// The count comes from whichever list is active. Index 3 always gives one row, the web
		// page, and any other index gives zero. For example, index 1 with 5 barcode records gives
		// 5.
		int count = 0;
		int indext = mListData.getIndex();
		switch (indext) {
		case 0:
			Log.i("test getCount", mListData.getEssays().size()
					+ "zzzzzzzzzzzzzzzz");
			count = mListData.getEssays().size();
			break;
		case 1:
			count = mListData.getBarcodeInfos().size();
			break;
		case 2:
			count = mListData.getCollections().size();
			break;
		case 3:
			count = 1;
			break;
		}
		return count;
	}

	public void dismissPopwindow() {
		// Does nothing when the popup is not showing, so callers can call it at any time.
		if (popWind != null && popWind.isShowing()) {
			popWind.dismiss();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the data object; row data is read straight from
		// mListData in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public VoiceButton getPreVoiceButton() {
		return preVoiceButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderEssay holderEssay;
		HolderBarcode holderBarcode;
		HolderCollection holderCollection;
		HolderAuth holderAuth;
		int viewType = mListData.getIndex();
		Log.i("test3 userinfo view type", viewType + "");
		if (convertView == null) {
			switch (viewType) {
			case 0:
				holderEssay = new HolderEssay();
				convertView = inflater.inflate(R.layout.row_action_essay, null);

				holderEssay.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderEssay.llGenderAndAge = (LinearLayout) convertView
						.findViewById(R.id.rl_gender_and_age);
				holderEssay.ivGender = (ImageView) convertView
						.findViewById(R.id.iv_user_gender);
				holderEssay.tvAge = (TextView) convertView
						.findViewById(R.id.tv_user_age);
				holderEssay.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				holderEssay.tvUserFrom = (TextView) convertView
						.findViewById(R.id.tv_user_from);
				holderEssay.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				holderEssay.llPic0 = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_images_0);
				holderEssay.llPic1 = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_images_1);
				holderEssay.llPic2 = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_images_2);
				holderEssay.ivPic0 = (ImageView) convertView
						.findViewById(R.id.iv_0);
				holderEssay.ivPic1 = (ImageView) convertView
						.findViewById(R.id.iv_1);
				holderEssay.ivPic2 = (ImageView) convertView
						.findViewById(R.id.iv_2);
				holderEssay.ivPic3 = (ImageView) convertView
						.findViewById(R.id.iv_3);
				holderEssay.ivPic4 = (ImageView) convertView
						.findViewById(R.id.iv_4);
				holderEssay.ivPic5 = (ImageView) convertView
						.findViewById(R.id.iv_5);
				holderEssay.ivPic6 = (ImageView) convertView
						.findViewById(R.id.iv_6);
				holderEssay.ivPic7 = (ImageView) convertView
						.findViewById(R.id.iv_7);
				holderEssay.ivPic8 = (ImageView) convertView
						.findViewById(R.id.iv_8);
				holderEssay.llLike = (LinearLayout) convertView
						.findViewById(R.id.ll_essay_like);
				holderEssay.tvLikeUser = (TextView) convertView
						.findViewById(R.id.tv_essay_like_user);
				holderEssay.tvLikeNum = (TextView) convertView
						.findViewById(R.id.tv_essay_like_num);
				holderEssay.llCommentAll = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_all);
				holderEssay.llCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_row_essay_comment_content);
				holderEssay.tvDate = (TextView) convertView
						.findViewById(R.id.tv_date);
				holderEssay.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				holderEssay.tvDelete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holderEssay.btnMore = (Button) convertView
						.findViewById(R.id.btn_row_essay_more);
				// The adapter handles more-button clicks itself; the row's position reaches
				// onClick through the tag set while binding.
				holderEssay.btnMore.setOnClickListener(this);
				ImageViewUtil.initImageView(holderEssay.ivAvatar,
						holderEssay.ivGender, holderEssay.ivPic0,
						holderEssay.ivPic1, holderEssay.ivPic2,
						holderEssay.ivPic3, holderEssay.ivPic4,
						holderEssay.ivPic5, holderEssay.ivPic6,
						holderEssay.ivPic7, holderEssay.ivPic8);
				convertView.setTag(holderEssay);
				break;
			case 1:
				holderBarcode = new HolderBarcode();
				convertView = inflater.inflate(
						R.layout.item_of_scan_barcode, null);
				holderBarcode.llContainer = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout01);
				holderBarcode.iv0 = (ImageView) convertView
						.findViewById(R.id.iv_0);
				holderBarcode.tvDate = (TextView) convertView
						.findViewById(R.id.tv_item_date);
				holderBarcode.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_name);

				convertView.setTag(holderBarcode);
				break;
			case 2:
				holderCollection = new HolderCollection();
				convertView = inflater.inflate(R.layout.colltion_item_simple,
						null);

				holderCollection.llContainer = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout01);

				holderCollection.iv0 = (ImageView) convertView
						.findViewById(R.id.iv_0);
				holderCollection.tvItemTitle = (TextView) convertView
						.findViewById(R.id.tv_item_title);
				holderCollection.tvItemDes = (TextView) convertView
						.findViewById(R.id.tv_item_des);
				holderCollection.tvItemNum = (TextView) convertView
						.findViewById(R.id.tv_item_num);
				convertView.setTag(holderCollection);
				break;
			case 3:
				holderAuth = new HolderAuth();

				convertView = inflater.inflate(R.layout.item_of_user_info_auth,
						null);
				holderAuth.wbView = (WebView) convertView
						.findViewById(R.id.wb_auth);
				// The web view is set up with a white background only once, when the row is
				// inflated, not every time it is bound.
				mWebViewUtil.initWebWebView(holderAuth.wbView, "#ffffff");
				convertView.setTag(holderAuth);
				break;

			}
		}
		if (viewType == 0) {
			holderEssay = (HolderEssay) convertView.getTag();
			// Captured once so the relative date shown at the end of binding is measured against a
			// single moment.
			long currentTime = System.currentTimeMillis();
			Essay message = mListData.getEssays().get(position);
			if (convertView != null) {
				holderEssay = (HolderEssay) convertView.getTag();
			}

			// 清除头像和用户名的tag
			holderEssay.ivAvatar.setTag(null);
			holderEssay.tvUsername.setTag(null);

			// 显示头像和用户名
			if (message == null || message.getUser_info() == null) {

				//不做数据处理
			}else {

				// Only id, name and avatar are copied into a fresh User. That object is what the
				// avatar and name clicks send as the "other" extra to UserInfoActivity.
				User user0 = new User();
				user0.setUser_avatar(message.getUser_info().getUser_avatar());
				user0.setUser_id(message.getUser_info().getUser_id());
				user0.setUser_name(message.getUser_info().getUser_name());
				holderEssay.ivAvatar.setTag(user0);
				holderEssay.tvUsername.setTag(user0);
				holderEssay.ivAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						if (user != null) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							intent.putExtra("other", user);
							mContext.startActivity(intent);
						}

					}
				});
				holderEssay.tvUsername.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						if (user != null) {
							Intent intent = new Intent(mContext,
									UserInfoActivity.class);
							intent.putExtra("other", user);
							mContext.startActivity(intent);
						}

					}
				});
				
				holderEssay.tvUsername.setText(message.getUser_info()
						.getUser_name() + "");
				String avatarUrl = "";
				avatarUrl = message.getUser_info().getUser_avatar();
				// The avatar field holds a relative path that is appended to the site's base URL.
				ImageLoader.getInstance().displayImage(
						"http://www.sampleapp.example/" + avatarUrl,
						holderEssay.ivAvatar, mDisOptions);
				int gender = message.getUser_info().getGender();
				int age = message.getUser_info().getAge();
				// 显示性别和年龄的布局 (0 男, 1 女)
				if (holderEssay.ivGender != null) {

					// Gender 0 shows the male icon and 1 the female icon. Any other value hides
					// the icon and clears its background.
					if (gender == 0) {
						holderEssay.ivGender.setVisibility(View.VISIBLE);
						holderEssay.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (gender == 1) {
						holderEssay.ivGender.setVisibility(View.VISIBLE);
						holderEssay.ivGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						holderEssay.ivGender.setVisibility(View.GONE);
						holderEssay.ivGender.setBackgroundResource(0);
					}

				}
				if (holderEssay.llGenderAndAge != null) {
					// The gender-and-age box is shown when the gender is known or the age is
					// non-zero. For example, gender 2 with age 25 shows the box with no
					// background, while gender 2 with age 0 hides it.
					if (gender == 0
							|| gender == 1
							|| message.getUser_info().getAge() != 0) {
						holderEssay.llGenderAndAge.setVisibility(View.VISIBLE);
						if (gender == 0) {
							holderEssay.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (gender == 1) {
							holderEssay.llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else {
							holderEssay.llGenderAndAge.setBackgroundResource(0);
						}
					} else {
						holderEssay.llGenderAndAge.setVisibility(View.GONE);

					}
				}
				// 显示年龄
				if (holderEssay.tvAge != null)
					holderEssay.tvAge.setText(age + "");
				// 获取用户来源
				if (message.getSentfrom() != null) {
					// Two leading spaces separate the source text from the name beside it.
					holderEssay.tvUserFrom.setText("  " + message.getSentfrom());
				} else {
					holderEssay.tvUserFrom.setText("");
				}
			}
			
			// 设置删除button只在我的主页里面显示
			if (bIsMe) {
				holderEssay.tvDelete.setVisibility(View.VISIBLE);
				// position is the final parameter, so each delete listener reports the row it was
				// bound for, even after the view is recycled.
				holderEssay.tvDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.deleteEssay(position);
						}
					}
				});
			} else {
				holderEssay.tvDelete.setVisibility(View.GONE);
			}

			// onClick reads this tag to learn which post the popup is for.
			holderEssay.btnMore.setTag(position);
			// 隐藏9个图片的布局
			holderEssay.ivPic0.setVisibility(View.GONE);
			holderEssay.ivPic1.setVisibility(View.GONE);
			holderEssay.ivPic2.setVisibility(View.GONE);
			holderEssay.ivPic3.setVisibility(View.GONE);
			holderEssay.ivPic4.setVisibility(View.GONE);
			holderEssay.ivPic5.setVisibility(View.GONE);
			holderEssay.ivPic6.setVisibility(View.GONE);
			holderEssay.ivPic7.setVisibility(View.GONE);
			holderEssay.ivPic8.setVisibility(View.GONE);
			if (message != null) {

				SpannableStringBuilder builder;

				// 设置内容
				builder = changeText(message.getContent());
				holderEssay.tvContent.setText(builder);
				holderEssay.tvContent
						.setOnTouchListener(new ClickableTextViewOnTouchListener(
								true, mContext, builder.toString()));

				ArrayList<ImageBean> imgUrls = message.getImages();

				// Slot order matches iv_0 to iv_8, filled three per row of the image grid.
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

				if (imgUrls != null) {
					// 处理个数是4的情况：第3、4张图片放到下一行
					if (imgUrls.size() == 4) {
						// Full-size URLs for the pager. The loop fills the array while the
						// thumbnails load, and the click listeners read it only later, by which
						// time it is complete.
						final String[] urls = new String[imgUrls.size()];
						for (int j = 0; j < imgUrls.size(); j++) {
							String imageUrl = "http://www.sampleapp.example/"
									+ imgUrls.get(j).getImage();
							String imageThumbUrl = "http://www.sampleapp.example/"
									+ imgUrls.get(j).getThumb();
							urls[j] = imageUrl;
							if (j == 2 || j == 3) {
								imgs.get(j + 1).setTag(j);
								imgs.get(j + 1).setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										imageThumbUrl, imgs.get(j + 1),
										mDisOptions);
								imgs.get(j + 1).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												ImagePagerActivity.class);
										intent.putExtra("image_index",
												(Integer) v.getTag());
										intent.putExtra(
												"image_urls",
												urls);
										mContext.startActivity(intent);
									}
								});

							} else {
								imgs.get(j).setTag(j);
								imgs.get(j).setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										imageThumbUrl, imgs.get(j), mDisOptions);
								imgs.get(j).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												ImagePagerActivity.class);
										intent.putExtra("image_index",
												(Integer) v.getTag());
										intent.putExtra("image_urls", urls);
										mContext.startActivity(intent);
									}
								});
							}
						}

					} else {
						// In the general case image k goes into slot k. The tag holds the
						// thumbnail URL, so the pager index comes from the captured final index
						// instead of the tag.
						final String[] urls = new String[imgUrls.size()];
						for (int k = 0; k < imgUrls.size(); k++) {
							final String imageUrl = "http://www.sampleapp.example/" + imgUrls.get(k).getThumb();
							imgs.get(k).setTag(imageUrl);
							imgs.get(k).setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageUrl,
									imgs.get(k), mDisOptions);
							final int index = k;
							urls[k] = "http://www.sampleapp.example/"
									+ imgUrls.get(k).getImage();

							imgs.get(k).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											ImagePagerActivity.class);
									intent.putExtra("image_index",
											index);
									intent.putExtra(
											"image_urls",
											urls);
									mContext.startActivity(intent);
								}
							});
						}

					}
				}
			}
						
			// 赞
			if (message != null && message.getLike_users() != null) {
				// The liker line is rebuilt from empty each time by appending spans to tvLikeUser,
				// which is why it is cleared first.
				if (message.getLike_users().size() > 0) {
					holderEssay.llLike.setVisibility(View.VISIBLE);
					holderEssay.tvLikeUser.setText("");
					holderEssay.tvLikeUser
							.setOnTouchListener(new ClickableTextViewOnTouchListener1(
									false));
					int i;
					String etc = mContext.getResources().getString(
							R.string.action_barcode_comment_add_0);
					String end;

					holderEssay.tvLikeNum.setText(message.getLike_users()
							.size() + "");
					// Each liker's name is a clickable span. Names are separated by ",  " and the
					// last one is followed by two spaces.
					for (i = 0; i < message.getLike_users().size(); i++) {
						User user = message.getLike_users().get(i);

						TextSpanUtil.addClickableSpan(
								new MyClickableSpan(mContext, user),
								holderEssay.tvLikeUser, user.getUser_name() + "");
						if (i == message.getLike_users().size() - 1) {
							TextSpanUtil.addNormalText(holderEssay.tvLikeUser,
									"  ");
						} else {
							TextSpanUtil.addNormalText(holderEssay.tvLikeUser,
									",  ");
						}
					}
					// One liker takes the action_user_like_2 ending. More liker text reads etc +
					// count + action_user_like; for three likers A, B, C that gives "A,  B,  C  "
					// followed by etc, "3" and the ending.
					if (message.getLike_users().size() == 1) {
						end = mContext.getResources().getString(
								R.string.action_user_like_2);
						TextSpanUtil.addNormalText(holderEssay.tvLikeUser, end);
					} else {
						end = mContext.getResources().getString(
								R.string.action_user_like);
						TextSpanUtil.addNormalText(holderEssay.tvLikeUser, etc
								+ message.getLike_users().size() + end);
					}

				} else {
					// With an empty like list the like row is hidden and the count is reset to
					// "0".
					holderEssay.llLike.setVisibility(View.GONE);
					holderEssay.tvLikeUser.setText("");
					holderEssay.tvLikeNum.setText("0");
				}
			}

			// 位置
			holderEssay.tvLocation.setText("");
			if (message != null) {
				if (message.getLocation() != null) {
					holderEssay.tvLocation
							.setOnTouchListener(new ClickableTextViewOnTouchListener(
									false));
					// The location becomes a span built with the MyClickableSpan constructor that
					// takes a string and the value 1.
					String userLoc=message.getLocation()+"";
					TextSpanUtil.addClickableSpan(
							new MyClickableSpan(mContext,userLoc, 1),
							holderEssay.tvLocation, message.getLocation());

				} else {
					holderEssay.tvLocation.setText("");
				}
				// The comment block is hidden only when the like list and the review list are both
				// present and both empty; if either is null it stays visible.
				if (message.getLike_users() != null
						&& message.getLike_users().size() == 0
						&& message.getReviews() != null
						&& message.getReviews().size() == 0) {
					holderEssay.llCommentAll.setVisibility(View.GONE);
				} else {
					holderEssay.llCommentAll.setVisibility(View.VISIBLE);

				}
			}
			// 清除以前的
			holderEssay.llCommentLayout.removeAllViews();
			if (message != null && message.getReviews() != null) {
				ArrayList<Comment> comments = message.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					final Comment comment = comments.get(i);
					if (comment != null) {
						// to_user is the "reply" word plus a space only when the target user has a
						// non-empty name; otherwise nothing is inserted between the author and the
						// content.
						String to_user = "";
						if (comment.getTo_user_info() != null) {
							if (TextUtils.isEmpty(comment.getTo_user_info()
									.getUser_name())) {
								to_user = "";
							} else {
								to_user = mContext.getString(R.string.resay)
										+ " ";
							}
						} else {
							to_user = "";
						}
						// The type string's last character "1" marks a text comment. Otherwise,
						// the character three from the end being "1" marks a voice comment. For
						// "100", the last character is "0" and index 0 is "1", so it takes the
						// voice path. Any other type adds no row.
						String comType = comment.getComment_type();
						if (comment.getUser_info() != null) {
							String last = comType.substring(
									comType.length() - 1, comType.length());

							if (last.equals("1")) {
								TextView tvComment = (TextView) (LayoutInflater
										.from(mContext).inflate(
												R.layout.row_action_comment_text, null));
								final int commentPosition = i;
								// The listener gets the essay position and the comment's index so
								// that a tap can tell mListener which comment of which post was
								// touched.
								tvComment.setOnTouchListener(new UserInfoClickableTextViewOnTouchListener(
										true, mListener, position,
										commentPosition, mContext, comment
												.getComment_content()));
								// The line is built in order: author span, reply word, target user
								// span if there is one, then ": " plus the content with
								// expressions turned into images.
								TextSpanUtil
										.addClickableSpan(new MyClickableSpan(
												mContext, comment
														.getUser_info()),
												tvComment, comment
														.getUser_info()
														.getUser_name()
														+ " ");
								TextSpanUtil.addNormalText(tvComment, to_user);
								if (comment.getTo_user_info() != null
										&& comment.getTo_user_info()
												.getUser_name() != null
										&& !comment.getTo_user_info()
												.getUser_name().equals("")) {
									TextSpanUtil.addClickableSpan(
											new MyClickableSpan(mContext,
													comment.getTo_user_info()),
											tvComment, comment
													.getTo_user_info()
													.getUser_name() + " ");
								}
								TextSpanUtil.addNormalText(tvComment,
										changeText(": "
												+ comment.getComment_content()));
								holderEssay.llCommentLayout.addView(tvComment);
							} else {
								// 音频
								String voiceType = comType.substring(
										comType.length() - 3,
										comType.length() - 2);
								if (voiceType.equals("1")) {
									View view = LayoutInflater.from(mContext)
											.inflate(
													R.layout.row_action_comment_voice,
													null);
									LinearLayout llCommentAll = (LinearLayout) view
											.findViewById(R.id.ll_comment_voice_all);
									TextView tvComment = (TextView) view
											.findViewById(R.id.tv_user);
									VoiceButton btnVoice = (VoiceButton) view
											.findViewById(R.id.btn_voice);
									// The tag holds the full audio URL; the click handler reads it
									// back to find the cache file and to compare it with
									// preVoiceButton's tag.
									btnVoice.setTag("http://www.sampleapp.example/"
											+ comment.getAudio());
									btnVoice.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String url = (String) v.getTag();
											File file = new File(Environment
													.getExternalStorageDirectory()
													+ CACHE_DIR,
													com.krislq.cache.util.Util
															.toCharString(url));
											if (preVoiceButton != null) {
												if (!((String) v.getTag())
														.equals((String) preVoiceButton
																.getTag())
														&& preVoiceButton
																.getMediaPlayState() != State.Stopped) {
													// 先关闭正在播放的音频
													preVoiceButton
															.processStopRequest();
													// 播放当前音频
													if (file.exists()) {

														((VoiceButton) v)
																.create(file
																		.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
													} else {
														mFileDownLoadUtil
																.downFiletoSDCard(
																		url,
																		CACHE_DIR,
																		com.krislq.cache.util.Util
																				.toCharString(url),
																		(VoiceButton) v);
													}
												} else {
													if (preVoiceButton
															.getMediaPlayState() != State.Stopped) {
														// 需要停止当前音频播放
														preVoiceButton
																.processStopRequest();
													} else {
														// 需要播放
														if (file.exists()) {

															((VoiceButton) v).create(
																	file.getAbsolutePath(),
																	"com.example.android.musicplayer.action.PLAY");
														} else {
															mFileDownLoadUtil
																	.downFiletoSDCard(
																			url,
																			CACHE_DIR,
																			com.krislq.cache.util.Util
																					.toCharString(url),
																			(VoiceButton) v);

														}
													}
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
																	com.krislq.cache.util.Util
																			.toCharString(url),
																	(VoiceButton) v);

												}
											}
											// Updated on every tap, so the next tap compares
											// against this button.
											preVoiceButton = (VoiceButton) v;
										}
									});

									tvComment
											.setOnTouchListener(new ClickableTextViewOnTouchListener(
													true));
									final int commentPosition = i;
									// Tapping anywhere in the voice row reports action 1 with the
									// post position and the comment index.
									llCommentAll
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													if (mListener != null) {
														mListener
																.onActionClick(1,
																		position,
																		commentPosition);

													}
												}
											});
									tvComment
											.setOnTouchListener(new UserInfoClickableTextViewOnTouchListener(
													true, mListener, position,
													commentPosition));
									TextSpanUtil
											.addClickableSpan(new MyClickableSpan(
													mContext, comment
															.getUser_info()),
													tvComment,
													comment.getUser_info()
															.getUser_name()
															+ " ");
									TextSpanUtil.addNormalText(tvComment,
											to_user);
									if (comment.getTo_user_info() != null
											&& comment.getTo_user_info()
													.getUser_name() != null
											&& !comment.getTo_user_info()
													.getUser_name().equals("")) {
										TextSpanUtil
												.addClickableSpan(
														new MyClickableSpan(
																mContext,
																comment.getTo_user_info()),
														tvComment,
														comment.getTo_user_info()
																.getUser_name()
																+ " ");
									}
									// Unlike the text comment, the voice comment's content is
									// appended as plain text without changeText.
									TextSpanUtil.addNormalText(tvComment,
											": " + comment.getComment_content());
									holderEssay.llCommentLayout.addView(view);
								}
							}
						}
					}
				}
			}
			// 日期，如：2分钟前
			String tempDateString = DateUtils.getEssayRelativeTime(
					message.getCreation_date(), currentTime);
			holderEssay.tvDate.setText(tempDateString);
		}
		// BarcodeInfo
		if (viewType == 1) {
			holderBarcode = (HolderBarcode) convertView.getTag();
			// Barcode rows show a thumbnail, a date and a description; the click target depends on
			// the record's is_wine value.
			final BarcodeInfo barcodeInfo = mListData.getBarcodeInfos().get(
					position);
			String imageUrl = "http://www.sampleapp.example/"
					+ barcodeInfo.getThumb_image();
			holderBarcode.iv0.setTag(imageUrl);
			ImageLoader.getInstance().displayImage(imageUrl, holderBarcode.iv0,
					mDisOptions);
			holderBarcode.llContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int isWine = barcodeInfo.getIs_wine();
					// Value 2 opens the scan result with the whole record. Value 1 opens subject
					// details by barcode, but only when NetState reports a connection, otherwise
					// the tap does nothing. Value 0 opens the not-wine screen with the barcode and
					// description as strings. Other values are ignored.
					if (isWine == 2) {
						Intent intent = new Intent(mContext,
								ScanResultActivity.class);
						intent.putExtra("barcode_info",
								barcodeInfo);
						mContext.startActivity(intent);

					} else if (isWine == 1) {
						if (NetState.isConnect(mContext)) {
							String barcode = barcodeInfo.getBarcode();
							Intent intent = new Intent(mContext,
									SubjectDetailsActivity.class);
							intent.putExtra("from_scan_list",
									true);
							intent.putExtra("barcode",
									barcode);
							mContext.startActivity(intent);
						}
					} else if (isWine == 0) {

						String barCode = barcodeInfo.getBarcode()
								+ "";

						String barDes = barcodeInfo.getDes()
								+ "";

						Intent intent = new Intent(mContext,
								NotWineActivity.class);

						intent.putExtra("barcode",
								barCode);
						intent.putExtra("barcode_des",
								barDes);
						mContext.startActivity(intent);
					}

				}

			});
			// The review date is in seconds. Multiplying by 1000L does the math in long; for
			// example, 1,500,000,000 × 1000 would overflow an int.
			holderBarcode.tvDate.setText(DateUtils
					.getStringFromTimeMillis(barcodeInfo.getReview_date() * 1000L));
			holderBarcode.tvName.setText(barcodeInfo.getDes());
		}
		// Collection
		if (viewType == 2) {
			holderCollection = (HolderCollection) convertView.getTag();
			final Collection collection = mListData.getCollections().get(
					position);
			String name = collection.getCollection_name();
			// The collection name is passed through Utils.decodeSpecial before it is shown.
			name = Utils.decodeSpecial(name);
			holderCollection.llContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CollectionDetailsActivity.class);
					intent.putExtra("collection",
							collection);
					mContext.startActivity(intent);
				}
			});
			holderCollection.tvItemTitle.setText(name);

			// The description line takes up no space when the text is null or empty.
			if (collection.getCollection_des() != null
					&& !collection.getCollection_des().equals("")) {
				holderCollection.tvItemDes.setVisibility(View.VISIBLE);
				holderCollection.tvItemDes.setText(collection
						.getCollection_des());
			} else {
				holderCollection.tvItemDes.setVisibility(View.GONE);
				holderCollection.tvItemDes.setText("");
			}
			holderCollection.tvItemNum.setText("包含" + collection.getItem_nums()
					+ "个分享");

			ArrayList<BaseItem> items = collection.getItems();

			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews.add(holderCollection.iv0);

			// Clearing the bitmap keeps a recycled row from briefly showing the previous
			// collection's cover.
			holderCollection.iv0.setImageBitmap(null);

			// The cover is the first image of the first item. A thumbnail that already starts with
			// "http" is used as it is, and any other value gets the base URL in front. With no
			// items or images, the "none" drawable is shown instead.
			if (items != null && !items.isEmpty()
					&& items.get(0).getItem_image() != null
					&& !items.get(0).getItem_image().isEmpty()) {
				ImageBean imageBean = items.get(0).getItem_image().get(0);
				String imageUrl = null;
				if (imageBean.getThumb() != null
						&& imageBean.getThumb().startsWith("http")) {
					imageUrl = imageBean.getThumb();
				} else {
					imageUrl = "http://www.sampleapp.example/" + imageBean.getThumb();
				}
				ImageView iv = imageViews.get(0);
				iv.setImageResource(R.drawable.collection_loading_default);
				iv.setTag(imageUrl);
				ImageLoader.getInstance().displayImage(imageUrl, iv,
						mDisOptions);
			} else {
				holderCollection.iv0
						.setImageResource(R.drawable.collection_simple_none_default);
			}
		}
		// Auth
		if (viewType == 3) {
			holderAuth = (HolderAuth) convertView.getTag();
			String webUrl = mListData.getAuthUrl();
			// The page is loaded again only when nothing is loaded yet, a different URL is loaded,
			// or the web view is hidden. Repeated getView calls while scrolling leave a loaded
			// page alone.
			if (holderAuth.wbView.getUrl() == null
					|| !holderAuth.wbView.getUrl().equals(webUrl)
					|| holderAuth.wbView.getVisibility() == View.INVISIBLE||holderAuth.wbView.getVisibility() == View.GONE) {

				mWebViewUtil.loadWebUrlWithHeader(holderAuth.wbView, webUrl);
			}

		}

		return convertView;
	}

	/**
	 * View cache for a post row, filled once at inflation and read back on each bind.
	 */
	class HolderEssay {
		ImageView ivAvatar;
		LinearLayout llGenderAndAge;
		ImageView ivGender;
		TextView tvAge;
		TextView tvUsername;// 用户名
		TextView tvUserFrom; // 用户来源
		TextView tvContent; // 文本内容

		LinearLayout llPic0; // 0~2图片布局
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

		LinearLayout llLike; // 赞布局
		TextView tvLikeUser; // 赞用户显示容器
		TextView tvLikeNum;
		// 评论布局
		LinearLayout llCommentAll;
		LinearLayout llCommentLayout; // 动态view评论布局
		TextView tvDate;
		TextView tvLocation;
		TextView tvDelete;
		Button btnMore;
	}

	/**
	 * View cache for a barcode row.
	 */
	class HolderBarcode {
		ImageView iv0;
		TextView tvDate;
		TextView tvName;
		LinearLayout llContainer;
	}

	/**
	 * View cache for a collection row; only iv0 is used for the cover.
	 */
	class HolderCollection {
		ImageView iv0;
		TextView tvItemTitle; // 标题
		TextView tvItemDes; // 图集描述
		TextView tvItemNum; // 包含个数

		LinearLayout llContainer;
	}

	/**
	 * View cache for the single web page row.
	 */
	class HolderAuth {
		WebView wbView;
	}

	/**
	 * 当前用户是否已赞
	 * 
	 * @param likeUserList
	 * @return isLike
	 */
	private boolean isLike(ArrayList<User> likeUserList) {
		// Scans the likers in order and stops at the first whose id equals the parsed userId. A
		// null or empty list gives false. For example, with userId "42" and liker ids 7 and 42, it
		// returns true on the second one.
		if (likeUserList == null || likeUserList.size() == 0)
			return false;
		boolean isLike = false;
		for (User likeUser : likeUserList) {
			if (userId != null && !userId.equals("")) {
				if (likeUser.getUser_id() == (Integer.parseInt(userId))) {
					isLike = true;
					break;
				}
			}
		}
		return isLike;
	}

	/**
	 * Text to SpannableStringBuilder
	 * 
	 * @param content
	 */
	private SpannableStringBuilder changeText(String content) {
		// A null content becomes empty text. Each pattern match is covered by an ImageSpan for the
		// resource found in mSmileyToRes, and the characters stay as they are, so toString() still
		// returns the original text. Exclusive-exclusive spans do not grow when text is added at
		// their edges.
		Log.e("aaaa", "content:" + content);
		if (content == null) {
			content = "";
		}
		int id = -1;
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		Matcher m = mPattern.matcher(content);
		while (m.find()) {
			id = MyApplication.mSmileyToRes.get(m.group());
			sb.setSpan(new ImageSpan(mContext, id), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_essay_like:
			// The popup closes 1000 ms later so the like animation can play inside it. Action 0 is
			// reported right away with the position onClick stored earlier. mListener is called
			// without a null check.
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
			// Comment closes the popup at once and reports action 1 for the stored position.
			popWind.dismiss();
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		case R.id.btn_row_essay_more:
			// A second tap on any more button while the popup is open only closes it.
			if (popWind.isShowing()) {
				popWind.dismiss();
				return;
			}
			int position = (Integer) v.getTag();
			// Positions outside the post list show nothing. A valid position is copied to both
			// popup buttons, and the like button's look reflects whether the current user already
			// liked the post.
			if (position >= 0 && position < mListData.getEssays().size()) {
				btnLike.setTag(position);
				btnComment.setTag(position);
				ArrayList<User> likeUser = null;
				if (mListData.getEssays().get(position) != null) {
					likeUser = mListData.getEssays().get(position)
							.getLike_users();
				}
				boolean isLike = isLike(likeUser);

				btnLikeAnim.setVisibility(View.GONE);
				if (isLike) {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
				} else {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
				}
				// The x offset is -166 dp in pixels; for example, density 2.0 gives -332. The y
				// offset of minus the button height minus 20 pixels lifts the popup to sit level
				// with the button.
				popWind.showAsDropDown(v,
						(int) (-166 * mMetrics.density),
						-v.getHeight() - 20);
			}
			break;
		}
	}

	/**
	 * Must be set before the popup is used, because the like and comment branches of onClick call
	 * mListener directly.
	 */
	public void setListener(OnActionMoreClickListener listener) {
		mListener = listener;
	}

	public void recycle() {
	}

}
