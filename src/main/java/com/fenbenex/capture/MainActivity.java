/*
 * Activity whose creation only sets the capture main layout after the base activity's own setup.
 */
package com.fenbenex.capture;

import android.os.Bundle;

import com.fenbenex.R;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;

public class MainActivity extends UmengCoutingBaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_main);
	}

}
