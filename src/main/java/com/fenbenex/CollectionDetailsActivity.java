package com.fenbenex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.ColGridAdapter;
import com.fenbenex.bean.BaseItem;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.ui.base.BaseActivity;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.util.ArrayList;

/**
 * One collection (album): its name, description and the grid of its items. A collection that
 * comes without its items (as from a web page) is looked up among its owner's collections.
 */
public class CollectionDetailsActivity extends BaseActivity {
	private static final int PAGE_SIZE = 100;
	private Collection mCollection;
	private GridView gvItems;

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				showCollection((Collection) msg.obj);
			}
			if (msg.what == 1) {
				TimeoutErrorDialog.showTimeoutError(CollectionDetailsActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_details);
		gvItems = (GridView) findViewById(R.id.gv_collection_items);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCollection = (Collection) getIntent().getSerializableExtra("collection");
		if (mCollection.getItems() != null) {
			showCollection(mCollection);
		} else if (mCollection.getUser_info() != null) {
			loadCollection(mCollection.getUser_info().getUser_id());
		}
	}

	private void showCollection(Collection collection) {
		((TextView) findViewById(R.id.tv_title)).setText(collection.getCollection_name());
		((TextView) findViewById(R.id.tv_collection_des)).setText(collection.getCollection_des());
		gvItems.setAdapter(new ColGridAdapter(this, collection.getItems() != null ? collection.getItems()
				: new ArrayList<BaseItem>(), gvItems));
	}

	private void loadCollection(final int userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = HttpUrlConnectionUtils.get("http://api3.appserver.example/rest/index.php?ac=getCollectionsByUser"
						+ "&begin_index=0&page_num=" + PAGE_SIZE + "&sort_type=0&order_type=0&user_id=" + userId
						+ "&item_image_size_type=0", "");
				try {
					ColsStruct struct = new ObjectMapper().readValue(response, ColsStruct.class);
					for (Collection collection : struct.getData()) {
						if (collection.getCollection_id() == mCollection.getCollection_id()) {
							mUIHandler.obtainMessage(0, collection).sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mUIHandler.obtainMessage(1, mCollection).sendToTarget();
				}
			}
		}).start();
	}
}
