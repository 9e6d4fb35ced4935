package com.fenbenex;

import android.os.Bundle;

import com.fenbenex.main.KnowledgeFragment;
import com.fenbenex.ui.base.BaseFragmentActivity;

/**
 * Wine knowledge: hosts KnowledgeFragment, the first-level article categories.
 */
public class ActivityKnowledge extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_knowledge, new KnowledgeFragment()).commit();
		}
	}
}
