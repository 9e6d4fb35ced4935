/*
 * Builds and submits a form for a new party event. The user fills in a name and description, picks
 * start and end times in date-time dialogs, chooses a location in another activity and a cost
 * mode, and adds photos; camera or album images are compressed and rotated, then cropped in a clip
 * activity. After each of these changes `checkField` runs again and `setPreviewEnable` recolours
 * the preview button. Preview sends an `EventDetail` to a preview screen, whose OK result closes
 * this one. Confirm zips the photo files from a temp directory and `SharePhotoTask` posts them
 * with the form fields. Both paths first check the stored token, and `onDestroy` empties the temp
 * directory.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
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
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.DPAndBdInfo;
import com.fenbenex.bean.DianPingInfo;
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.ClickableTextViewOnTouchListener;
import com.fenbenex.util.manager.MyClickableSpan;
import com.fenbenex.util.manager.TextSpanUtil;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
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

/**
 * 添加其他聚会界面
 */
public class AddOtherPartyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that `onActivityResult` handles. Code 11 reads the file from
	 * `SelectPhoto.getmCurrentPhotoFile()`, and 12 resolves the returned album Uri through
	 * MediaStore.
	 */
	private static final int INTENT_FROM_CAMERA = 11;
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;
	/**
	 * Directory relative to the external storage root. Compressed photos, the names in
	 * `mUpPhotoFileNames` and the upload zip all live here, and `onDestroy` deletes its contents.
	 * `sharedPhoto` spells out the same string literally, so the two must change together.
	 */
	private static final String path = "/fenbenex/temp/";
	/**
	 * TAG： 其他地方调用此Activity
	 */
	public static final int REQUEST_CODE_GET_LOCATION = 13;
	/**
	 * Code 14 returns from the preview screen and code 15 from the clip screen; 13 is used for the
	 * location screen.
	 */
	public static final int REQUEST_CODE_PREVIEW = 14;
	public static final int REQUEST_CODE_IMAGE_CLIP = 15;
	/**
	 * Data: 页面数据相关变量
	 */
	private String strtoken;
	/**
	 * The start fields hold a 1-based month and are set to the current time in `bindData`. Each
	 * time the end dialog opens, the end fields are overwritten with the start values, so it
	 * always opens at the start time rather than at the last chosen end.
	 */
	private int nYear, nEndYear;
	private int nMonth, nEndMonth;
	private int nDay, nEndDay;
	private int nHour, nEndHour;
	private int nMinute, nEndMinute;

	/**
	 * Coordinates stay at 0 until a location result arrives. They are sent as
	 * `event_latitude`/`event_longitude` and copied into the preview detail.
	 */
	private double dLatiude = 0, dLongitude = 0;
	private String strAddress = "";
	/**
	 * This is non-empty only when the location result carried a `DianPingInfo`, and it becomes the
	 * detail's `address_mark`.
	 */
	private String strBusinessName = "";

	/**
	 * `nType` stays 2 and is sent as `type`. `nPaymentType` is -1 until a cost mode is tapped,
	 * which `checkField` rejects; `getCostMode` sets it to 1, 2, 3, 4 or 99. `nBringWine` stays 0.
	 */
	private int nType = 2, nPaymentType = -1, nBringWine = 0;
	/**
	 * Holds bare file names, not paths, of clipped photos in the temp directory. A name is
	 * appended before its thumbnail is added and removed when that thumbnail is deleted. It feeds
	 * the preview `Photo` URIs and the zip, and `checkField` requires at least one entry.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();

	private DPAndBdInfo mDpAndBdInfo;
	private DianPingInfo mDianPingInfo;
	/**
	 * Preferences read here: `token`, `token_expired`, `user_id`, `username`, `avatar` and
	 * `gender`.
	 */
	private SharedPreferences mSettings;
	/**
	 * UI: 页面上的View控件
	 */
	private Button btnBack, btnOk;
	private TextView tvTitle, tvCostMode1, tvCostMode2, tvCostMode3,
			tvCostMode4, tvCostMode5, tvStartTime, tvEndTime, tvSelectLocation,
			tvOk, tvBottomTip2, tvBottomTip4;
	/**
	 * New photo thumbnails go into `llPhotoList` before its last child, so whatever child is last
	 * in the layout stays at the end.
	 */
	private LinearLayout llStartTime, llEndTime, llLocation, llPhotoList;
	private ImageView ivAddPhoto;
	private EditText edtPartyName, edtPartyDescript;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_other_party);

		// `initView` must run before `bindData`, because `bindData` writes into the tip views that
		// `initView` looks up.
		initData();
		initView();
		bindData();
	}

	/**
	 * 描述：初始化数据
	 */
	private void initData() {
		// The temp directory is created up front so later bitmap and zip writes have a place to
		// go. The result of `mkdirs` is not checked.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// This read only fills `strtoken` for now. The click handlers read the token again before
		// using it, so a login made after `onCreate` is picked up.
		strtoken = mSettings.getString("token", "");
	}

	/**
	 * 描述：初始化UI
	 */
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvCostMode1 = (TextView) findViewById(R.id.tv_party_cost_body_1);
		tvCostMode2 = (TextView) findViewById(R.id.tv_party_cost_body_2);
		tvCostMode3 = (TextView) findViewById(R.id.tv_party_cost_body_3);
		tvCostMode4 = (TextView) findViewById(R.id.tv_party_cost_body_4);
		tvCostMode5 = (TextView) findViewById(R.id.tv_party_cost_body_5);
		llStartTime = (LinearLayout) findViewById(R.id.ll_party_start_time);
		llEndTime = (LinearLayout) findViewById(R.id.ll_party_end_time);
		llLocation = (LinearLayout) findViewById(R.id.ll_party_location);
		llPhotoList = (LinearLayout) findViewById(R.id.ll_photo_list);
		tvStartTime = (TextView) findViewById(R.id.tv_party_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_party_end_time);
		ivAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);
		tvSelectLocation = (TextView) findViewById(R.id.tv_party_location);
		edtPartyName = (EditText) findViewById(R.id.edt_party_name);
		edtPartyDescript = (EditText) findViewById(R.id.edt_party_descript);
		tvBottomTip2 = (TextView) findViewById(R.id.tv_tip_2);
		tvBottomTip4 = (TextView) findViewById(R.id.tv_tip_4);
		// 设置相片大小
		ImageViewUtil.initImageView(ivAddPhoto);
		// 设置点击事件
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		tvCostMode1.setOnClickListener(this);
		tvCostMode2.setOnClickListener(this);
		tvCostMode3.setOnClickListener(this);
		tvCostMode4.setOnClickListener(this);
		tvCostMode5.setOnClickListener(this);
		llStartTime.setOnClickListener(this);
		llEndTime.setOnClickListener(this);
		llLocation.setOnClickListener(this);
		ivAddPhoto.setOnClickListener(this);
		// 设置Title与GroundImage
		tvTitle.setText(getString(R.string.add_other_party_title));
		btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);

		// 主内容监听
		edtPartyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any keystroke re-checks every field, including parsing both time texts, and
				// recolours the preview button.
				setPreviewEnable(checkField());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 主内容监听
		edtPartyDescript.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setPreviewEnable(checkField());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 描述：绑定数据
	 */
	private void bindData() {
		// 获取当前时间(开始时间为当前时间)
		Calendar calendar = Calendar.getInstance();
		// `Calendar.MONTH` is 0-based, so 1 is added; March comes back as 2 and is stored as 3.
		// Only the fields are set here; no time text is written to the start or end views.
		nYear = calendar.get(Calendar.YEAR);
		nMonth = calendar.get(Calendar.MONTH) + 1;
		nDay = calendar.get(Calendar.DAY_OF_MONTH);
		nHour = calendar.get(Calendar.HOUR_OF_DAY);
		nMinute = calendar.get(Calendar.MINUTE);
		// 底部提示绑定
		tvBottomTip2.setText("");
		tvBottomTip2.setOnTouchListener(new ClickableTextViewOnTouchListener(
				false));
		TextSpanUtil.addNormalText(tvBottomTip2,
				getString(R.string.add_party_tip_2_0));
		TextSpanUtil.addClickableSpan(new MyClickableSpan(this,
				getString(R.string.add_party_tip_2_1), 3),
				tvBottomTip2, getString(R.string.add_party_tip_2_1));
		TextSpanUtil.addNormalText(tvBottomTip2,
				getString(R.string.add_party_tip_2_3));

		tvBottomTip4.setText("");
		tvBottomTip4.setOnTouchListener(new ClickableTextViewOnTouchListener(
				false));
		TextSpanUtil.addNormalText(tvBottomTip4,
				getString(R.string.add_party_tip_4_0));
		TextSpanUtil.addClickableSpan(new MyClickableSpan(this,
				getString(R.string.add_party_tip_4_1), 2),
				tvBottomTip4, getString(R.string.add_party_tip_4_1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only `RESULT_OK` is handled. A cancel from any request, including preview, leaves the
		// form as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_FROM_CAMERA:
				File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();
				// The length check skips a camera file that exists but holds no data. The
				// compressed copy goes to the clip screen with a 5:4 width-to-height ratio.
				if (mCurrentPhotoFile != null && mCurrentPhotoFile.length() > 0) {
					String filePath = compressionPhoto2(mCurrentPhotoFile
							.getAbsolutePath());
					// `compressionPhoto2` returns "" when the file cannot be decoded, and in that
					// case the clip screen is not opened.
					if (filePath != null && !filePath.equals("")) {
						Intent intent = new Intent(this,
								ImageClipActivity.class);
						intent.putExtra("file_path", filePath);
						intent.putExtra("width_radio", 5);
						intent.putExtra("height_radio", 4);
						startActivityForResult(intent,
								REQUEST_CODE_IMAGE_CLIP);
					}
				}
				break;
			case INTENT_FROM_PHOTO_ALBUM:
				if (data != null) {
					String picPath = null;
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = null;
					try {
						// The picked Uri is resolved to a file path through the `DATA` column. A
						// null cursor, a missing column or an empty result throws, which sets
						// `picPath` to null, so the pick is dropped. The cursor is closed in every
						// case.
						cursor = getContentResolver().query(data.getData(),
								proj, null, null, null);
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						picPath = cursor.getString(columnIndex);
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
							Intent intent = new Intent(this,
									ImageClipActivity.class);
							intent.putExtra("file_path", filePath);
							intent.putExtra("width_radio", 5);
							intent.putExtra("height_radio", 4);
							startActivityForResult(intent,
									REQUEST_CODE_IMAGE_CLIP);
						}
					}
				}
				break;
			case REQUEST_CODE_GET_LOCATION:
				if (data != null) {
					mDpAndBdInfo = (DPAndBdInfo) data
							.getSerializableExtra("dp_bd_info");
					// A result carrying DianPingInfo supplies the coordinates, address, business
					// name and info object. Otherwise only plain extras are read, with 0 as the
					// coordinate default, and the business name and info object are cleared.
					if (mDpAndBdInfo != null
							&& mDpAndBdInfo.getDianPingInfo() != null) {
						dLatiude = mDpAndBdInfo.getDianPingInfo()
								.getLatitude();
						dLongitude = mDpAndBdInfo.getDianPingInfo()
								.getLongitude();
						strAddress = mDpAndBdInfo.getDianPingInfo()
								.getAddress();
						strBusinessName = mDpAndBdInfo.getDianPingInfo()
								.getName();
						mDianPingInfo = mDpAndBdInfo.getDianPingInfo();
					} else {
						dLatiude = data.getDoubleExtra("latitude", 0);
						dLongitude = data.getDoubleExtra("longitude", 0);
						strAddress = data.getStringExtra("address");
						strBusinessName = "";
						mDianPingInfo = null;
					}
					tvSelectLocation.setText(strAddress);
					setPreviewEnable(checkField());
				}
				break;
			case REQUEST_CODE_PREVIEW:
				// A confirmed preview passes `RESULT_OK` up to this screen's caller and closes the
				// form.
				setResult(RESULT_OK);
				finish();
				break;
			case REQUEST_CODE_IMAGE_CLIP:
				if (data != null) {
					String filePath = data
							.getStringExtra("file_path");
					if (filePath != null && !filePath.equals("")) {
						File file = new File(filePath);
						if (file.exists()) {
							mUpPhotoFileNames.add(file.getName());
						}
						addPhoto(filePath);
						setPreviewEnable(checkField());
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Every file in the temp directory is removed here, including compressed originals, the
		// clipped photos and any upload zip.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ path);
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {
		// The cost label for the confirm dialog comes from `nPaymentType`. With -1 it stays "",
		// but `checkField` blocks that case anyway.
		String cost = "";
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			switch (nPaymentType) {
			case 1:
				cost = getString(R.string.add_party_cost_body_1);
				break;
			case 2:
				cost = getString(R.string.add_party_cost_body_2);
				break;
			case 3:
				cost = getString(R.string.add_party_cost_body_3);
				break;
			case 4:
				cost = getString(R.string.add_party_cost_body_4);
				break;
			case 99:
				cost = getString(R.string.add_party_cost_body_5);
				break;
			}
			strtoken = mSettings.getString("token", "");
			boolean isTokenExpired = mSettings.getBoolean(
					"token_expired", false);
			// An empty token or an expired flag sends the user to login and returns without
			// checking or submitting anything.
			if (strtoken.equals("") || isTokenExpired) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				return;
			}
			// The confirm dialog receives the name, start and end joined by a newline, the
			// location text and the cost label; its OK button starts the upload.
			if (checkField())
				readyToAddParty(getString(R.string.dailog_add_party_title), ""
						+ edtPartyName.getText(), tvStartTime.getText() + "\n"
						+ tvEndTime.getText(), tvSelectLocation.getText() + "",
						cost);
			break;
		case R.id.tv_ok:
			strtoken = mSettings.getString("token", "");
			boolean isTokenExpired2 = mSettings.getBoolean(
					"token_expired", false);
			if (strtoken.equals("") || isTokenExpired2) {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				return;
			}
			if (checkField()) {
				// The preview gets a detail built from the current fields plus the list of file
				// names. Its result is handled under `REQUEST_CODE_PREVIEW`.
				Intent intent = new Intent(this,
						OtherPartyDetailPreviewActivity.class);
				EventDetail detail = getEventDetail();
				intent.putExtra("event_detail", detail);
				intent.putStringArrayListExtra(
						"upload_file_names",
						mUpPhotoFileNames);
				startActivityForResult(intent, REQUEST_CODE_PREVIEW);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.ll_party_location:
			Intent intent = new Intent(this, AddPartyLocationActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GET_LOCATION);
			overridePendingTransition(R.anim.slide_rigth_to_left_in,
					R.anim.slide_rigth_to_left_out);
			break;
		case R.id.ll_party_start_time:
			setDateAndTime(tvStartTime, true);
			break;
		case R.id.ll_party_end_time:
			setDateAndTime(tvEndTime, false);
			break;
		case R.id.tv_party_cost_body_1:
		case R.id.tv_party_cost_body_2:
		case R.id.tv_party_cost_body_4:
		case R.id.tv_party_cost_body_3:
		case R.id.tv_party_cost_body_5:
			// All five cost views share one handler, which works out the selection from the view
			// id.
			getCostMode(v.getId());
			break;
		case R.id.iv_add_photo:
			SelectPhoto.getRiseUpDialog(AddOtherPartyActivity.this, 6);
			break;
		}
	}

	/**
	 * 描述：获取花费模式
	 * 
	 * @param viewId
	 */
	private void getCostMode(int viewId) {
		// Returns early if any cost view has not been looked up yet, so no view is ever recoloured
		// while its field is still null.
		if (tvCostMode1 == null || tvCostMode2 == null || tvCostMode3 == null
				|| tvCostMode4 == null || tvCostMode5 == null) {
			return;
		}
		Drawable select = getResources().getDrawable(
				R.drawable.add_wine_party_cost_body_checked);
		Drawable nor = getResources().getDrawable(
				R.drawable.add_wine_party_cost_body_nor);
		// Works like a radio group: the tapped view gets the checked drawable and the other four
		// the normal one. View 1 sets payment type 1, view 2 sets 2, view 3 sets 3, view 4 sets 4
		// and view 5 sets 99.
		switch (viewId) {
		case R.id.tv_party_cost_body_1:
			tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(select,
					null, null, null);
			tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode4.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode5.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			nPaymentType = 1;
			break;
		case R.id.tv_party_cost_body_2:
			tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(select,
					null, null, null);
			tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode4.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode5.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			nPaymentType = 2;
			break;
		case R.id.tv_party_cost_body_4:
			tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode4.setCompoundDrawablesWithIntrinsicBounds(select,
					null, null, null);
			tvCostMode5.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			nPaymentType = 4;
			break;
		case R.id.tv_party_cost_body_3:
			tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(select,
					null, null, null);
			tvCostMode4.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode5.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			nPaymentType = 3;
			break;
		case R.id.tv_party_cost_body_5:
			tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode4.setCompoundDrawablesWithIntrinsicBounds(nor,
					null, null, null);
			tvCostMode5.setCompoundDrawablesWithIntrinsicBounds(select,
					null, null, null);
			nPaymentType = 99;
			break;
		}
		setPreviewEnable(checkField());
	}

	/**
	 * 描述：获取EventDetail
	 * 
	 * @return
	 */
	private EventDetail getEventDetail() {
		// Assembles for the preview the same values that `getUpLoadParameter` sends, plus
		// display-only fields: the creator taken from preferences, an empty distance and local
		// file URIs for the photos.
		EventDetail eventDetail = new EventDetail();
		eventDetail.setType(nType);
		eventDetail.setPayment_type(nPaymentType);
		eventDetail.setBring_wine(nBringWine);
		eventDetail.setSubject(edtPartyName.getText().toString().trim() + "");
		eventDetail.setAddress(strAddress + "");
		eventDetail.setDescript(edtPartyDescript.getText().toString().trim()
				+ "");

		// Times are read back from the view texts, not from the `n*` fields, so what is shown is
		// what gets parsed.
		eventDetail.setStart_time(timeToSecond(tvStartTime.getText()
				.toString().trim()));
		eventDetail.setEnd_time(timeToSecond(tvEndTime.getText().toString()
				.trim()));
		eventDetail.setEvent_time(tvStartTime.getText().toString().trim() + " "
				+ getString(R.string.to) + " "
				+ tvEndTime.getText().toString().trim());
		eventDetail.setEvent_latitude(dLatiude);
		eventDetail.setEvent_longitude(dLongitude);
		eventDetail.setDistance("");
		eventDetail.setAddress_mark(strBusinessName);
		eventDetail.setDp_info(mDianPingInfo);

		UserInfo userInfo = new UserInfo();
		String userId = mSettings.getString("user_id", "-1");
		String userName = mSettings.getString("username", "");
		String userAvatar = mSettings.getString("avatar", "");
		int gender = mSettings.getInt("gender", 2);
		// The default "-1" becomes user id -1. A stored value that is not a number would make
		// `Integer.valueOf` throw.
		userInfo.setUser_id(Integer.valueOf(userId));
		userInfo.setUser_name(userName);
		userInfo.setUser_avatar(userAvatar);
		userInfo.setGender(gender);
		eventDetail.setCreater(userInfo);

		ArrayList<Photo> pics = new ArrayList<Photo>();
		for (String pic : mUpPhotoFileNames) {
			Photo pho = new Photo();
			pho.setImage("file://"
					+ Environment.getExternalStorageDirectory() + path
					+ pic);
			pics.add(pho);
		}
		eventDetail.setPics(pics);
		return eventDetail;
	}

	/**
	 * 描述：弹出日期时间选择对话框，设置开始或结束时间
	 * 
	 * @param tvDate
	 * @param isSetStartDate
	 */
	private void setDateAndTime(TextView tvDate, final boolean isSetStartDate) {
		// Builds a dialog with a date picker, a time picker and a label. The picker listeners keep
		// the label in sync, OK copies the picker values into the start or end fields and the
		// target view, and cancel discards the changes. Both branches format the text as
		// yyyy-MM-dd HH:mm, which is the pattern `timeToSecond` parses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.date_and_time_picker, null);

		final TextView dateAndTime = (TextView) layout
				.findViewById(R.id.tv_date_and_time);
		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) layout
				.findViewById(R.id.time_picker);

		if (isSetStartDate) {
			// 初始化日期并监听变化
			datePicker.init(nYear, nMonth - 1, nDay,
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							dateAndTime.setText(year
									+ "-"
									+ changeDateAndTimeFormat(monthOfYear + 1)
									+ "-"
									+ changeDateAndTimeFormat(dayOfMonth)
									+ " "
									+ changeDateAndTimeFormat(timePicker
											.getCurrentHour())
									+ ":"
									+ changeDateAndTimeFormat(timePicker
											.getCurrentMinute()));
						}
					});

			// 监听时间变化
			timePicker
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							dateAndTime.setText(datePicker.getYear()
									+ "-"
									+ changeDateAndTimeFormat(datePicker
											.getMonth() + 1)
									+ "-"
									+ changeDateAndTimeFormat(datePicker
											.getDayOfMonth())
									+ " "
									+ changeDateAndTimeFormat(timePicker
											.getCurrentHour())
									+ ":"
									+ changeDateAndTimeFormat(timePicker
											.getCurrentMinute()));

						}
					});
			// 24小时格式
			timePicker.setIs24HourView(true);
			// The label is also set explicitly just below, so it is correct even if setting the
			// time fires no change event.
			timePicker.setCurrentHour(nHour);
			// 设置最后一次使用的时间数据
			timePicker.setCurrentMinute(nMinute);
			dateAndTime.setText(nYear + "-" + changeDateAndTimeFormat(nMonth)
					+ "-" + changeDateAndTimeFormat(nDay) + " "
					+ changeDateAndTimeFormat(nHour) + ":"
					+ changeDateAndTimeFormat(nMinute));
			builder.setView(layout);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (tvDate != null) {
								nYear = datePicker.getYear();
								nMonth = datePicker.getMonth() + 1;
								nDay = datePicker.getDayOfMonth();
								nHour = timePicker.getCurrentHour();
								nMinute = timePicker.getCurrentMinute();
								tvDate.setText(nYear
										+ "-"
										+ changeDateAndTimeFormat(nMonth)
										+ "-"
										+ changeDateAndTimeFormat(nDay)
										+ " "
										+ changeDateAndTimeFormat(nHour)
										+ ":"
										+ changeDateAndTimeFormat(nMinute));
							}
							// Re-checks the form after either button, so a start time that is now
							// after the end disables the preview colour.
							setPreviewEnable(checkField());
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		} else {
			// The end dialog is seeded from the start time. Choosing an end therefore always
			// begins at the start, and OK with no change gives end equal to start, which
			// `checkField` rejects because it needs end > start.
			nEndYear = nYear;
			nEndMonth = nMonth;
			nEndDay = nDay;
			nEndHour = nHour;
			nEndMinute = nMinute;
			// 初始化日期并监听变化
			datePicker.init(nEndYear, nEndMonth - 1, nEndDay,
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							dateAndTime.setText(year
									+ "-"
									+ changeDateAndTimeFormat(monthOfYear + 1)
									+ "-"
									+ changeDateAndTimeFormat(dayOfMonth)
									+ " "
									+ changeDateAndTimeFormat(timePicker
											.getCurrentHour())
									+ ":"
									+ changeDateAndTimeFormat(timePicker
											.getCurrentMinute()));
						}
					});

			// 监听时间变化
			timePicker
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							dateAndTime.setText(datePicker.getYear()
									+ "-"
									+ changeDateAndTimeFormat(datePicker
											.getMonth() + 1)
									+ "-"
									+ changeDateAndTimeFormat(datePicker
											.getDayOfMonth())
									+ " "
									+ changeDateAndTimeFormat(timePicker
											.getCurrentHour())
									+ ":"
									+ changeDateAndTimeFormat(timePicker
											.getCurrentMinute()));

						}
					});
			// 24小时格式
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(nEndHour);
			// 设置最后一次使用的时间数据
			timePicker.setCurrentMinute(nEndMinute);
			dateAndTime.setText(nEndYear + "-"
					+ changeDateAndTimeFormat(nEndMonth) + "-"
					+ changeDateAndTimeFormat(nEndDay) + " "
					+ changeDateAndTimeFormat(nEndHour) + ":"
					+ changeDateAndTimeFormat(nEndMinute));
			builder.setView(layout);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// OK stores the picked values only in the end fields and the end view,
							// leaving the start fields untouched.
							if (tvDate != null) {
								nEndYear = datePicker.getYear();
								nEndMonth = datePicker.getMonth() + 1;
								nEndDay = datePicker.getDayOfMonth();
								nEndHour = timePicker.getCurrentHour();
								nEndMinute = timePicker.getCurrentMinute();
								tvDate.setText(nEndYear
										+ "-"
										+ changeDateAndTimeFormat(nEndMonth)
										+ "-"
										+ changeDateAndTimeFormat(nEndDay)
										+ " "
										+ changeDateAndTimeFormat(nEndHour)
										+ ":"
										+ changeDateAndTimeFormat(nEndMinute));
							}
							setPreviewEnable(checkField());
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 描述：小于10的时候在前面补零
	 * 
	 * @param text
	 * @return
	 */
	private String changeDateAndTimeFormat(int text) {
		// Pads single digits for the date-time text: 7 becomes "07" and 12 stays "12".
		if (text < 10) {
			return "0" + text;
		}
		return text + "";
	}

	/**
	 * 描述：压缩图片
	 * 
	 * @param filePath
	 * @return
	 */
	private Bitmap compressionPhoto(String filePath) {
		// Same decode, rotate and save steps as `compressionPhoto2`, but it saves without a
		// quality argument, records the file name itself and returns the bitmap instead of a path.
		// Unlike `compressionPhoto2`, it does not check the decode result for null.
		Bitmap bmpPic = null;
		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// Same ratio rule as compressionPhoto2: the image is subsampled by the larger ratio
			// when either ratio exceeds 1.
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
			// The second decode uses the sample size chosen from the bounds pass and loads the
			// pixels.
			bmpPic = BitmapFactory.decodeFile(filePath, opts);

			// 获取选择图片的角度,方向
			int angle = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					angle = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					angle = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					angle = 270;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 根据指定的角度动态地产生运算参数,并运算图像生产新的图像,旋转后图片正常
			Matrix matrix = new Matrix();
			matrix.reset();
			if (angle > 0) {
				matrix.postRotate(angle);
			}
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);

			// The name is made of a prefix, the thumbnail count minus one and a random UUID. With
			// one child in the list the prefix is followed by 0, and the UUID keeps repeated
			// photos from overwriting each other.
			String randomFileName = "p_add_wine_party_photo_"
					+ (llPhotoList.getChildCount() - 1) + UUID.randomUUID()
					+ ".jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()
					+ path + randomFileName);
			// 保存图片到本地Storage
			Storage.writeBitmapToExternalStorage(picFile, bmpPic);
			// 保存图片文件名
			mUpPhotoFileNames.add(randomFileName);
		}
		return bmpPic;
	}

	/**
	 * 描述：压缩图片并保存，返回保存后的文件路径
	 * 
	 * @param filePath
	 * @return
	 */
	private String compressionPhoto2(String filePath) {
		// Returns the absolute path of the new compressed file, or "" for an empty input or an
		// undecodable image. It does not add to `mUpPhotoFileNames`; the clip result does that.
		String picFilePath = "";
		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With `inJustDecodeBounds` set, this decode only fills `outWidth` and `outHeight` and
			// loads no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// Sample size example: a 3000x4000 image gives ceil(4.17)=5 and ceil(3.125)=4, so it
			// decodes with inSampleSize 5. A 1000x1000 image gives 2 and 1, so it decodes with
			// inSampleSize 2.
			int wmRatio = (int) Math.ceil(opts.outWidth / (float) 720);
			int hmRatio = (int) Math.ceil(opts.outHeight / (float) 1280);

			// `inSampleSize` stays at its default when both ratios are 1 or less. The decoder
			// rounds sample sizes down to a power of two, so a chosen 5 actually decodes at 4.
			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}
			opts.inJustDecodeBounds = false;
			Bitmap bmpPic = BitmapFactory.decodeFile(filePath, opts);
			// A file that BitmapFactory cannot decode gives null, and "" is returned so both
			// callers skip the clip step.
			if (bmpPic == null) {
				return picFilePath;
			}

			// 获取选择图片的角度,方向
			int angle = 0;
			// Only the 90, 180 and 270 EXIF values rotate the image. A flip value, a missing tag
			// or an `IOException` leaves the angle at 0.
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					angle = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					angle = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					angle = 270;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 根据指定的角度动态地产生运算参数,并运算图像生产新的图像,旋转后图片正常
			Matrix matrix = new Matrix();
			matrix.reset();
			if (angle > 0) {
				matrix.postRotate(angle);
			}
			// With an identity matrix this still creates a new bitmap of the same size; otherwise
			// the pixels are rotated so the saved file is upright.
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);
			// The logged size is pixel bytes in KB. A 720x960 ARGB_8888 bitmap is 2,764,800 bytes,
			// which logs as 2700.
			int size = bmpPic.getByteCount() / 1024;
			Log.e("test2 size aaaa", size + "");
			String randomFileName = "p_add_wine_party_photo_"
					+ (llPhotoList.getChildCount() - 1) + UUID.randomUUID()
					+ ".jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()
					+ path + randomFileName);
			// 保存图片到本地Storage
			Storage.writeBitmapToExternalStorage(picFile, bmpPic, 120);
			picFilePath = picFile.getAbsolutePath();
		}
		return picFilePath;
	}

	/**
	 * 
	 * 描述：添加照片
	 * 
	 * @param filePath
	 */
	private void addPhoto(String filePath) {
		// Inflates one thumbnail, tags it with the newest file name so delete can find its list
		// entry, loads the image from a local URI and wires the delete button to a confirmation.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_of_add_wine_party_photo, null);
		view.setTag(mUpPhotoFileNames.get(mUpPhotoFileNames.size() - 1));
		// 找控件
		RoundImageView iv = (RoundImageView) view.findViewById(R.id.iv_photo);
		Button btnDel = (Button) view.findViewById(R.id.btn_del);
		// 设置图片比例
		ImageViewUtil.initImageView(iv);
		// 设置图片
		ImageLoader.getInstance().displayImage("file://" + filePath, iv);
		// 删除按钮监听
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readyToDelete(view);
			}
		});
		// 插入到列表
		llPhotoList.addView(view, llPhotoList.getChildCount() - 1);
	}

	/**
	 * 删除图片对话框
	 * 
	 * @param view
	 */
	private void readyToDelete(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
		builder.setTitle(R.string.tip_title);
		builder.setMessage("" + getString(R.string.delete_the_photo_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The view and its tagged name are removed together. `remove(Object)`
						// drops the first equal entry, and the file itself stays in the temp
						// directory until `onDestroy`.
						llPhotoList.removeView(view);
						String filePath = (String) view.getTag();
						mUpPhotoFileNames.remove(filePath);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 描述：将"yyyy-MM-dd HH:mm"格式的时间转换为秒
	 * 
	 * @param dateTime
	 * @return
	 */
	private long timeToSecond(String dateTime) {
		// Parses yyyy-MM-dd HH:mm in the default time zone and returns whole seconds; millis are
		// truncated by `/ 1000`. Null returns 0. On a parse failure the calendar keeps its current
		// time, so the result is the current moment.
		if (dateTime == null) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * 描述：上传参数
	 * 
	 * @return
	 */
	private Map<String, String> getUpLoadParameter() {
		// 将表单的值放入集合中
		Map<String, String> paramters = new HashMap<String, String>();
		// These are the upload form fields. The times are sent as epoch seconds in decimal, and
		// `token` is `strtoken` as last read by a click handler. Device, push and current location
		// values come from `MyApplication` static fields, and `device_resolution` is width, "_",
		// height, for example 1080_1920.
		paramters.put("ac", "event_add");
		paramters.put("token", strtoken);
		paramters.put("type", nType + "");
		paramters.put("payment_type", nPaymentType + "");
		paramters.put("bring_wine", nBringWine + "");
		paramters.put("subject",
				edtPartyName.getText().toString().trim() + "");
		paramters.put("address", strAddress + "");
		paramters.put("descript",
				edtPartyDescript.getText().toString().trim() + "");
		paramters.put("time_start", timeToSecond(tvStartTime.getText()
				.toString().trim())
				+ "");
		paramters.put("time_end",
				timeToSecond(tvEndTime.getText().toString().trim()) + "");
		paramters.put("event_longitude", dLongitude + "");
		paramters.put("event_latitude", dLatiude + "");
		paramters.put("content_list", "011");
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");
		paramters.put("online", MyApplication.nOnline + "");
		paramters.put("device_resolution", MyApplication.screenWidth + "_"
				+ MyApplication.screenHeight);

		return paramters;
	}

	/**
	 * 分享照片
	 */
	private void sharedPhoto() {
		// 生成zip名称
		String zipName = UUID.randomUUID() + ".zip";
		File f = new File(
				Environment.getExternalStorageDirectory() + "/fenbenex/temp/"
						+ zipName);
		String filePath = f.getAbsolutePath();
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, filePath,
					Environment.getExternalStorageDirectory() + "/fenbenex/temp/");
		}
		new SharePhotoTask(this, filePath).execute((Void) null);
	}

	/**
	 * 描述：确认添加聚会对话框
	 * 
	 * @param title
	 * @param name
	 * @param time
	 * @param site
	 * @param cost
	 */
	private void readyToAddParty(String title, String name, String time,
			String site, String cost) {
		// A custom dialog shows the summary passed in. Cancel only dismisses it; OK dismisses it
		// and then starts the zip and upload in `sharedPhoto`.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View v = LayoutInflater.from(this).inflate(
				R.layout.dailog_ready_to_add_party, null);

		TextView tvTitle = (TextView) v
				.findViewById(R.id.tv_dailog_add_party_title);
		TextView tvName = (TextView) v
				.findViewById(R.id.tv_dailog_add_party_main_body_name);
		TextView tvTime = (TextView) v
				.findViewById(R.id.tv_dailog_add_party_main_body_time);
		TextView tvLocation = (TextView) v
				.findViewById(R.id.tv_dailog_add_party_main_body_location);
		TextView tvCost = (TextView) v
				.findViewById(R.id.tv_dailog_add_party_main_body_cost);
		Button btnCancel = (Button) v
				.findViewById(R.id.btn_dailog_add_party_cancle);
		Button btnOk = (Button) v.findViewById(R.id.btn_dailog_add_party_ok);

		tvTitle.setText(title);
		tvName.setText(name);
		tvTime.setText(time);
		tvLocation.setText(site);
		tvCost.setText(cost);

		dialog.setContentView(v);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sharedPhoto();
			}
		});
		dialog.show();
	}

	/**
	 * 描述：验证是否能预览
	 * 
	 * @param b
	 */
	private void setPreviewEnable(boolean b) {
		ColorStateList csl;
		// Only the text colour differs between the two branches. `tvOk` stays clickable either
		// way, and `onClick` runs `checkField` again before opening the preview.
		if (b) {
			csl = getResources().getColorStateList(R.color.click_text_gray);
			tvOk.setTextColor(csl);
			tvOk.setClickable(true);
		} else {
			csl = getResources().getColorStateList(R.color.click_text_unable);
			tvOk.setTextColor(csl);
			tvOk.setClickable(true);
		}
	}

	/**
	 * 描述 检测内容是否都已填充
	 * 
	 * @return
	 */
	private boolean checkField() {
		// Data
		String strTitle = edtPartyName.getText().toString().trim();
		String site = tvSelectLocation.getText().toString().trim();
		String startTime = tvStartTime.getText().toString().trim();
		String endTime = tvEndTime.getText().toString().trim();
		String strContent = edtPartyDescript.getText().toString().trim();
		// check
		if (!strTitle.equals("") && !site.equals("") && !startTime.equals("")
				&& !endTime.equals("")
				&& (timeToSecond(endTime) > timeToSecond(startTime))
				&& nPaymentType >= 0 && nBringWine >= 0 && mUpPhotoFileNames != null
				&& mUpPhotoFileNames.size() != 0 && !strContent.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @描述 上传图片并添加聚会.
	 * 
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements
			Constants {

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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.adding_wine_party));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> paramters = getUpLoadParameter();
			String url = "https://api.example/rest/index.php";
			try {
				// 上传zip到服务器
				response = new ImageUpload().postZip(url, paramters, image,
						"attachment");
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
			BaseStruct baseStruct = null;
			try {
				// An empty or null reply shows the timeout dialog, and so does any Jackson parse
				// or mapping failure or other `IOException`.
				if (response != null && !response.equals("")) {
					baseStruct = mapper.readValue(response,
							BaseStruct.class);
					// The success flag goes through `Boolean.valueOf`. On true a toast is shown
					// and the screen finishes without setting a result; otherwise a dialog shows
					// `error_des`.
					boolean success = Boolean.valueOf(baseStruct.getSuccess());
					if (success) {
						Toast.makeText(
								AddOtherPartyActivity.this,
								context.getString(R.string.add_wine_party_success),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context,
								R.style.MyHoloDialog);
						builder.setTitle(R.string.tip_title);
						builder.setMessage("" + baseStruct.getError_des());
						builder.setPositiveButton(
								context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				} else {
					TimeoutErrorDialog.showTimeoutError(AddOtherPartyActivity.this);
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddOtherPartyActivity.this);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddOtherPartyActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(AddOtherPartyActivity.this);
			}

		}
	}

}
