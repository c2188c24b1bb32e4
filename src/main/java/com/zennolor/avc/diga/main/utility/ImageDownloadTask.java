/*
 * Fetches the image at the view's iconUrl, stores the decoded bitmap on the view and posts
 * ImageLoadedRunnable to the UI thread. Any exception instead posts ImageErrorRunnable, which
 * shows the existing icon.
 */
package com.zennolor.avc.diga.main.utility;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

class ImageDownloadTask implements Runnable {
    final SwipeAndShareView view;

    ImageDownloadTask(SwipeAndShareView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            URL imageUrl = new URL(view.iconUrl);
            InputStream is = imageUrl.openStream();
            view.downloadedBitmap = BitmapFactory.decodeStream(is);
            view.activity.runOnUiThread(new ImageLoadedRunnable(this));
            is.close();
        } catch (Exception e) {
            view.activity.runOnUiThread(new ImageErrorRunnable(this));
        }
    }
}
