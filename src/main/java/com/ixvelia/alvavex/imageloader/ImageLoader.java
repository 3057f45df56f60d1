/*
 * Serves bitmaps from a BitmapCache and, on a miss, returns null while a BitmapLoader task is
 * queued on a ten-thread pool. The task's result reaches ResultHandler, which calls
 * notifyListeners, so callers register a BitmapCallback to learn when an image arrives.
 */
package com.ixvelia.alvavex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class ImageLoader {

	BitmapCache bitmapCache;
	Handler handler;
	Context context;
	private ThreadPoolExecutor executor;
	private Set<BitmapCallback> listeners;

	public ImageLoader(Context ctx, String cacheName) {
		listeners = new HashSet<BitmapCallback>();
		context = ctx;
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
		// A Handler built with no Looper binds to the constructing thread's Looper, so the loader
		// must be built on a thread that has one; listener callbacks then run on that thread.
		handler = new ResultHandler(this);
		bitmapCache = new BitmapCache(ctx, cacheName);
	}

	public Bitmap getBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		final Bitmap thumbnail = bitmapCache.get(path);
		if (thumbnail == null) {
			// Each miss queues a new task, even when the same path is already loading.
			executor.execute(new BitmapLoader(this, path));
		}
		return thumbnail;
	}

	public boolean addListener(BitmapCallback l) {
		// Backed by a HashSet, so adding the same callback twice returns false and it is notified
		// once.
		return listeners.add(l);
	}

	public void notifyListeners(String uri, Bitmap bitmap, int loadCode) {
		for (BitmapCallback listener : listeners) {
			listener.onBitmapLoaded(uri, bitmap, loadCode);
		}
	}

	public boolean removeListener(BitmapCallback l) {
		return listeners.remove(l);
	}

}
