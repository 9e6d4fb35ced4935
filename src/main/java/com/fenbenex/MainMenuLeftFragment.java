/*
 * Side-menu fragment that shows collection types in a grid and passes taps on grid items to the
 * host activity by position. The list reaches the grid through notifyData, either called from
 * outside or reached when a later resume finds the list empty: then a worker thread fetches the
 * types from the server, parses them with Jackson and posts them to mUIHandler. The handler runs
 * on the looper that created the fragment, refreshes the grid and hands the same list to the host,
 * which must be a TabDiscoverActivity and must implement OnLeftMenuClickListener.
 */
package com.fenbenex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.adapter.LeftMenuAdapter;
import com.fenbenex.bean.CollectionType;
import com.fenbenex.bean.CollectionTypesStruct;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.fenbenex.utils.HttpUrlConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 侧滑栏的Fragment（采集）
 */

public class MainMenuLeftFragment extends UmengCoutingBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = MainMenuLeftFragment.class.getSimpleName();
    private OnLeftMenuClickListener onClickListener;
    private Activity activity;

    private GridView gvContent;
    private LeftMenuAdapter adapter;
    /**
     * The adapter was built with this list, so notifyData refills it in place rather than
     * replacing it.
     */
    private ArrayList<CollectionType> collectionTypes;

    private static final int MESSAGE_GET_COL_TYPES_SUCCESS = 0;

    /**
     * Makes the first onResume skip loading; later resumes fetch only when the list is still
     * empty.
     */
    private boolean bFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        collectionTypes = new ArrayList<>();
        adapter = new LeftMenuAdapter(activity, collectionTypes);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnLeftMenuClickListener, otherwise this cast throws
        // ClassCastException.
        onClickListener = (OnLeftMenuClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_menu_left, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bFirst && collectionTypes.size()==0) {
            loadCollectionType();
        }
        bFirst = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gvContent = (GridView) getView().findViewById(R.id.gv_content);
        gvContent.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvContent.setAdapter(adapter);
        gvContent.setOnItemClickListener(this);
    }

    public void notifyData(ArrayList<CollectionType> collectionTypes){
        // Clearing and re-adding keeps the list instance the adapter was given, so
        // notifyDataSetChanged sees the new items.
        this.collectionTypes.clear();
        for (CollectionType ct : collectionTypes) {
            this.collectionTypes.add(ct);
        }
        adapter.notifyDataSetChanged();
        Log.i("test  专辑类型数目",this.collectionTypes.size()+"ee");
        Log.i("test  专辑类型数目",adapter.getCount()+"ee");
    }

    private void loadCollectionType() {
        // The network call runs off the main thread; results return through mUIHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getCollectionTypes();
            }
        }).start();

    }

    private void getCollectionTypes() {
        // Stays empty if the package lookup fails, and is then sent as an empty api_ver.
        String localVersion = "";
        try {
            PackageInfo packageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = getString(R.string.Version);
        String response = HttpUrlConnectionUtils.get("http://api.app.example/rest/index.php?ac=getCollectionTypes&api_ver=" + localVersion, "");

        // A "connection_timed_out" reply is the only failure tested here; in that case and on any
        // parse error nothing is posted, and the list stays empty for the next resume.
        if(!response.equals("connection_timed_out")){//连接OK
            ObjectMapper objectMapper = new ObjectMapper();
            CollectionTypesStruct collectionTypesStruct = null;
            try {
                collectionTypesStruct = objectMapper.readValue(response, CollectionTypesStruct.class);
                Boolean bSuccess = Boolean.valueOf(collectionTypesStruct.getSuccess());
                if (bSuccess) {
                    ArrayList<CollectionType> collectionTypes = collectionTypesStruct.getCollectionTypes();
                    Message msg = mUIHandler.obtainMessage(MESSAGE_GET_COL_TYPES_SUCCESS);
                    msg.obj = collectionTypes;
                    // The parsed list travels as msg.obj, so the views are only touched in
                    // handleMessage.
                    msg.sendToTarget();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the fragment, where handleMessage runs.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, msg.what+"消息");
            switch (msg.what) {
                case MESSAGE_GET_COL_TYPES_SUCCESS:
                    if (msg != null && msg.obj != null) {
                        ArrayList<CollectionType> collectionTypes = (ArrayList<CollectionType>) msg.obj;
                        // Null or empty lists are ignored, so a reply with no types never clears a
                        // grid that is already filled.
                        if(collectionTypes != null && collectionTypes.size() > 0){
                            notifyData(collectionTypes);
                            // Skipped once the fragment is detached; otherwise the host is cast to
                            // TabDiscoverActivity.
                            if (getActivity() != null) {
                                ((TabDiscoverActivity) getActivity()).upDateColTypes(collectionTypes);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void switchFragment(Fragment fragment) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the grid position is forwarded; the host maps it to a collection type.
        onClickListener.onLeftMenuClick(position);
    }

    /**
     * 左侧菜单点击事件回调
     */
    public interface OnLeftMenuClickListener {
        void onLeftMenuClick(int position);
    }

    @Override
    public void onClick(View v) {
    }

}
