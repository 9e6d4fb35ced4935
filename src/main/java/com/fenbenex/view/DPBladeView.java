package com.fenbenex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbenex.utils.PinyingUtil;

/**
 * 大众点评城市列表的索引条，索引是城市拼音首字母（与列表分组用的字母表相同）
 */
public class DPBladeView extends BladeView {

	public DPBladeView(Context context) {
		super(context);
	}

	public DPBladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DPBladeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String[] createLabels() {
		return new PinyingUtil().getAlphatableb();
	}
}
