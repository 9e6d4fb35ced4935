/*
 * Binds a list of posts to rows of one row layout, for a user's profile page. Each row shows the
 * author, text with inline emoticon images, up to nine thumbnails, a like bar, and text or voice
 * comments. A shared popup with like and comment buttons opens from each row's "more" button.
 * Every user action goes to one OnActionMoreClickListener set through setListener. One voice
 * button at a time is tracked across rows, so starting one clip stops the one playing before it.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.Essay;
import com.fenbenex.bean.ImageBean;
import com.fenbenex.bean.OnActionMoreClickListener;
import com.fenbenex.bean.User;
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
import com.fenbenex.widget.UserInfoPullListView;
import com.fenbenex.widget.VoiceButton;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoAdapter extends ArrayAdapter<Essay> implements OnClickListener {
	/**
	 * The same list the ArrayAdapter superclass holds; getView and onClick index into it by row
	 * position.
	 */
	private ArrayList<Essay> objs;
	private Context mContext;
	/**
	 * Built once from the default expression set; changeText uses it to find emoticon tokens in
	 * post and comment text.
	 */
	private Pattern mPattern;
	private OnActionMoreClickListener mListener;
	// 图片加载进来的选项
	private DisplayImageOptions mDisOptions;
	private FileDownLoadUtil mFileDownLoadUtil;
	/**
	 * Folder for downloaded voice clips, relative to external storage; cached files are named by
	 * Util.toCharString of the clip URL.
	 */
	private static String CACHE_DIR = "/fenbenex/download/Audios";
	/**
	 * One popup is shared by every row; btnLike and btnComment carry the row position in their
	 * tags while it is shown.
	 */
	private PopupWindow popWind;
	private Button btnLike;
	private Button btnComment;
	private Button btnLikeAnim;
	private LayoutInflater inflater;
	/**
	 * Id of the signed-in user, read once from preferences; isLike compares it with each liker's
	 * id.
	 */
	private String userId;
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager;
	private Animation animLike;
	ArrayList<User> likeUsers;
	private UserInfoPullListView listView;
	/**
	 * The voice button that was clicked last, in any row; the voice click handler uses it to stop
	 * or toggle playback before starting a new clip.
	 */
	private VoiceButton preVoiceButton;
	private boolean bIsMe = false;	// 标识用户信息中这个广播是否是自己发出的

	/**
	 * Only controls whether getView shows the delete action on each row.
	 */
	public void setIsMe(boolean bIsMe) {
		this.bIsMe = bIsMe;
	}

	/**
	 * Reports four view types to the list, although getView inflates the same row layout for every
	 * position.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	public VoiceButton getPreVoiceButton() {
		return preVoiceButton;
	}

	/**
	 * Builds the shared popup, reads the current user id, and sets up image-loading options,
	 * screen metrics and the like animation once, so each getView call only binds data.
	 */
	public UserInfoAdapter(Context context, int textViewResourceId,
			ArrayList<Essay> objs, UserInfoPullListView listView) {
		super(context, textViewResourceId, objs);
		this.mContext = context;
		this.objs = objs;
		this.listView = listView;

		// The pattern must exist before any getView call, because changeText calls matcher on it
		// without a null check.
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");

		mFileDownLoadUtil = new FileDownLoadUtil(mContext);
		inflater = LayoutInflater.from(context);
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// The final false makes the popup non-focusable, so the list under it keeps its focus
		// while the popup is up.
		popWind = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

		btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
		btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
		btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
		// Both popup buttons route to this adapter's onClick, which tells them apart by view id.
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// Falls back to "-1" when nobody is stored, so the isLike comparison runs against an id of
		// -1.
		userId = sp.getString("user_id", "-1");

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
		// Hands the popup to the list view so that view can see and act on the same window.
		this.listView.setPopWind(popWind);
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		mMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Metrics are captured once here; onClick uses their density to place the popup.
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

		animLike = AnimationUtils.loadAnimation(context, R.anim.like_scale_anim);
		animLike.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The enlarged like icon is only a visual burst, so it is hidden again as soon as
				// its animation ends.
				btnLikeAnim.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("objs size = "+objs.size());
		// Captured once per call, so the relative date at the end is measured against the moment
		// binding began.
		long currentTime = System.currentTimeMillis();
		final Essay message = objs.get(position);
		int imageIndex = 0;
		String imageUrl = "";
		String imageThumbUrl = "";
		HolderEssay holderEssay;

		// Views are looked up only when a row is first inflated; later bindings read them from the
		// holder stored as the view's tag.
		if (convertView == null) {
			holderEssay = new HolderEssay();
			convertView = inflater.inflate(R.layout.row_action_essay, null);
			holderEssay.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holderEssay.ivGender = (ImageView) convertView
					.findViewById(R.id.iv_user_gender);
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
			// The more button keeps this listener for good; only its position tag changes on each
			// binding.
			holderEssay.btnMore.setOnClickListener(this);
			ImageViewUtil.initImageView(holderEssay.ivAvatar, holderEssay.ivGender,
					holderEssay.ivPic0, holderEssay.ivPic1, holderEssay.ivPic2, holderEssay.ivPic3,
					holderEssay.ivPic4, holderEssay.ivPic5, holderEssay.ivPic6, holderEssay.ivPic7, holderEssay.ivPic8);
			convertView.setTag(holderEssay);
		} else {
			holderEssay = (HolderEssay) convertView.getTag();
		}

		// Clearing the tags first means the click handlers below find no user when a recycled row
		// is bound to a post without author info.
		holderEssay.ivAvatar.setTag(null);
		holderEssay.tvUsername.setTag(null);
		if (message != null && message.getUser_info()!=null) {
			// A fresh User holding only avatar, id and name travels as the tag, and the click
			// handlers pass it to UserInfoActivity as the "other" extra.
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

			holderEssay.tvUsername.setText(message.getUser_info().getUser_name() + "");
			String avatarUrl = message.getUser_info().getUser_avatar();
			ImageLoader.getInstance().displayImage(
					"http://www.app.example/" + avatarUrl, holderEssay.ivAvatar,
					mDisOptions);
			int gender = message.getUser_info().getGender();
			// Gender 0 shows the male icon and 1 the female icon; any other value hides the icon
			// and clears its background.
			if (gender == 0) {
				holderEssay.ivGender.setVisibility(View.VISIBLE);
				holderEssay.ivGender
						.setBackgroundResource(R.drawable.icon_action_male);
			} else if (gender == 1) {
				holderEssay.ivGender.setVisibility(View.VISIBLE);
				holderEssay.ivGender
						.setBackgroundResource(R.drawable.icon_action_female);
			} else {
				holderEssay.ivGender.setVisibility(View.GONE);
				holderEssay.ivGender.setBackgroundResource(0);
			}
			if (message.getSentfrom() != null) {
				holderEssay.tvUserFrom.setText("  " + message.getSentfrom());
			} else {
				holderEssay.tvUserFrom.setText("");
			}

		} else {
			holderEssay.tvUsername.setText("");
			holderEssay.tvUserFrom.setText("");
			holderEssay.ivGender.setVisibility(View.GONE);
			holderEssay.ivGender.setBackgroundResource(0);
		}
		
		// When bIsMe is false the delete view is only hidden; its earlier click listener stays
		// attached but cannot be tapped.
		if(bIsMe) {
			//用户信息页面，只有自己的广播，自己的头像才可以被删除
			holderEssay.tvDelete.setVisibility(View.VISIBLE);
			holderEssay.tvDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null) {
						mListener.deleteEssay(position);
					}
				}
			});
		} else {
			holderEssay.tvDelete.setVisibility(View.GONE);
		}

		// 处理更多操作的显示，跟不同用户有关
		holderEssay.btnMore.setTag(position);

		// All nine thumbnails are hidden first, so that only those for this post's images are
		// shown again below.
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
			SpannableStringBuilder builder = changeText(message.getContent());
			holderEssay.tvContent.setText(builder);
			// The touch listener gets the plain string of the built text, so emoticon spans do not
			// change what it receives.
			holderEssay.tvContent.setOnTouchListener(new ClickableTextViewOnTouchListener(true, mContext, builder.toString()));
			ArrayList<ImageBean> imgUrls = message.getImages();
			final ArrayList<ImageView> imgs = new ArrayList<ImageView>();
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
				// With exactly four images, indices 0 and 1 fill views 0 and 1, while indices 2
				// and 3 shift one slot to views 3 and 4, leaving view 2 hidden. The tag keeps the
				// original index, so tapping view 4 opens the pager at image 3.
				if (imgUrls.size() == 4) {
					final String[] urls = new String[imgUrls.size()];
					for (imageIndex = 0; imageIndex < imgUrls.size(); ++imageIndex) {
						// Full-size URLs go to the pager, while thumbnail URLs are what the row
						// loads.
						imageUrl = "http://www.app.example/" + imgUrls.get(imageIndex).getImage();
						imageThumbUrl = "http://www.app.example/" + imgUrls.get(imageIndex).getThumb();
						urls[imageIndex] = imageUrl;

						if (imageIndex == 2 || imageIndex == 3) {
							imgs.get(imageIndex+1).setTag(imageIndex);
							imgs.get(imageIndex+1).setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageThumbUrl,
									imgs.get(imageIndex+1), mDisOptions);
							imgs.get(imageIndex+1).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											ImagePagerActivity.class);
									intent.putExtra("image_index", (Integer)v.getTag());
									intent.putExtra("image_urls", urls);
									mContext.startActivity(intent);
								}
							});
						} else {
							imgs.get(imageIndex).setTag(imageIndex);
							imgs.get(imageIndex).setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(imageThumbUrl,
									imgs.get(imageIndex), mDisOptions);
							imgs.get(imageIndex).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
										Intent intent = new Intent(mContext,
												ImagePagerActivity.class);
										intent.putExtra("image_index", (Integer)v.getTag());
										intent.putExtra("image_urls", urls);
										mContext.startActivity(intent);
									
								}
							});
						}
					}
				} else {
					
					// Any other count fills views in order, one per image; the pager index comes
					// from the captured index, not from the tag, which here holds the thumbnail
					// URL.
					final String[] urls = new String[imgUrls.size()];
					for (imageIndex = 0; imageIndex < imgUrls.size(); ++imageIndex) {
						imageUrl = "http://www.app.example/" + imgUrls.get(imageIndex).getThumb();
						imgs.get(imageIndex).setTag(imageUrl);
						imgs.get(imageIndex).setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrl,
								imgs.get(imageIndex), mDisOptions);
						
						final int index = imageIndex;
						urls[imageIndex] = "http://www.app.example/" + imgUrls.get(imageIndex).getImage();
						imgs.get(imageIndex).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										ImagePagerActivity.class);
								intent.putExtra("image_index", index);
								intent.putExtra("image_urls", urls);
								mContext.startActivity(intent);
							}
						});
					}

				}
			}

		}

		//处理点赞 user
		if (message != null) {
			// An empty or missing list hides the like bar and resets the count to "0".
			if (message.getLike_users() != null && message.getLike_users().size() > 0) {
				holderEssay.llLike.setVisibility(View.VISIBLE);
				holderEssay.tvLikeUser.setText("");
				holderEssay.tvLikeUser.setOnTouchListener(new ClickableTextViewOnTouchListener1(false));

				String add0 = mContext
						.getString(R.string.action_barcode_comment_add_0);

				holderEssay.tvLikeNum
						.setText(message.getLike_users().size() + "");

				for (int i = 0; i < message.getLike_users().size(); i++) {
					User user = message.getLike_users().get(i);

					TextSpanUtil.addClickableSpan(new MyClickableSpan(
							mContext, user), holderEssay.tvLikeUser,
							user.getUser_name() + "");
					if (i == message.getLike_users().size() - 1) {
						TextSpanUtil.addNormalText(holderEssay.tvLikeUser,
								"  ");
					} else {
						TextSpanUtil.addNormalText(holderEssay.tvLikeUser,
								",  ");
					}
				}
				String add = mContext.getString(R.string.action_user_like);
				TextSpanUtil.addNormalText(holderEssay.tvLikeUser, add0
						+ message.getLike_users().size() + add);
			} else {
				holderEssay.llLike.setVisibility(View.GONE);
				holderEssay.tvLikeUser.setText("");
				holderEssay.tvLikeNum.setText("0");
			}
		}

		// Cleared before binding, because the location spans are appended to whatever text the
		// view already holds.
		holderEssay.tvLocation.setText("");

		if (message != null) {
			if (message.getLocation() != null) {
				holderEssay.tvLocation.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
				TextSpanUtil.addClickableSpan(new MyClickableSpan(mContext, message.getLocation()+"", 1), 
						holderEssay.tvLocation, message.getLocation());
			} else {
				holderEssay.tvLocation.setText("");
			}

			// The comment area is hidden only when both lists exist and are empty; a null like
			// list or a null review list keeps it visible.
			if (message.getLike_users() != null
					&& message.getLike_users().size() == 0
					&& (message.getReviews() != null && message.getReviews()
							.size() == 0)) {
				holderEssay.llCommentAll.setVisibility(View.GONE);
			} else {
				holderEssay.llCommentAll.setVisibility(View.VISIBLE);
			}
		}

		// Comment rows are added as child views, so a recycled row would pile up the previous
		// post's comments without this reset.
		holderEssay.llCommentLayout.removeAllViews();
		
		

		if (message != null && message.getReviews() != null) {
			ArrayList<Comment> comments = message.getReviews();
			for (int i = 0; i < comments.size(); i++) {
				Comment comment = comments.get(i);
				if (comment != null) {
					TextView tvComment;
					String reSay;
					// The reply word is added only when the comment targets a user with a
					// non-empty name.
					if (comment.getTo_user_info() != null) {
						if (TextUtils
								.isEmpty(comment.getTo_user_info().getUser_name())) {
							reSay = "";
						} else {
							reSay = mContext.getString(R.string.resay) + " ";
						}
					} else {
						reSay = "";
					}
					final int commentPosition = i;
					String comType = comment.getComment_type();
					if (comment.getUser_info() != null) {
						// The last character of the comment type selects the kind: "1" means a
						// text comment. For any other last character, the character at length
						// minus 3 is checked next; in "100" it is '1', so that comment gets the
						// voice layout.
						String last = comType
								.substring(comType.length() - 1);
						if (last.equals("1")) {
							tvComment = (TextView) LayoutInflater.from(
									mContext).inflate(
									R.layout.row_action_comment_text, null);
							
							// The listener gets the row position, the comment index and the
							// content, so a touch on the comment can be reported to mListener.
							tvComment
									.setOnTouchListener(new UserInfoClickableTextViewOnTouchListener(
											true, mListener,  position,
											commentPosition, mContext, comment.getComment_content()));
							TextSpanUtil.addClickableSpan(
									new MyClickableSpan(mContext, 
											comment.getUser_info()),
									tvComment, comment.getUser_info()
											.getUser_name() + " ");
							TextSpanUtil.addNormalText(tvComment, reSay);
							if (comment.getTo_user_info() != null
									&& comment.getTo_user_info()
											.getUser_name() != null
									&& !comment.getTo_user_info()
											.getUser_name().equals("")) {
								TextSpanUtil
										.addClickableSpan(new MyClickableSpan(
												mContext, comment
														.getTo_user_info()),
												tvComment,
												comment.getTo_user_info()
														.getUser_name() + " ");
							}
							// Text comments run through changeText, so emoticon tokens in them
							// show as images.
							TextSpanUtil.addNormalText(tvComment,
								changeText(": " + comment.getComment_content()));
							holderEssay.llCommentLayout.addView(tvComment);
						} else {
							// 音频
							// 因为文本和音频是分开的，所以这里需要处理对文本的点击事件
							String voiceType = comType.substring(
									comType.length() - 3, comType.length() - 2);
							// Comment types whose checked character is not "1" add no view at all.
							if (voiceType.equals("1")) {
								// audio is exist && text is exist
								View view = LayoutInflater.from(mContext)
										.inflate(
												R.layout.row_action_comment_voice,
												null);
								LinearLayout llCommentAll = (LinearLayout) view
										.findViewById(R.id.ll_comment_voice_all);
								tvComment = (TextView) view
										.findViewById(R.id.tv_user);
								VoiceButton btnVoice = (VoiceButton) view
										.findViewById(R.id.btn_voice);
								// The full clip URL is kept on the button; the click handler reads
								// it back to name the cache file and to compare against the last
								// button.
								btnVoice.setTag("http://www.app.example/" + comment.getAudio());
								btnVoice.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String url = (String) v.getTag();
										File file = new File(
												Environment
														.getExternalStorageDirectory()
														+ CACHE_DIR,
												Util.toCharString(url));
										// A different clip stops the previous one if it is still
										// playing, then plays this one. The same clip toggles: it
										// stops if playing, otherwise it plays again. Playing
										// means using the cached file if it exists, or downloading
										// it into CACHE_DIR for this button.
										if (preVoiceButton != null) {
											if (!((String) v.getTag())
													.equals(preVoiceButton
															.getTag())) {
												if (preVoiceButton
														.getMediaPlayState() != VoiceButton.State.Stopped) {
													preVoiceButton
															.processStopRequest();

													if (file.exists()) {
														((VoiceButton) v)
																.create(file.getAbsolutePath(),
																		"com.example.android.musicplayer.action.PLAY");
													} else {
														mFileDownLoadUtil
																.downFiletoSDCard(
																		url,
																		CACHE_DIR,
																		Util.toCharString(url),
																		(VoiceButton) v);
													}
												} else {
													if (file.exists()) {
														((VoiceButton) v)
																.create(file.getAbsolutePath(),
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
											} else {
												if (preVoiceButton
														.getMediaPlayState() != VoiceButton.State.Stopped) {
													preVoiceButton
															.processStopRequest();
												} else {
													if (file.exists()) {
														((VoiceButton) v)
																.create(file.getAbsolutePath(),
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
											}
										} else {
											if (file.exists()) {
												((VoiceButton) v)
														.create(file.getAbsolutePath(),
																"com.example.android.musicplayer.action.PLAY");
											} else {
												mFileDownLoadUtil
														.downFiletoSDCard(url,
																CACHE_DIR,
																Util.toCharString(url),
																(VoiceButton) v);
											}
										}

										// Recorded after every click, including a stop, so the
										// next click compares against this button.
										preVoiceButton = (VoiceButton) v;
									}

								});
								tvComment
										.setOnTouchListener(new ClickableTextViewOnTouchListener(
												true));
								// Tapping the voice comment's container reports action 1 with both
								// the row and the comment index.
								llCommentAll
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												if (mListener != null) {
													mListener.onActionClick(
															1,
															position, commentPosition);
												}
											}
										});
								// This second touch listener replaces the one set just above, so
								// it is the one in effect for the text.
								tvComment
										.setOnTouchListener(new UserInfoClickableTextViewOnTouchListener(
												true, mListener, position,
												commentPosition));
								TextSpanUtil.addClickableSpan(
										new MyClickableSpan(mContext, comment
												.getUser_info()), tvComment, comment
												.getUser_info().getUser_name() + " ");
								TextSpanUtil.addNormalText(tvComment, reSay);
								if (comment.getTo_user_info() != null
										&& comment.getTo_user_info()
												.getUser_name() != null
										&& !comment.getTo_user_info()
												.getUser_name().equals("")) {
									TextSpanUtil
											.addClickableSpan(
													new MyClickableSpan(
															mContext,comment
																	.getTo_user_info())
													,
													tvComment,
													comment.getTo_user_info()
															.getUser_name()
															+ " ");
								}
								// Unlike text comments, the voice comment's text is added without
								// changeText, so emoticon tokens stay as plain text.
								TextSpanUtil.addNormalText(tvComment,  ": "
										+ comment.getComment_content());
								holderEssay.llCommentLayout.addView(view);
							}
						}
					}
				}
			}
		}
		// The creation date is parsed as a long value and shown as a time relative to the start of
		// this binding.
		String date = DateUtils.getRelativeTime(
				Long.valueOf(message.getCreation_date()), currentTime);
		holderEssay.tvDate.setText(date);

		return convertView;
	}

	/**
	 * Holds the views of one inflated row so recycled rows skip the lookups; it is stored as the
	 * row view's tag.
	 */
	class HolderEssay {
		// 用户信息
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvUserFrom;
		ImageView ivGender;

		// 文本信息
		TextView tvContent;
		
		//删除信息
		 TextView tvDelete;

		// 图片信息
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

		// 点赞人信息
		LinearLayout llLike;
		TextView tvLikeUser;
		TextView tvLikeNum;
		LinearLayout llCommentAll;
		// 评论信息
		LinearLayout llCommentLayout;

		// 更多操作
		TextView tvDate;
		TextView tvLocation;

		Button btnMore;
	}

	/**
	 * Returns true as soon as any liker's id equals the stored user id parsed as an int; a null or
	 * empty list gives false.
	 */
	private boolean isLike(ArrayList<User> likeUsers) {
		if (likeUsers == null || likeUsers.size() == 0) {
			return false;
		}
		for (User user : likeUsers) {
			if (userId != null && !userId.equals("")) {
				if (user.getUser_id() == Integer.parseInt(userId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Turns every emoticon token found by mPattern into an ImageSpan over the token's exact range.
	 * Text with no tokens comes back as plain text, and null content becomes an empty builder.
	 */
	private SpannableStringBuilder changeText(String content) {
		Log.e("aaaa", "content:" + content);
		if (content == null) {
			content = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		Matcher matcher = mPattern.matcher(content);
		// 如果没有找到则返回普通文本
		while (matcher.find()) {
			// Every string the pattern matches must have an entry in mSmileyToRes, because
			// unboxing a missing entry throws.
			int resId = MyApplication.mSmileyToRes.get(matcher.group());
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	@Override
	public void onClick(final View v) {
		// Handles the row's more button and the popup's two buttons; the row position always
		// travels in the clicked view's tag.
		switch (v.getId()) {
		case R.id.btn_row_essay_more:
			// A second tap on any more button while the popup shows only closes it.
			if (popWind.isShowing()) {
				popWind.dismiss();

			} else {
				int position = (Integer) v.getTag();
				// The position tag was set by getView; it is checked against the current list size
				// in case the list changed since binding.
				if (position >= 0 && position < objs.size()) {
					btnLike.setTag(position);
					btnComment.setTag(position);
					ArrayList<User> likeUser = null;
					if (objs.get(position) != null) {
						likeUser = objs.get(position).getLike_users();
					}
					// The like button shows its cancel state when the signed-in user is already
					// among the likers.
					boolean isLike = isLike(likeUser);
					btnLikeAnim.setVisibility(View.GONE);
					if (isLike) {
						btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
					} else {
						btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
					}
					
					float density = mMetrics.density;
					// The horizontal offset scales with density. At density 2.0 the popup shifts
					// 332 px to the left. The vertical offset moves it up by the button's height
					// plus 20 px.
					popWind.showAsDropDown(v,
							(int) (-166 * density), -v.getHeight() - 20);
				}
			}
			break;
		case R.id.btn_essay_like:
			// Shows the animated like icon; the constructor's listener hides it when the animation
			// ends, and the popup closes a second later.
			btnLikeAnim.setVisibility(View.VISIBLE);

			btnLikeAnim.startAnimation(animLike);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					popWind.dismiss();
				}
			}, 1000);
			// Action 0 means like and 1 means comment, each sent with the row position read from
			// the popup button's tag.
			mListener.onActionClick(0, (Integer) v.getTag());

			break;
		case R.id.btn_essay_comment:
			popWind.dismiss();
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		}
	}

	/**
	 * The listener receives delete, like, comment and comment-row actions from every row and from
	 * the popup.
	 */
	public void setListener(OnActionMoreClickListener listener) {
		mListener = listener;
	}

	public void recycle() {
	}
}
