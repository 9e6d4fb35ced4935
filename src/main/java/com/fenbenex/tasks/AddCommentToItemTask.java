/*
 * Submits a comment on an item as a background task: the parameter object is turned into JSON and
 * posted, and the reply is handled back on the UI thread. The progress dialog is shown before the
 * request and dismissed once it ends. A reply whose success field reads true hands its Comment to
 * the listener. Any other reply shows an alert, and the expired-token code sends the user to
 * LoginActivity. A missing or unreadable reply calls jsonParseError instead.
 */
package com.fenbenex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.R;
import com.fenbenex.bean.AddCommentStruct;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.gen.AddCommentToItemPar;
import com.fenbenex.constants.Constants;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;

import java.io.IOException;

public class AddCommentToItemTask extends AsyncTask<Void, Void, Void> implements
        Constants {

    private static final String TAG = "AddCommentToItemTask";
    private Context context;

    private AddCommentToItemPar parameter;
    private ProgressDialog dialog;

    /**
     * Written in doInBackground and read in onPostExecute; stays null when the post throws.
     */
    String response;

    private OnTaskFinishedListener listener;

    /**
     * The dialog must be non-null, since onPreExecute shows it and onPostExecute dismisses it
     * without a null check.
     */
    public AddCommentToItemTask(Context context, ProgressDialog dialog,
                                AddCommentToItemPar pPars) {
        super();
        this.context = context;
        this.dialog = dialog;
        this.parameter = pPars;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage("正在提交数据");
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        String data = JsonUtils.genJson(parameter);
        // An IOException is only printed, so onPostExecute sees a null response and reports it as
        // a parse error.
        try {
            response = HttpUrlConnectionUtils.post("https://api.shop.example/rest/index.php?ac=addCommentToItem",
                    data, "application/json;charset=UTF-8");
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
        // 请求失败时没有响应内容
        if (response == null) {
            if (listener != null) {
                listener.jsonParseError();
            }
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        // Every empty string becomes JSON null before mapping, so "error_des":"" is read as a null
        // field.
        response = response.replaceAll("\"\"", "null");
        final AddCommentStruct struct;

        try {
            struct = mapper.readValue(response, AddCommentStruct.class);
            // Boolean.valueOf is true only for "true" in any letter case; null or any other text
            // takes the failure branch.
            boolean success = Boolean.valueOf(struct.getSuccess());
            if (success) {
                Comment comment = struct.getData().getComment();
                if (listener != null) {
                    listener.updateActivityUI(comment);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyHoloDialog);
                // The expired-token code uses the app's tip strings; any other failure shows
                // error_des, and the ""+ prefix prints a null value as the text "null".
                if (checkToken(struct.getError_code())) {
				    builder.setTitle(R.string.tip_title);
				    builder.setMessage(R.string.tip_content);
                } else {
                    builder.setTitle("提示");
                    builder.setMessage(""+struct.getError_des());
                }

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /**
                         * 跳转到重登界面
                         */
                        if(checkToken(struct.getError_code())) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                builder.create().show();
            }
        } catch (JsonParseException e) {
            // Each of the three parse failures reaches the same callback; with no listener set
            // they are only printed.
            if (listener != null) {
                listener.jsonParseError();
            }

            e.printStackTrace();
        } catch (JsonMappingException e) {
            if (listener != null) {
                listener.jsonParseError();
            }

            e.printStackTrace();
        } catch (IOException e) {
            if (listener != null) {
                listener.jsonParseError();
            }

            e.printStackTrace();
        }
    }

    /**
     * Must be set before the task finishes, because onPostExecute reads the listener only at that
     * point.
     */
    public void setListener(OnTaskFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * token失效验证
     * @param error_code
     * @return
     */
    private boolean checkToken(String error_code){
        // Only an exact match counts, so a null code returns false.
        if("GB2900520".equals(error_code)){
		    return true;
		}else{
		    return false;
		}
    }
}
