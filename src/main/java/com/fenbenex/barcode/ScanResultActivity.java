/*
 * Shows the outcome of a two-sided barcode scan, passed in through the intent as a serialized
 * BarcodeInfo under "barcode_info", and lets the user retake a failed side. onCreate runs
 * initData, initComponent and loadData in that order. initData reads the bean and builds the image
 * options, initComponent binds the views and sets marks, texts, arrows and clickable rows through
 * changeUIStatus, and loadData fetches the front and back images from the server. Tapping an
 * enabled row opens RePhotoActivity with the same bean, and the back button finishes the screen.
 */
package com.fenbenex.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.view.RePhotoDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 扫描结果页
 */
public class ScanResultActivity extends UmengCoutingBaseActivity implements View.OnClickListener{

	/**
	 * 两张图片都识别失败
	 */
	private static final int FAILED_STATUS_BOTH = 3;
	/**
	 * 背面图片识别失败
	 */
	private static final int FAILED_STATUS_BACK = 2;
	/**
	 * 正面图片识别失败
	 */
	private static final int FAILED_STATUS_FRONT = 1;
	
	private static final String TAG = "ScanResultActivity";
	/**
	 * Null when the intent carries no "barcode_info" extra; every later step checks for that and
	 * then leaves the views as the layout defines them.
	 */
	private BarcodeInfo mBarcodeInfo;
	private String strServiceId;
	private String mBarCode;
	private DisplayImageOptions mDisOptions;
	private ImageView ivFrontWrong;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	private TextView tvBarcode;
	private ImageView ivBackWrong;
	private ImageView ivBackRight;
	private TextView tvFrontDes;
	private TextView tvBackDes;
	private ImageView ivFrontRight;
	private ImageView ivFrontArrow;
	private ImageView ivBackArrow;
	/**
	 * Copied from the bean's failed status in initComponent; changeUIStatus reads the value again
	 * from its argument rather than from this field.
	 */
	private int status;
	private RelativeLayout rlFrontBar;
	private RelativeLayout rlBackBar;
	
	private ImageView ivFrontBar;
	private ImageView ivBackBar;
	private RePhotoDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponent, because findViewById finds nothing until a
		// content view exists.
		setContentView(R.layout.activity_scan_result);
		// initData has to run first, since both later steps read mBarcodeInfo and loadData also
		// needs mDisOptions.
		initData();
		initComponent();
		loadData();
	}

	
	private void initData() {
		// A missing extra gives null here, which every later step checks for.
		mBarcodeInfo = (BarcodeInfo) getIntent().getSerializableExtra("barcode_info");
		if(mBarcodeInfo!=null){
			mBarCode = mBarcodeInfo.getBarcode();
			strServiceId = mBarcodeInfo.getServer_id();
		}
		// Every loading, missing or failed image falls back to the same placeholder; RGB_565 uses
		// two bytes per pixel instead of four for ARGB_8888, halving bitmap memory.
		mDisOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.collection_loading_default)          
	    .showImageForEmptyUri(R.drawable.collection_loading_default) 
	    .showImageOnFail(R.drawable.collection_loading_default) 
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		dialog = new RePhotoDialog(ScanResultActivity.this, R.style.CustomDialog);
	}
	
	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(ScanResultActivity.this);
		tvBarcode = (TextView) findViewById(R.id.tv_scan_result_barcode);
		tvFrontDes = (TextView) findViewById(R.id.tv_front_barcode_des);
		tvBackDes = (TextView) findViewById(R.id.tv_back_barcode_des);
		ivFrontRight = (ImageView) findViewById(R.id.iv_front_barcode_right);
		ivFrontWrong = (ImageView) findViewById(R.id.iv_front_barcode_wrong);
		ivBackRight = (ImageView) findViewById(R.id.iv_back_barcode_right);
		ivBackWrong = (ImageView) findViewById(R.id.iv_back_barcode_wrong);
		ivFrontBar = (ImageView) findViewById(R.id.iv_front_barcode);
		ivBackBar = (ImageView) findViewById(R.id.iv_back_barcode);
		ivFrontArrow = (ImageView) findViewById(R.id.iv_front_barcode_arrow);
		ivBackArrow = (ImageView) findViewById(R.id.iv_back_barcode_arrow);
		rlFrontBar = (RelativeLayout) findViewById(R.id.rl_front_barcode);
		rlBackBar = (RelativeLayout) findViewById(R.id.rl_back_barcode);
		// Registering a listener makes a row clickable, and changeUIStatus runs afterwards and may
		// turn that off, so moving these calls below it would re-enable rows meant to stay inert.
		rlFrontBar.setOnClickListener(ScanResultActivity.this);
		rlBackBar.setOnClickListener(ScanResultActivity.this);
				
		if(mBarcodeInfo!=null){
			status = mBarcodeInfo.getFailed_status();
			changeUIStatus(mBarcodeInfo);
		}else{
			Log.i(TAG, "barcode_info为空");
		}
	}
	private void loadData() {
			// Image paths from the bean are appended to this base to form the full URLs.
			String baseUrl = "http://www.scanapp.example/";
			if(mBarcodeInfo!=null){
				String frontImage = baseUrl+mBarcodeInfo.getFrontImage();
				String bacImage = baseUrl+mBarcodeInfo.getBackImage();
				ImageLoader.getInstance().displayImage(frontImage, ivFrontBar, mDisOptions);
				// Only the exact string "0" means there is no back image; null or any other value
				// loads it. Example: "0" sets the built-in no-back drawable as the background,
				// while "1" fetches the base URL plus getBackImage.
				String isBackBarImage = mBarcodeInfo.getIs_have_back_image();
				if(isBackBarImage!=null&&isBackBarImage.equals("0")){
					ivBackBar.setBackgroundResource(R.drawable.iv_no_back_bar);
				}else{
					ImageLoader.getInstance().displayImage(bacImage, ivBackBar, mDisOptions);
				}
			}
	}
	
	/**
	 * 更改UI状态
	 */
	private void changeUIStatus(BarcodeInfo mBarcodeInfo) {
		// Picks one of five layouts. The no-back-image check comes first and wins over the failed
		// status, so a bean with status 2 and no back image still gets the front-only layout. Any
		// status other than 1, 2 or 3, such as 0, hides every mark and arrow and disables both
		// rows.
		if(mBarcodeInfo!=null){
			tvBarcode.setText(mBarcodeInfo.getBarcode()+"");
			int status = mBarcodeInfo.getFailed_status();
			String isBackBarImage = mBarcodeInfo.getIs_have_back_image();
			String strTip; 
			int index; 
			if(isBackBarImage!=null&&isBackBarImage.equals("0")){
					//没有背面条码图
					ivFrontRight.setVisibility(View.GONE);
					ivFrontWrong.setVisibility(View.VISIBLE);
					ivBackRight.setVisibility(View.GONE);
					ivBackWrong.setVisibility(View.GONE);
					//正面文本
					if(mBarcodeInfo!=null&&mBarcodeInfo.getFi_failed_map()!=null
							&&mBarcodeInfo.getFi_failed_map().getRecognize_reason()!=null){
						strTip = mBarcodeInfo.getFi_failed_map().getRecognize_reason();
						// Searches the recognition reason for the front marker string. If it is
						// found at index 3, the span covers [3,4) at 26, and the true flag makes
						// that size density-independent; a result of -1 shows the reason as plain
						// text.
						index = strTip.indexOf(getString(R.string.front_barcode_s));
						if(index!=-1){
							SpannableString spanTip = new SpannableString(strTip);
							spanTip.setSpan(new AbsoluteSizeSpan(26,true), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvFrontDes.setText(spanTip);
						}else{
							tvFrontDes.setText(strTip);
						}
					}else{
						// With no reason, the front text is set to empty.
						tvFrontDes.setText("");
					}
					//反面文本找不到条码
					SpannableString spanTip = new SpannableString(getString(R.string.scan_result_no_back_des));
					// The span offsets 9 to 10 are fixed positions in the resource text, so the
					// string must be at least 10 characters long in every language or setSpan
					// throws.
					spanTip.setSpan(new AbsoluteSizeSpan(26,true), 9, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvBackDes.setText(spanTip);
					ivFrontArrow.setVisibility(View.VISIBLE);
					ivBackArrow.setVisibility(View.GONE);
					//只有正面可点击
					rlFrontBar.setClickable(true);
					// With no back image there is nothing to retake on the back, so only the front
					// row responds.
					rlBackBar.setClickable(false);
			}else if(status==FAILED_STATUS_FRONT){
					//正面显示红色叉
					ivFrontRight.setVisibility(View.GONE);
					ivFrontWrong.setVisibility(View.VISIBLE);
					//背面显示对号
					ivBackRight.setVisibility(View.VISIBLE);
					ivBackWrong.setVisibility(View.GONE);
					//正面文本
					if(mBarcodeInfo!=null&&mBarcodeInfo.getFi_failed_map()!=null
							&&mBarcodeInfo.getFi_failed_map().getRecognize_reason()!=null){
						strTip = mBarcodeInfo.getFi_failed_map().getRecognize_reason();
						index = strTip.indexOf(getString(R.string.front_barcode_s));
						if(index!=-1){
							SpannableString spanTip = new SpannableString(strTip);
							spanTip.setSpan(new AbsoluteSizeSpan(26,true), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvFrontDes.setText(spanTip);
						}else{
							tvFrontDes.setText(strTip);
						}
					}else{
						tvFrontDes.setText("");
					}
					//反面文本
					SpannableString spanTip = new SpannableString(getString(R.string.scan_result_back_rigth_des));
					// The same fixed-offset rule applies here, with offsets 4 to 5 in this
					// resource string.
					spanTip.setSpan(new AbsoluteSizeSpan(26,true), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvBackDes.setText(spanTip);
					ivFrontArrow.setVisibility(View.VISIBLE);
					ivBackArrow.setVisibility(View.GONE);
					//只有正面可点击
					rlFrontBar.setClickable(true);
					rlBackBar.setClickable(false);
			}else if(status==FAILED_STATUS_BACK){
					//正面显示对号
					ivFrontRight.setVisibility(View.VISIBLE);
					ivFrontWrong.setVisibility(View.GONE);
					//背面只显示红色错误
					ivBackRight.setVisibility(View.GONE);
					ivBackWrong.setVisibility(View.VISIBLE);
					//正面文本
					SpannableString spanTip = new SpannableString(getString(R.string.scan_result_front_rigth_des));
					spanTip.setSpan(new AbsoluteSizeSpan(26,true), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvFrontDes.setText(spanTip);
					//反面文本
					if(mBarcodeInfo!=null&&mBarcodeInfo.getBi_failed_map()!=null
							&&mBarcodeInfo.getBi_failed_map().getRecognize_reason()!=null){
						strTip = mBarcodeInfo.getBi_failed_map().getRecognize_reason();
						// Mirrors the front handling but searches for the back marker; the name
						// spanTip0 is needed because spanTip is already declared in this branch.
						index = strTip.indexOf(getString(R.string.back_barcode_s));
						if(index!=-1){
							SpannableString spanTip0 = new SpannableString(strTip);
							spanTip0.setSpan(new AbsoluteSizeSpan(26,true), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvBackDes.setText(spanTip0);
						}else{
							tvBackDes.setText(strTip);
						}
					}else{
						tvBackDes.setText("");
					}
					ivFrontArrow.setVisibility(View.GONE);
					// Only the failed side shows an arrow and accepts taps, pointing the user to
					// the image to retake.
					ivBackArrow.setVisibility(View.VISIBLE);
					//只有背面可点击
					rlFrontBar.setClickable(false);
					rlBackBar.setClickable(true);
			}else if(status==FAILED_STATUS_BOTH){
				//正反都失败
					ivFrontRight.setVisibility(View.GONE);
					ivFrontWrong.setVisibility(View.VISIBLE);
					ivBackRight.setVisibility(View.GONE);
					ivBackWrong.setVisibility(View.VISIBLE);
					//正面文本
					if(mBarcodeInfo!=null&&mBarcodeInfo.getFi_failed_map()!=null
							&&mBarcodeInfo.getFi_failed_map().getRecognize_reason()!=null){
						strTip = mBarcodeInfo.getFi_failed_map().getRecognize_reason();
						index = strTip.indexOf(getString(R.string.front_barcode_s));
						if(index!=-1){
							SpannableString spanTip = new SpannableString(strTip);
							spanTip.setSpan(new AbsoluteSizeSpan(26,true), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvFrontDes.setText(spanTip);
						}else{
							tvFrontDes.setText(strTip);
						}
					}else{
						tvFrontDes.setText("");
					}
					if(mBarcodeInfo!=null&&mBarcodeInfo.getBi_failed_map()!=null
							&&mBarcodeInfo.getBi_failed_map().getRecognize_reason()!=null){
						strTip = mBarcodeInfo.getBi_failed_map().getRecognize_reason();
						index = strTip.indexOf(getString(R.string.back_barcode_s));
						if(index!=-1){
							SpannableString spanTip1 = new SpannableString(strTip);
							spanTip1.setSpan(new AbsoluteSizeSpan(26,true), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvBackDes.setText(spanTip1);
						}else{
							tvBackDes.setText(strTip);
						}
					}else{
						tvBackDes.setText("");
					}
					//显示双框箭头
					ivFrontArrow.setVisibility(View.VISIBLE);
					ivBackArrow.setVisibility(View.VISIBLE);
					//两面都可点击
					 rlFrontBar.setClickable(true);
					 rlBackBar.setClickable(true);
			}else{
					// Covers every other status, where no side needs retaking.
					ivFrontRight.setVisibility(View.GONE);
					ivFrontWrong.setVisibility(View.GONE);
					ivBackRight.setVisibility(View.GONE);
					ivBackWrong.setVisibility(View.GONE);
					ivFrontArrow.setVisibility(View.GONE);
					ivBackArrow.setVisibility(View.GONE);
					//设置点击不可以
					rlFrontBar.setClickable(false);
					rlBackBar.setClickable(false);
			}
		}
			
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Both rows start the same screen with the same bean, and the intent does not say which
		// row was tapped. Rows disabled by setClickable(false) never reach this switch.
		case R.id.rl_front_barcode:
			//打开重拍页面
			intent = new Intent(ScanResultActivity.this,
					RePhotoActivity.class);
			intent.putExtra("barcode_info",
					mBarcodeInfo);
			// This screen stays on the back stack, and its views are set only in onCreate, so
			// returning here shows the same result as before the retake.
			startActivity(intent);
			break;
		case R.id.rl_back_barcode:
			//打开重拍页面
			intent = new Intent(ScanResultActivity.this,
					RePhotoActivity.class);
			intent.putExtra("barcode_info",
					mBarcodeInfo);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only asks the VM for a garbage collection after teardown; the VM may ignore the request.
		System.gc();
	}
}
