/*
 * Shows one user's photos in a pull-to-refresh grid, paging them from a REST endpoint. On the
 * signed-in user's own page it also lets them upload a camera or album picture and delete a chosen
 * set. Loading, refreshing, paging and deleting each run on a plain worker thread that posts a
 * message code to mUIHandler, which alone changes itemsPhoto, the adapter and the empty-state text
 * on the main thread. strPhotoId is the paging cursor these paths share: each batch leaves it at
 * its last photo id, and a header refresh resets it to "0". Uploads pass through compressionPhoto,
 * which writes a downscaled, upright JPEG to a temp folder, then sharedPhoto, which zips it and
 * hands the archive to SharePhotoTask.
 */
package com.fenbenex.myinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.adapter.MyPhotoAdaper;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.MyPhoto;
import com.fenbenex.bean.MyPhotoStruct;
import com.fenbenex.bean.Photo;
import com.fenbenex.bean.PhotoItemStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own listener for header and footer pulls, clicks and grid taps, so each callback
 * below dispatches on a view id or message code rather than on separate listener objects.
 */
public class MyPhotoActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "MyFavActivity";

	private GridView gvMyPhoto;

	private PullToRefreshView ptrvMyPhoto;

	private MyPhotoAdaper adapterPhoto;

	private Button btnBack;

	private TextView tvTitle;

	private TextView tvNoRecord;

	private ArrayList<Photo> itemsPhoto;

	private Button btnUpPhoto;

	private TextView tvUpload;

	private TextView tvDelete;

	private Button btnDelete;

	private Button btnDelete2;

	private SharedPreferences mSettings;

	/**
	 * Query settings sent unchanged with every list request; PAGE_SIZE is the get_num asked for
	 * per batch.
	 */
	private static final int ORDER_TYPE = 0;

	private static final int ACTION_DIRECTION = 1;

	private static final int SORT_TYPE = 1;

	private static final int PAGE_SIZE = 15;

	/**
	 * Message codes for mUIHandler; they share one switch with CONNECTION_TIME_OUT and ERRORS, so
	 * all eight values must stay distinct.
	 */
	private static final int WHAT_DID_LOAD_DATA = 3;
	private static final int WHAT_DID_REFRESH = 4;
	private static final int WHAT_DID_MORE = 5;
	private static final int MESSGE_NO_RECORD = 6;
	private static final int MESSGE_UP_LOAD_PHOTO = 7;
	private static final int ACTION_DELETE_SUCCESS = 8;

	private final static int CONNECTION_TIME_OUT = 1;
	private final static int ERRORS = 2;

	/**
	 * Request codes onActivityResult reacts to; results for any other code are ignored.
	 */
	private static final int INTENT_FROM_CAMERA = 11;
	private static final int INTENT_FROM_PHOTO_ALBUM = 12;
	/**
	 * Temp folder under external storage: compressionPhoto writes photo.jpg here, sharedPhoto puts
	 * the zip beside it, and onDestroy empties it.
	 */
	private static final String path = "/fenbenex/temp/";

	/**
	 * Starts as the signed-in user's id from settings, or "-1" when none is stored; bindData
	 * replaces it with the viewed user's id when that differs, and every list request sends it as
	 * uid.
	 */
	private String nUserId;
	private String strToken;
	/**
	 * Paging cursor holding the id of the last photo received; "0" asks for the first page.
	 */
	private String strPhotoId = "0";
	private boolean bIsMe = false;

	/**
	 * True while the grid is in delete-selection mode; decides whether a tap opens the viewer or
	 * toggles selection.
	 */
	private boolean bReadyToDelete = false;

	private String strZipName;
	/**
	 * Names, relative to path, of the files sharedPhoto zips; compressionPhoto clears it and adds
	 * at most one.
	 */
	private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();

	private ProgressDialog mProgressDialog;

	private Display mDisplay;
	/**
	 * Ids of photos ticked for deletion, kept in step with each Photo's status flag by
	 * onItemClick; cleared on refresh, on delete success and on every error or timeout message.
	 */
	public ArrayList<String> readyToDeleteId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first because the adapter is built on itemsPhoto, and initComponent
		// before bindData, which changes views it finds; loadData comes last so the first request
		// uses the user id bindData settled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photo);
		initData();
		initComponent();
		bindData();
		loadData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initComponent() {
		mProgressDialog = new ProgressDialog(this);
		btnUpPhoto = (Button) findViewById(R.id.btn_share);
		btnUpPhoto.setOnClickListener(this);

		ptrvMyPhoto = (PullToRefreshView) findViewById(R.id.ptrv_my_fav);
		ptrvMyPhoto.setOnHeaderRefreshListener(this);
		ptrvMyPhoto.setOnFooterRefreshListener(this);

		gvMyPhoto = (GridView) findViewById(R.id.grid_my_fav);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		adapterPhoto = new MyPhotoAdaper(this, itemsPhoto);
		gvMyPhoto.setAdapter(adapterPhoto);
		gvMyPhoto.setOnItemClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvNoRecord = (TextView) findViewById(R.id.tv_no_record);
		tvNoRecord.setVisibility(View.GONE);

		btnDelete = (Button) findViewById(R.id.btn_delete_photo);
		btnDelete.setOnClickListener(this);
		btnDelete2 = (Button) findViewById(R.id.btn_delete_photo_2);
		btnDelete2.setOnClickListener(this);
		
		tvUpload = (TextView) findViewById(R.id.tv_upload);
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		
		tvUpload.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
	}

	private void initData() {
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		nUserId = mSettings.getString("user_id", "-1");
		strToken = mSettings.getString("token", "");
		itemsPhoto = new ArrayList<Photo>();
	}

	private void bindData() {
		// An absent or empty user_id extra leaves nUserId as the signed-in id and bIsMe false.
		String local_user_id = getIntent().getStringExtra("user_id");
		if (local_user_id != null && !local_user_id.equals("")) {
			// Only one's own page shows upload and the delete-mode toggle; btnDelete2, the confirm
			// button, stays hidden until delete mode is entered.
			if (local_user_id.equals(nUserId)) {
				bIsMe = true;
				btnUpPhoto.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete2.setVisibility(View.GONE);
			} else {
				nUserId = local_user_id;
				tvTitle.setText(getString(R.string.he_photo));
				bIsMe = false;
				btnUpPhoto.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnDelete2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches a page from the current cursor off the main thread; an empty result posts
	 * MESSGE_NO_RECORD. After a timeout or server error getUserPhotolist has already posted its
	 * own message and returns an empty list, so the handler then receives MESSGE_NO_RECORD as
	 * well.
	 */
	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<Photo> objs = getUserPhotolist(strPhotoId, PAGE_SIZE,
						SORT_TYPE);
				if (objs != null && objs.size() > 0) {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.obj = objs;
					msg.sendToTarget();
					Log.i("test loadData", "11111");
				} else {
					Log.i("test loadData", "22222");
					Message msg = mUIHandler.obtainMessage(MESSGE_NO_RECORD);
					msg.sendToTarget();
				}

			}
		}).start();
	}
	
	private void refreshData() {
		// The cursor is reset before the thread starts so the request begins at the first page;
		// WHAT_DID_REFRESH then replaces the list instead of appending.
		strPhotoId = "0";
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Photo> objs = getUserPhotolist(strPhotoId, PAGE_SIZE,
						SORT_TYPE);
				if (objs != null && objs.size() > 0) {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = objs;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(MESSGE_NO_RECORD);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private void loadMoreData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts WHAT_DID_MORE even for an empty batch, so the footer spinner still stops;
				// an empty list appends nothing and leaves strPhotoId unchanged.
				ArrayList<Photo> objs = getUserPhotolist(strPhotoId, PAGE_SIZE,
						SORT_TYPE);
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = objs;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Blocks on an HTTP GET, so it must run on a worker thread. It returns the parsed photo list
	 * only when the reply reports success; otherwise it returns the empty list it started with. An
	 * empty or timed-out reply posts CONNECTION_TIME_OUT, success=false posts ERRORS carrying the
	 * parsed struct, and a parse exception is only logged.
	 */
	private ArrayList<Photo> getUserPhotolist(String nPhotoId, int nGetUum,
			int nSortType) {
		ArrayList<Photo> messages = new ArrayList<Photo>();
		String response = HttpUrlConnectionUtils.get("https://api.photoshare.example"
				+ "/rest/index.php?ac=get_user_photolist&uid=" + nUserId
				+ "&photo_id=" + nPhotoId + "&get_num=" + nGetUum
				+ "&sort_type=" + nSortType + "&order_type=" + ORDER_TYPE
				+ "&action_direction=" + ACTION_DIRECTION, "");
		if (!response.equals("") && !response.equals("connection_timed_out")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				PhotoItemStruct struct = mapper.readValue(response,
						PhotoItemStruct.class);
				Boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getPhotolist();
				} else {
					Message msg = mUIHandler.obtainMessage(ERRORS);
					msg.obj = struct;
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		}
		return messages;
	}

	/**
	 * Built with the no-argument Handler constructor on the main thread, so it runs on that
	 * thread's looper and every branch may touch views. After any message, including ones the
	 * switch ignores, a showing mProgressDialog is dismissed, which is what closes the wait dialog
	 * opened for deletes.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTION_TIME_OUT:
				TimeoutErrorDialog.showTimeoutError(MyPhotoActivity.this);
				// A failed list or delete request forgets the ids ticked for deletion.
				if (readyToDeleteId != null) {
					readyToDeleteId.clear();
				}
				ptrvMyPhoto.onHeaderRefreshComplete();
				ptrvMyPhoto.onFooterRefreshComplete();
				break;
			case ERRORS:
				if (readyToDeleteId != null) {
					readyToDeleteId.clear();
				}
				// A delete reply that could not be parsed posts ERRORS with no obj, so only a
				// parsed struct gets a dialog.
				try {
					if (msg.obj != null) {
						BaseStruct struct = (BaseStruct) msg.obj;
						MyDialog.showInfoDialog(MyPhotoActivity.this, struct);
					}
				} catch (Exception e) {

				}
				ptrvMyPhoto.onHeaderRefreshComplete();
				ptrvMyPhoto.onFooterRefreshComplete();
				break;
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					if (tvNoRecord.getVisibility() == View.VISIBLE) {
						tvNoRecord.setVisibility(View.GONE);
					}
					// Walking the batch in order leaves strPhotoId at the last photo's id; a batch
					// ending with id "26" makes the next footer pull ask for photos from "26".
					ArrayList<Photo> objs = (ArrayList<Photo>) msg.obj;
					itemsPhoto.clear();
					for (Photo f : objs) {
						itemsPhoto.add(f);
						strPhotoId = f.getPhoto_id();
					}
					adapterPhoto.notifyDataSetChanged();
				}
				ptrvMyPhoto.onHeaderRefreshComplete();
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					ArrayList<Photo> objs = (ArrayList<Photo>) msg.obj;
					itemsPhoto.clear();
					// the fresh photos show unticked, so none stays chosen for deleting
					readyToDeleteId.clear();
					for (Photo f : objs) {
						itemsPhoto.add(f);
						strPhotoId = f.getPhoto_id();
					}
					if (tvNoRecord.getVisibility() == View.VISIBLE && itemsPhoto.size() > 0) {
						tvNoRecord.setVisibility(View.GONE);
					}
					adapterPhoto.notifyDataSetChanged();
				}
				ptrvMyPhoto.onHeaderRefreshComplete();
				break;
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					// Appends in arrival order and advances the cursor; only the footer spinner is
					// stopped, since this path starts from a footer pull.
					ArrayList<Photo> objs = (ArrayList<Photo>) msg.obj;
					for (Photo f : objs) {
						itemsPhoto.add(f);
						strPhotoId = f.getPhoto_id();
					}
					adapterPhoto.notifyDataSetChanged();
				}
				ptrvMyPhoto.onFooterRefreshComplete();
				break;
			// Shows a different empty text for another user's page than for one's own, then clears
			// the grid.
			case MESSGE_NO_RECORD:
				if (!bIsMe) {
					tvNoRecord.setText(getString(R.string.no_photo_record));
				} else {
					tvNoRecord.setText(getString(R.string.no_my_photo_record));
				}
				tvNoRecord.setVisibility(View.VISIBLE);
				itemsPhoto.clear();
				adapterPhoto.notifyDataSetChanged();
				ptrvMyPhoto.onHeaderRefreshComplete();
				ptrvMyPhoto.onFooterRefreshComplete();
				break;
			case MESSGE_UP_LOAD_PHOTO:
				// The result code tells the starting screen the photo set changed, and it is set
				// even when the reply carried no photo list.
				setResult(RESULT_OK);
				if(msg.obj != null) {
					Toast.makeText(MyPhotoActivity.this, getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
					ArrayList<MyPhoto> photos = (ArrayList<MyPhoto>)msg.obj;
					// Each photo is inserted at index 0, so several uploaded together end up in
					// reverse order at the top; entries without photo info are skipped and
					// strPhotoId is left alone, so paging continues from the last loaded photo.
					for(MyPhoto myPhoto : photos) {
						Photo photo = myPhoto.getPhotoinfo();
						if(photo != null) {
							itemsPhoto.add(0, photo);
						}
					}
					if (tvNoRecord.getVisibility() == View.VISIBLE && itemsPhoto.size() > 0) {
						tvNoRecord.setVisibility(View.GONE);
					}
					adapterPhoto.notifyDataSetChanged();
				}
				break;
			// Reloads from the first page rather than removing items locally; the handler's
			// trailing dismiss closes the wait dialog as soon as this message is handled, before
			// the refreshed list arrives.
			case ACTION_DELETE_SUCCESS:
				readyToDeleteId.clear();
				setResult(RESULT_OK);
				refreshData();
				break;
			default:
				break;
			}
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A zero delay runs the load after the current touch handling returns rather than inside
		// the listener callback.
		ptrvMyPhoto.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMoreData();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		ptrvMyPhoto.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData();
			}
		}, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			// Frees the image loader's in-memory bitmaps before the picker dialog opens.
			ImageLoader.getInstance().clearMemoryCache();
			SelectPhoto.getRiseUpDialog(MyPhotoActivity.this, 4);
			break;
		case R.id.tv_upload:
			ImageLoader.getInstance().clearMemoryCache();
			SelectPhoto.getRiseUpDialog(MyPhotoActivity.this, 4);
			break;
		case R.id.btn_delete_photo_2:
			// Confirm deletion of the selected photos, or leave delete mode when none are selected
			if(readyToDeleteId != null && readyToDeleteId.size() > 0) {
				DialogUtil.showInfoDialog(MyPhotoActivity.this, getString(R.string.dialog_builder_title_tip), getString(R.string.delete_the_photo_or_not), new DialogUtil.OnClickMyDialogListener() {
					@Override
					public void onClickMyDialogListener() {
						// Joins the ids with a trailing comma, so ids 7 and 9 give "7,9," as
						// target_id. Delete mode is left and the wait dialog shown right away;
						// mUIHandler dismisses the dialog when the result message arrives.
						String strTmp = "";
						for (String s : readyToDeleteId) {
							strTmp += s + ",";
						}
						actionDelete(strTmp, 13);
						btnDelete.setVisibility(View.VISIBLE);
						btnDelete2.setVisibility(View.GONE);
						adapterPhoto.setReadyToDelete(false);
						bReadyToDelete = false;
						mProgressDialog.show();
						mProgressDialog.setMessage(getString(R.string.waiting));
					}
				});
				
			} else {
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete2.setVisibility(View.GONE);
				adapterPhoto.setReadyToDelete(false);
				bReadyToDelete = false;
			}
			break;
		case R.id.btn_delete_photo:
			// Enters delete mode: grid taps now toggle selection instead of opening the viewer,
			// and btnDelete2 replaces btnDelete as the confirm button.
			btnDelete.setVisibility(View.GONE);
			btnDelete2.setVisibility(View.VISIBLE);
			adapterPhoto.setReadyToDelete(true);
			bReadyToDelete = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored. The camera branch reads the file SelectPhoto holds as the
		// current photo, and skips it when it is missing or zero bytes long.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_FROM_CAMERA:
				File photoFile = SelectPhoto.getmCurrentPhotoFile();
				if (photoFile != null && photoFile.length() > 0) {
					compressionPhoto(photoFile.getAbsolutePath());
					sharedPhoto();
				}
				break;
			case INTENT_FROM_PHOTO_ALBUM:
				if (data != null) {
					// Resolves the picked content URI to a file path through the DATA column,
					// because compressionPhoto decodes from a path; a null path skips the upload.
					final String[] proj = { MediaColumns.DATA };
					Cursor cursor = null;
					String picPath = null;
					try {
						cursor = getContentResolver().query(
								data.getData(),
								proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
						cursor.moveToFirst();
						picPath = cursor.getString(column_index);
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
					if (picPath != null) {
						compressionPhoto(picPath);
						sharedPhoto();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Callers use only its side effects: the JPEG it writes and that file's name in
	 * mUpPhotoFileNames. The list is cleared first, so a null or empty path leaves nothing to zip.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap compressionPhoto(String filePath) {
		mUpPhotoFileNames.clear();
		Bitmap bmpPic = null;
		if (filePath != null && !filePath.equals("")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			// Downsample so the picture fits roughly within 720x1280
			int wmRatio = (int) Math.ceil(opts.outWidth / (float) 720);
			int hmRatio = (int) Math.ceil(opts.outHeight / (float) 1280);
			// A 3000x4000 image gives wmRatio ceil(4.17)=5 and hmRatio ceil(3.125)=4, so
			// inSampleSize is 5, which the decoder rounds down to the power of two 4, giving
			// 750x1000. When both ratios are 1 or less, the default sample size decodes at full
			// size.
			if (wmRatio > 1 || hmRatio > 1) {
				if (wmRatio > hmRatio) {
					opts.inSampleSize = wmRatio;
				} else {
					opts.inSampleSize = hmRatio;
				}
			}
			Log.i("test2 sampleSize", opts.inSampleSize + "");
			opts.inJustDecodeBounds = false;
			bmpPic = BitmapFactory.decodeFile(filePath, opts);
			// Bakes the EXIF rotation into the pixels; a failed EXIF read and any orientation
			// other than the three rotations, mirrored ones included, leave degrees at 0.
			int degrees = 0;
			try {
				ExifInterface exif = new ExifInterface(filePath);
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			if (degrees > 0) {
				matrix.postRotate(degrees);
			}

			// With a 90 or 270 degree rotation the new bitmap's width and height are swapped; with
			// an identity matrix createBitmap may return the source bitmap itself.
			bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(),
					bmpPic.getHeight(), matrix, true);

			// The name is fixed, so each pick overwrites the previous temp JPEG.
			String fileName = "photo.jpg";
			File picFile = new File(Environment.getExternalStorageDirectory()
					+ path + fileName);
			Storage.writeBitmapToExternalStorage(picFile, bmpPic);
			mUpPhotoFileNames.add(fileName);
		}
		return bmpPic;
	}

	private void sharedPhoto() {
		// A random name per upload; getUpPhotoParameter sends it as filename, so strZipName must
		// be set before the task executes.
		strZipName = UUID.randomUUID() + ".zip";
		File zipFile = new File(Environment.getExternalStorageDirectory()
				+ path + strZipName);
		if (mUpPhotoFileNames.size() > 0) {
			Compress.zipDirectory(mUpPhotoFileNames, zipFile.getAbsolutePath(),
					Environment.getExternalStorageDirectory() + path);
		}
		SharePhotoTask shareUserTask = new SharePhotoTask(MyPhotoActivity.this,
				zipFile.getAbsolutePath());
		shareUserTask.execute((Void) null);
	}

	/**
	 * Uploads the zip off the main thread behind its own progress dialog. onPostExecute parses the
	 * reply on the main thread: success goes to mUIHandler as MESSGE_UP_LOAD_PHOTO, while
	 * success=false shows the server's error description directly. An exception during upload or
	 * parsing is only logged.
	 */
	public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements
			Constants {
		private static final String TAG = "SharePhotoTask";

		private ProgressDialog dialog;
		private Context context;

		private String response;
		private String zipFilePath;

		public SharePhotoTask(Context ctx, String filePath) {
			context = ctx;
			dialog = new ProgressDialog(context);
			zipFilePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage(getString(R.string.uploading_photo));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The parameters read strZipName and strToken from the enclosing activity when the
			// task runs.
			Map<String, String> paramters = getUpPhotoParameter();
			String url = "https://api.photoshare.example/rest/index.php";
			try {
				response = new ImageUpload().postImg(url, paramters,
						zipFilePath, "attachment");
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
				MyPhotoStruct struct = mapper.readValue(response,
						MyPhotoStruct.class);
				Boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					Message msg = mUIHandler.obtainMessage(MESSGE_UP_LOAD_PHOTO);
					msg.obj = struct.getPhotolist();
					msg.sendToTarget();
				} else {
					String errorDes = struct.getError_des();
					MyDialog.showInfoDialog(context,
							getString(R.string.tips), errorDes);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Form fields for the upload; online is sent as the decimal text of MyApplication.nOnline.
	 */
	private Map<String, String> getUpPhotoParameter() {
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("ac", "user_send_photo");
		paramters.put("api_ver", MyApplication.api_ver);
		paramters.put("device_type", "android");
		paramters.put("device_id", MyApplication.deviceId);
		paramters.put("push_token", MyApplication.pushToken);
		paramters.put("filename", strZipName);
		paramters.put("token", strToken);
		paramters.put("online", MyApplication.nOnline+"");
		return paramters;
	}

	/**
	 * Deletes the given ids on the server from a worker thread, reading the token fresh from
	 * settings rather than using strToken. Success posts ACTION_DELETE_SUCCESS, success=false
	 * posts ERRORS with the struct, a parse failure posts ERRORS without it, and an empty or
	 * timed-out reply posts CONNECTION_TIME_OUT.
	 */
	private void actionDelete(final String targetId, final int targetType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = mSettings.getString("token", "");
				String response = HttpUrlConnectionUtils.get("https://api.photoshare.example"
						+ "/rest/index.php?ac=user_action_del&token=" + token
						+ "&target_id=" + targetId + "&target_type="
						+ targetType, "");
				if (!response.equals("connection_timed_out")
						&& !"".equals(response)) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						BaseStruct struct = mapper.readValue(response,
								BaseStruct.class);
						Boolean success = Boolean
								.valueOf(struct.getSuccess());
						Message msg;
						if (success) {
							msg = mUIHandler.obtainMessage(ACTION_DELETE_SUCCESS);
						} else {
							msg = mUIHandler.obtainMessage(ERRORS);
							msg.obj = struct;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						Message msg = mUIHandler.obtainMessage(ERRORS);
						msg.sendToTarget();
						e.printStackTrace();
					}
				} else {
					Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
					msg.sendToTarget();
				}
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside delete mode, opens the pager at the tapped position with a URL for every photo;
		// a null entry anywhere in the list cancels the tap.
		if(!bReadyToDelete) {
			String[] urls = new String[itemsPhoto.size()];
			for (int i = 0; i < itemsPhoto.size(); i++) {
				if(itemsPhoto.get(i) == null) return;
				urls[i] = "http://www.photoshare.example/" + itemsPhoto.get(i).getImage();
			}
			Intent intent = new Intent(MyPhotoActivity.this, ImagePagerActivity.class);
			intent.putExtra("image_index", position);
			intent.putExtra("image_urls", urls);
			startActivity(intent);
		} else {
			// Status toggles between 0 and 1 and the id list is kept in step, so tapping twice
			// leaves the id out again before the grid is redrawn.
			if(itemsPhoto.get(position).getStatus() == 0) {
				itemsPhoto.get(position).setStatus(1);
				readyToDeleteId.add(itemsPhoto.get(position).getPhoto_id());
			} else {
				itemsPhoto.get(position).setStatus(0);
				readyToDeleteId.remove(itemsPhoto.get(position).getPhoto_id());
			}
			adapterPhoto.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties the temp folder of the JPEG and zips, and drops every queued handler message so no
	 * pending result updates views after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ path);
		if (fileDir.exists()) {
			Storage.delAllFile(fileDir.getAbsolutePath());
		}
		if (mUIHandler != null) {
			mUIHandler.removeMessages(CONNECTION_TIME_OUT);
			mUIHandler.removeMessages(ERRORS);
			mUIHandler.removeMessages(WHAT_DID_LOAD_DATA);
			mUIHandler.removeMessages(WHAT_DID_REFRESH);
			mUIHandler.removeMessages(WHAT_DID_MORE);
			mUIHandler.removeMessages(MESSGE_NO_RECORD);
			mUIHandler.removeMessages(MESSGE_UP_LOAD_PHOTO);
			mUIHandler.removeMessages(ACTION_DELETE_SUCCESS);
		}
	}

}
