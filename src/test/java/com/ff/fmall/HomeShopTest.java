/*
 * Robolectric tests of the shop tab, driven by the saved city preference and the located city in
 * Constant. They check which shops are listed, the order after sales taps, and which shop a row
 * opens. A tap made while a reload is pending must still open the shop on screen. Synthetic touch
 * gestures and a manually advanced main looper drive the pull-to-refresh and pull-to-load
 * behaviour. A final test checks the map markers and the shop search entry.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.example.mylib.pulltorefresh.PullToRefreshLayout;
import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.map.CloudMapActivity;
import com.ff.fmall.util.Constant;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeShopTest extends FmallTestBase {
	/**
	 * Lists shop names, each followed by a comma, casting every row to ShopList. It yields an
	 * empty string while no adapter is set.
	 */
	static String shops(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			b.append(((ShopList) lv.getAdapter().getItem(i)).getShopName()).append(",");
		}
		return b.toString();
	}

	/**
	 * Stores the user's chosen city and the located city separately, so a test can make them match
	 * or differ before the shop tab first loads.
	 */
	private MainActivity shopsTab(String saved, String located) {
		SharedPreferencesUtil.saveData(app(), "currentCity", saved);
		Constant.city = located;
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.radio_shop));
		assertTrue(waitFor(() -> list(main).getAdapter() != null));
		return main;
	}

	/**
	 * The shop list is the pullable child of the refresh layout, so it is reached through the
	 * layout rather than its own id.
	 */
	static ListView list(MainActivity main) {
		return (ListView) ((PullToRefreshLayout) main.findViewById(R.id.refresh_view)).getPullableView();
	}

	private static String bySales(MainActivity main) {
		ListAdapter old = list(main).getAdapter();
		click(main.findViewById(R.id.tv_salevolume));
		assertTrue(waitFor(() -> list(main).getAdapter() != old));
		return shops(list(main));
	}

	@Test
	public void shopsNearTheUserInTheLocatedCityElseTheCitysShopsBySales() {
		// When the saved and located cities match, the three nearby shops are listed, and the
		// third row opens the shop screen for user id 201.
		MainActivity near = shopsTab("武汉", "武汉");
		assertEquals("峰峰手机江汉路店,峰峰手机徐东店,峰峰手机光谷店,", shops(list(near)));
		list(near).performItemClick(null, 2, 2);
		Intent open = next(near);
		assertEquals(ShopInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("201", open.getStringExtra("user_id"));

		Constant.orderBySalenum = 1;
		// When the saved city differs from the located one, that city's shops are listed instead,
		// and each sales tap reverses their order.
		MainActivity city = shopsTab("北京", "武汉");
		assertEquals("峰峰手机中关村店,峰峰手机王府井店,", shops(list(city)));
		assertEquals("峰峰手机王府井店,峰峰手机中关村店,", bySales(city));
		assertEquals("峰峰手机中关村店,峰峰手机王府井店,", bySales(city));

		// Only the saved city changes here; the located city is still the one set above. The tab
		// then ends with the service-unavailable toast.
		SharedPreferencesUtil.saveData(app(), "currentCity", "上海");
		click(start(MainActivity.class, null).findViewById(R.id.radio_shop));
		assertTrue(waitFor(() -> "当前城市未开通服务".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aShopTapWhileTheShopsReloadOpensTheShopShown() throws Exception {
		Constant.orderBySalenum = 1;
		MainActivity main = shopsTab("北京", "武汉");
		assertEquals("峰峰手机中关村店,峰峰手机王府井店,", shops(list(main)));
		String shown = ((ShopList) list(main).getAdapter().getItem(0)).getUserId();
		ShopFragment shop = (ShopFragment) HomeTabsTest.shown(main).get(0);
		main.findViewById(R.id.tv_salevolume).performClick();
		// Waits up to about 10 seconds for a message with what 1 to be queued, then taps row 0
		// while the sorted list is still pending. The shop opened must be the one that was shown.
		for (int i = 0; i < 200 && !shop.myHandler.hasMessages(1); i++) {
			Thread.sleep(50);
		}
		assertTrue(shop.myHandler.hasMessages(1));
		list(main).performItemClick(null, 0, 0);
		assertEquals(shown, next(main).getStringExtra("user_id"));
		assertTrue(waitFor(() -> shops(list(main)).equals("峰峰手机王府井店,峰峰手机中关村店,")));
	}

	/**
	 * Sends one down event, ten moves and one up event, all stamped with the same time. Each move
	 * adds distance/5 to y, so the finger travels twice the distance: from y 300 to 500 for a
	 * distance of 100. A negative distance drags upward.
	 */
	private static void pull(View layout, float distance) {
		long t = SystemClock.uptimeMillis();
		float y = 300;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 0; i < 10; i++) {
			y += distance / 5;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due in that span,
	 * which drives the layout's delayed callbacks.
	 */
	private static void settle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void pullingPastTheHeaderReloadsTheShopsAndLessDoesNot() {
		MainActivity main = shopsTab("武汉", "武汉");
		// Runs pending tasks first so the pulls start from a resting layout with a measured
		// header.
		settle(2000);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) main.findViewById(R.id.refresh_view);
		ListView lv = list(main);
		TextView state = (TextView) ptrl.findViewById(com.example.mylib.R.id.state_tv);
		int header = ptrl.getChildAt(0).getHeight();
		assertTrue(header > 0);
		ListAdapter first = lv.getAdapter();
		Dialog loading = ShadowDialog.getLatestDialog();

		// A pull shorter than the header stays in the pull state, opens no new loading dialog, and
		// springs back to top 0.
		pull(ptrl, header * 0.8f);
		assertEquals("下拉刷新", state.getText().toString());
		assertSame(loading, ShadowDialog.getLatestDialog());
		settle(2000);
		assertEquals(0, lv.getTop());

		// A pull past the header starts a refresh. The list is held one header height down until
		// the reload sets a new adapter and shows the success text, then it returns to 0.
		pull(ptrl, header * 1.5f);
		assertEquals("正在刷新...", state.getText().toString());
		settle(300);
		assertEquals(header, lv.getTop());
		assertTrue(waitFor(() -> lv.getAdapter() != first));
		assertEquals("峰峰手机江汉路店,峰峰手机徐东店,峰峰手机光谷店,", shops(lv));
		assertEquals("刷新成功", state.getText().toString());
		settle(2000);
		assertEquals(0, lv.getTop());

		// Selecting the last row lets an upward drag of 1.5 footer heights (the footer is child 2
		// of the layout) trigger a load instead of a refresh.
		lv.setSelection(2);
		settle(2000);
		TextView load = (TextView) ptrl.findViewById(com.example.mylib.R.id.loadstate_tv);
		pull(ptrl, -ptrl.getChildAt(2).getHeight() * 1.5f);
		assertEquals("加载成功", load.getText().toString());
		settle(2000);
		assertEquals(0, lv.getTop());
	}

	@Test
	public void mapTabShowsTheShopsNearTheUserAndTheSearchBoxSearchesShops() {
		MainActivity main = shopsTab("武汉", "武汉");
		click(main.findViewById(R.id.tv_mapcoord));
		Intent open = next(main);
		assertEquals(CloudMapActivity.class.getName(), open.getComponent().getClassName());
		CloudMapActivity map = start(CloudMapActivity.class, open);
		MapView view = (MapView) map.findViewById(R.id.map_view);
		// At zoom 10 all three nearby shop markers are on screen. The TreeSet sorts their titles,
		// so the check does not depend on marker order.
		view.getMap().moveCamera(CameraUpdateFactory.zoomTo(10));
		assertTrue(waitFor(() -> view.getMap().getMapScreenMarkers().size() == 3));
		TreeSet<String> titles = new TreeSet<>();
		for (Marker m : view.getMap().getMapScreenMarkers()) {
			titles.add(m.getTitle());
		}
		assertEquals("[峰峰手机光谷店, 峰峰手机徐东店, 峰峰手机江汉路店]", titles.toString());

		click(main.findViewById(R.id.et_shop_search));
		Intent search = next(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The shop screen's search box sends flag 3, while the home search box sends flag 1.
		assertEquals("3", search.getStringExtra("flag"));
	}
}
