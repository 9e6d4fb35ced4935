package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.fenbenex.ui.base.BaseActivity;

/**
 * Picks who sees an essay: everyone ("open" 9) or friends only (1). Returns the choice as the
 * "open" extra.
 */
public class PostEssayVisibilityActivity extends BaseActivity {
	private static final int OPEN_ALL = 9;
	private static final int OPEN_FRIENDS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_essay_visibility);
		RadioGroup rgVisibility = (RadioGroup) findViewById(R.id.rg_visibility);
		rgVisibility.check(getIntent().getIntExtra("open", OPEN_ALL) == OPEN_FRIENDS
				? R.id.rb_visibility_friend : R.id.rb_visibility_all);
		rgVisibility.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent data = new Intent();
				data.putExtra("open", checkedId == R.id.rb_visibility_friend ? OPEN_FRIENDS : OPEN_ALL);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
