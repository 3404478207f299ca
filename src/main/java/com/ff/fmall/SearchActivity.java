/*
 * Reads a search keyword and opens the result screen chosen by the intent's flag, passing the
 * keyword and the shop id along.
 */
package com.ff.fmall;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ff.fmall.util.ToastUtils;

/**
 * 搜索: flag "1" goods, "2" goods of the shop "dp_id", "3" shops.
 */
public class SearchActivity extends BaseActivity {

	EditText et_keywords;
	Button bt_search;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search);
		setTitle("搜索");
	}

	@Override
	protected void findViewById() {
		et_keywords = (EditText) findViewById(R.id.et_keywords);
		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		// The input is trimmed, so spaces-only input counts as empty.
		String keywords = et_keywords.getText().toString().trim();
		if (keywords.isEmpty()) {
			ToastUtils.show(this, "请输入搜索内容");
			return;
		}
		String flag = getIntent().getStringExtra("flag");
		// "3" opens SearchResultActivity2, "2" opens SearchResultActivity3, and any other flag,
		// including none, opens SearchResultActivity.
		Intent intent = new Intent(this, "3".equals(flag) ? SearchResultActivity2.class
				: "2".equals(flag) ? SearchResultActivity3.class : SearchResultActivity.class);
		intent.putExtra("keywords", keywords);
		// dp_id is forwarded for every flag and is null when the caller gave none.
		intent.putExtra("dp_id", getIntent().getStringExtra("dp_id"));
		startActivity(intent);
	}
}
