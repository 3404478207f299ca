// Stand-in for ASimpleCache's org.afinal.simplecache.ACache (a small library no registry serves):
// JSON objects kept as files in the app's cache folder.
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, JSONObject value) {
		try {
			Files.write(file(key).toPath(), value.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The object saved under key, or null when there is none. */
	public JSONObject getAsJSONObject(String key) {
		try {
			return new JSONObject(new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
