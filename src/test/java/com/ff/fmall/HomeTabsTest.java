/*
 * Robolectric tests of the main screen's tab switching, including across activity recreation. They
 * cover the home page's goods grid, ad images and slides, including behaviour with a refused
 * connection or a trimmed ads reply. They also test the home menu entries and the city label's
 * round trip through the city picker. Location tests install a shadowed geocoder in a static field
 * and simulate network fixes. Those tests check the located city, the failure toast, and the
 * prompt shown before a different saved city is replaced. Some tests redirect the shared Constant
 * URLs to a dead port or a local HttpServer and then put them back.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.switchcity.SwitchCityActivity;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTabsTest extends FmallTestBase {
	/**
	 * Parallel arrays: entry i of NAMES and PRICES is the goods that the home page shows in the
	 * views NAME_IDS[i] and PRICE_IDS[i].
	 */
	static final String[] NAMES = { "星耀 S10", "星耀 S10 Plus", "星耀 Note 8", "青橙 M5", "青橙 M5 畅享版", "蓝鲸 K3",
			"蓝鲸 K3 Pro", "青橙 L1 老人机", "星耀 Pad 10", "青橙 Pad mini", "星耀 蓝牙耳机 B2", "青橙 移动电源 10000mAh" };
	static final String[] PRICES = { "2999.00", "3599.00", "1999.00", "1299.00", "999.00", "2499.00", "3299.00",
			"299.00", "2299.00", "1499.00", "199.00", "99.00" };
	static final int[] NAME_IDS = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4, R.id.tv_name5,
			R.id.tv_name6, R.id.tv_name7, R.id.tv_name8, R.id.tv_name9, R.id.tv_name10, R.id.tv_name11, R.id.tv_name12 };
	static final int[] PRICE_IDS = { R.id.tv3_1, R.id.tv3_2, R.id.tv4_1, R.id.tv4_2, R.id.tv5_1, R.id.tv5_2,
			R.id.tv6_1, R.id.tv6_2, R.id.tv7_1, R.id.tv7_2, R.id.tv8_1, R.id.tv8_2 };

	/**
	 * Clears the static geocoder that the location tests install, so later tests do not inherit
	 * it.
	 */
	@After
	public void noGeocoder() {
		LocationManagerProxy.geocoder = null;
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the fragments that are not hidden, in fragment manager order. The tests treat the
	 * first entry as the visible screen.
	 */
	static List<Fragment> shown(MainActivity main) {
		List<Fragment> l = new ArrayList<>();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				l.add(f);
			}
		}
		return l;
	}

	/**
	 * Relies on the home fragment being the first fragment held by the fragment manager.
	 */
	static HomeFragment home(MainActivity main) {
		return (HomeFragment) main.getFragmentManager().getFragments().get(0);
	}

	/**
	 * Clicks a home image and returns the goods id passed to the detail screen. It fails if the
	 * click opened a different screen.
	 */
	static String goodsOpened(MainActivity main, ImageView iv) {
		click(iv);
		Intent i = next(main);
		assertEquals(GoodsInfo.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("goodId");
	}

	@Test
	public void tabsSwitchBetweenTheFourScreens() {
		MainActivity main = start(MainActivity.class, null);
		assertTrue(shown(main).get(0) instanceof HomeFragment);
		int[] tabs = { R.id.radio_cate, R.id.radio_shop, R.id.radio_user, R.id.radio_main };
		Class<?>[] screens = { CategoryFragment.class, ShopFragment.class, UserFragment.class, HomeFragment.class };
		// Each tap must leave exactly one screen visible, of the matching type, with its radio
		// button text in red.
		for (int i = 0; i < tabs.length; i++) {
			click(main.findViewById(tabs[i]));
			assertEquals(1, shown(main).size());
			assertTrue(screens[i].isInstance(shown(main).get(0)));
			assertEquals(Color.RED, ((RadioButton) main.findViewById(tabs[i])).getCurrentTextColor());
		}
		// Four tabs visited and four fragments held means each screen was created once and reused
		// on later visits.
		assertEquals(4, main.getFragmentManager().getFragments().size());
	}

	@Test
	public void tabsStillSwitchAfterTheActivityIsRecreated() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get().findViewById(R.id.radio_cate));
		// The activity is recreated while the category screen is showing, and that screen must
		// come back visible.
		c.recreate();
		MainActivity main = c.get();
		assertTrue(shown(main).get(0) instanceof CategoryFragment);
		click(main.findViewById(R.id.radio_shop));
		assertEquals(1, shown(main).size());
		assertTrue(shown(main).get(0) instanceof ShopFragment);
		click(main.findViewById(R.id.radio_main));
		assertEquals(1, shown(main).size());
		assertTrue(shown(main).get(0) instanceof HomeFragment);
		// Only the home, category and shop screens were visited, so a count of 3 shows that none
		// was added twice across recreation.
		assertEquals(3, main.getFragmentManager().getFragments().size());
	}

	@Test
	public void homeShowsAdsAndShowsTheCacheWhenTheServerIsUnreachable() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Waits until the last name view holds its name, then checks every name and price view
		// against the arrays.
		assertTrue(waitFor(() -> text(main, R.id.tv_name12).endsWith(NAMES[11])));
		for (int i = 0; i < 12; i++) {
			assertEquals("icon" + NAMES[i], text(main, NAME_IDS[i]));
			assertEquals("￥" + PRICES[i], text(main, PRICE_IDS[i]));
		}
		assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
		HomeFragment home = home(main);
		ImageView[] images = { home.iv1, home.iv2, home.iv3, home.iv4, home.iv1_1, home.iv1_2, home.iv1_3, home.iv2_1,
				home.iv2_2, home.iv2_3, home.iv8_2 };
		// Every listed image must get a drawable before the slide count and the click targets are
		// checked.
		assertTrue(waitFor(() -> {
			for (ImageView iv : images) {
				if (iv.getDrawable() == null) {
					return false;
				}
			}
			return true;
		}));
		assertEquals(4, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("109", goodsOpened(main, home.iv4));
		assertEquals("111", goodsOpened(main, home.iv1_3));
		assertEquals("110", goodsOpened(main, home.iv2_3));
		assertEquals("112", goodsOpened(main, home.iv8_2));

		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
		// Requests to that port are therefore refused with a ConnectException.
		ServerSocket free = new ServerSocket(0);
		free.close();
		Constant.IpAddress = Constant.mainPageImgUrl = "http://127.0.0.1:" + free.getLocalPort() + "/";
		// The second start still fills the grid from the earlier load, while the toast reports the
		// failed connection.
		MainActivity again = start(MainActivity.class, null);
		assertTrue(waitFor(() -> text(again, R.id.tv_name12).endsWith(NAMES[11])));
		assertEquals("icon" + NAMES[0], text(again, R.id.tv_name1));
		assertEquals("￥" + PRICES[11], text(again, R.id.tv8_2));
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException")));
		// Both static URLs are reset to the test server because Constant is shared with later
		// tests.
		Constant.IpAddress = Constant.mainPageImgUrl = server.url();
	}

	@Test
	public void homeImagesOpenNothingBeforeTheAdsCame() throws Exception {
		ServerSocket free = new ServerSocket(0);
		free.close();
		// Only the data address is redirected, so no ads arrive. Taps on a banner image, a grid
		// image and a bottom image must then open nothing.
		Constant.IpAddress = "http://127.0.0.1:" + free.getLocalPort() + "/";
		MainActivity main = start(MainActivity.class, null);
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException")));
		HomeFragment home = home(main);
		click(home.iv1);
		click(home.iv1_1);
		click(home.iv8_2);
		assertNull(next(main));
	}

	@Test
	public void homeWithThreeSlidesSaysSoAndItsOtherGoodsStillOpen() throws Exception {
		// Fetches the real ads reply from the test server and removes the slide at index 3.
		JSONObject reply = new JSONObject(HttpRequestUtil.read2String(
				HttpRequestUtil.sendGetRequest("ads/index", new HashMap<>(), null).getInputStream()));
		reply.getJSONArray("slides").remove(3);
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		// Serves the trimmed reply from a local server on a free port, with the same body for
		// every path.
		HttpServer three = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		three.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		three.start();
		try {
			Constant.IpAddress = "http://127.0.0.1:" + three.getAddress().getPort() + "/";
			MainActivity main = start(MainActivity.class, null);
			// Serving fewer slides than expected raises an IndexOutOfBounds error that shows in a
			// toast. After that the first banner image opens nothing, but other goods images still
			// open.
			assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("IndexOutOfBounds")));
			HomeFragment home = home(main);
			click(home.iv1);
			assertNull(next(main));
			assertEquals("111", goodsOpened(main, home.iv1_3));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the local server running.
			three.stop(0);
		}
	}

	@Test
	public void homeEntriesOpenSearchShopsWebAndDialler() {
		MainActivity main = start(MainActivity.class, null);
		// The home search box sends flag 1, while the shop screen's search box sends flag 3.
		click(main.findViewById(R.id.et_search));
		Intent search = next(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("1", search.getStringExtra("flag"));
		click(main.findViewById(R.id.tv_menu2));
		assertEquals(web.class.getName(), next(main).getComponent().getClassName());
		click(main.findViewById(R.id.tv_menu5));
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010000000000", dial.getDataString());
		// This menu entry switches to the shop tab in place and checks its radio button, rather
		// than starting an activity.
		click(main.findViewById(R.id.tv_menu1));
		assertTrue(shown(main).get(0) instanceof ShopFragment);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_shop)).isChecked());
	}

	@Test
	public void cityLabelOpensSwitchCityAndSavesTheChoice() {
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.tv_location));
		Intent ask = next(main);
		SwitchCityActivity cities = start(SwitchCityActivity.class, ask);
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		list.performItemClick(null, 0, 0);
		// Choosing the first city finishes the picker with result code 1. The test then delivers
		// that result to the main screen itself.
		assertEquals(1, shadowOf(cities).getResultCode());
		shadowOf(main).receiveResult(ask, 1, shadowOf(cities).getResultIntent());
		assertEquals("北京", text(main, R.id.tv_location));
		assertEquals("北京", SharedPreferencesUtil.getData(app(), "currentCity", ""));
	}

	/**
	 * Installs a shadowed geocoder whose reverse lookup returns one address with the given
	 * locality, or none when locality is null. It then simulates a network fix at lat and lon,
	 * with its elapsed-realtime stamp set secondsLater seconds ahead of now.
	 */
	private void fix(String locality, double lat, double lon, long secondsLater) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(locality);
		LocationManagerProxy.geocoder = new Geocoder(app(), Locale.CHINA);
		List<Address> found = new ArrayList<>();
		if (locality != null) {
			found.add(address);
		}
		shadowOf(LocationManagerProxy.geocoder).setFromLocation(found);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + secondsLater * 1_000_000_000L);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void locationFixSetsTheCityAndAFailedOneSaysSo() {
		MainActivity main = start(MainActivity.class, null);
		fix(null, 30.59, 114.30, 0);
		assertTrue(waitFor(() -> "定位失败,请确保网络通畅".equals(ShadowToast.getTextOfLatestToast())));
		// A lookup that finds no address leaves the located city empty.
		assertEquals("", Constant.city);
		// This second fix is stamped 61 seconds ahead. Its locality ends in 市, and both the label
		// and the stored city show the name without that suffix.
		fix("北京市", 39.91, 116.41, 61);
		assertTrue(waitFor(() -> text(main, R.id.tv_location).equals("北京")));
		assertEquals("北京", Constant.city);
		assertEquals(39.91, Constant.lat, 1e-9);
		assertEquals(116.41, Constant.lon, 1e-9);
		assertEquals("北京", SharedPreferencesUtil.getData(app(), "currentCity", ""));
	}

	@Test
	public void locationFixAsksBeforeReplacingADifferentSavedCity() {
		// When the saved city differs from the located one, a prompt appears first, and the saved
		// city stays until the positive button is clicked.
		SharedPreferencesUtil.saveData(app(), "currentCity", "武汉");
		MainActivity main = start(MainActivity.class, null);
		assertEquals("武汉", text(main, R.id.tv_location));
		fix("北京市", 39.91, 116.41, 0);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前选择的城市为武汉,是否切换至北京", shadowOf(dialog).getMessage().toString());
		assertEquals("武汉", SharedPreferencesUtil.getData(app(), "currentCity", ""));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("北京", SharedPreferencesUtil.getData(app(), "currentCity", ""));
		assertEquals("北京", text(main, R.id.tv_location));
	}
}
