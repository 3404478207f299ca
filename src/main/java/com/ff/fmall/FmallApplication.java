/*
 * Initializes the shared ImageLoader instance once in onCreate, with a default configuration built
 * from this application context.
 */
package com.ff.fmall;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Configures Universal Image Loader before any screen runs.
 */
public class FmallApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
