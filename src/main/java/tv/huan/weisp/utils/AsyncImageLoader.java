/*
 * Loads pictures by address on a shared pool of three background threads and keeps every decoded
 * picture in a per-instance map. loadDrawable answers at once from the map; otherwise it queues a
 * download whose result is stored and handed to the callback on the main thread. clearCache
 * empties the map and sets a flag that both the queued task and the posted callback check, so work
 * queued before it does nothing afterwards.
 */
package tv.huan.weisp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the UI thread and keeps them by address; the callback runs on the UI thread
 * with the key it was given. Its callers clear it when their list is gone: pending images are then
 * neither fetched nor handed on.
 */
public class AsyncImageLoader {

	public static final String TAG = AsyncImageLoader.class.getSimpleName();
	/**
	 * Static, so every loader shares these three threads; a fourth pending load waits in the
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because pool threads and the main thread both read it. It is never set back to
	 * false, so after clearCache every later miss queues a task that returns at once.
	 */
	private volatile boolean cleared;

	public interface ImageCallback {
		void imageLoaded(int key, Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * 返回缓存中的图片，没有则返回 null 并在后台下载，下载完后回调
	 */
	public Bitmap loadDrawable(final int key, final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			// Only addresses that loaded are stored, so a failed address is fetched again on each
			// call.
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				// Checked before the download, so work queued before clearCache costs no network.
				if (cleared) {
					return;
				}
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, bitmap);
					}
				}
				// Posted even when the load failed, so the callback can receive a null bitmap.
				handler.post(new Runnable() {
					public void run() {
						if (!cleared) {
							callback.imageLoaded(key, bitmap, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	public void clearCache() {
		cleared = true;
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	public static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			// Any failure, from a bad address to an unreadable stream, is logged and gives null;
			// decodeStream also gives null for data that is not an image.
			InputStream in = new URL(imageUrl).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "can't load " + imageUrl + ": " + e);
			return null;
		}
	}
}
