/*
 * Lets a signed-in user recommend an event by entering its web address and attaching up to six
 * photos, then posts the recommendation to a server. Each photo comes from the camera or gallery,
 * is downsampled and turned upright from its EXIF orientation into a temp folder on external
 * storage, and then goes through ImageClipActivity. The bare names of the clipped files are kept
 * in mUpPhotoFileNames, and that list drives the thumbnail strip, the add button and whether
 * submit is enabled. On submit, the login token is read again from shared preferences. With
 * photos, the named files are zipped from the temp folder and sent through ImageUpload.postZip;
 * without photos, the parameters go out as a JSON post, and a background task shows progress and
 * handles the reply. The temp folder is emptied when the activity is destroyed.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AddRecommendPartyActivity extends BaseActivity implements
		OnClickListener {
	
	/** 要上传的图片的最大个数 */
	private static final int MAX_UPLOAD_PHTOT_SIZE = 6;

	/** 拍照结果 **/
	private static final int INTENT_FROM_CAMERA = 11;

	/** 图库选择结果 **/
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;

	/** ImageClipActivity */
	public static final int REQUEST_CODE_IMAGE_CLIP = 15;

	/** 用来存储图片的路径 */
	private static final String path = "/fenbenex/temp/";

	// android Button
	private Button btnBack;
	private Button btnDel;
	private TextView tvOk;
	private TextView tvTitle;
	private EditText edtWebsite;
	private InputMethodManager imm;

	// Photo
	private LinearLayout llPhotoList;
	private ImageView ivAddPhoto;

	// 登录返回的token
	private String strtoken;

	private SharedPreferences mSettings;
	
	private int nType = 1;
	private int nPaymentType = -1;
	private int nBringWine = -1;

	/**
	 * Bare file names, without a directory, of clipped photos in the order they were added.
	 * Compress.zipDirectory resolves them against the temp folder, a size of six hides the add
	 * button, and a non-empty list alone is enough for checkField to allow submitting.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_recommend_party);
		initData();
		initView();
		bindData();
	}

	private void initData() {
		// The folder must exist before compressionPhoto2 writes photos and sharedPhoto writes the
		// zip into it. The result of mkdirs is not checked.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/fenbenex/temp/");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		strtoken = mSettings.getString("token", "");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		edtWebsite = (EditText) findViewById(R.id.edt_party_website);
		btnDel = (Button) findViewById(R.id.btn_del);
		llPhotoList = (LinearLayout) findViewById(R.id.ll_photo_list);
		ivAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);

		ImageViewUtil.initImageView(ivAddPhoto);

		btnBack.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		edtWebsite.setOnClickListener(this);
		ivAddPhoto.setOnClickListener(this);

		tvTitle.setText(getString(R.string.add_recommend_party_title));
		
		// The text is re-checked on every edit, so the submit label's enabled state follows what
		// is typed as well as the photo list.
		edtWebsite.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s,int start, int before, int count) {
	        	setSubmitEnable(checkField());
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

	        @Override
	        public void afterTextChanged(Editable s) {}
	    });
	}

	private void bindData() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results of all three request codes are dropped here, so a cancelled
		// clip adds nothing.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {

		case INTENT_FROM_CAMERA:
			// The camera writes into the file SelectPhoto keeps. A zero length is taken as "no
			// picture taken", so nothing is compressed or clipped in that case.
			File f = SelectPhoto.getmCurrentPhotoFile();
			if (f != null) {
				long nLength = f.length();
				// 假设长度大于0，表示拍照成功
				if (nLength > 0) {
					String filePath = compressionPhoto2(f.getAbsolutePath());
					if (filePath != null && !filePath.equals("")) {
						Intent intent = new Intent(this, ImageClipActivity.class);
						intent.putExtra("file_path", filePath);
				        // The camera and gallery branches pass the same extras, so a photo from
				        // either source reaches the clip screen with the same ratio values.
				        intent.putExtra("width_radio", 5);
				        intent.putExtra("height_radio", 4);
						startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
					}
				}
			}
			break;

		case INTENT_FROM_PHOTO_ALBUM:
			if (data != null) {
				String picPath = null;
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = null;
				try {
					// The content Uri is turned into a file path through the DATA column. Any
					// failure, such as a null cursor, a missing column or an empty result where
					// getString throws, is caught and leaves picPath null, so the pick is silently
					// ignored.
					cursor = getContentResolver().query(data.getData(), proj,
							null, null, null);

					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picPath = cursor.getString(column_index);
				} catch (Exception e) {
					picPath = null;
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

				if (picPath != null) {
					String filePath = compressionPhoto2(picPath);
					if (filePath != null && !filePath.equals("")) {
						Intent intent = new Intent(this, ImageClipActivity.class);
						intent.putExtra("file_path", filePath);
				        intent.putExtra("width_radio", 5);
				        intent.putExtra("height_radio", 4);
						startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
					}
				}
			}
			break;
		case REQUEST_CODE_IMAGE_CLIP:
			if (data != null) {
				// The clip screen returns the path of the clipped file. Only its name is stored,
				// and only if the file exists.
				String filePath = data.getStringExtra("file_path");
				if (filePath != null && !filePath.equals("")) {
					File file = new File(filePath);
					if(file.exists()){
						mUpPhotoFileNames.add(file.getName());
					}
					Log.i("test3 photo size", mUpPhotoFileNames.size() + "");
					// For example, when the sixth photo arrives the size is 6, so 6 >= 6 is true
					// and the add button is hidden, which stops further picks.
					if(mUpPhotoFileNames.size() >= MAX_UPLOAD_PHTOT_SIZE){
						ivAddPhoto.setVisibility(View.GONE);
					}else {
						ivAddPhoto.setVisibility(View.VISIBLE);
					}
					addPhoto(filePath);
				}
			}
			break;
		}
	}

	private void addPhoto(String filePath) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_of_add_wine_party_photo, null);
		// The tag is the name just appended in onActivityResult, so this must run right after that
		// add. The delete handler uses the tag to remove the same entry from the list.
		view.setTag(mUpPhotoFileNames.get(mUpPhotoFileNames.size() - 1));
		RoundImageView photo = (RoundImageView) view
				.findViewById(R.id.iv_photo);
		Button delete = (Button) view.findViewById(R.id.btn_del);
		ImageViewUtil.initImageView(photo);
		ImageLoader.getInstance().displayImage("file://" + filePath, photo);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readyToDelete(view);
			}
		});

		// The thumbnail is inserted just before the strip's current last child, so whatever the
		// layout keeps last stays at the end.
		llPhotoList.addView(view, llPhotoList.getChildCount() - 1);
		
		setSubmitEnable(checkField());
	}

	private void readyToDelete(final View view) {
		AlertDialog.Builder builder = new Builder(this, R.style.MyHoloDialog);
		builder.setTitle(R.string.tip_title);
		builder.setMessage(""
				+ getString(R.string.delete_the_photo_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ArrayList.remove(Object) drops the first entry equal to the tag. Names
						// are UUID-based, so that is the entry for this view.
						llPhotoList.removeView(view);
						String filePath = (String) view.getTag();
						mUpPhotoFileNames.remove(filePath);
						if(mUpPhotoFileNames.size() > MAX_UPLOAD_PHTOT_SIZE){
							ivAddPhoto.setVisibility(View.GONE);
						}else {
							ivAddPhoto.setVisibility(View.VISIBLE);
						}
						setSubmitEnable(checkField());
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This clears the compressed photos, the clipped photos and the zip archives written while
		// the screen was open.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/fenbenex/temp/");
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}

		if (imm != null && imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok: {
			// The token is read again on each submit because a login may have happened since
			// initData. An empty token or the expired flag opens the login screen instead of
			// posting, and posting also requires checkField to pass.
			strtoken = mSettings.getString("token", "");
			boolean token_expired = mSettings.getBoolean("token_expired", false);
			if (strtoken.equals("") || token_expired) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				if(checkField()) {
					sharedPhoto();
				}
			}
			break;
		}
		case R.id.tv_ok:{
			strtoken = mSettings.getString("token", "");
			boolean token_expired = mSettings.getBoolean("token_expired", false);
			if (strtoken.equals("") || token_expired) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				if(checkField()) {
					sharedPhoto();
				}
			}
			break;
		}
		case R.id.iv_add_photo: {
			SelectPhoto.getRiseUpDialog(this, MAX_UPLOAD_PHTOT_SIZE);
			break;
		}
		case R.id.edt_party_website: {
			if(edtWebsite.getText().toString().equals("")) {
				edtWebsite.setText("http://");
				Spannable spanText = edtWebsite.getText();
				Selection.setSelection(spanText, spanText.length());
			}
			break;
		}
		}
	}

	/**
	 * 压缩照片
	 */
	private String compressionPhoto2(String filePath) {
		String picFilePath = "";
		if (filePath != null && !filePath.equals("")) {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
			// bmpPic is null at this point.
			opts.inJustDecodeBounds = true;
			Bitmap bmpPic = BitmapFactory.decodeFile(filePath, opts);
			// 缩小倍率
			int rateWidth = (int) Math.ceil(opts.outWidth / 720.0F);
			int rateHeight = (int) Math.ceil(opts.outHeight / 1280.0F);

			if (rateWidth > 1 || rateHeight > 1) {
				if (rateWidth > rateHeight) {
					opts.inSampleSize = rateWidth;
				} else {
					opts.inSampleSize = rateHeight;
				}
			}
			opts.inJustDecodeBounds = false;
			bmpPic = BitmapFactory.decodeFile(filePath, opts);
			// If the decode fails, the method returns an empty string, and callers treat that as
			// no photo.
			if (bmpPic == null) {
				return picFilePath;
			}

			// 判断是否旋转
			int degree = 0;
			try {
				// Orientation is read from the original file. An IOException leaves degree at 0,
				// and flip orientations are not handled, so those images keep their pixels as
				// stored.
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degree = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			Matrix matrix = new Matrix();
			matrix.reset();
			if (degree > 0) {
				matrix.postRotate(degree);
			}
			Log.e("aaaa", "degrees:" + degree);
			// The matrix produces a rotated copy. When degree is 0 the matrix stays identity and
			// the copy has the same orientation.
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);

			// A random UUID keeps the names of repeated picks from colliding in the shared temp
			// folder.
			String fileName = "p_add_wine_party_photo_00" + UUID.randomUUID()
					+ ".jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()
					+ path + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic);
			picFilePath = picFile.getAbsolutePath();
		}
		return picFilePath;
	}

	/**
	 * 日期转为long型
	 * 
	 * @param stringDate
	 *            日期
	 */
	private long timeToMillis(String stringDate) {
		// A null input gives 0. A string that does not match "yyyy-MM-dd HH:mm" leaves the
		// Calendar at the current time, so the current time is returned instead.
		if (stringDate == null) {
			return 0;
		}

		Calendar c = Calendar.getInstance();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			c.setTime(formatter.parse(stringDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return c.getTimeInMillis();
	}

	// 获取网络上传的参数
	private Map<String, String> getUpLoadParameter() {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "event_recommend");
		paramters.put("token", strtoken);
		paramters.put("event_url", edtWebsite.getText().toString().trim());
		// content_list is chosen by the same test doInBackground uses to pick between the zip
		// upload and the plain JSON post.
		if(mUpPhotoFileNames.size() > 0) {
			paramters.put("content_list", "011");
		}else {
			paramters.put("content_list", "001");
		}
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");
		paramters.put("online", MyApplication.nOnline + "");
		// This sends the screen size as width_height, for example 1080_1920.
		paramters.put("device_resolution", new StringBuilder(String.valueOf(MyApplication.screenWidth)).append("_")
				.append(MyApplication.screenHeight).toString());
		return paramters;
	}

	private void sharedPhoto() {
		// The zip path is always built and passed to the task, but the archive is only created
		// when there are photos, and the task only reads it in that case.
		String zipName = UUID.randomUUID() + ".zip";
		File f = new File(Environment.getExternalStorageDirectory() + path
				+ zipName);
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(),
					Environment.getExternalStorageDirectory() + path);
		}
		new SharePhotoTask(this, f.getAbsolutePath()).execute((Void) null);
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, and doInBackground posts and stores
	 * the raw reply in response. onPostExecute then dismisses the dialog and reacts to the reply
	 * on the UI thread.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements
			Constants {

		@SuppressWarnings("unused")
		private static final String TAG = "PostAssayActivity";

		String response;
		private Context context;
		private ProgressDialog dialog;
		private String image;

		public SharePhotoTask(Context context, String image) {
			this.context = context;
			dialog = new ProgressDialog(context);
			this.image = image;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.adding_wine_party));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ImageUpload imageUpload;
			Map<String, String> paramters = getUpLoadParameter();
			String url = "https://api3.service.example/rest/index.php";
			try {
				// The photo count is read again on the background thread to choose the request
				// type. Any exception is caught and leaves response null.
				if(mUpPhotoFileNames.size() > 0) {
					imageUpload = new ImageUpload();
					response = imageUpload.postZip(url, paramters, image,
							"attachment");
				}else {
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
		protected void onPostExecute(final Void aVoid) {
			super.onPostExecute(aVoid);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			ObjectMapper mapper = new ObjectMapper();
			try {
				// A null or empty reply is handled like a parse failure: both show the timeout
				// dialog.
				if (response != null && !response.equals("")) {
					BaseStruct mDate = mapper.readValue(response,
							BaseStruct.class);
					// Boolean.valueOf is true only for the string "true" in any letter case. A
					// null or any other value counts as failure and shows the server's error_des
					// text.
					boolean success = Boolean.valueOf(mDate.getSuccess());
					if (success) {
						Toast.makeText(AddRecommendPartyActivity.this,
								context.getString(R.string.add_recommend_party_success), Toast.LENGTH_SHORT).show();
						// The caller receives RESULT_OK before this screen closes.
						setResult(RESULT_OK);
						finish();
					} else {

						Builder builder = new Builder(context,
								R.style.MyHoloDialog);
						builder.setTitle(R.string.tip_title);
						builder.setMessage(""
								+ mDate.getError_des());
						builder.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				} else {
					TimeoutErrorDialog.showTimeoutError(AddRecommendPartyActivity.this);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddRecommendPartyActivity.this);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddRecommendPartyActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddRecommendPartyActivity.this);
			}
		}

	}

	/**
	 * Fills a custom confirmation dialog with the five given texts. Cancel only closes it, and OK
	 * closes it and then submits through sharedPhoto.
	 */
	private void readyToAddParty(String title, String name, String time,
			String location, String cost) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View content = LayoutInflater.from(this).inflate(
				R.layout.dailog_ready_to_add_party, null);
		TextView tvTitle = (TextView) content
				.findViewById(R.id.tv_dailog_add_party_title);
		TextView tvName = (TextView) content
				.findViewById(R.id.tv_dailog_add_party_main_body_name);
		TextView tvTime = (TextView) content
				.findViewById(R.id.tv_dailog_add_party_main_body_time);
		TextView tvLocation = (TextView) content
				.findViewById(R.id.tv_dailog_add_party_main_body_location);
		TextView tvCost = (TextView) content
				.findViewById(R.id.tv_dailog_add_party_main_body_cost);
		Button btnCancel = (Button) content
				.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button) content.findViewById(R.id.btn_dailog_add_party_ok);

		tvTitle.setText(title);
		tvName.setText(name);
		tvTime.setText(time);
		tvLocation.setText(location);
		tvCost.setText(cost);

		dialog.setContentView(content);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sharedPhoto();
			}
		});

		dialog.show();
	}
	
	private boolean checkField() {
		String website = edtWebsite.getText().toString().trim();
		if(!website.equals("") && !website.equals("http://") || mUpPhotoFileNames != null && mUpPhotoFileNames.size() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Turning off clickability stops tvOk from reaching onClick, and the color state list only
	 * changes how the label looks.
	 */
	private void setSubmitEnable(boolean enable) {
		if(enable) {
			ColorStateList csl = getResources().getColorStateList(R.color.click_text_gray);
			tvOk.setTextColor(csl);
			tvOk.setClickable(true);
		}else {
			ColorStateList csl = getResources().getColorStateList(R.color.click_text_unable);
			tvOk.setTextColor(csl);
			tvOk.setClickable(false);
		}
	}
}
