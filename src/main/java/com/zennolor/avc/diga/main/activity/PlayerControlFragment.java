/*
 * Relays player events to at most one callback: notifyStart calls onCompleted, notifyMessage calls
 * onError, notifyCancel calls onCancel and notifyClose calls onClose. Each notify does nothing
 * until setCallback is called, and a later setCallback replaces the earlier one.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.Fragment;

public class PlayerControlFragment extends
		Fragment{

	private PlayerControlCallback callback = null;
	
	// コンストラクタ
	public PlayerControlFragment() {
		super();
	}

	public void setCallback(PlayerControlCallback callback) {
		this.callback = callback;
	}

	public void notifyMessage(String msg) {
		if (callback != null) {
			callback.onError(msg);
		}
	}

	public void notifyStart() {
		if (callback != null) {
			callback.onCompleted();
		}
	}

	public void notifyCancel() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	public void notifyClose() {
		if (callback != null) {
			callback.onClose();
		}
	}

	public static interface PlayerControlCallback {

		public void onCompleted();

		public void onError(String msg);

		public void onCancel();

		public void onClose();
	}

}
