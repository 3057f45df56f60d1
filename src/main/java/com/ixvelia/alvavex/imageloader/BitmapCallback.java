package com.ixvelia.alvavex.imageloader;

import android.graphics.Bitmap;

/**
 * Interface for being notified when a bitmap has been loaded (through ImageLoader class)
 */
public interface BitmapCallback {
	/**
	 * Callback for when a bitmap has been loaded.
	 * 
	 * @param url url used to load the bitmap.
	 * @param bitmap the bitmap loaded.
	 * @param loadCode result code of the load.
	 */
	public void onBitmapLoaded(String url, Bitmap bitmap, int loadCode);
}
