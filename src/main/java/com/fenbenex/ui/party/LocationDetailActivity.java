package com.fenbenex.ui.party;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenbenex.R;
import com.fenbenex.ui.base.BaseActivity;

/**
 * Shows a party's place: the map centred on "latitude"/"longitude" and the "address" text.
 */
public class LocationDetailActivity extends BaseActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_detail);
		mMapView = (MapView) findViewById(R.id.mv_location_detail);
		LatLng latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		((TextView) findViewById(R.id.tv_location_address)).setText(getIntent().getStringExtra("address"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
