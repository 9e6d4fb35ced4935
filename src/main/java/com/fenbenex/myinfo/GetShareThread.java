/*
 * Fetches one page of a user's items from the REST API on its own thread and hands the outcome to
 * the caller's Handler. run calls getElementsByUserFromServer, then posts one result message whose
 * obj is the item list, or null when nothing came back. Timeouts and server-reported failures go
 * to the same Handler as separate messages before that result, so a receiver can see an error code
 * followed by a null result.
 */
package com.fenbenex.myinfo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;

public class GetShareThread extends Thread {

	private Handler handler;
	private int beginIndex;
	private int pageNum;
	private int sortType;
	private int order;

	private int userId;
	private int imageSizeType;
	private int loadType; // 0 第一次读取， 2 读更多
	private static final String TAG = "GetFavoriteThread";

	public static final int MESSAGE_FAVORITE = 0;

	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_LOAD_DATA = 0;

	private static final int CONNECTION_TIME_OUT = 3;
	protected static final int ERRORS = 4;

	public GetShareThread(Handler handler, int beginIndex, int pageNum, int sortType, int order, int userId, int imageSizeType, int loadType) {
		this.handler = handler;
		this.beginIndex = beginIndex;
		this.pageNum = pageNum;
		this.sortType = sortType;
		this.order = order;
		this.userId = userId;
		this.imageSizeType = imageSizeType;
		this.loadType = loadType;
	}

	@Override
	public void run() {
		ArrayList<BaseItem> objs = getElementsByUserFromServer(beginIndex, pageNum, sortType, order);
		if (objs != null) {
			Log.i(TAG, "on loadData objs size : " + objs.size());
		}
		// Empty and null both become null, so the receiver tests a single condition for "no
		// items".
		if (objs == null || objs.size() == 0) {
			objs = null;
		}

		Message msg;
		// Only 0 selects WHAT_DID_LOAD_DATA; every other loadType, including 2, is sent as
		// WHAT_DID_MORE.
		if (loadType == 0) {
			msg = handler.obtainMessage(WHAT_DID_LOAD_DATA);
		} else {
			msg = handler.obtainMessage(WHAT_DID_MORE);
		}
		msg.obj = objs;
		msg.sendToTarget();
	}

	private ArrayList<BaseItem> getElementsByUserFromServer(int beginIndex, int pageNum, int sortType, int order) {
		ArrayList<BaseItem> messages = new ArrayList<BaseItem>();
		String response = HttpUrlConnectionUtils.get("http://api3.app.example/rest/index.php" + "?ac=getElementsByUser" + "&begin_index=" + beginIndex + "" + "&page_num=" + pageNum
				+ "" + "&sort_type=" + sortType + "&order_type=" + order + "" + "&user_id=" + userId + "&item_image_size_type=" + imageSizeType, "");
		// On timeout the handler gets code 3 with no obj, and this method returns the still-empty
		// list, which run then turns into a null result.
		if (response.equals("connection_timed_out")) {
			Message msg = handler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct struct = mapper.readValue(response, ItemsStruct.class);
				// Boolean.valueOf is true only for the text "true" in any letter case; any other
				// value, null included, counts as failure and sends code 4 with the server's error
				// text.
				boolean success = Boolean.valueOf(struct.getSuccess());
				if (success) {
					messages = struct.getItems();
				} else {
					Message msg = handler.obtainMessage(ERRORS);
					msg.obj = struct.getError_des();
					msg.sendToTarget();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return messages;
	}
}
