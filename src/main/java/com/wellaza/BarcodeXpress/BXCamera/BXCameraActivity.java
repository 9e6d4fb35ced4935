package com.wellaza.BarcodeXpress.BXCamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.SubjectDetailsActivity;
import com.fenbenex.barcode.EnterBarActivity;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.bean.ItemDetailStruct2;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.bean.gen.SubjectByBarcodePar;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.fenbenex.view.NoBarDialog;
import com.fenbenex.view.NotWineDialog;
import com.wellaza.BarcodeXpress.BXAPI.BXAPI;
import com.wellaza.BarcodeXpress.BXAPI.BXLicense;
import com.wellaza.BarcodeXpress.BXAPI.BXResult;
import com.wellaza.BarcodeXpress.BXAPI.BXTypeConstants;

/**
 * The barcode scanning screen. It creates the engine with this build's licence (it holds no key,
 * so the engine refuses it, and where the native library can't load the engine can't be made at
 * all); the screen then shows the invalid-licence view. A decoded barcode is looked up with
 * getSubjectByBarcode and opens the wine page, or the no-barcode / not-wine dialogs. Manual
 * entry opens EnterBarActivity.
 */
public class BXCameraActivity extends BXActivity implements SurfaceHolder.Callback, View.OnClickListener {
	private static final long BARCODE_TYPES = BXTypeConstants.EAN13BarcodeType | BXTypeConstants.EAN8BarcodeType
			| BXTypeConstants.UPCABarcodeType | BXTypeConstants.UPCEBarcodeType;
	private static final int RESULT_NOT_WINE = 0;
	private static final int RESULT_OTHER = 2;

	private BXCamera mBxCamera;
	private TextView tvStatus;
	private View vInvalidLicense;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("Message Type");
			if (type == R.id.scan_status) {
				tvStatus.setText(msg.getData().getString("Status"));
			} else if (type == R.id.invalid_license) {
				showInvalidLicense();
			} else if (type == R.id.decode_succeeded) {
				BXResult result = msg.getData().getParcelable("Result");
				scanState = R.id.display_results;
				queryBarcode(result.getDataString());
			} else if (msg.obj instanceof SubjectItem) {
				SubjectItem subjectItem = (SubjectItem) msg.obj;
				subjectItem.setItem_type(2);
				Intent intent = new Intent(BXCameraActivity.this, SubjectDetailsActivity.class);
				intent.putExtra("base_item", subjectItem);
				intent.putExtra("from_barcode", true);
				startActivity(intent);
				finish();
			} else if (msg.obj instanceof ItemDetailStruct2) {
				ItemDetailStruct2 struct = (ItemDetailStruct2) msg.obj;
				BarcodeInfo info = struct.getBarcode_info();
				if (info != null && info.getIs_wine() == RESULT_OTHER) {
					new NoBarDialog(BXCameraActivity.this).show(msg.getData().getString("barcode"), info.getServer_id());
				} else if (info != null && info.getIs_wine() == RESULT_NOT_WINE) {
					new NotWineDialog(BXCameraActivity.this).show(msg.getData().getString("barcode"), info.getDes());
				} else {
					MyDialog.showInfoDialog(BXCameraActivity.this, struct);
				}
			} else if (msg.obj instanceof String) {
				TimeoutErrorDialog.showTimeoutError(BXCameraActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bx_camera);
		tvStatus = (TextView) findViewById(R.id.tv_scan_status);
		vInvalidLicense = findViewById(R.id.invalid_license);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_enter_bar).setOnClickListener(this);
		scanState = R.id.display_scan;
		if (bxAPI == null) {
			try {
				bxAPI = new BXAPI(new BXLicense("", getApplication(), 0, 0, 0, 0));
			} catch (Throwable e) {
				// The native engine could not load, or it refused the licence.
				showInvalidLicense();
				return;
			}
		}
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	private void showInvalidLicense() {
		vInvalidLicense.setVisibility(View.VISIBLE);
		tvStatus.setText(R.string.bx_invalid_license);
	}

	/** Restarts scanning after a dialog closes. */
	public void restartPreviewAfterDelay(long delayMS) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scanState = R.id.display_scan;
				if (mBxCamera != null) {
					mBxCamera.startPreview();
				}
			}
		}, delayMS);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_enter_bar) {
			startActivity(new Intent(this, EnterBarActivity.class));
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mBxCamera = new BXCamera(this, mHandler, (AudioManager) getSystemService(Context.AUDIO_SERVICE), BARCODE_TYPES);
		try {
			mBxCamera.setup(holder);
			mBxCamera.start();
		} catch (Exception e) {
			e.printStackTrace();
			tvStatus.setText(R.string.cannot_connect_camera);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mBxCamera != null) {
			mBxCamera.shutdownInProgress = true;
			mBxCamera.releaseCamera();
		}
	}

	/** Decodes a JPEG picture for the engine. */
	public static Bitmap onPictureImage(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Hands a preview frame to the engine: its first width * height bytes are the luminance plane,
	 * which BXCamera passes on as an 8-bit image.
	 */
	public static byte[] onPreviewImage(byte[] data, int width, int height) {
		return data;
	}

	private void queryBarcode(final String barcode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
				SubjectByBarcodePar par = new SubjectByBarcodePar();
				par.setBarcode(barcode);
				par.setComment_num(10);
				par.setLike_users_num(10);
				par.setRecollect_users_num(10);
				par.setDeviceType("android");
				par.setDeviceId(settings.getString("deviceId", ""));
				par.setToken(settings.getString("token", ""));
				par.setScan(1);
				par.setLongitude(MyApplication.mLongitude);
				par.setLatitude(MyApplication.mLatitude);
				Message msg = mHandler.obtainMessage();
				msg.getData().putString("barcode", barcode);
				try {
					String response = HttpUrlConnectionUtils.post("https://api.service.example/rest/index.php?ac=getSubjectByBarcode",
							JsonUtils.genJson(par), "application/json;charset=UTF-8");
					ItemDetailStruct2 struct = new ObjectMapper().readValue(response, ItemDetailStruct2.class);
					msg.obj = Boolean.valueOf(struct.getSuccess()) ? struct.getSubject() : struct;
				} catch (Exception e) {
					msg.obj = "connection_timed_out";
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
