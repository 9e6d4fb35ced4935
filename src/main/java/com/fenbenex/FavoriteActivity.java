package com.fenbenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.CreateColAdapter;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.bean.CreateColResStruct;
import com.fenbenex.bean.gen.AddCommentToItemPar;
import com.fenbenex.bean.gen.CreateCollectionParameter;
import com.fenbenex.tasks.AddCommentToItemTask;
import com.fenbenex.tasks.OnTaskFinishedListener;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.MyDialog;

import java.util.ArrayList;

/**
 * Collects an item ("base_item") into one of the user's collections, or into a new one made with
 * CreateAlbum. Returns RESULT_OK once the item is collected.
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, OnTaskFinishedListener {
	private static final int REQUEST_CREATE_ALBUM = 1;
	private static final int MESSAGE_COLLECTIONS = 1;
	private static final int MESSAGE_CREATED = 2;
	private static final int MESSAGE_ERROR = 3;
	protected SharedPreferences mSettings;
	protected ProgressDialog mProDialog;
	private CreateColAdapter mAdapter;
	private ArrayList<Collection> mCollections = new ArrayList<Collection>();

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_COLLECTIONS:
				mAdapter.setCollections((ArrayList<Collection>) msg.obj);
				mCollections = (ArrayList<Collection>) msg.obj;
				mAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_CREATED:
				Collection collection = (Collection) msg.obj;
				collection.setNewCreate(true);
				mCollections.add(0, collection);
				mAdapter.setCollections(mCollections);
				mAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_ERROR:
				MyDialog.showInfoDialog(FavoriteActivity.this, (CreateColResStruct) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		mProDialog = new ProgressDialog(this);
		mAdapter = new CreateColAdapter(this, mCollections);
		ListView lvCollections = (ListView) findViewById(R.id.lv_collections);
		lvCollections.setAdapter(mAdapter);
		lvCollections.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_new_collection).setOnClickListener(this);
		loadCollections();
	}

	private void loadCollections() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = HttpUrlConnectionUtils.get("http://api3.appserver.example/rest/index.php?ac=getCollectionsByUser"
						+ "&begin_index=0&page_num=100&sort_type=0&order_type=0&user_id=" + mSettings.getString("user_id", "")
						+ "&item_image_size_type=0", "");
				try {
					ColsStruct struct = new ObjectMapper().readValue(response, ColsStruct.class);
					if (Boolean.valueOf(struct.getSuccess()) && struct.getData() != null) {
						mUIHandler.obtainMessage(MESSAGE_COLLECTIONS, struct.getData()).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_new_collection) {
			startActivityForResult(new Intent(this, CreateAlbum.class), REQUEST_CREATE_ALBUM);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CREATE_ALBUM && data != null && data.getBooleanExtra("success", false)) {
			final CreateCollectionParameter par = new CreateCollectionParameter();
			par.setToken(mSettings.getString("token", ""));
			par.setCollection_name(data.getStringExtra("name"));
			par.setCollection_des(data.getStringExtra("content"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String response = HttpUrlConnectionUtils.post("http://api3.appserver.example/rest/index.php?ac=createCollection",
								JsonUtils.genJson(par), "application/json;charset=UTF-8");
						CreateColResStruct struct = new ObjectMapper().readValue(response, CreateColResStruct.class);
						mUIHandler.obtainMessage(Boolean.valueOf(struct.getSuccess()) ? MESSAGE_CREATED : MESSAGE_ERROR,
								Boolean.valueOf(struct.getSuccess()) ? struct.getData() : struct).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FavoriteActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		collectInto(mCollections.get(position));
	}

	/** Adds the item to the chosen collection. */
	protected void collectInto(Collection collection) {
		BaseItem item = (BaseItem) getIntent().getSerializableExtra("base_item");
		AddCommentToItemPar par = new AddCommentToItemPar();
		par.setToken(mSettings.getString("token", ""));
		par.setCollection_id(collection.getCollection_id());
		par.setItem_id(item.getItem_id());
		par.setItem_type(item.getItem_type());
		par.setComment_content("");
		AddCommentToItemTask task = new AddCommentToItemTask(this, mProDialog, par);
		task.setListener(this);
		task.execute();
	}

	@Override
	public void updateActivityUI(Object obj) {
		Toast.makeText(this, R.string.collect_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void jsonParseError() {
		Toast.makeText(this, R.string.no_net, Toast.LENGTH_SHORT).show();
	}
}
