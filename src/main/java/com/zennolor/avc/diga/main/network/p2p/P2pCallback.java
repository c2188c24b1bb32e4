/*
 * Receives the login result for a resource request made by P2pManager. Result 0 sends connect
 * operation 2 with the manager's url as host, the returned id and the network mode. Any other
 * result stores a ten-character error code on the manager and marks it unavailable and ready. For
 * example, result 4 with reply 42 gives "3120000042".
 */
package com.zennolor.avc.diga.main.network.p2p;

import com.zennolor.avc.diga.main.control.RequestManager;

class P2pCallback implements RequestManager.OnLoginListener {
	final P2pManager owner;

	P2pCallback(P2pManager owner) {
		this.owner = owner;
	}

	@Override
	public void onLogin(int result, int reply, String id) {
		if (result == 0) {
			P2pCommand command = new P2pCommand(this.owner.context);
			command.setValue(2);
			command.setHost(this.owner.url);
			command.setId(id);
			command.setPort(this.owner.getNetworkMode());
			command.executeSession();
		} else {
			String errorCode = null;
			if (result == 1) {
				errorCode = "3000000006";
			} else if (result == 2) {
				errorCode = "3100000001";
			} else if (result == 3) {
				errorCode = "3110000001";
			} else if (result == 4) {
				String code = String.format("%07d", new Object[] { Integer.valueOf(reply) });
				errorCode = "312" + code;
			} else if (result == 5) {
				errorCode = "3130000001";
			} else if (result == 6) {
				errorCode = "3140000001";
			} else {
				errorCode = "3150000001";
			}
			this.owner.resultCode = errorCode;
			this.owner.available = false;
			this.owner.ready = true;
		}
	}
}
