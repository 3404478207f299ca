/*
 * Robolectric tests of the category tab. One test checks the category list and the first
 * category's goods, switches to the third category, and checks that the price, sales and
 * comprehensive tabs reorder its two goods. It also checks that tapping a goods row opens the
 * goods detail screen with that row's id. The other test taps a goods row while the next category
 * is still loading, and checks that the row on screen is the one opened.
 */
package com.ff.fmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ff.fmall.bean.PhoneList;
import com.ff.fmall.util.Constant;

import org.junit.Test;

public class HomeCategoryTest extends FmallTestBase {
	/**
	 * Joins the adapter rows, each followed by a comma, using the goods name for PhoneList rows
	 * and toString for other rows such as category strings. With no adapter it returns an empty
	 * string, so it can be polled before loading ends.
	 */
	static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			b.append(o instanceof PhoneList ? ((PhoneList) o).getName() : o).append(",");
		}
		return b.toString();
	}

	/**
	 * The wait ends only when a different adapter object is set, so a sort that refreshed the old
	 * adapter in place would fail this assertion.
	 */
	private static String after(MainActivity main, int tab, ListView goods) {
		ListAdapter old = goods.getAdapter();
		click(main.findViewById(tab));
		assertTrue(waitFor(() -> goods.getAdapter() != old));
		return names(goods);
	}

	@Test
	public void categoriesShowTheirGoodsAndTheSortTabsFlipOrder() {
		// With both flags at 1, the first price tap below puts the 99.00 item before the 199.00
		// item, and the second tap reverses that order.
		Constant.orderByPrice = Constant.orderBySale = 1;
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.radio_cate));
		ListView cats = (ListView) main.findViewById(R.id.listView);
		ListView goods = (ListView) main.findViewById(R.id.listView2);
		assertTrue(waitFor(() -> goods.getAdapter() != null));
		assertEquals("手机,平板,配件,", names(cats));
		assertEquals(8, goods.getAdapter().getCount());
		assertEquals("星耀 S10", ((PhoneList) goods.getAdapter().getItem(0)).getName());

		cats.performItemClick(null, 2, 2);
		assertTrue(waitFor(() -> names(goods).equals("星耀 蓝牙耳机 B2,青橙 移动电源 10000mAh,")));
		assertEquals("青橙 移动电源 10000mAh,星耀 蓝牙耳机 B2,", after(main, R.id.tv_price, goods));
		assertEquals("星耀 蓝牙耳机 B2,青橙 移动电源 10000mAh,", after(main, R.id.tv_price, goods));
		assertEquals("星耀 蓝牙耳机 B2,青橙 移动电源 10000mAh,", after(main, R.id.tv_salevolume, goods));
		assertEquals("青橙 移动电源 10000mAh,星耀 蓝牙耳机 B2,", after(main, R.id.tv_salevolume, goods));
		assertEquals("星耀 蓝牙耳机 B2,青橙 移动电源 10000mAh,", after(main, R.id.tv_comprehensive, goods));

		goods.performItemClick(null, 1, 1);
		Intent open = next(main);
		assertEquals(GoodsInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("112", open.getStringExtra("goodId"));
	}

	@Test
	public void aGoodsTapWhileAnotherCategoryLoadsOpensTheGoodsShown() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.radio_cate));
		ListView cats = (ListView) main.findViewById(R.id.listView);
		ListView goods = (ListView) main.findViewById(R.id.listView2);
		assertTrue(waitFor(() -> goods.getAdapter() != null));
		String shown = ((PhoneList) goods.getAdapter().getItem(5)).getGoodsId();
		CategoryFragment cate = (CategoryFragment) HomeTabsTest.shown(main).get(0);
		cats.performItemClick(null, 2, 2);
		// Polls up to 200 times at 50 ms, about 10 seconds, until a message with what 4 is queued
		// on the fragment's handler. The tap below then lands while the old goods are still
		// listed.
		for (int i = 0; i < 200 && !cate.myHandler.hasMessages(4); i++) {
			Thread.sleep(50);
		}
		assertTrue(cate.myHandler.hasMessages(4));
		goods.performItemClick(null, 5, 5);
		assertEquals(shown, next(main).getStringExtra("goodId"));
		assertTrue(waitFor(() -> names(goods).equals("星耀 蓝牙耳机 B2,青橙 移动电源 10000mAh,")));
	}
}
