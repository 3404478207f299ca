/*
 * Runs MainActivity's home page inside Robolectric with native graphics and reports what it shows.
 * start() launches a local ShopServer and points the Constant addresses it sets at it. It fakes a
 * Wuhan geocoder answer and a network location fix, then pumps the main looper until the page
 * fills in. Finally it prints the city label and the twelve name and price pairs and saves a PNG
 * of the whole window. main drives the same run through JUnitCore, so it can be started as a plain
 * program.
 */
package com.ff.fmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.ff.fmall.util.Constant;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The start example (not a test): starts the shop server stand-in, gives the device a fix in
 * 武汉, launches MainActivity in Robolectric and prints what the home page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	public static void main(String[] args) {
		// The exit code is 0 only when start() passed; each failure's stack trace goes to stderr
		// first.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start(0);
		// These static addresses are assigned before MainActivity is built, so the page's requests
		// go to this server; sms gets its own path under the same base.
		Constant.IpAddress = Constant.DomainName = Constant.mainPageImgUrl = server.url();
		Constant.SmsAddress = server.url() + "sms";
		Context app = RuntimeEnvironment.getApplication();
		Address address = new Address(Locale.CHINA);
		address.setLocality("武汉市");
		// The static geocoder on LocationManagerProxy is replaced by a Robolectric-shadowed one
		// that answers any reverse lookup with this single address, whose locality is 武汉市.
		LocationManagerProxy.geocoder = new Geocoder(app, Locale.CHINA);
		shadowOf(LocationManagerProxy.geocoder).setFromLocation(Collections.singletonList(address));

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.59);
		fix.setLongitude(114.30);
		fix.setTime(System.currentTimeMillis());
		// Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix looks
		// fresh to whatever reads it.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TextView first = main.findViewById(R.id.tv_name1);
		TextView city = main.findViewById(R.id.tv_location);
		// Polls for at most 100 rounds of a 100 ms sleep plus a main-looper drain, about 10
		// seconds. It stops early once the first product name is non-empty and the city label
		// reads 武汉; on timeout it simply goes on and prints what is there.
		for (int i = 0; i < 100 && (first.getText().length() == 0 || !city.getText().equals("武汉")); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("城市: " + city.getText());
		int[] names = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4, R.id.tv_name5,
				R.id.tv_name6, R.id.tv_name7, R.id.tv_name8, R.id.tv_name9, R.id.tv_name10,
				R.id.tv_name11, R.id.tv_name12 };
		int[] prices = { R.id.tv3_1, R.id.tv3_2, R.id.tv4_1, R.id.tv4_2, R.id.tv5_1, R.id.tv5_2,
				R.id.tv6_1, R.id.tv6_2, R.id.tv7_1, R.id.tv7_2, R.id.tv8_1, R.id.tv8_2 };
		// names[i] and prices[i] belong to the same product, so the two arrays must keep equal
		// length and matching order.
		for (int i = 0; i < names.length; i++) {
			// The name starts with a four-character image span (the hot icon).
			String name = ((TextView) main.findViewById(names[i])).getText().toString();
			// Math.min keeps substring in range when a name is shorter than four characters, so an
			// empty name prints as empty instead of throwing.
			System.out.println((i + 1) + ". " + name.substring(Math.min(4, name.length())) + "  "
					+ ((TextView) main.findViewById(prices[i])).getText());
		}
		View decor = main.getWindow().getDecorView();
		// The decor view's laid-out size sets the picture size; the PNG goes under target/, which
		// must already exist for the stream to open.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("画面: target/home.png");
	}
}
