package com.fenbenex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.SubjectItem;

public class Utils {

	private static final Pattern NUMBER_HOLDER = Pattern.compile("%d|\\d+");
	private static final Pattern ENTITY = Pattern.compile("&(#\\d+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

	/**
	 * 把文字中的数字占位（%d或一串数字）换成n，如"%d 人报名"
	 */
	public static String replayDigital(String text, int n) {
		if (text == null) {
			return "";
		}
		return NUMBER_HOLDER.matcher(text).replaceFirst(String.valueOf(n));
	}

	/**
	 * 把服务器的错误说明转成给用户看的文字；令牌过期等错误码换成本地文字
	 */
	public static String parseCode(Context context, String errorDes) {
		if (errorDes == null) {
			return "";
		}
		return ErrorDes.eCodeToeDes(context, errorDes, errorDes);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 圆角图片
	 * 
	 * @param roundPx
	 *            圆角半径(像素)
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 根据屏幕宽度选择封面图片的尺寸类型（接口参数item_image_size_type）
	 */
	public static int getImgSizeType(int screenWidth) {
		if (screenWidth <= 480) {
			return 100;
		} else if (screenWidth <= 720) {
			return 200;
		} else if (screenWidth <= 1080) {
			return 300;
		}
		return 400;
	}

	/**
	 * 还原服务器转义过的特殊字符（&amp; &lt; &gt; &quot; &#39; 等）
	 */
	public static String decodeSpecial(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x") || e.startsWith("#X")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else if (e.equals("amp")) {
				r = "&";
			} else if (e.equals("lt")) {
				r = "<";
			} else if (e.equals("gt")) {
				r = ">";
			} else if (e.equals("quot")) {
				r = "\"";
			} else if (e.equals("apos")) {
				r = "'";
			} else {
				r = " ";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 取出专题条目中的基础条目部分
	 */
	public static BaseItem getRealBaseItem(SubjectItem subjectItem) {
		BaseItem item = new BaseItem();
		item.setItem_id(subjectItem.getItem_id());
		item.setItem_type(subjectItem.getItem_type());
		item.setItem_name(subjectItem.getItem_name());
		item.setItem_des(subjectItem.getItem_des());
		item.setItem_image(subjectItem.getItem_image());
		item.setCollection_id(subjectItem.getCollection_id());
		item.setCollection_name(subjectItem.getCollection_name());
		item.setStatus(subjectItem.getStatus());
		return item;
	}
}
