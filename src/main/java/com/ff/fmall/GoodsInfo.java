/*
 * Shows one product as three tabs (goods, detail, pictures) under a radio group, and on each
 * creation passes the goodId extra to BrowingRecordDao.record. onCreate adds the first tab or
 * finds the restored ones, InitView wires the buttons and creates any missing tabs, and
 * switchFragment then hides the current tab and shows or first adds the target. currentFragment
 * and currentId track the shown tab, and each tab is tagged with its index as text so it can be
 * found again after a restore.
 */
package com.ff.fmall;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ff.fmall.dao.BrowingRecordDao;
import com.ff.fmall.goodsinfo.DetailFragment;
import com.ff.fmall.goodsinfo.GoodsFragment;
import com.ff.fmall.goodsinfo.PicTxtFragment;

public class GoodsInfo extends Activity
{
	FragmentManager fm;
	FragmentTransaction transaction;/* 维护操作Fragment */
	private Fragment currentFragment = null;/* 记录当前fragment */
	/**
	 * Index 1 to 3 of the shown tab; switchFragment compares it with the target to choose the
	 * slide direction.
	 */
	int currentId = 1;/* 做动画吧 */
	ImageView iv_back;/* 返回 */
	LinearLayout llLayout;

	RadioButton rb_goods;
	RadioButton rb_detail;
	RadioButton rb_pic;

	RadioGroup rg_goods;

	ImageView iv_image;
	public String urlArray[];

	/* 商品信息片段 */
	private Fragment goodsFragment = null;
	private Fragment detailFragment = null;
	private Fragment picFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		new BrowingRecordDao(this).record(getIntent().getStringExtra("goodId"));
		// Only a fresh start adds the first tab; after a restore the fragment manager brings back
		// its own fragments, tagged with their tab index, and the one not hidden is the current one.
		if (savedInstanceState == null)
		{
			getFragmentManager()
					.beginTransaction()
					.add(R.id.goods_fragment,
							goodsFragment = new GoodsFragment(), "1").commit();
			currentFragment = goodsFragment;
			currentId = 1;
		}
		else
		{
			goodsFragment = getFragmentManager().findFragmentByTag("1");
			detailFragment = getFragmentManager().findFragmentByTag("2");
			picFragment = getFragmentManager().findFragmentByTag("3");
			Fragment[] tabs = { goodsFragment, detailFragment, picFragment };
			// A later visible tab wins; if every restored tab is hidden or missing,
			// currentFragment stays null and no switch takes effect.
			for (int i = 0; i < tabs.length; i++)
			{
				if (tabs[i] != null && !tabs[i].isHidden())
				{
					currentFragment = tabs[i];
					currentId = i + 1;
				}
			}
		}
		InitView();// 初始化对象

	}

	private void InitView()
	{
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		rb_goods = (RadioButton) findViewById(R.id.radio_goods);
		rb_detail = (RadioButton) findViewById(R.id.radio_detail);
		rb_pic = (RadioButton) findViewById(R.id.radio_pic);

		rg_goods = (RadioGroup) findViewById(R.id.radioGroup_goods);
		rg_goods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The checked button picks the target tab and its index; changeColor runs even
				// when switchFragment skips the switch.
				switch (checkedId)
				{
				case R.id.radio_goods:
					switchFragment(currentFragment, goodsFragment, 1);
					changeColor(1);
					break;
				case R.id.radio_detail:
					switchFragment(currentFragment, detailFragment, 2);
					changeColor(2);
					break;
				case R.id.radio_pic:
					switchFragment(currentFragment, picFragment, 3);
					changeColor(3);
				default:
					break;
				}
			}
		});
		fm = getFragmentManager();
		transaction = fm.beginTransaction();

		// The other two tabs, unless restored, are created now but enter the container only on
		// their first switch.
		if (detailFragment == null)
		{
			detailFragment = new DetailFragment();
		}
		if (picFragment == null)
		{
			picFragment = new PicTxtFragment();
		}
	}

	public void switchFragment(Fragment from, Fragment to, int targat)
	{
		// Nothing happens when either side is null or the target is already the current tab.
		if ((from != null && to != null) && (from != to))
		{
			transaction = fm.beginTransaction();
			// Slide direction follows tab order: from 1 to 3 the new tab enters from the right,
			// from 3 to 1 from the left, and equal indices get no animation.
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
			// The first visit adds the tab under its index tag and later visits only show it, so
			// each tab is added once and keeps its state while hidden.
			if (!to.isAdded())
			{
				transaction.hide(from).add(R.id.goods_fragment, to, String.valueOf(targat)).commit();
			}
			else
			{
				transaction.hide(from).show(to).commit();
			}
			currentFragment = to;
			currentId = targat;
		}
	}

	/**
	 * Sets all three tab labels to black, then turns the one for flag 1, 2 or 3 red.
	 */
	private void changeColor(int flag)
	{
		rb_goods.setTextColor(Color.BLACK);
		rb_detail.setTextColor(Color.BLACK);
		rb_pic.setTextColor(Color.BLACK);
		switch (flag)
		{
		case 1:
			rb_goods.setTextColor(Color.RED);
			break;
		case 2:
			rb_detail.setTextColor(Color.RED);
			break;
		case 3:
			rb_pic.setTextColor(Color.RED);
			break;
		default:
			break;
		}
	}
}
