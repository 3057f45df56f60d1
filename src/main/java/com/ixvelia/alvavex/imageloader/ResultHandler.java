/*
 * Runs on the Looper's thread and forwards each finished load to the ImageLoader's listeners.
 */
package com.ixvelia.alvavex.imageloader;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {

    final ImageLoader loader;

    ResultHandler(ImageLoader imageLoader)
    {
        super();
        loader = imageLoader;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // message.obj must be a BitmapLoader; any other object throws ClassCastException.
        BitmapLoader result =  (BitmapLoader)message.obj;
        loader.notifyListeners(result.url, result.bitmap, result.loadState);
    }
}
