/*
 * Robolectric tests that drive the account screens through FmallTestBase helpers and a local
 * ShopServer. They cover login, SMS registration, the member page, settings pages, browsing
 * history, offline home images and typed preferences. Results that depend on the server arrive
 * later, so they are polled with waitFor. Input-validation toasts are read right after the click.
 * next(a) is read as the intent that a last launched, which the test then starts itself.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.dao.BrowingRecordDao;
import com.ff.fmall.other.AboutUsActivity;
import com.ff.fmall.other.HistoryActivity;
import com.ff.fmall.other.ServiceProtocolActivity;
import com.ff.fmall.other.SettingActivity;
import com.ff.fmall.other.VipAccountActivity;
import com.ff.fmall.regist.LoginActivity;
import com.ff.fmall.regist.RegisterActivity;
import com.ff.fmall.regist.RegisterInputCodeActivity;
import com.ff.fmall.regist.RegisterSetPwdActivity;
import com.ff.fmall.regist.RegisterSuccessActivity;
import com.ff.fmall.util.Constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class AccountTest extends FmallTestBase {

	private String pref(String key) {
		// The default "n" makes a missing key read as "n", which the asserts use to mean absent or
		// cleared.
		return SharedPreferencesUtil.getData(app(), key, "n").toString();
	}

	private static String shown(View v) {
		// Collects text depth first in child order, one line per TextView; EditText and Button
		// count as TextViews. A row holding 商品编号:101 and a time yields "商品编号:101\n" followed by
		// the time line.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private static boolean hasImage(ImageView v) {
		// A null drawable, or one that is not a bitmap, counts as no image.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	private static void submit(Activity a, int button, Object... idsAndTexts) {
		// Arguments alternate view id and text, so an odd count throws. The fields are filled in
		// order before the button is clicked.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		click(a.findViewById(button));
	}

	@Test
	public void loginStoresTokenAndUserOrIsRefused() throws Exception {
		String name = loggedIn();
		// Clears the token left by the login helper, so a refused login shows as the token staying
		// "n".
		SharedPreferencesUtil.saveData(app(), "token", "n");
		LoginActivity login = start(LoginActivity.class, null);
		// An empty password is refused on the spot, so the toast is checked without waiting.
		submit(login, R.id.bt_login, R.id.et_username, name, R.id.et_pwd, "");
		assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
		// Only the password changes; the name typed earlier stays in its field.
		submit(login, R.id.bt_login, R.id.et_pwd, "654321");
		assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("n", pref("token"));
		submit(login, R.id.bt_login, R.id.et_pwd, "123456");
		assertTrue(waitFor(login::isFinishing));
		assertEquals(21, shadowOf(login).getResultCode());
		assertEquals(name, pref("username"));
		// The stored user_id and token must be accepted by the server, not merely saved.
		assertEquals("200", post("member/userinfo", "uid", pref("user_id"), "token", pref("token")).getString("code"));
	}

	@Test
	public void registerByTextedCodeThenLogIn() throws Exception {
		String num = "17700001111";
		LoginActivity login = start(LoginActivity.class, null);
		click(login.findViewById(R.id.bt_register));
		RegisterActivity phone = start(RegisterActivity.class, next(login));
		submit(phone, R.id.bt_getCode, R.id.et_phonenum, num);
		Intent toCode = next(phone);
		RegisterInputCodeActivity codeScreen = start(RegisterInputCodeActivity.class, toCode);
		assertTrue(waitFor(() -> !server.smsSent(num).isEmpty()));
		// The code is the first four-digit run in the SMS the server recorded for this number.
		Matcher m = Pattern.compile("\\d{4}").matcher(server.smsSent(num).get(0));
		assertTrue(m.find());
		// The code must reach the user only by SMS, never as a toast.
		assertFalse(ShadowToast.showedToast(m.group()));
		Button reget = (Button) codeScreen.findViewById(R.id.btn_reget);
		assertTrue(waitFor(() -> reget.getText().toString().endsWith("s后重新获取")));
		// Picks any other four digits: a real code of 1000 gives 1001, and anything else gives
		// 1000.
		String wrong = m.group().equals("1000") ? "1001" : "1000";
		submit(codeScreen, R.id.bt_confirm, R.id.et_code, wrong);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong code must not open the next screen.
		assertNull(next(codeScreen));
		submit(codeScreen, R.id.bt_confirm, R.id.et_code, m.group());
		Intent toPwd = next(codeScreen);
		RegisterSetPwdActivity pwd = start(RegisterSetPwdActivity.class, toPwd);
		submit(pwd, R.id.bt_submit, R.id.et_inputpwd, "abc123", R.id.et_inputpwd2, "abc123");
		assertTrue(waitFor(pwd::isFinishing));
		assertEquals(RegisterSuccessActivity.class.getName(), next(pwd).getComponent().getClassName());
		RegisterSuccessActivity done = start(RegisterSuccessActivity.class, null);
		click(done.findViewById(R.id.bt_to_login));
		assertEquals(LoginActivity.class.getName(), next(done).getComponent().getClassName());
		assertEquals("200", post("member/login", "username", num, "password", "abc123").getString("code"));

		// Reusing the same intent registers the number a second time, which the server refuses
		// while the screen stays open.
		RegisterSetPwdActivity again = start(RegisterSetPwdActivity.class, toPwd);
		submit(again, R.id.bt_submit, R.id.et_inputpwd, "x", R.id.et_inputpwd2, "x");
		assertTrue(waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(again.isFinishing());
	}

	@Test
	public void vipAccountShowsNameOpensAddressesAndLogsOut() throws Exception {
		String name = loggedIn();
		VipAccountActivity vip = start(VipAccountActivity.class, null);
		TextView username = (TextView) vip.findViewById(R.id.tv_username);
		// The name comes from the server, so it is polled.
		assertTrue(waitFor(() -> name.equals(username.getText().toString())));
		click(vip.findViewById(R.id.layout_address));
		assertEquals(ReceivingAddressActivity.class.getName(), next(vip).getComponent().getClassName());
		click(vip.findViewById(R.id.btn_logout));
		// Logging out resets both keys to the default, returns result code 10 and finishes.
		assertEquals("n", pref("token"));
		assertEquals("n", pref("user_id"));
		assertEquals(10, shadowOf(vip).getResultCode());
		assertTrue(vip.isFinishing());
	}

	@Test
	public void settingsOpenAboutAndTermsAndSpecialOffersPage() {
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting.findViewById(R.id.layout_about));
		Intent about = next(setting);
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		// Searching the whole decor view checks that the text appears anywhere on screen.
		assertTrue(shown(start(AboutUsActivity.class, about).getWindow().getDecorView()).contains("版本 1.0"));
		click(setting.findViewById(R.id.layout_service));
		Intent terms = next(setting);
		assertTrue(shown(start(ServiceProtocolActivity.class, terms).getWindow().getDecorView()).contains("一、本协议"));
		assertTrue(shown(start(web.class, null).getWindow().getDecorView()).contains("暂无新品特惠活动"));
	}

	@Test
	public void historyListsViewedGoodsOnceEach() {
		start(HistoryActivity.class, null);
		// Empty history is reported by toast before any visit.
		assertTrue(waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast())));
		Intent goods = new Intent(app(), GoodsInfo.class).putExtra("goodId", "101");
		start(GoodsInfo.class, goods);
		// Backdates the first visit, so after the second visit 101 must appear once with a fresh
		// time, not the backdated one.
		new BrowingRecordDao(app()).upDate("101", "2000-01-01 00:00:00");
		start(GoodsInfo.class, goods);
		start(GoodsInfo2.class, new Intent(app(), GoodsInfo2.class).putExtra("goodId", "102").putExtra("user_id", "201"));
		// Clears the earlier toast so the final assertNull shows that the filled history raises
		// none.
		ShadowToast.reset();
		ListView lv = (ListView) start(HistoryActivity.class, null).findViewById(R.id.lv_history);
		assertTrue(waitFor(() -> lv.getAdapter() != null));
		assertEquals(2, lv.getAdapter().getCount());
		String first = shown(lv.getAdapter().getView(0, null, lv));
		// Row 0 must be 101 and row 1 must be 102; the failure message is the row text.
		assertTrue(first, first.startsWith("商品编号:101\n浏览时间:20") && !first.contains("2000-"));
		assertTrue(shown(lv.getAdapter().getView(1, null, lv)).startsWith("商品编号:102\n"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineHomeShowsCachedReplyAndCachedImages() throws Exception {
		// A separate server that this test can stop; all three Constant addresses are pointed at
		// it first.
		ShopServer own = ShopServer.start(0);
		Constant.IpAddress = Constant.DomainName = Constant.mainPageImgUrl = own.url();
		ImageView online = (ImageView) start(MainActivity.class, null).findViewById(R.id.iv1_1);
		// The first image must load while online so that a later offline start has something
		// cached to show.
		assertTrue(waitFor(() -> hasImage(online)));
		own.stop();
		// With no active network and the server stopped, the offline start must warn at once and
		// still show the cached image.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = start(MainActivity.class, null);
		assertEquals("请确保网络连接", ShadowToast.getTextOfLatestToast());
		ImageView cached = (ImageView) offline.findViewById(R.id.iv1_1);
		assertTrue(waitFor(() -> hasImage(cached)));
	}

	@Test
	public void preferencesKeepValuesByTheDefaultsType() {
		// Saves values of three types. Each read must come back with the type of its default, and
		// an unknown key returns the default itself.
		SharedPreferencesUtil.saveData(app(), "count", 3);
		SharedPreferencesUtil.saveData(app(), "flag", true);
		SharedPreferencesUtil.saveData(app(), "city", "武汉");
		assertEquals(3, SharedPreferencesUtil.getData(app(), "count", 0));
		assertEquals(true, SharedPreferencesUtil.getData(app(), "flag", false));
		assertEquals("武汉", SharedPreferencesUtil.getData(app(), "city", ""));
		assertEquals(7, SharedPreferencesUtil.getData(app(), "none", 7));
	}
}
