/*
 * Sliding-menu panel that shows either a list of intentions or a list of filters in one ListView,
 * switching adapters through showIntentionList and showFilterList. The data comes from the
 * fragment arguments in onCreate, so both adapters exist before onCreateView attaches one. Tapping
 * an intention, or pressing done after choosing filter values in dialogs, closes the menu and
 * hands the choice to the ChoiceContentFragment in content_frame. Filter choices live in
 * filterResult, which the dialog writes and the done button serializes.
 */
package com.fenbenex.choicewine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.R;
import com.fenbenex.adapter.IntentionAdapter;
import com.fenbenex.bean.choice.Filter;
import com.fenbenex.bean.choice.Intention;
import com.fenbenex.bean.choice.Value;
import com.fenbenex.ui.base.UmengCoutingBaseFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class ChoiceMenuFragment extends UmengCoutingBaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	private static final String TAG = "ChoiceMenuFragment";
	private ListView listView;
	private ArrayList<Intention> intentions;

	private ArrayList<Filter> filters;
	/**
	 * Names of the values of the filter row last tapped; rebuilt on each tap and read by the
	 * dialog's click listener by index.
	 */
	private String[] itemsName;
	// selected value_id per filter, indexed like filters
	private int[] filterResult;
	private SlidingMenu slidingMenu;
	private FilterAdapter filterAdapter;
	private IntentionAdapter intentionAdapter;
	/**
	 * Chooses how onItemClick reads position: as a filter index when true, as an intention index
	 * when false; starts false to match the intention adapter set in onCreateView.
	 */
	private boolean isFilter=false;
	private Button btnDone;
	private Button btnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both lists must be in the arguments: a null bundle or a missing "filters" entry ends in
		// a NullPointerException here.
		Bundle bundle = this.getArguments();
		intentions = (ArrayList<Intention>) bundle.getSerializable("intentions");
		filters = (ArrayList<Filter>) bundle.getSerializable("filters");
		filterResult = new int[filters.size()];
		for(int i = 0; i < filterResult.length;i++){
			// Each filter defaults to its first value, so every filter needs at least one; e.g.
			// values with ids 5 and 7 give filterResult[i] = 5.
			filterResult[i] = filters.get(i).getValues().get(0).getValue_id();
		}
		intentionAdapter = new IntentionAdapter(getActivity(),intentions);
		// The same filterResult array that the dialog later writes into is handed to the filter
		// adapter.
		filterAdapter = new FilterAdapter(getActivity(),filters,filterResult);
		// The cast requires the host activity to be ChoiceResultActivity; this fragment opens and
		// closes the menu that activity owns.
		slidingMenu = ((ChoiceResultActivity)getActivity()).getMenu();
		for(Filter filter : filters){
			Log.d(TAG, "id="+filter.getFliter_id()+"  name="+filter.getName());
			for(Value value : filter.getValues()){
				Log.d(TAG, "value_id="+value.getValue_id()+"   value_name="+value.getValue_name());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(intentionAdapter);
		listView.setOnItemClickListener(this);
		btnDone = (Button)rootView.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);
		btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		return rootView;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCancel:
			slidingMenu.showContent();
			break;
		case R.id.btn_done:
			// Builds the JSON by hand, e.g. filters 3 and 9 with selected values 5 and 2 give
			// {"filters":[{"fliter_id":"3","value_id":"5"},{"fliter_id":"9","value_id":"2"}]},
			// both ids written as strings.
			StringBuilder parameter = new StringBuilder();
			parameter.append("{\"filters\":[");
			for(int i = 0; i < filters.size();i++){
				// A comma goes before every entry but the first.
				if (i!=0) {
					parameter.append(",");
				}
				parameter.append("{\"fliter_id\":\"");
				parameter.append(filters.get(i).getFliter_id());
				parameter.append("\",\"value_id\":\"");
				parameter.append(filterResult[i]);
				parameter.append("\"}");
			}
			parameter.append("]}");
			ChoiceContentFragment fragment = (ChoiceContentFragment) getFragmentManager()
					.findFragmentById(R.id.content_frame);
			slidingMenu.showContent();
			fragment.setParameter(parameter.toString());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When filters are shown, the tapped row's value names are gathered and a picker dialog
		// updates that row's text and selection.
		if(isFilter){
			TextView textView = (TextView) view.findViewById(R.id.tv_cur_value);
			itemsName = new String[filters.get(position).getValues().size()];
			int i = 0;
			for (Value value : filters.get(position).getValues()) {
				itemsName[i++] = value.getValue_name();
			}
			showFilterDialog(textView,position);
			
		} else {
			// An intention pick takes effect at once, without the done button.
			ChoiceContentFragment fragment = (ChoiceContentFragment) getFragmentManager()
					.findFragmentById(R.id.content_frame);
			slidingMenu.showContent();
			fragment.setIntention(intentions.get(position));
		}
	}

	public void showIntentionList(){
		isFilter=false;
		// Done is hidden in intention mode because a tap already applies the choice.
		btnDone.setVisibility(View.GONE);
		listView.setAdapter(intentionAdapter);
		slidingMenu.showMenu();
	}

	public void showFilterList(){
		isFilter=true;
		btnDone.setVisibility(View.VISIBLE);
		listView.setAdapter(filterAdapter);
		slidingMenu.showMenu();
	}


	/**
	 * num is the filter index; the single-choice list opens with item 0 checked and a pick closes
	 * the dialog at once.
	 */
	public void showFilterDialog(final TextView textView,final int num) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.MyHoloDialog)
		.setIcon(null)
		.setTitle(R.string.please_select_property)
		.setSingleChoiceItems(itemsName,0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				textView.setText(itemsName[which]);
				dialog.dismiss();
				// The picked row index maps back to the value at the same index in that filter's
				// values.
				filterResult[num] = filters.get(num).getValues().get(which).getValue_id();
			}
		}).create();
		dialog.show();
	}
}
