package com.fenbenex.choicewine;

import android.os.Bundle;

import com.fenbenex.R;
import com.fenbenex.bean.choice.WineCatBean;
import com.fenbenex.ui.base.BaseFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Wines of one category ("wine_cat_bean") for the chosen "intention": ChoiceContentFragment shows
 * them, and ChoiceMenuFragment, in the sliding menu, changes the intention or the filters.
 */
public class ChoiceResultActivity extends BaseFragmentActivity {
	private SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_result);
		Bundle extras = getIntent().getExtras();
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);

		ChoiceMenuFragment menuFragment = new ChoiceMenuFragment();
		menuFragment.setArguments(extras);
		Bundle contentArgs = new Bundle();
		contentArgs.putSerializable("intention", extras.getSerializable("intention"));
		contentArgs.putInt("typeId", ((WineCatBean) extras.getSerializable("wine_cat_bean")).getType_id());
		ChoiceContentFragment contentFragment = new ChoiceContentFragment();
		contentFragment.setArguments(contentArgs);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, contentFragment)
				.replace(R.id.menu_frame, menuFragment).commit();
	}

	public SlidingMenu getMenu() {
		return menu;
	}
}
