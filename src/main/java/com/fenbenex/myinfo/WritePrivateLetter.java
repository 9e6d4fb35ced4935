/*
 * Lets the user write a private message to the user passed in the launching intent and submit it
 * to the server. onCreate reads the saved token and the recipient, and initComponent fills the
 * recipient name field. Tapping submit hides the keyboard and runs SendMessageTask. The task shows
 * a progress dialog, posts a JSON request off the UI thread, then handles the reply on the UI
 * thread. Success closes the screen; failure shows an error dialog, and when checkToken matches
 * the error code that dialog leads to LoginActivity.
 */
package com.fenbenex.myinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.User;
import com.fenbenex.bean.gen.SendMessagePar;
import com.fenbenex.constants.Constants;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.Utils;

import java.io.IOException;

public class WritePrivateLetter extends BaseActivity implements View.OnClickListener,
        Constants {

    @SuppressWarnings("unused")
    private static final String TAG = "WritePrivateLetter";
    private MyApplication app;

    // 状态码：注销成功
    protected static final int LOGOUT_SUCCESSFUL = 11;

    protected static final int WHAT_DOWNLOAD_IMAGE = 10;

    // 连接超时
    protected static final int CONNECTION_TIME_OUT = 3;

    private User user;
    private String token;


    private EditText etUsername;
    private EditText etContent;
    private Button btnBack;
    private TextView tvSubmit;


    private ProgressDialog dialog;
    private SharedPreferences settings;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_private_letter_activity);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (MyApplication) getApplication();
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        token = settings.getString("token", "");
        // The caller must put a User under "user". initComponent reads its name and
        // SendMessageTask reads its id, so a missing extra fails on first use.
        user = (User) getIntent().getSerializableExtra("user");
        initComponent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // 提交前关闭输入法
            case R.id.btnSubmit:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // Each tap starts a new task with no arguments; the task reads the content field
                // and the recipient itself.
                new SendMessageTask().execute((Void) null);
                break;
            default:
                break;
        }
    }

    private void initComponent() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvSubmit = (TextView) findViewById(R.id.btnSubmit);
        tvSubmit.setOnClickListener(this);
        etUsername = (EditText)findViewById(R.id.et_username);
        // Shows the recipient's name only. The message goes to this User's id, not to whatever is
        // typed in this field.
        etUsername.setText(user.getUser_name());

        etContent = (EditText) findViewById(R.id.et_content);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }


    /**
     * Sends the message in three phases: a progress dialog on the UI thread, the network post in
     * the background, then reply handling back on the UI thread. response carries the raw reply
     * between the last two phases and stays null if the post threw.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(WritePrivateLetter.this);
            dialog.setMessage("正在提交数据，请稍后");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SendMessagePar par = new SendMessagePar();
            par.setAc("user_send_pm");
            // The content is trimmed, so a message of only spaces is sent as an empty string.
            par.setContent(etContent.getText().toString().trim());
            par.setFid(user.getUser_id());
            // The token is read again from preferences at send time rather than taken from
            // onCreate, so a token saved after the screen opened is the one sent.
            token = settings.getString("token", "");
            par.setToken(token);
            String data = JsonUtils.genJson(par);
            try {
                // An IOException is only logged and leaves response null, which onPostExecute
                // reports with the info dialog.
                response = HttpUrlConnectionUtils.post("https://api3.example/rest/index.php", data,
                        "application/json;charset=UTF-8");
            } catch (IOException e) {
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

            if (response == null) {
                MyDialog.showInfoDialog(WritePrivateLetter.this);
                return;
            }

            final ObjectMapper mapper = new ObjectMapper();
            try {
                final BaseStruct struct = mapper.readValue(response,
                        BaseStruct.class);

                // Boolean.valueOf yields true only for the string "true" in any letter case; any
                // other value, null included, counts as failure.
                boolean success = Boolean.valueOf(struct.getSuccess());
                if (success) {
                    Toast.makeText(WritePrivateLetter.this, "求关注请求发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String errorMessage = Utils.parseCode(WritePrivateLetter.this,
                            struct.getError_des());
                    // 显示错误对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            WritePrivateLetter.this,R.style.MyHoloDialog);
                    builder.setTitle("登录失败");
                    builder.setMessage(errorMessage);
                    // For the expired-token code, the tip title and tip text replace the generic
                    // title and the parsed error message.
                    if (checkToken(struct.getError_code())) {
                        builder.setTitle(R.string.tip_title);
                        builder.setMessage(R.string.tip_content);
                    }
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // token 失效时跳转到登录界面
                                    if (checkToken(struct.getError_code())) {
                                        // Only that code opens the login screen, and this screen
                                        // stays open beneath it; for any other code OK just closes
                                        // the dialog.
                                        Intent intent = new Intent(
                                                WritePrivateLetter.this,
                                                LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });

                    builder.create().show();
                }

            } catch (JsonParseException e) {
                // Only malformed JSON shows the info dialog; mapping and other read errors are
                // logged with nothing shown to the user.
                MyDialog.showInfoDialog(WritePrivateLetter.this);
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Tells whether a server error code is the one meaning the token has expired and login is
     * needed. errorCode must not be null, since equals is called on it.
     */
    private boolean checkToken(String errorCode) {
        return errorCode.equals("GB2900520");
    }

}
