package com.fenbenex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.fenbenex.main.TabChoiceWineActivity;

/**
 * The older home's "choice" tab: two inner tabs, choosing wine ("choice") and wine knowledge
 * ("knowledge"), switched by a two-button title bar.
 */
public class TabChoiceActivity extends TabActivity implements View.OnClickListener {
	public static TabHost tabHost;
	private static final String[] TAGS = { "choice", "knowledge" };
	private View[] titleButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_choice);
		((MyApplication) getApplication()).setTabChoiceActivity(this);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAGS[0]).setIndicator(TAGS[0])
				.setContent(new Intent(this, TabChoiceWineActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAGS[1]).setIndicator(TAGS[1])
				.setContent(new Intent(this, ActivityKnowledge.class)));
		titleButtons = new View[] { findViewById(R.id.btn_title_choice), findViewById(R.id.btn_title_knowledge) };
		for (View button : titleButtons) {
			button.setOnClickListener(this);
		}
		changeTitleBar(0);
	}

	@Override
	public void onClick(View v) {
		int index = v == titleButtons[0] ? 0 : 1;
		tabHost.setCurrentTabByTag(TAGS[index]);
		changeTitleBar(index);
	}

	/** Marks title button 0 (choice) or 1 (knowledge) as the selected one. */
	public void changeTitleBar(int index) {
		for (int i = 0; i < titleButtons.length; i++) {
			titleButtons[i].setSelected(i == index);
		}
	}
}
