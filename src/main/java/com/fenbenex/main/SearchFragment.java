package com.fenbenex.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;
import com.fenbenex.R;
import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.bean.ScanRecordsCountStruct;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;

/**
 * Home tab that opens the barcode camera or the scanned records, with a badge for the scan count.
 */
public class SearchFragment extends UmengCoutingBaseFragment implements View.OnClickListener {
	// ==========================================================================
	// Constants
	// ==========================================================================
	public static final int REQUEST_CODE_CAMERA = 0x65;
	// ==========================================================================
	// Fields
	// ==========================================================================
	// 扪描按钮
	private LinearLayout llSearch;
	// 扪描结果按钮
	private LinearLayout llSearchResult;
	// 提示
	private TextView tvScanTip;
	private ScanRecordsCountStruct mScanRecordsCountStruct;

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	// ==========================================================================
	// Methods for/from SuperClass/Interfaces
	// ==========================================================================
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainPageActivity) getActivity()).setFragment(this);

		// getView() is only usable here because onCreateView has already returned the inflated
		// layout.
		initComponent();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// ==========================================================================
	// Methods/Interfaces
	// ==========================================================================
	private void initComponent() {
		this.llSearch = (LinearLayout) getView().findViewById(R.id.ll_search);
		this.llSearchResult = (LinearLayout) getView().findViewById(R.id.ll_search_result);
		this.llSearch.setOnClickListener(this);
		this.llSearchResult.setOnClickListener(this);
		this.tvScanTip = (TextView) getView().findViewById(R.id.iv_search_result_tip_num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			Intent intent = new Intent(getActivity(), BXCameraActivity.class);
			// Started from the activity rather than the fragment, so the result with
			// REQUEST_CODE_CAMERA reaches the activity's onActivityResult, not this fragment.
			getActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA);
			break;
		case R.id.ll_search_result:
			Intent intentScanRecord = new Intent(getActivity(), TabScannedActivity.class);
			startActivity(intentScanRecord);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// The count is cleared only once a struct has been received. The main page tip is
			// refreshed, then this badge is hidden, since the count is now 0.
			if (mScanRecordsCountStruct != null) {
				mScanRecordsCountStruct.setNum(0);
				((MainPageActivity) getActivity()).updateMessageTip();
				updateMessageTip(mScanRecordsCountStruct);
			}
			break;
		}
	}

	// 提示
	public void updateMessageTip(ScanRecordsCountStruct mScanRecordsCountStruct) {
		// Updates before initComponent has run are dropped, and the struct is not stored, because
		// tvScanTip is still null.
		if (tvScanTip != null) {
			this.mScanRecordsCountStruct = mScanRecordsCountStruct;
			if (this.mScanRecordsCountStruct != null) {
				int num = this.mScanRecordsCountStruct.getNum();
				if (num > 0) {
					// The badge shows at most two digits, for example 150 shows "99+", 42 shows
					// "42", and 0 or less hides it.
					if (num > 99) {
						tvScanTip.setText("99+");
					} else {
						tvScanTip.setText(num + "");
					}
					tvScanTip.setVisibility(View.VISIBLE);
				} else {
					tvScanTip.setText("");
					tvScanTip.setVisibility(View.GONE);
				}
			} else {
				tvScanTip.setText("");
				tvScanTip.setVisibility(View.GONE);
			}
		}
	}
}
