/*
 * Shows and edits the signed-in user's profile: nickname, gender, age from a birthday, city,
 * phone, signature and avatar. Profile data comes from MyApplication's cached UserInfo, or from a
 * background fetch keyed by the user id stored in preferences. Background threads post their
 * results to mUIHandler, which writes preferences and rebinds the views on the UI thread. Each
 * edit only changes a pending field and enables the save button through needToUpdate.
 * UpdateInfoTask then sends all pending fields, plus an optional cropped avatar file, in one
 * request. Logout calls the server, clears the stored token and broadcasts before the activity
 * finishes.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.CityListActivity;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SignupSFActivity;
import com.fenbenex.bean.AccountSettingStruct;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.myinfo.UserInfoStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.widget.CustomAvatarView;
import com.krislq.cache.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * @description 我的账户信息
 * 
 */
public class AccountSetting extends BaseActivity implements View.OnClickListener,
		Constants {
	/**
	 * Handler message codes. mUIHandler switches on msg.what, so each value in this group must
	 * stay distinct from the others.
	 */
	protected static final int ERRORS = 4;
	protected static final int CONNECTION_TIME_OUT = 3;
	protected static final int LOGOUT_SUCCESSFUL = 110;
	private static final int MESSAGE_GET_USER_INFO = 21;
	/**
	 * Request codes matched in onActivityResult; a new code must not collide with 11 to 16.
	 */
	public static final int INTENT_FROM_CAMERA = 11;
	public static final int INTENT_FROM_PHOTO_ALBUM = 12;
	public static final int INTENT_FROM_PHOTO_ZOOM = 13;
	public static final int REQUEST_CODE_CITY = 14;
	public static final int REQUEST_CODE_TEL_NUM = 15;
	public static final int REQUEST_CODE_IMAGE_CLIP = 16;
	protected static final int WHAT_DOWNLOAD_IMAGE = 10;
	private Button btnBack;
	private Button btnSave;
	private Button btnExit;
	private TextView tvUsername;// 用户昵称
	private TextView tvUserGender;// 用户性别
	private TextView tvUserAge;// 用户年龄
	private TextView tvUserHabitualResidence;// 用户城市
	private TextView tvUserTelNum;// 用户联系电话
	private TextView tvUserTelNumChecked;// 用户电话号码是否验证
	private TextView tvSignature;// 签名个性
	private ImageView ivUserName;
	private ImageView ivUserAge;
	private ImageView ivUserHabitualResidence;
	private ImageView ivUserTelNum;
	private CustomAvatarView ivAvatar;
	private Button btnUploadAvatar;// 上传照片按钮
	private ProgressDialog proDialog;
	private SharedPreferences settings;
	private String token;
	/**
	 * Changed only through needToUpdate, which keeps this flag, the save button's background and
	 * its clickability in step.
	 */
	private boolean bNeedToUpdate = false;
	/**
	 * Temp directory under external storage. It is created in onCreate and emptied after a
	 * successful save and in onDestroy.
	 */
	private File fileDir;// 缓存目录
	/**
	 * Relative to the external storage root. Compressed camera or album copies and crop output are
	 * written here.
	 */
	private static final String path = "/fenbenex/temp/";
	private Bitmap photo;
	/**
	 * Cropped avatar waiting to be uploaded. When it is non-null, the save button passes its path
	 * to UpdateInfoTask.
	 */
	private File photoFile;
	private static final String TAG = "AccountSetting";
	private DisplayImageOptions mDisOptions;
	private UserInfo mUserInfo;
	/**
	 * Birthday in seconds (the parsed milliseconds divided by 1000). Zero means no new birthday,
	 * and the request then leaves the field out.
	 */
	private long lBirthday = 0;// 用户生日
	private String strCityName;// 城市
	/**
	 * Sent to the server as the "address" field, and only when non-empty.
	 */
	private String strCityId;
	/**
	 * strPhone and strAuthCode are sent only when both are non-empty; the phone goes through
	 * DtoUtils.toEncode first.
	 */
	private String strPhone;
	private String strAuthCode;// 验证码
	/**
	 * -1 means the gender is unchanged and is not sent; 0 or 1 comes from the gender dialog.
	 */
	private int mNewGender = -1;
	private String strNewUserName;
	private String strAddress;

	private MyApplication app;

	/**
	 * Built with the no-argument Handler while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. The worker threads only post here and never touch views
	 * directly.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Used both for real timeouts and for unreadable logout responses. The progress dialog
			// is dismissed before the timeout dialog is shown.
			case CONNECTION_TIME_OUT:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				TimeoutErrorDialog.showTimeoutError(AccountSetting.this);
				break;
			case ERRORS:
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// msg.obj carries the parsed server struct whose success was false. Any exception
				// thrown while showing it is swallowed.
				if (msg.obj != null) {
					BaseStruct struct = (BaseStruct) msg.obj;
					try {
						MyDialog.showInfoDialog(AccountSetting.this, struct);
					} catch (Exception e) {
					}
				}
				break;
			case WHAT_DOWNLOAD_IMAGE:
				if (msg.obj != null) {
					Drawable drawable = (Drawable) msg.obj;
					ivAvatar.setImageDrawable(drawable);
				}
				break;
			case MESSAGE_GET_USER_INFO:
				if (msg.obj != null) {
					mUserInfo = (UserInfo) msg.obj;
					// The fetched profile is stored in MyApplication and in preferences before
					// rebinding. Because mUserInfo is now non-null, bindView takes its display
					// branch and does not fetch again.
					app.setUserInfo(mUserInfo);
					String username = mUserInfo.getUser_name();
					String uid = mUserInfo.getUser_id() + "";
					String avatar = mUserInfo.getUser_avatar();
					int gender = mUserInfo.getGender();
					String mobile = mUserInfo.getMobile_num();
					if (settings != null) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("user_id", uid + "");
						editor.putString("username", username);
						editor.putString("avatar", avatar);
						editor.putInt("gender", gender);
						editor.putString("user_mobile", mobile);
						editor.commit();
					}
					bindView();
				}
				break;
			// The proDialog that is dismissed here is the one created by the exit confirmation
			// before logoutTask starts.
			case LOGOUT_SUCCESSFUL:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				SharedPreferences.Editor editor = settings.edit();
				// "-1" is one of the user ids that bindView treats as "no user", so no profile
				// fetch happens afterwards.
				editor.putString("user_id", "-1");
				editor.putString("username", "");
				token = "";
				editor.putString("token", token);
				editor.commit();
				app.setToken(token);
				app.setUser(null);
				app.setUserInfo(null);
				// Other components can react to this broadcast action before this screen finishes.
				Intent intent = new Intent("com.fenbenex.logout_success");
				sendBroadcast(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: mDisOptions, settings and the views must all exist before bindView,
		// because loadPicture and getUserInfo read them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_activity);
		mDisOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		app = (MyApplication) getApplication();
		mUserInfo = app.getUserInfo();
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		token = settings.getString("token", "");
		// Creates the temp directory if it is missing; compressed photos are written into it
		// later.
		fileDir = new File(Environment.getExternalStorageDirectory() + path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		initView();
		bindView();
	}
	/**
	 * 未上传头像提示
	 */
	private void showNoPhoto() {
		// The dialog's callback does nothing, so the user stays on this screen until an avatar is
		// set.
		String title = getString(R.string.dialog_builder_title_tip);
		String msg = getString(R.string.dialog_builder_msg_no_photo);
		DialogUtil.showInfoDialogSimple(this, title, msg,
				new DialogUtil.OnClickMyDialogListener() {
					@Override
					public void onClickMyDialogListener() {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) while the cached profile reports has_avatar 0. If the
		// cached profile is null, back behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& app.getUserInfo() != null
				&& app.getUserInfo().getHas_avatar() == 0) {
			// 未上传头像提示
			showNoPhoto();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// One dispatcher for every view registered in initView and bindView. Username and phone
		// views are only registered once bindView has data.
		Log.i("test2 dianji",v.getId()+"");
		switch (v.getId()) {
		case R.id.btn_back:
			if (app.getUserInfo() != null
					&& app.getUserInfo().getHas_avatar() == 0) {
				// 未上传头像提示
				showNoPhoto();
				return;
			}
			finish();
			break;
		case R.id.iv_avatar:// 用户头像
			SelectPhoto.getRiseUpDialog(this, 1);
			break;
		case R.id.tv_username:// 用户名
		case R.id.iv_user_name:
			showUserNameEditDialog(tvUsername.getText().toString());
			break;
		case R.id.btn_save_user_info:
			// Save does nothing until some edit has called needToUpdate(true). Offline, the
			// timeout dialog is shown instead of sending.
			if (bNeedToUpdate) {
				if (NetState.isConnect(this)) {
					// A null image path makes UpdateInfoTask send the text fields only.
					if (photoFile != null) {
						new UpdateInfoTask(token, photoFile.getAbsolutePath())
								.execute(new Void[] { null });
					} else {
						new UpdateInfoTask(token, null).execute(new Void[] { null });
					}
				} else {
					TimeoutErrorDialog.showTimeoutError(this);
				}
			}
			break;
		case R.id.btn_upload_account_avatar:// 上传图片
			SelectPhoto.getRiseUpDialog(this, 1);
			break;
		case R.id.tv_gender://ta的性别
			getRiseUpDialog(this);
			break;
		case R.id.tv_age:// 设置用户年龄
			setDateAndTime();
			break;
		case R.id.iv_age:
			setDateAndTime();
			break;
		case R.id.tv_habitual_residence:// ta的家乡
		case R.id.iv_habitual_residence:
			Intent intent = new Intent(this, CityListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CITY);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		case R.id.tv_user_tel_num:
		case R.id.tv_user_tel_num_checked:
		case R.id.iv_user_tel_num:
			Intent intent2 = new Intent(this, SignupSFActivity.class);
			intent2.putExtra("from_bind", true);
			startActivityForResult(intent2, REQUEST_CODE_TEL_NUM);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		case R.id.et_signature:
			showSignatureDialog(tvSignature.getText().toString());
			break;
		case R.id.btn_exit:
			// Only offered while a token is stored. The confirmation creates the progress dialog
			// before starting logoutTask, so the LOGOUT_SUCCESSFUL handler has a dialog to
			// dismiss.
			if (!token.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AccountSetting.this, R.style.MyHoloDialog);
				builder.setTitle("\u60a8\u5728\u767b\u51fa");
				builder.setMessage("\u60a8\u786e\u5b9a\u9700\u8981\u767b\u51fa\u559d\u5565\u5417\uff1f");
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								proDialog = new ProgressDialog(
										AccountSetting.this);
								proDialog.setMessage("\u6b63\u5728\u767b\u51fa...");
								proDialog.show();
								logoutTask();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btn_save_user_info);
		btnSave.setOnClickListener(this);
		// Save starts disabled; needToUpdate(true) is the only call that enables it.
		btnSave.setClickable(false);
		btnExit = (Button) findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvUserGender = (TextView) findViewById(R.id.tv_gender);
		tvUserAge = (TextView) findViewById(R.id.tv_age);
		tvUserHabitualResidence = (TextView) findViewById(R.id.tv_habitual_residence);
		ivUserAge = (ImageView) findViewById(R.id.iv_age);
		ivUserHabitualResidence = (ImageView) findViewById(R.id.iv_habitual_residence);
		tvUserTelNum = (TextView) findViewById(R.id.tv_user_tel_num);
		tvUserTelNumChecked = (TextView) findViewById(R.id.tv_user_tel_num_checked);
		ivUserName = (ImageView) findViewById(R.id.iv_user_name);
		ivUserTelNum = (ImageView) findViewById(R.id.iv_user_tel_num);
		ivAvatar = (CustomAvatarView) this.findViewById(R.id.iv_avatar);
		btnUploadAvatar = (Button) this
				.findViewById(R.id.btn_upload_account_avatar);
		ivAvatar.setOnClickListener(this);
		btnUploadAvatar.setOnClickListener(this);
		tvUserAge.setOnClickListener(this);
		tvUserHabitualResidence.setOnClickListener(this);
		ivUserAge.setOnClickListener(this);
		ivUserHabitualResidence.setOnClickListener(this);
		tvUserGender.setOnClickListener(this);
		tvSignature = (TextView) findViewById(R.id.et_signature);
		ivAvatar = (CustomAvatarView) this.findViewById(R.id.iv_avatar);
		tvSignature.setOnClickListener(this);
	}

	/**
	 * Has two paths. With mUserInfo set, it fills every field and loads the avatar. Without it, it
	 * fetches the profile for the stored user id, skipping empty, "-1" and "0".
	 */
	private void bindView() {
		if (mUserInfo != null) {
			tvUsername.setText(mUserInfo.getUser_name());// 用户昵称
			// Gender 0 and 1 map to the two string resources; any other value shows blank.
			if (mUserInfo.getGender() == 0) {
				tvUserGender.setText(getString(R.string.nan));
			} else if (mUserInfo.getGender() == 1) {
				tvUserGender.setText(getString(R.string.nv));
			} else {
				tvUserGender.setText("");
			}
			// An age of zero or below leaves the previous text untouched.
			if (mUserInfo.getAge() > 0) {
				tvUserAge.setText(mUserInfo.getAge() + "");// 用户年龄
			}
			if (mUserInfo.getCity() != null) {
				tvUserHabitualResidence.setText(mUserInfo.getCity());// 用户所处城市
			}
			if (mUserInfo.getMobile_num() != null
					&& !mUserInfo.getMobile_num().equals("")) {
				// The stored number is decoded with DtoUtils.toDecode, then getMyTelNum strips a
				// leading "86-".
				tvUserTelNum
						.setText(getMyTelNum(DtoUtils.toDecode((mUserInfo
								.getMobile_num())))
								+ "");// 用户联系电话
				tvUserTelNumChecked
						.setText(getString(R.string.tel_num_checked));
				// The phone views are clickable in both branches; only the checked/unchecked label
				// differs.
				tvUserTelNum.setOnClickListener(this);
				tvUserTelNumChecked.setOnClickListener(this);
				ivUserTelNum.setOnClickListener(this);
			} else {
				tvUserTelNum.setText("");
				tvUserTelNumChecked.setText(getString(R.string.tel_num_unchecked));
				tvUserTelNum.setOnClickListener(this);
				tvUserTelNumChecked.setOnClickListener(this);
				ivUserTelNum.setOnClickListener(this);
			}
			// The signature is rendered through Html.fromHtml, so markup in it is interpreted
			// rather than shown literally.
			tvSignature.setText(Html.fromHtml(mUserInfo.getSignature()));
			int isUserNameEdit = mUserInfo.getIs_uname_edit();
			// is_uname_edit above zero allows renaming. Otherwise the listeners are removed and
			// the icon is hidden with INVISIBLE, which keeps its layout space.
			if (isUserNameEdit > 0) {
				tvUsername.setOnClickListener(this);
				ivUserName.setOnClickListener(this);
				ivUserName.setVisibility(View.VISIBLE);
			} else {
				tvUsername.setOnClickListener(null);
				ivUserName.setOnClickListener(null);
				ivUserName.setVisibility(View.INVISIBLE);
			}
			loadPicture();
		} else {
			String strUserId = "";
			if (settings != null) {
				strUserId = settings.getString("user_id", "");
			}
			if (strUserId != null && !strUserId.equals("")
					&& !strUserId.equals("-1") && !strUserId.equals("0")) {
				getUserInfo(strUserId);
			}
		}
	}

	/**
	 * Runs on a new thread and rereads the token from preferences. On success it posts the
	 * UserInfo as MESSAGE_GET_USER_INFO; on failure it posts the whole struct as ERRORS.
	 */
	private void getUserInfo(final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = "";
				if (settings != null) {
					token = settings.getString("token", "");
				}
				String url = "https://api.app-service.example/rest/index.php?ac=get_user_info&uid="
						+ userId + "&token=" + token;
				String response;
				try {
					response = HttpUrlConnectionUtils.get(url, "");
					// An empty or null response ends the thread silently, and the screen stays
					// unfilled.
					if (response == null || response.equals("")) {
						return;
					}
					ObjectMapper mapper = new ObjectMapper();
					UserInfoStruct userInfo = mapper.readValue(response,
							UserInfoStruct.class);
					String success = userInfo.getSuccess();
					// Boolean.valueOf is true only for "true", ignoring case; null or any other
					// text counts as failure.
					if (Boolean.valueOf(success)) {
						Message msg = mUIHandler
								.obtainMessage(MESSAGE_GET_USER_INFO);
						msg.obj = userInfo.getUserinfo();
						msg.sendToTarget();
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = userInfo;
						msg.sendToTarget();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The avatar's relative path is appended to a fixed host and loaded with memory and disk
	 * caching. Only completion is handled, so a failed load leaves the current image in place.
	 */
	private void loadPicture() {
		ImageLoader.getInstance().loadImage(
				"http://www.app-service.example/" + mUserInfo.getUser_avatar(), mDisOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						ivAvatar.setResourseBitmap(bitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * logout performs blocking network I/O, so it runs off the UI thread and reports back through
	 * mUIHandler.
	 */
	private void logoutTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				logout();
			}
		}).start();

	}

	private void logout() {
		String url = "https://api.app-service.example/rest/index.php?ac=userLogout&token=" + token;
		String response = HttpUrlConnectionUtils.get(url, "");
		// A null response or the "connection_timed_out" marker returned by the HTTP helper is
		// treated as a timeout.
		if (response == null || response.equals("connection_timed_out")) {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			BaseStruct struct;
			try {
				struct = mapper.readValue(response, BaseStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Message msg = mUIHandler
							.obtainMessage(LOGOUT_SUCCESSFUL);
					msg.sendToTarget();
				} else {
					String errorCode = struct.getError_code();
					// This error code, the same one checkToken matches, is handled exactly like a
					// successful logout, so local state is cleared anyway.
					if (errorCode.equals("GB2900520")) {
						Message msg = mUIHandler
								.obtainMessage(LOGOUT_SUCCESSFUL);
						msg.sendToTarget();
					} else {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.obj = struct;
						msg.sendToTarget();
					}
				}
			} catch (JsonParseException e1) {
				e1.printStackTrace();
				mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
				mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
			} catch (IOException e1) {
				e1.printStackTrace();
				mUIHandler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
			}

		}
	}
	/**
	 * 更新信息成功时的提示
	 * @param title
	 * @param content
	 */
	private void showUpdateSuccessDailog(String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetting.this,
				R.style.MyHoloDialog);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The dialog is skipped once the activity is finishing, so no window is attached to a
		// closing activity.
		if(AccountSetting.this != null && !isFinishing()){
			builder.create().show();
		}
	}

	/**
	 * 设置年龄
	 */
	private void setDateAndTime() {
		// Shows a date picker dialog that writes into lBirthday and, when confirmed, shows the
		// derived age and marks the profile dirty.
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetting.this,
				R.style.MyHoloDialog);
		View content = LayoutInflater.from(this).inflate(
				R.layout.date_and_time_picker_simple, null);
		final TextView dateAndTime = (TextView) content
				.findViewById(R.id.tv_date_and_time);
		final DatePicker datePicker = (DatePicker) content
				.findViewById(R.id.date_picker);
		Calendar calendar = Calendar.getInstance();
		// The picker starts sixteen years before today. The month is zero-based, so it gets +1 and
		// padding, for example index 2 becomes "03". The day is not padded, giving text like
		// "Y-03-5", which the yyyy-MM-dd parser still accepts.
		int year = calendar.get(Calendar.YEAR) - 16;
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		dateAndTime.setText(year + "-" + changeDateAndTimeFormat(month + 1)
				+ "-" + day);
		// lBirthday is overwritten right away and again on every picker change, so this copy lets
		// cancel or back restore the value it had before the dialog.
		final long previousBirthday = lBirthday;
		// Storing the default date here means OK without moving the picker still uses the date
		// sixteen years back.
		lBirthday = getUserBirthDayMillis(dateAndTime.getText().toString())/1000;
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				int month = monthOfYear + 1;
				String time = year + "-" + changeDateAndTimeFormat(month) + "-"
						+ dayOfMonth;
				dateAndTime.setText(time);
				lBirthday = getUserBirthDayMillis(time)/1000;
			}
		});
		builder.setView(content);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An age of 0 or below, for example from a future date or a parse failure, is
				// rejected; the text and the dirty flag stay unchanged.
				int age = getUserAge(lBirthday);
				if (age > 0 && tvUserAge != null) {
					tvUserAge.setText(age + "");
					needToUpdate(true);
				} else {
					Log.i("test2 2222","age=" + age);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lBirthday = previousBirthday;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				lBirthday = previousBirthday;
			}
		});
		builder.create().show();
	}
	/**
	 * 是否需要更新个人信息
	 * @param need
	 */
	private void needToUpdate(boolean need) {
		// The dirty flag, the button background and the clickability always change together.
		if (need) {
			bNeedToUpdate = true;
			btnSave.setBackgroundResource(R.drawable.btn_save_selector);
			btnSave.setClickable(true);
		} else {
			bNeedToUpdate = false;
			btnSave.setBackgroundResource(R.drawable.btn_save_unable);
			btnSave.setClickable(false);
		}
	}
	/**
	 * 获取指定时间毫秒数
	 * @param userBirthday
	 * @return
	 */
	private long getUserBirthDayMillis(String userBirthday) {
		long myUserBirthday = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(userBirthday);
			myUserBirthday = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return myUserBirthday;
	}
	/**
	 * 根据生日秒数计算年龄
	 */
	private int getUserAge(long userBirthdaySeconds) {
		// Zero seconds gives age 0.
		long age = 0;
		if (userBirthdaySeconds == 0) {
			age = 0;
		} else {
			// 获取当前时间秒数
			long currentSeconds = System.currentTimeMillis()/1000;
			long diff = currentSeconds - userBirthdaySeconds;
			// Whole 365-day years, with leap days ignored. For example, a difference of 5844 days
			// is 5844/365 = 16.01, which truncates to 16. Near a birthday the result can be off by
			// a few days' worth.
			age = (int) ((diff / 60 / 60 / 24 / 365));
		}
		return (int) age;
	}
	/**
	 * 更改日期显示格式
	 * @param date
	 * @return
	 */
	private String changeDateAndTimeFormat(int date) {
		// Pads single digits with a leading zero: 3 becomes "03", and 12 stays "12".
		if (date < 10) {
			return "0" + date;
		} else {
			return date + "";
		}
	}
	/**
	 * 上传文件需要的参数
	 * @param token
	 * @return
	 */
	private Map<String, String> getUploadPhotoDataParameter(final String token) {
		// Optional fields are added only when they hold a pending change. The signature is always
		// sent as the current trimmed text, together with device, push and location values read
		// from MyApplication statics.
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "user_info_save");
		paramters.put("token", token);
		if (lBirthday > 0) {
			paramters.put("birthday", lBirthday + "");
		}
		if (strCityId != null && !strCityId.equals("")) {
			paramters.put("address", strCityId + "");
		}
		if (strPhone != null && !strPhone.equals("") 
				&& strAuthCode != null && !strAuthCode.equals("")) {
			paramters.put("phone", DtoUtils.toEncode(strPhone));
			paramters.put("auth_code", strAuthCode);
		}
		if (strNewUserName != null && !strNewUserName.trim().equals("")) {
			paramters.put("username", strNewUserName + "");
		}
		paramters.put("signature", tvSignature.getText().toString().trim());
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");
		paramters.put("online", MyApplication.nOnline + "");
		if (mNewGender >= 0) {
			paramters.put("gender", mNewGender + "");
		}
		return paramters;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as cancellations, are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_FROM_CAMERA:// 拍照完成
				File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();
				Log.i(TAG, "url:" + mCurrentPhotoFile.getAbsolutePath()
						+ " file length:" + mCurrentPhotoFile.length());
				// A zero-length file means the camera wrote nothing, so no compression or crop
				// follows.
				if (mCurrentPhotoFile.length() != 0) {
					// 对图片进行压缩
					String filePath = compressionPhoto2(mCurrentPhotoFile
							.getAbsolutePath());
					if (filePath != null && !filePath.equals("")) {
						//重新保存产品图片需更新
						needToUpdate(true);
						Intent intent = new Intent(AccountSetting.this,
								ImageClipActivity.class);
						intent.putExtra("file_path", filePath);
						intent.putExtra("width_radio", 1);
						intent.putExtra("height_radio", 1);
						startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
					}
				}
				break;
			case INTENT_FROM_PHOTO_ALBUM:// 相册获取完成
				if (data != null) {
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column. On any failure picPath stays "", and compressionPhoto2 then returns
					// "", so nothing further happens.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = null;
					String picPath = "";
					try {
						cursor = getContentResolver().query(data.getData(),
								proj, null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						picPath = cursor.getString(column_index);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
					if (picPath != null) {
						String filePath = compressionPhoto2(picPath);
						if (filePath != null && !filePath.equals("")) {
							//重新保存产品图片需更新
							needToUpdate(true);
							Intent intent = new Intent(AccountSetting.this,
									ImageClipActivity.class);
							intent.putExtra("file_path", filePath);
							intent.putExtra("width_radio", 1);
							intent.putExtra("height_radio", 1);
							startActivityForResult(intent,
									REQUEST_CODE_IMAGE_CLIP);
						}
					}
				}
				break;
			case INTENT_FROM_PHOTO_ZOOM:// 图片裁剪完成
				// Result of the system crop from startPhotoZoom; the bitmap arrives in the extras.
				if (data != null) {
					setPicToView(data);
				}
				break;
			case REQUEST_CODE_CITY:// 资料修改
				if (data != null) {
					// Save is enabled even when the returned name or id is empty; the label
					// changes only when both are present.
					needToUpdate(true);
					strCityName = data.getStringExtra("city_name");
					strCityId = data.getStringExtra("city_id");
					Log.i("test2 aaabbb",strCityName+"q");
					Log.i("test2 aaabbb",strCityId+"q");
					if (strCityName != null && !strCityName.equals("") && strCityId != null && !strCityId.equals("")) {
						tvUserHabitualResidence
							.setText(strCityName);
					}
				}
				break;
			case REQUEST_CODE_TEL_NUM:// 修改电话
				if (data != null) {
					// The phone label changes only when an auth code came back with the number,
					// and the request sends the phone under the same condition.
					needToUpdate(true);
					strPhone = data.getStringExtra("register_tel_num");
					strAuthCode = data.getStringExtra("auth_code");
					if (strPhone != null && !strPhone.equals("") ) {
						if (strAuthCode != null && !strAuthCode.equals("")) {
							tvUserTelNum.setText(getMyTelNum(strPhone)+"");
							tvUserTelNumChecked.setText(getString(R.string.tel_num_checked));
						}
					}
				}
				break;
			case REQUEST_CODE_IMAGE_CLIP:// 图片编辑返回
				if (data != null) {
					// photoFile is set from the returned path; the preview is decoded only if the
					// file exists.
					String filePath = data.getStringExtra("file_path");
					if (filePath != null && !filePath.equals("")) {
						photoFile = new File(filePath);
						if (photoFile.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							ivAvatar.setResourseBitmap(bitmap);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 获得电话
	 * @param phone
	 * @return
	 */
	private String getMyTelNum(String phone) {
		// Returns "" for null or blank input and strips a leading "86-", so "86-123" becomes
		// "123".
		String myPhone = "";
		if (phone != null && !phone.trim().equals("")) {
			if (phone.startsWith("86-")) {
				myPhone = phone.substring(3);
			} else {
				myPhone = phone;
			}
		}
		return myPhone;
	}
	/**
	 * 启动系统裁剪图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop action for a 1:1, 217x217 result returned inline. It comes back
		// under INTENT_FROM_PHOTO_ZOOM and is handled by setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 217);
		intent.putExtra("outputY", 217);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, INTENT_FROM_PHOTO_ZOOM);
	}
	/**
	 * 裁剪图片完成后保存并设置到控件上
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// Writes the returned bitmap to a fixed "product_photo" file at quality 100 and makes
			// it the pending upload.
			Bitmap photo = extras.getParcelable("data");
			photoFile = new File(Environment.getExternalStorageDirectory() + path
					+ "/product_photo");
			Storage.writeBitmapToExternalStorage(photoFile, photo, 100);
			ivAvatar.setResourseBitmap(photo);
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the temp directory and drops queued handler messages, so already-posted results
		// are not processed after destruction.
		super.onDestroy();
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}
		if (mUIHandler != null) {
			mUIHandler.removeMessages(WHAT_DOWNLOAD_IMAGE);
			mUIHandler.removeMessages(LOGOUT_SUCCESSFUL);
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(MESSAGE_GET_USER_INFO);
		}
		System.gc();
	}

	private boolean checkToken(String errorCode) {
		// Returns true only for the one error code that the save failure path turns into a login
		// prompt.
		if (errorCode.equals("GB2900520")) {
			return true;
		}
		return false;
	}

	private void logout1() {
		// Clears the token in preferences and in MyApplication without contacting the server.
		SharedPreferences.Editor editor = settings.edit();
		String token = "";
		editor.putString("token", token);
		editor.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);

	}

	private void showUserNameEditDialog(String userName) {
		// Prefills the field with the current nickname unless it is blank. OK passes the raw text
		// to setNewUserName.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit_user_name, null);
		Button close = (Button) content.findViewById(R.id.btn_close);
		Button ok = (Button) content.findViewById(R.id.btn_ok);
		final EditText signature = (EditText) content
				.findViewById(R.id.edt_user_signature);
		if (userName != null && !userName.trim().equals("")) {
			signature.setText(userName);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNewUserName(signature.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		dialog.show();
	}

	/**
	 * 编辑个性签名
	 * @param text
	 */
	private void showSignatureDialog(String text) {
		// Same pattern as the nickname dialog, on its own layout; OK hands the text to
		// setSignature.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit_user_signature, null);
		Button close = (Button) content.findViewById(R.id.btn_close);
		Button ok = (Button) content.findViewById(R.id.btn_ok);
		final EditText signature = (EditText) content
				.findViewById(R.id.edt_user_signature);
		if (text != null && !text.trim().equals("")) {
			signature.setText(text);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSignature(signature.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		dialog.show();
	}
	/**
	 * 设置新昵称
	 * @param userName
	 */
	private void setNewUserName(String userName) {
		// Only a real change marks the profile dirty; the comparison uses trimmed input. The
		// untrimmed text is what gets stored for the request.
		if (tvUsername != null && userName != null) {
			if (!tvUsername.getText().toString().equals(userName.trim())) {
				tvUsername.setText(userName.trim());
				needToUpdate(true);
				strNewUserName = userName;
			}
		}
	}
	/**
	 * 设置个性签名
	 * @param signature
	 */
	private void setSignature(String signature) {
		// Marks the profile dirty whenever OK is pressed, even if the text is unchanged.
		if (tvSignature != null && signature != null) {
			tvSignature.setText(signature.trim());
			needToUpdate(true);
		}
	}
	/**
	 * 设置性别
	 * @param gender
	 */
	private void setUserGender(int gender) {
		// Values other than 0 or 1 reset the pending gender to -1 (not sent). The dirty flag is
		// set only when a loaded profile exists and its gender differs.
		if (gender == 0) {
			tvUserGender.setText(getString(R.string.nan));
			mNewGender = gender;
		} else if (gender == 1) {
			tvUserGender.setText(getString(R.string.nv));
			mNewGender = gender;
		} else {
			tvUserGender.setText("");
			mNewGender = -1;
		}
		if (mUserInfo != null && mUserInfo.getGender() != gender) {
			needToUpdate(true);
		}
	}
	/**
	 * 用户资料及头像异步上传
	 */
	private class UpdateInfoTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Sends the profile changes in the background: onPreExecute shows progress on the UI
		 * thread, doInBackground posts the parameters with the optional image under the "avatar"
		 * field, and onPostExecute parses the reply and updates state.
		 */
		private String token;
		private String image;
		private String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(AccountSetting.this);
			proDialog.setMessage("\u6b63\u5728\u63d0\u4ea4\uff0c\u8bf7\u7a0d\u4faf...");
			proDialog.show();
		}

		public UpdateInfoTask(String token, String image) {
			this.token = token;
			this.image = image;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Parameters are read from the activity's pending fields at execution time, not when
			// the task is constructed.
			Map<String, String> paramters = getUploadPhotoDataParameter(token);
			// 执行操作的接口
			String url = "https://api.app-service.example/rest/index.php";
			response = new ImageUpload().postImg(url, paramters, image,
					"avatar");
			Log.e(TAG, "url:" + url + "    image:" + image);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (proDialog.isShowing()) {
				proDialog.dismiss();
			}
			ObjectMapper mapper = new ObjectMapper();
			try {
				final AccountSettingStruct struct = mapper.readValue(response,
						AccountSettingStruct.class);
				boolean success = Boolean.valueOf(struct.getSuccess());

				// Only gender and birthday are reset here. City, phone, nickname and photoFile
				// keep their values and are sent again on a later save.
				if (success) {
					//重置状态
					mNewGender = -1; // 重置性别
					lBirthday = 0;// 重置生日
					needToUpdate(false);
					String strAvatar = "";
					String strUserMobile = "";
					UserInfo userInfo = struct.getUser_info();
					if (userInfo != null) {
						app.setUserInfo(userInfo);
						strAvatar = userInfo.getUser_avatar();
						strUserMobile = userInfo.getMobile_num();
					}
					// strAvatar is non-empty only when userInfo was non-null, so setUser_avatar
					// cannot reach a null here.
					if (strAvatar != null && !strAvatar.equals("")) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("avatar", strAvatar);
						editor.commit();
						userInfo.setUser_avatar(strAvatar);
					}
					if (strUserMobile != null && !strUserMobile.equals("")) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("user_mobile", strUserMobile);
						editor.commit();
					}
					//当用户图片发生改变时，直接废除原图 ，
					if(image != null && !image.equals("") && userInfo != null){
						File cacheFile = new File(com.krislq.cache.Constants.CACHE_DIR + File.separator
								+ Util.toCharString(("http://www.app-service.example/" + userInfo.getUser_avatar())));
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
					}
					showUpdateSuccessDailog(getString(R.string.tip_title_1),getString(R.string.tip_content_update_user_info));
					if (fileDir.exists()) {
						Storage.delAllFile(fileDir.getAbsolutePath());
					}
					// A response without user_info leaves mUserInfo null, and bindView then falls
					// back to fetching by the stored user id.
					mUserInfo = struct.getUser_info();
					bindView();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(AccountSetting.this,
							R.style.MyHoloDialog);
					// For the code matched by checkToken, fixed tip strings are shown and OK opens
					// LoginActivity; any other failure shows the server's error_des.
					if (checkToken(struct.getError_code())) {
						builder.setTitle(R.string.tip_title);
						builder.setMessage(R.string.tip_content);
					} else {
						builder.setTitle(getString(R.string.tip_title));
						builder.setMessage("" + struct.getError_des());
					}
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (checkToken(struct.getError_code())) {
										Intent intent = new Intent(
												AccountSetting.this,
												LoginActivity.class);
										startActivity(intent);
									}
								}
							});
					if(AccountSetting.this != null){
						builder.create().show();
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AccountSetting.this);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AccountSetting.this);
			} catch (IOException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AccountSetting.this);
			}
		}
	}
	/**
	 * 性别选择对话框
	 * @return
	 */
	private Dialog getRiseUpDialog(Context context) {
		// Bottom-anchored, full-width gender picker. Each choice dismisses the dialog, then calls
		// setUserGender with 0 or 1; cancel only dismisses.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_modify_user_gender);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.rise_up);
		dialog.show();

		Button btnMale = (Button) dialog.findViewById(R.id.btn_male);
		btnMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setUserGender(0);
			}
		});

		Button btnFemale = (Button) dialog.findViewById(R.id.btn_female);
		btnFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setUserGender(1);
			}
		});

		final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	/**
	 * Decodes the bounds first, then picks a sample size from the larger ratio against 720x1280.
	 * For example, 3000x4000 gives ceil(4.17)=5 and ceil(3.125)=4, so it uses 5. Returns "" on an
	 * empty path or a failed decode.
	 */
	private String compressionPhoto2(String filePath) {
		String picFilePath = "";
		if (filePath != null && !filePath.equals("")) {
			//获取图片信息
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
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
			Bitmap bmpPic = BitmapFactory.decodeFile(filePath, opts);
			if (bmpPic == null) {
				return picFilePath;
			}
			
			//处理细节旋转
			int degrees = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (result == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
				} else if (result == ExifInterface.ORIENTATION_ROTATE_180) {
					degrees = 180;
				} else if (result == ExifInterface.ORIENTATION_ROTATE_270) {
					degrees = 270;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			if (degrees > 0) {
				matrix.postRotate(degrees);
			}
			
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);
			// 保存至本地文件
			String fileName = "product_photo" + UUID.randomUUID()
					+ ".jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()
					+ path + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic, 120);
			picFilePath = picFile.getAbsolutePath();
		}
		return picFilePath;
	}
}
