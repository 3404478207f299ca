package com.ff.fmall.ImgCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
				InputStream is = new URL(params[0]).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(out.toByteArray());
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
