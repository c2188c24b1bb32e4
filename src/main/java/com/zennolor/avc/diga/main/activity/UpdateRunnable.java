package com.zennolor.avc.diga.main.activity;

class UpdateRunnable implements Runnable {
	final PlayerActivity owner;

	UpdateRunnable(PlayerActivity owner) {
		this.owner = owner;
	}

	/**
	 * Holding sPauseLock keeps the release from interleaving with other code synchronized on it.
	 */
	public void run() {
		synchronized (PlayerActivity.sPauseLock) {
			owner.releasePlayer();
		}
	}
}
