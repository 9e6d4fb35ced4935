/*
 * Lets a user write a text post with up to nine photos and an optional location, then publish it
 * to a REST endpoint. Photos come from the camera, the gallery or an image-selection broadcast.
 * Each one is downscaled, rotated by its EXIF orientation and saved as a numbered JPEG in a temp
 * folder on external storage, and its file name is appended to uploadFiles, which both the
 * thumbnail strip and the upload read. On submit the listed files are zipped, and SharePhotoTask
 * posts either the zip as a multipart upload or a plain JSON body. On success it clears the temp
 * folder and closes the screen, while location starts from values cached on the application object
 * and is refreshed through the LocationManager callback.
 */
package com.fenbenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.main.MainPageActivity;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.Compress;
import com.fenbenex.utils.DensityUtil;
import com.fenbenex.utils.DialogUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.ImageUpload;
import com.fenbenex.utils.ImageViewUtil;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.SelectPhoto;
import com.fenbenex.utils.Storage;
import com.fenbenex.utils.TimeoutErrorDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Handles clicks on its own views and receives location fixes; both roles are wired up in initData
 * and initComponent.
 */
public class PostEssayActivity extends BaseActivity implements View.OnClickListener, LocationManager.UpdateLocationInfo {
    /**
     * Request code for the visibility picker; onActivityResult handles it next to the camera and
     * album codes 11 and 12.
     */
    private static final int REQUEST_CODE = 10;
    /**
     * Message codes read by handler.
     */
    private static final int POST_ESSAY_SUCCESS = 0;
    private static final int POST_ESSAY_FAILUE = 1;

    private static final String TAG = "PostAssayActivity";
    private static final int INTENT_FROM_CAMERA = 11;
    private static final int INTENT_FROM_PHOTO_ALBUM = 12;
    /**
     * Temp folder relative to the external storage root, holding the resized JPEGs and the zip;
     * every path in this class is built by joining the storage root with this string, so it must
     * keep its leading and trailing slashes.
     */
    private static final String path = "/fenbenex/temp/";

    private Button btnBack;
    private TextView tvSubmit;
    private EditText etContent;
    private ImageView ivPhoto3;
    private CheckedTextView chtLocation;
    private LinearLayout llEssayContainner;
    private ProgressDialog mDialog;
    private SharedPreferences settings;
    /**
     * File names of the resized photos, relative to the temp folder, in the order they were added;
     * each thumbnail's view tag is one of these names, and both the zip and the has-image choices
     * depend on this list's size.
     */
    private ArrayList<String> uploadFiles;
    /**
     * Read by sharedPhoto with keys from 1 upward; its non-empty values are copied into
     * uploadFiles before zipping.
     */
    private HashMap<Integer, String> mapPics;
    private int selectIndex = 0;

    private double mDLongitude;
    private double mDLatitude;
    private String mStrAddr;
    private LocationManager mlocationManager;
    private String zipName;
    private DisplayImageOptions mDisOptions;
    private String mstrApiImId;
    /**
     * Visibility value sent as "open"; the picker result maps 9 to the all-users label and 1 to
     * the friends label.
     */
    private int nOpen = 9;
    private InputMethodManager imm = null;

    private File fileDir;
    /**
     * Next temp photo name; it counts down from 9999, so successive photos become 9999.jpg,
     * 9998.jpg and so on, each unique within this screen.
     */
    private int nFileName = 9999;
    private static final int MAX_PHOTO_NUM = 9;
    /**
     * Number of posts started; submit proceeds only when it is 0, sharedPhoto raises it, and the
     * failure branches of onPostExecute set it back to 0, so a second tap while a post is in
     * flight is ignored.
     */
    private int nUpLoadCout = 0;
    private DensityUtil mDensityUtil;
    private MyApplication app;
    private LinearLayout llVisibility;
    private TextView tvVisibility;

    /**
     * Receives image paths from the selection screen under the "list" extra; it is registered in
     * initData and unregistered in onDestroy, so those two calls must stay paired.
     */
    private BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> picsPath = intent.getStringArrayListExtra("list");
            setPics(picsPath);
        }
    };

    /**
     * On the success code it shows a toast, dismisses mDialog and finishes; on the failure code it
     * only toasts and dismisses, so the screen stays open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POST_ESSAY_SUCCESS:
                    Toast.makeText(PostEssayActivity.this, "\u56fe\u7247\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    finish();
                    break;
                case POST_ESSAY_FAILUE:
                    Toast.makeText(PostEssayActivity.this, "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_essay);

        // Created up front because compressionPhoto and the zip step write into this folder
        // without checking that it exists.
        fileDir = new File(Environment.getExternalStorageDirectory() + path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // initData must run before initComponent, because the location label is set from mStrAddr,
        // which initData copies from the application.
        initData();
        initComponent();

    }

    private void initData() {
        app = (MyApplication) getApplication();
        // 设置经纬度
        mDLongitude = app.mLongitude;
        mDLatitude = app.mLatitude;
        mStrAddr = app.mAddr;

        // Random id with a fixed suffix, created once per screen and sent as api_im_id with the
        // post.
        mstrApiImId = UUID.randomUUID() + "essay";
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        mapPics = new HashMap<Integer, String>();
        uploadFiles = new ArrayList<String>();
        mlocationManager = new LocationManager(this);
        mlocationManager.setmUpLocationInfo(this);
        // Starts a fresh fix; results arrive in updateLocationInfo.
        mlocationManager.startLocation();
        // Image loader options: one placeholder while loading, for empty URIs and on failure,
        // memory caching only, and RGB_565 bitmaps, which use two bytes per pixel instead of four
        // for ARGB_8888.
        mDisOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.collection_loading_default)
                .showImageForEmptyUri(R.drawable.collection_loading_default)
                .showImageOnFail(R.drawable.collection_loading_default).cacheInMemory(true)
                .cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        mDensityUtil = new DensityUtil(this);
        IntentFilter imageIntentFilter = new IntentFilter("lNc_imageSelectedAction");
        registerReceiver(imageBroadcastReceiver, imageIntentFilter);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initComponent() {
        mDialog = new ProgressDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        btnBack = (Button) findViewById(R.id.btn_essay_back);
        tvSubmit = (TextView) findViewById(R.id.btn_essay_submit);
        ivPhoto3 = (ImageView) findViewById(R.id.iv_essay_photo_3);
        etContent = (EditText) findViewById(R.id.et_essay_content);
        chtLocation = (CheckedTextView) findViewById(R.id.cht_location);
        llEssayContainner = (LinearLayout) findViewById(R.id.ll_essay_containner);
        chtLocation.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ivPhoto3.setOnClickListener(this);
        // Location is on by default, so a new post carries the cached address unless the user
        // toggles it off.
        chtLocation.setChecked(true);
        chtLocation.setText(mStrAddr);

        llVisibility = (LinearLayout) findViewById(R.id.ll_visibility);
        llVisibility.setOnClickListener(this);
        tvVisibility = (TextView) findViewById(R.id.tv_visibility);
    }

    /**
     * Hides the add-photo view once MAX_PHOTO_NUM names are listed; with 9 files it is GONE, and
     * deleting one makes it visible again.
     */
    private void checkPhotoNum() {
        if (uploadFiles.size() >= MAX_PHOTO_NUM) {
            ivPhoto3.setVisibility(View.GONE);
        } else {
            ivPhoto3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("test PostEssay", requestCode + "");
        switch (requestCode) {
            case INTENT_FROM_CAMERA:
                // The camera writes to the file SelectPhoto reports here; a missing or zero-length
                // file is skipped without a message.
                File picFile = SelectPhoto.getmCurrentPhotoFile();
                if (picFile != null) {
                    if (picFile.length() > 0) {
                        try {
                            Bitmap picBitmap = compressionPhoto(picFile.getAbsolutePath());
                            addView(picBitmap);
                            checkPhotoNum();
                        } catch (Exception e) {
                            Toast.makeText(this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case INTENT_FROM_PHOTO_ALBUM:
                if (data != null) {
                    // Resolves the returned content Uri to a file path through the DATA column,
                    // because compressionPhoto works on file paths.
                    String[] proj = {
                        MediaStore.Images.Media.DATA
                    };
                    Cursor actualimagecursor = null;
                    int actual_image_column_index = 0;
                    String img_path = null;
                    try {
                        actualimagecursor = getContentResolver().query(data.getData(), proj, null,
                                null, null);
                        actual_image_column_index = actualimagecursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        img_path = actualimagecursor.getString(actual_image_column_index);
                    } catch (Exception e) {
                        img_path = null;
                        Toast.makeText(this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    } finally {
                        if (actualimagecursor != null && !actualimagecursor.isClosed()) {
                            actualimagecursor.close();
                        }
                    }
                    if (img_path != null) {
                        Log.d("UpLoadPhotoActivity", "picPath=" + img_path);
                        try {
                            Bitmap picBitmap = compressionPhoto(img_path);
                            addView(picBitmap);
                            checkPhotoNum();
                        } catch (Exception e) {
                            Toast.makeText(this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Defaults to 9 when the extra is absent; any value other than 9 or 1 is
                        // stored but leaves the label unchanged.
                        nOpen = data.getIntExtra("open", 9);
                        if(nOpen==9){
                            tvVisibility.setText(getString(R.string.essay_visibility_all));
                        }else if(nOpen==1){
                            tvVisibility.setText(getString(R.string.essay_visibility_friend));
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_essay_back:
                // 点返回箭头
                finish();
                break;
            case R.id.btn_essay_submit:
                // 是否联网
                if (!NetState.isConnect(this)) {
                    // 没有链接到网络
                    TimeoutErrorDialog.showTimeoutError(this);
                } else {// 联网
                    String token = settings.getString("token", "");
                    // An empty saved token sends the user to the login screen instead of posting.
                    if (token.equals("")) {
                        // 启动登录界面
                        intent = new Intent(PostEssayActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // token不为空，发表说说
                        if (nUpLoadCout == 0) {
                            sharedPhoto();
                            // Stores the current time here, while a successful post in
                            // onPostExecute sets the same field to 0.
                            MainPageActivity.lLastClearCacheTime = System.currentTimeMillis();
                        }
                    }
                }
                break;
            case R.id.iv_essay_photo_3:
                selectIndex = 3;
                // 选择照片
                SelectPhoto.getRiseUpDialog(PostEssayActivity.this,
                        8, MAX_PHOTO_NUM - uploadFiles.size());
                break;
            case R.id.cht_location:
                // Unchecking blanks the label, which getPostEssayParameter reads to decide whether
                // to send location; checking restores the latest mStrAddr.
                if (chtLocation.isChecked()) {
                    chtLocation.setChecked(false);
                    chtLocation.setText("");
                } else {
                    chtLocation.setChecked(true);
                    chtLocation.setText(mStrAddr);
                }
                break;
            case R.id.ll_visibility:
                intent = new Intent(this, PostEssayVisibilityActivity.class);
                intent.putExtra("open", nOpen);
                // Passes the current value so the picker can show it; the reply comes back under
                // REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    /**
     * Builds a thumbnail item for the bitmap that compressionPhoto just produced; it must be
     * called right after that method, because the item's tag is taken from the last name in
     * uploadFiles.
     */
    private void addView(final Bitmap bitmap) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_of_add_essay_photo, null);
        ImageView photo = (ImageView) view.findViewById(R.id.iv_photo);
        Button delete = (Button) view.findViewById(R.id.btn_del);

        ImageViewUtil.initImageView(photo);
        photo.setImageBitmap(bitmap);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readToCancel(view);
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pics[] = new String[uploadFiles.size()];
                for (int i = 0; i < uploadFiles.size(); i++)// 本地路径
                {
                    pics[i] = "file://" + Environment.getExternalStorageDirectory() + path
                        + uploadFiles.get(i);
                }
                int position = uploadFiles.indexOf((String) view.getTag());
                Intent intent = new Intent(PostEssayActivity.this, ImagePagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", pics);
                intent.putExtra("add_cache", false);
                startActivity(intent);
            }
        });
        // The tag links the view to its file name; readToCancel and the pager lookup both rely on
        // it.
        view.setTag(uploadFiles.get(uploadFiles.size() - 1));
        // Inserted before the container's last child, so new photos stay in front of that child in
        // the order they were added.
        llEssayContainner.addView(view, (llEssayContainner.getChildCount() - 1));
    }

    /**
     * Adds each path from the selection broadcast; a photo that fails shows a toast and the loop
     * continues with the next path, then the add-photo view is rechecked once.
     */
    private void setPics(ArrayList<String> picsPath) {
        Log.i("test2 setPics", picsPath.size() + "");
        try {
            Bitmap bitmap = null;
            for (String imgPath : picsPath) {
                try {
                    bitmap = compressionPhoto(imgPath);
                    addView(bitmap);
                } catch (Exception e) {
                    Toast.makeText(this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }

            checkPhotoNum();
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation first; only on confirm is the view removed and its name taken out of
     * uploadFiles, so the file stays on disk but is left out of the zip.
     */
    private void readToCancel(final View view) {
        String title = getString(R.string.dialog_builder_title_tip);
        String msg = getString(R.string.delete_the_photo_or_not);
        DialogUtil.showInfoDialog(this, title, msg, new DialogUtil.OnClickMyDialogListener() {
            @Override
            public void onClickMyDialogListener() {
                llEssayContainner.removeView(view);
                String fileName = (String) view.getTag();
                uploadFiles.remove(fileName);
                checkPhotoNum();
            }
        });
    }

    /**
     * Builds the form fields for the post; device_id, push token, API version and screen size come
     * from the application object.
     */
    private Map<String, String> getPostEssayParameter(String token, String deviceId, String content,
            String contentList) {
        Map<String, String> paramters = new HashMap<String, String>();
        paramters.put("ac", "user_send_essay");
        paramters.put("token", token);
        paramters.put("content", content);
        paramters.put("api_ver", app.api_ver);
        paramters.put("device_type", "android");
        paramters.put("device_id", app.deviceId);
        paramters.put("push_token", app.pushToken);
        paramters.put("online", app.nOnline + "");
        paramters.put("open", nOpen + "");
        paramters.put("device_resolution", app.screenWidth + "_" + app.screenHeight);
        paramters.put("content_list", contentList);
        // Location fields are sent only when the toggle is on and its label is not blank, so
        // turning the toggle off drops location, longitude and latitude together.
        if (chtLocation.isChecked() && chtLocation.getText().toString().trim() != null
            && !chtLocation.getText().toString().trim().equals("")) {

            paramters.put("location", mStrAddr + "");
            paramters.put("longitude", mDLongitude + "");
            paramters.put("latitude", mDLatitude + "");
        }

        if (mstrApiImId != null && !mstrApiImId.equals("")) {
            paramters.put("api_im_id", mstrApiImId);
        }
        return paramters;
    }

    /**
     * Posts the text and any photos; an empty trimmed text only shows a toast and starts nothing,
     * so the counter stays at 0.
     */
    private void sharedPhoto() {
        String content = etContent.getText().toString().trim();
        if (content == null || content.equals("")) {
            Toast.makeText(this, R.string.post_essay_content_not_null, Toast.LENGTH_LONG).show();
        } else {
            String token = settings.getString("token", "");
            String deviceId = settings.getString("deviceId", "");
            // Current time in milliseconds plus a random UUID, giving each attempt its own zip
            // name.
            zipName = new StringBuilder().append(System.currentTimeMillis()).append(UUID.randomUUID())
                    .append(".zip").toString();
            File f = new File(Environment.getExternalStorageDirectory() + path + zipName);
            for (int i = 1; i <= mapPics.size(); i++) {
                if (mapPics.get(i) != null && !mapPics.get(i).equals("")) {
                    uploadFiles.add(mapPics.get(i));
                }
            }
            // The zip is built only when photos are listed; without photos the path still goes to
            // the task, which then sends JSON and never reads it.
            if (uploadFiles.size() > 0) {
                Compress.zipDirectory(uploadFiles, f.getAbsolutePath(),
                        Environment.getExternalStorageDirectory() + path);
            }
            new SharePhotoTask(PostEssayActivity.this, new ProgressDialog(PostEssayActivity.this),
                    token, deviceId, content, f.getAbsolutePath()).execute((Void) null);
            nUpLoadCout++;
        }
    }

    /**
     * Downsamples, orients and saves a photo, then returns the bitmap shown as a thumbnail; as a
     * side effect it appends the saved file name to uploadFiles and decrements nFileName. A null
     * or empty path returns null and adds nothing.
     */
    private Bitmap compressionPhoto(String strPath) {
        Bitmap picBitmap = null;
        if (strPath == null || strPath.equals("")) {
            return picBitmap;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, opts);
        // The sample factor fits the image within 720 by 1280: a 3000 by 4000 photo gives
        // ceil(4.17) = 5 and ceil(3.13) = 4, so the larger value, 5, is used; images already
        // within bounds keep the default of 1.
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
        picBitmap = BitmapFactory.decodeFile(strPath, opts);

        // Maps the EXIF orientation to a clockwise rotation; any other value, or EXIF that cannot
        // be read, leaves 0 and no rotation.
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(strPath);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        // 旋转图片的方向
        Matrix matrix = new Matrix(); // 矩阵，可用来缩放、转换、旋转图片
        matrix.reset();
        if (digree > 0)
            matrix.postRotate(digree);
        // Always produces a new bitmap from the full decoded image, rotated only when digree is
        // above 0.
        picBitmap = Bitmap.createBitmap(picBitmap, 0, 0, picBitmap.getWidth(), picBitmap.getHeight(),
                matrix, true);
        File picFile;
        String picName = nFileName + ".jpg";
        picFile = new File(Environment.getExternalStorageDirectory() + path + picName);

        // Saved into the temp folder; only the bare name is recorded, because the zip step and the
        // pager rebuild full paths from path.
        Storage.writeBitmapToExternalStorage(picFile, picBitmap);
        uploadFiles.add(picName);
        nFileName--;
        return picBitmap;
    }

    /**
     * Returns true only for one fixed server error code; the failure dialog answers that code with
     * a different message and a jump to the login screen.
     */
    private boolean checkToken(String error_code) {
        if (error_code.equals("GB2900520")) {
            return true; // 该用户在其他终端登录，
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen is left; otherwise it only logs which condition
        // was not met.
        if (imm != null && imm.isActive() && this != null && etContent != null) {
            Log.i("test", "onPause..............");
            imm.hideSoftInputFromWindow(etContent.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
        } else {
            if (imm == null) {
                Log.i("test", "imm 1");
            }
            if (!imm.isActive()) {
                Log.i("test", "imm 2");
            }
            if (this == null) {
                Log.i("test", "imm 3");
            }
            if (this.isFinishing()) {
                Log.i("test", "imm 4");
            }
            if (etContent == null) {
                Log.i("test", "imm 5");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mlocationManager != null) {
            mlocationManager.stopLocation();
        }
        if (mapPics != null) {
            mapPics.clear();
            mapPics = null;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Pairs with registerReceiver in initData; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(imageBroadcastReceiver);
        System.gc();
    }

    /**
     * 设置经纬度
     */
    private void setLocation(double dLongitude, double dLatitude, String strAddr) {
        // A fix with either coordinate exactly 0, or with no address, is ignored, so the previous
        // values stay; at first these are the application's cached ones.
        if (dLongitude == 0 || dLatitude == 0 || strAddr == null) {
            return;
        }
        mDLongitude = dLongitude;
        mDLatitude = dLatitude;
        mStrAddr = strAddr;
    }

    /**
     * 更新经纬度
     */
    @Override
    public void updateLocationInfo(double dLongitude, double dLatitude, String strAddr,
            int nErrorCode) {
        // Only a valid fix is pushed to the application-wide location for other screens, and
        // setLocation applies the same rule to this screen's copy. The chtLocation label is not
        // refreshed here; it shows the new address only after being toggled.
        if (dLongitude != 0 && dLatitude != 0 && strAddr != null) {
            MyApplication.setLocation(dLongitude, dLatitude, strAddr);// 获取到有效的经纬度，更新app中的静态变量，可以给其他界面用了
        }

        setLocation(dLongitude, dLatitude, strAddr);
    }

    /**
     * 发表说说的任务
     */
    public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements Constants {
        private Context context;
        private ProgressDialog dialog;
        private String image;
        private String content;
        private String token;
        private String deviceId;
        private static final String TAG = "PostAssayActivity";
        /**
         * Raw server reply, written by doInBackground and read by onPostExecute; it stays null if
         * the request throws.
         */
        String response;

        public SharePhotoTask(Context context, ProgressDialog dialog, String token, String deviceId,
                String content, String image) {
            super();
            this.context = context;
            this.dialog = dialog;
            this.token = token;
            this.content = content;
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("\u6b63\u5728\u53d1\u8868\u8bf4\u8bf4");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The dialog cannot be cancelled, so a back press instead opens a two-button prompt:
            // the negative choice finishes the activity without stopping the task, and the
            // positive one does nothing.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        Log.i("test3 keyCode==KEYCODE_BACK", "keyCode=" + keyCode);
                        DialogUtil.showInfoDialog2(PostEssayActivity.this,
                                getString(R.string.tip_title),
                                getString(R.string.dialog_builder_msg_post_essay),
                                getString(R.string.dialog_builder_positive_post_essay),
                                getString(R.string.dialog_builder_negative_post_essay),
                                new DialogUtil.OnClickMyDialogListener2() {

                                    @Override
                                    public void onClickMyPositiveDialogListener() {
                                    }

                                    @Override
                                    public void onClickMyNegativeDialogListener() {
                                        finish();
                                    }

                                });
                    }
                    // Returning false leaves the key unconsumed; the dialog still stays open
                    // because it is not cancelable.
                    return false;
                }

            });
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String contentList = "";
            // content_list gets one of two fixed codes, chosen by whether any photos are listed.
            if (uploadFiles.size() > 0) {
                contentList = "011";
            } else {
                contentList = "001";
            }

            Map<String, String> paramters = getPostEssayParameter(token, deviceId, content,
                    contentList);

            String url = "https://api3.essayhost.example/rest/index.php";
            ImageUpload imageUpload = null;
            try {
                // With photos, the zip at image is sent as the "attachment" part of a multipart
                // request carrying the fields; without photos, the fields are sent as a JSON body.
                if (uploadFiles.size() > 0) {
                    imageUpload = new ImageUpload();
                    response = imageUpload.postZip(url, paramters, image, "attachment");
                } else {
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each dialog is dismissed only while the activity is not finishing.
            if (dialog != null && dialog.isShowing()) {
                if (PostEssayActivity.this != null && !PostEssayActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
            if (mDialog != null && mDialog.isShowing() && PostEssayActivity.this != null
                    && !PostEssayActivity.this.isFinishing()) {
                mDialog.dismiss();
            }
            ObjectMapper mapper = new ObjectMapper();
            try {
                if (response != null && !response.equals("")) {
                    BaseStruct struct = mapper.readValue(response, BaseStruct.class);
                    // Boolean.valueOf returns true only for "true", ignoring case; any other
                    // value, including null, counts as failure.
                    boolean success = Boolean.valueOf(struct.getSuccess());
                    if (success) {
                        Toast.makeText(PostEssayActivity.this,
                                context.getString(R.string.post_essay_success), Toast.LENGTH_SHORT)
                                .show();
                        // 重置清除缓存时间
                        MainPageActivity.lLastClearCacheTime = 0;
                        // Success deletes everything in the temp folder, including the zip and the
                        // resized photos.
                        if (fileDir != null && fileDir.exists()) {
                            Storage.delAllFile(fileDir.getAbsolutePath());
                        }

                        // 友盟统计事件
                        Map<String, String> map_ekv = new HashMap<String, String>();
                        if (uploadFiles.size() > 0) {
                            map_ekv.put("is_hasimage", "1");
                        } else {
                            map_ekv.put("is_hasimage", "0");
                        }
                        String userId = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                                .getString("user_id", "");
                        map_ekv.put("user_id", userId);
                        MobclickAgent.onEvent(context, "postessay_event", map_ekv);
                        finish();
                    } else {
                        // 发表失败dialog
                        if (context != null && !((Activity) context).isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                    R.style.MyHoloDialog);
                            // For the special error code, the dialog shows a fixed message and its
                            // OK button opens the login screen; otherwise it shows the server's
                            // error description.
                            if (checkToken(struct.getError_code())) {
                                builder.setTitle(R.string.tip_title);
                                builder.setMessage(R.string.tip_content);
                            } else {
                                builder.setTitle(R.string.tip_title);
                                builder.setMessage("" + struct.getError_des());
                            }
                            builder.setPositiveButton(context.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                final int which) {
                                            if (checkToken(struct.getError_code())) {
                                                Intent intent = new Intent(PostEssayActivity.this,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                            builder.create().show();
                        }
                        // Resets the counter so that submit works again after a rejected post.
                        nUpLoadCout = 0;
                        return;
                    }
                } else {
                    // A missing or empty response shows a network error dialog and re-enables
                    // submit.
                    try {
                        if (PostEssayActivity.this != null) {
                            DialogUtil.showInfoDialogSimple(PostEssayActivity.this,
                                    getString(R.string.tip_title), getString(R.string.net_error));
                        }
                    } catch (Exception e) {
                    }

                    nUpLoadCout = 0;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
