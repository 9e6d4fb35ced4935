/*
 * Builds the TextView's text from pieces with SpannableStringBuilder, marks chosen pieces as
 * clickable spans in the click_user_name colour without underline, and reports taps through
 * OnTextListener with the piece's text and index. Two setText overloads make every even-indexed
 * segment clickable, and one of them also swaps pattern matches for image spans. The third lists
 * user names, each followed by two spaces, and ends with the count and a like label. Each overload
 * stores the listener in a field that the spans read at click time and installs
 * LinkMovementMethod, which the spans need to receive taps.
 */
package com.fenbenex.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过SpannableStringBuilder让TextView中的部分文字可点击，
 * 每个ClickableSpan通过updateDrawState(TextPaint ds)设置颜色并去掉下划线
 */
public class SpanTextView extends TextView {
	private OnTextListener onTextListener;

	/**
	 * Only the code constructor sets 13 sp text; all three add 3 px of extra line spacing.
	 */
	public SpanTextView(Context context) {
		super(context);
		setLineSpacing(3, 1.0f);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	}

	public SpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLineSpacing(3, 1.0f);
	}

	public SpanTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLineSpacing(3, 1.0f);
	}

	/**
	 * 设置文字，偶数位置的文字可点击，并把匹配到的表情替换为图片
	 * @param facesMap 表情文字对应的图片资源
	 * @param patternEmotion 匹配表情的正则，为null时不替换表情
	 * @param onTextListener 点击可点击文字时回调
	 * @param content 依次拼接的文字段
	 */
	public void setText(HashMap<String, Integer> facesMap,
			Pattern patternEmotion, OnTextListener onTextListener,
			String... content) {
		this.onTextListener = onTextListener;
		int textNum = 0;

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// textNum is the start offset of the current segment in the built text. Empty or null
		// segments are skipped without moving it, but parity still follows i. For ("Tom", "
		// replied ", "Ann", ": hi") the spans cover 0-3 and 12-15, and tapping Ann reports index
		// 2.
		for (int i = 0; i < content.length; i++) {
			final String text = content[i];
			if (!TextUtils.isEmpty(text)) {
				ssb.append(text);
				if (i % 2 == 0) {
					final int j = i;

					ClickableSpan clickSpan = new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(getContext().getResources().getColor(
									R.color.click_user_name));

							ds.setUnderlineText(false); // 下划线
						}

						@Override
						public void onClick(View widget) {
							if (SpanTextView.this.onTextListener != null) {
								SpanTextView.this.onTextListener.onClickText(widget, text, j);
							}
						}
					};
					ssb.setSpan(clickSpan, textNum, textNum + text.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					Log.v("SapnTextView", "textNum=" + textNum + "  "
							+ "textNumLast=" + text.length());
				}

				textNum += text.length();
			}
		}

		if (null != patternEmotion) {

			String fullText = ssb.toString();

			Matcher matcher = patternEmotion.matcher(fullText);
			// Matches run over the whole built text, so an image span may overlap a clickable
			// span.
			while (matcher.find()) {
				// 获取匹配到的具体字符
				String key = matcher.group();
				// The Integer is unboxed, so every match must be a key of a non-null facesMap or a
				// NullPointerException is thrown.
				int id = facesMap.get(key);
				ImageSpan span = new ImageSpan(getContext(), id);
				ssb.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 将表情标识设置为匹配的图片
			}
		}

		setText(ssb);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Same segment handling as the overload above, without image replacement.
	 */
	public void setText(OnTextListener onTextListener, String... content) {
		this.onTextListener = onTextListener;
		int textNum = 0;

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < content.length; i++) {
			final String text = content[i];
			if (!TextUtils.isEmpty(text)) {
				ssb.append(text);
				if (i % 2 == 0) {
					final int j = i;

					ClickableSpan clickSpan = new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(getContext().getResources().getColor(
									R.color.click_user_name));

							ds.setUnderlineText(false); // 下划线
						}

						@Override
						public void onClick(View widget) {
							if (SpanTextView.this.onTextListener != null) {
								SpanTextView.this.onTextListener.onClickText(widget, text, j);
							}
						}
					};
					ssb.setSpan(clickSpan, textNum, textNum + text.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					Log.v("SapnTextView", "textNum=" + textNum + "  "
							+ "textNumLast=" + text.length());
				}

				textNum += text.length();
			}
		}
		setText(ssb);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setText(Context context, OnTextListener onTextListener,
			ArrayList<User> userRespondBeans) {
		this.onTextListener = onTextListener;
		int textNum = 0;
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		// j is the position in the list. Users with empty names are skipped here but still counted
		// in usersNum below.
		for (int i = 0; i < userRespondBeans.size(); i++) {
			final String text = userRespondBeans.get(i).getUser_name();
			if (!TextUtils.isEmpty(text)) {
				ssb.append(text + "  ");
				final int j = i;

				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(getContext().getResources().getColor(
								R.color.click_user_name));

						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						if (SpanTextView.this.onTextListener != null) {
							SpanTextView.this.onTextListener.onClickText(widget, text, j);
						}
					}
				};
				// The span covers only the name, not the two spaces appended with it. For users
				// "Li" and "Wang" the spans are 0-2 and 4-8, followed by "2 " and the like label.
				ssb.setSpan(clickSpan, textNum, textNum + text.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				Log.v("SapnTextView", "textNum=" + textNum + "  " + "textNumLast=" + text.length());
				// 名字后面跟着两个空格
				textNum += text.length() + 2;
			}
		}

		int usersNum = userRespondBeans.size();
		ssb.append(usersNum + " " + context.getString(R.string.action_user_like));

		setText(ssb);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * The index is the segment's position in content for the first two setText overloads and the
	 * list position for the user overload.
	 */
	public interface OnTextListener {
		void onClickText(View view, String text, int i);

	}
}
