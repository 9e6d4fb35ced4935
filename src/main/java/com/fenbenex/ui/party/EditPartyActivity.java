/*
 * Screen for editing an existing party whose details arrive as the "event_detail" extra. It shows
 * the fixed fields read-only and lets the user change the description, add cropped photos and mark
 * existing photos for removal. Each new photo passes through the same steps: camera or album, then
 * compressionPhoto2 (scale, rotate, write to the temp folder), then ImageClipActivity, then
 * addPhoto. mUpPhotoFileNames links those steps by its last entry. bNeedToUpdate, through
 * checkField, decides whether the OK button works. SharePhotoTask then posts the edit, zipping new
 * photos when there are any, and on success returns the updated detail to the caller.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import com.fenbenex.bean.EventDetailStruct;
import com.fenbenex.bean.Photo;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.ClickableTextViewOnTouchListener;
import com.fenbenex.util.manager.MyClickableSpan;
import com.fenbenex.util.manager.TextSpanUtil;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DateUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 编辑饭局页面
 */
public class EditPartyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Loader options for photos already on the server, with the same placeholder for loading,
	 * empty and failed images and caching in memory and on disc.
	 */
	private DisplayImageOptions mDisOptions;
	
	private SharedPreferences mSettings;
	private String strtoken;// 用户标识
	
	private Button btnBack,btnOk;
	private EditText edtDes;// 描述
	private LinearLayout llPhotoList;
	private ImageView ivAddPhoto;
	
	private TextView tvPartyName,tvPartyTime,tvPartyAddressMark,tvPartyLocation,tvPartyPayment,tvPartyWithWine,tvBottomTip2,tvBottomTip4;
	private EventDetail mEventDetail;// 饭局详情
	
	/**
	 * Request codes handled in onActivityResult; the two picker codes must match those the
	 * SelectPhoto dialog launches with.
	 */
	private static final int INTENT_FROM_CAMERA = 11;// 表示相机
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;// 表示从相册中选择
	private static final String path = "/fenbenex/temp/";// 按常规我们是将图片放到SDCard中
	/**
	 * Bare file names, not full paths, of new photos written under the temp folder; they feed both
	 * the zip and the choice of upload path, and addPhoto tags each view with the last entry.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();
	/**
	 * Server photo ids the user confirmed for deletion, later joined into "del_pids".
	 */
	private ArrayList<String> mReadyToDelPicId = new ArrayList<String>();
	/**
	 * True once anything has changed since bindData; the OK handler ignores taps while it is
	 * false.
	 */
	private boolean bNeedToUpdate = false;
	
	/**
	 * Public so other code can reuse this request code; a non-OK result for it drops the pending
	 * file name.
	 */
	public static final int REQUEST_CODE_IMAGE_CLIP = 15;//图片裁剪的返回值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_party);
		
		// Order matters: initView needs the views before bindData fills them, and bindData needs
		// mEventDetail from initData.
		initData();
		initView();
		bindData();
	}
	
	/**
	 * Makes sure the temp folder exists before any photo or zip is written to it.
	 */
	private void initData() {
		File fileDir = new File(Environment.getExternalStorageDirectory() + path);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		
		mSettings = getSharedPreferences("settings",
				MODE_PRIVATE);
		Intent intent = getIntent();
		mEventDetail = (EventDetail) intent.getSerializableExtra("event_detail");
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default)
		.showImageForEmptyUri(R.drawable.collection_loading_default)
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// An empty string stands in when no token is stored, so the request map never holds null
		// for it.
		strtoken = mSettings.getString("token", "");
	}
	
	private void initView(){
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		edtDes = (EditText) findViewById(R.id.edt_party_descript);
		// Any edit to the description, including the setText in bindData, marks the form changed
		// and enables OK.
		edtDes.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bNeedToUpdate = true;
				checkField(bNeedToUpdate);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);
		llPhotoList = (LinearLayout) findViewById(R.id.ll_photo_list);
		
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		ivAddPhoto.setOnClickListener(this);
		btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);
		
		tvPartyName = (TextView)findViewById(R.id.tv_party_name);
		tvPartyTime = (TextView)findViewById(R.id.tv_party_time);
		tvPartyAddressMark = (TextView)findViewById(R.id.tv_party_address_mark);
		tvPartyLocation = (TextView)findViewById(R.id.tv_party_location);
		tvPartyPayment = (TextView)findViewById(R.id.tv_party_payment);
		tvPartyWithWine = (TextView)findViewById(R.id.tv_party_with_wine);
				
		tvBottomTip2 = (TextView) findViewById(R.id.tv_tip_2);
		tvBottomTip4 = (TextView) findViewById(R.id.tv_tip_4);
		
		// Clears each tip, then builds it from plain text plus a clickable span; the touch
		// listener lets the span receive taps.
		tvBottomTip2.setText("");
		tvBottomTip2.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
		TextSpanUtil.addNormalText(tvBottomTip2, getString(R.string.add_party_tip_2_0));
		TextSpanUtil.addClickableSpan(new MyClickableSpan(this,getString(R.string.add_party_tip_2_1),3), tvBottomTip2,getString(R.string.add_party_tip_2_1));
		
		tvBottomTip4.setText("");
		tvBottomTip4.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
		TextSpanUtil.addNormalText(tvBottomTip4, getString(R.string.add_party_tip_4_0));
		TextSpanUtil.addClickableSpan(new MyClickableSpan(this,getString(R.string.add_party_tip_4_1),2), tvBottomTip4,getString(R.string.add_party_tip_4_1));
		
		ImageViewUtil.initImageView(ivAddPhoto);
		
	}
	
	/**
	 * Fills the read-only fields from mEventDetail; with no detail only the reset at the end runs.
	 */
	private void bindData(){
		if(mEventDetail != null){
			tvPartyName.setText(mEventDetail.getSubject()+"");
			// start_time is held as a string of milliseconds, so Long.valueOf throws if it is not
			// numeric.
			tvPartyTime.setText(DateUtils.getPartyTimeFromTimeMillis(Long.valueOf(mEventDetail.getStart_time())));
			
			if(mEventDetail.getAddress() != null && !mEventDetail.getAddress().equals("")){
				// Shown as "address,distance"; an empty or null address leaves the view as laid
				// out.
				tvPartyLocation.setText(mEventDetail.getAddress()+","+mEventDetail.getDistance());
			}
			
			// A non-empty address mark is shown in the link colour and made clickable only when a
			// business URL exists; otherwise address_short is shown as plain dark text.
			if(mEventDetail.getAddress_mark() != null && !mEventDetail.getAddress_mark().equals("")){
				tvPartyAddressMark.setText(mEventDetail.getAddress_mark());

				if(mEventDetail != null && mEventDetail.getDp_info() != null && mEventDetail.getDp_info().getBusiness_url() != null && !mEventDetail.getDp_info().getBusiness_url().equals("") ){
					tvPartyAddressMark.setClickable(true);
					tvPartyAddressMark.setTextColor(Color.parseColor("#1f9fce"));
				}else{
					tvPartyAddressMark.setClickable(false);
					tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
				}
			}else{
				tvPartyAddressMark.setText(mEventDetail.getAddress_short());
				tvPartyAddressMark.setClickable(false);
				tvPartyAddressMark.setTextColor(Color.parseColor("#333333"));
			}
			
			// Types other than 1, 2, 3, 4 and 99 leave the payment text unchanged.
			if(mEventDetail.getPayment_type() == 1){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_1));
			}else if(mEventDetail.getPayment_type() == 2){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_2));
			}else if(mEventDetail.getPayment_type() == 3){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_3));
			}else if(mEventDetail.getPayment_type() == 4){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_4));
			}else if(mEventDetail.getPayment_type() == 99){
				tvPartyPayment.setText(getString(R.string.add_party_cost_body_5));
			}
			
			// The string numbering does not follow the value: 0 uses style_2 and 1 uses style_1.
			if(mEventDetail.getBring_wine() == 0){
				tvPartyWithWine.setText(getString(R.string.with_wine_style_2));
			}else if(mEventDetail.getBring_wine() == 1){
				tvPartyWithWine.setText(getString(R.string.with_wine_style_1));
			}else if(mEventDetail.getBring_wine() == 2){
				tvPartyWithWine.setText(getString(R.string.with_wine_style_3));
			}
			String partyDes = mEventDetail.getDescript();
			if(partyDes != null && !partyDes.equals("")){
				edtDes.setText(partyDes);
			}
			
			// Existing photos are added before the reset below, so loading them never counts as a
			// change.
			addPrePhoto(mEventDetail);
		}
		// Needed because edtDes.setText above fires the TextWatcher and sets the flag; resetting
		// it leaves OK disabled until a real edit.
		bNeedToUpdate = false;
		checkField(bNeedToUpdate);
	}
	
	/**
	 * Empties the temp folder, which removes any compressed photos and zip left from this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File fileDir = new File(Environment.getExternalStorageDirectory() + path);
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			
			// OK is also made unclickable by checkField, but this guard keeps an unchanged form
			// from being sent.
			if(bNeedToUpdate){
				sharedPhoto();
			}
			break;
			
		// Opens the location screen with the event's coordinates and address, sliding in from the
		// right.
		case R.id.tv_party_location:
			if(mEventDetail != null){
				double latitude = mEventDetail.getEvent_latitude();
				double longitude = mEventDetail.getEvent_longitude();
				String address = mEventDetail.getAddress()+"";
				Intent intent = new Intent(EditPartyActivity.this, LocationDetailActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", address);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_rigth_to_left_in,
						R.anim.slide_rigth_to_left_out);
			}
			break;
		case R.id.iv_add_photo:
			
			// Shows the camera or album chooser; its results return through onActivityResult.
			SelectPhoto.getRiseUpDialog(this,6);
			
			break;
		default:
			break;

		}
	}
	
	/**
	 * Returns bChange unchanged and styles OK to match: enabled look and clickable when true,
	 * disabled look and not clickable when false.
	 */
	private boolean checkField(boolean bChange){
		boolean bReturn = true;
		if (!bChange) {
			bReturn = false;
		}
		if (bReturn) {
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);
			btnOk.setClickable(true);
		}else {
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_unable);
			btnOk.setClickable(false);
		}
		return bReturn;
	
	}
	
	/**
	 * Any non-OK result ends here. Only a cancelled crop has to undo something: the file name
	 * compressionPhoto2 added just before the crop was launched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_CODE_IMAGE_CLIP && mUpPhotoFileNames.size() > 0) {
				mUpPhotoFileNames.remove(mUpPhotoFileNames.size() - 1);
			}
			return;
		}
		switch (requestCode) {
		case INTENT_FROM_CAMERA:
			// The camera writes to the file SelectPhoto prepared, so the intent data is not used;
			// an empty file means nothing was taken.
			File f = SelectPhoto.getmCurrentPhotoFile();
			if (f != null && f.length() > 0) {
				String path = compressionPhoto2(f.getAbsolutePath());
				if(path != null && !path.equals("")){
					Intent intent = new Intent(EditPartyActivity.this, ImageClipActivity.class);
					intent.putExtra("file_path", path);
					// Asks the crop screen for a 5:4 frame; compressionPhoto2 has already added
					// this photo's file name to mUpPhotoFileNames.
					intent.putExtra("width_radio", 5);
					intent.putExtra("height_radio", 4);
					
					startActivityForResult(intent,REQUEST_CODE_IMAGE_CLIP);
				}
			}
			break;
		case INTENT_FROM_PHOTO_ALBUM:
			if (data != null) {

				String picPath = null;
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor cursor = null;

				try {
					// Resolves the picked content URI to a file path through the DATA column; any
					// failure, such as a null cursor or an empty result, leaves picPath null and
					// the pick is dropped.
					cursor = getContentResolver().query(data.getData(), proj, null, null, null);	
					int image_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();

					picPath = cursor.getString(image_index);

				} catch (Exception e) {
					picPath = null;
				} finally{
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				if (picPath != null) {
					String path = compressionPhoto2(picPath);
					
					if(path != null && !path.equals("")){
						Intent intent = new Intent(EditPartyActivity.this, ImageClipActivity.class);
						intent.putExtra("file_path", path);
						intent.putExtra("width_radio", 5);
						intent.putExtra("height_radio", 4);
						
						startActivityForResult(intent,REQUEST_CODE_IMAGE_CLIP);
					}
				}
			}
			break;
			
		case REQUEST_CODE_IMAGE_CLIP:
			// A crop that returns no path adds nothing and leaves the change flag as it was.
			if (data != null) {
				String filePath = data.getStringExtra("file_path");
				if(filePath != null && !filePath.equals("")){
					// addPhoto tags the new view with the last name in mUpPhotoFileNames, which is
					// the name compressionPhoto2 stored for this photo.
					addPhoto(filePath);
					bNeedToUpdate = true;
					checkField(bNeedToUpdate);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds one removable thumbnail per server photo, tagging each view with its photo id so a
	 * delete can report it.
	 */
	private void addPrePhoto(EventDetail eventDetail) {
		if (eventDetail != null) {
			final ArrayList<Photo> photos = eventDetail.getPics();
			if (photos != null && photos.size() != 0) {
				for (int i = 0; i < photos.size(); i++) {
					final View view = LayoutInflater.from(this).inflate(
							R.layout.item_of_add_wine_party_photo, null);
					RoundImageView photo = (RoundImageView) view
							.findViewById(R.id.iv_photo);
					Button delete = (Button) view.findViewById(R.id.btn_del);
					 
					Photo data = photos.get(i);
					String picUrl = data.getImage();
					view.setTag(data.getPhoto_id());
					// Relative image paths get a fixed host prefix; paths starting with "http" are
					// used as given.
					if (picUrl != null && !picUrl.startsWith("http")) {
						picUrl = "http://www.party.example/" + picUrl;
					}
					ImageViewUtil.initImageView(photo);
					ImageLoader.getInstance().displayImage(picUrl, photo,
							mDisOptions);
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							readyToDeletePrePhoto(view);
						}

					});
					// Inserting at childCount - 1 keeps the list's current last child at the end.
					llPhotoList.addView(view, llPhotoList.getChildCount() - 1);
				}
			}
		}
	}
	
	/**
	 * Asks for confirmation before removing a server photo; on OK the view leaves the list and its
	 * id joins mReadyToDelPicId for the next submit.
	 */
	private void readyToDeletePrePhoto(final View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyHoloDialog);
		builder.setTitle(R.string.tip_title);
		builder.setMessage(""
				+ getString(R.string.delete_the_photo_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						bNeedToUpdate = true;
						checkField(bNeedToUpdate);
						llPhotoList.removeView(view);
						// A view without an id tag is still removed from the screen but adds no
						// id.
						String deleteId = (String) view.getTag();
						if (deleteId != null) {
							mReadyToDelPicId.add(deleteId);
						}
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
	 * Same confirmation for a new photo; here the tag is a file name, so confirming drops it from
	 * mUpPhotoFileNames and keeps it out of the zip.
	 */
	private void readyToDeletePhoto(final View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyHoloDialog);
		builder.setTitle(R.string.tip_title);
		builder.setMessage(""
				+ getString(R.string.delete_the_photo_or_not));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						bNeedToUpdate = true;
						checkField(bNeedToUpdate);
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
		builder.create().show();
	}
	
	/**
	 * Shows a cropped local file as a removable thumbnail.
	 */
	private void addPhoto(String filePath) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_of_add_wine_party_photo, null);

		// Must run after compressionPhoto2 has added a name; with an empty list get(-1) throws.
		view.setTag(mUpPhotoFileNames.get(mUpPhotoFileNames.size() - 1));
		RoundImageView photo = (RoundImageView) view
				.findViewById(R.id.iv_photo);
		Button delete = (Button) view.findViewById(R.id.btn_del);
		ImageViewUtil.initImageView(photo);
		ImageLoader.getInstance().displayImage("file://"+filePath, photo);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				readyToDeletePhoto(view);
			}
		});
		llPhotoList.addView(view, llPhotoList.getChildCount() - 1);
	}
	
	/**
	 * Same work as compressionPhoto2, but it returns the rotated bitmap instead of the written
	 * file's path.
	 */
	private Bitmap compressionPhoto(String filePath) {
		Bitmap bmpPic = null;

		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the image size so the sample size can be chosen without
			// decoding pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// Takes the larger ratio against 720x1280. Example: 3000x4000 gives ceil(4.17)=5 and
			// ceil(3.13)=4, so inSampleSize is 5; images within the bounds keep the default.
			int wmRatio = (int) Math.ceil(opts.outWidth / 720.0f);
			int hmRatio = (int) Math.ceil(opts.outHeight / 1280.0f);

			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}

			opts.inJustDecodeBounds = false;
			bmpPic = BitmapFactory.decodeFile(filePath, opts);

			// Reads the EXIF orientation so the bitmap can be turned upright; other orientation
			// values and read errors leave 0 degrees.
			int degrees = 0;
			try {
				ExifInterface exif = new ExifInterface(filePath);
				int orientation = exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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

			// Copies the bitmap through the matrix, which is identity when degrees is 0, so
			// upright images come back unrotated.
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);

			// The random UUID keeps names unique even when the child count repeats.
			String fileName = "p_add_wine_party_photo_"
					+ (llPhotoList.getChildCount() - 1) + UUID.randomUUID()
					+ ".jpg";
			File picFile = new File(Environment
					.getExternalStorageDirectory()
					+ path
					+ fileName);

			Storage.writeBitmapToExternalStorage(picFile,
					bmpPic);
			// Stores only the bare name; the zip step rebuilds full paths from the temp folder.
			mUpPhotoFileNames.add(fileName);
		}
		return bmpPic;
	}
	
	/**
	 * Returns the full path of the scaled, upright copy written to the temp folder, or "" when the
	 * path is empty or decoding fails.
	 */
	private String compressionPhoto2(String filePath) {
		Bitmap bmpPic = null;
		String picFilePath = "";
		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			int wmRatio = (int) Math.ceil(opts.outWidth / 720.0f);
			int hmRatio = (int) Math.ceil(opts.outHeight / 1280.0f);

			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}

			opts.inJustDecodeBounds = false;
			bmpPic = BitmapFactory.decodeFile(filePath, opts);

			int degrees = 0;
			try {
				ExifInterface exif = new ExifInterface(filePath);
				int orientation = exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
			// Stops before any name is recorded, so a failed decode leaves mUpPhotoFileNames
			// unchanged and no crop is started.
			if (bmpPic == null) {
				return picFilePath;
			}
			Log.e("aaaa","degrees:"+degrees);
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);

			String fileName = "p_add_wine_party_photo_"
					+ (llPhotoList.getChildCount() - 1) + UUID.randomUUID()
					+ ".jpg";
			File picFile = new File(Environment
					.getExternalStorageDirectory()
					+ path
					+ fileName);

			Storage.writeBitmapToExternalStorage(picFile,
					bmpPic);
			mUpPhotoFileNames.add(fileName);
			// The full path is what the crop screen opens, while the list keeps only the name.
			picFilePath = picFile.getAbsolutePath();
		}
		return picFilePath;
	}
	
	/**
	 * Builds the "event_update" request from the token, event id, trimmed description, pending
	 * deletions and device state held in MyApplication.
	 */
	private Map<String, String> getUpLoadParameter() {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "event_update");
		paramters.put("token", strtoken);
		paramters.put("event_id", mEventDetail.getId()+"");
		paramters.put("descript", edtDes.getText().toString().trim()+"");
		// Joins ids with a trailing comma, for example "7" and "9" give "7,9,"; with no deletions
		// the value is "".
		String delPids = "";
		if (mReadyToDelPicId != null && mReadyToDelPicId.size() > 0) {
			for (String delId : mReadyToDelPicId) {
				delPids += delId + ",";
			}
		}
		paramters.put("del_pids", delPids);

		// The content_list value is chosen by whether any new photo files are waiting.
		if (mUpPhotoFileNames.size() > 0) {
			paramters.put("content_list", "011");
		} else {
			paramters.put("content_list", "001");
		}
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("longitude", MyApplication.mLongitude+"");
		paramters.put("latitude", MyApplication.mLatitude+"");
		paramters.put("online", MyApplication.nOnline+"");
		paramters.put("device_resolution", MyApplication.screenWidth+"_"+MyApplication.screenHeight );
		return paramters;
	}
	
	/**
	 * Zips the pending photos from the temp folder, then runs the upload; the zip path is always
	 * passed, but the task reads it only when the same list is non-empty.
	 */
	private void sharedPhoto() {
		String zipName = UUID.randomUUID() + ".zip";
		File f = new File(Environment.getExternalStorageDirectory() + path
				+ zipName);
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(),
					Environment.getExternalStorageDirectory() + path);
		}
		new SharePhotoTask(EditPartyActivity.this, f.getAbsolutePath())
				.execute((Void) null);

	}
	
	/**
	 * Inner task that sends the edit off the UI thread and handles the reply on it; it reads the
	 * activity's fields directly.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements
	Constants {
	private Context context;
	private ProgressDialog dialog;
	private static final String TAG = "SharePhotoTask";
	/**
	 * Raw server reply; it stays null if the request throws, which onPostExecute reports as a
	 * timeout.
	 */
	String response;
	private String image;

	/**
	 * The dialog is built here with the given context and shown in onPreExecute.
	 */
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

	/**
	 * Runs on a worker thread, so the parameters, including edtDes's text, are read here rather
	 * than on the UI thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		Map<String, String> paramters = getUpLoadParameter();
		String url = "https://api3.party.example/rest/index.php";

		try {
			String data;
			// With new photos the zip is posted as the "attachment" part along with the
			// parameters; otherwise the parameters go as a JSON body.
			if (mUpPhotoFileNames.size() > 0) {
				ImageUpload upImg = new ImageUpload();
				response = upImg.postZip(url, paramters, image,
						"attachment");
			} else {
				data = JsonUtils.genJson(paramters);
				response = HttpUrlConnectionUtils.post(url,data,"application/json;charset=UTF-8");
			}
		} catch (Exception e) {
			// Any failure is only logged; response stays null and onPostExecute shows the timeout
			// dialog.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Back on the UI thread: closes the progress dialog, then parses the reply into
	 * EventDetailStruct.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			// An empty or missing reply is treated like a timeout.
			if(response != null && !response.equals("")){
			EventDetailStruct struct = mapper.readValue(response,
					EventDetailStruct.class);
			// The success flag is turned into a Boolean before the branch.
			Boolean success = Boolean.valueOf(struct.getSuccess());
			if (success) {
				Toast.makeText(EditPartyActivity.this, context.getString(R.string.party_edit_success),
						Toast.LENGTH_SHORT).show();
				
				// On success the updated detail replaces mEventDetail and goes back as the result,
				// then the screen closes.
				mEventDetail = struct.getEvent_detail();
				Intent intent = new Intent();
				intent.putExtra("event_detail", mEventDetail);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				// On failure the server's error_des is shown in a dialog whose OK only closes it;
				// the form stays as it was for another try.
				final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyHoloDialog);
            				builder.setTitle(R.string.tip_title);
            				builder.setMessage(""
            						+ struct.getError_des());
            				builder.setPositiveButton(context.getString(R.string.ok),
            						new DialogInterface.OnClickListener() {

            							@Override
            							public void onClick(DialogInterface dialog, int which) {
            								
            							}
            						});
            				builder.create().show();
			}
			
			}else {
				TimeoutErrorDialog.showTimeoutError(EditPartyActivity.this);
            		}
		} catch (JsonParseException e) {
			e.printStackTrace();
			TimeoutErrorDialog.showTimeoutError(EditPartyActivity.this);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			TimeoutErrorDialog.showTimeoutError(EditPartyActivity.this);
		} catch (IOException e) {
			e.printStackTrace();
			TimeoutErrorDialog.showTimeoutError(EditPartyActivity.this);
		}
	}
}

}
