/*
 * Runnable that records a chapter-back seek for the media player fragment, pairing the resume
 * position report with the seek report.
 */
package com.zennolor.avc.diga.main.activity;

/**
 * Reports the resume position, then reports the seek from previousPos with reason 3.
 */
class ChapterBackSeekRunnable implements Runnable {
    final MediaPlayerFragment owner;
    /**
     * Fixed when the runnable is created, while currentPosition is read only when it runs.
     */
    final int previousPos;
    ChapterBackSeekRunnable(MediaPlayerFragment activity, int position) {
        this.owner = activity;
        previousPos = position;
    }

    @Override
    public void run() {
        // Holding sPauseLock keeps both steps together against other code using the same lock,
        // preventing interleaving.
        synchronized (MediaPlayerFragment.sPauseLock) {
            owner.reportResumePosition();
            // currentPosition is read after reportResumePosition, inside the lock, so the seek
            // report carries the value at that moment.
            owner.player.seekWithReason(owner.currentPosition, previousPos, 3);
        }
    }
}
