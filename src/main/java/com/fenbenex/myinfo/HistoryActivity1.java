/*
 * Shows one user's action history in a pull-to-refresh list, with that user's avatar and
 * background image in the list header, and lets the owner replace the background. onCreate reads a
 * UserInfo from the launching intent, loads the header images through ImageLoader and starts a
 * worker thread that fetches a page of actions from a REST endpoint. Worker threads report back by
 * posting messages to mUIHandler, which updates the shared actions list, the adapter and the
 * list's load state on the main thread. The time cursors newActionTime and oldActionTime are read
 * when each request is built and are reset by the handler from the first and last item of every
 * page. Photo results arrive in onActivityResult, are scaled and rotated by compressionPhoto2,
 * clipped by ImageClipActivity and then uploaded; the handler then swaps the header image and
 * evicts the old one from the image cache.
 */
package com.fenbenex.myinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.R;
import com.fenbenex.adapter.HistoryListAdapter;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.UploadBgStruct;
import com.fenbenex.bean.UserBg;
import com.fenbenex.bean.myinfo.ActionStruct;
import com.fenbenex.bean.myinfo.CommonData;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.AsyncImageLoader;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.fenbenex.widget.CustomAvatarView;
import com.fenbenex.widget.XPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryActivity1 extends BaseActivity implements View.OnClickListener,Constants,
	 XPullListView.OnRefreshListener{
	private static final String TAG = "HistoryActivity";
	/**
	 * Values of Message.what understood by mUIHandler; onDestroy removes pending messages of each
	 * of these codes.
	 */
	private final static int CONNECTION_TIME_OUT = 0;
	private final static int SERVER_RESPONSE_ERROR = 1;

	private final static int ERRORS = 2;

	private static final int LOAD_ACTION_SUCCESS = 4;
	private static final int REFRESH_ACTION_SUCCESS = 5;
	private static final int WHAT_DOWNLOAD_IMAGE = 3;

	/**
	 * Page size sent as the nums parameter; the handler treats a page shorter than this as the end
	 * of the data and a full page as a sign that more can be loaded.
	 */
	private static final int PAGE_NUM = 10;
	/**
	 * Has the same value as PAGE_NUM, but the two are used in different roles: this one only as a
	 * message code removed in onDestroy.
	 */
	private static final int UPLOAD_FAILED = 10;
	private static final int MESSAGE_UPLOAD_USER_BG = 11;
	private static final int REQUEST_CODE_IMAGE_CLIP = 16;
	/**
	 * Request code for the system crop screen that startPhotoZoom opens.
	 */
	private static final int REQUEST_CUT_IMAGE = 134;
	/**
	 * Directory under the external storage root where the scaled background image is written.
	 */
	private static final String path = "/fenbenex/temp/";

	private SharedPreferences settings;
	/**
	 * Stays 0 when the intent carries no UserInfo, in which case the owner check in initData is
	 * skipped and bIsMe stays false.
	 */
	private int nUserId = 0;
	private String strUserName = "";
	private String strUserAvatarUrl = "";
	private String strUserBgUrl = "";
	/**
	 * Both cursors are Unix times in seconds, matching the division by 1000 in initData and the
	 * values parsed from each action's time.
	 */
	private long newActionTime = 0;
	private long oldActionTime = 0;
	/**
	 * Sent as action_direction with every request; no code in this class assigns it another value.
	 */
	private int actionDirection = 1;
	private boolean bIsMe = false;

	private XPullListView mListView;
	private CustomAvatarView ivAvatar;
	private ImageView ivUserBg;
	private TextView tvUserName;
	private Button btnBack;
	private Button btnMsg;
	private TextView tvTitle;

	private UserInfo mUserInfo;

	private HistoryListAdapter adapter;
	private ArrayList<CommonData> actions;



	private DisplayImageOptions mDisOptions;
	/**
	 * Set in onDestroy so that the handler ignores messages that worker threads post after the
	 * activity is gone.
	 */
	private boolean bDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity1);
		// Must be loaded before initData, which reads user_id from it, and before any request,
		// since getUserActionList reads the token from it.
		settings=this.getSharedPreferences("settings", MODE_PRIVATE);
		// Views must be found first because initData writes into tvTitle, btnMsg, tvUserName and
		// mListView.
		initComponent();
		initData();
		bindData();
		loadHistoryData();
	}

	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_message:
			it = new Intent(HistoryActivity1.this,FriendsMsgsActivity.class);
			startActivity(it);
			break;
		// Opens a one-image pager of the avatar only when the profile is the viewer's own; for
		// other users the tap does nothing.
		case R.id.ivAvater:
			if (bIsMe) {
				String[] imageUrls  = new String[1];
				imageUrls[0]         = strUserAvatarUrl;
				it          = new Intent(HistoryActivity1.this, ImagePagerActivity.class);
				it.putExtra("image_index", 0);
				it.putExtra("image_urls", imageUrls);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}


	private void initComponent() {

		btnBack = (Button) findViewById(R.id.btn_back);
		btnMsg = (Button) findViewById(R.id.btn_message);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (XPullListView) findViewById(R.id.x_list);
		mListView.setOnRefreshListener(this);
		// The avatar, background and name views belong to the list's header and are obtained from
		// XPullListView rather than from the layout.
		ivAvatar = mListView.getIvAvatar();
		ivAvatar.setOnClickListener(this);
		ivUserBg = mListView.getIvUserBg();
		ivUserBg.setOnClickListener(this);
		tvUserName = mListView.getTvUserName();
		btnBack.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
	}

	private void initData() {
		// Default path of the background file; it is the same file compressionPhoto2 writes, and
		// startPhotoZoom and the crop result both use it.
		strUserBgPath = Environment.getExternalStorageDirectory() + path + "user_setting_bg";
		// Creates the temp directory up front so later writes under it have an existing parent.
		mFileDir = new File(Environment.getExternalStorageDirectory() + "/fenbenex/temp");
		if (!mFileDir.exists()) {
			mFileDir.mkdirs();
		}
		Intent it = getIntent();
		mUserInfo = (UserInfo) it.getSerializableExtra("user_info");
		if (mUserInfo != null) {
			strUserName = mUserInfo.getUser_name();
			nUserId = mUserInfo.getUser_id();
			// Server paths are made absolute by prefixing the base address; without a UserInfo
			// both URLs stay empty and updateUserImage skips both loads.
			strUserAvatarUrl = "http://www.site.example/" + mUserInfo.getUser_avatar();
			strUserBgUrl = "http://www.site.example/" + mUserInfo.getBg_img_mobile();
			Log.i("test historyAc", strUserBgUrl);
		}
		if (nUserId != 0) {
			// The stored id is a string; the default "-1" never equals a positive user id, and a
			// non-numeric value makes parseInt throw NumberFormatException.
			String myId = settings.getString("user_id", "-1");
			if (Integer.parseInt(myId) == nUserId) {
				tvTitle.setText(getString(R.string.my_history));
				btnMsg.setVisibility(View.VISIBLE);
				bIsMe = true;
			} else {
				tvTitle.setText(getString(R.string.he_history));
				btnMsg.setVisibility(View.GONE);
				bIsMe = false;
			}
		}
		if (strUserName != null && !strUserName.equals("")) {
			tvUserName.setText(strUserName);
		}

		actions = new ArrayList<CommonData>();
		adapter = new HistoryListAdapter(this);
		adapter.setDatas(actions);
		mListView.setAdapter(adapter);
		mListView.setbIsMe(bIsMe);
		// The first request sends the current time in seconds as both cursors.
		newActionTime = System.currentTimeMillis() / 1000;
		oldActionTime = System.currentTimeMillis() / 1000;
		// Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of
		// 4, halving bitmap memory.
		mDisOptions = new DisplayImageOptions.Builder()

        .cacheInMemory(true)

        .cacheOnDisc(true)

        .bitmapConfig(Bitmap.Config.RGB_565)

        .build();
	}

	private void bindData() {
		updateUserImage();
	}

	private void updateUserImage() {
		if (!strUserAvatarUrl.equals("")){
			// loadImage is used instead of displayImage because the avatar view takes its bitmap
			// through setResourseBitmap; failure or cancel leaves the avatar as it was.
			ImageLoader.getInstance().loadImage(strUserAvatarUrl, mDisOptions, new ImageLoadingListener() {

                @Override

                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override

                public void onLoadingComplete(String imageUri, View view,

                        Bitmap loadedImage) {
                	ivAvatar.setResourseBitmap(loadedImage);
                }

                @Override

                public void onLoadingCancelled(String imageUri, View view) {

                }

            });
			Log.i("test stravatar",strUserAvatarUrl);
		}
		if (!strUserBgUrl.equals("")){
			// The background is bound directly to ivUserBg and faded in over 3000 ms once loaded.
			ImageLoader.getInstance().displayImage(strUserBgUrl, ivUserBg, mDisOptions, new SimpleImageLoadingListener() {

                @Override

                public void onLoadingComplete(String imageUri, View view,

                        Bitmap loadedImage) {



                    FadeInBitmapDisplayer.animate(view, 3000);

                }

            });
			Log.i("test strUserBgUrl",strUserBgUrl);
		}
	}

	private void loadHistoryData() {
		loadActionList();
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it runs on the main
	 * thread and is the one place where list and header views are changed.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (bDestroyed) {
				return;
			}
			switch (msg.what) {

			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(HistoryActivity1.this);
				break;

			case SERVER_RESPONSE_ERROR:
				MyDialog.showInfoDialog(HistoryActivity1.this, R.string.tips, R.string.response_data_error);
				break;

			// A refresh replaces the list contents, while LOAD_ACTION_SUCCESS below appends; a
			// null obj leaves existing items in place in both cases.
			case REFRESH_ACTION_SUCCESS:
				if(msg.obj != null){
					ArrayList<CommonData> datas = (ArrayList<CommonData>)msg.obj;
					// A full page of 10 or more enables loading more; a shorter page marks the end
					// of the data.
					if (datas != null && datas.size() >= PAGE_NUM) {
						mListView.setLoadAble();
						mListView.setLoadState(XPullListView.LOADING_ABLE);
					}else {
						mListView.setLoadState(XPullListView.NO_LOADING);
						mListView.setLoadAble();
					}
					actions.clear();
					// For a page whose times run 1700, 1650, 1600, newActionTime becomes 1700 and
					// oldActionTime 1600; a one-item page sets both to its time, and parseLong
					// throws on a non-numeric time.
					for (int i = 0; i < datas.size(); i++) {
						if (i == 0) {
							newActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						if (i == datas.size() - 1) {
							oldActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						actions.add(datas.get(i));
					}
					Log.i(TAG, "LOAD_ACTION_SUCCESS");
					Log.i(TAG, "LOAD_ACTION_SUCCESS" + actions.size());
					adapter.notifyDataSetChanged();
				}else {
					mListView.setLoadState(XPullListView.NO_LOADING);
					mListView.setLoadAble();
					adapter.notifyDataSetChanged();
				}
				// Runs on both branches so the pull header always returns to its idle state.
				mListView.refreshComplete();
				break;

			// Load-more appends the page; the cursors updated here are what the next request
			// sends.
			case LOAD_ACTION_SUCCESS:
				if (msg.obj != null) {
					ArrayList<CommonData> datas = (ArrayList<CommonData>)msg.obj;
					if (datas.size() < PAGE_NUM) {
						Log.v(TAG, "datas size<10");
						mListView.setLoadState(XPullListView.NO_LOADING);
						mListView.setLoadAble();
					}else {
						Log.v(TAG, "datas size>=10");
						mListView.setLoadAble();
						mListView.setLoadState(XPullListView.LOADING_ABLE);
					}
					for (int i = 0; i < datas.size(); i++) {
						if (i == 0) {
							newActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						if (i == datas.size() - 1) {
							oldActionTime = Long.parseLong(datas.get(i).getAction_time());
						}
						actions.add(datas.get(i));
					}
					Log.i(TAG, "LOAD_ACTION_SUCCESS");
					Log.i(TAG, "LOAD_ACTION_SUCCESS" + actions.size());
					adapter.notifyDataSetChanged();
				}else {
					mListView.setLoadState(XPullListView.NO_LOADING);
					mListView.setLoadAble();
					adapter.notifyDataSetChanged();
				}
				mListView.refreshComplete();
				break;

			// Posted by getUserActionList when the server reports failure, with the parsed
			// ActionStruct as obj; the worker then also posts a load or refresh message with null,
			// so the list state is reset again after this. Any exception from the cast or the
			// dialog is caught and dropped.
			case ERRORS:
				try {
					mListView.setLoadAble();
					mListView.setLoadState(XPullListView.NO_LOADING);
					mListView.refreshComplete();
					if(msg.obj != null){
						BaseStruct struct = (BaseStruct)msg.obj;
						MyDialog.showInfoDialog(HistoryActivity1.this, struct);
					}
				} catch (Exception e) {
				}
				break;
				
			// Posted by loadPicture; the drawable is converted to a bitmap and given corners of
			// radius 2 before display.
			case WHAT_DOWNLOAD_IMAGE:
				if (msg.obj != null) {
					Drawable drawable = (Drawable) msg.obj;
					Bitmap bmpAvatar = Utils.getRoundedCornerBitmap(
							Utils.drawableToBitmap(drawable), 2f);
					ivAvatar.setImageBitmap(bmpAvatar);
				}
				break;
			// Posted by uploadBgBitmap(Bitmap) after a successful upload, with the server's list
			// of image names as obj; bmpUserBg is the bitmap decoded just before that upload.
			case MESSAGE_UPLOAD_USER_BG:
				if (bmpUserBg != null) {
					@SuppressWarnings("unchecked")
					ArrayList<UserBg> bgs = (ArrayList<UserBg>) msg.obj;
					
					if (bgs != null && bgs.size() > 0) {
						String userBgUri = bgs.get(0).getUser_setting_bg();
						if (userBgUri != null && !userBgUri.equals("")) {
							//remove the old image
							ImageLoader.getInstance().getMemoryCache().remove("http://www.site.example/" + mUserInfo.getBg_img_mobile());
							ImageLoader.getInstance().getDiscCache().get("http://www.site.example/" + mUserInfo.getBg_img_mobile()).delete();
							mUserInfo.setBg_img_mobile(userBgUri);
						}
					}
					
					ivUserBg.setImageBitmap(bmpUserBg);
					ivUserBg.startAnimation(AnimationUtils.loadAnimation(
							HistoryActivity1.this, R.anim.anim_user_bg_in));
					// Tells the activity that started this screen that the background changed.
					setResult(RESULT_OK);
				}
				break;
			default:

				break;
			}
		}

	};
	
	
	/**
	 * Downloads the avatar on a background thread and posts the resulting Drawable, which may be
	 * null, as WHAT_DOWNLOAD_IMAGE.
	 */
	private void loadPicture() {
		new Thread(new Runnable() {
			public void run() {
				Drawable drawable = AsyncImageLoader.loadImageFromUrl("http://www.site.example/"
						+ strUserAvatarUrl);
				Message msg = mUIHandler.obtainMessage(WHAT_DOWNLOAD_IMAGE);
				msg.obj = drawable;
				msg.sendToTarget();
			}
		}).start();
	}



	/**
	 * The cursors are read when the worker runs, so they reflect any handler update made before
	 * then.
	 */
	private void loadActionList() {
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			public void run() {   
				ArrayList<CommonData> objs = getUserActionList(newActionTime, oldActionTime, actionDirection, PAGE_NUM);
				// The condition reduces to a non-null empty list, which is replaced by null so the
				// handler sees null for both empty and missing pages.
				if (objs != null && (objs == null || objs.size() == 0)) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(LOAD_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Sends the same request as loadActionList but posts REFRESH_ACTION_SUCCESS, so the handler
	 * replaces the list instead of appending.
	 */
	private void refreshActionList() {
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {
			public void run() {   
				ArrayList<CommonData> objs = getUserActionList(newActionTime, oldActionTime, actionDirection, PAGE_NUM);
				if (objs != null && (objs == null || objs.size() == 0)) {
					objs = null;
				}
				Message msg = mUIHandler.obtainMessage(REFRESH_ACTION_SUCCESS);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}
	
	
	/**
	 * Runs on a worker thread, builds a GET query from the token and cursors with a fixed
	 * data_type of 2, and returns an empty list on every failure path after posting a timeout,
	 * error or parse-failure message.
	 */
	private ArrayList<CommonData> getUserActionList(long new_action_time,
			long old_action_time, int action_direction, int page_num) {

		String strUrl = "";
		String token = settings.getString("token", "");
		int dataType = 2;
		ArrayList<CommonData> messages = new ArrayList<CommonData>();
		strUrl = "https://api3.site.example/rest/index.php?ac=get_actions" + "&token=" + token
				+ "&new_action_time=" + new_action_time + "&old_action_time="
				+ old_action_time + "&action_direction=" + action_direction
				+ "&nums=" + page_num + "&data_type=" + dataType;
		String response = HttpUrlConnectionUtils.get(strUrl, "");
		// An empty body or the literal connection_timed_out text is treated as a timeout.
		if (response.equals("")||response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ActionStruct struct = mapper.readValue(response, ActionStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					// A successful reply with no actions keeps the empty list created above.
					if(struct.getActions() != null){
						messages = struct.getActions();
					}
				}else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
			}

		}
		return messages;
	}





	/**
	 * Zeroing both cursors makes the refresh request send 0 for both times instead of the times of
	 * the last page.
	 */
	public void onRefresh() {
		mListView.setState(XPullListView.STATE_REFRESHING);
		newActionTime = 0;
		oldActionTime = 0;
		refreshActionList();
	}

	/**
	 * Keeps the cursors left by the last page, so the request continues from oldActionTime.
	 */
	public void onLoadMore() {
		mListView.setState(XPullListView.STATE_NORMAL);
		loadActionList();
	}
	/**
	 * Removing queued messages covers those already posted; bDestroyed covers those posted later
	 * by threads that are still running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bDestroyed = true;
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(SERVER_RESPONSE_ERROR);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(WHAT_DOWNLOAD_IMAGE);
			mUIHandler.removeMessages(LOAD_ACTION_SUCCESS);
			mUIHandler.removeMessages(REFRESH_ACTION_SUCCESS);
			mUIHandler.removeMessages(UPLOAD_FAILED);
			mUIHandler.removeMessages(MESSAGE_UPLOAD_USER_BG);
		}
		System.gc();
	}



	private String strUserBgPath;
	private File mFileDir;
	private Bitmap bmpUserBg;
	/**
	 * Writes the bitmap as PNG, creating the file first if needed; an IOException is only printed.
	 */
	private void saveBitmap(String imagePath, Bitmap bitmap) {
		File fImage = new File(imagePath);
		try {
			if (!fImage.exists()) {
				fImage.createNewFile();
			}
			FileOutputStream iStream = new FileOutputStream(fImage);
			if (iStream != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, iStream);
				iStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Camera and album results are scaled by compressionPhoto2 and sent to ImageClipActivity,
	 * whose result is decoded and uploaded; results other than RESULT_OK are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case SelectPhoto.INTENT_BG_FROM_CAMERA:
				File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();
				Log.i(TAG, "url:" + mCurrentPhotoFile.getAbsolutePath()
						+ " file length:" + mCurrentPhotoFile.length());
				// A zero-length photo file means nothing was captured, so the flow stops here.
				if (mCurrentPhotoFile.length() != 0) {
					String filePath = "";
					filePath = this
							.compressionPhoto2(mCurrentPhotoFile.getAbsolutePath());
					if (filePath != null && !filePath.equals("")) {
						Intent intent = new Intent(HistoryActivity1.this,
								ImageClipActivity.class);
						intent.putExtra("file_path", filePath);
						// The camera photo is clipped at a 3:2 ratio, the album photo below at
						// 6:5.
						intent.putExtra("width_radio", 3);
						intent.putExtra("height_radio",
								2);
						startActivityForResult(intent,
								REQUEST_CODE_IMAGE_CLIP);
					}
				}
				break;
			case SelectPhoto.INTENT_BG_FROM_PHOTO_ALBUM:
				if (data != null) {
					String url = "";
					// Resolves the picked content URI to a file path through the DATA column; any
					// failure sets url to null and skips the clip step.
					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor actualimagecursor = null;
					try {
						actualimagecursor = getContentResolver().query(
								data.getData(), proj, null, null, null);
						final int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();

						url = actualimagecursor
								.getString(actual_image_column_index);

					} catch (Exception e) {
						url = null;
					} finally {
						if (actualimagecursor != null) {
							if (!actualimagecursor.isClosed()) {
								actualimagecursor.close();
							}
						}
					}
					if (url != null) {
						String filePath = "";
						filePath = this.compressionPhoto2(url);
						if (filePath != null && !filePath.equals("")) {
							Intent intent = new Intent(HistoryActivity1.this,
									ImageClipActivity.class);
							intent.putExtra("file_path", filePath);
							intent.putExtra("width_radio",
									6);
							intent.putExtra("height_radio",
									5);
							startActivityForResult(intent,
									REQUEST_CODE_IMAGE_CLIP);
						}
					}
				}
				break;
			case REQUEST_CODE_IMAGE_CLIP:
				if (data != null) {
					// The clipped file's path replaces strUserBgPath, which the upload thread
					// reads when it runs.
					strUserBgPath = data.getStringExtra("file_path");
					if (strUserBgPath != null && !strUserBgPath.equals("")) {
						File photoFile = new File(strUserBgPath);
						if (photoFile.exists()) {
							bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
							if (bmpUserBg != null) {
								uploadBgBitmap(bmpUserBg);
							}
						}
					}
				}
				break;

			// The crop screen writes to strUserBgPath, given as its output in startPhotoZoom, so
			// the file is decoded rather than the returned extras.
			case REQUEST_CUT_IMAGE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bmpUserBg = BitmapFactory.decodeFile(strUserBgPath);
						if (bmpUserBg != null) {
							uploadBgBitmap(bmpUserBg);
						}
					}
				}
				break;

			default:
				break;
			}
		}else {
			Log.v(TAG, "data is null");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Uploads the given file as the user background.
	 * 
	 * @param bitmap
	 */
	private void uploadBgBitmap(final Bitmap bitmap,final String filePath) {
		// Uploads the file at filePath as the user_bg_image field with the token and parses the
		// reply into a BaseStruct; the outcome is kept inside the thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String url = "http://api3.site.example/rest/index.php?ac=profileSet";
				String token = settings.getString("token", "");
				BaseStruct struct = null;
				boolean success = false;
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);
				String response = new ImageUpload().postImg(url, paramters, filePath, "user_bg_image");

				ObjectMapper mapper = new ObjectMapper();
				try {
					struct = mapper.readValue(response, BaseStruct.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (struct != null) {
					success = Boolean.valueOf(struct.getSuccess());
				}
			}
		});
		thread.start();
	}


	/**
	 * Returns "" for an empty path or an image that cannot be decoded; otherwise writes the
	 * scaled, upright image to the fixed user_setting_bg file, replacing any earlier one, and
	 * returns its absolute path.
	 */
	private String compressionPhoto2(String filePath) {
		if (filePath == null || filePath.equals("")) {
			return "";
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the image size, so no pixels are loaded while the sample
		// size is chosen.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		// For a 3000x4000 photo, the width ratio is ceil(4.17) = 5 and the height ratio
		// ceil(3.125) = 4, so inSampleSize becomes 5; images within 720x1280 keep the default of
		// 1.
		int wmRatio = (int) Math.ceil(opts.outWidth / 720.0F);
		int hmRatio = (int) Math.ceil(opts.outHeight / 1280.0F);
		if ((wmRatio > 1) || (hmRatio > 1)) {
			if (wmRatio > hmRatio)
				opts.inSampleSize = wmRatio;
			else {
				opts.inSampleSize = hmRatio;
			}
		}
		opts.inJustDecodeBounds = false;
		Bitmap bmpPic = BitmapFactory.decodeFile(filePath, opts);
		if (bmpPic == null) {
			return "";
		}
		// Stays 0 when EXIF data is missing, normal or cannot be read.
		int degrees = 0;

		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: {
				degrees = 90;
			}
			break;
			case ExifInterface.ORIENTATION_ROTATE_180: {
				degrees = 180;
			}
			break;
			case ExifInterface.ORIENTATION_ROTATE_270: {
				degrees = 270;
			}
			break;

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		Matrix matrix = new Matrix();
		matrix.reset();
		if (degrees > 0)
			matrix.postRotate(degrees);
		// With no rotation the matrix is identity and the bitmap is copied unchanged.
		bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
				bmpPic.getHeight(), matrix, true);
		String fileName = "user_setting_bg";
		File picFile = new File(Environment.getExternalStorageDirectory()
				+ path + fileName);
		Storage.writeBitmapToExternalStorage(picFile, bmpPic, 120);
		// The returned path is the same one initData stores in strUserBgPath.
		return picFile.getAbsolutePath();
	}



	/**
	 * Opens the system crop screen for a 3:2 crop at 480x320, written to the file at
	 * strUserBgPath; with return-data false the result comes back as that file under
	 * REQUEST_CUT_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {

		// The output file is created first so the crop screen has an existing target.
		File fUserBg = new File(strUserBgPath);
		if (!fUserBg.exists()) {
			try {
				fUserBg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		intent.putExtra("output", Uri.fromFile(fUserBg));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	
	/***************************************
	 * User background setting 
	 ***************************************/

	private void uploadBgBitmap(Bitmap bitmap) {

		// Uploads the file at strUserBgPath, not the bitmap argument, as user_bg_image with the
		// token; on success it posts the returned image names as MESSAGE_UPLOAD_USER_BG.
		Thread thread = new Thread(new Runnable() {

			public void run() {
				String url = "http://api3.site.example/rest/index.php?ac=profileSet";
				String token = settings.getString("token", "");
				UploadBgStruct struct = null;
				boolean success = false;
				Map<String, String> paramters = new HashMap<String, String>();
				paramters.put("token", token);
				
				String response = new ImageUpload().postImg(url, paramters,strUserBgPath, "user_bg_image");
				ObjectMapper mapper = new ObjectMapper();
				try {
					struct = mapper.readValue(response, UploadBgStruct.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (struct != null) {
					success = Boolean.valueOf(struct.getSuccess());
				}
				// success is false both when the reply reports failure and when it could not be
				// parsed, so either case shows the server error dialog.
				if (success) {
					Message msg = mUIHandler.obtainMessage(MESSAGE_UPLOAD_USER_BG);
					msg.obj = struct.getImage_names();
					msg.sendToTarget();
				} else {
					mUIHandler.obtainMessage(SERVER_RESPONSE_ERROR).sendToTarget();
				}
			}
		});
		thread.start();
	}
}
