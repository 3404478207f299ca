/*
 * Hosts the four bottom tabs (home, category, shop, user) in one container and switches them when
 * the radio group changes. onCreate adds the home tab or finds the restored tabs by tag, Init
 * wires the radio group and creates the missing tabs, and switchFragment hides the current tab and
 * shows or first adds the target. currentFragment and currentId track the shown tab. As a
 * FragmentCallBack, the callback method moves to the shop tab.
 */
package com.ff.fmall;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MainActivity extends Activity implements FragmentCallBack,View.OnClickListener
{
	private static final String TAG = "MainActivity";
	FragmentManager fm;
	FragmentTransaction transaction;/* 维护操作Fragment */

	private Fragment currentFragment = null;
	/**
	 * Index 1 to 4 of the shown tab; it picks the slide direction and matches the tag text the tab
	 * was added with.
	 */
	int currentId = 1;
	private Fragment homeFragment = null;
	private Fragment cateFragment = null;
	private Fragment shopFragment = null;
	private Fragment userFragment = null;
	RadioButton radio_main;
	RadioButton radio_cate;
	RadioButton radio_shop;
	RadioButton radio_user;
	RadioGroup rg_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only a fresh start adds the home tab; after a restore the fragment manager brings back
		// its own fragments, found again by their tags (the tab index), and the one not hidden is
		// the current tab.
		if (savedInstanceState == null)
		{
			homeFragment = new HomeFragment();
			getFragmentManager().beginTransaction().add(R.id.main_fragment, homeFragment, "1").commit();
			currentFragment = homeFragment;
			currentId = 1;
		}
		else
		{
			homeFragment = getFragmentManager().findFragmentByTag("1");
			cateFragment = getFragmentManager().findFragmentByTag("2");
			shopFragment = getFragmentManager().findFragmentByTag("3");
			userFragment = getFragmentManager().findFragmentByTag("4");
			Fragment[] tabs = { homeFragment, cateFragment, shopFragment, userFragment };
			// A later visible tab wins; if none is visible, currentFragment stays null and no
			// switch takes effect until the activity is recreated.
			for (int i = 0; i < tabs.length; i++)
			{
				if (tabs[i] != null && !tabs[i].isHidden())
				{
					currentFragment = tabs[i];
					currentId = i + 1;
				}
			}
		}
		Init();
	}

	private void Init()
	{
		radio_main = (RadioButton) findViewById(R.id.radio_main);
		radio_cate = (RadioButton) findViewById(R.id.radio_cate);
		radio_shop = (RadioButton) findViewById(R.id.radio_shop);
		radio_user = (RadioButton) findViewById(R.id.radio_user);
		rg_menu = (RadioGroup) findViewById(R.id.rg_menu);
		rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Each case passes the tab's index, which is also its tag; the label color changes
				// even when switchFragment skips the switch.
				switch (checkedId)
				{
				case R.id.radio_main:
					switchFragment(currentFragment, homeFragment, 1);
					changeColor(1);
					break;
				case R.id.radio_cate:
					switchFragment(currentFragment, cateFragment, 2);
					changeColor(2);
					break;
				case R.id.radio_shop:
					switchFragment(currentFragment, shopFragment, 3);
					changeColor(3);
					break;
				case R.id.radio_user:
					switchFragment(currentFragment, userFragment, 4);
					changeColor(4);
					break;
				default:
					break;
				}
			}

		});
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		// Added on their first switch, after that only hidden and shown, so a tab keeps its views
		// and CategoryFragment does not reload on return. Tabs restored in onCreate are kept.
		if (cateFragment == null)
			cateFragment = new CategoryFragment();
		if (shopFragment == null)
			shopFragment = new ShopFragment();
		if (userFragment == null)
			userFragment = new UserFragment();
	}

	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Sets all four labels to DimGray, then turns the one for flag 1 to 4 red.
	 */
	private void changeColor(int flag)
	{
		radio_main.setTextColor(getResources().getColor(R.color.DimGray));
		radio_cate.setTextColor(getResources().getColor(R.color.DimGray));
		radio_shop.setTextColor(getResources().getColor(R.color.DimGray));
		radio_user.setTextColor(getResources().getColor(R.color.DimGray));
		switch (flag)
		{
		case 1:
			radio_main.setTextColor(Color.RED);
			break;
		case 2:
			radio_cate.setTextColor(Color.RED);
			break;
		case 3:
			radio_shop.setTextColor(Color.RED);
			break;
		case 4:
			radio_user.setTextColor(Color.RED);
			break;
		default:
			break;
		}
	}

	public void switchFragment(Fragment from, Fragment to, int targat)
	{
		// Skips the transaction when either fragment is null or the target already shows.
		if ((from != null && to != null) && (from != to))
		{
			transaction = fm.beginTransaction();
			// The slide follows tab order: from tab 2 to 4 the new tab enters from the right, from
			// 4 to 2 from the left, and equal indices get no animation.
			if (currentId < targat)
			{
				transaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			else if (currentId > targat)
			{
				transaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			// On the first visit the tab is added with its index as tag so onCreate can find it
			// after a restore; later visits only show it.
			if (!to.isAdded())
			{
				transaction.hide(from).add(R.id.main_fragment, to, String.valueOf(targat)).commit();
			}
			else
			{
				transaction.hide(from).show(to).commit();
			}
			currentFragment = to;
			currentId = targat;
			Log.i(TAG, currentFragment.toString());
		}
	}

	@Override
	public void callback(Bundle arg)
	{
		// The switch happens before radio_shop is checked, so if the listener fires, it finds
		// shopFragment already current and skips its own switch; the bundle is not read.
		switchFragment(currentFragment, shopFragment, 3);
		radio_shop.setChecked(true);
		changeColor(3);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
