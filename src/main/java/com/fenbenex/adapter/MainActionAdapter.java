/*
 * Binds a list of feed actions to list rows and drives a shared pop-up menu for liking or
 * commenting on a row. Each item's bear-object type picks one of three row layouts, for a person,
 * a collection or an essay. Anything else gets a plain fallback row. getView inflates or reuses a
 * row, then fills in the name, avatar, content with smiley images, pictures, the like summary,
 * location, comments and a relative time. Row taps open user, image-pager or collection screens.
 * The "more" button on essay and collection rows opens the popup. The popup's like and comment
 * buttons call back into onClick, which reports the row position to the listener set by
 * setListener.
 */
package com.fenbenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the list adapter and also as the click listener for the more buttons and the popup
 * buttons. onClick tells these apart by view id.
 */
public class MainActionAdapter extends ArrayAdapter<CommonData> implements
		OnClickListener {
	/**
	 * Type codes compared against CommonData's bear-object type and action type. 1 is a person
	 * row, 2 a collection row and 3 an essay row. An action type of 3 means a follow action.
	 */
	private static int TAG_USER_NAME = 1;
	// 人
	private static int TYPE_MAN = 1;
	// 收集;
	private static int TYPE_COLLCTION = 2;
	// 新鲜事
	private static int TYPE_ESSAY = 3;
	// action类型
	private static int ACTON_TYPE_ATTENTION = 3;
	private static int TYPE_ESSAY_ASK_FRO_ATTENTION = 4;
	private Context context;
	private Map<Integer, View> viewMap;
	private LayoutInflater inflater;
	private long currentTime;
	/**
	 * Pattern built once from the default expression names. It matches smiley codes, which are
	 * swapped for image spans in changeText and SpanTextView.
	 */
	private Pattern mPattern;
	/***
	 * 更多菜单
	 */
	private PopupWindow popWind;
	/**
	 * btnLike and btnComment live inside the popup and carry the position of the row whose menu is
	 * open. btnLikeAnim is the overlay that plays the like animation.
	 */
	private Button btnLike;
	private Button btnComment;
	private Button btnLikeAnim;
	private OnActionMoreClickListener mListener;
	private int mPos;
	/***
	 * 屏幕尺寸
	 */
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager;
	private Animation animLike;

	private String userId;
	private BaseInfoStruct baseInfoStruct;
	private DisplayImageOptions mDisOptions;
	// 喜欢的人
	ArrayList<User> likeUsers;
	private String bearId;
	private ArrayList<CommonData> objs;
	// 活动动态类型
	private int actType;

	/**
	 * Builds every shared piece once: the inflater, the popup and its buttons, the image options,
	 * the screen metrics, the like animation and the current user id. All rows share the one
	 * popup.
	 */
	public MainActionAdapter(Context context, int textViewResourceId,
			ArrayList<CommonData> objs) {
		super(context, textViewResourceId, objs);
		this.context = context;
		this.objs = objs;

		viewMap = new HashMap<Integer, View>();

		// The pattern must exist before getView or changeText run, because both match comment and
		// content text against it.
		mPattern = MainPageActivity.buildPattern(
				MyApplication.defaultExpressionName, "(");

		baseInfoStruct = new BaseInfoStruct();
		inflater = LayoutInflater.from(context);
		// The popup is inflated once and reused for every row. Its like and comment buttons route
		// back to this adapter's onClick.
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		popWind = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
		btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
		btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		// The signed-in user's id comes from the "settings" preferences, with an empty default.
		// isLike uses it to choose the like or unlike background.
		SharedPreferences pf = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		userId = pf.getString("user_id", "");

		// One placeholder drawable stands in for loading, empty-URI and failed images. Bitmaps are
		// cached in memory and on disk, and RGB_565 keeps two bytes per pixel.
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// A background drawable is set so the popup draws nothing behind its own layout. Outside
		// touches are not handled by the popup because outside-touchable is false.
		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true);
		// ture 外面可以获取焦点
		popWind.setOutsideTouchable(false);
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		// 添加pop窗口关闭事件
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// The display metrics are filled here so that onClick can scale its popup offset by
		// density.
		mMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
		animLike = AnimationUtils.loadAnimation(context,
				R.anim.like_scale_anim);
		// When the scale animation ends the overlay is hidden again, so it shows only while the
		// animation plays.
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
	 * Replaces the struct created in the constructor.
	 */
	public void setBaseInfoStruct(BaseInfoStruct baseInfoStruct) {
		this.baseInfoStruct = baseInfoStruct;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * An item of null maps to -1, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so that row is
	 * never recycled. A type of 3 maps to pool 3. A type of 9 falls outside 0 to 7 and maps to
	 * pool 0. Pools must match getView's branching, so a recycled view always carries the holder
	 * class its layout was built with.
	 */
	@Override
	public int getItemViewType(int position) {
		CommonData mes = objs.get(position);
		if (mes == null) {
			return -1;
		}
		// Types outside the pool range share pool 0, which gets the fallback row below.
		int type = mes.getBearobj_type();
		return (type >= 0 && type < getViewTypeCount()) ? type : 0;
	}

	/**
	 * Allows eight recycle pools, numbered 0 to 7. getItemViewType clamps any type into this
	 * range.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Branches on the bear-object type. Type 3 builds an essay row, type 1 a person row and type 2
	 * a collection row. Each branch reuses convertView's holder if one exists, otherwise it
	 * inflates the layout and caches the child views in a new holder. A null item or any other
	 * type skips binding and ends at the fallback near the end.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("objs size = " + objs.size());
		// This per-call clock reading is what the relative dates in every branch are measured
		// against.
		long currentTime = System.currentTimeMillis();
		CommonData mes = objs.get(position);
		/*********************** 用户 **********************************/
		int bearType = 0;
		BearObj bearObj = null;
		if (mes != null) {
			bearObj = mes.getBearobj();
			bearType = mes.getBearobj_type();
			if (bearObj != null) {
				likeUsers = bearObj.getLike_users();
			} else {
				Log.i("test", "bearObj是空的");
			}
		}

		if (bearType == TYPE_ESSAY) {
			HolderEssay holderEssay = null;
			// Listeners that depend only on views, not on the item, are attached once here. They
			// read their data from view tags that are re-set on every bind.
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
				// This reads the User tagged onto the view in the like section below, so it always
				// opens the most recently bound liker.
				holderEssay.tvLikeUser.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						Intent intent = new Intent(context,
								UserInfoActivity.class);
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
				holderEssay.btnMore.setOnClickListener(this);
				convertView.setTag(holderEssay);
			} else {
				holderEssay = (HolderEssay) convertView.getTag();
			}
			// A copy of the action member is captured in a new listener on each bind. A recycled
			// row therefore opens the profile of its current item, not an earlier one.
			if (mes != null && mes.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(mes.getAction_member().getUser_avatar());
				user0.setUser_id(mes.getAction_member().getUser_id());
				user0.setUser_name(mes.getAction_member().getUser_name());
				holderEssay.ivAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						intent.putExtra("other", user0);
						context.startActivity(intent);
					}
				});
			}

			// This reads the User set as the tag a few lines below. The listener is re-created on
			// every bind.
			holderEssay.tvUsername.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);

				}
			});
			/****************************** essay title ******************************/
			ImageView iv = holderEssay.ivAvatar;
			// iv is the same view as ivAvatar, so its tag is the User first and then the avatar
			// URL string. Avatar clicks rely on the captured user0 instead of this tag.
			if (mes.getAction_member() != null) {
				holderEssay.tvUsername.setText(mes.getAction_member()
						.getUser_name() + "");
				User user = new User();
				user.setUser_avatar(mes.getAction_member().getUser_avatar());
				user.setUser_id(mes.getAction_member().getUser_id());
				user.setUser_name(mes.getAction_member().getUser_name());
				holderEssay.tvUsername.setTag(user);
				holderEssay.ivAvatar.setTag(user);
				// The avatar path from the server is appended to a fixed base address to form the
				// full image URL.
				String avater = "http://www.app-server.example/" + mes.getAction_member().getUser_avatar();
				iv.setTag(avater);
				ImageLoader.getInstance().displayImage(avater, iv,
						mDisOptions);
			}
			// The row position is stored on the more button. onClick reads it back to know which
			// item's menu is being opened.
			holderEssay.btnMore.setTag(position);
			// All three picture slots are hidden first. A recycled row then shows only the
			// pictures the current item has.
			holderEssay.ivPic0.setVisibility(View.GONE);
			holderEssay.ivPic1.setVisibility(View.GONE);
			holderEssay.ivPic2.setVisibility(View.GONE);
			/*******************************
			 * essay content
			 ******************************/
			if (bearObj != null) {
				SpannableStringBuilder spannableString = changeText(bearObj
						.getContent());
				holderEssay.tvContent.setText(spannableString);
				if (bearObj.getImages() != null) {
					ArrayList<ImageBean> imgUrls = bearObj.getImages();
					ArrayList<ImageView> imgs = new ArrayList<ImageView>();
					imgs.add(holderEssay.ivPic0);
					imgs.add(holderEssay.ivPic1);
					imgs.add(holderEssay.ivPic2);
					// urls holds every image, but only the first three get a view. For example,
					// with five images urls has length 5 and slots 0 to 2 are shown. Tapping slot
					// 1 opens the pager at index 1 of all 5.
					final String[] urls = new String[imgUrls.size()];
					for (int i = 0; i < imgUrls.size(); i++) {
						String imageUrl = "http://www.app-server.example/"
								+ imgUrls.get(i).getImage();
						urls[i] = imageUrl;
						if (i >= imgs.size()) {
							continue;
						}
						imgs.get(i).setTag(imageUrl);
						imgs.get(i).setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrl,
								imgs.get(i), mDisOptions);
						final int index = i;
						// This stores the same URL already written at the top of this pass.
						urls[i] = imageUrl;
						imgs.get(i).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent imageIt = new Intent(context,
												ImagePagerActivity.class);
										imageIt.putExtra("image_index", index);
										imageIt.putExtra("image_urls",
												urls);
										context.startActivity(imageIt);
									}
								});
					}
				}

			}
			/*******************************
			 * essay 赞过的
			 ******************************/
			if (bearObj != null) {
				// The last user in the list is named, followed by the count. One liker shows "1",
				// and three likers show "等 3". An empty list hides the like bar and resets its
				// text.
				if (bearObj.getLike_users() != null) {
					if (bearObj.getLike_users().size() > 0) {
						holderEssay.llLike.setVisibility(View.VISIBLE);
						int lastUserIndex = bearObj.getLike_users().size() - 1;
						User user = bearObj.getLike_users().get(
								lastUserIndex);
						holderEssay.tvLikeUser.setText(user.getUser_name() + "");
						holderEssay.tvLikeUser.setTag(user);
						if (bearObj.getLike_users().size() == 1) {
							holderEssay.tvLikeNum.setText(bearObj
									.getLike_users().size() + "");
						} else {
							holderEssay.tvLikeNum.setText("等 "
									+ bearObj.getLike_users().size());
						}
					} else {
						holderEssay.llLike.setVisibility(View.GONE);
						holderEssay.tvLikeUser.setText("");
						holderEssay.tvLikeNum.setText("0");
					}
				}
			}
			/*******************************
			 * essay 位置
			 ******************************/
			if (bearObj != null) {
				if (bearObj.getLocation() != null) {
					holderEssay.tvLocation.setText(""
							+ bearObj.getLocation());
				} else {
					holderEssay.tvLocation.setText("");
				}

			}

			/*******************************
			 * essay 评论
			 ******************************/
			holderEssay.llCommentLayout.removeAllViews();
			if (bearObj != null) {
				if (bearObj.getReviews() != null) {
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; i < comments.size(); i++) {
						final Comment comment = comments.get(i);
						SpanTextView viewCom = new SpanTextView(context);
						String reSay = "";
						String toUser = "";
						// Without reply-target info, reSay stays empty here. With a target, it is
						// ":" for an empty name or the reply string otherwise.
						if (comment.getTo_user_info() != null) {
							toUser = comment.getTo_user_info().getUser_name();
							if (TextUtils.isEmpty(toUser)) {
								reSay = ":";
							} else {
								reSay = context.getString(R.string.resay);
							}
						}
						// Four text pieces are passed: commenter name, separator, reply target and
						// content. The switch treats pos 0 as the commenter and pos 2 as the reply
						// target, matching that order. Each opens the matching user's profile.
						viewCom.setText(MyApplication.mSmileyToRes, mPattern,
								new OnTextListener() {

									@Override
									public void onClickText(View v,
											String tag, int pos) {
										switch (pos) {
										case 0:
											Intent it = new Intent(context,
													UserInfoActivity.class);
											it.putExtra("other",
													comment.getUser_info());
											context.startActivity(it);
											break;
										case 2:
											Intent it2 = new Intent(context,
													UserInfoActivity.class);
											it2.putExtra("other",
													comment.getTo_user_info());
											context.startActivity(it2);
											break;
										default:
											break;
										}
									}
								},
								comment.getUser_info().getUser_name() + "",
								reSay, toUser,
								" " + comment.getComment_content());
						holderEssay.llCommentLayout.addView(viewCom);
					}
				}
			}
			// The action time is shown relative to the clock reading taken at the top of getView.
			String relativeTime = DateUtils.getRelativeTime(
					Long.valueOf(mes.getAction_time()), currentTime);
			holderEssay.tvDate.setText(relativeTime);

		} else if (bearType == TYPE_MAN) {
			// Person rows show the actor plus a one-line action text. They have no pictures, likes
			// or comments.
			HolderMan holderMan = null;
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

			// Reads the User tagged on the name view further down, so it opens the member bound at
			// that time.
			holderMan.tvUsername.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);

				}
			});
			if (mes != null && mes.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(mes.getAction_member().getUser_avatar());
				user0.setUser_id(mes.getAction_member().getUser_id());
				user0.setUser_name(mes.getAction_member().getUser_name());
				holderMan.ivAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						intent.putExtra("other", user0);
						context.startActivity(intent);
					}
				});
			}

			/********************************* 人title **********************************/
			ImageView iv = holderMan.ivAvatar;
			// As in the essay branch, the avatar view's tag ends up as the URL string after
			// holding the User.
			if (mes.getAction_member() != null) {
				holderMan.tvUsername.setText(mes.getAction_member().getUser_name()
						+ "");
				User user = new User();
				user.setUser_avatar(mes.getAction_member().getUser_avatar());
				user.setUser_id(mes.getAction_member().getUser_id());
				user.setUser_name(mes.getAction_member().getUser_name());
				holderMan.tvUsername.setTag(user);
				holderMan.ivAvatar.setTag(user);
				String avater = "http://www.app-server.example/"
						+ mes.getAction_member().getUser_avatar();
				iv.setTag(avater);
				ImageLoader.getInstance().displayImage(avater, iv,
						mDisOptions);
			}
			/********************************* 人 **********************************/
			if (bearObj != null) {
				// Only a follow action, type 3, gets text. The text reads as an empty first piece,
				// the follow string plus a space, and the followed member's name. A tap on piece 2
				// opens that member's profile. Other action types clear the text.
				if (mes.getAction_type() == ACTON_TYPE_ATTENTION) {
					final User member = bearObj.getMember();
					String act = context.getString(R.string.action_attention);
					holderMan.tvContent.setText(MyApplication.mSmileyToRes,
							mPattern, new OnTextListener() {

								@Override
								public void onClickText(View v, String tag,
										int pos) {
									switch (pos) {
									case 2:
										Intent intent = new Intent(context,
												UserInfoActivity.class);
										intent.putExtra("other", member);
										context.startActivity(intent);
										break;
									default:
										break;
									}
								}
							}, "", act + " ", bearObj.getMember().getUser_name());
				} else {
					holderMan.tvContent.setText("");
				}
				// In this branch the date and location are set only inside the bear-object check.
				// A null bear object leaves the previous values on a recycled row.
				String relativeTime = DateUtils.getRelativeTime(
						Long.valueOf(mes.getAction_time()), currentTime);
				holderMan.tvDate.setText(relativeTime);
				if(bearObj.getLocation()!=null){
					holderMan.tvLocation.setText("" + bearObj.getLocation());
				}else{
					holderMan.tvLocation.setText("");
				}
			}

		} else if(bearType == TYPE_COLLCTION){
			// Collection rows show a description with a detail link, one main picture from the
			// newest item, up to six item thumbnails, likes and comments.
			HolderCollection holderCol = null;
			if (convertView == null) {
				holderCol = new HolderCollection();
				convertView = inflater.inflate(R.layout.row_action_collection, null);
				holderCol.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderCol.tvUsername = (TextView) convertView
						.findViewById(R.id.tv_username);
				holderCol.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content_xxx);
				holderCol.ivPic = (ImageView)convertView.findViewById(R.id.iv_front);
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
						User user = (User) v.getTag();
						Intent intent = new Intent(context,
								UserInfoActivity.class);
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
				// 跳转详情
				holderCol.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
				// The detail link reads the Collection stored as its tag. The tag is set, or
				// cleared to null, each time a row is bound.
				holderCol.tvMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Collection col = (Collection) v.getTag();
						Intent intent = new Intent(context,
								CollectionDetailsActivity.class);
						intent.putExtra("collection", col);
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
					User user = (User) v.getTag();
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("other", user);
					context.startActivity(intent);

				}
			});
			if (mes != null && mes.getAction_member() != null) {
				final User user0 = new User();
				user0.setUser_avatar(mes.getAction_member().getUser_avatar());
				user0.setUser_id(mes.getAction_member().getUser_id());
				user0.setUser_name(mes.getAction_member().getUser_name());
				holderCol.ivAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						intent.putExtra("other", user0);
						context.startActivity(intent);
					}
				});
			}

			/****************************** essay title ******************************/
			ImageView iv = holderCol.ivAvatar;
			// As in the other branches, the name view keeps the User tag, while the avatar view's
			// tag ends as the URL.
			if (mes.getAction_member() != null) {
				holderCol.tvUsername.setText(mes.getAction_member()
						.getUser_name() + "");
				User user = new User();
				user.setUser_avatar(mes.getAction_member().getUser_avatar());
				user.setUser_id(mes.getAction_member().getUser_id());
				user.setUser_name(mes.getAction_member().getUser_name());
				holderCol.tvUsername.setTag(user);
				holderCol.ivAvatar.setTag(user);
				String avater = "http://www.app-server.example/"
						+ mes.getAction_member().getUser_avatar();

				iv.setTag(avater);
				ImageLoader.getInstance().displayImage(avater, iv,
						mDisOptions);
			}
			holderCol.btnMore.setTag(position);
			/*******************************
			 * essay content
			 ******************************/
			if (bearObj != null) {
				// When collection info is present, its description is shown with smileys, and the
				// detail link gets the collection as its tag and is made visible. Otherwise the
				// link is hidden, its tag cleared and the text emptied.
				if(bearObj.getCollection_info()!=null){
					Collection collection = bearObj.getCollection_info();
					holderCol.tvMore.setTag(collection);
					holderCol.tvMore.setVisibility(View.VISIBLE);
					SpannableStringBuilder spannableString = changeText(collection
							.getCollection_des() + "");
					holderCol.tvContent.setText(spannableString);

				} else {
					holderCol.tvMore.setTag(null);
					holderCol.tvMore.setVisibility(View.GONE);
					holderCol.tvContent.setText("");
				}
				
			}
			// Every picture slot is hidden before binding. Only slots that receive an image below
			// become visible again.
			holderCol.ivPic.setVisibility(View.GONE);
			holderCol.ivPic0.setVisibility(View.GONE);
			holderCol.ivPic1.setVisibility(View.GONE);
			holderCol.ivPic2.setVisibility(View.GONE);
			holderCol.ivPic3.setVisibility(View.GONE);
			holderCol.ivPic4.setVisibility(View.GONE);
			holderCol.ivPic5.setVisibility(View.GONE);
			if(bearObj!=null){
				
				ActionItem newItem = bearObj.getNew_item();
				final ArrayList<BaseItem> items = bearObj.getItems();
				String[] imageUrls;
				// The pager array has slot 0 for the newest item's image, then one slot per item,
				// capped at six. Four items give 5 slots, 0 to 4. Eight items give 7 slots, with
				// items 0 to 5 in slots 1 to 6. Items without an image leave their slot null.
				if(items.size()<6){
					imageUrls = new String[items.size()+1];
				}else{
					imageUrls = new String[7];
				}
				// Slot 0 is an empty string when there is no newest item or it has no image. Item
				// slots then start at 1.
				if(newItem!=null){
					if(newItem.getItem_image()!=null&&newItem.getItem_image().size()>0){
						imageUrls[0] = "http://www.app-server.example/" + newItem.getItem_image().get(0).getImage();
					}else{
						imageUrls[0] = "";
					}
				}else{
					imageUrls[0] = "";
				}
				// The i < imageUrls.length - 1 test stops writing once the six item slots are
				// full, so index i+1 stays inside the array.
				for(int i=0;i<items.size();i++){
					if(items.get(i)!=null&&items.get(i).getItem_image().size()>0&&i<imageUrls.length-1){
						ImageBean imgeBean = items.get(i).getItem_image().get(0);
						if(imgeBean!=null){
							imageUrls[i+1] = "http://www.app-server.example/" + imgeBean.getImage();
						}
					}
				}
				
				// main photo
				if(newItem!=null){
					if(newItem.getItem_image()!=null){
						ArrayList<ImageBean> newImage = newItem.getItem_image();
						if(newImage.size()>0){
							String newImageUrl = "http://www.app-server.example/"
									+ newImage.get(0).getImage();
							holderCol.ivPic.setTag(newImageUrl);
							holderCol.ivPic.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(newImageUrl,
									holderCol.ivPic, mDisOptions);
							holderCol.ivPic.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent imageIt = new Intent(context,
											ImagePagerActivity.class);
									imageIt.putExtra("image_index", 0);
									//收集详情图片
									imageIt.putExtra("image_type", 0);
									imageIt.putExtra("image_urls",
											imageUrls);
									context.startActivity(imageIt);
								}
							});
						}
					}
				}
				// sub photo
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderCol.ivPic0);
				imgs.add(holderCol.ivPic1);
				imgs.add(holderCol.ivPic2);
				imgs.add(holderCol.ivPic3);
				imgs.add(holderCol.ivPic4);
				imgs.add(holderCol.ivPic5);
				for(int i=0;i<items.size();i++){
					if(items.get(i)!=null&&items.get(i).getItem_image().size()>0&&i<imgs.size()){
						ImageBean imgeBean = items.get(i).getItem_image().get(0);
						String imageUrl = "http://www.app-server.example/"
								+ imgeBean.getImage();
						imgs.get(i).setTag(imageUrl);
						imgs.get(i).setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrl,
								imgs.get(i), mDisOptions);
						final int index = i+1;
						imgs.get(i).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent imageIt = new Intent(context,
										ImagePagerActivity.class);
								imageIt.putExtra("image_index", index);
								imageIt.putExtra("image_urls",
										imageUrls);
								context.startActivity(imageIt);
							}
						});
					}
				}	
			}
			/*******************************
			 * essay 赞过的
			 ******************************/
			if (bearObj != null) {
				// Same like summary as the essay row: the last liker's name, then "1" for a single
				// liker or "等 N" for more.
				if (bearObj.getLike_users() != null) {
					if (bearObj.getLike_users().size() > 0) {
						holderCol.llColLike.setVisibility(View.VISIBLE);
						int lastUserIndex = bearObj.getLike_users().size() - 1;
						User user = bearObj.getLike_users().get(
								lastUserIndex);
						holderCol.tvLikeUser.setText(user.getUser_name() + "");
						holderCol.tvLikeUser.setTag(user);
						if (bearObj.getLike_users().size() == 1) {
							holderCol.tvLikeNum.setText(bearObj
									.getLike_users().size() + "");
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
			}
			/*******************************
			 * essay 位置
			 ******************************/
			if (bearObj != null) {
				if (bearObj.getLocation() != null) {
					holderCol.tvLocation.setText(""
							+ bearObj.getLocation());
				} else {
					holderCol.tvLocation.setText("");
				}

			}

			/*******************************
			 * essay 评论
			 ******************************/
			holderCol.llCommentLayout.removeAllViews();
			if (bearObj != null) {
				if (bearObj.getReviews() != null) {
					ArrayList<Comment> comments = bearObj.getReviews();
					for (int i = 0; i < comments.size(); i++) {
						final Comment comment = comments.get(i);
						SpanTextView viewCom = new SpanTextView(context);
						// Here reSay starts as ":", so a comment with no reply target still gets a
						// colon after the commenter. Essay rows use an empty string in that case.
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
						viewCom.setText(MyApplication.mSmileyToRes, mPattern,
								new OnTextListener() {

									@Override
									public void onClickText(View v,
											String tag, int pos) {
										switch (pos) {
										case 0:
											Intent it = new Intent(context,
													UserInfoActivity.class);
											it.putExtra("other",
													comment.getUser_info());
											context.startActivity(it);
											break;
										case 2:
											Intent it2 = new Intent(context,
													UserInfoActivity.class);
											it2.putExtra("other",
													comment.getTo_user_info());
											context.startActivity(it2);
											break;
										default:
											break;
										}
									}
								},
								comment.getUser_info().getUser_name() + "",
								reSay, toUser,
								" " + comment.getComment_content());
						holderCol.llCommentLayout.addView(viewCom);
					}
				}
			}
			String relativeTime = DateUtils.getRelativeTime(
					Long.valueOf(mes.getAction_time()), currentTime);
			holderCol.tvDate.setText(relativeTime);
			
		}
		// Reached by null items and by types other than 1 to 3. Such a row gets the person layout
		// with nothing bound. A recycled view is returned as it was.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_action_man, null);
		}
		return convertView;
	}

	/**
	 * Returns true when any user in the list has the signed-in user's id. A null or empty list, or
	 * an empty stored id, gives false. Integer.parseInt throws if the stored id is not a decimal
	 * number.
	 */
	private boolean isLike(ArrayList<User> users) {

		if (users == null || users.size() == 0) {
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

	class Holder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDate;
	}

	/**
	 * Cached child views of a person row, stored as the row's tag.
	 */
	class HolderMan {
		TextView tvLocation;
		ImageView ivAvatar;
		TextView tvUsername;
		SpanTextView tvContent;
		TextView tvDate;
	}

	/**
	 * Cached child views of an essay row. Its three picture slots map to the first three images.
	 */
	class HolderEssay {
		TextView tvLocation;
		Button btnMore;
		ImageView ivAvatar;
		TextView tvDate;
		TextView tvUsername;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		TextView tvContent;
		LinearLayout llCommentLayout;
		LinearLayout llLike;
		SpanTextView tvLikeUser;
		TextView tvLikeNum;
		

	}
	
	/**
	 * Cached child views of a collection row. ivPic is the main picture, and ivPic0 to ivPic5 are
	 * the item thumbnails.
	 */
	class HolderCollection{
		TextView tvLocation;
		Button btnMore;
		TextView tvMore; //跳转
		ImageView ivAvatar;
		ImageView ivPic;
		LinearLayout llColLike;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
		ImageView ivPic4;
		ImageView ivPic5;
		TextView tvLikeNum;
		TextView tvLikeUser;
		LinearLayout llCommentLayout;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDate;
	
	}

	class MsgHolder {
		LinearLayout layout;
		ImageView ivAvatar;
		TextView tvMsgNum;
	}

	/**
	 * A null input is treated as empty. Each pattern match is looked up in the smiley map, and the
	 * matched range is covered with that drawable as an image span, so the code text stays
	 * underneath the picture. The lookup result is unboxed to int, so the map must hold every code
	 * the pattern can match.
	 */
	private SpannableStringBuilder changeText(String content) {
		Log.e("aaaa", "content:" + content);
		if(content==null){
			content = "";
		}
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				content);
		Matcher matcher = mPattern.matcher(content);
		// replace each matched smiley code with its image
		while (matcher.find()) {
			final int resId = MyApplication.mSmileyToRes.get(matcher.group());
			spannableString.setSpan(new ImageSpan(context, resId),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return spannableString;

	}

	/**
	 * The type is 0 for like and 1 for comment. The position comes from the more button's tag on
	 * the row whose menu was opened.
	 */
	public interface OnActionMoreClickListener {
		public void onActionClick(int type, int position);

	}

	/**
	 * The more button toggles the popup. When opening, it stores the row position on both popup
	 * buttons and picks the like or unlike background from isLike. The like button plays its
	 * animation, reports type 0 at once and dismisses the popup after 1000 ms so the animation can
	 * be seen. The comment button dismisses at once and reports type 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			popWind.dismiss();
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		case R.id.btn_row_essay_more:
			// A tap while the popup is showing only closes it, so the same button toggles the
			// menu.
			if (popWind.isShowing()) {
				popWind.dismiss();
				return;
			}
			int pos = (Integer) v.getTag();
			mPos = pos;
			btnLike.setTag(pos);
			btnComment.setTag(pos);
			ArrayList<User> likeUser = null;
			if (objs.get(pos).getBearobj() != null) {
				likeUser = objs.get(pos).getBearobj().getLike_users();
			}
			boolean isLike = isLike(likeUser);
			btnLikeAnim.setVisibility(View.GONE);
			if (isLike) {
				btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
			} else {
				btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
			}
			// Places the popup 166 dip to the left of the button and lifts it by the button's
			// height plus 20 px, roughly level with the row. At a density of 2.0 the x offset is
			// -332 px.
			popWind.showAsDropDown(v, (int) (-mMetrics.density * 166),
					-v.getHeight() - 20);

			break;

		default:
			break;
		}
	}

	/**
	 * Must be called before either popup button is tapped, because onClick calls this listener
	 * directly.
	 */
	public void setListener(OnActionMoreClickListener listener) {
		mListener = listener;
	}
	
	public void recycle(){
	}

}
