/*
 * Robolectric tests that drive the shop page, search, shop favourites and delivery addresses
 * through their activities, checking both what the screens show and, through direct posts, what
 * the server has stored. Each test starts an activity with start, waits for asynchronous loads
 * with waitFor, and reads the intent an action produced with next before starting that intent's
 * target itself. Tests that need an account call loggedIn first. The helpers pref, favShop and
 * addresses then reuse the stored user_id and token, so their posts act as the same user.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.PhoneList;
import com.ff.fmall.bean.ShopSelectCate;
import com.ff.fmall.map.SimpleNaviRouteActivity;
import com.ff.fmall.other.VipAccountActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopSearchAddressTest extends FmallTestBase {

	/**
	 * Returns only once the goods list has an adapter, so callers can read its count or rows at
	 * once without racing the shop load.
	 */
	private ShopInfo shop(String id) {
		ShopInfo a = start(ShopInfo.class, new Intent().putExtra("user_id", id));
		assertTrue(waitFor(() -> a.lv_goods.getAdapter() != null));
		return a;
	}

	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		Adapter ad = lv.getAdapter();
		// A null adapter gives an empty list instead of an exception, which lets waitFor poll this
		// before the load has finished.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			l.add(((PhoneList) ad.getItem(i)).getName());
		}
		return l;
	}

	@Test
	public void shopPageShowsShopAndOpensRouteCallGoodsAndSearch() {
		ShopInfo a = shop("201");
		assertEquals("峰峰手机光谷店", a.tv_shopName.getText().toString());
		assertEquals(2, ((ViewPager) a.findViewById(R.id.shopinfo_pager)).getAdapter().getCount());
		assertEquals(9, a.lv_goods.getAdapter().getCount());

		click(a.tv_address);
		Intent route = next(a);
		assertEquals(SimpleNaviRouteActivity.class.getName(), route.getComponent().getClassName());
		TextView distance = (TextView) start(SimpleNaviRouteActivity.class, route).findViewById(R.id.tv_distance);
		assertEquals("距离约 13.2 公里", distance.getText().toString());

		click(a.iv_call);
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:027-87001001", dial.getData().toString());

		// A null view at position 0 stands for a tap on the first row. The intent must then carry
		// the shop id and that row's goods id.
		a.lv_goods.performItemClick(null, 0, 0);
		Intent goods = next(a);
		assertEquals(GoodsInfo2.class.getName(), goods.getComponent().getClassName());
		assertEquals("201", goods.getStringExtra("user_id"));
		assertEquals(((PhoneList) a.lv_goods.getAdapter().getItem(0)).getGoodsId(), goods.getStringExtra("goodId"));

		click(a.findViewById(R.id.et_search));
		Intent search = next(a);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("2", search.getStringExtra("flag"));
		assertEquals("201", search.getStringExtra("dp_id"));
	}

	@Test
	public void categoryFilterShowsItsGoodsAndNoneWhenTheShopHasNone() {
		ShopInfo a = shop("201");
		// 以旧换新 (25): no shop sells goods of it, so shop/detail answers result null
		a.cateList.add(new ShopSelectCate("25", "以旧换新"));
		pickCategory(a, 2);
		assertTrue(waitFor(() -> names(a.lv_goods).equals(List.of("星耀 Pad 10"))));
		// After the earlier filter showed one product, this filter must empty the list rather than
		// keep the goods already shown.
		pickCategory(a, 4);
		assertTrue(waitFor(() -> a.lv_goods.getAdapter().getCount() == 0));
	}

	@Test
	public void unknownShopSaysSoAndItsCategoryTapDoesNothing() {
		ShopInfo a = start(ShopInfo.class, new Intent().putExtra("user_id", "999"));
		assertTrue(waitFor(() -> "门店不存在".equals(ShadowToast.getTextOfLatestToast())));
		// The failure must not leave the dialog showing. With no categories loaded, tapping the
		// selector must open no dialog either.
		assertFalse(a.dialog.isShowing());
		click(a.ll_select_cate);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aRefusedCategoryFilterKeepsTheGoodsShownTappable() {
		ShopInfo a = shop("201");
		String first = ((PhoneList) a.lv_goods.getAdapter().getItem(0)).getGoodsId();
		// Prefixing the base address with gone/ turns every later request path into one the server
		// has no route for, and its 404 message 接口不存在 is expected as the toast.
		com.ff.fmall.util.Constant.IpAddress = server.url() + "gone/";
		pickCategory(a, 1);
		assertTrue(waitFor(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast())));
		// The goods loaded before the failed filter must still back the list, so row 0 still opens
		// the same goods id.
		a.lv_goods.performItemClick(null, 0, 0);
		assertEquals(first, next(a).getStringExtra("goodId"));
	}

	private static void pickCategory(ShopInfo a, int index) {
		click(a.ll_select_cate);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void shopFavouriteTogglesOnTheServer() throws Exception {
		ShopInfo a = shop("202");
		click(a.iv_shopinfo_collect);
		// This is checked at once, with no waitFor, so the logged-out case has to toast before any
		// reply could arrive.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		loggedIn();
		click(a.iv_shopinfo_collect);
		assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		// goods/favshop answers active 1 while this user's key for shop 202 is in the server's
		// favourites set, and 0 otherwise.
		assertEquals("1", favShop("202"));
		// A freshly opened page has to take the filled icon from the server's state.
		ShopInfo again = shop("202");
		assertTrue(waitFor(() -> shadowOf(again.iv_shopinfo_collect.getDrawable()).getCreatedFromResId()
				== R.drawable.ic_collect_ed_yellow));

		click(again.iv_shopinfo_collect);
		assertTrue(waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", favShop("202"));

		// Logging out from the account screen must make a newly opened shop ask for login again.
		click(start(VipAccountActivity.class, null).findViewById(R.id.btn_logout));
		click(shop("202").iv_shopinfo_collect);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	private String favShop(String id) throws Exception {
		return post("goods/favshop", "dp_id", id, "user_id", pref("user_id"), "token", pref("token")).getString("active");
	}

	private String pref(String key) {
		// A missing key reads as "n", so after logout a post carries user_id n. The server finds
		// no such user and refuses goods/ paths with 401.
		return SharedPreferencesUtil.getData(app(), key, "n").toString();
	}

	private static Intent search(Intent intent, String keywords) {
		SearchActivity s = start(SearchActivity.class, intent);
		s.et_keywords.setText(keywords);
		click(s.bt_search);
		return next(s);
	}

	/**
	 * Checks that the intent targets type, starts it, and waits until its lv_wait_pay list shows
	 * exactly count rows. Each of the three result screens is found by that list id.
	 */
	private static <T extends Activity> T results(Class<T> type, Intent intent, int count) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = start(type, intent);
		ListView lv = (ListView) a.findViewById(R.id.lv_wait_pay);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
		return a;
	}

	@Test
	public void searchFindsGoodsShopsAndGoodsOfOneShop() {
		SearchResultActivity goods = results(SearchResultActivity.class,
				search(new Intent().putExtra("flag", "1"), "青橙"), 5);
		goods.listView.performItemClick(null, 0, 0);
		assertEquals(GoodsInfo.class.getName(), next(goods).getComponent().getClassName());

		SearchResultActivity2 shops = results(SearchResultActivity2.class,
				search(new Intent().putExtra("flag", "3"), "江汉"), 1);
		shops.listView.performItemClick(null, 0, 0);
		Intent shop = next(shops);
		assertEquals(ShopInfo.class.getName(), shop.getComponent().getClassName());
		assertEquals("202", shop.getStringExtra("user_id"));

		SearchResultActivity3 ofShop = results(SearchResultActivity3.class,
				search(new Intent().putExtra("flag", "2").putExtra("dp_id", "205"), "星耀"), 2);
		// The server walks goods in catalogue order, so the two matches of shop 205 come back in
		// that order.
		assertEquals(List.of("星耀 S10", "星耀 Note 8"), names(ofShop.listView));
	}

	@Test
	public void emptySearchKeywordIsRefused() {
		// Blank keywords must start no activity, so next gives null and only a toast answers.
		assertNull(search(new Intent().putExtra("flag", "1"), "  "));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	private JSONArray addresses() throws Exception {
		return post("goods/addresslists", "uid", pref("user_id"), "token", pref("token")).getJSONArray("result");
	}

	private static AddAddressActivity fill(Intent intent, String consignee, String tel, String address) {
		AddAddressActivity a = start(AddAddressActivity.class, intent);
		a.et_consignee.setText(consignee);
		a.et_tel.setText(tel);
		a.et_address.setText(address);
		click(a.bt_save);
		return a;
	}

	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter build a new row from its current data. This row is
		// not a view that is on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void addressesAreAddedChangedMadeDefaultAndDeleted() throws Exception {
		loggedIn();
		ActivityController<ReceivingAddressActivity> c = Robolectric.buildActivity(ReceivingAddressActivity.class).setup();
		ReceivingAddressActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.listview_address);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().isEmpty()));

		for (String name : new String[] { "张三", "李四" }) {
			click(a.findViewById(R.id.layout_add));
			AddAddressActivity add = fill(next(a), name, "13912345678", "武汉市洪山区珞喻路1号");
			assertTrue(waitFor(add::isFinishing));
		}
		// Both entries were saved with the same address, so index 0 holds it whichever entry came
		// first.
		assertEquals("武汉市洪山区珞喻路1号", addresses().getJSONObject(0).getString("address"));
		c.pause().resume();
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
		assertEquals("张三", ((TextView) row(lv, 0).findViewById(R.id.tv_realname)).getText().toString());
		// The server marks a user's first address active 1 and later ones 0, so only 张三's row is
		// checked.
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.checkBox)).isChecked());
		assertFalse(((CheckBox) row(lv, 1).findViewById(R.id.checkBox)).isChecked());

		click(row(lv, 1).findViewById(R.id.bt_edit));
		Intent edit = next(a);
		assertEquals(ModifyAddressActivity.class.getName(), edit.getComponent().getClassName());
		AddAddressActivity change = fill(edit, "李四", "13912345678", "武汉市武昌区中南路5号");
		assertTrue(waitFor(change::isFinishing));
		assertEquals("武汉市武昌区中南路5号", addresses().getJSONObject(1).getString("address"));

		click(row(lv, 1).findViewById(R.id.checkBox));
		// A failed post or a missing entry counts as not yet, so waitFor keeps polling instead of
		// the test failing.
		assertTrue(waitFor(() -> {
			try {
				return addresses().getJSONObject(1).getString("active").equals("1");
			} catch (Exception e) {
				return false;
			}
		}));

		// After the step above, row 0 is no longer the default, so deleting it leaves 李四 as the
		// only address, already active.
		click(row(lv, 0).findViewById(R.id.bt_delete));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
		assertEquals("李四", addresses().getJSONObject(0).getString("consignee"));
	}

	@Test
	public void emptyAddressFieldIsRefused() throws Exception {
		loggedIn();
		// Only the address is blank. The form must stay open with this toast.
		AddAddressActivity a = fill(new Intent().putExtra("flag", "1"), "张三", "13912345678", "");
		assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// An empty server list shows the refused form stored nothing on the server.
		assertEquals(0, addresses().length());
	}
}
