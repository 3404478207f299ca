package com.ff.fmall.map;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ff.fmall.R;
import com.ff.fmall.util.Constant;

/**
 * 到店路线: the map of CloudMapActivity with the user, the shop (extras "lat", "lon"), the
 * straight line between them and its length.
 */
public class SimpleNaviRouteActivity extends CloudMapActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_navi_route);
		setTitle("到店路线");
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LatLng user = new LatLng(Constant.lat, Constant.lon);
		LatLng shop = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lon")));
		float distance = AMapUtils.calculateLineDistance(user, shop);
		// both ends in view: the midpoint, at the zoom where the distance spans about 250 px
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((user.latitude + shop.latitude) / 2,
				(user.longitude + shop.longitude) / 2), (float) (Math.log(3e7 / (distance + 1)) / Math.log(2))));
		aMap.addMarker(new MarkerOptions().position(user).title("我的位置"));
		aMap.addMarker(new MarkerOptions().position(shop).title("门店"));
		aMap.addPolyline(new PolylineOptions().add(user, shop).color(Color.BLUE).width(8));
		((TextView) findViewById(R.id.tv_distance)).setText(String.format("距离约 %.1f 公里", distance / 1000));
	}
}
