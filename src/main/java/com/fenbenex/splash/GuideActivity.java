package com.fenbenex.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbenex.LoginForGuideActivity;
import com.fenbenex.R;
import com.fenbenex.main.HomePageActivity;
import com.fenbenex.ui.base.UmengCoutingBaseActivity;

/**
 * The first-run guide: swipeable pages, then log in (LoginForGuideActivity) or start. Opened from
 * the splash, which has finished, it ends in the home; opened from the settings it just closes.
 */
public class GuideActivity extends UmengCoutingBaseActivity implements View.OnClickListener {
	private static final int REQUEST_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		final String[] pages = getResources().getStringArray(R.array.guide_pages);
		ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		vpGuide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.btn_guide_login).setOnClickListener(this);
		findViewById(R.id.btn_guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_guide_login) {
			Intent intent = new Intent(this, LoginForGuideActivity.class);
			intent.putExtra("code", 0);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			finishGuide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finishGuide();
	}

	private void finishGuide() {
		if (isTaskRoot()) {
			startActivity(new Intent(this, HomePageActivity.class));
		}
		finish();
	}
}
