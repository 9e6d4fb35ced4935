/*
 * Lets the user enter a wine name, a description and one photo, then hands the three back to the
 * calling screen as a result. A photo arrives through onActivityResult from the camera or the
 * album. compressionPhoto downsamples it, rotates it upright from its EXIF tag, saves it as a JPEG
 * on external storage and records the file name in strPicFileName. addPhoto then shows a thumbnail
 * with a delete button. checkField is re-run after every text change, photo add and photo delete,
 * and enables OK only when both fields are non-empty and a file name is recorded. OK returns the
 * text values and the file name with RESULT_OK.
 */
package com.fenbenex.ui.party;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenex.R;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;

import java.io.File;
import java.io.IOException;

public class JoinWinePartyWithWineActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "JoinPartyActivity";

	/**
	 * Request codes compared against requestCode in onActivityResult to choose the camera branch
	 * or the album branch.
	 */
	private static final int INTENT_FROM_CAMERA = 11;

	private static final int INTENT_FROM_PHOTO_ALBUM = 12;
	
	// 图片路径
		private static final String path = "/fenbenex/temp/";

	private Button btnBack;

	private Button btnOk;

	private ImageView ivAddWine;

	private EditText edtWineName;

	private EditText edtWineDescription;

	private LinearLayout llWithWineContainer;
	
	/**
	 * Holds only the file name of the saved photo, not its path; empty means there is no photo,
	 * and checkField then keeps OK disabled.
	 */
	private String strPicFileName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_join_wine_party_with_wine);
		
		initData();

		initView();
		
		bindData();
	}

	private void initData() {
		
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btn_ok);
		ivAddWine = (ImageView) findViewById(R.id.iv_add_wine);
		edtWineName = (EditText) findViewById(R.id.edt_wine_name);
		edtWineDescription = (EditText) findViewById(R.id.edt_wine_name_description);
		
		llWithWineContainer = (LinearLayout) findViewById(R.id.ll_with_wine_container);
		
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		ivAddWine.setOnClickListener(this);
		
		ImageViewUtil.initImageView(ivAddWine);
		
		edtWineName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke, so the OK button tracks the field contents as they
				// change.
				checkField();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}} );
		
		edtWineDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkField();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}} );
	}

	private void bindData() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// Checks the fields again before returning, so the result never carries an empty name,
			// description or photo name.
			if(checkField()){
				Intent intent = new Intent();
				intent.putExtra("wine_name", edtWineName.getText().toString());
				intent.putExtra("wine_description", edtWineDescription.getText().toString());
				// The JPEG itself is stored at external storage root + path + this name.
				intent.putExtra("wine_pic_file_name", strPicFileName);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.iv_add_wine:
			SelectPhoto.getRiseUpDialog(this, 7);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled camera or picker leaves the current photo and button state unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 拍照
		case INTENT_FROM_CAMERA:
			File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();
			// The length check skips a photo file that exists but holds no data.
			if (mCurrentPhotoFile != null && mCurrentPhotoFile.length() > 0) {
				addPhoto(compressionPhoto(mCurrentPhotoFile.getAbsolutePath()));
				
				checkField();
			}
			break;
		// 相册
		case INTENT_FROM_PHOTO_ALBUM:
			if (data != null) {
				String picPath = null;
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = null;
				try {
					// Turns the picked content URI into a file path through the DATA column; a
					// null cursor or a missing column throws, lands in catch and leaves picPath
					// null, which ends handling below.
					cursor = getContentResolver().query(data.getData(), proj,
							null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picPath = cursor.getString(column_index);
				} catch (Exception e) {
					picPath = null;
				} finally {
					// 关闭游标
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}

				if (null == picPath) {
					return;
				}
				addPhoto(compressionPhoto(picPath));
				
				checkField();
			}
			break;
		}

	}
	
	private void addPhoto( Bitmap bitmap ){
		if (bitmap == null) {
			return;
		}
		final View view = LayoutInflater.from(this).inflate(R.layout.item_of_join_wine_party_with_wine_photo, null);
		ImageView photo = (ImageView) view.findViewById(R.id.iv_photo);
		Button delete = (Button) view.findViewById(R.id.btn_del);
		
		ImageViewUtil.initImageView(photo);
		
		photo.setImageBitmap(bitmap);
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				readyToDelete(view);
			}});
		
		
		// Hides the container's current last child and inserts the thumbnail just before it, so
		// that child stays last; deleting the photo makes it visible again.
		llWithWineContainer.getChildAt(llWithWineContainer.getChildCount()-1).setVisibility(View.GONE);
		llWithWineContainer.addView(view, llWithWineContainer.getChildCount()-1);
	}
	
	private void readyToDelete(final View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
		builder.setTitle(R.string.tip_title);
		builder.setMessage("" + getString(R.string.delete_the_photo_or_not));

		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Removing the thumbnail makes the hidden last child the last child again;
						// it is shown, and clearing the name disables OK until another photo is
						// saved.
						llWithWineContainer.removeView(view);
						
						llWithWineContainer.getChildAt(llWithWineContainer.getChildCount()-1).setVisibility(View.VISIBLE);
						
						strPicFileName = "";
						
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
	
	private Bitmap compressionPhoto(String filePath) {
		// 将图片转换成Bitmap类型
		Bitmap bmpPic = null;

		// A null or empty path returns null, which addPhoto ignores.
		if (filePath == null || filePath.equals("")) {
			return bmpPic;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();

		/**
		 * 最关键在此，把options.inJustDecodeBounds = true;
		 * 这里再decodeFile()，返回的bitmap为空，但此时调用.outHeight已经有图片宽高了
		 */
		opts.inJustDecodeBounds = true;
		bmpPic = BitmapFactory.decodeFile(filePath, opts);

		// Example: a 3000x4000 image gives ceil(3000/720)=5 and ceil(4000/1280)=4, so inSampleSize
		// becomes 5, the larger ratio. If the bounds decode fails, outWidth is -1, the ratio comes
		// out as 0, no sampling is set and the full decode below returns null.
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
		if (bmpPic == null) {
			return null;
		}

		// 旋转
		int degrees = 0;
		// If the EXIF data can't be read, degrees stays 0 and the bitmap is kept as decoded.
		try {
			int orientation = new ExifInterface(filePath).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		Matrix matrix = new Matrix();
		matrix.reset();
		if (degrees > 0) {
			matrix.postRotate(degrees);
		}
		// Without rotation the matrix is the identity; filter=true smooths pixels when the bitmap
		// is rotated.
		bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
				bmpPic.getHeight(), matrix, true);
		
		//保存图片
		String strFileName = "p_add_wine_party_photo_" + (System.currentTimeMillis() / 1000) + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory()
				  + path +strFileName);
		Storage.writeBitmapToExternalStorage(file, bmpPic);
		// Recording the name is what allows checkField to enable OK.
		strPicFileName = strFileName;

		return bmpPic;
	}
	
	private boolean checkField() {
		
		// Text made only of spaces counts as filled, because the check is for the empty string
		// alone.
		if ( 
				edtWineName.getText() == null
				|| edtWineName.getText().toString() == null
				|| edtWineName.getText().toString().equals("")
				|| edtWineDescription.getText() == null
				|| edtWineDescription.getText().toString() == null
				|| edtWineDescription.getText().toString().equals(""))
		{
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_unable);
			btnOk.setClickable(false);
			
			return false;
		}
		else if (
				strPicFileName == null
				|| strPicFileName.equals(""))
		{
			btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_unable);
			btnOk.setClickable(false);
			
			return false;
		}

		btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);
		btnOk.setClickable(true);
		
		return true;
	}

}
