package com.fenbenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.ColStruct;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.Comment;
import com.fenbenex.bean.gen.AddCommentToItemPar;
import com.fenbenex.bean.gen.DoActionForItemPar;
import com.fenbenex.tasks.AddCommentToItemTask;
import com.fenbenex.tasks.OnTaskFinishedListener;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Detail of a photo or other non-wine item ("base_item", optional "collection"): its image, name
 * and description, a like button and comments. With "show_top" false the title bar is hidden, as
 * when the screen is embedded in ColAndSubjectActivity's pager.
 */
public class ItemDetailsActivity extends BaseActivity implements View.OnClickListener, OnTaskFinishedListener {
	private static final String BASE_URL = "http://www.winestore.example/";
	private BaseItem mItem;
	private Collection mCollection;
	private SharedPreferences mSettings;
	private EditText etComment;
	private ArrayAdapter<String> mCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_details);
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		mItem = (BaseItem) getIntent().getSerializableExtra("base_item");
		mCollection = (Collection) getIntent().getSerializableExtra("collection");
		findViewById(R.id.ll_title_bar).setVisibility(getIntent().getBooleanExtra("show_top", true) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText(mItem.getItem_name());
		((TextView) findViewById(R.id.tv_item_des)).setText(mItem.getItem_des());
		if (mItem.getItem_image() != null && !mItem.getItem_image().isEmpty()) {
			String image = mItem.getItem_image().get(0).getImage();
			ImageLoader.getInstance().displayImage(image.startsWith("http") ? image : BASE_URL + image,
					(ImageView) findViewById(R.id.iv_item_image));
		}
		mCommentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_item_comments)).setAdapter(mCommentAdapter);
		etComment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_like).setOnClickListener(this);
		findViewById(R.id.btn_send_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String token = mSettings.getString("token", "");
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (token.equals("") || mSettings.getBoolean("token_expired", false)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (v.getId() == R.id.btn_like) {
			like(token);
		} else if (!etComment.getText().toString().trim().equals("")) {
			AddCommentToItemPar par = new AddCommentToItemPar();
			par.setToken(token);
			par.setItem_id(mItem.getItem_id());
			par.setItem_type(mItem.getItem_type());
			par.setCollection_id(mCollection != null ? mCollection.getCollection_id() : mItem.getCollection_id());
			par.setComment_content(etComment.getText().toString());
			AddCommentToItemTask task = new AddCommentToItemTask(this, new ProgressDialog(this), par);
			task.setListener(this);
			task.execute();
		}
	}

	private void like(final String token) {
		final DoActionForItemPar par = new DoActionForItemPar();
		par.setToken(token);
		par.setItem_id(mItem.getItem_id());
		par.setItem_type(mItem.getItem_type());
		par.setAction_type(2);
		par.setAdd_flag(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = HttpUrlConnectionUtils.post("http://api.shop.example/rest/index.php?ac=doActionForItem",
							JsonUtils.genJson(par), "application/json;charset=UTF-8");
					final ColStruct struct = new ObjectMapper().readValue(response, ColStruct.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ItemDetailsActivity.this, Boolean.valueOf(struct.getSuccess())
									? getString(R.string.item_liked) : struct.getError_des(), Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ItemDetailsActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void updateActivityUI(Object obj) {
		etComment.setText("");
		mCommentAdapter.add(((Comment) obj).getComment_content());
	}

	@Override
	public void jsonParseError() {
		Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
	}
}
