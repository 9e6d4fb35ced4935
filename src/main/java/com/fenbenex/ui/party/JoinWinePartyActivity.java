/*
 * Lets the user join a party event, optionally bringing wines that each carry a photo, a name and
 * a description. The event and its creator are read from the launching Intent and shown at the
 * top, while the description box, the online/offline choice and the wine rows fill shared state:
 * mUpPhotoFileNames, mWithWineData and mOfflineStatus. On confirm, a join with no wines is sent as
 * a GET on a plain thread whose reply comes back through mUIHandler. Otherwise the photos are
 * zipped and posted by SharePhotoTask. Both paths return the join info with RESULT_OK and finish,
 * and onDestroy clears the temp folder.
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
import com.fenbenex.bean.EventDetail;
import com.fenbenex.bean.EventJoin;
import com.fenbenex.bean.JoinPartyStruct;
import com.fenbenex.bean.JoinWithWine;
import com.fenbenex.bean.User;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.constants.Constants;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 带酒参加派对
 */
public class JoinWinePartyActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "JoinPartyActivity";

	/**
	 * Private "settings" preferences; the "token" entry is read here at start and again on every
	 * confirm, so a token stored in the meantime is picked up.
	 */
	private SharedPreferences mSettings;

	private EventDetail mEventDetail;
	
	private UserInfo mEventCreator;

	private String strtoken;

	private int nJoinNum;

	/**
	 * Joining needs this to be non-empty: joinParty does nothing at all for a null or empty id.
	 */
	private String strEventId = "";

	private ProgressDialog proDialog;

	private Button btnBack;
	private Button btnOk;
	private TextView tvTitle;

	private EditText edtDescript;
	
	private ImageView ivUserGender;

	private TextView tvPartyName;

	private ImageView ivAvatar;

	private TextView tvCreator;

	private ImageView ivCreatorGender;
	
	private TextView tvCreatorAge;
	
	private LinearLayout llGenderAndAge;
	
	private TextView tvCurTextCount;

	private ImageView ivAddWine;
	
	private LinearLayout llWithWineContainer;
	
	private TextView tvOfflineYes;

	private TextView tvOfflineNo;

	private DisplayImageOptions mDisOptions;

	/**
	 * Message codes the join thread posts to mUIHandler; each one first dismisses proDialog.
	 */
	private static final int CONNECTION_TIME_OUT = 1;

	private static final int LOAD_DATA_SUCCESS = 2;

	private static final int LOAD_DATA_ERROR = 3;

	/**
	 * Folder under the external storage root for wine photos and the upload zip, both kept by bare
	 * file name; onDestroy wipes it.
	 */
	private static final String path = "/fenbenex/temp/";

	private static final int INTENT_FROM_CAMERA = 11;

	private static final int INTENT_FROM_PHOTO_ALBUM = 12;

	/**
	 * Request code for the add-wine screen; onActivityResult handles no other code.
	 */
	private static final int REQUEST_CODE_ADD_WINE = 13;

	/**
	 * Bare file names of the attached wine photos inside the temp folder. Their order sets both
	 * the zip contents and the wine_list order, and a non-empty list sends confirm down the upload
	 * path.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
	
	/**
	 * Wine details keyed by the same file name as in mUpPhotoFileNames. Deleting a row removes the
	 * name from the list only, but that is enough, since getUpLoadParameter looks up names from
	 * the list alone.
	 */
	private HashMap<String, JoinWithWine> mWithWineData = new HashMap<String, JoinWithWine>();
	
	/**
	 * Sent as the "open" parameter on both join paths; setOfflineStatus is the only place that
	 * changes it.
	 */
	private int mOfflineStatus = 9;//0为线下,9为线上

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_wine_party);
		// The order matters: initView needs nothing from initData, but bindData needs both the
		// event from initData and the views from initView.
		initData();
		initView();
		bindData();
	}

	private void initData() {
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		strtoken = mSettings.getString("token", "");
		nJoinNum = getIntent().getIntExtra("join_num", 0);
		strEventId = getIntent().getStringExtra("event_id");
		
		mEventCreator = (UserInfo) getIntent().getSerializableExtra("event_creator");
		mEventDetail = (EventDetail) getIntent().getSerializableExtra(
				"event_detail");
		proDialog = new ProgressDialog(this);

		// Shared options for the creator avatar: a single placeholder for loading, empty URI and
		// failure, plus memory and disc caching.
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
		tvOfflineNo = (TextView) findViewById(R.id.tv_join_offline_no);
		tvOfflineYes = (TextView) findViewById(R.id.tv_join_offline_yes);
		ivAvatar.setOnClickListener(this);
		tvCreator.setOnClickListener(this);
		
		tvOfflineNo.setOnClickListener(this);
		tvOfflineYes.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		edtDescript = (EditText) findViewById(R.id.edt_content);
		ivUserGender = (ImageView) findViewById(R.id.iv_user_gender);
		
		llWithWineContainer = (LinearLayout) findViewById(R.id.ll_with_wine_container);
		ivAddWine = (ImageView) findViewById(R.id.iv_add_wine);
		
		tvCurTextCount = (TextView) findViewById(R.id.tv_text_cur_count);
		
		// Each edit updates the remaining-character counter and re-runs checkField, so the confirm
		// button turns on or off as the text goes from blank to filled.
		edtDescript.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts down from 140, so 30 typed characters show "110 ". Nothing here stops
				// input past 140, and then the value goes negative.
				tvCurTextCount.setText(140 - s.length() + " ");
				checkField();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ImageViewUtil.initImageView(ivAvatar, ivCreatorGender, ivUserGender, ivAddWine);
		
		ivAddWine.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);

	}

	/**
	 * 绑定属性信息
	 * */
	private void bindData() {
		// With no event_detail extra, the header keeps whatever the layout holds.
		if (mEventDetail != null) {
			tvPartyName.setText(mEventDetail.getSubject() + "");
			
			UserInfo userInfo = mEventDetail.getCreater();
			if (userInfo != null) {
				String avatarUrl = "http://www.winesocial.example/" + userInfo.getUser_avatar();
				ImageLoader.getInstance().displayImage(avatarUrl, ivAvatar, mDisOptions);
				
				tvCreator.setText(userInfo.getUser_name() + "");

				int gender = userInfo.getGender();
				int age = userInfo.getAge();
				if (ivCreatorGender != null) {
					// Gender 0 gets the male icon and 1 the female icon; any other value hides the
					// icon and clears its background.
					if (gender == 0) {
						ivCreatorGender.setVisibility(View.VISIBLE);
						ivCreatorGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_male);
					} else if (gender == 1) {
						ivCreatorGender.setVisibility(View.VISIBLE);
						ivCreatorGender
								.setBackgroundResource(R.drawable.icon_nearby_friend_gender_female);
					} else {
						ivCreatorGender.setVisibility(View.GONE);
						ivCreatorGender.setBackgroundResource(0);
					}
				}

				if (llGenderAndAge != null) {
					// The badge hides only when the gender is unknown and the age is also 0. For
					// example, gender 2 with age 25 still shows the badge, with no background and
					// "25" as its text.
					if (gender != 0 && gender != 1 && userInfo.getAge() == 0) {
						llGenderAndAge.setVisibility(View.GONE);
					} else {
						llGenderAndAge.setVisibility(View.VISIBLE);

						if (gender == 0) {
							llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_male_bg);
						} else if (gender == 1) {
							llGenderAndAge
									.setBackgroundResource(R.drawable.nearby_friend_female_bg);
						} else {
							llGenderAndAge.setBackgroundResource(0);
						}
					}
				}
				
				if (tvCreatorAge != null) {
					tvCreatorAge.setText(age + "");
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the photos and zip this screen wrote, which also drops any wine rows picked but
		// not yet sent.
		File fileDir = new File(Environment.getExternalStorageDirectory() + path);
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}
		
		// Drops any reply messages still queued, so none of them is handled after the activity is
		// gone.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(LOAD_DATA_SUCCESS);
			mUIHandler.removeMessages(LOAD_DATA_ERROR);
		}
	}

	/**
	 * 点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_ok:
			// The token is re-read because checkField gates the request and both join paths use
			// strtoken.
			strtoken = mSettings.getString("token", "");
			
			// checkField is run again here rather than trusted from the last edit. With content
			// present, no wines means the plain GET join and any wines means the zip upload.
			if (checkField()) {
				if (mUpPhotoFileNames == null || mUpPhotoFileNames.size() == 0) {
					joinParty();
					Log.i("test3", "111111");
				}
				else {
					sharedPhoto();
					Log.i("test3", "22222");
				}
			}

			break;
		case R.id.iv_avatar:
			// Opens the creator's profile, passing only id and name in a new User; the name tap
			// below does the same.
			if (mEventDetail != null && mEventDetail.getCreater() != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				
				user.setUser_id(mEventDetail.getCreater().getUser_id());
				user.setUser_name(mEventDetail.getCreater().getUser_name());
				intent.putExtra("other", user);
				
				startActivity(intent);
			}

			break;
		case R.id.tv_user_name:
			if (mEventDetail != null && mEventDetail.getCreater() != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				User user = new User();
				
				user.setUser_id(mEventDetail.getCreater().getUser_id());
				user.setUser_name(mEventDetail.getCreater().getUser_name());
				intent.putExtra("other", user);
				
				startActivity(intent);
			}

			break;
		case R.id.iv_add_wine:
			// The wine screen returns its file name, name and description, which onActivityResult
			// turns into a row.
			Intent intent = new Intent(this, JoinWinePartyWithWineActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_WINE);
			overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
			break;
		case R.id.tv_join_offline_no:
			
			setOfflineStatus(false);
			break;
			
		case R.id.tv_join_offline_yes:
			
			setOfflineStatus(true);
			break;
		}
	}

	/**
	 * 设置线下线上的状态
	 */
	private void setOfflineStatus(boolean isOffline) {
		// Marks the chosen option with the checked drawable on its left side and resets the other
		// one to the normal drawable.
		Drawable selectedDrawable = getResources().getDrawable(R.drawable.add_wine_party_cost_body_checked);
		Drawable normalDrawable = getResources().getDrawable(R.drawable.add_wine_party_cost_body_nor);
		
		if(isOffline) {
			mOfflineStatus = 0;//0为线下
			tvOfflineYes.setCompoundDrawablesWithIntrinsicBounds(selectedDrawable, null, null, null);
			tvOfflineNo.setCompoundDrawablesWithIntrinsicBounds(normalDrawable, null, null, null);
		}
		else {
			mOfflineStatus = 9;//9为线上
			tvOfflineYes.setCompoundDrawablesWithIntrinsicBounds(normalDrawable, null, null, null);
			tvOfflineNo.setCompoundDrawablesWithIntrinsicBounds(selectedDrawable, null, null, null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed returns are ignored, so no row or file entry is added.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CODE_ADD_WINE:
				if (data != null) {
					String wineName = data.getStringExtra("wine_name");
					String wineDescription = data.getStringExtra("wine_description");
					String winePicFileName = data.getStringExtra("wine_pic_file_name");
						
					// A wine is accepted only if its photo file actually exists in the temp
					// folder. Without that check, the zip and wine_list could name a file that is
					// not there.
					File picFile = new File(Environment.getExternalStorageDirectory() + path + winePicFileName);
					if (picFile.exists()) {
						// The name must go into the list before addPhoto is called, because
						// addPhoto tags its row with the list's last entry.
						mUpPhotoFileNames.add(winePicFileName);
						
						JoinWithWine withWine = new JoinWithWine();
						// The file name serves as key and name, linking this entry to the file
						// inside the zip.
						withWine.setKey(winePicFileName);
						withWine.setName(winePicFileName);
						withWine.setTitle(wineName);
						withWine.setDescription(wineDescription);
						mWithWineData.put(winePicFileName, withWine);
						addPhoto(wineName, wineDescription, picFile.getAbsolutePath());
						
						// Re-run so that adding a first wine enables confirm even with a blank
						// description.
						checkField();
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Builds one wine row (photo, name, description and a delete button) whose tag is the photo
	 * file name just appended to mUpPhotoFileNames, so it must run right after that add.
	 */
	private void addPhoto(String wineName, String wineDescription, String filePath){
		final View view = LayoutInflater.from(this).inflate(R.layout.item_of_join_wine_party_photo, null);
		view.setTag(mUpPhotoFileNames.get(mUpPhotoFileNames.size() - 1));
		
		ImageView photo = (ImageView) view.findViewById(R.id.iv_photo);
		TextView name = (TextView) view.findViewById(R.id.tv_wine_name);
		TextView description = (TextView) view.findViewById(R.id.tv_wine_description);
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
				readToDeleteWine(view);
			}
		});
		
		// Inserts before the container's last child. For example, with three children the new row
		// goes to index 2, so whatever sits last stays last.
		llWithWineContainer.addView(view, llWithWineContainer.getChildCount() - 1);
	}
	
	/**
	 * Asks for confirmation before removing a row; cancel does nothing.
	 */
	private void readToDeleteWine(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyHoloDialog);

		builder.setTitle(R.string.tip_title);
		builder.setMessage("" + getString(R.string.delete_the_wine_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row's tag gives the file name to drop from the list. The photo file
						// and its map entry stay behind until onDestroy, but neither is sent once
						// the name is gone from the list.
						llWithWineContainer.removeView(view);
						
						String fileName = (String) view.getTag();
						mUpPhotoFileNames.remove(fileName);
						
						// Removing the last wine with a blank description disables confirm again.
						checkField();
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

	/**
	 * 压缩图片
	 */
	private Bitmap compressionPhoto(String filePath) {
		Bitmap bmpPic = null;

		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = true;

			bmpPic = BitmapFactory.decodeFile(filePath, opts);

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

			int angle = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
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

			Matrix matrix = new Matrix();
			matrix.reset();

			if (angle > 0) {
				matrix.postRotate(angle);
			}
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0,
					bmpPic.getWidth(), bmpPic.getHeight(), matrix, true);
			
			String fileName = "p_add_wine_party_photo_"+ (llWithWineContainer.getChildCount()-1) + UUID.randomUUID() + ".jpg";

			File picFile = new File(Environment.getExternalStorageDirectory()
					+ path + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic);
			mUpPhotoFileNames.add(fileName);
		}

		return bmpPic;
	}
	
	/**
	 * 检查是否填写完整
	 * */
	private boolean checkField() {
		// Content counts if the trimmed description is non-empty or at least one wine is attached.
		// The button's look and clickability are set from the same test, and the result is
		// returned for the confirm check.
		boolean hasContent = false;
		if ((edtDescript.getText() != null && !edtDescript.getText().toString().trim().equals("")) 
				|| (mUpPhotoFileNames != null && mUpPhotoFileNames.size() > 0)) {
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);
			btnOk.setClickable(true);
			
			hasContent =  true;
		} else {
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_unable);
			btnOk.setClickable(false);
		}
		return hasContent;
	}

	/**
	 * 参加party
	 * */
	private void joinParty() {
		// Both the dialog and the thread are skipped when there is no event id, so the tap does
		// nothing visible.
		if (strEventId != null && !strEventId.equals("")) {
			proDialog.setMessage(getString(R.string.ready_to_join_party));
			proDialog.setCancelable(false);
			proDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					
					// The description is URL-encoded as UTF-8 for the query string; if encoding
					// fails, an empty description is sent.
					String s = edtDescript.getText().toString();
					String descript = "";
					try{
					     descript = URLEncoder.encode(s, "utf-8");
						}catch(UnsupportedEncodingException e){
					     e.printStackTrace();
						}
					
					String url = "https://api3.winesocial.example/rest/index.php?ac=event_join&event_id=" + strEventId
							+ "&token="+ strtoken + "&description=" + descript + "&content_list=001" + "&open=" + mOfflineStatus;
					
					String response = HttpUrlConnectionUtils.get(url,"");
					
					// The "connection_timed_out" marker and an empty body are both reported as a
					// timeout.
					if(response.equals("connection_timed_out") || "".equals(response))
					{
						Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
						msg.sendToTarget();
					}
					else 
					{
						ObjectMapper mapper = new ObjectMapper();
						try {
							JoinPartyStruct struct = mapper.readValue(response, JoinPartyStruct.class);
							// Boolean.valueOf gives true only for the string "true" in any case,
							// so null or any other value takes the error branch.
							boolean success = Boolean.valueOf(struct.getSuccess());
							Message msg = null;
							if (success) 
							{
								// Success carries the join info and failure carries the server's
								// error text; mUIHandler casts msg.obj to EventJoin or String to
								// match.
								msg = mUIHandler.obtainMessage(LOAD_DATA_SUCCESS);
								msg.obj = struct.getJoin_info();

							}
							else {
								msg = mUIHandler.obtainMessage(LOAD_DATA_ERROR);
								msg.obj = struct.getError_des();
							}
							
							msg.sendToTarget();
						} 
						catch (Exception e) 
						{
							Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
							msg.sendToTarget();
							e.printStackTrace();
						}
					}
				}

			}).start();
		}
	}
	
	/**
	 * Form fields for the multipart join: the event, token and raw description, plus the wine list
	 * as JSON, the offline choice, and device, push and location data from MyApplication.
	 */
	private Map<String, String> getUpLoadParameter() {

		Map<String, String> paramters = new HashMap<String, String>();

		paramters.put("ac", "event_join");
		
		paramters.put("token", strtoken);
		paramters.put("event_id", strEventId);
		paramters.put("description", edtDescript.getText().toString());
		
		ArrayList<JoinWithWine> withWines = new ArrayList<JoinWithWine>();
		// Only names still in the list are looked up, in list order, so rows deleted earlier are
		// left out of wine_list.
		for (String name : mUpPhotoFileNames) {
			JoinWithWine withWine = mWithWineData.get(name);
			withWines.add(withWine);
		}
		paramters.put("wine_list", JsonUtils.genJson(withWines));
		paramters.put("content_list", "011");
		paramters.put("open", mOfflineStatus + "");
		
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);

		paramters.put("longitude", MyApplication.mLongitude + "");
		paramters.put("latitude", MyApplication.mLatitude + "");

		paramters.put("online", MyApplication.nOnline + "");
		paramters.put("device_resolution", MyApplication.screenWidth + "_" + MyApplication.screenHeight);

		return paramters;
	}
	
	/**
	 * Packs every listed photo from the temp folder into a zip with a random name in that folder,
	 * then uploads it. Callers reach it only with a non-empty list.
	 */
	private void sharedPhoto() {
		
		String zipName = UUID.randomUUID() + ".zip";

		File f = new File(Environment.getExternalStorageDirectory() + path + zipName);

		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(), 
					Environment.getExternalStorageDirectory() + path);
		}
		
		new SharePhotoTask(this, f.getAbsolutePath()).execute((Void) null);
	}
	
	/**
	 * 上传打包的酒图片并参加派对
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements Constants {

		private static final String TAG = "SharePhotoTask";

		private ProgressDialog dialog;

		private String image;
		
		private Context context;
		
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null if the upload throws,
		 * which shows as a timeout.
		 */
		String response;

		public SharePhotoTask(Context context, String image) {
			this.context = context;
			dialog = new ProgressDialog(context);
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog.setMessage(getString(R.string.ready_to_join_party));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Map<String, String> paramters = getUpLoadParameter();

			String url = "https://api3.winesocial.example/rest/index.php";

			try {
				// The zip is sent as the "attachment" part, alongside the fields from
				// getUpLoadParameter.
				response = new ImageUpload().postZip(url, paramters, image, "attachment");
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
				
				// A missing or empty reply shows the timeout dialog instead of being parsed.
				if (response == null || response.equals("")) {
					
					TimeoutErrorDialog.showTimeoutError(JoinWinePartyActivity.this);
				} else {
					
					JoinPartyStruct struct =  mapper.readValue(response, JoinPartyStruct.class);
					
					boolean success = Boolean.valueOf(struct.getSuccess());
					
					if (success) {
						
						Toast.makeText(JoinWinePartyActivity.this, context.getString(R.string.join_party_success), Toast.LENGTH_SHORT).show();
						
						// The same result as the GET path: the typed description and the join info
						// go back to the caller with RESULT_OK.
						EventJoin eventJoin = struct.getJoin_info();
						Intent intent = new Intent();
						intent.putExtra("join_description", edtDescript.getText().toString() + "");
						intent.putExtra("event_join", eventJoin);
						setResult(RESULT_OK, intent);
						
						finish();
					} else {
						// On failure the server's error_des is shown, and OK just closes the
						// dialog, so the user stays on the form.
						AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyHoloDialog);

						builder.setTitle(R.string.tip_title);
						builder.setMessage("" + struct.getError_des());
						builder.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});

						builder.create().show();
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(JoinWinePartyActivity.this);
			} catch (JsonMappingException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(JoinWinePartyActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
				TimeoutErrorDialog.showTimeoutError(JoinWinePartyActivity.this);
			}
		}
		
	}
	
	/**
	 * Created as a field, so it runs on the thread that builds the activity, which is where the
	 * join thread's replies get back to the views.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			// Any reply closes the progress dialog first, success and failure alike.
			if(proDialog.isShowing())
				proDialog.dismiss();
			
			switch (msg.what) 
			{
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(JoinWinePartyActivity.this);
				break;
				
			case LOAD_DATA_SUCCESS:
				// A success message with no join info closes the dialog but keeps the screen open.
				if (msg.obj != null) {
					
					Toast.makeText(JoinWinePartyActivity.this, getString(R.string.join_party_success), Toast.LENGTH_SHORT).show();
					EventJoin eventJoin = (EventJoin) msg.obj;
					
					Intent intent = new Intent();
					intent.putExtra("join_description", edtDescript.getText().toString() + "");
					intent.putExtra("event_join", eventJoin);
					setResult(RESULT_OK, intent);
					
					finish();
				}
				break;
				
			case LOAD_DATA_ERROR:
				if (msg.obj != null) {
					// Shows the server's error text; with a null text nothing is shown beyond the
					// dismissed dialog.
					String errorDes = (String) msg.obj;
					MyDialog.showInfoDialog(
							JoinWinePartyActivity.this,
							getString(R.string.tips),
							errorDes);
				}
				break;

			default:
				break;
			}
		}
	};
}
