/*
 * Fetches one page of a user's favorite items on its own thread and reports only through the
 * Handler given to its constructor. run posts code 0 when loadType is 0 and code 2 for any other
 * loadType, with the item list as obj or null when it is empty. Failures are posted separately
 * first: code 3 with no obj for a timeout, and code 4 with the server's error description string.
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

public class GetFavoriteThread extends Thread {
	public static final int MESSAGE_FAVORITE = 0;
	private static final String TAG = "GetFavoriteThread";
	/**
	 * The receiving Handler must use these same codes; MESSAGE_FAVORITE shares the value 0 with
	 * WHAT_DID_LOAD_DATA.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int CONNECTION_TIME_OUT = 3;
	protected static final int ERRORS = 4;
	private int userId;
	private int sortType;
	private int order;
	private int beginIndex;
	private int pageNum;
	private int imageSizeType;
	private int loadType;
	private Handler handler = null;

	public GetFavoriteThread(Handler handler, int beginIndex, int pageNum, int sortType,
			int order, int userId, int imageSizeType,int loadType) {
		this.handler = handler;
		this.beginIndex=beginIndex;
		this.pageNum=pageNum;
		this.sortType = sortType;
		this.order = order;
		this.userId = userId;
		this.imageSizeType = imageSizeType;
		this.loadType=loadType;
	}

	public void run() {
		ArrayList<BaseItem> objs = getFavoriteElementsFromServer(beginIndex,
				pageNum, sortType, order);
		if (objs != null) {
			Log.i(TAG, "on loadData objs size : " + objs.size());
		}
		if (objs == null || objs.size() == 0) {
			objs = null;
		}
		Message msg = null ;
		// Any loadType other than 0 posts WHAT_DID_MORE. For example, loadType 1
		// (WHAT_DID_REFRESH) still posts code 2.
		if(loadType==WHAT_DID_LOAD_DATA){
			msg = handler.obtainMessage(WHAT_DID_LOAD_DATA);
		}else{
			msg=handler.obtainMessage(WHAT_DID_MORE);
		}
		msg.obj = objs;
		msg.sendToTarget();
	}
	private ArrayList<BaseItem> getFavoriteElementsFromServer(int beginIndex,
			int pageNum, int sortType, int order) {
		ArrayList<BaseItem> messages = new ArrayList<BaseItem>();
		String url = "http://api.app.example/rest/"
				+ "index.php?ac=getFavoriteElements&begin_index=" + beginIndex
				+ "&page_num=" + pageNum
				+ "&sort_type=" + sortType
				+ "&order_type=" + order + "&user_id=" + userId
				+ "&item_image_size_type="+imageSizeType;
		String response = HttpUrlConnectionUtils.get(url, "");
		// Only the exact text "connection_timed_out" counts as a timeout. Any other body goes to
		// the JSON parser, and parse exceptions are printed and leave the empty list.
		if (response.equals("connection_timed_out")) {
			Message msg = handler.obtainMessage(CONNECTION_TIME_OUT);
			msg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				ItemsStruct struct = mapper.readValue(response,
						ItemsStruct.class);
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
