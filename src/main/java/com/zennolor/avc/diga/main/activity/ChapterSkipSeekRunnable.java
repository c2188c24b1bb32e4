/*
 * Runnable that records a chapter-skip seek for the media player fragment; it differs from the
 * chapter-back runnable only in passing reason 2.
 */
package com.zennolor.avc.diga.main.activity;

/**
 * Reports the resume position, then reports the seek from previousPos with reason 2.
 */
class ChapterSkipSeekRunnable implements Runnable {
    final MediaPlayerFragment owner;
    final int previousPos;
    ChapterSkipSeekRunnable(MediaPlayerFragment activity, int position) {
        this.owner = activity;
        // Fixed when the runnable is created, while currentPosition is read only when it runs.
        previousPos = position;
    }

    @Override
    public void run() {
        // Holding sPauseLock keeps both steps together against other code using the same lock.
        synchronized (MediaPlayerFragment.sPauseLock) {
            owner.reportResumePosition();
            owner.player.seekWithReason(owner.currentPosition, previousPos, 2);
        }
    }
}
