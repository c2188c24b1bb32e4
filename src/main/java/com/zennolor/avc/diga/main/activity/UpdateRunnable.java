package com.zennolor.avc.diga.main.activity;

class UpdateRunnable implements Runnable {
	final MediaPlayerFragment owner;

	UpdateRunnable(MediaPlayerFragment owner) {
		this.owner = owner;
	}

	/**
	 * Holding sPauseLock keeps the release from interleaving with other code synchronized on it.
	 */
	public void run() {
		synchronized (MediaPlayerFragment.sPauseLock) {
			owner.releasePlayer();
		}
	}
}
