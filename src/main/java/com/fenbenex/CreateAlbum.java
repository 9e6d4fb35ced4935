/*
 * Collects an album name and description and hands them back to the calling activity with result
 * code 101, using the extra "success" to say whether an album was entered. Back returns success
 * false with name set to the text "null". Done is checked in this order: network connection, then
 * non-blank name, then non-blank description. A failed check shows a dialog or a toast and keeps
 * the screen open.
 */
package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.NetState;
import com.fenbenex.utils.TimeoutErrorDialog;

public class CreateAlbum extends BaseActivity implements View.OnClickListener {
	
	private EditText edtName;
	private EditText edtContent;
	private Button btnFinish;
	private Button btnBack;
	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_album);
		app = (MyApplication)getApplication();
		edtName = (EditText) findViewById(R.id.et_col_name);
		edtContent = (EditText) findViewById(R.id.et_col_content);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnFinish = (Button) findViewById(R.id.btnDone);
		btnFinish.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons use the same result code 101, so the caller must read "success" to tell
		// back from done.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnBack:
			
			intent.putExtra("success", false);
			intent.putExtra("name", "null");
			setResult(101, intent);
			finish();
			break;
		case R.id.btnDone:
			if (NetState.isConnect(this)) {
				String albumName = edtName.getText().toString();
				String albumContent = edtContent.getText().toString();
				// Trimming is only used for the blank check; the untrimmed text is what gets
				// returned.
				if ("".equals(albumName.trim())) {
					Toast.makeText(this, "专辑名不能为空，请重新输入", Toast.LENGTH_SHORT).show();
				} else if ("".equals(albumContent.trim())) {
					Toast.makeText(this, "请为这个专辑添点描述吧！", Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra("success", true);
					intent.putExtra("name", albumName);
					intent.putExtra("content", albumContent);
					setResult(101, intent);
					finish();
				}
			} else
				TimeoutErrorDialog.showTimeoutError(this);
			break;
		default:
			break;
		}
	}
	
}
