package com.ff.fmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.mylib.utils.SharedPreferencesUtil;
import com.ff.fmall.util.Constant;
import com.ff.fmall.util.HttpRequestUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Shared by the tests: the shop server stand-in, started once, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class FmallTestBase {
	protected static ShopServer server;
	private static int users;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = ShopServer.start(0);
		}
		Constant.IpAddress = Constant.DomainName = Constant.mainPageImgUrl = server.url();
		Constant.SmsAddress = server.url() + "sms";
		Constant.city = "";
		Constant.lat = 30.59;
		Constant.lon = 114.30;
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with short sleeps, until the condition holds (at most 10 s). */
	protected static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Posts to the server through the app's own HttpRequestUtil and returns the reply. */
	protected static JSONObject post(String path, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(path, params, null);
		return new JSONObject(HttpRequestUtil.read2String(conn.getInputStream()));
	}

	/** Registers a new user on the server and logs the app in as that user; returns the name. */
	protected String loggedIn() throws Exception {
		String name = "1380000" + String.format("%04d", ++users);
		post("member/regist", "username", name, "password", "123456");
		JSONObject login = post("member/login", "username", name, "password", "123456");
		SharedPreferencesUtil.saveData(app(), "token", login.getString("token"));
		SharedPreferencesUtil.saveData(app(), "user_id", login.getString("user_id"));
		SharedPreferencesUtil.saveData(app(), "username", name);
		return name;
	}
}
