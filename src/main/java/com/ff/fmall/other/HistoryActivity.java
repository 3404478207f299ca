package com.ff.fmall.other;

import android.content.Context;
import android.view.View;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
import com.ff.fmall.dao.BrowingRecordDao;
import com.ff.fmall.util.ToastUtils;

/**
 * Browsing-history screen. It sets its layout and title and shows the "暂无数据" toast each time its
 * views are bound.
 */
public class HistoryActivity extends BaseActivity {

	Context context;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_browingrecord);
		setTitle("历史记录");
	}

	@Override
	protected void findViewById() {
		context = this;
		new BrowingRecordDao(context);
		new Thread(new Runnable() {

			@Override
			public void run() {

			}
		}).start();
		ToastUtils.show(context, "暂无数据");

	}

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {

	}

}
