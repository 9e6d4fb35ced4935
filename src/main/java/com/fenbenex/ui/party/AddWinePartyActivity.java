/*
 * Collects a new party event from a form (name, description, start and end times, location,
 * payment and wine choices, and one or more cropped photos), then either opens a preview screen
 * or, after a confirm dialog, zips the photos and posts everything to a server. Every input path
 * ends in setPreviewEnable(checkField()), so the preview action's colour follows the form: text
 * watchers, pickers, option taps and activity results all call it. Photos flow from camera or
 * album through compressionPhoto2, then ImageClipActivity, then addPhoto. Their bare file names
 * are kept in mUpPhotoFileNames, inside a shared temp directory on external storage. Both submit
 * actions first require a stored, non-expired token and otherwise open LoginActivity.
 */
package com.fenbenex.ui.party;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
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
 * 申办活动主界面
 *
 */
public class AddWinePartyActivity extends BaseActivity implements OnClickListener {

    /** 从照相机中获取图片 */
    private static final int INTENT_FROM_CAMERA = 0X000b;

    /** 从相册中获取图片 */
    private static final int INTENT_FROM_PHOTO_ALBUM = 0X000c;

    /** 获取地理位置代码 */
    public static final int REQUEST_CODE_GET_LOCATION = 0x000d;

    /** 预览代码 */
    public static final int REQUEST_CODE_PREVIEW = 0x000e;

    /** 照片裁剪 */
    public static final int REQUEST_CODE_IMAGE_CLIP = 0x000f;

    /**
     * Shared temp directory below the external storage root. compressionPhoto2 writes its JPEGs
     * here, getEventDetail and sharedPhoto resolve stored photo names against it, the upload zip
     * is created here, and onDestroy hands it to Storage.delAllFile.
     */
    private static final String path = "/fenbenex/temp/";

    private TextView tvTitle;
    private Button btnBack;
    private Button btnOk;
    private TextView tvOK;

    private TextView tvCostMode1;
    private TextView tvCostMode2;
    private TextView tvCostMode3;
    private TextView tvWithWineMode1; // 带酒
    private TextView tvWithWineMode2; // 不带
    private TextView tvWithWineMode3; // 都可以
    private LinearLayout llStartTime;
    private LinearLayout llEndTime;
    private LinearLayout llLocation;
    private LinearLayout llPhotoList;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private ImageView ivAddPhoto;
    private TextView tvSelectLocation;
    private EditText edtPartyName;
    private EditText edtPartyDescript;
    private ScrollView scroContainer;

    /**
     * Event coordinates from the location picker, 0 until a place is chosen. checkField never
     * tests them, only the displayed address text, so an address with zero coordinates still
     * passes.
     */
    private double dLatiude = 0;
    private double dLongitude = 0;
    private String strAddress = "";
    /**
     * Filled only when the location picker supplies DianPingInfo, otherwise empty. getEventDetail
     * sends it as address_mark for the preview.
     */
    private String strBusinessName = "";

    /**
     * Kept so the last picker reply stays available; mDianPingInfo holds its inner DianPingInfo,
     * or null when the reply had none.
     */
    private DPAndBdInfo mDpAndBdInfo;
    private DianPingInfo mDianPingInfo;

    /**
     * Not reassigned anywhere in this class, so both the preview and the upload always send type
     * 1.
     */
    private int nType = 1; // 活动类型,1=party,2=visit
    /**
     * -1 means no choice yet. getCostMode sets 1, 2 or 3, and checkField rejects any negative
     * value.
     */
    private int nPaymentType = -1; // 付款类型
    /**
     * -1 means no choice yet. getWithWineMode sets 1, 0 or 2, so 0 is a valid choice and only a
     * negative value fails checkField.
     */
    private int nBringWine = -1; // 是否带酒,1=需要,0=不需要,2=都可以
    private TextView tvBottomTip2;
    private TextView tvBottomTip4;

    private SharedPreferences mSettings;

    /**
     * Cached session token. Each submit tap refreshes it from preferences, and getUpLoadParameter
     * sends it.
     */
    private String strtoken;

    /**
     * Start date-time with a 1-based month. bindData seeds these with the current moment, the
     * start dialog's OK button commits them, and the end dialog is seeded from them.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    private int nHour;
    private int nMinute;

    /**
     * End date-time with a 1-based month. These are overwritten with the start values every time
     * the end dialog opens, and only the end dialog's OK button changes them otherwise.
     */
    private int nEndYear;
    private int nEndMonth;
    private int nEndDay;
    private int nEndHour;
    private int nEndMinute;

    /**
     * Bare file names of the accepted photos, in the order they were added. Each photo row's tag
     * holds its entry so deletion can remove it. The list drives checkField's photo rule, the
     * preview's pics and the upload zip.
     */
    private ArrayList<String> mUpPhotoFileNames = new ArrayList<String>();

    /**
     * Order matters: initData loads mSettings before any handler reads the token, and initView
     * must find every view before bindData writes the tip texts into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wine_party);

        initData();
        initView();
        bindData();
    }

    /***
     * 初始化参数
     */
    private void initData() {
        // Creates the shared temp directory up front, because compressionPhoto2, getEventDetail
        // and sharedPhoto all build file paths inside it.
        File fileDir = new File(Environment.getExternalStorageDirectory() + path);
        if (!fileDir.exists())
            fileDir.mkdirs();

        // The token read here is only a first copy. Both submit actions in onClick reread token
        // and token_expired from these same preferences, so a login finished in LoginActivity
        // counts on the next tap.
        mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        strtoken = mSettings.getString("token", "");
    }

    /***
     * 初始化控件
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnOk = (Button) findViewById(R.id.btn_ok);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvOK = (TextView) findViewById(R.id.tv_ok);

        tvCostMode1 = (TextView) findViewById(R.id.tv_party_cost_body_1);
        tvCostMode2 = (TextView) findViewById(R.id.tv_party_cost_body_2);
        tvCostMode3 = (TextView) findViewById(R.id.tv_party_cost_body_3);
        tvWithWineMode1 = (TextView) findViewById(R.id.tv_party_with_wine_body_1); // 带酒
        tvWithWineMode2 = (TextView) findViewById(R.id.tv_party_with_wine_body_2); // 不带
        tvWithWineMode3 = (TextView) findViewById(R.id.tv_party_with_wine_body_3); // 都可以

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
        scroContainer = (ScrollView) findViewById(R.id.scro_container);

        tvBottomTip2 = (TextView) findViewById(R.id.tv_tip_2);
        tvBottomTip4 = (TextView) findViewById(R.id.tv_tip_4);

        ImageViewUtil.initImageView(ivAddPhoto);

        // This activity is the single click listener and onClick dispatches on view id. The two
        // EditTexts are registered too, but onClick has no case for their ids, so tapping them
        // does nothing extra.
        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        tvOK.setOnClickListener(this);
        tvCostMode1.setOnClickListener(this);
        tvCostMode2.setOnClickListener(this);
        tvCostMode3.setOnClickListener(this);
        tvWithWineMode1.setOnClickListener(this);
        tvWithWineMode2.setOnClickListener(this);
        tvWithWineMode3.setOnClickListener(this);
        llStartTime.setOnClickListener(this);
        llEndTime.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        ivAddPhoto.setOnClickListener(this);
        edtPartyName.setOnClickListener(this);
        edtPartyDescript.setOnClickListener(this);
        
        tvTitle.setText(getString(R.string.add_wine_party_title));
        btnOk.setBackgroundResource(R.drawable.btn_add_wine_party_ok_selector);

        // Both watchers rerun checkField on every keystroke so the preview colour follows typing.
        // Each run also parses both time texts through timeToSecond.
        edtPartyName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                setPreviewEnable(checkField());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edtPartyDescript.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setPreviewEnable(checkField());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /***
     * 数据绑定
     */
    private void bindData() {
        // Calendar.MONTH is 0-based, so 1 is added here and subtracted again when the DatePicker
        // is initialised. For example, a Calendar month of 2 is stored as 3 and shown as "03".
        Calendar calendar = Calendar.getInstance();

        nYear = calendar.get(Calendar.YEAR);
        nMonth = calendar.get(Calendar.MONTH) + 1;
        nDay = calendar.get(Calendar.DAY_OF_MONTH);
        nHour = calendar.get(Calendar.HOUR_OF_DAY);
        nMinute = calendar.get(Calendar.MINUTE);

        // Each tip is emptied first so the TextSpanUtil calls build it from scratch: plain text, a
        // clickable span, then (for tip 2) more plain text. The touch listener is set alongside so
        // the span can react to taps.
        tvBottomTip2.setText("");
        tvBottomTip2.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
        TextSpanUtil.addNormalText(tvBottomTip2, getString(R.string.add_party_tip_2_0));
        TextSpanUtil.addClickableSpan(new MyClickableSpan(this, getString(R.string.add_party_tip_2_1),
                3), tvBottomTip2, getString(R.string.add_party_tip_2_1));
        TextSpanUtil.addNormalText(tvBottomTip2, getString(R.string.add_party_tip_2_3));

        tvBottomTip4.setText("");
        tvBottomTip4.setOnTouchListener(new ClickableTextViewOnTouchListener(false));
        TextSpanUtil.addNormalText(tvBottomTip4, getString(R.string.add_party_tip_4_0));
        TextSpanUtil.addClickableSpan(new MyClickableSpan(this, getString(R.string.add_party_tip_4_1),
                2), tvBottomTip4, getString(R.string.add_party_tip_4_1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed reply is dropped here, including a cancelled crop; a compressed
        // copy already written for that crop stays in the temp directory.
        if (resultCode != RESULT_OK)
            return;
        String filePath = "";
        switch (requestCode) {
        case INTENT_FROM_CAMERA:
            // 拍照

            File mCurrentPhotoFile = SelectPhoto.getmCurrentPhotoFile();

            // A camera shot is used only if SelectPhoto's file exists with non-zero length. It is
            // downscaled and rotated by compressionPhoto2, and only a non-empty result path goes
            // on to ImageClipActivity with a 5:4 width-to-height ratio. The crop reply returns as
            // REQUEST_CODE_IMAGE_CLIP.
            if (mCurrentPhotoFile != null && mCurrentPhotoFile.length() > 0) {
                filePath = compressionPhoto2(mCurrentPhotoFile.getAbsolutePath());
                if (filePath != null && !filePath.equals("")) {
                    Intent intent = new Intent(AddWinePartyActivity.this, ImageClipActivity.class);
                    intent.putExtra("file_path", filePath);
                    intent.putExtra("width_radio", 5);
                    intent.putExtra("height_radio", 4);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
                }
            }
            break;

        case INTENT_FROM_PHOTO_ALBUM:
            // 相册选择
            if (data != null) {
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. A null cursor, a missing column or an empty result each throws inside
                // the try and leaves picPath null, so nothing further happens. The finally block
                // closes the cursor whichever way the lookup ends.
                String[] proj = { MediaStore.Images.Media.DATA };
                // 查询多媒体数据库
                Cursor cursor = null;
                String picPath;
                try {
                    cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                    // 获得用户选择的图片的索引值
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst(); // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    // 最后根据索引值获取图片路径
                    picPath = cursor.getString(column_index);
                } catch (Exception e) {
                    picPath = null;
                } finally {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();

                }
                // Same compress-then-crop path as the camera case, so photos from either source
                // reach addPhoto only through the crop reply.
                if (picPath != null) {
                    filePath = compressionPhoto2(picPath);
                    if (filePath != null && !filePath.equals("")) {
                        Intent intent = new Intent(AddWinePartyActivity.this, ImageClipActivity.class);
                        intent.putExtra("file_path", filePath);
                        intent.putExtra("width_radio", 5);
                        intent.putExtra("height_radio", 4);
                        startActivityForResult(intent, REQUEST_CODE_IMAGE_CLIP);
                    }
                }
            }
            break;

        case REQUEST_CODE_GET_LOCATION:
            if (data != null) {
                mDpAndBdInfo = (DPAndBdInfo) data.getSerializableExtra("dp_bd_info");
                // When DianPingInfo is present, the place name and details come from it. Otherwise
                // only raw coordinates and the address are read, and strBusinessName and
                // mDianPingInfo are cleared.
                if (mDpAndBdInfo != null && mDpAndBdInfo.getDianPingInfo() != null) {
                    dLatiude = mDpAndBdInfo.getDianPingInfo().getLatitude();
                    dLongitude = mDpAndBdInfo.getDianPingInfo().getLongitude();
                    strAddress = mDpAndBdInfo.getDianPingInfo().getAddress();
                    strBusinessName = mDpAndBdInfo.getDianPingInfo().getName();
                    mDianPingInfo = mDpAndBdInfo.getDianPingInfo();
                }
                else {
                    // In this fallback, missing extras read as latitude and longitude 0 and a null
                    // address. A null address makes tvSelectLocation empty, so checkField then
                    // fails on location.
                    dLatiude = data.getDoubleExtra("latitude", 0);
                    dLongitude = data.getDoubleExtra("longitude", 0);
                    strAddress = data.getStringExtra("address");
                    strBusinessName = "";
                    mDianPingInfo = null;
                }

                // checkField tests this displayed address text for the location, which is why the
                // check is rerun right after setting it.
                tvSelectLocation.setText(strAddress);
                setPreviewEnable(checkField());
            }
            break;

        // When the preview screen returns OK, this form closes too and reports RESULT_OK to its
        // own caller. Any other result code was already filtered out above, which leaves the form
        // open.
        case REQUEST_CODE_PREVIEW:
            setResult(RESULT_OK);
            finish();
            break;

        case REQUEST_CODE_IMAGE_CLIP:
            if (data != null) {

                // The crop screen replies with the cropped file's path. Only the bare name is
                // recorded, because getEventDetail and sharedPhoto rebuild locations from the temp
                // directory plus that name. The name must be added before addPhoto runs, since
                // addPhoto tags the new row with the list's last entry.
                filePath = data.getStringExtra("file_path");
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
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy of this screen, whether after a successful post, a preview submit
        // or a plain back, and passes the temp directory to Storage.delAllFile.
        File fileDir = new File(Environment.getExternalStorageDirectory() + path);
        if (fileDir.exists())
            Storage.delAllFile(fileDir.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        String strTitle = getString(R.string.dailog_add_party_title);

        switch (v.getId()) {
        case R.id.btn_back:
            finish();

            break;
        case R.id.btn_ok:

            String strName;
            String strTime;

            // Builds the confirm-dialog summary from what is on screen. The two time texts are
            // joined with a line break, and the place is the displayed address rather than the
            // business name.
            strName = "" + edtPartyName.getText();
            strTime = "" + tvStartTime.getText() + "\n" + tvEndTime.getText();
            String strPlace = "" + tvSelectLocation.getText();
            String strCost = "";

            // Maps the stored payment code to its label. A code with no case, such as the initial
            // -1, leaves strCost empty.
            switch (nPaymentType) {
            case 1:
                strCost = getString(R.string.add_party_cost_body_1);
                break;

            case 2:
                strCost = getString(R.string.add_party_cost_body_2);
                break;

            case 3:
                strCost = getString(R.string.add_party_cost_body_3);
                break;

            case 4:
                strCost = getString(R.string.add_party_cost_body_4);
                break;

            case 99:
                strCost = getString(R.string.add_party_cost_body_5);
                break;
                
            default:
                break;
            }

            // Rereads the session on each tap. An empty token or a true token_expired flag opens
            // LoginActivity instead, and the form keeps its state for the user's return. Only a
            // form that passes checkField reaches the confirm dialog.
            strtoken = mSettings.getString("token", "");
            boolean boken_expired_1 = mSettings.getBoolean("token_expired", false);

            if (strtoken.equals("") || boken_expired_1) {

                intent = new Intent(AddWinePartyActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
            else {
                if (checkField())
                    readyToAddParty(strTitle, strName, strTime, strPlace, strCost);
            }

            break;

        case R.id.tv_ok:
            strtoken = mSettings.getString("token", "");
            boolean boken_expired_2 = mSettings.getBoolean("token_expired", false);

            if (strtoken.equals("") || boken_expired_2) {

                intent = new Intent(AddWinePartyActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
            else {
                if (checkField()) {
                    // The preview receives a fully built EventDetail plus the bare photo names,
                    // and its answer returns as REQUEST_CODE_PREVIEW.
                    intent = new Intent(AddWinePartyActivity.this, WinePartyDetailPreviewActivity.class);

                    EventDetail eventDetail = getEventDetail();
                    intent.putExtra("event_detail", eventDetail);
                    intent.putStringArrayListExtra("upload_file_names", mUpPhotoFileNames);
                    startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                    overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
                }
            }

            break;

        case R.id.ll_party_location:

            intent = new Intent(AddWinePartyActivity.this, AddPartyLocationActivity.class);
            startActivityForResult(intent, REQUEST_CODE_GET_LOCATION);
            overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
            break;

        case R.id.ll_party_start_time:

            // Passing true selects the start branch of setDateAndTime, which writes the nYear…
            // fields. The end row passes false, which writes the nEnd… fields.
            setDateAndTime(tvStartTime, true);

            break;

        case R.id.ll_party_end_time:

            setDateAndTime(tvEndTime, false);

            break;

        case R.id.tv_party_cost_body_1:

            // All three payment rows funnel into getCostMode, which picks the option from the same
            // view id. The wine rows below work the same way through getWithWineMode.
            getCostMode(v.getId());
            break;

        case R.id.tv_party_cost_body_2:

            getCostMode(v.getId());

            break;

        case R.id.tv_party_cost_body_3:

            getCostMode(v.getId());

            break;

        case R.id.iv_add_photo:

            // 动态显示对话框
            SelectPhoto.getRiseUpDialog(this, 6);

            break;

        case R.id.tv_party_with_wine_body_1:

            getWithWineMode(v.getId());

            break;

        case R.id.tv_party_with_wine_body_2:

            getWithWineMode(v.getId());

            break;

        case R.id.tv_party_with_wine_body_3:
            getWithWineMode(v.getId());

            break;
        }
    }

    private EventDetail getEventDetail() {
        EventDetail eventDetail = new EventDetail();

        eventDetail.setType(nType);
        eventDetail.setPayment_type(nPaymentType);
        eventDetail.setBring_wine(nBringWine);
        eventDetail.setSubject("" + edtPartyName.getText().toString().trim());
        eventDetail.setAddress("" + strAddress);
        eventDetail.setDescript("" + edtPartyDescript.getText().toString().trim());

        eventDetail.setStart_time(timeToSecond(tvStartTime.getText().toString().trim()));
        eventDetail.setEnd_time(timeToSecond(tvEndTime.getText().toString().trim()));
        eventDetail.setEvent_time(tvStartTime.getText().toString().trim() + " " + getString(R.string.to) + " "
                + tvEndTime.getText().toString().trim());
        
        eventDetail.setEvent_latitude(dLatiude);
        eventDetail.setEvent_longitude(dLongitude);
        eventDetail.setDistance(""); 
        eventDetail.setAddress_mark(strBusinessName);
        eventDetail.setDp_info(mDianPingInfo);
        
        UserInfo userInfo = new UserInfo();

        // user_id is stored as a string and parsed here, so the default "-1" yields id -1, and
        // gender defaults to 2 when unset. A stored id that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        String userId = mSettings.getString("user_id", "-1");
        String userName = mSettings.getString("username", "");
        String userAvatar = mSettings.getString("avatar", "");
        int gender = mSettings.getInt("gender", 2);

        userInfo.setUser_id(Integer.valueOf(userId));
        userInfo.setUser_name(userName);
        userInfo.setUser_avatar(userAvatar);
        userInfo.setGender(gender);

        eventDetail.setCreater(userInfo);

        ArrayList<Photo> pics = new ArrayList<Photo>();
        for (String fileName : mUpPhotoFileNames) {
            Photo pic = new Photo();
            pic.setImage("file://" + Environment.getExternalStorageDirectory() + path + fileName);

            pics.add(pic);
        }

        eventDetail.setPics(pics);

        return eventDetail;
    }

    /***
     * 获取付款方式
     * 
     * @param viewId
     */
    private void getCostMode(int viewId) {
        // Works only after initView has found the views. Before that, the call returns without
        // changing nPaymentType.
        if (tvCostMode1 == null || tvCostMode2 == null || tvCostMode3 == null)
            return;

        Drawable select = getResources().getDrawable(R.drawable.add_wine_party_cost_body_checked);
        Drawable nor = getResources().getDrawable(R.drawable.add_wine_party_cost_body_nor);

        // Exactly one row gets the checked drawable and the other two the normal one, keeping the
        // visuals in step with nPaymentType (1, 2 or 3). An unknown id changes nothing, but the
        // check below still reruns.
        switch (viewId) {
        case R.id.tv_party_cost_body_1:

            tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(select, null, null, null);
            tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);

            nPaymentType = 1;
            break;

        case R.id.tv_party_cost_body_2:

            tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(select, null, null, null);
            tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);

            nPaymentType = 2;
            break;

        case R.id.tv_party_cost_body_3:
            tvCostMode1.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvCostMode2.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvCostMode3.setCompoundDrawablesWithIntrinsicBounds(select, null, null, null);

            nPaymentType = 3;
            break;
        }

        setPreviewEnable(checkField());
    }

    /***
     * 获取酒的携带方式
     * 
     * @param viewId
     */
    private void getWithWineMode(int viewId) {
        if (tvWithWineMode1 == null || tvWithWineMode2 == null || tvWithWineMode3 == null)
            return;

        Drawable select = getResources().getDrawable(R.drawable.add_wine_party_cost_body_checked);
        Drawable nor = getResources().getDrawable(R.drawable.add_wine_party_cost_body_nor);

        // Same one-of-three pattern as getCostMode, with codes 1, 0 and 2. checkField accepts 0
        // because it rejects only negative values.
        switch (viewId) {
        case R.id.tv_party_with_wine_body_1:

            tvWithWineMode1.setCompoundDrawablesWithIntrinsicBounds(select, null, null, null);
            tvWithWineMode2.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvWithWineMode3.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);

            nBringWine = 1;
            break;

        case R.id.tv_party_with_wine_body_2:

            tvWithWineMode1.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvWithWineMode2.setCompoundDrawablesWithIntrinsicBounds(select, null, null, null);
            tvWithWineMode3.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);

            nBringWine = 0;
            break;

        case R.id.tv_party_with_wine_body_3:
            tvWithWineMode1.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvWithWineMode2.setCompoundDrawablesWithIntrinsicBounds(nor, null, null, null);
            tvWithWineMode3.setCompoundDrawablesWithIntrinsicBounds(select, null, null, null);

            nBringWine = 2;
            break;
        }

        setPreviewEnable(checkField());
    }

    /***
     * 给各个时间点赋值
     * 
     * @param textView
     * @param setStartTime
     */
    private void setDateAndTime(final TextView textView, boolean setStartTime) {
        // Builds a date-and-time dialog whose header text always shows both pickers combined.
        // Nothing is committed until OK is pressed, and cancel leaves the row text untouched.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyHoloDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.date_and_time_picker, null);
        final TextView dateAndTime = (TextView) view.findViewById(R.id.tv_date_and_time);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        if (setStartTime) {

            // DatePicker months are 0-based, hence nMonth - 1 here and the + 1 when the picker is
            // read back. Each listener rebuilds the header from both pickers, so changing either
            // one keeps the full date-time shown.
            datePicker.init(nYear, nMonth - 1, nDay, new OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    dateAndTime.setText(year + "-" + changeDateAndTimeFormat(monthOfYear + 1) + "-"
                            + changeDateAndTimeFormat(dayOfMonth) + " "
                            + changeDateAndTimeFormat(timePicker.getCurrentHour()) + ":"
                            + changeDateAndTimeFormat(timePicker.getCurrentMinute()));
                }
            });

            timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    dateAndTime.setText(datePicker.getYear() + "-" + changeDateAndTimeFormat(datePicker.getMonth() + 1) + "-"
                            + changeDateAndTimeFormat(datePicker.getDayOfMonth()) + " "
                            + changeDateAndTimeFormat(timePicker.getCurrentHour()) + ":"
                            + changeDateAndTimeFormat(timePicker.getCurrentMinute()));

                }
            });

            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(nHour);
            timePicker.setCurrentMinute(nMinute);

            // The header is set explicitly after the pickers are positioned, so it shows the
            // stored values before the user touches anything.
            dateAndTime.setText(nYear + "-" + changeDateAndTimeFormat(nMonth) + "-" + changeDateAndTimeFormat(nDay) + " "
                    + changeDateAndTimeFormat(nHour) + ":" + changeDateAndTimeFormat(nMinute));

            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (textView != null) {
                        // Only OK commits. The picker values go into the start fields and the row
                        // text in the yyyy-MM-dd HH:mm form that timeToSecond parses; for example,
                        // hour 9 and minute 5 become "09:05".
                        nYear = datePicker.getYear();
                        nMonth = datePicker.getMonth() + 1;
                        nDay = datePicker.getDayOfMonth();
                        nHour = timePicker.getCurrentHour();
                        nMinute = timePicker.getCurrentMinute();

                        textView.setText(nYear + "-" + changeDateAndTimeFormat(nMonth) + "-" + changeDateAndTimeFormat(nDay) + " "
                                + changeDateAndTimeFormat(nHour) + ":" + changeDateAndTimeFormat(nMinute));
                    }
                    setPreviewEnable(checkField());
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        else {
            // Each time the end dialog opens, the end fields are overwritten with the current
            // start values, so the end pickers always start at the chosen start time rather than
            // the previous end. Cancelling keeps the end row's text, even though these fields have
            // already changed.
            nEndYear = nYear;
            nEndMonth = nMonth;
            nEndDay = nDay;
            nEndHour = nHour;
            nEndMinute = nMinute;
            datePicker.init(nEndYear, nEndMonth - 1, nEndDay, new OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    dateAndTime.setText(year + "-" + changeDateAndTimeFormat(monthOfYear + 1) + "-"
                            + changeDateAndTimeFormat(dayOfMonth) + " "
                            + changeDateAndTimeFormat(timePicker.getCurrentHour()) + ":"
                            + changeDateAndTimeFormat(timePicker.getCurrentMinute()));
                }
            });

            timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    dateAndTime.setText(datePicker.getYear() + "-" + changeDateAndTimeFormat(datePicker.getMonth() + 1) + "-"
                            + changeDateAndTimeFormat(datePicker.getDayOfMonth()) + " "
                            + changeDateAndTimeFormat(timePicker.getCurrentHour()) + ":"
                            + changeDateAndTimeFormat(timePicker.getCurrentMinute()));

                }
            });

            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(nEndHour);
            timePicker.setCurrentMinute(nEndMinute);

            dateAndTime.setText(nEndYear + "-" + changeDateAndTimeFormat(nEndMonth) + "-" + changeDateAndTimeFormat(nEndDay)
                    + " " + changeDateAndTimeFormat(nEndHour) + ":" + changeDateAndTimeFormat(nEndMinute));

            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (textView != null) {
                        // Commits the end value in the same format as the start, so checkField can
                        // compare the two texts through timeToSecond.
                        nEndYear = datePicker.getYear();
                        nEndMonth = datePicker.getMonth() + 1;
                        nEndDay = datePicker.getDayOfMonth();
                        nEndHour = timePicker.getCurrentHour();
                        nEndMinute = timePicker.getCurrentMinute();

                        textView.setText(nEndYear + "-" + changeDateAndTimeFormat(nEndMonth) + "-"
                                + changeDateAndTimeFormat(nEndDay) + " " + changeDateAndTimeFormat(nEndHour) + ":"
                                + changeDateAndTimeFormat(nEndMinute));
                    }
                    setPreviewEnable(checkField());

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.create().show();
    }

    /***
     * 对时间和日期的格式进行处理
     * 
     * @param text
     * @return
     */
    private String changeDateAndTimeFormat(int text) {

        // Zero-pads one-digit values so the text matches the two-digit MM, dd, HH and mm fields: 7
        // becomes "07", and 12 stays "12".
        return text < 10 ? "0" + text : "" + text;
    }

    /**
     * 压缩照片方法
     * 
     * @param filePath
     *            保存到sd卡下的图片的路径
     * @return Bitmap
     */
    @SuppressWarnings("unused")
    private Bitmap compressionPhoto(String filePath) {
        Bitmap bmpPic = null;

        if (filePath == null || filePath.equals(""))
            return bmpPic;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        /*
         * inJustDecodeBounds 如果将此设为true，那么在解码的时候得到的bitmap就为null了，但Options的属性outWidth，
         * outHeight就有值了。这样我们就可以获得图片的原始长宽值。
         */
        opts.inJustDecodeBounds = true;
        /*
         * 1.解码一个图片的bounds到返回的bitmap里，如果一切顺利可以返回null。 设置其它选项
         */
        BitmapFactory.decodeFile(filePath, opts);
        // opts.outWidth opts.outHeight图像的原始宽度和高度
        // 2.根据给定的目标宽度和高度来对图像进行压缩，得到图片的inSampleSize
        int wmRatio = (int) Math.ceil(opts.outWidth / 720f);
        int hmRatio = (int) Math.ceil(opts.outHeight / 1280f);
        if (wmRatio > 1 || hmRatio > 1) { // 如果超过指定大小的话就压缩
            if (wmRatio > hmRatio) {
                opts.inSampleSize = wmRatio;
            }
            else {
                opts.inSampleSize = hmRatio;
            }
        }
        // 3.利用inSampleSize来decode图片
        opts.inJustDecodeBounds = false;
        bmpPic = null;
        bmpPic = BitmapFactory.decodeFile(filePath, opts);

        // 4.检查照片方向,按照正常竖屏,版式不对的转过来矫正
        int angle = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        if (angle > 0)
            matrix.postRotate(angle);
        bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(), bmpPic.getHeight(), matrix, true);

        // 5.存文件到sd卡
        String disName = "p_add_wine_party_photo_" + (llPhotoList.getChildCount() - 1) + UUID.randomUUID() + ".jpg";
        File picFile = new File(Environment.getExternalStorageDirectory() + path + disName);
        Storage.writeBitmapToExternalStorage(picFile, bmpPic);
        mUpPhotoFileNames.add(disName);

        return bmpPic;
    }

    private String compressionPhoto2(String filePath) {
        // Returns "" for an empty input path or an image that cannot be decoded, and otherwise the
        // absolute path of a new JPEG in the temp directory. Both callers treat "" as a reason to
        // skip the crop step.
        String picFilePath = "";
        if (filePath == null || filePath.equals("")) {
            return picFilePath;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        /*
         * inJustDecodeBounds 如果将此设为true，那么在解码的时候得到的bitmap就为null了，但Options的属性outWidth，
         * outHeight就有值了。这样我们就可以获得图片的原始长宽值。
         */
        opts.inJustDecodeBounds = true;
        /*
         * 1.解码一个图片的bounds到返回的bitmap里，如果一切顺利可以返回null。 设置其它选项
         */
        BitmapFactory.decodeFile(filePath, opts);
        // opts.outWidth opts.outHeight图像的原始宽度和高度
        // 2.根据给定的目标宽度和高度来对图像进行压缩，得到图片的inSampleSize
        int wmRatio = (int) Math.ceil(opts.outWidth / 720f);
        int hmRatio = (int) Math.ceil(opts.outHeight / 1280f);
        if (wmRatio > 1 || hmRatio > 1) { // 如果超过指定大小的话就压缩
            if (wmRatio > hmRatio) {
                opts.inSampleSize = wmRatio;
            }
            else {
                opts.inSampleSize = hmRatio;
            }
        }
        // 3.利用inSampleSize来decode图片
        opts.inJustDecodeBounds = false;
        Bitmap bmpPic = null;
        bmpPic = BitmapFactory.decodeFile(filePath, opts);
        // The full decode returning null is the only failure checked here, and it yields "".
        if (bmpPic == null)
            return picFilePath;

        // 4.检查照片方向,按照正常竖屏,版式不对的转过来矫正
        int angle = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // The EXIF orientation tag decides the rotation. Normal, mirrored or missing
            // orientations leave angle at 0, and an EXIF read failure is only logged, so the image
            // is then used unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        if (angle > 0)
            matrix.postRotate(angle);
        bmpPic = Bitmap.createBitmap(bmpPic, 0, 0, bmpPic.getWidth(), bmpPic.getHeight(), matrix, true);

        // 5.存文件到sd卡
        String disName = "p_add_wine_party_photo_" + (llPhotoList.getChildCount() - 1) + UUID.randomUUID() + ".jpg";
        File picFile = new File(Environment.getExternalStorageDirectory() + path + disName);
        Storage.writeBitmapToExternalStorage(picFile, bmpPic, 120);
        // The caller gets the absolute path, but only the bare name survives into
        // mUpPhotoFileNames, taken from the crop reply.
        picFilePath = picFile.getAbsolutePath();
        return picFilePath;
    }

    /***
     * 添加图片
     * 
     * @param filePath
     */
    private void addPhoto(String filePath) {

        // Inflates one photo row and tags it with the newest file name so readyToDelete can remove
        // the matching entry. Inserting at childCount - 1 keeps whichever child was last at the
        // end of the list.
        final View view = LayoutInflater.from(this).inflate(R.layout.item_of_add_wine_party_photo, null);
        view.setTag(mUpPhotoFileNames.get(mUpPhotoFileNames.size() - 1));
        RoundImageView photo = (RoundImageView) view.findViewById(R.id.iv_photo);
        Button delete = (Button) view.findViewById(R.id.btn_del);

        ImageViewUtil.initImageView(photo);
        ImageLoader.getInstance().displayImage("file://" + filePath, photo);
        
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                readyToDelete(view);
            }
        });

        llPhotoList.addView(view, llPhotoList.getChildCount() - 1);
    }

    /***
     * 准备删除图片
     * 
     * @param view
     */
    private void readyToDelete(final View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyHoloDialog);
        builder.setTitle(R.string.tip_title);
        builder.setMessage("" + getString(R.string.delete_the_photo_or_not));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deleting removes both the row and its name from mUpPhotoFileNames, so the photo
                // drops out of the preview and the zip; the file itself stays in the temp
                // directory.
                llPhotoList.removeView(view);

                String filePath = (String) view.getTag();
                mUpPhotoFileNames.remove(filePath);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();

    }

    private long timeToSecond(String dateTime) {
        // Parses yyyy-MM-dd HH:mm in the device's default time zone and returns Unix seconds. A
        // null input gives 0. An unparsable text leaves the Calendar at the current moment, so the
        // result is now in seconds. Parsed values have zero seconds, so two texts one minute apart
        // differ by exactly 60.
        if (dateTime == null)
            return 0;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            c.setTime(sdf.parse(dateTime));

        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return c.getTimeInMillis() / 1000l;
    }

    /***
     * 获取上传参数
     * 
     * @return
     */
    private Map<String, String> getUpLoadParameter() {
        // Builds the event_add form fields: the session token refreshed in onClick just before,
        // the three choice codes, trimmed texts, start and end as Unix seconds, the event
        // coordinates, and values read from static fields on MyApplication. Every value is a
        // string; for example, payment 2 becomes "2" and a latitude of 0 becomes "0.0".
        Map<String, String> paramters = new HashMap<String, String>();

        paramters.put("ac", "event_add");
        paramters.put("token", strtoken);

        paramters.put("type", nType + ""); // 活动类型,1=party,2=visit
        paramters.put("payment_type", nPaymentType + ""); // 付款类型
        paramters.put("bring_wine", nBringWine + ""); // 是否带酒,1=需要,0=不需要,2=都可以

        paramters.put("subject", "" + edtPartyName.getText().toString().trim()); // 活动主题

        paramters.put("address", "" + strAddress); // 地点
        paramters.put("descript", "" + edtPartyDescript.getText().toString().trim()); // 活动描述

        paramters.put("time_start", timeToSecond(tvStartTime.getText().toString().trim()) + ""); // 开始时间
        paramters.put("time_end", timeToSecond(tvEndTime.getText().toString().trim()) + ""); // 结束时间

        paramters.put("event_longitude", dLongitude + "");
        paramters.put("event_latitude", dLatiude + "");
        paramters.put("content_list", "011");

        paramters.put("api_ver", MyApplication.api_ver);
        paramters.put("device_type", "android");
        paramters.put("device_id", MyApplication.deviceId);

        paramters.put("push_token", MyApplication.pushToken);
        // These come from MyApplication rather than from the picked place, which is sent
        // separately as event_longitude and event_latitude.
        paramters.put("longitude", MyApplication.mLongitude + "");
        paramters.put("latitude", MyApplication.mLatitude + "");
        paramters.put("online", MyApplication.nOnline + "");
        paramters.put("device_resolution", MyApplication.screenWidth + "_" + MyApplication.screenHeight);

        return paramters;
    }

    /***
     * 将照片打包并上传
     */
    private void sharedPhoto() {
        // Zips the listed photos from the temp directory into a UUID-named archive there, then
        // starts the upload with that path. The archive is built only when the list is non-empty;
        // on the confirm path, checkField has already required at least one photo.
        String disName = UUID.randomUUID() + ".zip";
        File f = new File(Environment.getExternalStorageDirectory() + path + disName);

        if (mUpPhotoFileNames.size() > 0)
            Compress.zipDirectory(mUpPhotoFileNames, f.getAbsolutePath(), Environment.getExternalStorageDirectory() + path);

        new SharePhotoTask(AddWinePartyActivity.this, f.getAbsolutePath()).execute(new Void[] { null });
    }

    /***
     * 分享图片的异步类
     */
    public class SharePhotoTask extends AsyncTask<Void, Void, Void> implements Constants {

        private static final String TAG = "PostAssayActivity";
        /**
         * The context given is this activity. It owns the progress dialog and the failure alert.
         */
        private Context context;
        private ProgressDialog dialog;
        private String image;
        /**
         * Written in doInBackground and read in onPostExecute. It stays null when the post throws,
         * and onPostExecute treats that like a timeout.
         */
        String response;

        public SharePhotoTask(Context context, String image) {
            this.context = context;
            this.dialog = new ProgressDialog(context);
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread before the background post starts and
            // is dismissed first thing in onPostExecute.
            dialog.setMessage(AddWinePartyActivity.this.getString(R.string.adding_wine_party));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            /** 上传参数 ***/
            Map<String, String> paramters = getUpLoadParameter();

            String url = "https://api.winegathering.example/rest/index.php";

            // Sends the zip at this.image as the attachment field together with the form fields.
            // Any exception is only logged and leaves response null.
            try {
                /** 上传图片和参数 ***/
                response = new ImageUpload().postZip(url, paramters, this.image, "attachment");

            }
            catch (Exception e) {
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
                // There are three outcomes. A success flag shows a toast and closes the form. A
                // parsed failure shows the server's error_des in an alert and keeps the form for
                // editing. An empty or null response, or any parse or mapping failure, shows the
                // same timeout dialog.
                if (response != null && !response.equals("")) {
                    BaseStruct struct = mapper.readValue(response, BaseStruct.class);

                    boolean success = Boolean.valueOf(struct.getSuccess());

                    if (success) {
                        Toast.makeText(AddWinePartyActivity.this, context.getString(R.string.add_wine_party_success), Toast.LENGTH_SHORT)
                                .show();
                        // Finishing here without setResult leaves the caller with RESULT_CANCELED,
                        // unlike the preview path, which sets RESULT_OK before finishing.
                        AddWinePartyActivity.this.finish();
                    }
                    else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.context, R.style.MyHoloDialog);
                        builder.setTitle(R.string.tip_title);
                        builder.setMessage("" + struct.getError_des());
                        builder.setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    }
                }
                else {
                    // timeout error
                    TimeoutErrorDialog.showTimeoutError(AddWinePartyActivity.this);

                }

            }
            catch (JsonParseException e) {
                e.printStackTrace();
                TimeoutErrorDialog.showTimeoutError(AddWinePartyActivity.this);
            }
            catch (JsonMappingException e) {
                e.printStackTrace();
                TimeoutErrorDialog.showTimeoutError(AddWinePartyActivity.this);
            }
            catch (IOException e) {
                e.printStackTrace();
                TimeoutErrorDialog.showTimeoutError(AddWinePartyActivity.this);
            }

        }

    }

    /***
     * 申办活动准备任务
     * 
     * @param title
     * @param name
     * @param time
     * @param location
     * @param cost
     */
    private void readyToAddParty(String title, String name, String time, String location, String cost) {
        // Shows a confirm dialog summarising title, name, time range, place and cost. Only its OK
        // button starts the upload, and it dismisses the dialog before calling sharedPhoto; cancel
        // just closes it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dailog_ready_to_add_party, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dailog_add_party_title);
        TextView tvName = (TextView) view.findViewById(R.id.tv_dailog_add_party_main_body_name);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_dailog_add_party_main_body_time);
        TextView tvLocation = (TextView) view.findViewById(R.id.tv_dailog_add_party_main_body_location);
        TextView tvCost = (TextView) view.findViewById(R.id.tv_dailog_add_party_main_body_cost);
        Button btnCancel = (Button) view.findViewById(R.id.btn_dailog_add_party_cancle);
        Button btnOk = (Button) view.findViewById(R.id.btn_dailog_add_party_ok);

        tvTitle.setText(title);
        tvName.setText(name);
        tvTime.setText(time);
        tvLocation.setText(location);
        tvCost.setText(cost);

        dialog.setContentView(view);

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sharedPhoto();
            }
        });
        dialog.show();
    }

    /***
     * 是否允许预览操作
     * 
     * @param enable
     */
    private void setPreviewEnable(boolean enable) {
        // Only tvOK's text colour changes. It stays clickable in both branches, so a tap still
        // goes through the token and checkField tests in onClick, which decide whether the preview
        // opens.
        ColorStateList csl;
        if (enable) {
            csl = getResources().getColorStateList(R.color.click_text_gray);
            tvOK.setTextColor(csl);
            tvOK.setClickable(true);
        }
        else {
            csl = getResources().getColorStateList(R.color.click_text_unable);
            tvOK.setTextColor(csl);
            tvOK.setClickable(true);
        }
    }

    /***
     * 验证字段,所有输入框是否有有效值
     * 
     * @return
     */
    private boolean checkField() {
        // The single validity rule behind the preview colour, the preview action and the confirm
        // path. It needs a non-empty name, location text, both time texts and description; an end
        // strictly later than the start; payment and wine choices made; and at least one photo.
        // Equal start and end texts give equal seconds and fail, while a wine choice of 0 passes.
        String title = edtPartyName.getText().toString().trim();
        String location = tvSelectLocation.getText().toString().trim();

        String startTime = tvStartTime.getText().toString().trim();
        String endTime = tvEndTime.getText().toString().trim();

        String descript = edtPartyDescript.getText().toString().trim();

        if (title.equals("") || location.equals("") || startTime.equals("") || endTime.equals("")
                || !(timeToSecond(endTime) > timeToSecond(startTime)) || 
                nPaymentType < 0 || 
                nBringWine < 0 ||
                mUpPhotoFileNames == null || mUpPhotoFileNames.size() == 0 ||  
                descript.equals("")) {
            return false;
        }
        else {
            return true;
        }
    }
    
}
