/*
 * Passes video size changes to the controller's progressListener, reading the field once into a
 * local so a clear between the check and the call cannot cause a null dereference.
 */
package com.zennolor.avc.diga.main.player;

class VideoSizeForwarder implements MoviePlayerBase.VideoSizeListener {
    final PlayerController owner;

    VideoSizeForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        PlayerController.ProgressListener listener = owner.progressListener;
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
