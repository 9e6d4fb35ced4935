/*
 * Lets the user collect up to five product photos, give each a title and upload them one by one to
 * a server endpoint. Each photo comes from the intent path, the camera or the gallery and is
 * downscaled and rotated by compressionPhoto. addView then copies it as a JPEG into a temp folder
 * and adds a row to llView, whose child order matches uploadPhotoList. The single etTitle field
 * edits whichever row isSelectedNum points to, so titles are saved back into the list whenever the
 * selection changes or a submit starts. uploadPhoto posts the files on a worker thread and reports
 * back through the handler.
 */
package com.fenbenex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.choice.UploadPhotoBean;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 上传产品图片界面
 */

public class UpLoadPhotoActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btnBack; //返回按钮
	private EditText etTitle; //图片标题
	private Button btnSubmit; //提交图片按钮
	private LinearLayout llView; //显示图片布局
	private LayoutInflater inflater; //加载视图
	private ImageView ivAddItem; //添加按钮
	private ProgressDialog dialog;
	
	/**
	 * Entries are kept in the same order as the child views of llView, so one index addresses
	 * both.
	 */
	private ArrayList<UploadPhotoBean> uploadPhotoList; 
	/**
	 * Indexes both uploadPhotoList and llView; it is only meaningful while the list is non-empty.
	 */
	private int isSelectedNum = 0; //当前选中项的下标
	
	private Bitmap photo;
	private Bitmap bmpPic;

	/**
	 * Compared against requestCode in onActivityResult.
	 */
	public static final int INTENT_FROM_CAMERA = 11;	
	public static final int INTENT_FROM_PHOTO_ALBUM = 12;	
	public static final int INTENT_FROM_PHOTO_ZOOM = 13;
	
	private String filePath;
	private String fileName;

	
	private File photoFile;
	/**
	 * Holds the JPEG copies written by addView; it is emptied only after every photo uploads.
	 */
	private File fileDir;
	
	/**
	 * Only ever increases, so each addView call writes a new file name such as product_photo0.jpg,
	 * then product_photo1.jpg.
	 */
	private int bitmapId = 0;
	
	private SharedPreferences settings;
	
	/**
	 * Its item id is sent as wine_id with every photo.
	 */
	private SubjectItem subjectItem;
	
	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_FAILUE = 2;
	/**
	 * Also points one past the next list entry to upload, since the loop counts down from the list
	 * size.
	 */
	private int isLoadingNum; //剩余待上传的图片数量
	/**
	 * Kept across submit attempts, so a retry after a failure skips photos that already went
	 * through.
	 */
	private Set<String> uploadedFiles = new HashSet<String>(); //已上传成功的图片路径
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by the
	 * upload thread run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {

			case UPLOAD_SUCCESS: //图片上传成功
				Toast.makeText(UpLoadPhotoActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
				break;
			case UPLOAD_FAILUE: //图片上传失败
				Toast.makeText(UpLoadPhotoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photo);
		
		
		// The folder must exist before initData, because addView writes its files here.
		fileDir = new File(Environment.getExternalStorageDirectory() + "/fenbenex/temp");		
		if (!fileDir.exists()){
			fileDir.mkdirs();
		}
		
		// initData must run first: initComponent adds the decoded photo as the first row.
		initData();
		initComponent();
	}
	
	/**
	 * 初始化传递过来的数据
	 */
	private void initData() {
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		
		uploadPhotoList = new ArrayList<UploadPhotoBean>();

		Intent intent = getIntent();	
		// getExtras() must not be null here; a missing "filePath" yields null, which
		// compressionPhoto turns into a null bitmap, so no row is added.
		String filePath = intent.getExtras().getString("filePath");
		Log.d("UpLoadPhotoActivity", "path=" + filePath);
		
		//将传递过来的图片路径进行解码显示
		
		photo = compressionPhoto(filePath);
		subjectItem = (SubjectItem) intent.getSerializableExtra("base_item");
		
	}
	
	private void initComponent() {
		dialog = new ProgressDialog(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		etTitle = (EditText) findViewById(R.id.et_title);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		llView = (LinearLayout) findViewById(R.id.ll_view);
		inflater = LayoutInflater.from(this);
		
		ivAddItem = (ImageView) findViewById(R.id.iv_add_item);
		ivAddItem.setOnClickListener(this);
		
		if (photo != null) {
			//初始化添加选中图片
			addView(photo);
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		switch (requestCode) {
		case INTENT_FROM_CAMERA: //当调用系统相机的时候

			if (resultCode == RESULT_OK) {
				// The camera writes to the file SelectPhoto tracks, so the result intent itself is
				// not read.
				File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();
				addView(compressionPhoto(mCurrentPhotoFile.getAbsolutePath()));
			}
			break;
		case INTENT_FROM_PHOTO_ALBUM: //当选取相册图片的时候

			if (data != null) {
				// Resolves the content URI the gallery returns to a file path through the DATA
				// column.
				String[] proj = { MediaStore.Images.Media.DATA};  
				Cursor cursor = null;
				try {
				     //通过内容解析器查询所选图片
					cursor = getContentResolver().query(data.getData(),proj, null, null, null);
				     //获取图片路径所在列的索引
				     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
				     //将光标移至开头 ，这个很重要，不小心很容易引起越界  
				     cursor.moveToFirst();   
				     //最后根据索引值获取图片路径
				     String picPath = cursor.getString(column_index);  
				     if (picPath != null) {
				    	 Log.d("UpLoadPhotoActivity", "picPath="+picPath);
				    	 addView(compressionPhoto(picPath));
				     }
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (cursor != null && !cursor.isClosed()) {
					  cursor.close();
				    }
				}				
				
			}
		default:
			break;
		}
	}
	
	/**
	 * 创建产品图片视图
	 * @param bitmap 产品图片
	 */
	private void addView(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		
		final UploadPhotoBean bean = new UploadPhotoBean();
		final View itemView = inflater.inflate(R.layout.item_upphoto, null);
		// The file is named from the running counter, not the list index, so deleting rows never
		// causes a name to be reused.
		File photoFile = new File(Environment.getExternalStorageDirectory() + "/fenbenex/temp/product_photo" + bitmapId + ".jpg");
        bitmapId++;
        
        // The write result is only logged; the bean is added with this path even if writing
        // failed.
        if (Storage.writeBitmapToExternalStorage(photoFile, bitmap)) { //将图片写到SD卡
        	Log.i("test eeeeeeeee","success");
        } else {
        	Log.i("test eeeeeeeee","failure");
        }  
        
        Log.d("UpLoadPhoto", "filePath=" + photoFile.getAbsolutePath());
        bean.setFileName(photoFile.getAbsolutePath()); //将图片地址保存下来
        uploadPhotoList.add(bean);
		
		itemView.setBackgroundResource(R.drawable.upload_photo_focus_bg);
		
		// With more than one entry there was a previous selection: it is unhighlighted and its
		// title is saved from the shared editor before the editor is cleared for the new photo.
		if (uploadPhotoList.size() > 1) {
			final View selectedItemView = llView.getChildAt(isSelectedNum);
			selectedItemView.setBackgroundResource(R.drawable.upload_photo_normal_bg);
			((ImageView)selectedItemView.findViewById(R.id.btnDelete)).setVisibility(View.GONE);			
			uploadPhotoList.get(isSelectedNum).setTitle(etTitle.getText().toString());
			etTitle.setText("");
		} 
		
		// The new row becomes selected; it is last because it is appended to llView at the end of
		// this method.
		isSelectedNum = uploadPhotoList.size() - 1;
		
		final ImageView btnDelete = (ImageView)itemView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			   	// The position is looked up at click time because earlier deletions shift the
			   	// rows.
			   	int itemId = llView.indexOfChild(itemView);
			   	uploadPhotoList.remove(itemId);
				llView.removeView(itemView);
				//判断是否删除完单张可视为空			   	
			   	if (uploadPhotoList.size() > 0){
					//删掉项为当前选中为最后一项
				   	if (itemId == uploadPhotoList.size() && itemId > 0) {
				   		isSelectedNum = itemId - 1;
				   	}
				   	
					if (uploadPhotoList.size() >= 0) {
						//通过isSelectedNum 拿到选中的item视图
			   			final View selectedItemView = llView.getChildAt(isSelectedNum);
			   			
			   			selectedItemView.setBackgroundResource(R.drawable.upload_photo_focus_bg);
			   			((ImageView)selectedItemView.findViewById(R.id.btnDelete)).setVisibility(View.VISIBLE);
						
			   			//将数据集合的title赋给标题控件
			   			etTitle.setText(uploadPhotoList.get(isSelectedNum).getTitle());
			   			
					}
			
				} 
				
			}
		});
		
		final ImageView ivPhoto = (ImageView)itemView.findViewById(R.id.ivPhoto);				
		ivPhoto.setImageBitmap(bitmap);
		
		itemView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				//拿到上一次选中的视图
				View selectedItemView = llView.getChildAt(isSelectedNum);
				selectedItemView.setBackgroundResource(R.drawable.upload_photo_normal_bg);
				((ImageView)selectedItemView.findViewById(R.id.btnDelete)).setVisibility(View.GONE);
				
				//将上一次所选图片的标题保存下来
				uploadPhotoList.get(isSelectedNum).setTitle(etTitle.getText().toString());				
				//将列表对应的数据赋予控件
				etTitle.setText(bean.getTitle());
				
				v.setBackgroundResource(R.drawable.upload_photo_focus_bg);
				
				btnDelete.setVisibility(View.VISIBLE);
				
				isSelectedNum = llView.indexOfChild(itemView);
			    Log.d("UpLoadPhoto", "ivWidth=" + ivPhoto.getWidth() + "    ivHeight=" + ivPhoto.getHeight());
			    Log.d("UpLoadPhoto", "itemWidth=" + itemView.getWidth() + "    itemHeight=" + itemView.getHeight());
			}
		});
				
		// Appending keeps the llView child index equal to the list index of the bean added above.
		llView.addView(itemView);
		
	}
	
	
	/**
	 * 压缩图片
	 * @param filePath 图片路径
	 */
	private Bitmap compressionPhoto(String filePath) {
		
		//到有值得地址时在执行
		Bitmap bmpPic = null;
			// A null or empty path skips decoding and returns null.
			if(filePath != null&&!filePath.equals("")){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// 计算inSampleSize值
			// 这里是基于分辨率为：720X1280来计算的
			int wmRatio = (int) Math.ceil(opts.outWidth / (float) 720);
			int hmRatio = (int) Math.ceil(opts.outHeight / (float) 1280);

			// If either ratio is greater than 1,
			// one of the sides of the image is greater than the screen
			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}

			Log.v("UpLoadPhotoActivity", "inSampleSize=" + opts.inSampleSize);
			
			// 根据上面计算的结果重新设置inJustDecodeBounds值
			opts.inJustDecodeBounds = false;
			// 重新从文件加载bitmap对象
			bmpPic = BitmapFactory.decodeFile(filePath, opts);
			// The decoder returns null for a file it cannot read, and the caller then adds no row.
			if (bmpPic == null) {
				return null;
			}
			Log.v("UpLoadPhotoActivity", "inSampleSize=" + opts.inSampleSize + "   length=" + bmpPic.getWidth());

			int degrees = 0;
			try {
				// If EXIF cannot be read, degrees stays 0 and the image is not rotated.
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                	degrees = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                	degrees = 270;
                }
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Matrix matrix = new Matrix();
			matrix.reset();
			
			if (degrees > 0){
				matrix.postRotate(degrees);
			}
			
			// Even with no rotation this copies through an identity matrix.
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);
			
			
		}
			return bmpPic;
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back: //当点击返回按钮的时候
			finish(); //当前activity将被销毁
			break;
		case R.id.btn_submit: //当点击提交图片按钮的时候
			String token = settings.getString("token", "");
			// An empty token means no login, so a notice is shown instead of uploading.
			if (token.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
				builder.setTitle("提示");
				builder.setMessage("token不能为空，请先登录");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								
							}
						});
				builder.create().show();
			} else {
				uploadPhoto(); //上传图片
			}
			
			break;
			
		case R.id.iv_add_item: //加载产品图片
			// Caps the list at five photos before a new picker is opened.
			if (uploadPhotoList.size() == 5){
				Toast.makeText(this, "每次最多只能同时上传5张照片", Toast.LENGTH_SHORT).show();
			} else {
				SelectPhoto.getRiseUpDialog(this, 0);
			}
			
		    break;
		    
			default:
				break;
		}
		
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 产品图片上传数据参数
	 * @param token 令牌标记
	 * @param title 图片标题
	 * @return 请求参数
	 */
	private Map<String, String> getUploadPhotoDataParameter(String token 
			, String title) {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("token", token);
		// The item id is turned into a string because every request value is a String.
		paramters.put("wine_id", new StringBuilder().append(subjectItem.getItem_id()).toString());
		paramters.put("image_title", title);
		return paramters;
	}
	
	
	/**
	 * 上传产品图片
	 */
	private void uploadPhoto() {
		
		//保存当前选中图片正在编辑的标题
		if (uploadPhotoList.size() > 0) {
			// Saves the text still in the editor, which otherwise would only be stored on the next
			// selection change.
			uploadPhotoList.get(isSelectedNum).setTitle(etTitle.getText().toString());
		} else {
			Toast.makeText(this, "请先添加图片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Set before the thread starts; the thread alone changes it from here on.
		isLoadingNum = uploadPhotoList.size();
		
		dialog.setMessage("正在上传产品图片，请稍后");
		dialog.show();
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "https://api3.example/rest/index.php?ac=uploadPhotoByWineId";
				String token = settings.getString("token", "");
				
				// Uploads from the last entry down: with three photos the order is index 2, 1,
				// then 0.
				while (isLoadingNum > 0) {
					Log.d("UpLoadPhoto", "isLoadingNum=" + isLoadingNum);
					if (uploadedFiles.contains(uploadPhotoList.get(isLoadingNum - 1).getFileName())) {
						isLoadingNum--;
						continue;
					}
					
					Map<String, String> paramters = getUploadPhotoDataParameter(token, uploadPhotoList.get(isLoadingNum-1).getTitle());
					
					//上传图片
					String responseInfo = new ImageUpload().postImg(url, paramters,
							uploadPhotoList.get(isLoadingNum - 1).getFileName(), "photo");
			
					ObjectMapper mapper = new ObjectMapper();
					BaseStruct baseStruct = null;				
					boolean success = false;
					
					
					try {
							// Any parse failure leaves baseStruct null, which counts as a failed
							// upload.
							baseStruct = mapper.readValue(responseInfo, BaseStruct.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					if (baseStruct != null) {
						success = Boolean.valueOf(baseStruct.getSuccess());
					}
							
					if (success) {						
						uploadedFiles.add(uploadPhotoList.get(isLoadingNum - 1).getFileName());
						isLoadingNum--;
					} else {
						// Stops at the first failure, leaving isLoadingNum above 0 so the failure
						// message is sent.
						break;
					}
			
					
				}
				
				//若isLoadingNum大于0说明当前有图片未上传成功而跳出循环
				if (isLoadingNum > 0) {
					Message msg = handler.obtainMessage(UPLOAD_FAILUE);
					msg.sendToTarget();
					
				} else {
					Message msg = handler.obtainMessage(UPLOAD_SUCCESS);					
					msg.sendToTarget();
					
				}
				
				// Temp files are removed only after a complete upload, so a retry can still read
				// them.
				if (isLoadingNum == 0 && fileDir.exists()) {
					Storage.delAllFile(fileDir.getAbsolutePath()); //清空临时图片存放文件夹
				}
			}
		});
		thread.start();
		
	}

}
