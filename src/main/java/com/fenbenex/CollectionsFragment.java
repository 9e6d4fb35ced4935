/*
 * Shows a paged list of collections for one collection type, fetched from a REST endpoint on
 * worker threads and handed to the UI through mUIHandler by message code. A first load, a type
 * change or a pull-down refresh fetch from row 0 and replace the list. A pull-up fetches from the
 * current list size and appends. refreshStatue records which gesture started the fetch, so the
 * handler can close the matching indicator. setInitData must fill collectionTypes before either
 * refresh gesture or the pager runs, because all of them index it by whickCheck or by button
 * position.
 */
package com.fenbenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.PullToRefreshView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.CollectionAdapter;
import com.fenbenex.bean.Collection;
import com.fenbenex.bean.CollectionType;
import com.fenbenex.bean.ColsStruct;
import com.fenbenex.tasks.OnTaskFinishedListener;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.MyDialog;
import com.fenbenex.utils.TimeoutErrorDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Item clicks open the detail screen. The OnTaskFinishedListener callbacks show a success toast or
 * a data-error dialog.
 */
public class CollectionsFragment extends UmengCoutingBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnTaskFinishedListener {
	private static final String TAG = "CollectionsFragment";

	private Activity activity;
	private Context context;
	private SharedPreferences settings;
	private Button btnCreateCollection;
	private Button btnGoMain;
	private PullToRefreshView pullView;
	private ListView list;
	private CollectionAdapter adapter;
	private ArrayList<Collection> collections;
	private ArrayList<CollectionType> collectionTypes;
	private CollectionType currentColType;
	private MyApplication app;

	private RelativeLayout rlTips;
	private ViewPager viewPager;
	private Button isCheckButton;
	private List<Button> radioButtonList;

	/**
	 * Index into collectionTypes of the selected type. initData sets it to 1, and
	 * setCurrentColType or a type button can change it.
	 */
	private int whickCheck;
	/**
	 * Pixel width given to each type button, computed once in onActivityCreated.
	 */
	private int itemWidth;

	/**
	 * Sent unchanged as sort_type and order_type. The constructor fixes them at 1 and 0.
	 */
	private int sortType;
	private int orderType;
	/**
	 * 0 means no gesture, 1 a header refresh and 2 a footer load. It is never reset, so a later
	 * fetch closes whatever indicator the last gesture opened.
	 */
	private int refreshStatue;

	/**
	 * Rows requested per fetch, sent as page_num.
	 */
	private static final int PAGE_SIZE = 10;

	private static final int REFRESH_SUCCESS = 1;
	private static final int CONNECTION_TIME_OUT = 3;
	private static final int LOADMORE_SUCCESS = 4;
	private static final int OTHER_ERROR = 5;

	public CollectionsFragment() {
		collectionTypes = new ArrayList<CollectionType>();
		sortType = 1;
		orderType = 0;
		refreshStatue = 0;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there and the workers never touch views directly.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				// Replaces the list reference. The adapter shares it, so LOADMORE_SUCCESS can
				// append in place.
				collections = (ArrayList<Collection>) msg.obj;
				adapter.setCollections(collections);
				// pullView is GONE only after a type button click, which showed rlTips in its
				// place.
				if (pullView.getVisibility() == View.GONE) {
					pullView.setVisibility(View.VISIBLE);
					rlTips.setVisibility(View.GONE);
				}
				closeHeaderOrFooter(refreshStatue);
				// Jumps back to the first row after a reload.
				list.setSelection(0);
				break;
			case CONNECTION_TIME_OUT:
				rlTips.setVisibility(View.GONE);
				TimeoutErrorDialog.showTimeoutError(context);
				closeHeaderOrFooter(refreshStatue);
				break;
			case LOADMORE_SUCCESS:
				ArrayList<Collection> cols = (ArrayList<Collection>) msg.obj;
				// Appends only when the parsed data field was non-null. The indicator is closed
				// either way.
				if (cols != null) {
					for (Collection cls : cols) {
						collections.add(cls);
					}
					adapter.setCollections(collections);
				}
				closeHeaderOrFooter(refreshStatue);
				break;
			case OTHER_ERROR:
				String msgError = (String) msg.obj;
				rlTips.setVisibility(View.GONE);
				// Shows the server's error description from the failed response.
				Dialog dialog = new AlertDialog.Builder(activity,R.style.MyHoloDialog).setTitle("提示").setMessage(msgError)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						}).create();
				
				dialog.show();
				closeHeaderOrFooter(refreshStatue);
				break;
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.col_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();
		app = (MyApplication) activity.getApplication();

		collections = new ArrayList<Collection>();

		// 获取屏幕宽度，来设置每一项的宽度
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// The width in pixels minus 10dp, split four ways. For example, 1080 px at density 3 gives
		// (1080 - 30) / 4 = 262.
		itemWidth = (int) (display.getWidth() - 10 * metrics.density) / 4;

		// initData must run first, because initComponent loads currentColType, which initData
		// creates.
		initData();
		initComponent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 传递专辑类型到专辑页面
	 * 
	 * @param colTypes
	 */
	public void setInitData(ArrayList<CollectionType> colTypes) {
		// Copies the elements rather than keeping the caller's list.
		collectionTypes.clear();
		for (CollectionType colType : colTypes) {
			collectionTypes.add(colType);
		}
	}

	/**
	 * 传递当前专辑给专辑页面,选择哪一个专辑
	 * 
	 * @param checked
	 *            选中哪一个
	 * @param curColType
	 *            专辑对象
	 */
	public void setCurrentColType(int checked, CollectionType curColType) {
		// checked is an index into collectionTypes. The first page is fetched right away, and
		// refreshStatue keeps its last value.
		whickCheck = checked;
		currentColType = curColType;
		loadData(currentColType.getCollection_type_id());
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		activity.getIntent();

		// A default type with id 1 is used for the first load, before setCurrentColType is called.
		whickCheck = 1; // 记录哪一个专辑类型被选中

		CollectionType tempColType = new CollectionType();
		tempColType.setCollection_type_id(1);
		tempColType.setCollection_type_name("啤酒");
		currentColType = tempColType;

		radioButtonList = new ArrayList<Button>();

	}

	private void initComponent() {
		btnCreateCollection = (Button) activity.findViewById(R.id.add_collection);
		btnCreateCollection.setOnClickListener(this);

		btnGoMain = (Button) activity.findViewById(R.id.btn_go_main);
		btnGoMain.setOnClickListener(this);

		viewPager = (ViewPager) activity.findViewById(R.id.viewPager);

		rlTips = (RelativeLayout) activity.findViewById(R.id.rl_tips);

		pullView = (PullToRefreshView) activity.findViewById(R.id.pullList);
		pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshStatue = 1;
				// 以选中的专辑类型为准
				for (int i = 0; i < collectionTypes.size(); i++) {
					Log.i("test", collectionTypes.get(i).getCollection_type_id() + "");
				}
				Log.i("test", whickCheck + "");
				// A refresh reloads the type at index whickCheck, not currentColType.
				loadData(collectionTypes.get(whickCheck).getCollection_type_id());
			}
		});
		pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				refreshStatue = 2;
				// Appends rows for the same selected type, starting after the rows already held.
				loadMoreData(collectionTypes.get(whickCheck).getCollection_type_id());
			}
		});
		list = (ListView) activity.findViewById(R.id.list);
		adapter = new CollectionAdapter(activity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// This initial load runs with refreshStatue 0, so the handler closes no indicator.
		loadData(currentColType.getCollection_type_id());
	}

	/**
	 * 获取数据
	 */
	private void loadData(final int typeId) {
		Log.i(TAG, "on loadData");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The fetch runs synchronously. quit is then called before loop, so loop finds the
				// queue already quitting and returns, ending the thread.
				Looper.prepare();
				getColByTypeIdFromServer(typeId, 0, PAGE_SIZE, sortType, orderType, true);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 刷新后,加载更多数据
	 * 
	 */
	private void loadMoreData(final int typeId) {
		Log.i(TAG, "on loadMoreData");
		// The start row is captured before the thread starts. For example, with 20 rows loaded the
		// request asks for begin_index=20.
		final int startRow = collections.size();
		new Thread(new Runnable() {

			@Override
			public void run() {
				getColByTypeIdFromServer(typeId, startRow, PAGE_SIZE, sortType, orderType, false);
			}
		}).start();

	}

	/**
	 * @param refreshStatue
	 *            1 下拉刷新, 2 加载更多
	 */
	private void closeHeaderOrFooter(int refreshStatue) {
		// 0, the initial load, matches neither case, so nothing is closed.
		switch (refreshStatue) {
		case 1:
			pullView.onHeaderRefreshComplete();
			break;
		case 2:
			pullView.onFooterRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: getColByTypeIdFromServer
	 * @Description: 根据专辑类型ID从服务器获取专辑列表
	 * @param @param typeId 类型id
	 * @param @param startRow 起始条索引
	 * @param @param count 每页最大条数
	 * @param @param sortType 排序类型
	 * @param @param orderType 升序或降序
	 */
	private void getColByTypeIdFromServer(int typeId, int startRow, int count, int sortType, int orderType, boolean clearLocalData) {
		String url = "http://api.example/rest/index.php?ac=getCollectionsbyType&collect_type_id=" + typeId + "&begin_index=" + startRow + "&page_num=" + count
				+ "&sort_type=" + sortType + "&order_type=" + orderType;
		Log.d(TAG, "url=" + url);
		ArrayList<Collection> collections = new ArrayList<Collection>();
		// The helper signals a timeout with a sentinel string instead of throwing.
		String jsonStr = HttpUrlConnectionUtils.get(url, "");
		if (jsonStr.equals("connection_timed_out")) {
			Message errMsg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			errMsg.sendToTarget();
		} else {
			ObjectMapper mapper = new ObjectMapper();
			ColsStruct struct;
			try {
				struct = mapper.readValue(jsonStr, ColsStruct.class);
				// Only a success value that converts to true delivers data. Any other value
				// reports the server's error description.
				Boolean success = Boolean.valueOf(struct.getSuccess());
				if (success == true) {
					collections = struct.getData();
					Message msg;
					// clearLocalData decides between replacing the list and appending to it.
					if (clearLocalData) {
						msg = mUIHandler.obtainMessage(REFRESH_SUCCESS);// 第一次加载数据或刷新数据
					} else {
						msg = mUIHandler.obtainMessage(LOADMORE_SUCCESS);
					}

					msg.obj = collections;
					msg.sendToTarget();
					// Returning here skips the fallback message at the end of the method.
					return;

				} else {
					String errDetail = struct.getError_des();
					Message msg = mUIHandler.obtainMessage(OTHER_ERROR);
					msg.obj = errDetail;
					msg.sendToTarget();

					return;
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any parse or mapping failure ends here and shows the same timeout dialog as a real
			// timeout.
			Message errMsg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
			errMsg.sendToTarget();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The list position maps directly into collections, which the handler keeps identical to
		// the adapter's data.
		Collection collection = collections.get(position);
		Intent intent = new Intent(activity, CollectionDetailsActivity.class);
		intent.putExtra("collection", collection);
		intent.putExtra("col_type", currentColType);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void updateActivityUI(Object result) {
		// The result argument is ignored, and the same toast is shown each time.
		Toast.makeText(activity, "创建专辑成功", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void jsonParseError() {
		MyDialog.showInfoDialog(activity, R.string.tips, R.string.response_data_error);
	}

	/**
	 * Builds the selector pages up front. Each page is an item_gallery view holding up to eight
	 * type buttons in a top row and a bottom row.
	 */
	private class AdapterPager extends PagerAdapter{
		
		private int PAGESIZE=8;
		
		List<View> mListViews;
		
		public AdapterPager(){
			
			mListViews = new ArrayList<View>();
			
			// Page count is ceil(size / 8). Ten types give 9/8 + 1 = 2 pages of 8 and 2 buttons.
			// Zero types still give one empty page, because -1/8 is 0 in Java.
			for(int i=0;i<(collectionTypes.size()-1)/PAGESIZE+1;i++)
			{
				View view=LayoutInflater.from(activity).inflate(R.layout.item_gallery, null);
				int length=0;
				if(collectionTypes.size()-PAGESIZE*i>=PAGESIZE){
					length=PAGESIZE;
				}else{
					length=(collectionTypes.size()-PAGESIZE*i);
				}
				addItem(view, length,i); 
				mListViews.add(view);
			}
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Views are built once in the constructor, so destroy and instantiate only detach and
			// reattach them.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return (collectionTypes.size()-1)/PAGESIZE+1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		
		private void addItem(View view,int size,int position){
			// 添加GridView的item
			LinearLayout llTop = (LinearLayout) view.findViewById(R.id.llTop);
			LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
			// The top row holds ceil(size / 2) buttons. Location codes are 0 for the left end, 1
			// for the middle, 2 for the right end and 3 for a lone button. The last button in a
			// row always gets 2 through the early break, so four buttons get 0, 1, 1, 2.
			for (int i = 0; i < (size+1)/2; i++) {
				if((size+1)/2>1){
					if (i == (size+1)/2-1) {
						// Top-row index is 4 × page + i, so across pages the top rows walk through
						// the first half of collectionTypes.
						addTopItem(llTop, 2,PAGESIZE*position/2+i);
						break;
					}
					switch (i) {
					case 0:
						addTopItem(llTop, 0,PAGESIZE*position/2+i);
						break;
					case 1:
					case 2:
						addTopItem(llTop, 1,PAGESIZE*position/2+i);
						break;
					case 3:
						addTopItem(llTop, 2,PAGESIZE*position/2+i);
						break;
					}
				}else{
					addTopItem(llTop, 3,PAGESIZE*position/2+i);
				}
			}
			// The bottom row gets the remaining size - ceil(size / 2) buttons.
			for (int i = 0; i+(size+1)/2 < size; i++) {
				if((size+1)/2>1){
					if (i == (size+1)/2-1) {
						// Bottom-row indices start at ceil(total / 2). With 10 types, page 0 shows
						// 0–3 over 5–8, and page 1 shows 4 over 9.
						addBottomItem(llBottom, 2,(collectionTypes.size()+1)/2+PAGESIZE*position/2+i);
						break;
					}
					switch (i) {
					case 0:
						addBottomItem(llBottom, 0,(collectionTypes.size()+1)/2+PAGESIZE*position/2+i);
						break;
					case 1:
					case 2:
						addBottomItem(llBottom, 1,(collectionTypes.size()+1)/2+PAGESIZE*position/2+i);
						break;
					case 3:
						addBottomItem(llBottom, 2,(collectionTypes.size()+1)/2+PAGESIZE*position/2+i);
						break;
					}
				}else{
					addBottomItem(llBottom, 3,(collectionTypes.size()+1)/2+PAGESIZE*position/2+i);
				}
			}
		}
		
		private void addTopItem(LinearLayout llTop, int location,final int position) {
			final Button item = new Button(activity);
			initItemButton(item,position);
			switch (location) {
			case 0:
				item.setBackgroundResource(R.drawable.item_grid_lefttop);
				break;
			case 1:
				item.setBackgroundResource(R.drawable.item_grid_cenner);
				break;
			case 2:
				item.setBackgroundResource(R.drawable.item_grid_righttop);
				break;
			case 3:
				item.setBackgroundResource(R.drawable.item_grid_lefttop);
				break;
			}
			llTop.addView(item);
		}
		
		private void addBottomItem(LinearLayout llBottom, int location,final int position) {
			final Button item = new Button(activity);
			initItemButton(item,position);
			switch (location) {
			case 0:
				item.setBackgroundResource(R.drawable.item_grid_leftbottom);
				break;
			case 1:
				item.setBackgroundResource(R.drawable.item_grid_cenner);
				break;
			case 2:
				item.setBackgroundResource(R.drawable.item_grid_rightbottom);
				break;
			case 3:
				item.setBackgroundResource(R.drawable.item_grid_leftbottom);
				break;
			}
			llBottom.addView(item);
		}
		
		private void initItemButton(final Button item,final int position) {
			// position indexes the full collectionTypes list, not the page.
			item.setText(collectionTypes.get((position)).getCollection_type_name());

			ColorStateList csl = getResources().getColorStateList(R.color.more_btn);
			item.setTextColor(csl);
			// 设置gridview items大小
			item.setWidth(itemWidth);
			// The button matching the current selection starts red and is remembered, so the next
			// click can reset it.
			if ((position) == whickCheck) {
				item.setTextColor(getResources().getColor(R.color.my_red)); // 当前选中的带红色
				isCheckButton = item;
			}
			// 添加监听
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets the previously selected button's color before marking this one red.
					if (isCheckButton != null) {
						isCheckButton.setTextColor(getResources().getColor(R.color.my_normal));
					}
					item.setTextColor(getResources().getColor(R.color.my_red));
					isCheckButton = item;
					// The fetch is started before whickCheck is updated. refreshStatue keeps its
					// last value.
					loadData((collectionTypes.get((position)).getCollection_type_id()));
					whickCheck = (position);
					// Hides the list and shows the tips view until the handler gets a result or an
					// error.
					pullView.setVisibility(View.GONE);
					rlTips.setVisibility(View.VISIBLE);
				}
			});

		}
	}

}
