/*
 * Lists the names from the city_list string array. A tap returns the tapped name to the caller and
 * closes the screen.
 */
package com.ff.fmall.switchcity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ff.fmall.BaseActivity;
import com.ff.fmall.R;

/**
 * 切换城市: answers result code 1 with the chosen city under "city".
 */
public class SwitchCityActivity extends BaseActivity {

	ListView lv_city;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_switch_city);
		setTitle("选择城市");
	}

	@Override
	protected void findViewById() {
		lv_city = (ListView) findViewById(R.id.lv_city);
	}

	@Override
	protected void loadData() {
		// final so the listener can read it. Tap positions index it directly because the adapter
		// shows this same array in order.
		final String[] cities = getResources().getStringArray(R.array.city_list);
		lv_city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(1, new Intent().putExtra("city", cities[position]));
				// Pressing Back instead of tapping returns the default cancelled result with no
				// city.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
