package com.fenbenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.bean.BarcodeInfo;

import java.util.List;

/**
 * The scan history: each row shows the barcode and under it the server's words for it (the
 * wine's name, why it is no wine, or how its recognition stands), else the state its is_wine
 * gives.
 */
public class ScanBarcodeListAdapter extends ArrayAdapter<BarcodeInfo> {

	public ScanBarcodeListAdapter(Context context, int textViewResourceId, List<BarcodeInfo> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BarcodeInfo barcodeInfo = getItem(position);
		String des = barcodeInfo.getDes();
		if (des == null || des.equals("")) {
			des = getContext().getResources().getStringArray(R.array.scan_barcode_states)[barcodeInfo.getIs_wine()];
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(barcodeInfo.getBarcode());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(des);
		return convertView;
	}
}
