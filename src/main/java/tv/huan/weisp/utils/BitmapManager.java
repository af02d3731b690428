/*
 * Shows a picture from an address in an ImageView. A picture already in the shared map is set at
 * once; otherwise the default is set and a pool thread fetches the picture through
 * AsyncImageLoader.loadImageFromUrl. The view-to-address map records the last address asked for
 * each view. The main-thread step sets the fetched picture only when the view's address still
 * matches, so a reused list row never shows an older item's picture.
 */
package tv.huan.weisp.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets a fetched picture on an ImageView, showing the default picture until it arrives. Only the
 * address asked for last is set on a view that is reused for another item.
 */
public class BitmapManager {

	/**
	 * Both are static: all managers share the three threads and one map, and nothing here ever
	 * empties the map.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * Weak keys let views that are gone be collected without being removed by hand.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param isCache keep the fetched picture for later calls with the same address
	 * @param isBackground set the picture as the view's background instead of its image
	 */
	public void loadBitmap(final String url, final ImageView imageView, Bitmap defaultBitmap,
			final boolean isCache, final boolean isBackground) {
		imageViews.put(imageView, url);
		Bitmap cached;
		synchronized (cache) {
			// The map is read whatever isCache is, so an address stored by an earlier caching call
			// is served here too.
			cached = cache.get(url);
		}
		if (cached != null) {
			setBitmap(imageView, cached, isBackground);
			return;
		}
		setBitmap(imageView, defaultBitmap, isBackground);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = AsyncImageLoader.loadImageFromUrl(url);
				// On failure nothing is posted, and the default picture stays.
				if (bitmap == null) {
					return;
				}
				if (isCache) {
					synchronized (cache) {
						cache.put(url, bitmap);
					}
				}
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							setBitmap(imageView, bitmap, isBackground);
						}
					}
				});
			}
		});
	}

	/**
	 * The BitmapDrawable is given the view's resources so that its size follows the screen
	 * density.
	 */
	private void setBitmap(ImageView imageView, Bitmap bitmap, boolean isBackground) {
		if (isBackground) {
			imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
