/*
 * Robolectric tests of the order screens, each set up by server calls that create a user, an
 * address and orders before the screen starts. They cover which action each state offers: pay,
 * confirm receipt, review, or cancel. They also check exact totals and pay amounts, that reviews
 * reach the order's shop, and the review list. Other tests decode the order code's QR bitmap,
 * check the favourite tabs across recreation, and check the toasts for a rejected or absent token.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.bean.OrderCodeBean;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends FmallTestBase {
	/**
	 * Set by user() and needed by order(), so user() must run first in each test that places
	 * orders.
	 */
	private String addressId;

	/**
	 * Reads a stored string, returning n when the key is missing.
	 */
	private String pref(String key) {
		return SharedPreferencesUtil.getData(app(), key, "n").toString();
	}

	/**
	 * Puts the stored uid and token pairs before the caller's key/value pairs. For two extra
	 * pairs, kv holds 8 strings with uid first.
	 */
	private JSONObject ask(String path, String... more) throws Exception {
		String[] kv = new String[more.length + 4];
		kv[0] = "uid";
		kv[1] = pref("user_id");
		kv[2] = "token";
		kv[3] = pref("token");
		System.arraycopy(more, 0, kv, 4, more.length);
		return post(path, kv);
	}

	private void user() throws Exception {
		loggedIn();
		ask("goods/addaddress", "consignee", "张三", "tel", "13800000000", "address", "武汉市洪山区");
		// Reads back the id of the address just added, for use in later orders.
		addressId = ask("goods/address").getJSONObject("result").getString("address_id");
	}

	/** Places an order of goods 101 (2999.00) or 104 (1299.00) at a shop; pay "0" online, "1" cash on delivery. */
	private String order(String goods, String shop, String num, String pay) throws Exception {
		return ask("member/order", "address_id", addressId, "dp_id", shop, "goods_id", goods, "goods_num", num, "goods_attr", "",
				"goods_attr_id", goods + "1", "shipping_id", "8", "postscript", "", "pay_id", pay).getString("order_sn");
	}

	/**
	 * Finds the order by its number among all orders and confirms its receipt. An unknown number
	 * does nothing.
	 */
	private void receive(String sn) throws Exception {
		JSONArray all = ask("member/allorder").getJSONArray("result");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("order_sn").equals(sn)) ask("member/okgood", "order_id", all.getJSONObject(i).getString("order_id"));
	}

	private static ListView loaded(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		return lv;
	}

	/**
	 * Builds a new row from the adapter with no recycled view, so its texts and buttons reflect
	 * the bean as it is now.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Fills in the review screen started from the given intent and sends it. It then waits for the
	 * screen to finish and checks for the success toast.
	 */
	private static void review(Intent intent, float stars, String content) {
		SendCommentActivity s = start(SendCommentActivity.class, intent);
		((RatingBar) s.findViewById(R.id.rb_shop)).setRating(stars);
		((EditText) s.findViewById(R.id.tv_comment)).setText(content);
		click(s.findViewById(R.id.send));
		assertTrue(waitFor(s::isFinishing));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Takes entry 0 of the shop's review list as the latest review.
	 */
	private static JSONObject latestReview(String shop) throws Exception {
		return post("shop/okshop", "user_id", shop).getJSONObject("result").getJSONArray("all").getJSONObject(0);
	}

	@Test
	public void allOrdersOfferPayConfirmOrReviewByStateAndTheReviewReachesTheOrdersShop() throws Exception {
		user();
		String unpaid = order("101", "202", "1", "0");
		order("104", "203", "2", "1");
		AllOrderActivity a = start(AllOrderActivity.class, null);
		ListView lv = loaded(a, R.id.lv_wait_pay);
		// Row 0 is the unpaid online order. Row 1 is the cash order, which shows as paid and
		// offers confirmation of receipt.
		View pay = row(lv, 0), cash = row(lv, 1);
		assertEquals("未支付 支付", text(pay, R.id.tv_order_state) + " " + text(pay, R.id.bt_pay));
		assertEquals("已支付 确认收获", text(cash, R.id.tv_order_state) + " " + text(cash, R.id.bt_pay));
		click(pay.findViewById(R.id.bt_pay));
		Intent intent = next(a);
		assertOpens(PayOrderActivity.class, intent);
		assertEquals(unpaid, intent.getStringExtra("order_sn"));
		click(cash.findViewById(R.id.bt_pay));
		assertTrue(waitFor(() -> "已确认收获!".equals(ShadowToast.getTextOfLatestToast())));

		// After receipt, the cash order offers a review, and its 2-star review appears on shop
		// 203, the shop of that order.
		AllOrderActivity reopened = start(AllOrderActivity.class, null);
		View rate = row(loaded(reopened, R.id.lv_wait_pay), 1);
		assertEquals("待评价 去评价", text(rate, R.id.tv_order_state) + " " + text(rate, R.id.bt_pay));
		click(rate.findViewById(R.id.bt_pay));
		review(next(reopened), 2, "包装有破损");
		JSONObject r = latestReview("203");
		assertEquals("包装有破损 2", r.getString("content") + " " + r.getString("rank"));
		View reviewed = row(loaded(start(AllOrderActivity.class, null), R.id.lv_wait_pay), 1);
		// Once the order is reviewed, the action button has no text.
		assertEquals("", text(reviewed, R.id.bt_pay));
	}

	@Test
	public void allOrdersTotalAndPayAmountOfADecimalPriceAreExact() throws Exception {
		user();
		order("101", "202", "3", "0");
		AllOrderActivity a = start(AllOrderActivity.class, null);
		ListView lv = loaded(a, R.id.lv_wait_pay);
		((com.ff.fmall.bean.AllOrderBean) lv.getAdapter().getItem(0)).setPhonePrice("19.9");
		// The bean's price was set to 19.9 just above. Three of them must read 59.7, whereas 19.9
		// * 3 in double arithmetic gives 59.699999999999996.
		View r = row(lv, 0);
		assertEquals("合计:￥59.7", text(r, R.id.tv_totalPrice));
		click(r.findViewById(R.id.bt_pay));
		assertEquals("59.7", next(a).getStringExtra("phonePrice"));
	}

	@Test
	public void waitPayOpensPaymentOrCancelsTheOrderOnTheServer() throws Exception {
		user();
		String sn = order("101", "202", "2", "0");
		WaitPayActivity a = start(WaitPayActivity.class, null);
		ListView lv = loaded(a, R.id.lv_wait_pay);
		View r = row(lv, 0);
		click(r.findViewById(R.id.bt_pay));
		Intent intent = next(a);
		assertOpens(PayOrderActivity.class, intent);
		// The amount passed to payment is 2 × 2999.00 = 5998.00.
		assertEquals(sn + " 5998.00", intent.getStringExtra("order_sn") + " " + intent.getStringExtra("phonePrice"));
		click(r.findViewById(R.id.tv_cancle_order));
		// Cancelling removes the row from the list and the order from both server lists.
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv.getAdapter().getCount() == 0));
		assertEquals(0, ask("member/daifu").getJSONArray("result").length());
		assertEquals(0, ask("member/allorder").getJSONArray("result").length());
	}

	@Test
	public void waitReceiveShowsCountAndTotalAndConfirmsReceipt() throws Exception {
		user();
		String sn = order("104", "202", "2", "1");
		WaitReceiveActivity a = start(WaitReceiveActivity.class, null);
		ListView lv = loaded(a, R.id.lv_wait_pay);
		View r = row(lv, 0);
		// Two of goods 104 at 1299.00 give 2598.00, and pay id 1 shows as cash on delivery.
		assertEquals("X2", text(r, R.id.tv_buyNum));
		assertEquals("合计:￥2598.00", text(r, R.id.tv_totalPrice));
		assertEquals("货到付款", text(r, R.id.tv_order_pay_state));
		click(r.findViewById(R.id.bt_receive));
		assertTrue(waitFor(() -> "已确认收获!".equals(ShadowToast.getTextOfLatestToast()) && lv.getAdapter().getCount() == 0));
		assertEquals(sn, ask("member/receive").getJSONArray("result").getJSONObject(0).getString("order_sn"));
	}

	@Test
	public void waitCommentReviewWithStarsAndTextReachesTheShop() throws Exception {
		user();
		receive(order("104", "202", "1", "1"));
		WaitCommentActivity a = start(WaitCommentActivity.class, null);
		View r = row(loaded(a, R.id.lv_wait_pay), 0);
		click(r.findViewById(R.id.bt_pay));
		Intent intent = next(a);
		assertEquals("202", intent.getStringExtra("shop_id"));
		review(intent, 4, "送货很快");
		JSONObject c = latestReview("202");
		assertEquals("送货很快 4", c.getString("content") + " " + c.getString("rank"));
		// Once reviewed, the order no longer appears among the received orders.
		assertEquals(0, ask("member/receive").getJSONArray("result").length());
	}

	@Test
	public void myCommentsListsTheUsersReviews() throws Exception {
		user();
		String sn = order("101", "203", "1", "1");
		receive(sn);
		// The review is posted straight to the server, so the screen only has to read it back.
		ask("member/replycomment", "shop_id", "203", "order_sn", sn, "content", "店员很热情", "rank", "5");
		View r = row(loaded(start(MyCommentActivity.class, null), R.id.lv_wait_pay), 0);
		assertEquals("峰峰手机徐东店 店员很热情", text(r, R.id.tv_shopname) + " " + text(r, R.id.tv_content));
		assertEquals(5f, ((RatingBar) r.findViewById(R.id.rating)).getRating(), 0);
	}

	@Test
	public void orderCodeDetailShowsAQrCodeOfUidTokenAndOrderNumber() throws Exception {
		user();
		String sn = order("101", "202", "1", "0");
		OrderCodeActivity a = start(OrderCodeActivity.class, null);
		ListView lv = loaded(a, R.id.listview_ordercode);
		assertEquals(sn, text(row(lv, 0), R.id.tv_ordersn));
		Calendar evening = Calendar.getInstance();
		// The bean stores the time in seconds, hence the division by 1000. The row formats it in
		// the default time zone as month-day hour:minute.
		evening.set(2026, Calendar.DECEMBER, 16, 19, 36);
		((OrderCodeBean) lv.getAdapter().getItem(0)).setTime("" + evening.getTimeInMillis() / 1000);
		assertEquals("12-16 19:36", text(row(lv, 0), R.id.tv_time));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent intent = next(a);
		assertOpens(OrderCodeDetailActivity.class, intent);
		OrderCodeDetailActivity d = start(OrderCodeDetailActivity.class, intent);
		// Reads the detail screen's bitmap into pixels and decodes it with ZXing. The text must be
		// the uid, token and order number joined by commas.
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
		assertEquals(pref("user_id") + "," + pref("token") + "," + sn, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void myCollectionListsFavouriteGoodsAndShopsInTheirTabs() throws Exception {
		loggedIn();
		post("goods/favorite", "user_id", pref("user_id"), "token", pref("token"), "goods_id", "101");
		post("goods/favoriteshop", "user_id", pref("user_id"), "token", pref("token"), "dp_id", "201");
		ActivityController<MyCollectionActivity> screen = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		MyCollectionActivity a = screen.get();
		assertEquals("星耀 S10", text(row(loaded(a, R.id.listview_collection_goods), 0), R.id.tv_phoneName));
		click(a.findViewById(R.id.shops));
		assertEquals("峰峰手机光谷店", text(row(loaded(a, R.id.listview_collection_shops), 0), R.id.tv_shopName));
		// After recreation the goods tab must still switch the views, showing the goods list and
		// hiding the shops list.
		a = screen.recreate().get();
		click(a.findViewById(R.id.goods));
		assertTrue(a.findViewById(R.id.listview_collection_goods).isShown());
		assertFalse(a.findViewById(R.id.listview_collection_shops).isShown());
	}

	@Test
	public void orderListsShowTheServersRefusalOfAWrongTokenAndAskLoggedOutUsersToLogIn() throws Exception {
		loggedIn();
		// A token the server rejects shows the server's refusal text, and the wait-receive
		// screen's toast adds a 2: prefix to it.
		SharedPreferencesUtil.saveData(app(), "token", "wrong");
		start(AllOrderActivity.class, null);
		assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
		start(WaitReceiveActivity.class, null);
		assertTrue(waitFor(() -> "2:请先登录".equals(ShadowToast.getTextOfLatestToast())));
		// With token n, the same value as the pref default, the toast is already present when
		// start returns, so no wait is needed.
		SharedPreferencesUtil.saveData(app(), "token", "n");
		ShadowToast.reset();
		start(AllOrderActivity.class, null);
		assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
	}
}
