/*
 * Shows a list of comments that the starting Intent passes as a serializable "comments" extra,
 * with a back button that closes the screen.
 */
package com.fenbenex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenbenex.adapter.CommentAdapter;
import com.fenbenex.bean.Comment;
import com.fenbenex.ui.base.BaseActivity;

import java.util.ArrayList;

public class DarenCommentActivity extends BaseActivity implements View.OnClickListener {
	private Button btnBack;
	private ListView list;
	private CommentAdapter adapter;
	private ArrayList<Comment> comments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daren_comment_activity);
		// Must run before the adapter is built, because the adapter receives the comments list
		// loaded here.
		initData();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new CommentAdapter(this, comments);
		list.setAdapter(adapter);
	}
	private void initData() {
		comments =(ArrayList<Comment>) getIntent().getSerializableExtra("comments");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the runtime for a garbage collection once the screen is gone.
		System.gc();
	}
}
