/*
 * Shows the user's saved goods and saved shops as two tabs that share one container, with one
 * fragment per tab. Tabs switch by hiding the visible fragment and then showing or adding the
 * target, so both fragments stay attached once added. currentFragment always names the visible
 * one: onCreate sets it, and switchFragment updates it. onClick passes it and the chosen tab's
 * fragment to switchFragment, then recolors the tab labels through changeColor.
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
import android.widget.TextView;

import com.ff.fmall.fragment.CollectionGoodsFragment;
import com.ff.fmall.fragment.CollectionShopsFragment;

/**
 * 我的收藏页面
 */
public class MyCollectionActivity extends Activity implements View.OnClickListener {
    private Fragment currentFragment = null;
    ImageView btn_return;
    FragmentManager fm;
    FragmentTransaction transaction;
    private Fragment goodsFragment = null;
    private Fragment shopsFragment = null;
    private TextView goods, shops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_collection);

        // Only a fresh start adds the goods fragment. After a restore the framework re-attaches
        // the fragments it saved, so adding one here as well would stack a second copy in the
        // container: they are taken back by their tags, and the one not hidden is current.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.collection_fragment, goodsFragment = new CollectionGoodsFragment(), "goods").commit();
            currentFragment = goodsFragment;
        } else {
            goodsFragment = getFragmentManager().findFragmentByTag("goods");
            shopsFragment = getFragmentManager().findFragmentByTag("shops");
            // Shops counts as current only if it was restored and is not hidden, so a shops tab
            // that was never opened comes back as null and goods is chosen.
            currentFragment = shopsFragment != null && !shopsFragment.isHidden() ? shopsFragment : goodsFragment;
        }
        initView();

    }

    private void initView() {
        goods = (TextView) findViewById(R.id.goods);
        // The goods label starts red because a fresh start shows the goods fragment.
        goods.setTextColor(Color.RED);
        goods.setOnClickListener(this);
        shops = (TextView) findViewById(R.id.shops);
        shops.setOnClickListener(this);
        fm = getFragmentManager();
        // Created up front, unless restored, but only added to the container the first time the
        // shops tab is chosen.
        if (shopsFragment == null) {
            shopsFragment = new CollectionShopsFragment();
        }
        btn_return = (ImageView) this.findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyCollectionActivity.this.finish();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods:
                switchFragment(currentFragment, goodsFragment);
                changeColor(1);
                break;
            case R.id.shops:
                switchFragment(currentFragment, shopsFragment);
                changeColor(2);
                break;
        }

    }

    /**
     * Resets both labels to black and then paints one red: 1 selects goods and 2 selects shops,
     * while any other value leaves both black.
     */
    public void changeColor(int i) {
        goods.setTextColor(Color.BLACK);
        shops.setTextColor(Color.BLACK);

        switch (i) {
            case 1:
                goods.setTextColor(Color.RED);
                break;
            case 2:
                shops.setTextColor(Color.RED);
                break;
        }
    }

    /**
     * Does nothing if either fragment is null or if both are the same, as when the active tab is
     * tapped again. The target is added with a tag the first time and only shown after that.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (from != null && to != null) {
            if (from != to) {
                transaction = fm.beginTransaction();
                if (!to.isAdded()) {
                    // The tag is chosen by identity with goodsFragment, so it matches the
                    // findFragmentByTag lookups in onCreate.
                    transaction.hide(from).add(R.id.collection_fragment, to, to == goodsFragment ? "goods" : "shops").commit();
                } else {
                    transaction.hide(from).show(to).commit();
                }
                // Keeping this in step matters because the next switch hides whatever this field
                // names.
                currentFragment = to;
            }
        }

    }

}
