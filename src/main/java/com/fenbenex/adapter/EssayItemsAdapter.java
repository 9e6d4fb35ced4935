/*
 * Builds list rows for a feed of posts held as CommonData entries, but inflates a full row only
 * when an entry's bearobj type equals TYPE_ESSAY; that row shows the author, text with emoticon
 * images, up to three thumbnails, a like summary, location, comments and a relative time. One
 * PopupWindow with like and comment buttons is shared by all rows and opened from a row's "more"
 * button. The row position travels as a view tag from that button to the popup buttons, and then
 * to OnActionMoreClickListener as type 0 (like) or 1 (comment). setListener has to be called
 * before either popup button is pressed, since onClick calls mListener directly.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseInfoStruct;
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
import com.fenbenex.widget.UserInfoPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拍S说适配器
 * 
 */
public class EssayItemsAdapter extends ArrayAdapter<CommonData> implements View.OnClickListener{
	private Context context;
	private ArrayList<CommonData> objs;
	private LayoutInflater inflater;
	private DisplayImageOptions mDisOptions;
	private Map<Integer, View> viewMap;
	/**
	 * Emoticon pattern built once in the constructor; changeText and every comment SpanTextView
	 * match text against it.
	 */
	private Pattern mPattern;
	
	private BaseInfoStruct baseInfoStruct;
	public void setBaseInfoStruct(BaseInfoStruct baseInfoStruct) { this.baseInfoStruct = baseInfoStruct; }
	
	/**
	 * Values returned by CommonData.getBearobj_type(); getView compares only against TYPE_ESSAY.
	 */
	private static int TYPE_MAN = 1;
	private static int TYPE_COLLCTION = 2;
	private static int TYPE_ESSAY = 3;
	
	/**
	 * A single popup shared by every row: created in the constructor, handed to the list view, and
	 * re-anchored on each "more" click.
	 */
	private PopupWindow popWind;
	private Button btnLike;
	/**
	 * Overlay shown while the like animation plays; the animation listener hides it again when it
	 * ends.
	 */
	private Button btnLikeAnim;
	private Button btnComment;
	/**
	 * Current user's id from the "settings" preferences, or "" when missing; isLike compares it
	 * with liked users' ids.
	 */
	private String userId;
	private DisplayMetrics mMetrics;
	private WindowManager mWindowManager;
	/**
	 * Position of the row whose popup was opened most recently.
	 */
	private int mPos;
	private Animation animLike;
	/**
	 * Must be a UserInfoPullListView, because the constructor casts it to register the popup.
	 */
	private ListView listView;
	
	public void recycle(){}
	
	/**
	 * Sets up shared state once per adapter: image options, the emoticon pattern, the popup and
	 * its buttons, screen metrics and the like animation.
	 */
	public EssayItemsAdapter(Context context, int textViewResourceId,
			ArrayList<CommonData> objects, ListView listView) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objs = objects;
		this.listView = listView;
		// Loading, empty-URI and failure states all show the same placeholder; RGB_565 stores
		// pixels in two bytes instead of four.
		this.mDisOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.collection_loading_default)
			.showImageForEmptyUri(R.drawable.collection_loading_default)
			.showImageOnFail(R.drawable.collection_loading_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		viewMap = new HashMap<Integer, View>();
		mPattern = MainPageActivity.buildPattern(MyApplication.defaultExpressionName, "(");
		baseInfoStruct = new BaseInfoStruct();
		
		this.inflater = LayoutInflater.from(context);
		// 弹出层
		View popView = inflater.inflate(R.layout.pop_essay_row_more, null);
		// The last argument makes the popup non-focusable.
		popWind = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
    	btnLike = (Button) popView.findViewById(R.id.btn_essay_like);
    	btnLikeAnim = (Button) popView.findViewById(R.id.btn_essay_like_anim);
    	btnComment = (Button) popView.findViewById(R.id.btn_essay_comment);
    	btnLike.setOnClickListener(this);
    	btnComment.setOnClickListener(this);
    	userId = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user_id", "");
		popWind.setBackgroundDrawable(dw);
		popWind.setTouchable(true);
		popWind.setOutsideTouchable(false);
		popWind.setAnimationStyle(R.style.Pop_essay_more);
		((UserInfoPullListView) listView).setPopWind(popWind);
		// Screen density is cached here so onClick can scale the popup's horizontal offset.
		mMetrics = new DisplayMetrics(); 
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        animLike = AnimationUtils.loadAnimation(context, R.anim.like_scale_anim);
        animLike.setAnimationListener(new Animation.AnimationListener() {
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
	
	private long currentTime;
	public void setCurrentTime(long currentTime) { this.currentTime = currentTime; }
	
	@Override
	public int getItemViewType(int position) {
		CommonData message = objs.get(position);
		if(message != null) {
			return message.getBearobj_type();
		} else {
			return -1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	ArrayList<User> likeUsers = null;
	/**
	 * Reuses or inflates an essay row, then rebinds every child view, because a recycled row still
	 * holds the previous post's text, images, listeners and comments.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("objs size = " + objs.size());
		HolderEssay holderEssay = null;

		// Local clock reading used for the relative date; it shadows the field set through
		// setCurrentTime.
		long currentTime = System.currentTimeMillis();
		CommonData message = objs.get(position);
		BearObj bearObj = null;
		int bearType = 0;
		// A null entry leaves bearType at 0, so no essay row is built for it.
		if (message != null) {
				bearObj = message.getBearobj();
				bearType = message.getBearobj_type();
			if(bearObj != null){
				//获取该动态的喜欢用户的合集
				likeUsers = bearObj.getLike_users();
			}
			else{
				Log.i("test","bearObj是空的");
			}
		}
		{
			// Only essay rows are built here; any other type gets the convertView passed in, or an
			// empty row when there is none.
			if(bearType == TYPE_ESSAY) {
				// Without a recycled view, the row is inflated and its children are cached in a
				// HolderEssay tag. With one, the matching view type means the tag is already a
				// HolderEssay.
				if (convertView == null) {
					holderEssay = new HolderEssay();
					convertView = inflater.inflate(R.layout.row_action_essay1, null);
					holderEssay.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
					holderEssay.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
					holderEssay.tvContent = (TextView) convertView.findViewById(R.id.tv_content_xxx);
					holderEssay.ivPic0 = (ImageView) convertView.findViewById(R.id.iv_0);
					holderEssay.ivPic1 = (ImageView) convertView.findViewById(R.id.iv_1);
					holderEssay.ivPic2 = (ImageView) convertView.findViewById(R.id.iv_2);
					holderEssay.llLike = (LinearLayout) convertView.findViewById(R.id.ll_essay_like);
					holderEssay.tvLikeUser = (TextView) convertView.findViewById(R.id.tv_essay_like_user);
					// Opens the profile of the User stored as this view's tag by the like-summary
					// binding below.
					holderEssay.tvLikeUser.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							User obj = (User) v.getTag();

							Intent intent = new Intent(context, UserInfoActivity.class);
							intent.putExtra("other", obj);
							context.startActivity(intent);
						}
					});
					holderEssay.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_essay_like_num);
					holderEssay.llCommentLayout = (LinearLayout) convertView.findViewById(R.id.ll_row_essay_comment_content);
					holderEssay.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
					holderEssay.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
					holderEssay.btnMore = (Button) convertView.findViewById(R.id.btn_row_essay_more);
					// The adapter handles this button itself; the position tag set further down
					// tells onClick which row was pressed.
					holderEssay.btnMore.setOnClickListener(this);
					convertView.setTag(holderEssay);
				} else {
					holderEssay = (HolderEssay) convertView.getTag();
				}
				// The avatar listener is replaced only when there is an action member; otherwise a
				// recycled row keeps its previous listener.
				if(message != null && message.getAction_member() != null){
					final User user0 = new User();
					user0.setUser_avatar(message.getAction_member().getUser_avatar());
					user0.setUser_id(message.getAction_member().getUser_id());
					user0.setUser_name(message.getAction_member().getUser_name());

					holderEssay.ivAvatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, UserInfoActivity.class);
							intent.putExtra("other", user0);
							context.startActivity(intent);
						}
					});
				}
				// Reads the User tag that is set below whenever the action member is present.
				holderEssay.tvUsername.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						User obj = (User) v.getTag();

						Intent intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("other", obj);
						context.startActivity(intent);
					}
				});
				final ImageView iv = holderEssay.ivAvatar;
				if (message.getAction_member() != null) {
					holderEssay.tvUsername.setText(message.getAction_member().getUser_name() + "");
					User obj = new User();
					obj.setUser_avatar(message.getAction_member().getUser_avatar());
					obj.setUser_id(message.getAction_member().getUser_id());
					obj.setUser_name(message.getAction_member().getUser_name());
					holderEssay.tvUsername.setTag(obj);

					// Avatar URL is the media host plus the member's relative avatar path; it is
					// also stored as the image view's tag.
					String avatarUrl = "http://www.media-host.example/" + message.getAction_member().getUser_avatar();
					iv.setTag(avatarUrl);
					ImageLoader.getInstance().displayImage(avatarUrl, iv, mDisOptions);
				}
				holderEssay.btnMore.setTag(position);

				// All three slots are hidden first, so a recycled row never shows a previous
				// post's pictures in slots this post does not fill.
				holderEssay.ivPic0.setVisibility(View.GONE);
				holderEssay.ivPic1.setVisibility(View.GONE);
				holderEssay.ivPic2.setVisibility(View.GONE);

				if (bearObj != null) {
					SpannableStringBuilder ssb = changeText(bearObj.getContent());
					holderEssay.tvContent.setText(ssb);
					final ArrayList<ImageBean> imgUrls = bearObj.getImages();

					ArrayList<ImageView> imgs = new ArrayList<ImageView>();
					imgs.add(holderEssay.ivPic0);
					imgs.add(holderEssay.ivPic1);
					imgs.add(holderEssay.ivPic2);
					// There are three slots; images past the third only go into the URL array.
					// Every slot's click shares the same URL array and passes its own index.
					final String[] urls = new String[imgUrls.size()];
					for (int i = 0; i < imgUrls.size(); i++) {
						String imageUrl = "http://www.media-host.example/" + imgUrls.get(i).getImage();
						if (i >= imgs.size()) {
							urls[i] = imageUrl;
							continue;
						}
						imgs.get(i).setTag(imageUrl);
						imgs.get(i).setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrl, imgs.get(i), mDisOptions);

						final int index = i;
						urls[i] = imageUrl;
						imgs.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ImagePagerActivity.class);

								intent.putExtra("image_index", index);
								intent.putExtra("image_urls", urls);

								context.startActivity(intent);
							}
						});
					}
				}

				if(bearObj != null) {
					// Only the first liker's name is shown. One like shows "1"; three likes show
					// "等 3".
					if(bearObj.getLike_users() != null && bearObj.getLike_users().size() > 0) {
						holderEssay.llLike.setVisibility(View.VISIBLE);
						User usr = bearObj.getLike_users().get(0);
						holderEssay.tvLikeUser.setText(usr.getUser_name() + "");
						holderEssay.tvLikeUser.setTag(usr);
						if (bearObj.getLike_users().size() == 1) {
							holderEssay.tvLikeNum.setText(bearObj.getLike_users().size() + "");
						} else {
							holderEssay.tvLikeNum.setText("等 " + bearObj.getLike_users().size());
						}
					} else {
						// With no likes, the summary is hidden and its texts are reset for reuse.
						holderEssay.llLike.setVisibility(View.GONE);
						holderEssay.tvLikeUser.setText("");
						holderEssay.tvLikeNum.setText("0");
					}
				}
				if(bearObj != null) {
					if(bearObj.getLocation() != null) {
						holderEssay.tvLocation.setText(bearObj.getLocation() + "");
					} else {
						holderEssay.tvLocation.setText("");
					}
				}

				// Comment views are rebuilt from scratch on each bind, since a recycled row still
				// holds the previous post's comment views.
				holderEssay.llCommentLayout.removeAllViews();
				if(bearObj != null && bearObj.getReviews() != null) {
					ArrayList<Comment> comments = bearObj.getReviews();
					for(int i = 0; i < comments.size(); i++) {
						final Comment comment = comments.get(i);
						final SpanTextView viewCom = new SpanTextView(context);
						String reSay = "";
						String toUser = "";
						// When the comment is addressed to someone, the connector is ":" if that
						// user's name is empty, and the resay string otherwise. Without a
						// recipient, both stay empty.
						if(comment.getTo_user_info() != null) { toUser = comment.getTo_user_info().getUser_name(); reSay = (TextUtils.isEmpty(toUser)) ? ":" : context.getString(R.string.resay); }
						if(comment != null && comment.getUser_info() != null) {
							// Text is passed as commenter name, connector, recipient name, then
							// content. Click position 0 opens the commenter's profile and 2 the
							// recipient's; other positions do nothing.
							viewCom.setText(MyApplication.mSmileyToRes, mPattern, new SpanTextView.OnTextListener() {

								@Override
								public void onClickText(View v, String text, int position) {
									switch(position) {
										case 0:
											Intent intent = new Intent(context, UserInfoActivity.class);
											intent.putExtra("other", comment.getUser_info());
											context.startActivity(intent);
											break;
										case 2:
											Intent intent2 = new Intent(context, UserInfoActivity.class);
											intent2.putExtra("other", comment.getTo_user_info());
											context.startActivity(intent2);
											break;
									}
								}
							}, comment.getUser_info().getUser_name() + "", reSay, toUser, " " + comment.getComment_content());
							holderEssay.llCommentLayout.addView(viewCom);
						}
					}
				}
				// Action time is rendered relative to the clock read at the start of this call.
				String date = DateUtils.getRelativeTime(Long.valueOf(message.getAction_time()), currentTime);
				holderEssay.tvDate.setText(date);
			}
		}
		// Non-essay types, or a null entry with no recycled view, get a blank View so the list
		// always receives a non-null row.
		return convertView != null ? convertView : new View(context);
	}

	/**
	 * Cached child views of an essay row, stored as the row's tag so rebinding skips findViewById.
	 */
	class HolderEssay {
		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvContent;
		ImageView ivPic0;
		ImageView ivPic1;
		ImageView ivPic2;
		LinearLayout llLike;
		TextView tvLikeUser;
		TextView tvLikeNum;
		LinearLayout llCommentLayout;
		TextView tvDate;
		TextView tvLocation;
		Button btnMore;
	}

	/**
	 * Null text becomes empty. Each pattern match is covered by an ImageSpan for its drawable, and
	 * every match needs an entry in mSmileyToRes, since the lookup is unboxed to int.
	 */
	private SpannableStringBuilder changeText(String comment) {
		if(comment == null) comment = "";
		SpannableStringBuilder ssb = new SpannableStringBuilder(comment);
		Matcher matcher = mPattern.matcher(comment);
		while(matcher.find()) {
			String str = matcher.group();
			int resId = MyApplication.mSmileyToRes.get(str);
			ssb.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_essay_like:
			// The animation overlay is shown, and the popup is dismissed 600 ms later so the
			// animation stays visible. The listener gets type 0 and the position tag set when the
			// popup was opened.
			btnLikeAnim.setVisibility(View.VISIBLE);
			btnLikeAnim.startAnimation(animLike);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					popWind.dismiss();
				}
			}, 600);
			mListener.onActionClick(0, (Integer) v.getTag());
			break;
		case R.id.btn_essay_comment:
			// Comment closes the popup at once and reports type 1 with the tagged position.
			popWind.dismiss();
			mListener.onActionClick(1, (Integer) v.getTag());
			break;
		case R.id.btn_row_essay_more:
			// A second tap on "more" while the popup is open just closes it.
			if(popWind.isShowing()) {
				popWind.dismiss();
			} else {
				int position = (Integer) v.getTag();
				mPos = position;
				// Both popup buttons carry the row position, so their clicks can report it later.
				btnLike.setTag(position);
				btnComment.setTag(position);
				ArrayList<User> likeUser = null;
				if(objs.get(position).getBearobj() != null) likeUser = objs.get(position).getBearobj().getLike_users();
				boolean isLike = isLike(likeUser);
				btnLikeAnim.setVisibility(View.GONE);
				// The like button's background switches to the cancel variant when the current
				// user already likes this post.
				if(isLike) {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_cancel_selector);
				} else {
					btnLike.setBackgroundResource(R.drawable.btn_essay_like_selector);
				}
				// Horizontal offset is 166 dp to the left, e.g. -332 px at density 2. The vertical
				// offset of minus the anchor's height minus 20 px lifts the popup from below the
				// button to 20 px above its top.
				popWind.showAsDropDown(v, (int) (-166 * mMetrics.density), -v.getHeight() - 20);
			}
			break;
		}
	}
	
	/**
	 * True when any liked user's id equals userId parsed as an integer; a null or empty list, or
	 * an empty userId, gives false.
	 */
	private boolean isLike(ArrayList<User> likes) {
		if(likes==null||likes.size()==0){
			Log.i("test 空的", "isLike");
			return false;
		}
		for(User user : likes) {
			// userId, read from the "settings" preferences, is parsed once per liked user and must
			// be empty or hold a decimal integer.
			if(!TextUtils.isEmpty(userId) && user.getUser_id() == Integer.parseInt(userId)) return true;
		}
		return false;
	}
	private OnActionMoreClickListener mListener;
	public void setListener(OnActionMoreClickListener listener) { mListener = listener; }
	/**
	 * Receives type 0 for like and 1 for comment, plus the adapter position of the row whose popup
	 * was used.
	 */
	public interface OnActionMoreClickListener {
		void onActionClick(int type, int pos);
	}
}
