/*
 * Exercises the buying screens end to end under Robolectric against the ShopServer that
 * FmallTestBase starts and points Constant at. The screens covered are the two goods pages, shop
 * selection, shop details, order confirmation and payment. Each test opens screens with start(),
 * acts through click() or by calling listeners directly, and reads the intent a screen launched
 * with next(). Because replies arrive on background threads, the tests poll with waitFor(). Server
 * state is set up and checked through me(), which signs each post with the uid and token that
 * loggedIn() saved, so tests that use me() call loggedIn() first. order() and review() build on
 * me(); Constant.city and Constant.orderBySalenum are static settings that a test assigns before
 * the screen reads them.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.ShopCommentBean;
import com.ff.fmall.bean.ShopList;
import com.ff.fmall.map.SimpleNaviRouteActivity;
import com.ff.fmall.other.ImgScanActivity;
import com.ff.fmall.regist.LoginActivity;
import com.ff.fmall.util.Constant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/**
 * The server is shared by every test in the run, but each loggedIn() registers a fresh user, so
 * checks that read a user's first server row see only that test's data.
 */
public class BuyingTest extends FmallTestBase {

	@Test
	public void goodsPageShowsTheGoodsAndLeadsToEachDelivery() throws Exception {
		// Without this login, the delivery rows below open the login screen instead, as the
		// favourite test shows.
		loggedIn();
		GoodsInfo page = start(GoodsInfo.class, goods(GoodsInfo.class, "101"));
		// The goods reply arrives asynchronously, so the name is polled before anything on the
		// page is used.
		assertTrue(waitFor(() -> "星耀 S10".equals(text(page, R.id.tv_goodsname))));
		assertEquals("峰峰价:￥ 2999.00", text(page, R.id.tv_shopprice));
		RadioGroup colours = (RadioGroup) page.findViewById(R.id.rg_color);
		assertEquals("冰川银", ((TextView) colours.getChildAt(1)).getText().toString());
		// Choosing the second colour and tapping add once sets colour 1012 and count 2, which the
		// two-hour intent below must carry.
		click(colours.getChildAt(1));
		click(page.findViewById(R.id.iv_add));
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Pager pages exist only after the looper has run, which waitFor does on each poll.
		assertTrue(waitFor(() -> pager.getChildCount() > 0));
		PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.image);
		// The photo tap listener is invoked directly with the image centre instead of through a
		// touch event.
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		// next() removes the intent it returns, so each later next() sees only intents started
		// after this one.
		assertEquals(ImgScanActivity.class.getName(), next(page).getComponent().getClassName());

		click(page.findViewById(R.id.rl_twohour));
		Intent shop = next(page);
		assertEquals(SelectShopActivity.class.getName(), shop.getComponent().getClassName());
		// The two-hour row sends shipping_id 8 together with the chosen colour, the count and the
		// unit price to shop selection.
		assertEquals(Arrays.asList("8", "2", "1012", "冰川银", "2999.00"), extras(shop, "shipping_id", "count", "color_id", "color", "price"));
		click(page.findViewById(R.id.rl_fetch));
		shop = next(page);
		assertEquals(SelectShopActivity.class.getName(), shop.getComponent().getClassName());
		// Pickup uses the same shop selection screen and differs only in shipping_id 3.
		assertEquals("3", shop.getStringExtra("shipping_id"));
		click(page.findViewById(R.id.rl_express));
		Intent express = next(page);
		assertEquals(OrderDetailActivity2.class.getName(), express.getComponent().getClassName());
		// Express skips shop choice and goes straight to the express order screen with shipping_id
		// 5 and the goods identity.
		assertEquals(Arrays.asList("5", "101", "星耀 S10"), extras(express, "shipping_id", "goods_id", "goods_name"));

		click(page.findViewById(R.id.radio_detail));
		// The detail and picture tabs load their content when selected, so each tab is polled
		// after its tap.
		assertTrue(waitFor(() -> "星耀".equals(text(page, R.id.tv_brand))));
		click(page.findViewById(R.id.radio_pic));
		assertTrue(waitFor(() -> ((LinearLayout) page.findViewById(R.id.ll_pic)).getChildCount() == 2));
	}

	@Test
	public void countNeverGoesBelowOne() {
		// The count controls work without a login.
		GoodsInfo page = start(GoodsInfo.class, goods(GoodsInfo.class, "101"));
		click(page.findViewById(R.id.iv_add));
		click(page.findViewById(R.id.iv_reduce));
		click(page.findViewById(R.id.iv_reduce));
		// One add raises the count to 2 and the first reduce brings it back to 1; the second
		// reduce must leave it at 1.
		assertEquals("1", ((EditText) page.findViewById(R.id.et_goodsCount)).getText().toString());
	}

	@Test
	public void favouriteAsksForLoginThenTogglesOnTheServer() throws Exception {
		GoodsInfo page = start(GoodsInfo.class, goods(GoodsInfo.class, "102"));
		// The favourite tap is only meaningful once the goods has loaded.
		assertTrue(waitFor(() -> !text(page, R.id.tv_goodsname).isEmpty()));
		click(page.findViewById(R.id.tv_favorite));
		// click() idles the looper, so the login toast is already raised without waiting.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
		// Express delivery also demands a login before it leads anywhere.
		click(page.findViewById(R.id.rl_express));
		assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());

		// The page is not restarted after logging in, so this step passes only if the favourite
		// tap picks up the saved login.
		loggedIn();
		click(page.findViewById(R.id.tv_favorite));
		assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.ic_collect_ed, favouriteIcon(page));
		// The test's own goods/fav post answers 200 while the goods is a favourite and 201 after
		// the removal below. The freshly started page in between must also show the filled icon,
		// so the state is kept on the server.
		assertEquals("200", me("goods/fav", "goods_id", "102").getString("code"));
		GoodsInfo again = start(GoodsInfo.class, goods(GoodsInfo.class, "102"));
		assertTrue(waitFor(() -> favouriteIcon(again) == R.drawable.ic_collect_ed));

		// Tapping the first page again removes the favourite.
		click(page.findViewById(R.id.tv_favorite));
		assertTrue(waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.ic_collect, favouriteIcon(page));
		assertEquals("201", me("goods/fav", "goods_id", "102").getString("code"));
	}

	@Test
	public void goodsFromAShopOrdersStraightAtThatShop() throws Exception {
		loggedIn();
		// GoodsInfo2 is opened for a given shop through the user_id extra.
		GoodsInfo2 page = start(GoodsInfo2.class, goods(GoodsInfo2.class, "101").putExtra("user_id", "202"));
		// Waiting for both colours ensures the default colour 1011 is selected before pickup is
		// tapped.
		assertTrue(waitFor(() -> ((RadioGroup) page.findViewById(R.id.rg_color)).getChildCount() == 2));
		click(page.findViewById(R.id.rl_fetch));
		Intent intent = next(page);
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		// From a shop's goods page, pickup skips shop selection and carries the shop id, the
		// goods, shipping_id 3 and the default colour.
		assertEquals(Arrays.asList("202", "101", "3", "1011"), extras(intent, "user_id", "goods_id", "shipping_id", "color_id"));
		// Starting the order screen from that very intent proves its extras are enough to load the
		// shop's name.
		OrderDetailActivity order = start(OrderDetailActivity.class, intent);
		assertTrue(waitFor(() -> "峰峰手机江汉路店".equals(text(order, R.id.tv_shopName))));
	}

	@Test
	public void goodsPageTabsStillSwitchAfterRecreate() {
		// An ActivityController is kept so the page can be recreated.
		ActivityController<GoodsInfo> c = Robolectric.buildActivity(GoodsInfo.class, goods(GoodsInfo.class, "101")).setup();
		assertTrue(waitFor(() -> "星耀 S10".equals(text(c.get(), R.id.tv_goodsname))));
		click(c.get().findViewById(R.id.radio_detail));
		assertTrue(waitFor(() -> "星耀".equals(text(c.get(), R.id.tv_brand))));
		// recreate() builds a new activity, so c.get() is read again afterwards.
		c.recreate();
		GoodsInfo page = c.get();
		click(page.findViewById(R.id.radio_pic));
		// After recreation the tab's views may not be attached yet, hence the null check inside
		// the poll.
		assertTrue(waitFor(() -> page.findViewById(R.id.ll_pic) != null && ((LinearLayout) page.findViewById(R.id.ll_pic)).getChildCount() == 2));
		assertTrue(page.findViewById(R.id.ll_pic).isShown());
		// Only the picture tab may be visible after the switch.
		assertFalse(page.findViewById(R.id.tv_brand).isShown());
	}

	@Test
	public void shopGoodsPageTabsStillSwitchAfterRecreate() {
		ActivityController<GoodsInfo2> c = Robolectric.buildActivity(GoodsInfo2.class, goods(GoodsInfo2.class, "101")).setup();
		assertTrue(waitFor(() -> "星耀 S10".equals(text(c.get(), R.id.tv_goodsname))));
		c.recreate();
		GoodsInfo2 page = c.get();
		click(page.findViewById(R.id.radio_detail));
		assertTrue(waitFor(() -> page.findViewById(R.id.tv_brand) != null && "星耀".equals(text(page, R.id.tv_brand))));
		// Switching to detail after recreation must hide the goods tab's views.
		assertFalse(page.findViewById(R.id.tv_goodsname).isShown());
	}

	@Test
	public void detailTabStopsLoadingWhenTheGoodsIsMissing() {
		// The server answers goods 999 as missing, which the toast below confirms.
		GoodsInfo page = start(GoodsInfo.class, goods(GoodsInfo.class, "999"));
		assertTrue(waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast())));
		// Resetting the toast keeps the next wait from being satisfied by the first toast.
		ShadowToast.reset();
		click(page.findViewById(R.id.radio_detail));
		// The loading dialog is captured right after the tab tap, before its reply is handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast())));
		// The missing-goods reply must dismiss the loading dialog rather than leave it showing.
		assertFalse(loading.isShowing());
	}

	@Test
	public void deliveryWaitsForTheGoodsToLoad() throws Exception {
		loggedIn();
		GoodsInfo page = start(GoodsInfo.class, goods(GoodsInfo.class, "999"));
		assertTrue(waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast())));
		click(page.findViewById(R.id.rl_twohour));
		click(page.findViewById(R.id.rl_fetch));
		click(page.findViewById(R.id.rl_express));
		// None of the three delivery rows may start a screen when the goods failed to load; next()
		// returns null when nothing was started.
		assertEquals(null, next(page));
	}

	@Test
	public void clearedCountCountsAsOneOnBothGoodsPages() {
		for (Class<? extends Activity> type : Arrays.asList(GoodsInfo.class, GoodsInfo2.class)) {
			Activity page = start(type, goods(type, "101"));
			EditText count = (EditText) page.findViewById(R.id.et_goodsCount);
			// An empty count is read as 1: reduce keeps it at 1, and add raises it from 1 to 2.
			count.setText("");
			click(page.findViewById(R.id.iv_reduce));
			assertEquals("1", count.getText().toString());
			count.setText("");
			click(page.findViewById(R.id.iv_add));
			assertEquals("2", count.getText().toString());
		}
	}

	@Test
	public void bothGoodsPagesLeftBeforeTheirReplyComes() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(GoodsInfo.class, GoodsInfo2.class)) {
			// The page is created and started but not resumed, which is enough for its fragment to
			// send the goods request.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, goods(type, "101")).create().start();
			// This blocks until the reply is queued on the fragment's handler but not yet handled.
			replyWaiting(c.get().getFragmentManager().findFragmentById(R.id.goods_fragment));
			// The page is destroyed while the reply is still pending.
			c.stop().destroy();
			// Idling now delivers the reply to the destroyed page; the test passes if handling it
			// throws nothing.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pictureTabLeftBeforeItsReplyComes() throws Exception {
		ActivityController<GoodsInfo> c = Robolectric.buildActivity(GoodsInfo.class, goods(GoodsInfo.class, "101")).setup();
		assertTrue(waitFor(() -> "星耀 S10".equals(text(c.get(), R.id.tv_goodsname))));
		// performClick is used without idling, and pending transactions are executed, so the
		// picture fragment is in place with its request in flight.
		c.get().findViewById(R.id.radio_pic).performClick();
		c.get().getFragmentManager().executePendingTransactions();
		replyWaiting(c.get().getFragmentManager().findFragmentById(R.id.goods_fragment));
		// pause() comes first here because setup() resumed this page.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, without running the main looper, until the fragment's handler holds its loaded reply. */
	private static void replyWaiting(Fragment fragment) throws Exception {
		// getDeclaredField searches only the fragment's own class, so the handler field must be
		// declared there under this name or the lookup throws.
		Field field = fragment.getClass().getDeclaredField("myHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(fragment);
		// Polls every 50 ms for up to 200 rounds, about 10 s, for a message with what 1, without
		// running the main looper, so the message stays queued.
		for (int i = 0; i < 200 && !handler.hasMessages(1); i++) {
			Thread.sleep(50);
		}
		// Fails if the reply never arrived within the limit.
		assertTrue(handler.hasMessages(1));
	}

	@Test
	public void selectShopNearWholeCityRefreshAndTap() throws Exception {
		// The city is set before the screen starts because the screen reads it when loading.
		Constant.city = "北京";
		SelectShopActivity select = start(SelectShopActivity.class, shopChoice("101"));
		ListView list = (ListView) select.findViewById(R.id.lv_shop);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(Arrays.asList("峰峰手机江汉路店", "峰峰手机徐东店", "峰峰手机光谷店"), shopNames(list.getAdapter()));

		// Tapping the whole-city option replaces the list with the server's shops for
		// Constant.city, two here.
		click(select.findViewById(R.id.tv_cityall));
		assertTrue(waitFor(() -> shopNames(list.getAdapter()).size() == 2));
		assertEquals(Arrays.asList("峰峰手机中关村店", "峰峰手机王府井店"), shopNames(list.getAdapter()));

		Constant.city = "武汉";
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) select.findViewById(R.id.swipe_container);
		// The refresh listener is read from SwipeRefreshLayout's private field and called directly
		// instead of simulating a swipe.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Refreshing is set first, so the wait for it to clear shows that the refresh reply was
		// handled.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		assertTrue(waitFor(() -> !swipe.isRefreshing()));
		assertEquals(Arrays.asList("峰峰手机光谷店", "峰峰手机江汉路店", "峰峰手机徐东店"), shopNames(list.getAdapter()));

		// Position 1 is the second shop of the refreshed list.
		list.performItemClick(null, 1, 1);
		Intent intent = next(select);
		assertEquals(ShopDeatilActivity.class.getName(), intent.getComponent().getClassName());
		// The shop intent forwards shopChoice's extras: goods 101, shipping 8, count 1, and colour
		// id "101" + "1" = "1011".
		assertEquals(Arrays.asList("202", "101", "8", "1", "1011"), extras(intent, "user_id", "goods_id", "shipping_id", "count", "color_id"));

		// With orderBySalenum at 1, the first tap sorts one way and the second reverses it; the
		// two expected lists are mirror images.
		Constant.orderBySalenum = 1;
		click(select.findViewById(R.id.tv_orderbysale));
		assertTrue(waitFor(() -> shopNames(list.getAdapter()).equals(Arrays.asList("峰峰手机徐东店", "峰峰手机光谷店", "峰峰手机江汉路店"))));
		click(select.findViewById(R.id.tv_orderbysale));
		assertTrue(waitFor(() -> shopNames(list.getAdapter()).equals(Arrays.asList("峰峰手机江汉路店", "峰峰手机光谷店", "峰峰手机徐东店"))));
	}

	@Test
	public void noShopSellingTheGoodsOffersExpress() throws Exception {
		Constant.city = "武汉";
		// Goods 107 is sold by no shop in this city, so the screen offers express instead.
		SelectShopActivity select = start(SelectShopActivity.class, shopChoice("107"));
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("没有为您找到商家"));
		// The positive button opens the express order with shipping_id 5 and colour id "107" +
		// "1".
		click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent intent = next(select);
		assertEquals(OrderDetailActivity2.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("5", "107", "1071"), extras(intent, "shipping_id", "goods_id", "color_id"));

		// Clearing the old dialog lets the wait below see only a dialog raised by the express
		// page.
		ShadowAlertDialog.reset();
		OrderDetailActivity2 express = start(OrderDetailActivity2.class, intent);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("查不到可以发货的店铺"));
	}

	@Test
	public void shopDetailShowsReviewsByRankCallRouteAndConfirm() throws Exception {
		loggedIn();
		// The nanoTime suffix makes the review texts unique on the shared server, so containment
		// checks cannot match older reviews.
		String good = "服务很好" + System.nanoTime(), bad = "送货太慢" + System.nanoTime();
		// Each review() places an order at the shop, confirms receipt and then comments with the
		// given rank.
		review("203", "5", good);
		review("203", "1", bad);
		Intent in = new Intent(app(), ShopDeatilActivity.class).putExtra("user_id", "203").putExtra("goods_id", "101")
				.putExtra("shipping_id", "3").putExtra("count", "2").putExtra("color_id", "1012");
		ShopDeatilActivity shop = start(ShopDeatilActivity.class, in);
		assertTrue(waitFor(() -> "峰峰手机徐东店".equals(text(shop, R.id.tv_shopname))));
		assertEquals("武汉市武昌区徐东大街66号", text(shop, R.id.tv_shop_address));
		ListView reviews = (ListView) shop.findViewById(R.id.all_listview);
		assertTrue(reviewTexts(reviews).containsAll(Arrays.asList(good, bad)));
		// The good tab shows the rank-5 review only, the middle tab neither, and the bad tab the
		// rank-1 review only.
		click(shop.findViewById(R.id.tv_good));
		assertTrue(reviewTexts(reviews).contains(good) && !reviewTexts(reviews).contains(bad));
		click(shop.findViewById(R.id.tv_middle));
		assertTrue(!reviewTexts(reviews).contains(good) && !reviewTexts(reviews).contains(bad));
		click(shop.findViewById(R.id.tv_bad));
		assertTrue(reviewTexts(reviews).contains(bad) && !reviewTexts(reviews).contains(good));

		click(shop.findViewById(R.id.iv_phone));
		Intent dial = next(shop);
		// The phone icon opens the dialer with a tel: URI rather than calling.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:027-86003003", dial.getDataString());
		click(shop.findViewById(R.id.tv_shop_address));
		// The route screen is started from the intent the address tap produced.
		SimpleNaviRouteActivity route = start(SimpleNaviRouteActivity.class, next(shop));
		assertEquals("距离约 4.1 公里", text(route, R.id.tv_distance));
		click(shop.findViewById(R.id.btn_confirm));
		Intent order = next(shop);
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		// Confirm passes the incoming shop, goods, shipping, count and colour on to the order
		// screen.
		assertEquals(Arrays.asList("203", "101", "3", "2", "1012"), extras(order, "user_id", "goods_id", "shipping_id", "count", "color_id"));
	}

	@Test
	public void orderAtAShopAddsChoosesAddressAndSubmitsCashThenOnline() throws Exception {
		loggedIn();
		Intent in = new Intent(app(), OrderDetailActivity.class).putExtra("user_id", "201").putExtra("goods_id", "101")
				.putExtra("shipping_id", "8").putExtra("count", "2").putExtra("color_id", "1011");
		OrderDetailActivity order = start(OrderDetailActivity.class, in);
		// The add-address tip shows because the new user has no address yet.
		assertTrue(waitFor(() -> "星耀 S10".equals(text(order, R.id.tv_phonename))
				&& order.findViewById(R.id.rl_tip).getVisibility() == View.VISIBLE));
		// The real price is the count times the unit price: 2 × 2999.00 = 5998.00.
		assertEquals(Arrays.asList("峰峰手机光谷店", "曜石黑", "￥5998.00", "两小时送达"), texts(order, R.id.tv_shopName, R.id.tv_things,
				R.id.tv_realPrice, R.id.tv_shippingway));
		// Ordering is refused while no address is chosen.
		click(order.findViewById(R.id.bt_order));
		assertEquals("请先选择收获地址", ShadowToast.getTextOfLatestToast());

		click(order.findViewById(R.id.rl_tip));
		Intent addIntent = next(order);
		AddAddressActivity add = start(AddAddressActivity.class, addIntent);
		((EditText) add.findViewById(R.id.et_consignee)).setText("张三");
		((EditText) add.findViewById(R.id.et_tel)).setText("13911112222");
		((EditText) add.findViewById(R.id.et_address)).setText("武汉市洪山区珞喻路1号");
		// Saving finishes the page with result code 111; Robolectric does not pass results back on
		// its own, so receiveResult hands the code to the order page.
		click(add.findViewById(R.id.bt_save));
		assertTrue(waitFor(add::isFinishing));
		assertEquals(111, shadowOf(add).getResultCode());
		shadowOf(order).receiveResult(addIntent, 111, null);
		assertTrue(waitFor(() -> "张三".equals(text(order, R.id.tv_consignee))));

		// A second address is added directly on the server so that the selection list holds two
		// entries.
		me("goods/addaddress", "consignee", "李四", "tel", "13933334444", "address", "武汉市江汉区解放大道2号");
		click(order.findViewById(R.id.ly_address));
		Intent selectIntent = next(order);
		SelectAddressActivity select = start(SelectAddressActivity.class, selectIntent);
		ListView addresses = (ListView) select.findViewById(R.id.lv_address);
		assertTrue(waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2));
		// Picking position 1 sets result 123 with a data intent, which is handed back as the
		// selected address.
		addresses.performItemClick(null, 1, 1);
		assertEquals(123, shadowOf(select).getResultCode());
		shadowOf(order).receiveResult(selectIntent, 123, shadowOf(select).getResultIntent());
		assertEquals("李四", text(order, R.id.tv_consignee));

		// The latest dialog is the payment chooser; item 1 selects the cash option shown in the
		// label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("货到付款", text(order, R.id.tv_pay2));
		click(order.findViewById(R.id.bt_order));
		// Submitting is asynchronous; peek does not consume the intent that next() then reads.
		assertTrue(waitFor(() -> shadowOf(order).peekNextStartedActivity() != null));
		Intent after = next(order);
		assertEquals(AfterPay.class.getName(), after.getComponent().getClassName());
		assertEquals("￥5998.00", after.getStringExtra("orderPrice"));
		// The new user's first open order is this one; pay_id 1 is what the cash choice recorded.
		JSONObject held = me("member/notreceive").getJSONArray("result").getJSONObject(0);
		assertEquals(Arrays.asList("1", "2", "峰峰手机光谷店", "曜石黑"), fields(held, "pay_id", "goods_number", "user_name", "goods_attr"));

		// Item 0 selects online payment, which leads to the payment screen for an order listed as
		// awaiting payment.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(order.findViewById(R.id.bt_order));
		assertTrue(waitFor(() -> shadowOf(order).peekNextStartedActivity() != null));
		Intent pay = next(order);
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(pay.getStringExtra("order_sn"), me("member/daifu").getJSONArray("result").getJSONObject(0).getString("order_sn"));
	}

	@Test
	public void expressOrderGoesToTheCityShopWithoutCashOnDelivery() throws Exception {
		loggedIn();
		Constant.city = "武汉";
		// The address exists before the page starts, so the page picks it up on load.
		me("goods/addaddress", "consignee", "张三", "tel", "13911112222", "address", "武汉市洪山区珞喻路1号");
		Intent in = new Intent(app(), OrderDetailActivity2.class).putExtra("goods_id", "103").putExtra("goods_name", "星耀 Note 8")
				.putExtra("color", "流光金").putExtra("count", "1").putExtra("price", "1999.00").putExtra("goods_thumb", "images/goods/103.png")
				.putExtra("shipping_id", "5").putExtra("color_id", "1032");
		OrderDetailActivity2 order = start(OrderDetailActivity2.class, in);
		assertTrue(waitFor(() -> "峰峰手机光谷店".equals(text(order, R.id.tv_shopName)) && "张三".equals(text(order, R.id.tv_consignee))));
		assertEquals(Arrays.asList("星耀 Note 8", "流光金", "￥1999.00", "快递配送"), texts(order, R.id.tv_phonename, R.id.tv_things,
				R.id.tv_realPrice, R.id.tv_shippingway));
		// Choosing cash for express delivery reverts the label to online payment and explains why
		// in a toast.
		click(order.findViewById(R.id.tv_pay2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("在线支付", text(order, R.id.tv_pay2));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("快递包邮不支持货到付款"));

		click(order.findViewById(R.id.bt_order));
		assertTrue(waitFor(() -> shadowOf(order).peekNextStartedActivity() != null));
		Intent pay = next(order);
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject held = me("member/daifu").getJSONArray("result").getJSONObject(0);
		// The server keeps the express order under the city shop the page chose.
		assertEquals(Arrays.asList(pay.getStringExtra("order_sn"), "峰峰手机光谷店", "流光金"), fields(held, "order_sn", "user_name", "goods_attr"));
	}

	@Test
	public void expressOrderTotalOfADecimalPriceIsExact() throws Exception {
		Constant.city = "武汉";
		Intent in = new Intent(app(), OrderDetailActivity2.class).putExtra("goods_id", "103").putExtra("goods_name", "星耀 Note 8")
				.putExtra("color", "流光金").putExtra("count", "3").putExtra("price", "19.9").putExtra("goods_thumb", "images/goods/103.png")
				.putExtra("shipping_id", "5").putExtra("color_id", "1032");
		OrderDetailActivity2 order = start(OrderDetailActivity2.class, in);
		// The total is read before any wait, so it is computed from the extras on start; 3 × 19.9
		// must show as 59.7 with no floating-point tail.
		assertEquals("￥59.7", text(order, R.id.tv_realPrice));
		assertTrue(waitFor(() -> "峰峰手机光谷店".equals(text(order, R.id.tv_shopName))));
	}

	@Test
	public void expressFromAShopRefusesCashOnDelivery() throws Exception {
		loggedIn();
		Intent in = new Intent(app(), OrderDetailActivity.class).putExtra("user_id", "201").putExtra("goods_id", "101")
				.putExtra("shipping_id", "5").putExtra("count", "1").putExtra("color_id", "1011");
		OrderDetailActivity order = start(OrderDetailActivity.class, in);
		// Shipping 5 refuses cash on the shop order screen as well.
		assertTrue(waitFor(() -> "星耀 S10".equals(text(order, R.id.tv_phonename)) && ShadowAlertDialog.getLatestAlertDialog() != null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("在线支付", text(order, R.id.tv_pay2));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("快递包邮不支持货到付款"));
	}

	@Test
	public void payRecordsTheChoiceAndEndsUnpaidOrUnsupported() throws Exception {
		loggedIn();
		// A pickup order with pay_id "0" gives the payment screen a real order_sn.
		String sn = order("201", "0");
		Intent in = new Intent(app(), PayOrderActivity.class).putExtra("phoneName", "星耀 S10").putExtra("phonePrice", "￥2999.0")
				.putExtra("order_sn", sn);
		PayOrderActivity pay = start(PayOrderActivity.class, in);
		assertEquals(Arrays.asList("手机名:星耀 S10", "价格:￥2999.0"), texts(pay, R.id.tv_order_name, R.id.tv_order_pricenum));
		// None of the ways completes payment: two report failure and the third is unsupported.
		assertEquals("支付失败", paid(pay, R.id.iv_zhifu));
		assertEquals("支付失败", paid(pay, R.id.iv_weipay));
		assertEquals("暂不支持该付款方式", paid(pay, R.id.iv_bank));
		// After the attempts the order is still listed as awaiting payment.
		assertEquals(sn, me("member/daifu").getJSONArray("result").getJSONObject(0).getString("order_sn"));

		// A copy of the intent with order_sn "0" checks the reply for an unknown order.
		PayOrderActivity unknown = start(PayOrderActivity.class, new Intent(in).putExtra("order_sn", "0"));
		assertEquals("订单不存在", paid(unknown, R.id.iv_zhifu));
	}

	/**
	 * Picks a payment way, taps pay and returns the first toast raised after the reset, so an
	 * earlier toast cannot be returned.
	 */
	private String paid(PayOrderActivity pay, int way) {
		click(pay.findViewById(way));
		ShadowToast.reset();
		click(pay.findViewById(R.id.bt_pay));
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	private Intent goods(Class<?> page, String id) {
		// The goods pages read their goods id from the goodId extra.
		return new Intent(app(), page).putExtra("goodId", id);
	}

	private Intent shopChoice(String id) {
		// The colour id is the goods id with "1" appended, e.g. "107" gives "1071", matching the
		// ids the assertions expect.
		return new Intent(app(), SelectShopActivity.class).putExtra("goods_id", id).putExtra("goods_name", "商品").putExtra("count", "1")
				.putExtra("shipping_id", "8").putExtra("color_id", id + "1").putExtra("color", "黑").putExtra("price", "1.00")
				.putExtra("goods_thumb", "images/goods/" + id + ".png");
	}

	private JSONObject me(String path, String... kv) throws Exception {
		// The uid and token come first; pref() returns "n" for a missing key, so without
		// loggedIn() the calls carry "n" for both.
		List<String> all = new ArrayList<>(Arrays.asList("uid", pref("user_id"), "token", pref("token")));
		all.addAll(Arrays.asList(kv));
		return post(path, all.toArray(new String[0]));
	}

	private String pref(String key) {
		return SharedPreferencesUtil.getData(app(), key, "n").toString();
	}

	/** Orders goods 101 at the shop for the logged-in user (adding an address); returns order_sn. */
	private String order(String shop, String payId) throws Exception {
		// An address is added so the order has an address_id to reference.
		me("goods/addaddress", "consignee", "王五", "tel", "13900000000", "address", "武汉");
		String address = me("goods/address").getJSONObject("result").getString("address_id");
		// The order is placed at the given shop with pay_id as passed, and its order_sn is
		// returned.
		return me("member/order", "address_id", address, "dp_id", shop, "goods_id", "101", "goods_num", "1", "goods_attr", "曜石黑",
				"goods_attr_id", "1011", "shipping_id", "3", "postscript", "", "pay_id", payId).getString("order_sn");
	}

	private void review(String shop, String rank, String content) throws Exception {
		// Paid with pay_id "1" like the cash orders above.
		String sn = order(shop, "1");
		JSONArray open = me("member/notreceive").getJSONArray("result");
		// The last open order is taken as the one just placed and confirmed as received, before
		// the comment is posted.
		me("member/okgood", "order_id", open.getJSONObject(open.length() - 1).getString("order_id"));
		me("member/replycomment", "shop_id", shop, "order_sn", sn, "content", content, "rank", rank);
	}

	private static int favouriteIcon(Activity page) {
		// Index 1 of getCompoundDrawables() is the top drawable; its shadow gives the resource it
		// was created from.
		Drawable top = ((TextView) page.findViewById(R.id.tv_favorite)).getCompoundDrawables()[1];
		return shadowOf(top).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity a, int... ids) {
		List<String> l = new ArrayList<>();
		for (int id : ids) l.add(text(a, id));
		return l;
	}

	private static List<String> extras(Intent intent, String... keys) {
		List<String> l = new ArrayList<>();
		for (String k : keys) l.add(intent.getStringExtra(k));
		return l;
	}

	private static List<String> fields(JSONObject o, String... keys) throws Exception {
		List<String> l = new ArrayList<>();
		for (String k : keys) l.add(o.getString(k));
		return l;
	}

	private static List<String> shopNames(Adapter adapter) {
		List<String> l = new ArrayList<>();
		// The list items must be ShopList beans or the cast fails.
		for (int i = 0; i < adapter.getCount(); i++) l.add(((ShopList) adapter.getItem(i)).getShopName());
		return l;
	}

	private static List<String> reviewTexts(ListView list) {
		List<String> l = new ArrayList<>();
		// Review items are read as ShopCommentBean and compared by content only.
		for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(((ShopCommentBean) list.getAdapter().getItem(i)).getContent());
		return l;
	}
}
