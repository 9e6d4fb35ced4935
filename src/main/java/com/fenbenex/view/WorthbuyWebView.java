package com.fenbenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 值得买页面的WebView，把滚动变化通知出去（用来判断是否滑到了底部）
 */
public class WorthbuyWebView extends WebView {

	private ScrollInterface mScrollInterface;

	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}

	public WorthbuyWebView(Context context) {
		super(context);
	}

	public WorthbuyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}
}
