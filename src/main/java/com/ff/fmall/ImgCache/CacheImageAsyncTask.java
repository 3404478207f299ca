package com.ff.fmall.ImgCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ff.fmall.util.HttpRequestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Shows the image at a URL, kept in the app's cache folder (named by the URL's hash); a cached
 * image is shown without the network.
 */
public class CacheImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private Context context;

	public CacheImageAsyncTask(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(params[0].hashCode()));
		try {
			if (!file.exists()) {
				// The whole image is read before the file is written, so a failed download
				// leaves no file behind.
				byte[] image = HttpRequestUtil.readBytes(new URL(params[0]).openStream());
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(image);
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
	}
}
