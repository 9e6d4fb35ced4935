package com.fenbenex.adapter;

/**
 * 发现页按专辑类型分组的列表，每组有一个“更多”
 */
public class CollectionTypeAndPreviewItemsAdapter {

	/**
	 * 点击某个类型的“更多”
	 */
	public interface OnMoreClickListener {
		public void onMoreClick(int typeId);
	}
}
