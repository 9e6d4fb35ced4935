/*
 * Collects a nickname, password, gender and avatar for a new account, using the phone number and
 * auth code passed in the launching intent, and posts them with the avatar image to a REST
 * endpoint. Tapping the avatar opens a photo dialog. A camera or album result is downsampled and
 * rotated by compressionPhoto, then sent to ImageClipActivity with a 1:1 ratio, and the clipped
 * file becomes photoFile. Confirm checks the network and then checkField before
 * UserRegisterSaveTask uploads in the background. On success the token and user info are saved to
 * the "settings" preferences and the application object, two broadcasts go out, and an invite
 * dialog decides where to go next.
 */
package com.fenbenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.InviteFriend;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.personal.SignUpStruct;
import com.fenbenex.constants.IntentConstants;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.myinfo.AddFriendsActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignupSTActivity extends BaseActivity implements
		View.OnClickListener, InviteFriend.OnInviteFriClickListener {
	private static final String TAG = "SignupSTActivity";
	private Button btnBack;
	private TextView tvOk;
	private EditText etNiceName, etPassWord;
	private RadioButton rbMale, rbFemale;
	private Bitmap mBmpAvatarPress, mBmpAvatarNor;
	private ProgressDialog mProDialog;
	private String strTelNum, strAuthCode;
	private SharedPreferences settings;
	/**
	 * Starts true and is cleared only once an avatar image is shown. checkField refuses to submit
	 * while it is true.
	 */
	private boolean bNeedAvatar = true;
	private File fileDir;
	/**
	 * The chosen avatar file; it is deleted after a successful signup or in onDestroy, whichever
	 * comes first.
	 */
	private File photoFile;
	private ImageView ivAddAvatar;
	private MyApplication app;
	/**
	 * Request codes matched in onActivityResult to tell camera, album, crop and clip results
	 * apart.
	 */
	public static final int INTENT_FROM_CAMERA = 11;
	public static final int INTENT_FROM_PHOTO_ALBUM = 12;
	public static final int INTENT_FROM_PHOTO_ZOOM = 13;
	public static final int REQUEST_CODE_IMAGE_CLIP = 16;

	/**
	 * Relative to the external storage root; used both for the temp directory and for every avatar
	 * file written.
	 */
	private static final String path = "/fenbenex/temp/";

	private InputMethodManager imm;
	private static final int CONNECTION_TIME_OUT = 0, ERRORS = 1;
	private InviteFriend mInviteFriend;
	private String strAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_st_activity);
		app = (MyApplication)getApplication();
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The directory is created up front because compressionPhoto and setPicToView write their
		// files into it.
		fileDir = new File(Environment.getExternalStorageDirectory() + path);

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Both values come from the previous signup step and are sent with the request; only the
		// phone number is encoded.
		strTelNum = getIntent().getStringExtra("register_tel_num");
		strAuthCode = getIntent().getStringExtra("auth_code");
		initComponent();
	}

	private void initComponent() {
		mProDialog = new ProgressDialog(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvOk = (TextView) findViewById(R.id.btn_ok);
		tvOk.setOnClickListener(this);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbFemale = (RadioButton) findViewById(R.id.rb_female);
		etNiceName = (EditText) findViewById(R.id.et_input_nick_name);
		etPassWord = (EditText) findViewById(R.id.et_input_password);

		// 添加头像
		BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(
				R.drawable.iv_signup_add_avatar_nor);
		mBmpAvatarNor = d.getBitmap();
		BitmapDrawable dp = (BitmapDrawable) getResources().getDrawable(
				R.drawable.iv_signup_add_avatar_press);
		mBmpAvatarPress = dp.getBitmap();

		ivAddAvatar = (ImageView) findViewById(R.id.iv_signup_add_avatar);
		// The dialog opens on finger release. Returning true consumes every event, so the click
		// listener for this view cannot fire until an avatar is chosen and this listener is
		// replaced.
		ivAddAvatar.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					SelectPhoto.getRiseUpDialog(SignupSTActivity.this, 1);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The avatar case is reached only after onActivityResult or setPicToView registers this
	 * activity as the image's click listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.iv_signup_add_avatar:
			SelectPhoto.getRiseUpDialog(SignupSTActivity.this, 1);
			break;
		case R.id.btn_ok:
			// Order matters: the network check comes first, then field validation, and the
			// keyboard is hidden before the asynchronous upload starts.
			if (NetState.isConnect(this)) {
				if (checkField()) { // 校验昵称、性别、密码和头像
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					new UserRegisterSaveTask().execute((Void) null);
				}
			} else {
				Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * 获取用户注册参数
	 * 
	 * @return
	 */
	private Map<String, String> getUserRegisterSaveParameter() {
		// Text fields are encoded through DtoUtils. Gender is "0" for male and "1" for female, and
		// it is omitted if neither is checked, which checkField prevents.
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "user_register_save");
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		// Numeric application values are turned into strings by concatenating with "".
		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");
		paramters.put("online", MyApplication.nOnline + "");
		paramters.put("phone", DtoUtils.toEncode(strTelNum));
		paramters.put("username",
				DtoUtils.toEncode(etNiceName.getText().toString().trim()));
		paramters.put("password",
				DtoUtils.toEncode(etPassWord.getText().toString().trim()));

		if (rbMale.isChecked()) {
			paramters.put("gender", "0");
		} else if (rbFemale.isChecked()) {
			paramters.put("gender", "1");
		}
		paramters.put("auth_code", strAuthCode);
		return paramters;
	}

	/**
	 * Fire-and-forget background thread: the token and device id are concatenated unencoded into
	 * the query string, and the response is ignored.
	 */
	private void associateBarcodeToUser(final String token, final String deviceId) {
		new Thread() {

			@Override
			public void run() {
				String strPath = "http://api3.social-app.example/rest/index.php?" + "ac="
						+ "associateBarcodeToUser"
						+ "&token=" + token + "&deviceId=" + deviceId;
				HttpUrlConnectionUtils.get(strPath, "");
			}
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is never checked, so a cancelled pick is only caught by a null intent, a
		// failed lookup or an empty file.
		switch (requestCode) {
		case INTENT_FROM_CAMERA:// 照相返回
			// The camera writes into the file that SelectPhoto tracks; a zero-length file is
			// skipped, and no clip screen opens.
			File photoFile = SelectPhoto.getmCurrentPhotoFile();
			Log.i(TAG, "url:" + photoFile.getAbsolutePath() + " file length:"
					+ photoFile.length());
				if (photoFile.length() != 0) {
					String path = compressionPhoto(photoFile.getAbsolutePath());
					if (path != null && !path.equals("")) {
						Intent i = new Intent(this, ImageClipActivity.class);
						i.putExtra("file_path", path);
						// 下面两个参数为裁剪的比例,如果不设置则图片随意裁减,框大小可缩放
						i.putExtra("width_radio", 1);// 裁剪框的宽度比例为
						i.putExtra("height_radio", 1);// 裁剪框的高度比例为
						startActivityForResult(i, REQUEST_CODE_IMAGE_CLIP);
					}
				}
			break;
		case INTENT_FROM_PHOTO_ALBUM:// 从相册中选择图片
			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			// Any exception leaves photoPath null and the pick is ignored.
			if (data != null) {
				Cursor cursor = null;
				String photoPath = null;
				try {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					cursor = getContentResolver().query(uri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// The result of moveToFirst is not checked; on an empty cursor, getString
					// throws and the catch above handles it.
					cursor.moveToFirst();
					photoPath = cursor.getString(column_index);
				} catch (Exception e) {
					photoPath = null;
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				if (photoPath != null) {
					String path = compressionPhoto(photoPath);
					if (path != null && !path.equals("")) {
						Intent i = new Intent(this, ImageClipActivity.class);
						i.putExtra("file_path", path);
						// 下面两个参数为裁剪的比例,如果不设置则图片随意裁减,框大小可缩放
						i.putExtra("width_radio", 1);// 裁剪框的宽度比例为
						i.putExtra("height_radio", 1);// 裁剪框的高度比例为
						startActivityForResult(i, REQUEST_CODE_IMAGE_CLIP);
					}
				}
			}
			break;
		// A clip result is shown only if the returned file exists. The touch listener is swapped
		// for one returning false, so taps reach onClick, which reopens the photo dialog for a new
		// choice.
		case REQUEST_CODE_IMAGE_CLIP:
			if (data != null) {
				String clipPhotoPath = data.getStringExtra("file_path");
				if (clipPhotoPath != null && !clipPhotoPath.equals("")) {
					this.photoFile = new File(clipPhotoPath);
					if (this.photoFile.exists()) {
						Bitmap pic = BitmapFactory.decodeFile(clipPhotoPath);
						ivAddAvatar.setImageBitmap(pic);
						ivAddAvatar.setOnTouchListener(new View.OnTouchListener() {

							public boolean onTouch(View arg0, MotionEvent arg1) {
								return false;
							}
						});
						ivAddAvatar.setOnClickListener(this);
						bNeedAvatar = false;
					}
				}
			}
			break;
		}
	}

	/**
	 * Saves the "data" bitmap from the crop result to a fixed user_avatar.jpg, shows it and
	 * unlocks submission in the same way as the clip result.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photoFile = new File(Environment.getExternalStorageDirectory()
					+ path + "user_avatar.jpg");

			Storage.writeBitmapToExternalStorage(photoFile, photo);
			ivAddAvatar.setImageBitmap(photo);
			ivAddAvatar.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View arg0, MotionEvent arg1) {
					return false;
				}
			});
			ivAddAvatar.setOnClickListener(this);
			bNeedAvatar = false;
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 217 by 217 pixels, returned inline as
	 * a bitmap.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 217);
		intent.putExtra("outputY", 217);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, INTENT_FROM_PHOTO_ZOOM);
	}
	
	/**
	 * Returns the path of a new JPEG, or "" when the input path is empty or cannot be decoded. For
	 * a 3000x4000 image, wIbl = ceil(4.17) = 5 and hIbl = ceil(3.125) = 4, so inSampleSize is 5,
	 * which the decoder may round down to a power of two. For 1000x1000, hIbl is 1, so no sampling
	 * happens because both ratios must exceed 1.
	 */
	private String compressionPhoto(String path){
		String result = "";
		if(path != null && !path.equals("")){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int wIbl = (int) Math.ceil(options.outWidth/(float) 720);
			int hIbl = (int) Math.ceil(options.outHeight/(float) 1280);
			if (wIbl > 1 && hIbl > 1) {
				if (wIbl > hIbl) {
					options.inSampleSize = wIbl;
				} else {
					options.inSampleSize = hIbl;
				}
			}
			options.inJustDecodeBounds = false;
			Bitmap pic = BitmapFactory.decodeFile(path, options);
			if (pic == null) {
				return result;
			}
			// Only the three plain rotation tags map to an angle. Any other orientation value, or
			// an EXIF read error, leaves degree at 0.
			int degree = 0;
			try {
				ExifInterface ei = new ExifInterface(path);
				int orientation = ei.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			if(degree > 0)
				matrix.postRotate(degree);
			// With degree 0 the matrix stays identity, so this only copies the bitmap at the same
			// size.
			pic = Bitmap
					.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix,
							true);
			// A random UUID gives each call its own file name, so repeated picks never overwrite
			// one another.
			String fileName = "user_avatar" + UUID.randomUUID() + ".jpg";
			File file = new File(Environment.getExternalStorageDirectory()
					+ SignupSTActivity.path + fileName);
			Storage.writeBitmapToExternalStorage(file, pic, 120);
			result = file.getAbsolutePath();
		}
		return result;
	}
	/**
	 * Checks run in the order nickname, gender, password, avatar. The first failure shows its
	 * dialog and returns false.
	 */
	private boolean checkField() {
		boolean bSex = false;
		String strNickName = etNiceName.getText().toString().trim();
		String strPassWord = etPassWord.getText().toString().trim();
		if (rbMale.isChecked() || rbFemale.isChecked()) {
			bSex = true;
		}
		try {
			// GBK uses two bytes for a Chinese character and one for an ASCII letter, so two
			// Chinese characters (4 bytes) pass while "abc" (3 bytes) fails.
			if (strNickName.getBytes("GBK").length < 4) {
				MyDialog.showInfoDialog(SignupSTActivity.this,
						getString(R.string.tip_title), "用户名至少2个汉字或4个英文字母");

				return false;
			}
			if (!bSex) {
				MyDialog.showInfoDialog(SignupSTActivity.this,
						getString(R.string.tip_title), "请选择您的性别");
				return false;
			}
			// Only the length after trimming is checked, from 6 to 32 inclusive. The character
			// classes named in the message are not enforced.
			if (!(strPassWord.length() >= 6 && strPassWord.length() <= 32)) {
				MyDialog.showInfoDialog(SignupSTActivity.this,
						getString(R.string.tip_title), "密码必须由6-32位字母或数字组成");
				return false;
			}
			if (bNeedAvatar) {
				MyDialog.showInfoDialog(SignupSTActivity.this,
						getString(R.string.tip_title), "您还没有设置头像喔！");
				return false;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the avatar file if the activity ends before a successful upload has already
		// removed it.
		if (photoFile != null && photoFile.exists()) {
			photoFile.delete();
		}
		System.gc();
	}

	@Override
	public void OnInviteFriClickListener(int positon) {
		// Position 0 just closes. Any other position first opens AddFriendsActivity, and either
		// way the caller receives RESULT_OK.
		if (positon != 0) {
			Intent intent = new Intent(this, AddFriendsActivity.class);
			startActivity(intent);
		}
		setResult(RESULT_OK);
		finish();
	}
	// 提交HTTP请求
	private class UserRegisterSaveTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which runs on the UI thread after
		 * it.
		 */
		String response,imagePath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProDialog.setMessage("正在提交数据，请稍侯");
			mProDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String strImageUrl = "http://api3.social-app.example/rest/index.php";
			// With no avatar file, postImg is still called, with a null path.
			if (photoFile != null&&photoFile.exists()) {
				imagePath = photoFile.getAbsolutePath();
			}else{
				imagePath = null;
			}
			Map<String, String> paramters = getUserRegisterSaveParameter();
			// Sends the form fields plus the image under the part name "avatar". The result may be
			// null, and onPostExecute handles that.
			response = new ImageUpload().postImg(strImageUrl, paramters, imagePath, "avatar");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			ObjectMapper mapper = new ObjectMapper();
			// A null response becomes "", which makes Jackson throw a mapping exception, caught
			// below with the generic failure toast.
			if (response == null) {
				response = "";
			}
			try{
				SignUpStruct signUpStruct = mapper.readValue(response, SignUpStruct.class);
				// Boolean.valueOf is true only for "true", ignoring case. Null or any other text
				// counts as failure.
				boolean success = Boolean.valueOf(signUpStruct.getSuccess());
				if(success){
					String token = signUpStruct.getToken();
					String avatar = null;
					UserInfo userInfo = signUpStruct.getUser_info();
					// Credentials are stored only when the token is non-empty and user info is
					// present; the success toast, broadcasts and invite dialog still follow when
					// they are missing.
					if (token != null && !token.equals("")
							&& userInfo != null) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("token", token);
						editor.putBoolean("token_expired", false);
						editor.putString("username", userInfo.getUser_name());
						editor.putString("user_id", String.valueOf(userInfo.getUser_id()));
						avatar = userInfo.getUser_avatar();
						editor.putString("avatar", avatar);
						editor.putString("user_mobile", userInfo.getMobile_num());
						editor.commit();
						app.setToken(token);
						app.setUserInfo(userInfo);
						associateBarcodeToUser(token, MyApplication.deviceId);
					}
					Toast.makeText(
							SignupSTActivity.this,
							getString(R.string.register_success), Toast.LENGTH_SHORT)
							.show();
					if (photoFile != null && photoFile.exists()) {
						photoFile.delete();
					}
					//发送广播
					Intent broadcast = new Intent();
					broadcast.setAction("com.fenbenex.login_success");
					broadcast.putExtra("type", IntentConstants.TYPE_SIGN_UP_SUCCESS);
					sendBroadcast(broadcast);
					
					broadcast.setAction("com.fenbenex.sign_up_success");
					sendBroadcast(broadcast);

					// The invite dialog's callback, OnInviteFriClickListener, is what finally
					// closes this activity.
					mInviteFriend = new InviteFriend(SignupSTActivity.this);
					mInviteFriend
							.setOnInviteFriClickListener(SignupSTActivity.this);
					mInviteFriend.show();
				}else{
					String strErrorDes = signUpStruct.getError_des();
					MyDialog.showInfoDialog(SignupSTActivity.this,
							getString(R.string.tips), strErrorDes);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				Toast.makeText(SignupSTActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				Toast.makeText(SignupSTActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(SignupSTActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
