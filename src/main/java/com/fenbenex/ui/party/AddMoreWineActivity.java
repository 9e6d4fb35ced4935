/*
 * Drives a screen for editing the current user's join entry in a wine party. initData reads the
 * token and user id from the "settings" preferences and the event, join and list position from
 * intent extras, and bindData then fills the creator card, the description and the wines already
 * saved. The user can add wines returned by JoinWinePartyWithWineActivity, queue saved wines for
 * deletion and switch between statuses 0 and 9. Each change sets bNeedToUpdate, and checkField
 * enables OK only when something changed and the description is not blank. OK zips newly added
 * photos, and SharePhotoTask posts an event_join_update request and returns the updated join and
 * list position to the caller.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.EventJoinStruct;
import com.fenbenex.bean.JoinWithWine;
import com.fenbenex.bean.User;
import com.fenbenex.bean.Wine;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.constants.Constants;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AddMoreWineActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "AddMoreWineActivity";
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int LOAD_DATA_SUCCESS = 2;
	private static final int LOAD_DATA_ERROR = 3;

	private static final int INTENT_FROM_CAMERA = 11;
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;
	private static final int REQUEST_CODE_ADD_WINE = 13;

	private static final String path = "/fenbenex/temp/";

	private ProgressDialog proDialog;
	private SharedPreferences mSettings;
	private DisplayImageOptions mDisOptions;
	private String strtoken;
	private String mUserId;
	/**
	 * Event id from the "event_id" extra; it becomes null when the extra is absent.
	 */
	private String strEventId = "";
	private int nJoinNum;
	private EventJoin mEventJoin;
	/**
	 * Position of the join in the caller's list, sent back unchanged in the success result so the
	 * caller can update that row; -1 when the extra is absent.
	 */
	private int nPosition = -1;
	private EventDetail mEventDetail;
	/**
	 * Set by every user edit and cleared at the end of bindData; checkField requires it, so OK
	 * stays disabled until something has changed.
	 */
	private boolean bNeedToUpdate = false;
	/**
	 * File names, relative to the external "/fenbenex/temp/" directory, of wine photos added in
	 * this session; their order decides the order of wine_list and which files go into the
	 * uploaded zip.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
	/**
	 * Server ids of previously saved wines the user removed; they are sent together as del_ids.
	 */
	private ArrayList<String> mReadyToDelPicId = new ArrayList<String>();
	/**
	 * Wine name and description for each added photo, keyed by the same file name that is stored
	 * in mUpPhotoFileNames.
	 */
	private HashMap<String, JoinWithWine> mWithWineData = new HashMap<String, JoinWithWine>();

	private Button btnBack;
	private Button btnOk;
	private EditText edtDescript;

	private TextView tvTitle;
	private TextView tvJoinNum;
	private TextView tvCreator;
	private TextView tvCreatorAge;
	private TextView tvPartyName;
	private ImageView ivAddWine;
	private TextView tvCurTextCount;

	private ImageView ivAvatar;
	private LinearLayout llGenderAndAge;
	private ImageView ivCreatorGender;
	private LinearLayout llOfflineContainer;
	private TextView tvOfflineNo;
	private TextView tvOfflineYes;
	private LinearLayout llWithWineContainer;
	private LinearLayout llTip1;
	private TextView tvTipDiv1;

	private boolean isCreator = false;
	// 0 offline, 9 online
	private int mOfflineStatus = 9;

	/**
	 * Runs on the main thread and closes proDialog first. On success it returns the typed
	 * description as "join_description" with RESULT_OK and finishes; on error it shows the
	 * attached message only if there is one; any other code only closes the dialog.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case LOAD_DATA_SUCCESS: {
				Toast.makeText(AddMoreWineActivity.this,
						getString(R.string.join_party_success),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("join_description",
						edtDescript.getText().toString() + "");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case LOAD_DATA_ERROR: {
				if (msg.obj != null) {
					String errorDes = (String) msg.obj;
					MyDialog.showInfoDialog(AddMoreWineActivity.this,
							getString(R.string.tips), errorDes);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * initData must run before initView and bindData, because bindData reads the extras and
	 * display options that initData prepares.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_more_wine);
		initData();
		initView();
		bindData();
	}

	/**
	 * Missing preferences give empty strings; missing int extras default to 0 for join_num and -1
	 * for position.
	 */
	private void initData() {
		mSettings = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		strtoken = mSettings.getString("token", "");
		mUserId = mSettings.getString("user_id", "");
		nJoinNum = getIntent().getIntExtra("join_num", 0);
		strEventId = getIntent().getStringExtra("event_id");
		mEventJoin = (EventJoin) getIntent().getSerializableExtra("event_join");
		nPosition = getIntent().getIntExtra("position", -1);
		mEventDetail = (EventDetail) getIntent().getSerializableExtra(
				"event_detail");
		proDialog = new ProgressDialog(this);
		// Loading, empty-address and failed images all show the same placeholder; RGB_565 uses two
		// bytes per pixel and has no alpha channel.
		mDisOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.collection_loading_default)
				.showImageForEmptyUri(R.drawable.collection_loading_default)
				.showImageOnFail(R.drawable.collection_loading_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initView() {
		tvPartyName = (TextView) findViewById(R.id.tv_party_name);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		llGenderAndAge = (LinearLayout) findViewById(R.id.rl_gender_and_age);
		tvCreatorAge = (TextView) findViewById(R.id.tv_user_age);
		tvCreator = (TextView) findViewById(R.id.tv_user_name);
		ivCreatorGender = (ImageView) findViewById(R.id.iv_user_gender);
		llOfflineContainer = (LinearLayout) findViewById(R.id.ll_offline_container);
		tvOfflineNo = (TextView) findViewById(R.id.tv_join_offline_no);
		tvOfflineYes = (TextView) findViewById(R.id.tv_join_offline_yes);
		llTip1 = (LinearLayout) findViewById(R.id.ll_tip_1);
		tvTipDiv1 = (TextView) findViewById(R.id.tv_div_1);

		ivAvatar.setOnClickListener(this);
		tvCreator.setOnClickListener(this);
		tvOfflineNo.setOnClickListener(this);
		tvOfflineYes.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvJoinNum = (TextView) findViewById(R.id.tv_party_join_num);
		edtDescript = (EditText) findViewById(R.id.edt_content);
		tvCreator = (TextView) findViewById(R.id.tv_user_name);
		llWithWineContainer = (LinearLayout) findViewById(R.id.ll_with_wine_container);
		ivAddWine = (ImageView) findViewById(R.id.iv_add_wine);
		ImageViewUtil.initImageView(ivAddWine);
		tvCurTextCount = (TextView) findViewById(R.id.tv_text_cur_count);
		// Each change, including the programmatic setText in bindData, marks the form dirty and
		// refreshes the OK button.
		edtDescript.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows how many of 140 characters are left; for example, a 20-character
				// description shows "120 ".
				tvCurTextCount.setText((140 - s.length()) + " ");
				bNeedToUpdate = true;
				checkField();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ivAddWine.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	private void bindData() {
		String tip = getString(R.string.join_wine_party_join_num);
		tvJoinNum.setText(Utils.replayDigital(tip, nJoinNum));

		// Pre-fills the form from an existing join. tvPartyName reads mEventDetail here, so this
		// branch expects the event_detail extra whenever event_join is given.
		if (mEventJoin != null) {
			addPrePhoto(mEventJoin);
			edtDescript.setText(mEventJoin.getContent() + "");
			tvPartyName.setText(mEventDetail.getSubject() + "");

			// Maps the server "open" value onto the two choices: any positive value, such as 9,
			// selects online, while 0 or below selects offline.
			mOfflineStatus = mEventJoin.getOpen();

			if (mOfflineStatus > 0) {
				setOfflineStatus(false);
			} else {
				setOfflineStatus(true);
			}
		}
		if (mEventDetail != null && mEventDetail.getCreater() != null) {
			final UserInfo userInfo = mEventDetail.getCreater();
			if (userInfo != null) {
				// Appends the avatar path from the server to the fixed site prefix.
				String avatarUrl = "http://www.winebar.example/" + userInfo.getUser_avatar();
				ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar, mDisOptions);
				tvCreator.setText(userInfo.getUser_name() + "");
				
				int gender = userInfo.getGender();
				int age = userInfo.getAge();
				
				if (ivCreatorGender != null) {
					// Gender 0 shows the male icon, 1 shows the female icon, and any other value
					// hides the icon.
					if (gender == 0) {
						ivCreatorGender.setVisibility(View.VISIBLE);
						ivCreatorGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (gender == 1) {
						ivCreatorGender.setVisibility(View.VISIBLE);
						ivCreatorGender.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						ivCreatorGender.setVisibility(View.GONE);
						ivCreatorGender.setBackgroundResource(0);
					}
				}
				
				if (llGenderAndAge != null) {
					// The badge shows when gender is 0 or 1 or age is non-zero. For example,
					// gender 2 with age 25 shows the badge with no background, no icon and the
					// text "25".
					if (gender == 0 || gender == 1 || userInfo.getAge() != 0) {
						llGenderAndAge.setVisibility(View.VISIBLE);
						if (gender == 0) {
							llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (gender == 1) {
							llGenderAndAge.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else {
							llGenderAndAge.setBackgroundResource(0);
						}
					} else {
						llGenderAndAge.setVisibility(View.GONE);
					}
				}
				if (tvCreatorAge != null) {
					tvCreatorAge.setText(age + "");
				}
			}

			// Replaces the activity-level listener set in initView, so tapping the name opens the
			// creator's profile with only the user id filled in.
			tvCreator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = new User();
					user.setUser_id(userInfo.getUser_id());
					Intent intent = new Intent(AddMoreWineActivity.this,
							UserInfoActivity.class);
					intent.putExtra("other", user);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_rigth_to_left_in,
							R.anim.slide_rigth_to_left_out);
				}
			});

			mEventDetail.getIs_join();
			// the creator does not choose the offline option
			if (mUserId == null || mUserId.equals("")
					|| !mUserId.equals(userInfo.getUser_id() + "")) {
				// Shown to anyone who is not the creator, including when no user id is stored. The
				// ids are compared as strings, so a stored "12" matches a creator id of 12.
				llOfflineContainer.setVisibility(View.VISIBLE);
				llTip1.setVisibility(View.VISIBLE);
				tvTipDiv1.setVisibility(View.VISIBLE);
			} else {
				llOfflineContainer.setVisibility(View.GONE);
				llTip1.setVisibility(View.GONE);
				tvTipDiv1.setVisibility(View.GONE);
			}
		}

		// Clears the dirty flag that the setText above raised through the text watcher, so a
		// freshly opened form starts with OK disabled.
		bNeedToUpdate = false;
		checkField();
	}

	private String getMyTelNum(String telNum) {
		String result = "";
		if (telNum != null && !telNum.trim().equals("")) {
			if (telNum.startsWith("86-")) {
				result = telNum.substring(3);
			} else {
				result = telNum;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes every file in the shared temp directory, which holds the photos picked in this
		// session and any zip built for upload.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/fenbenex/temp/");
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}

		// Drops queued messages so handleMessage cannot touch the dialog or finish an activity
		// that is already destroyed.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.btn_ok: {
			// Re-reads the token so the request uses the value saved at the moment OK is tapped.
			strtoken = mSettings.getString("token", "");
			// checkField repeats the enabled check, so a tap on an unchanged or blank form sends
			// nothing.
			if (checkField()) {
				sharedPhoto();
			}
			break;
		}
		case R.id.iv_add_wine: {
			Intent intent = new Intent(this, JoinWinePartyWithWineActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_WINE);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		}
		case R.id.tv_join_offline_no: {
			setOfflineStatus(false);
			bNeedToUpdate = true;
			checkField();
			break;
		}
		case R.id.tv_join_offline_yes: {
			setOfflineStatus(true);
			bNeedToUpdate = true;
			checkField();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @param isOffline
	 *            true sets status 0 (offline), false sets status 9
	 */
	private void setOfflineStatus(boolean isOffline) {
		// The checked drawable marks the chosen option and the plain one marks the other; the yes
		// view stands for status 0 and the no view for status 9.
		Drawable select = getResources().getDrawable(
				R.drawable.add_wine_party_cost_body_checked);
		Drawable nor = getResources().getDrawable(
				R.drawable.add_wine_party_cost_body_nor);

		if (isOffline) {
			mOfflineStatus = 0;
			tvOfflineYes.setCompoundDrawablesWithIntrinsicBounds(select, null,
					null, null);
			tvOfflineNo.setCompoundDrawablesWithIntrinsicBounds(nor, null,
					null, null);
		} else {
			mOfflineStatus = 9;
			tvOfflineYes.setCompoundDrawablesWithIntrinsicBounds(nor, null,
					null, null);
			tvOfflineNo.setCompoundDrawablesWithIntrinsicBounds(select, null,
					null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so cancelling the wine screen leaves the form
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_WINE: {
				if (data != null) {
					String wineName = data.getStringExtra("wine_name");
					String wineDescription = data
							.getStringExtra("wine_description");
					String winePicFileName = data
							.getStringExtra("wine_pic_file_name");
					// Looks up the returned name in the same temp directory that is later zipped;
					// the wine is ignored unless that file exists.
					File picFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/fenbenex/temp/"
									+ winePicFileName);
					if (picFile.exists()) {
						// Must be added before addPhoto runs, because addPhoto tags the new row
						// with the last element of this list.
						mUpPhotoFileNames.add(winePicFileName); // 将图片放到列表中
						JoinWithWine withWine = new JoinWithWine();
						withWine.setKey(winePicFileName);
						withWine.setName(winePicFileName);
						withWine.setTitle(wineName);
						withWine.setDescription(wineDescription);
						mWithWineData.put(winePicFileName, withWine);
						addPhoto(wineName, wineDescription,
								picFile.getAbsolutePath());
						bNeedToUpdate = true;
						checkField();
					}
				}

				break;
			}
			}
		}
	}

	/**
	 * Shows the wines already attached to the join.
	 */
	private void addPrePhoto(EventJoin eventJoin) {
		// Rows for wines already saved on the server are tagged with the wine id, so deleting one
		// queues that id in mReadyToDelPicId and leaves mUpPhotoFileNames alone.
		if (eventJoin != null) {
			ArrayList<Wine> wines = eventJoin.getWines();
			if (wines == null || wines.size() == 0) {
				return;
			}

			final int size = wines.size();
			for (int i = 0; i < size; i++) {
				final View view = LayoutInflater
						.from(this)
						.inflate(R.layout.item_of_join_wine_party_photo, null);
				ImageView photo = (ImageView) view.findViewById(R.id.iv_photo);
				TextView name = (TextView) view
						.findViewById(R.id.tv_wine_name);
				TextView description = (TextView) view
						.findViewById(R.id.tv_wine_description);
				Button delete = (Button) view.findViewById(R.id.btn_del);

				Wine wine = wines.get(i);
				// Relative image paths get the site prefix; addresses that start with "http" are
				// used as they are.
				String picUrl = wine.getPic().getImage();
				view.setTag(wine.getId());
				if (picUrl != null && !picUrl.startsWith("http")) {
					picUrl = "http://www.winebar.example/" + picUrl;
				}
				name.setText(wine.getName() + "");
				description.setText(wine.getDescription() + "");

				ImageViewUtil.initImageView(photo);
				ImageLoader.getInstance().displayImage(picUrl, photo,
						mDisOptions);

				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						readToDeleteWine(view);
					}
				});
				// Inserting at childCount - 1 places each row just before the container's last
				// child, which stays at the end; with only one child, the row goes to index 0.
				llWithWineContainer.addView(view,
						llWithWineContainer.getChildCount() - 1);
			}
		}
	}

	/**
	 * On confirmation the row disappears at once, but the server deletes the wine only when OK
	 * sends del_ids; a row without a tag is removed without being queued.
	 */
	private void readToDeleteWine(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
		builder.setTitle(R.string.tip_title);
		builder.setMessage("" + getString(R.string.delete_the_wine_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bNeedToUpdate = true;
						llWithWineContainer.removeView(view);
						String deleteId = (String) view.getTag();
						if (deleteId != null) {
							mReadyToDelPicId.add(deleteId);
						}
						checkField();
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * @param filePath
	 *            文件本地路径
	 */
	private void addPhoto(String wineName, String wineDescription,
			String filePath) {
		// Rows for newly added wines are tagged with their temp file name, so removing one drops
		// it from the upload list.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_of_join_wine_party_photo, null);
		view.setTag(mUpPhotoFileNames.get(mUpPhotoFileNames.size() - 1));

		ImageView photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView name = (TextView) view.findViewById(R.id.tv_wine_name);
		TextView description = (TextView) view
				.findViewById(R.id.tv_wine_description);
		Button delete = (Button) view.findViewById(R.id.btn_del);

		ImageViewUtil.initImageView(photo);
		ImageLoader.getInstance().displayImage("file://" + filePath, photo);

		if (wineName != null) {
			name.setText(wineName);
		}
		if (wineDescription != null) {
			description.setText(wineDescription);
		}

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readToCancelWine(view);
			}
		});
		llWithWineContainer.addView(view,
				llWithWineContainer.getChildCount() - 1);
	}

	/**
	 * @param view
	 */
	private void readToCancelWine(final View view) {
		// A confirmed removal takes the file name out of mUpPhotoFileNames, so the file is neither
		// zipped nor listed in wine_list.
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dailog_builder_msg_cancel_the_party);
		DialogUtil.showInfoDialog(this, title, msg,
				new DialogUtil.OnClickMyDialogListener() {
					@Override
					public void onClickMyDialogListener() {
						llWithWineContainer.removeView(view);
						String fileName = (String) view.getTag();
						mUpPhotoFileNames.remove(fileName);
					}
				});
	}

	private Bitmap compressionPhoto(String filePath) {
		Bitmap bmpPic = null;
		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// 图片压缩
			int wmRatio = (int) Math.ceil(opts.outWidth / (float) 720);
			int hmRatio = (int) Math.ceil(opts.outHeight / (float) 1280);
			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}

			opts.inJustDecodeBounds = false;
			bmpPic = BitmapFactory.decodeFile(filePath, opts);

			/**
			 * 图片旋转
			 */
			int degrees = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degrees = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degrees = 270;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			if (degrees > 0) {
				matrix.postRotate(degrees);
			}
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);

			String fileName = "p_add_wine_party_photo_"
					+ (llWithWineContainer.getChildCount() - 1)
					+ UUID.randomUUID() + ".jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()
					+ "/fenbenex/temp/" + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic);
			mUpPhotoFileNames.add(fileName);
		}
		return bmpPic;
	}

	/**
	 * Returns true and enables OK only when the trimmed description is non-empty and bNeedToUpdate
	 * is set; otherwise it applies the disabled background and makes the button unclickable.
	 */
	private boolean checkField() {
		boolean result = true;
		if (edtDescript.getText() != null
				&& !edtDescript.getText().toString().trim().equals("")
				&& bNeedToUpdate) {
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);
			btnOk.setClickable(true);
		} else {
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_unable);
			btnOk.setClickable(false);
			result = false;
		}
		return result;
	}

	private void joinParty() {
		if (strEventId != null && !strEventId.equals("")) {
			proDialog.setMessage(getString(R.string.ready_to_join_party));
			proDialog.setCancelable(false);
			proDialog.show();

			new Thread(new Runnable() {
				public void run() {
					String descript = edtDescript.getText().toString();

					String url = "https://api3.winebar.example/rest/index.php" + "?ac=event_join&" + "event_id="
							+ strEventId + "&" + "token=" + strtoken + "&"
							+ "description=" + descript;
					String results = HttpUrlConnectionUtils.get(url, "");
					if (results.equals("connection_timed_out")
							|| "".equals(results)) {
						Message msg = mUIHandler
								.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
						return;
					}
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(results,
								BaseStruct.class);
						boolean success = Boolean.valueOf(struct.getSuccess());
						Message msg = null;
						if (success) {
							msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
							msg.obj = struct;
						} else {
							msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
							msg.obj = struct.getError_des();
						}
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
						msg.sendToTarget();
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the form for the event_join_update action from the description, the open status, the
	 * queued deletions, the new wines and the device and location values held in MyApplication.
	 */
	private Map<String, String> getUpLoadParameter() {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "event_join_update");
		paramters.put("token", strtoken);
		paramters.put("event_join_update", strEventId);
		paramters.put("description", edtDescript.getText().toString().trim()
				+ "");
		paramters.put("content_list", "011");
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("online", MyApplication.nOnline + "");
		paramters.put("device_resolution", MyApplication.screenWidth + "_"
				+ MyApplication.screenHeight);
		/*
		 * 0 offline 9 （线上）
		 */
		paramters.put("open", mOfflineStatus + "");

		// 要删除的照片
		String readToDelete = "";
		// Puts a comma after each id, so ids "5" and "7" give "5,7,"; the del_ids key is left out
		// when nothing was deleted.
		if (mReadyToDelPicId != null && mReadyToDelPicId.size() > 0) {
			for (String id : mReadyToDelPicId) {
				readToDelete += (id + ",");
			}
			paramters.put("del_ids", readToDelete + "");
		}
		Log.i("test2", readToDelete + "");

		// wine_list follows the order of mUpPhotoFileNames and looks up each wine's title and
		// description by file name in mWithWineData.
		ArrayList<JoinWithWine> withWines = new ArrayList<JoinWithWine>();
		for (String name : mUpPhotoFileNames) {
			JoinWithWine withWine = mWithWineData.get(name);
			withWines.add(withWine);
		}
		paramters.put("wine_list", JsonUtils.genJson(withWines));

		// Added only when an existing join is being edited.
		if (mEventJoin != null) {
			paramters.put("event_join_id", mEventJoin.getId() + "");
		}

		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");
		paramters.put("online", MyApplication.nOnline + "");
		return paramters;
	}

	/**
	 * A zip name is always generated, but the archive is written only when there are new photos.
	 * SharePhotoTask makes the same size check to choose between a zip upload and a plain JSON
	 * post.
	 */
	private void sharedPhoto() {
		String zipName = UUID.randomUUID() + ".zip";
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/fenbenex/temp/" + zipName);
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(),
					Environment.getExternalStorageDirectory()
							+ "/fenbenex/temp/");
		}
		new SharePhotoTask(this, f.getAbsolutePath())
				.execute((Void) null);
	}

	/**
	 * Inner task that builds the form and sends it in the background, then on the main thread
	 * either returns the updated join or shows an error.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements
			Constants {
		private static final String TAG = "SharePhotoTask";
		private Context context;
		private ProgressDialog dialog;
		private String image;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null if the request
		 * throws.
		 */
		String response;

		public SharePhotoTask(Context context, String image) {
			this.context = context;
			this.dialog = new ProgressDialog(context);
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.party_editting_party));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> paramters = getUpLoadParameter();
			String url = "https://api3.winebar.example/rest/index.php";
			try {
				// With new photos, the zip is posted as the "attachment" part together with the
				// form fields; without them, the same fields go out as a JSON body.
				if (mUpPhotoFileNames.size() > 0) {
					response = new ImageUpload().postZip(url, paramters, image,
							"attachment");
				} else {
					String data = JsonUtils.genJson(paramters);
					response = HttpUrlConnectionUtils.post(url, data,
							"application/json;charset=UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				// A null or empty response, as left by a failed request, and any parse failure all
				// show the timeout dialog.
				if (response != null && !response.equals("")) {
					EventJoinStruct struct = mapper.readValue(response,
							EventJoinStruct.class);
					boolean success = Boolean.valueOf(struct.getSuccess());
					if (success) {
						Toast.makeText(AddMoreWineActivity.this,
								context.getString(R.string.add_wine_success),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// Returns the server's updated join and the original position so the
						// caller can replace that entry.
						intent.putExtra("event_join", struct.getJoin_info());
						intent.putExtra("position", nPosition);
						Log.i("test2 pre", nPosition + "");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context,
								R.style.MyHoloDialog);
						builder.setTitle(R.string.tip_title);
						// Shows the server's error text in a dialog that only closes; the screen
						// stays open with its edits, so the user can try again.
						builder.setMessage("" + struct.getError_des());
						builder.setPositiveButton(
								context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				} else {
					TimeoutErrorDialog.showTimeoutError(AddMoreWineActivity.this);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddMoreWineActivity.this);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddMoreWineActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddMoreWineActivity.this);
			}
		}
	}
}
