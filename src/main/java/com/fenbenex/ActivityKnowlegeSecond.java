package com.fenbenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.adapter.ArticleCategoryAdapter;
import com.fenbenex.bean.knowledge.ArticleCat;
import com.fenbenex.choicewine.WebViewActivity;
import com.fenbenex.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Second level of wine knowledge: the sub-categories ("cats") of a category ("cat"); a tap opens
 * that category's articles in WebViewActivity.
 */
public class ActivityKnowlegeSecond extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<ArticleCat> cats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_second);
		ArticleCat cat = (ArticleCat) getIntent().getSerializableExtra("cat");
		cats = (ArrayList<ArticleCat>) getIntent().getSerializableExtra("cats");
		((TextView) findViewById(R.id.tv_title)).setText(cat.getAc_name());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvCats = (ListView) findViewById(R.id.lv_knowledge_second);
		lvCats.setAdapter(new ArticleCategoryAdapter(this, android.R.layout.simple_list_item_1, cats));
		lvCats.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_url", "http://www.wineapp.example/mapp.php?call=article.list&ac_id="
				+ cats.get(position).getAc_id() + "&api_ver=" + MyApplication.api_ver);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_rigth_to_left_in, R.anim.slide_rigth_to_left_out);
	}
}
