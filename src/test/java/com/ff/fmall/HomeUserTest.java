/*
 * Robolectric tests of the user tab. Orders are created through server calls, then the tests check
 * the pay and comment count badges, the user name, and the screen each entry opens. Logged out,
 * the tab opens the login screen and each guarded entry shows a login toast. The badges appear
 * after a login result comes back.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.other.HistoryActivity;
import com.ff.fmall.other.SettingActivity;
import com.ff.fmall.other.VipAccountActivity;
import com.ff.fmall.regist.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeUserTest extends FmallTestBase {
	/**
	 * Parallel arrays: tapping GUARDED[i] while logged in opens SCREENS[i], and while logged out
	 * it shows a toast instead.
	 */
	static final int[] GUARDED = { R.id.layout_myOrder, R.id.layout_code, R.id.rl_wait_pay, R.id.rl_wait_receive,
			R.id.rl_wait_comment, R.id.layout_collection, R.id.layout_comment, R.id.tv_address };
	static final Class<?>[] SCREENS = { AllOrderActivity.class, OrderCodeActivity.class, WaitPayActivity.class,
			WaitReceiveActivity.class, WaitCommentActivity.class, MyCollectionActivity.class, MyCommentActivity.class,
			ReceivingAddressActivity.class };

	/**
	 * The count badge is the second child of the icon's parent view.
	 */
	private static TextView badge(MainActivity main, int icon) {
		return (TextView) ((ViewGroup) main.findViewById(icon).getParent()).getChildAt(1);
	}

	private static String opened(MainActivity main, int id) {
		click(main.findViewById(id));
		return next(main).getComponent().getClassName();
	}

	/** Logs in a new user who has one order of goods 101 at shop 201 for each pay id; returns the name. */
	private String userWithOrders(String... pays) throws Exception {
		// The first address in the list is used as the delivery address for every order.
		String name = loggedIn();
		String uid = SharedPreferencesUtil.getData(app(), "user_id", "").toString();
		String token = SharedPreferencesUtil.getData(app(), "token", "").toString();
		post("goods/addaddress", "uid", uid, "token", token, "consignee", "张三", "tel", "13800000000", "address", "武汉市");
		String address = post("goods/addresslists", "uid", uid, "token", token).getJSONArray("result")
				.getJSONObject(0).getString("address_id");
		for (String pay : pays) {
			post("member/order", "uid", uid, "token", token, "address_id", address, "dp_id", "201", "goods_id", "101",
					"goods_num", "1", "goods_attr", "曜石黑", "goods_attr_id", "1011", "shipping_id", "3",
					"postscript", "", "pay_id", pay);
		}
		return name;
	}

	@Test
	public void loggedInShowsTheNameTheCountBadgesAndTheEntries() throws Exception {
		// Two orders with pay id 0 stay unpaid. The single order awaiting receipt is confirmed
		// below and moves to the comment count, so the badges read 2, hidden and 1.
		String name = userWithOrders("0", "0", "1");
		String uid = SharedPreferencesUtil.getData(app(), "user_id", "").toString();
		String token = SharedPreferencesUtil.getData(app(), "token", "").toString();
		String order = post("member/notreceive", "uid", uid, "token", token).getJSONArray("result")
				.getJSONObject(0).getString("order_id");
		post("member/okgood", "uid", uid, "token", token, "order_id", order);

		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.radio_user));
		TextView toPay = badge(main, R.id.iv_wait_pay);
		assertTrue(waitFor(() -> toPay.getVisibility() == View.VISIBLE));
		assertEquals("2", toPay.getText().toString());
		assertEquals(View.GONE, badge(main, R.id.iv_wait_receive).getVisibility());
		assertEquals(View.VISIBLE, badge(main, R.id.iv_wait_comment).getVisibility());
		assertEquals("1", badge(main, R.id.iv_wait_comment).getText().toString());
		assertEquals(name, ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.tv_clicklogin).getVisibility());

		for (int i = 0; i < GUARDED.length; i++) {
			assertEquals(SCREENS[i].getName(), opened(main, GUARDED[i]));
		}
		assertEquals(HistoryActivity.class.getName(), opened(main, R.id.layout_history));
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.iv_set));
		click(main.findViewById(R.id.iv_userImage));
		Intent account = next(main);
		assertEquals(VipAccountActivity.class.getName(), account.getComponent().getClassName());
		// Result code 10 from the account screen hides both badges.
		shadowOf(main).receiveResult(account, 10, null);
		assertEquals(View.GONE, toPay.getVisibility());
		assertEquals(View.GONE, badge(main, R.id.iv_wait_comment).getVisibility());
	}

	@Test
	public void loggedOutTheEntriesAskForLoginAndALoginShowsTheBadges() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.radio_user));
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_clicklogin).getVisibility());
		for (int id : GUARDED) {
			// Toasts are cleared before each entry, so a toast left by the previous entry cannot
			// satisfy the check.
			ShadowToast.reset();
			click(main.findViewById(id));
			assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());
			assertNull(next(main));
		}
		click(main.findViewById(R.id.tv_clicklogin));
		Intent login = next(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The user and the order are created after the login screen opens. Result code 21 then
		// makes the tab load the badge for the new session.
		userWithOrders("0");
		shadowOf(main).receiveResult(login, 21, null);
		TextView toPay = badge(main, R.id.iv_wait_pay);
		assertTrue(waitFor(() -> toPay.getVisibility() == View.VISIBLE && "1".equals(toPay.getText().toString())));
	}
}
