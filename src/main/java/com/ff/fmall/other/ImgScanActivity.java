/*
 * A full-screen pager for zooming through a set of images passed in the starting intent. The
 * "logo" extra holds the image list, "flag" chooses how that list is split and resolved, and
 * "position" picks the first page. ImagePagerAdapter inflates one zoomable PhotoView page per
 * entry and loads it through the shared ImageLoader with the options built in onCreate, showing a
 * spinner while it loads. Tapping the background layout closes the screen.
 */
package com.ff.fmall.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ff.fmall.R;
import com.ff.fmall.util.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import uk.co.senab.photoview.PhotoView;

public class ImgScanActivity extends Activity {

	PageIndicator mIndicator;
	HackyViewPager pager;

	DisplayImageOptions options;

	Context context;
	LinearLayout ll_img_scran_bg;
	LayoutInflater minflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_scran);
		ll_img_scran_bg = (LinearLayout) findViewById(R.id.ll_img_scran_bg);
		ll_img_scran_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImgScanActivity.this.finish();
			}
		});
		context = this;
		// Empty URIs and failed loads both show ic_launcher. Pages are reset before loading,
		// cached on disc, scaled exactly, decoded as ARGB_8888 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		pager = (HackyViewPager) findViewById(R.id.shopinfo_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.shopinfo_indicator);
		minflater = this.getLayoutInflater();
		// For example, flag "s", logo "a.jpg-b.jpg" and position "1" give two pages, and the page
		// for Constant.DomainName + "b.jpg" is shown first.
		showGallery(getIntent().getStringExtra("logo"));
		// The adapter must be set before the start page can be selected
		pager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("position")));

	}

	private void showGallery(String gallery) {

		// Flag "s" means dash-separated paths relative to Constant.DomainName; any other flag
		// means comma-separated URLs that are used as they are.
		if (getIntent().getStringExtra("flag").equals("s")) {

			pager.setAdapter(new ImagePagerAdapter(gallery.split("-"), this));

		} else {
			pager.setAdapter(new ImagePagerAdapter(gallery.split(","), this));
		}

		mIndicator.setViewPager(pager);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * One entry per page, so getCount returns the length of this array.
		 */
		private String[] images;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			mContext = context;

		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// attachToRoot is false because the page is added to the pager by hand further down.
			View imageLayout = minflater.inflate(R.layout.item_pager_image, view, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// This must match the split rule in showGallery: only the "s" flag adds the domain
			// prefix.
			String url = "";
			if (getIntent().getStringExtra("flag").equals("s")) {
				url = Constant.DomainName + images[position];
			} else {
				url = images[position];
			}
			// The spinner appears when loading starts and is hidden on either failure or
			// completion.
			ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					return;

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			((ViewPager) view).addView(imageLayout, 0);

			// The page view is itself the key object: isViewFromObject compares against it and
			// destroyItem removes it.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
