/*
 * A text span whose click action and color depend on nType. Type 0 opens a user's profile, 1 opens
 * the local friends list for a city name, 2 starts an email chooser, 3 opens a URL in
 * WebViewActivity, and 4 or 5 open a collection's details. Clicks arrive through the no-argument
 * onClick(), which HistoryDetailClickableTextViewOnTouchListener calls on release, while the
 * framework's onClick(View) does nothing here. Each constructor fills only the fields its type
 * needs and leaves the rest null.
 */
package com.fenbenex.util.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.fenbenex.CollectionDetailsActivity;
import com.fenbenex.LocalFriendsActivity;
import com.fenbenex.R;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.User;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.myinfo.UserInfoActivity;
import com.fenbenex.utils.JsonUtils;

public class MyClickableSpan extends ClickableSpan implements ParcelableSpan {

    private User mUser;
    private Collection mCollection;
    private Context mContext;
    private String strContent;
    /**
     * Defaults to 0, so the context-only and user constructors both produce user-type spans.
     */
    private int nType = 0;
    
    public MyClickableSpan(Context context){
    	super();
		mContext = context;
    }
    
    public MyClickableSpan(Context context, User user){
		mContext = context;
		mUser = user;
    }
    
    public MyClickableSpan(Context context, String content, int nType){
    	super();
		mContext = context;
		strContent = content;
		this.nType = nType;
    }
    
    public MyClickableSpan(Context context, Collection mCollection, int nType){
		mContext = context;
		this.mCollection = mCollection;
		this.nType = nType;
    }
    
    public void onClick(View widget) {
    	
    }
    
    public void onClick(){    	
    	if(nType == 0){
    		// A missing user or a user_id of 0 makes the click do nothing.
    		if(mUser != null && mUser.getUser_id() != 0){
        		Intent other_userinfo_intent = new Intent(mContext, UserInfoActivity.class);
        		other_userinfo_intent.putExtra("other", mUser);
        		mContext.startActivity(other_userinfo_intent);
        		
        		String userJson = JsonUtils.genJson(mUser);
        		
        		Log.i("test myclickableSpan", "跳转"+userJson);
        	}
    	}    	
    	else if(nType == 1){ //同城
    		// The city name travels in strContent; a null or empty name does nothing.
    		if(strContent!=null&&!strContent.equals("")){
    			Intent localfriends_intent = new Intent(mContext, LocalFriendsActivity.class);
    			localfriends_intent.putExtra("city_name", strContent);
    			mContext.startActivity(localfriends_intent);
    			
        		String userJson = JsonUtils.genJson(mUser);
        		
        		Log.i("test myclickableSpan", "跳转"+userJson);
    		}
    	}
    	else if(nType == 2){//Email
    		Log.i("test2 zzz", "1111");
    		onEmailClick(strContent);
    	}else if(nType == 3){ //Link
    		onWebClick(strContent);
    	}else if(nType == 4 || nType == 5){
    		onCollectionClick();
    	}
    }
    
    /**
     * mContext must be an Activity here, because it is cast to apply the slide transition. A null
     * collection does nothing.
     */
    public void onCollectionClick(){
    	if(mCollection != null){
    		Intent collection_intent = new Intent(mContext, CollectionDetailsActivity.class);
    		collection_intent.putExtra("collection", mCollection);
    		mContext.startActivity(collection_intent);
    		((Activity)mContext).overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
    	}
    }
    
    /**
     * Opens a chooser for a send intent addressed to the single given email; a null or empty
     * address does nothing.
     */
    public void onEmailClick(String email){
    	Log.i("test2 zzz", "2222");
    	if(email!=null&&!email.equals("")){
    		Log.i("test2 zzz", "33333");
    		Intent data=new Intent(Intent.ACTION_SEND);
    		data.setType("plain/text");
    		String[] emailReciver = new String[]{email};
    		data.putExtra(Intent.EXTRA_EMAIL, emailReciver);
    		mContext.startActivity(Intent.createChooser(data, ""));
    	}
    }
    
    /**
     * As in onCollectionClick, mContext must be an Activity for the transition; null or empty URLs
     * are ignored.
     */
    public void onWebClick(String weburl){
    	if(weburl!=null&&!weburl.equals("")){
    		Intent webview_intent = new Intent(mContext, WebViewActivity.class);
    		webview_intent.putExtra("web_url", weburl);
    		mContext.startActivity(webview_intent);
    		
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
    }
    
    public void onLongClick(View widget) {
    	
    }

    /**
     * Types 4 and 5 get their own colors, every other type shares the type-0 color, and
     * underlining is always turned off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if(nType == 0){
        	ds.setColor(Color.parseColor("#1f9fce"));
        }else if(nType == 4){
        	ds.setColor(Color.parseColor("#333333"));
        }else if(nType == 5){
        	ds.setColor(Color.parseColor("#949494"));
        }
        else{
        	ds.setColor(Color.parseColor("#1f9fce"));
        }
        
        ds.setUnderlineText(false);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	@Override
	public int getSpanTypeId() {
		return 15;
	}

	/** The platform's internal form of getSpanTypeId, which this build's android.jar declares. */
	public int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}

	/** The platform's internal form of writeToParcel. */
	public void writeToParcelInternal(Parcel dest, int flags) {
		writeToParcel(dest, flags);
	}
}
