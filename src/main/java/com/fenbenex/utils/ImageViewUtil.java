/*
 * Switches each given ImageView to a software layer, skipping null entries and doing nothing for
 * an empty argument list.
 */
package com.fenbenex.utils;

import android.view.View;
import android.widget.ImageView;

public class ImageViewUtil
{

	/**
	 * 将GPU加速关闭，仅使用cpu渲染
	 */
	public static void initImageView(ImageView... ivs)
	{
		for (int i = 0; i < ivs.length; i++)
		{
			if (ivs[i] != null)
			{
				ivs[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

}
