/*
 * Stand-in for the afinal library (net.tsz.afinal), which is not served anywhere: written from
 * the app's calls. Shows images from URLs: each is downloaded once into a disk cache
 * (<cache dir>/afinal_bitmap/<url.hashCode()>), decoded off the main thread and set on the view
 * on the main thread.
 */
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public class FinalBitmap {

	private static final ExecutorService POOL = FinalHttp.pool("FinalBitmap");

	/** The last URL asked for each view, so a late image does not replace a newer one. */
	private static final Map<ImageView, String> WANTED = new WeakHashMap<ImageView, String>();

	private final File cacheDir;

	private FinalBitmap(Context context) {
		cacheDir = new File(context.getCacheDir(), "afinal_bitmap");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Loads the image of url (from the disk cache or the network) into the view; "" does nothing. */
	public void display(final ImageView imageView, final String url) {
		// There is no loading or failure image here, which afinal's FinalBitmap can configure; an
		// empty URL leaves the view as it is.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		synchronized (WANTED) {
			WANTED.put(imageView, url);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {

			@Override
			public void run() {
				// Nothing is kept in memory: each display reads and decodes the file again, unlike
				// afinal's FinalBitmap, which also keeps decoded bitmaps in a memory cache.
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {

					@Override
					public void run() {
						synchronized (WANTED) {
							if (!url.equals(WANTED.get(imageView))) {
								return;
							}
							WANTED.remove(imageView);
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** The cached image of url, or null when it has not been downloaded. */
	public Bitmap getBitmapFromDiskCache(String url) {
		File file = cacheFile(url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private File cacheFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	private Bitmap load(String url) {
		File file = cacheFile(url);
		if (!file.isFile()) {
			try {
				download(url, file);
			} catch (IOException e) {
				Log.w("FinalBitmap", "cannot load " + url + ": " + e);
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	private void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			byte[] data = FinalHttp.read(conn.getInputStream());
			cacheDir.mkdirs();
			File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}
}
