/*
 * Loads every browsing record from the local DAO on a worker thread, then hands them to myHandler,
 * which either toasts or binds them to the ListView.
 */
package com.ff.fmall.other;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;
import com.ff.fmall.bean.BrowingRecordBean;
import com.ff.fmall.bean.CommonAdapter;
import com.ff.fmall.bean.ViewHolder;
import com.ff.fmall.dao.BrowingRecordDao;
import com.ff.fmall.util.ToastUtils;

import java.util.List;

/**
 * Browsing-history screen. It lists the goods ids and view times kept by BrowingRecordDao, or
 * shows the "暂无数据" toast when there are none.
 */
public class HistoryActivity extends BaseActivity {

	Context context;
	ListView lv;
	List<BrowingRecordBean> list;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_browingrecord);
		setTitle("历史记录");
	}

	@Override
	protected void findViewById() {
		context = this;
		lv = (ListView) findViewById(R.id.lv_history);
		// The DAO is built on the main thread, and only its findAll call runs on the worker
		// thread.
		final BrowingRecordDao dao = new BrowingRecordDao(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				list = dao.findAll();
				// The handler ignores the message code, because the shared list field carries the
				// result.
				myHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty result leaves the list view with no adapter.
			if (list.isEmpty()) {
				ToastUtils.show(context, "暂无数据");
				return;
			}
			// Each item_browing_record row shows the goods id and the view time, each with a fixed
			// label in front.
			lv.setAdapter(new CommonAdapter<BrowingRecordBean>(context, list, R.layout.item_browing_record) {
				@Override
				public void convert(ViewHolder holder, BrowingRecordBean item) {
					holder.setText(R.id.tv_gid, "商品编号:" + item.getGid());
					holder.setText(R.id.tv_time, "浏览时间:" + item.getTime());
				}
			});
		}
	};

	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {

	}

}
