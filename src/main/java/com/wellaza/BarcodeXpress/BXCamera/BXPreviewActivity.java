/*
 * Shows the bx_preview layout and nothing more: onCreate inflates it after the base Activity
 * setup, with no views looked up here.
 */
package com.wellaza.BarcodeXpress.BXCamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.fenbenex.R;

public class BXPreviewActivity extends Activity {
	private ImageView ivCurtainTop;
	private ImageView ivCurtainBottom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bx_preview);
		
	}

}
