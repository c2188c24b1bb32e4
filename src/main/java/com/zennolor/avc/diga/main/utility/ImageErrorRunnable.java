/*
 * On the UI thread, after a failed download, puts the view's existing iconBitmap back into
 * iconImage.
 */
package com.zennolor.avc.diga.main.utility;

class ImageErrorRunnable implements Runnable {
    final ImageDownloadTask loader;

    ImageErrorRunnable(ImageDownloadTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.view.iconImage.setImageBitmap(loader.view.iconBitmap);
    }
}
