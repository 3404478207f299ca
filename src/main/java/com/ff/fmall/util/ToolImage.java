/*
 * Builds image-loader display options from three drawable ids: one shown while loading, one for an
 * empty URI and one on failure. Images fade in over 300 ms.
 */
package com.ff.fmall.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ToolImage {

	// Cached in memory and on disk, faded in.
	public static DisplayImageOptions getFadeOptions(int loading, int empty, int failed) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loading)
				.showImageForEmptyUri(empty).showImageOnFail(failed).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(300)).build();
	}
}
