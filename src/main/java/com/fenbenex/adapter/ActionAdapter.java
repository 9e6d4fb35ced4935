/*
 * Binds a list of CommonData feed entries to list rows, choosing one of three layouts from each
 * entry's bearobj type: essays with up to three pictures, likes and comments; follow-style user
 * actions; and collections with a lead picture, six thumbnails, likes and comments. Other types
 * get an empty View. Rows store User, Collection or position objects as view tags, so click
 * listeners created once per inflated row can read the current entry back after recycling. The
 * more button of essay and collection rows opens one shared popup, whose like and comment buttons
 * send the stored position to the OnActionMoreClickListener given to setListener. Emoticon tokens
 * are turned into images with a pattern built once in the constructor.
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.MainActivity;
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
 * The adapter is also the click listener for the popup's like and comment buttons and for each
 * row's more button; onClick tells them apart by view id.
 */
public class ActionAdapter extends ArrayAdapter<CommonData> implements
		OnClickListener {

	class Holder {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDate;
	}

	/**
	 * 采集内容
	 *
	 */
	class HolderCollection {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDate;
		TextView tvLocation;
		/**
		 * ivPic shows the first image of the collection's newest item; ivPic0 to ivPic5 show the
		 * first image of up to six items, in list order.
		 */
		ImageView ivPic;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
		ImageView ivPic4;
		ImageView ivPic5;
		LinearLayout llColLike;
		TextView tvLikeUser;
		TextView tvLikeNum;
		Button btnMore;
		LinearLayout llCommentLayout;
		/**
		 * Tagged with the row's Collection at bind time; its listener opens the collection details
		 * screen.
		 */
		TextView tvMore;
	}

	/**
	 * 文章类容
	 * 
	 */
	class HolderEssay {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		TextView tvDate;
		TextView tvLocation;
		/**
		 * Only the first three essay images get a view; further ones appear only in the URL array
		 * passed to the image pager.
		 */
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		LinearLayout llLike;
		/**
		 * Its tag holds the User shown as the liker, which the click listener reads.
		 */
		SpanTextView tvLikeUser;
		TextView tvLikeNum;
		Button btnMore;
		LinearLayout llCommentLayout;
	}

	/**
	 * 关注等用户动态
	 *
	 */
	class HolderMan {
		ImageView ivAvatar;
		TextView tvUsername;
		/**
		 * A SpanTextView, so the followed member's name inside the sentence can be tapped.
		 */
		SpanTextView tvContent;
		TextView tvDate;
		TextView tvLocation;
	}

	class MsgHolder {
		ImageView ivAvatar;
		TextView tvMsgNum;
		LinearLayout layout;
	}

	private Context context;
	private ArrayList<CommonData> objs;
	private Map<Integer, View> viewMap;
	private XPullListView listView;
	private static int TAG_USER_NAME = 1;
	private BaseInfoStruct baseInfoStruct;
	/**
	 * bearobj_type values that pick the row layout; getItemViewType uses 1 to 3 directly as
	 * view-type ids, so they must stay below getViewTypeCount.
	 */
	private static int TYPE_MAN = 1;
	private static int TYPE_COLLCTION = 2;
	private static int TYPE_ESSAY = 3;
	/**
	 * Compared with action_type, not bearobj_type, so sharing the value 3 with TYPE_ESSAY causes
	 * no clash.
	 */
	private static int ACTON_TYPE_ATTENTION = 3;
	private static int TYPE_ESSAY_ASK_FRO_ATTENTION = 4;
	private long currentTime;

	private LayoutInflater inflater;
	private WindowManager mWindowManager;
	private DisplayMetrics mMetrics;
	/**
	 * Read once from the private "settings" preferences; it is empty when no id is stored, and
	 * isLike then reports nothing as liked.
	 */
	private String userId;
	private OnActionMoreClickListener mListener;
	/**
	 * The popup's buttons are shared by all rows; their tags are set to the row position each time
	 * the popup is opened.
	 */
	private Button btnLike;
	private Button btnComment;
	private PopupWindow popWind;
	private int mPos;
	/**
	 * Used both by changeText and by the SpanTextView comment rows, so both recognize the same
	 * emoticon tokens.
	 */
	private Pattern mPattern;
	private int actType;
	/**
	 * Overwritten on each bind that has a bearObj, so it holds the like list of whichever row was
	 * bound last.
	 */
	ArrayList<User> likeUsers;
	/**
	 * Overlay shown when like is tapped; animLike's end callback hides it again.
	 */
	private Button btnLikeAnim;
	private Animation animLike;
	private String bearId;

	/**
	 * Builds everything the rows share, once: the emoticon pattern, the more-popup and its
	 * buttons, image display options, the screen metrics used to place the popup, and the like
	 * animation. The popup is also handed to the list view through setPopWind.
	 */
	@SuppressWarnings("deprecation")
	public ActionAdapter(Context context, int textViewResourceId,
			ArrayList<CommonData> objects, XPullListView listView) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objs = objects;
		this.listView = listView;
		viewMap = new HashMap<Integer, View>();
		mPattern = MainActivity.buildPattern(
				MyApplication.defaultExpressionName, "(");
		baseInfoStruct = new BaseInfoStruct();
		inflater = LayoutInflater.from(context);

		// Inflated without a parent because it lives in a PopupWindow, not in the list.
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// The last argument false makes the popup not focusable.
		popWind = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
		btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
		btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);

		// MODE_PRIVATE limits the preferences file to this app.
		SharedPreferences ref = context.getSharedPreferences(
				"settings", context.MODE_PRIVATE);
		userId = ref.getString("user_id", "");

		// One options object serves every avatar and picture: the same placeholder while loading,
		// for an empty URI and on failure, with memory and disk caching, and RGB_565 decoding,
		// which uses two bytes per pixel instead of four.
		mDisOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true);
		// Outside touches do not close the popup; onClick closes it through the more-button
		// toggle, the comment button, or the delayed close after a like.
		popWind.setOutsideTouchable(false);
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		this.listView.setPopWind(popWind);
		popWind.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});


		// Metrics are read once; onClick uses density to turn the -166 dp horizontal popup offset
		// into pixels.
		mMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mMetrics);

		// The listener hides btnLikeAnim when the scale animation ends, so the overlay is visible
		// only while it plays.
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
				btnLikeAnim.setVisibility(View.GONE);
			}
		});
	}

	public void setBaseInfoStruct(BaseInfoStruct struct) {
		this.baseInfoStruct = struct;
	}

	/**
	 * 设置当前时间
	 */
	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * Maps each entry to a recycling pool. bearobj_type 1, 2 or 3 is returned as is, any other
	 * value returns 0 (e.g. type 5 gives 0), and a null entry returns -1, which AdapterView treats
	 * as a type whose views are not recycled.
	 */
	@Override
	public int getItemViewType(int position) {
		CommonData message = objs.get(position);
		// 用bearobj_type来判断内容是Essay还是Collection还是Man
		if (message == null) {
			return -1;
		}
		// Other types share pool 0 and get an empty placeholder view.
		int type = message.getBearobj_type();
		return (type >= TYPE_MAN && type <= TYPE_ESSAY) ? type : 0;

	}

	/**
	 * Four pools: 0 for the empty placeholder and 1 to 3 for the three layouts; this count must
	 * stay above the largest type getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {

		return 4;
	}

	/**
	 * Picks the branch from bearobj_type, inflates and fills a holder or reuses the one stored in
	 * the recycled view's tag, then binds the entry's data. Because getItemViewType keeps the
	 * types in separate pools, a recycled convertView has the same layout as the branch, which
	 * makes the holder cast valid.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("ActionAdapter", "position=" + position + ",loadState="
				+ listView.getLoadState());
		// 滑到最后一行时加载更多
		if (position == getCount() - 1
				&& listView.getLoadState() == XPullListView.LOADING_ABLE) {
			// onLoadMore fires only while the list reports LOADING_ABLE, and setLoading is called
			// immediately after it.
			listView.getOnRefreshListener().onLoadMore();
			listView.setLoading();
		}

		// This local shadows the field set by setCurrentTime; all dates below use it.
		long currentTime = System.currentTimeMillis();
		CommonData message = objs.get(position);
		BearObj bearObj = null;

		// A null entry leaves bearType at 0, so none of the three branches runs and convertView
		// goes straight to the placeholder check at the end.
		int bearType = 0;
		if (message != null) {
			bearObj = message.getBearobj();
			bearType = message.getBearobj_type();
			if (bearObj != null) {
				likeUsers = bearObj.getLike_users();
			}

		}

		if (bearType == TYPE_ESSAY) {
			HolderEssay holderEssay;
			// 如果convertView为空则视为不可复用。这时对它进行赋值。
			// 并把它的各个控件取出，放到holder类中集中管理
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
				// Attached once per inflated row; it reads the User tag set at bind time, so after
				// recycling it opens the liker shown for the current entry.
				holderEssay.tvLikeUser
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = (User) v.getTag();
						Intent i = new Intent(context,
								UserInfoActivity.class);
						i.putExtra("other", user);
						context.startActivity(i);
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
				// Routes to this adapter's onClick; the row position is stored on the button on
				// every bind.
				holderEssay.btnMore.setOnClickListener(this);

				convertView.setTag(holderEssay);
			} else {
				holderEssay = (HolderEssay) convertView.getTag();
			}

			// A new listener holding a fresh User copy replaces the one from the previous entry
			// whenever the row is rebound.
			if (message != null && message.getAction_member() != null) {
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderEssay.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent i = new Intent(context, UserInfoActivity.class);
						i.putExtra("other", user);
						context.startActivity(i);

					}
				});
			}

			// Reads the User tag set below, so it opens the member this row was last bound to.
			holderEssay.tvUsername.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = (User) v.getTag();
					Intent i = new Intent(context, UserInfoActivity.class);
					i.putExtra("other", user);
					context.startActivity(i);
				}
			});

			// iv is the same view as ivAvatar, so the User tag set on ivAvatar is replaced by the
			// avatar URL string; the avatar click uses the User captured by its listener, not the
			// tag.
			ImageView iv = holderEssay.ivAvatar;
			if (message.getAction_member() != null) {
				holderEssay.tvUsername.setText(message.getAction_member()
						.getUser_name()
						+ "");
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderEssay.tvUsername.setTag(user);
				holderEssay.ivAvatar.setTag(user);
				String avatarUrl = "http://www.photos.example/"
						+ message.getAction_member().getUser_avatar();
				iv.setTag(avatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, iv, mDisOptions);
			}

			holderEssay.btnMore.setTag(Integer.valueOf(position));
			// All three pictures are hidden first and only those this entry has are shown again,
			// so a recycled row never keeps extra pictures from its previous entry.
			holderEssay.ivPic0.setVisibility(View.GONE);
			holderEssay.ivPic1.setVisibility(View.GONE);
			holderEssay.ivPic2.setVisibility(View.GONE);

			// changeText treats null content as empty text.
			SpannableStringBuilder builder = changeText(bearObj != null ? bearObj
					.getContent() : null);

			holderEssay.tvContent.setText(builder);

			if (bearObj != null && bearObj.getImages() != null) {
				ArrayList<ImageBean> imgUrls = bearObj.getImages();
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderEssay.ivPic0);
				imgs.add(holderEssay.ivPic1);
				imgs.add(holderEssay.ivPic2);
				// Sized to every image while only three get a view. With 5 images, urls holds all
				// 5 URLs, ivPic0 to ivPic2 show images 0 to 2, and tapping ivPic1 opens the pager
				// at index 1 with all 5 URLs.
				final String[] urls = new String[imgUrls.size()];

				for (int i = 0; i < imgUrls.size(); i++) {
					String imageUrl = "http://www.photos.example/"
							+ imgUrls.get(i).getImage();
					if (i >= imgs.size()) {
						urls[i] = imageUrl;
						continue;
					}
					imgs.get(i).setTag(imageUrl);
					imgs.get(i).setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imageUrl,
							imgs.get(i), mDisOptions);
					
					// Copied into a final local so each picture's listener opens the pager at its
					// own index.
					final int index = i;
					urls[i] = imageUrl;
					imgs.get(i).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							 Intent i = new Intent(context,
							 ImagePagerActivity.class);
							 i.putExtra("image_index",
							 index);
							 i.putExtra("image_urls",
							 urls);
							 context.startActivity(i);
						}
					});
				}

			}
			// When like_users is null, none of the like views is updated.
			if (bearObj != null && bearObj.getLike_users() != null) {

				if (bearObj.getLike_users().size() > 0) {
					holderEssay.llLike.setVisibility(View.VISIBLE);
					// The last user in the list is the one shown. With 1 like the count reads "1";
					// with 4 likes it reads "等 4" after that user's name.
					int lastUserIndex = bearObj.getLike_users().size() - 1;
					User user = bearObj.getLike_users().get(lastUserIndex);
					holderEssay.tvLikeUser.setText(user.getUser_name() + "");
					holderEssay.tvLikeUser.setTag(user);
					if (bearObj.getLike_users().size() == 1) {
						holderEssay.tvLikeNum.setText(bearObj.getLike_users()
								.size() + "");
					} else {
						holderEssay.tvLikeNum.setText("等 "
								+ bearObj.getLike_users().size());
					}

				} else {// 没有赞过，重置状态，避免复用时显示旧内容
					holderEssay.llLike.setVisibility(View.GONE);
					holderEssay.tvLikeUser.setText("");
					holderEssay.tvLikeNum.setText("0");
				}

			}
			// A null location clears the text so a recycled row does not keep the old place.
			if (bearObj != null) {

				if (bearObj.getLocation() != null) {
					holderEssay.tvLocation.setText(bearObj.getLocation() + "");
				} else {
					holderEssay.tvLocation.setText("");
				}
			}

			// Cleared before adding because a recycled row still holds the comment views of its
			// previous entry.
			holderEssay.llCommentLayout.removeAllViews();
			if (bearObj != null && bearObj.getReviews() != null) {

				ArrayList<Comment> comments = bearObj.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					final Comment comment = comments.get(i);
					final SpanTextView viewCom = new SpanTextView(context);
					// In essay rows the separator stays empty when a comment has no reply target,
					// becomes ":" when the target's name is empty, and is the resay string
					// otherwise.
					String reSay = "";
					String toUser = "";
					if (comment.getTo_user_info() != null) {
						toUser = comment.getTo_user_info().getUser_name();
						if (TextUtils.isEmpty(toUser)) {
							reSay = ":";
						} else {
							reSay = context.getString(R.string.resay);
						}
					}

					// The four text arguments are the commenter name, the separator, the
					// reply-target name and the content after a space; click positions 0 and 2
					// refer to the first and third of these.
					viewCom.setText(MyApplication.mSmileyToRes, mPattern,
							new OnTextListener() {

								@Override
								public void onClickText(View v, String text,
										int position) {
									switch (position) {
									case 0:// 点击自己的名字
										Intent i = new Intent(context,
												UserInfoActivity.class);
										i.putExtra("other",
												comment.getUser_info());
										context.startActivity(i);
										break;
									case 2:// 点击回复的人的名字
										Intent i1 = new Intent(context,
												UserInfoActivity.class);
										i1.putExtra("other",
												comment.getTo_user_info());
										context.startActivity(i1);
										break;
									}
								}
							}, comment.getUser_info().getUser_name() + "",
							reSay, toUser, " " +
									comment.getComment_content());
					holderEssay.llCommentLayout.addView(viewCom);
				}

			}
			// Relative to the local bind time taken at the top of getView.
			String date = DateUtils.getRelativeTime(
					Long.valueOf(message.getAction_time()), currentTime);
			holderEssay.tvDate.setText(date);
		} else if (bearType == TYPE_MAN) {
			// Follow-style rows have no pictures, likes or comments, only avatar, name, an action
			// sentence, date and location.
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
					User user = (User) v.getTag();
					Intent i = new Intent(context, UserInfoActivity.class);
					i.putExtra("other", user);
					context.startActivity(i);
				}
			});

			if (message != null && message.getAction_member() != null) {
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderMan.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, UserInfoActivity.class);
						i.putExtra("other", user);
						context.startActivity(i);
					}
				});
			}

			final ImageView iv = holderMan.ivAvatar;
			if (message.getAction_member() != null) {
				holderMan.tvUsername.setText(message.getAction_member()
						.getUser_name()
						+ "");
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderMan.tvUsername.setTag(user);
				holderMan.ivAvatar.setTag(user);

				String avatarUrl = "http://www.photos.example/"
						+ message.getAction_member().getUser_avatar();
				iv.setTag(avatarUrl);
				ImageLoader.getInstance().displayImage(avatarUrl, iv, mDisOptions);

			}

			if (bearObj != null) {

				// Only follow actions get a sentence; any other action_type clears the content so
				// a recycled row shows nothing stale.
				if (message.getAction_type() == ACTON_TYPE_ATTENTION) {// 关注
					// Captured for the listener; the sentence is built from an empty first part,
					// the action text plus a space, and the member name, so click position 2 is
					// that name.
					final User member = bearObj.getMember();

					String act = context.getString(R.string.action_attention);
					// 我关注了XXX
					holderMan.tvContent.setText(MyApplication.mSmileyToRes,
							mPattern, new OnTextListener() {

								@Override
								public void onClickText(View v, String text,
										int position) {
									switch (position) {
									case 2:// 点击名字
										Intent i = new Intent(context,
												UserInfoActivity.class);
										i.putExtra("other", member);
										context.startActivity(i);
										break;
									}
								}

							}, "", act + " ", bearObj.getMember().getUser_name());
				} else {
					holderMan.tvContent.setText("");
				}

				String date = DateUtils.getRelativeTime(
						Long.valueOf(message.getAction_time()), currentTime);
				holderMan.tvDate.setText(date);

				if (bearObj.getLocation() != null) {
					holderMan.tvLocation
							.setText(bearObj.getLocation() + "");
				} else {
					holderMan.tvLocation.setText("");
				}
			}

		} else if (bearType == TYPE_COLLCTION) {

			HolderCollection holderCol;
			if (convertView == null) {
				holderCol = new HolderCollection();
				convertView = inflater.inflate(R.layout.row_action_collection,
						null);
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
				holderCol.tvLikeUser
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								User user = (User) v.getTag();
								Intent i = new Intent(context,
										UserInfoActivity.class);
								i.putExtra("other", user);
								context.startActivity(i);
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

				// Set up once per inflated row; it reads the Collection tag assigned on each bind
				// when the entry has collection info.
				holderCol.tvMore = (TextView) convertView
						.findViewById(R.id.tv_more);
				holderCol.tvMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Collection collection = (Collection) v.getTag();
						Intent i = new Intent(context,
								CollectionDetailsActivity.class);
						i.putExtra("collection", collection);
						context.startActivity(i);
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
					Intent i = new Intent(context, UserInfoActivity.class);
					i.putExtra("other", user);
					context.startActivity(i);
				}
			});

			if (message != null && message.getAction_member() != null) {
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderCol.ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, UserInfoActivity.class);
						i.putExtra("other", user);
						context.startActivity(i);
					}
				});
			}

			final ImageView iv = holderCol.ivAvatar;
			if (message.getAction_member() != null) {
				holderCol.tvUsername.setText(message.getAction_member()
						.getUser_name()
						+ "");
				final User user = new User();
				user.setUser_avatar(message.getAction_member().getUser_avatar());
				user.setUser_id(message.getAction_member().getUser_id());
				user.setUser_name(message.getAction_member().getUser_name());
				holderCol.tvUsername.setTag(user);
				holderCol.ivAvatar.setTag(user);
				String avatarUrl = "http://www.photos.example/"
						+ message.getAction_member().getUser_avatar();
				iv.setTag(avatarUrl);

				ImageLoader.getInstance().displayImage(avatarUrl, iv, mDisOptions);

			}

			holderCol.btnMore.setTag(Integer.valueOf(position));
			if (bearObj != null && bearObj.getCollection_info() != null) {
				Collection colInfo = bearObj.getCollection_info();
				holderCol.tvMore.setTag(colInfo);
				SpannableStringBuilder builder;
				builder = changeText(colInfo.getCollection_des() + "");
				holderCol.tvContent.setText(builder);
			}

			// All seven pictures are hidden before binding, so only the images of this entry
			// become visible.
			holderCol.ivPic.setVisibility(View.GONE);
			holderCol.ivPic0.setVisibility(View.GONE);
			holderCol.ivPic1.setVisibility(View.GONE);
			holderCol.ivPic2.setVisibility(View.GONE);
			holderCol.ivPic3.setVisibility(View.GONE);
			holderCol.ivPic4.setVisibility(View.GONE);
			holderCol.ivPic5.setVisibility(View.GONE);

			if (bearObj != null) {
				// The lead picture is the first image of the newest item; tapping it opens the
				// pager with a one-element URL array at index 0.
				ActionItem newItem = bearObj.getNew_item();
				if (newItem != null && newItem.getItem_image() != null) {
					final ArrayList<ImageBean> newImage = newItem
							.getItem_image();
					if (newImage.size() > 0) {
						final String newImageUrl = "http://www.photos.example/"
								+ newImage.get(0).getImage();
						holderCol.ivPic.setTag(newImageUrl);
						holderCol.ivPic.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(newImageUrl,
								holderCol.ivPic, mDisOptions);
						holderCol.ivPic
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent i = new Intent(context,
												ImagePagerActivity.class);
										i.putExtra(
												"image_index",
												0);
										i.putExtra("image_type", 0);
										String[] imageUrls = {"http://www.photos.example/"
												+ newImage.get(0).getImage()};
										i.putExtra(
												"image_urls",
												imageUrls);
										context.startActivity(i);
									}
								});
					}
				}
				ArrayList<BaseItem> items = bearObj.getItems();
				ArrayList<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add(holderCol.ivPic0);
				imgs.add(holderCol.ivPic1);
				imgs.add(holderCol.ivPic2);
				imgs.add(holderCol.ivPic3);
				imgs.add(holderCol.ivPic4);
				imgs.add(holderCol.ivPic5);

				// 最多显示6张图片
				final String[] urls;
			
				// The array is capped at six slots to match the six thumbnail views: 9 items give
				// 6 slots, 4 items give 4.
				if (items.size() < 6) {
					urls = new String[items.size()];
				} else {
					urls = new String[6];
				}

				for (int i = 0; i < items.size(); i++) {
					// Items that are null or have no images are skipped, so their view stays
					// hidden and their slot in urls stays null. For example, if item 1 has no
					// image, ivPic1 stays hidden and urls[1] is null.
					if (items.get(i) != null
							&& items.get(i).getItem_image().size() > 0) {
						// Keeping i below imgs.size(), which is 6, also keeps urls[i] within the
						// capped array.
						if (i < imgs.size()) {

							ImageBean imgeBean = items.get(i).getItem_image()
									.get(0);
							String imageUrl = "http://www.photos.example/"
									+ imgeBean.getImage();
							imgs.get(i).setTag(imageUrl);
							imgs.get(i).setVisibility(View.VISIBLE);

							ImageLoader.getInstance().displayImage(imageUrl,
									imgs.get(i), mDisOptions);
							
							final int index = i;
							urls[i] = imageUrl;
							imgs.get(i).setOnClickListener(
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent i = new Intent(
													context,
													ImagePagerActivity.class);
											i.putExtra(
													"image_index",
													index);
											i.putExtra(
													"image_urls",
													urls);
											context.startActivity(i);
										}
									});
						}
					}
				}

			}
			// Same rule as essay rows: the last liker is shown with "1" or "等 n", and the section
			// is untouched when like_users is null.
			if (bearObj != null && bearObj.getLike_users() != null) {

				if (bearObj.getLike_users().size() > 0) {
					holderCol.llColLike.setVisibility(View.VISIBLE);
					int lastUserIndex = bearObj.getLike_users().size() - 1;
					User user = bearObj.getLike_users().get(lastUserIndex);
					holderCol.tvLikeUser.setText(user.getUser_name() + "");
					holderCol.tvLikeUser.setTag(user);
					if (bearObj.getLike_users().size() == 1) {
						holderCol.tvLikeNum.setText(bearObj.getLike_users()
								.size() + "");
					} else {
						holderCol.tvLikeNum.setText("等 "
								+ bearObj.getLike_users().size());
					}

				} else {// 没有赞过，重置状态，避免复用时显示旧内容
					holderCol.llColLike.setVisibility(View.GONE);
					holderCol.tvLikeUser.setText("");
					holderCol.tvLikeNum.setText("0");
				}

			}
			if (bearObj != null) {

				if (bearObj.getLocation() != null) {
					holderCol.tvLocation.setText(bearObj.getLocation() + "");
				} else {
					holderCol.tvLocation.setText("");
				}
			}

			holderCol.llCommentLayout.removeAllViews();
			if (bearObj != null && bearObj.getReviews() != null) {
				ArrayList<Comment> comments = bearObj.getReviews();
				for (int i = 0; i < comments.size(); i++) {
					final Comment comment = comments.get(i);
					final SpanTextView viewCom = new SpanTextView(context);
					// Collection rows default the separator to ":", so a comment without a reply
					// target reads as "name: content".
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
								public void onClickText(View v, String text,
										int position) {
									switch (position) {
									case 0:// 点击自己的名字
										Intent i = new Intent(context,
												UserInfoActivity.class);
										i.putExtra("other",
												comment.getUser_info());
										context.startActivity(i);
										break;
									case 2:// 点击回复的人的名字
										Intent i1 = new Intent(context,
												UserInfoActivity.class);
										i1.putExtra("other",
												comment.getTo_user_info());
										context.startActivity(i1);
										break;
									}
								}
							}, comment.getUser_info().getUser_name() + "",
							reSay, toUser, " " +
									comment.getComment_content());
					holderCol.llCommentLayout.addView(viewCom);
				}

			}

			String date = DateUtils.getRelativeTime(
					Long.valueOf(message.getAction_time()), currentTime);
			holderCol.tvDate.setText(date);
		}
		// Reached for pool 0 and null entries: a new empty View is created when there is nothing
		// to reuse, and a recycled convertView is returned unchanged.
		if (convertView == null) {
			convertView = new View(context);
		}
		return convertView;
	}

	/**
	 * Tells whether the saved user id appears in the given like list. A null or empty list counts
	 * as not liked. userId must be empty or hold a decimal integer, or parseInt throws.
	 */
	private boolean isLike(ArrayList<User> users) {
		if (users == null || users.size() == 0) {
			Log.i("test 空的", "isLike");
			return false;
		}
		for (User user : users) {
			// The empty check runs first so parseInt is never given an empty userId; e.g. userId
			// "42" matches a user whose id is 42.
			if (!TextUtils.isEmpty(userId) && user.getUser_id() == Integer.parseInt(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Assigned in the constructor and shared by every ImageLoader call in getView.
	 */
	private DisplayImageOptions mDisOptions;

	/**
	 * Wraps the content in a SpannableStringBuilder and covers each pattern match with an
	 * ImageSpan of the drawable that MyApplication.mSmileyToRes maps it to; the matched characters
	 * stay in the text under the image. Every match needs a mapping, because the looked-up value
	 * is unboxed to int. Null content yields an empty builder.
	 */
	private SpannableStringBuilder changeText(String content) {

		Log.e("aaaa", "content:" + content);
		if (content == null) {
			content = "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(content);

				Matcher m = mPattern.matcher(content);
				
				while (m.find()) {
					// 通过匹配到的表情字符串得到图片资源id
					int resId = MyApplication.mSmileyToRes.get(m.group());
					// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match outside
					// the image span.
					builder.setSpan(new ImageSpan(context, resId), m.start(),
							m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

		return builder;
	}

	/**
	 * Handles the popup's like and comment buttons and every row's more button. Like and comment
	 * read the position stored when the popup was opened, and they need a listener set through
	 * setListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup is dismissed before the listener is told about a comment (type 1) on the
		// stored position.
		case R.id.btn_essay_comment:
			popWind.dismiss();
			mListener.onActionClick(1, (int) v.getTag());

			break;
		case R.id.btn_essay_like:
			// The overlay animation starts and the popup stays open for 1000 ms so it can be seen,
			// while the listener gets the like (type 0) at once.
			btnLikeAnim.setVisibility(View.VISIBLE);
			btnLikeAnim.startAnimation(animLike);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					popWind.dismiss();
				}
			}, 1000);
			mListener.onActionClick(0, (int) v.getTag());
			break;
		case R.id.btn_row_essay_more:
			// The more button toggles: a second tap while the popup is showing only closes it.
			if (popWind.isShowing()) {
				popWind.dismiss();
			} else {
				int position = (Integer) v.getTag();
				mPos = position;
				btnLike.setTag(Integer.valueOf(position));
				btnComment.setTag((Integer.valueOf(position)));
				ArrayList<User> likeUser = null;
				// The like list of the chosen entry picks the like button's look: the cancel
				// selector if the saved user already liked it, the normal one otherwise.
				if(objs.get(position).getBearobj() != null){
					likeUser = objs.get(position).getBearobj().getLike_users();
				}
				boolean isLike = isLike(likeUser);
				if (isLike) {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
				} else {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
				}
				// The popup is moved 166 dp to the left of the anchor (332 px at density 2). The
				// vertical offset of minus height minus 20 places its top 20 px above the more
				// button's top edge instead of under its bottom.
				popWind.showAsDropDown(v, (int) (-166 * mMetrics.density),
						-v.getHeight() - 20);
			}
			break;
		}
	}

	public void setListener(OnActionMoreClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * type is 0 for like and 1 for comment; position is the adapter position of the row whose more
	 * button opened the popup.
	 */
	public interface OnActionMoreClickListener {
		public void onActionClick(int type, int position);
	}

}
