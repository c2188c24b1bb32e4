/*
 * Releases MediaPlayerFragment's player while holding the static sPauseLock, packaged as a
 * Runnable so it can be posted or run elsewhere.
 */
package com.zennolor.avc.diga.main.activity;

class PlayerReleaseTask implements Runnable {
	final MediaPlayerFragment owner;

	PlayerReleaseTask(MediaPlayerFragment owner) {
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
