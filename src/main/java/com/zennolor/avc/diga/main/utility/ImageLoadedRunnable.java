/*
 * On the UI thread, shows the downloaded bitmap in iconImage and sizes the image view to iconWidth
 * by iconHeight.
 */
package com.zennolor.avc.diga.main.utility;

import android.view.ViewGroup;

class ImageLoadedRunnable implements Runnable {
    final ImageDownloadTask loader;
    ImageLoadedRunnable(ImageDownloadTask loader) {
        this.loader = loader;
    }
    @Override
    public void run() {
        loader.view.iconImage.setImageBitmap(loader.view.downloadedBitmap);
        ViewGroup.LayoutParams params = loader.view.iconImage.getLayoutParams();
        params.width = loader.view.iconWidth;
        params.height = loader.view.iconHeight;
        // Setting the layout params again is what makes the new size take effect.
        loader.view.iconImage.setLayoutParams(params);
    }
}
