package com.zennolor.avc.diga.main.activity;

/**
 * Reports the resume position, then sends status 5 for the item at index.
 */
class ItemStatusRunnableFive implements Runnable {
    final MediaPlayerFragment owner;
    final int index;
    ItemStatusRunnableFive(MediaPlayerFragment activity, int id) {
        this.owner = activity;
        index = id;
    }

    @Override
    public void run() {
        // Holding sPauseLock keeps both steps together against other code using the same lock.
        synchronized (MediaPlayerFragment.sPauseLock) {
            owner.reportResumePosition();
            owner.player.seekWithReason(owner.currentPosition, index, 5);
        }
    }
}
