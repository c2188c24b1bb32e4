/*
 * Holds one P2P connection event for P2pManager.handleResponse. The inherited integer selects the
 * event kind, statusCode feeds the encoded failure codes, a dataLength of 1 marks a session drop,
 * and address is stored on connect.
 */
package com.zennolor.avc.diga.main.network.p2p;

import com.zennolor.avc.diga.main.connection.IntHolder;

public class P2pState extends IntHolder {
	private int statusCode = 0;
	private int dataLength = 0;
	private String address = null;

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getDataLength() {
		return this.dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public String getAddress() {
		return this.address;
	}
}
