/*
 * Reports the resume position from a worker thread, holding sPauseLock so it cannot interleave
 * with SeekCommitTask's report and seek.
 */
package com.zennolor.avc.diga.main.activity;

class SyncPositionTask implements Runnable {
    final PlaybackProgressHandler owner;

    SyncPositionTask(PlaybackProgressHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (MediaPlayerFragment.sPauseLock) {
            owner.owner.reportResumePosition();
        }
    }
}
