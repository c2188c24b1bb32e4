/*
 * Commits a seek off the UI thread. Holding sPauseLock, which SyncPositionTask also takes, it
 * reports the resume position and then calls seekWithReason with seekPosition as read at run time
 * and the position from before the drag.
 */
package com.zennolor.avc.diga.main.activity;

class SeekCommitTask implements Runnable {
    final SeekBarChangeListener listener;
    final int position;

    SeekCommitTask(SeekBarChangeListener listener, int targetPosition) {
        this.listener = listener;
        position = targetPosition;
    }

    @Override
    public void run() {

        synchronized (MediaPlayerFragment.sPauseLock) {
            listener.owner.reportResumePosition();

            listener.owner.player.seekWithReason(listener.owner.seekPosition, position, 0);

        }
    }
}
