/*
 * Handles the result of the registration connection: success moves on to the DTCP-ready step.
 */
package com.zennolor.avc.diga.main.activity;

import java.util.ArrayList;

class RegistCallbackImpl implements BaseConnectActivity.ConnectListener {
	final DeviceRegistActivity owner;

	RegistCallbackImpl(DeviceRegistActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(boolean result, String errorCode) {
		if (result) {
			owner.onDtcpReady();
		} else {
			// On failure, both device lists are replaced with empty ones before searching
			// restarts, so the new search begins from nothing.
			owner.receivedDevices = new ArrayList<>();
			owner.devices = new ArrayList<>();
			owner.startSearchTimer();
		}
	}
}
