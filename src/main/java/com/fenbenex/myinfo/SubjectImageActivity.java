/*
 * Shows one subject image. Reads the "imageUrl" extra, attaches a MulitPointTouchListener to the
 * image view and closes when the back button is pressed.
 */
package com.fenbenex.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenbenex.R;
import com.fenbenex.ui.base.BaseActivity;

public class SubjectImageActivity extends BaseActivity{

	private Button btnBack;
	private ImageView ivSubjectImage;
	private ProgressBar proBar;

	private String imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_subject_image);
		
		proBar = (ProgressBar) findViewById(R.id.pro_loading);
		btnBack = (Button) findViewById(R.id.btn_back);
		ivSubjectImage = (ImageView) findViewById(R.id.ivSubjectImage);
		
		// getStringExtra returns null when the starting intent carries no "imageUrl" extra.
		imageUrl= getIntent().getStringExtra("imageUrl"); 
		
		ivSubjectImage.setOnTouchListener(new MulitPointTouchListener());
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
