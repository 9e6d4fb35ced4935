/*
 * Phone-number login screen: the user picks a country code, types a number and a password, and
 * SignInTask posts them to the server in the background. On success the task stores the token and
 * profile in the "settings" preferences and in MyApplication, sends a "com.fenbenex.login_success"
 * broadcast and finishes with a result code mirrored from the "code" extra read in initData. Two
 * flags kept by the text watchers decide the tint of the login text. The other buttons open
 * registration, password retrieval, the country list or account login, and onActivityResult closes
 * this screen when those report success.
 */
package com.fenbenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.myinfo.UserInfo;
import com.fenbenex.bean.personal.GenSignIn;
import com.fenbenex.bean.personal.SignUpStruct;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;
import com.fenbenex.utils.DtoUtils;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.Utils;

import java.io.IOException;

public class LoginByTelNumActivity extends UmengCoutingBaseActivity implements
        View.OnClickListener, Constants {

    private static final String TAG = "LoginActivity";

    private EditText etLoginAccount;
    private EditText etLoginPassword;
    private TextView tvLogin;
    private Button btnLoginByAccount;
    private Button btnBack;
    private Button btnLoginForget;
    private TextView tvLoginRegister;
    private ProgressDialog dialog;
    private SharedPreferences settings;
    private String username;
    private MyApplication app;
    /**
     * Read from the "code" extra and echoed back through setResult after a successful login;
     * values other than 0, 1, 2, 4, 7 and 8 make no setResult call and leave the screen open.
     */
    private int intentCode;// 判断原来的Activity

    private Button btnLoginMethod;//切换登录方式

    private TextView tvCountryName;//国家或城市名称
    private EditText etCountryCode;//国家或城市代码
    private LinearLayout llCountry;//选择国家
    /**
     * Request code for CountryListActivity; its RESULT_OK reply fills the country name and code
     * views.
     */
    public static final int REQUEST_CODE = 10;//国家选择return's code
    /**
     * onActivityResult acts on this value only when both the request code and the result code
     * equal 222.
     */
    public static final int REGISTER_CODE = 222;
    private boolean bFind = true;
    private Platform weibo;

    private InputMethodManager imm;
    /**
     * Both flags start true, so the login text keeps its inactive color until each field has seen
     * non-blank input.
     */
    private boolean isAccountNull=true;
    private boolean isPasswordNull=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_tel_num_activity);
        app = (MyApplication) getApplication();
        // Kept so login() can hide the soft keyboard before the request starts.
        imm = (InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);
        initData();
        initComponent();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no extra the code stays 0, which the success path maps to RESULT_OK.
            intentCode = intent.getIntExtra("code", 0);
        }
        // Same preferences file that SignInTask writes the token and profile into.
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 初始化控件
     */
    private void initComponent() {
        dialog = new ProgressDialog(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tvLogin = (TextView) findViewById(R.id.btnLogin);
        tvLogin.setOnClickListener(this);
        tvLoginRegister = (TextView) findViewById(R.id.btnLoginRegister);
        tvLoginRegister.setOnClickListener(this);
        btnLoginByAccount = (Button) findViewById(R.id.btnLoginByAccount);
        btnLoginByAccount.setOnClickListener(this);
        btnLoginForget = (Button) findViewById(R.id.btnLoginForget);// 忘记密码选项按钮
        btnLoginForget.setOnClickListener(this);
        etLoginAccount = (EditText) findViewById(R.id.etLoginAccount);// 用户名
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);// 密码
        btnLoginMethod = (Button)findViewById(R.id.btn_login_method_change);
        btnLoginMethod.setOnClickListener(this);
        llCountry = (LinearLayout)findViewById(R.id.ll_country);
        llCountry.setOnClickListener(this);

        tvCountryName = (TextView)findViewById(R.id.tv_country);
        etCountryCode = (EditText)findViewById(R.id.et_country_code);

        // Tracks whether the account is blank; the active color is applied only when both fields
        // are non-blank, and blanking either field resets the color.
        etLoginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // toString() on the CharSequence gives a string, so in practice only the
                // trimmed-empty test decides; whitespace-only input counts as empty, matching the
                // trim in checkField.
                if (s.toString()==null||s.toString().trim().equals("")){
                    isAccountNull=true;
                    tvLogin.setTextColor(Color.parseColor("#666666"));
                }else{
                    isAccountNull=false;
                    // For example, typing into the account while the password is still blank sets
                    // isAccountNull false but leaves the color unchanged, because isPasswordNull
                    // is still true.
                    if(!isAccountNull&&!isPasswordNull){
                        ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
                        tvLogin.setTextColor(csl);
                    }

                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirror of the account watcher for the password field; it shares the same two flags.
        etLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString()==null||s.toString().trim().equals("")){
                    isPasswordNull=true;
                    tvLogin.setTextColor(Color.parseColor("#666666"));
                }else{
                    isPasswordNull=false;
                    if(!isAccountNull&&!isPasswordNull){
                        ColorStateList csl = getResources().getColorStateList(R.color.click_text_ff6551);
                        tvLogin.setTextColor(csl);
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shared by the back button, the account-login button and the hardware back key so all three
     * play the same push-up animation.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * 登录
     */
    private void login(View v) {
        // Checks run in order: network first, then the two fields, and only then the keyboard is
        // hidden and the task started.
        if (NetState.isConnect(this)) {
            // 检查登录信息
            boolean result = checkField();
            if (result) {

                if(imm.isActive()){
                    // The clicked view's window token is used, so the keyboard of this window is
                    // the one dismissed.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // The task reads the fields itself in doInBackground, so nothing is passed to
                // execute.
                new SignInTask().execute((Void) null);

            }
        } else {
            Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册
     */
    private void register() {
        Intent intent = new Intent(this, SignupSFActivity.class);
        // Request code 11 is shared with forgetTelPass and the login-method switch; any RESULT_OK
        // reply under 11 finishes this screen.
        startActivityForResult(intent, 11);
    }

    /**
     * 忘记密码
     */
    private void forget() {
        Intent intent = new Intent(this, RetrievePasswordByTelActivity.class);
        // Started without a result, so returning from this route never closes the login screen.
        startActivity(intent);
    }

    /**
     * 忘记密码
     */
    private void forgetTelPass() {
        Intent intent = new Intent(this, RetrievePasswordByTelActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * 检查登录字段是否为空
     */
    private boolean checkField() {
        // Both values are trimmed, so a password of only spaces is treated as empty.
        String username = etLoginAccount.getText().toString().trim();
        String password = etLoginPassword.getText().toString().trim();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyHoloDialog);
        builder.setTitle("提示");
        boolean result = true;
        // The phone number is checked first; when both are empty only the phone-number message is
        // shown.
        if (username.length() == 0) {
            result = false;
            builder.setMessage("手机号不能为空");
        } else if (password.length() == 0) {
            result = false;
            builder.setMessage("密码不能为空");
        }
        if (!result) {
            // The listener has no body; pressing the button only closes the dialog, and the user
            // stays on the form.
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                back();
                break;
            case R.id.btnLoginRegister:// 注册
                register();
                break;
            case R.id.btnLogin:// 登录
                login(v);
                break;
            case R.id.btnLoginForget:// 忘记密码
                // Opens a bottom sheet that offers the email and phone retrieval routes.
                getRiseUpDialog(LoginByTelNumActivity.this);
                break;
            case R.id.ll_country:// 选择国家
                Intent intent = new Intent(LoginByTelNumActivity.this, CountryListActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btnLoginByAccount:// 用户名/邮箱登录
                // Finishing returns to the screen that opened this one, the email/account login.
                back();//返回邮箱登录
                break;
            case R.id.btn_login_method_change:// 切换登录方式
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // Started with request 11, so a RESULT_OK from LoginActivity also closes this
                // screen with RESULT_OK.
                startActivityForResult(loginIntent, 11);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the key-down of BACK is caught and consumed, so the default back handling never
        // runs and back() plays its own animation.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration success: when the "success" extra is true, the caller gets intentCode as
        // the result and this screen closes.
        if (resultCode == REGISTER_CODE && requestCode == REGISTER_CODE) {
            if (data != null && data.getBooleanExtra("success", false)) {
                if (intentCode == 0) {
                    setResult(0);
                    finish();
                } else if (intentCode == 1) {
                    setResult(1);
                    finish();
                } else if (intentCode == 2) {
                    setResult(2);
                    finish();
                } else if (intentCode == 4) {
                    setResult(4);
                    finish();
                } else if (intentCode == 7) {
                    setResult(7);
                    finish();
                } else if (intentCode == 8) {
                    setResult(8);
                    finish();
                }
            }
        }

        // Country picker reply: the chosen name and code are copied into the views that SignInTask
        // later reads.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {// 国家
            if(data!=null){

                Log.i("test onActivityResult", "3");
                String countryName = data.getStringExtra("country_name");
                String countryCode = data.getStringExtra("country_code");
                tvCountryName.setText(countryName);
                etCountryCode.setText(countryCode + "");
                Log.i("test onActivityResult", "countryName=" + countryName);
                Log.i("test onActivityResult", "countryCode=" + countryCode);
            }
            Log.i("test onActivityResult", "4");
        }
        Log.i("test loginbytel   resulcode=",resultCode+"");
        Log.i("test loginbytel   requestCode=",requestCode+"");
        // Any activity started with request 11 that returns RESULT_OK ends this screen with
        // RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 11){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 将条形码上传给服务器，对条形码和用户进行关联
     */
    private void associateBarcodeToUser(final String token, final String deviceId) {
        // Runs on a plain thread with no callback; the server's reply is ignored, so a failure
        // here does not affect the login flow.
        new Thread() {
            public void run() {
                // The token and device id are placed directly into the query string of the GET
                // request.
                String url = "http://api.app.example/rest/index.php?ac=associateBarcodeToUser&token="
                        + token + "&deviceId=" + deviceId + "";
                HttpUrlConnectionUtils.get(url, "");
            }
        }.start();
    }

    /**
     * 登录任务
     */
    private class SignInTask extends AsyncTask<Void, Void, Void> {

        /**
         * genSignIn is the request body and response is the raw reply, passed from the background
         * step to onPostExecute.
         */
        private GenSignIn genSignIn;
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity's shared ProgressDialog, which onPostExecute dismisses before
            // handling the reply.
            dialog.setMessage("正在登录，请稍候");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("access------","进入");
            // The login id joins the country code and the number with a dash, e.g. code "1" and
            // number "5550100" give "1-5550100". It is stored in the shared username field, which
            // onPostExecute may overwrite.
            username = etCountryCode.getText().toString().trim() +"-"+  etLoginAccount.getText().toString().trim();
            String password = etLoginPassword.getText().toString().trim();
            genSignIn = new GenSignIn();
            genSignIn.setAc("user_login");
            // Password and login id both pass through DtoUtils.toEncode before being serialized to
            // JSON with type 1.
            genSignIn.setPassword(DtoUtils.toEncode(password));
            genSignIn.setLogin_id(DtoUtils.toEncode(username));
            genSignIn.setType(1);
            String genSignInJson = JsonUtils.genJson(genSignIn);
            try {
                // On IOException response stays null, which onPostExecute reports with the
                // no-network toast.
                response = HttpUrlConnectionUtils.post("http://api.app.example/rest/index.php", genSignInJson, "application/json;charset=UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null or empty reply is treated as a network problem rather than a login failure.
            if (response != null && !response.equals("")) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    SignUpStruct signUpStruct = objectMapper.readValue(response, SignUpStruct.class);
                    String strCode = signUpStruct.getSuccess();
                    // Boolean.valueOf is true only for "true" ignoring case; any other value,
                    // including null, takes the failure branch.
                    Boolean bSuccess = Boolean.valueOf(strCode);
                    // 从响应报文中获取全部信息，进行处理
                    if (bSuccess) {
                        String token = signUpStruct.getToken();
                        String uid = "";
                        String avatar = "";
                        String mobile = "";
                        // Defaults used when the reply has no user_info: empty uid, avatar and
                        // mobile, gender 2, and username keeps the composed "code-number" string.
                        int gender = 2;
                        UserInfo userInfo = signUpStruct.getUser_info();
                        if (userInfo != null) {
                            username = userInfo.getUser_name();
                            uid = userInfo.getUser_id() + "";
                            avatar = userInfo.getUser_avatar();
                            gender = userInfo.getGender();
                            mobile = userInfo.getMobile_num();
                        }

                        Log.d("LoginUid", "uid=" + uid);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("user_id", uid + "");
                        editor.putString("username", username);
                        editor.putString("avatar", avatar);
                        editor.putString("token", token);
                        // Cleared so later code reading this preference treats the new token as
                        // valid.
                        editor.putBoolean("token_expired", false);// 设置Token未失效
                        editor.putInt("gender", gender);
                        editor.putString("user_mobile", mobile);
                        // commit() writes synchronously, so the preferences are saved before the
                        // application object and the broadcast are updated.
                        editor.commit();
                        app.setToken(token);
                        app.setUserInfo(userInfo);
                        associateBarcodeToUser(token, MyApplication.deviceId);

                        Intent intent = new Intent();
                        intent.setAction("com.fenbenex.login_success");
                        sendBroadcast(intent);

                        // The result mirrors intentCode, except that 0 is reported as RESULT_OK.
                        if (intentCode == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (intentCode == 1) {
                            setResult(1);
                            finish();
                        } else if (intentCode == 2) {
                            setResult(2);
                            finish();
                        } else if (intentCode == 4) {
                            setResult(4);
                            finish();
                        } else if (intentCode == 7) {
                            setResult(7);
                            finish();
                        } else if (intentCode == 8) {
                            setResult(8);
                            finish();
                        }
                    } else {
                        Log.i("登录失败", signUpStruct.getError_code());
                        // The server's error description goes through Utils.parseCode to produce
                        // the text shown in the dialog.
                        String strError = Utils.parseCode(LoginByTelNumActivity.this,
                                signUpStruct.getError_des());
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                LoginByTelNumActivity.this, R.style.MyHoloDialog);
                        builder.setTitle("登录失败");
                        builder.setMessage(strError);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.create().show();
                    }
                } catch (JsonParseException e) {
                    // An unparsable reply opens MyDialog's info dialog, a mapping error shows a
                    // short failure toast, and any other IOException is only logged.
                    MyDialog.showInfoDialog(LoginByTelNumActivity.this);
                    Log.d(TAG,"维护response=" + response);
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    Toast.makeText(LoginByTelNumActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginByTelNumActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 弹框  选择忘记密码
     * @param context
     * @return
     */
    private Dialog getRiseUpDialog(Context context) {
        // This local dialog hides the activity's ProgressDialog field inside this method.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_forget_password);
        Window window = dialog.getWindow();

        // 设置窗口宽度为充满全屏
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置窗口位置在底部
        window.setGravity(Gravity.BOTTOM);

        // 设置窗口进入和退出动画效果
        window.setWindowAnimations(R.style.rise_up);

        // Shown before the option views are looked up; both lookups go through the dialog's
        // content set above.
        dialog.show();

        LinearLayout llFromEmail = (LinearLayout) dialog.findViewById(R.id.ll_from_email);
        llFromEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Email route: starts retrieval without a result and then dismisses the sheet.
                forget();
                dialog.dismiss();
            }
        });

        LinearLayout llFromTel = (LinearLayout) dialog.findViewById(R.id.ll_from_tel);
        llFromTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Phone route: starts retrieval with request 11, so a RESULT_OK reply also closes
                // the login screen.
                forgetTelPass();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
