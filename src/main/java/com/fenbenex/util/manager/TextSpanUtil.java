/*
 * Appends text to a TextView, either wrapped whole in one clickable span or as plain text. Every
 * call that appends also sets LinkMovementMethod, so spans already in the view's text receive
 * taps.
 */
package com.fenbenex.util.manager;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TextSpanUtil {
	public static void addClickableSpan(MyClickableSpan clickSpan, TextView textView, String content){
		SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(content); 
		// The span runs from 0 to the end of the new run, and EXCLUSIVE_EXCLUSIVE keeps text later
		// inserted at either edge outside it.
		spanStrBuilder.setSpan(clickSpan, 0, spanStrBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(spanStrBuilder);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public static void addNormalText(TextView textView,String content){
		if(content!=null){
			textView.append(content);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	public static void addNormalText(TextView textView,SpannableStringBuilder content){
		if(content!=null){
			textView.append(content);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
