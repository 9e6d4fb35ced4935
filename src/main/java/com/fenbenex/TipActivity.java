/*
 * Shows a tip screen that signs the user out as soon as it is created. It stores an empty token in
 * the private settings preferences and clears the token, user and user info on the application
 * object. Its OK button only closes the screen.
 */
package com.fenbenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenbenex.ui.base.UmengCoutingBaseActivity;

public class TipActivity extends UmengCoutingBaseActivity implements View.OnClickListener {

	private Button btnOK;
	private SharedPreferences settings;
	private String token;
    private MyApplication app;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_activity);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		token = settings.getString("token", "");
		app = (MyApplication) getApplication();
		
		btnOK = (Button) findViewById(R.id.btn_tip_ok);
		btnOK.setOnClickListener(this);
		// Runs on every creation, so opening this screen always logs the user out.
		logout();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tip_ok:
			finish();
			break;

		default:
			break;
		}
	}

	private void logout(){
		SharedPreferences.Editor edit = settings.edit();
		token = "";
		edit.putString("token", token);
		// commit writes synchronously, so the empty token is stored before the application state
		// is reset.
		edit.commit();
		app.setToken(token);
		app.setUser(null);
		app.setUserInfo(null);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
