/*
 * Lets the user crop an image file and writes the result back over the same file. onCreate reads
 * the path and the frame ratio (default 5:4) from the intent and decodes the file into
 * ClipImageView. Only if decoding succeeds does the OK button get wired to clip, compress to JPEG
 * and save. OK returns RESULT_OK with the "file_path" extra, or RESULT_CANCELED if the write
 * fails; Back only finishes.
 */
package com.fenbenex.image.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.fenbenex.R;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageClipActivity extends UmengCoutingBaseActivity{

    private String filePath; 
    private ClipImageView imageView;
    private Button btnBack;
    private Button btnOk;
    
    private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_clip);
		 filePath = this.getIntent().getStringExtra("file_path");
		 // The cropped result is written back to this same file.
		 mFile = new File(filePath);
		 
		 btnBack = (Button) findViewById(R.id.btn_back);
		 btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		 btnOk = (Button) findViewById(R.id.btn_ok);
		 imageView = (ClipImageView) findViewById(R.id.src_pic);
		 Bitmap bit = BitmapFactory.decodeFile(filePath);
		 // If the file can't be decoded, OK gets no listener and does nothing.
		 if(bit!=null){
			 imageView.setImageBitmap(bit);	
			 btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bitmap tempBitmap = imageView.clip();
					if(!writeBitmapToExternalStorageWithoutCompress(mFile, tempBitmap)){
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
					
					Intent data = new Intent();
					data.putExtra("file_path",mFile.getAbsolutePath());
					setResult(RESULT_OK,data);
					finish();
				}
			});
		 }
		 int widthRadio = this.getIntent().getIntExtra("width_radio", 5);
		 int heightRadio = this.getIntent().getIntExtra("height_radio", 4);
		 // The ratio is static on ClipImageView, so it applies to every instance and is read by
		 // ClipView whenever it draws.
		 ClipImageView.setWidthAndHeightRatio(widthRadio, heightRadio);
	}
	
	 @Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 	if(imageView!=null){
	 		imageView.setBackgroundResource(0);
		 	imageView=null;
	 	}
	 	System.gc();
	 }

	   /**
	    * Despite the name, this compresses to JPEG: it starts at quality 100 and lowers it by 3
	    * while the size is over 140 KB. The floor is quality 28 (100, 97, ... 31, 28), and the
	    * last attempt is written even if still too large. Returns false on any write error.
	    */
	   public boolean writeBitmapToExternalStorageWithoutCompress(File imgFile, Bitmap mBitmap) {
	    	ByteArrayOutputStream baos;
	    	FileOutputStream fos;
	    	boolean result;
	            
	    		baos = new ByteArrayOutputStream();
				int options = 100;
				mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				// Integer division means anything under 141 KB, e.g. 140.9 KB, ends the loop.
				while (baos.toByteArray().length / 1024 > 140) { // 循环判断如果压缩后图片是否大于140kb,大于继续压缩
					baos.reset(); // 重置baos即清空baos
					options -= 3;// 每次都减少3
					mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
					if(options<=30){
						break;
					}
				}
	            try {
	            	fos = new FileOutputStream(imgFile);
	            	fos.write(baos.toByteArray());
	            	fos.flush();
	            	fos.close();
	            	result = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	                result = false;
	            }
	        return result;
	    }
	   
}
