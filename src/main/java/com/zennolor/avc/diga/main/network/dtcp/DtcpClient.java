/*
 * Wraps the DTCP calls of the application's DLNA connection. Each method builds a fresh
 * DtcpCommand, sets an operation number and its arguments, and returns what execute() gives. The
 * busy and pending flags keep finish() from running while an open, a thumbnail fetch or a session
 * is in progress. Opening methods and getThumbnail raise busy; close methods, failed opens and the
 * end of getThumbnail lower it and then run any finish() requested meanwhile. Commands execute
 * outside the object lock, except in the synchronized init, resetKey and finish.
 */
package com.zennolor.avc.diga.main.network.dtcp;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;

public class DtcpClient {
	private Context context = null;
	// busy while a session is open; pending when finish() was requested meanwhile
	private boolean busy = false;
	private boolean pending = false;

	public DtcpClient(Context context) {
		this.context = context;
	}

	/**
	 * Neither this nor setRaDevice touches busy or pending.
	 */
	public int cancelThumbnail() {
		DtcpCommand command = new DtcpCommand(this.context);
		command.setValue(12);
		return command.execute();
	}

	public int closeHandle(int handle) {
		DtcpCommand command = new DtcpCommand(this.context);
		command.setHandle(handle);
		command.setValue(4);
		int result = command.execute();
		synchronized (this) {
			this.busy = false;
			if (this.pending) {
				finish();
			}
		}
		return result;
	}

	/**
	 * port must be a decimal string, because it is parsed with Integer.valueOf. A negative result
	 * counts as a failed open, so busy is cleared here; on success it stays set until a close
	 * method clears it.
	 */
	public int openConnection(String address, String port) {
		synchronized (this) {
			this.busy = true;
		}

		DtcpCommand command = new DtcpCommand(this.context);
		command.setAddress(address);
		command.setPort(Integer.valueOf(port).intValue());
		command.setValue(3);
		int result = command.execute();
		if (result < 0) {
			synchronized (this) {
				this.busy = false;
				if (this.pending) {
					finish();
				}
			}
		}
		return result;
	}

	/**
	 * Holds busy for the whole fetch, whatever execute() returns, and hands back the bytes the
	 * command stored from getThumbnailData.
	 */
	public byte[] getThumbnail(int flags, String address, String port, String filePath, String thumbnailId) {
		synchronized (this) {
			this.busy = true;
		}
		DtcpCommand command = new DtcpCommand(this.context);
		command.setValue(11);
		command.setFlags(flags);
		command.setAddress(address);
		command.setPort(Integer.valueOf(port).intValue());
		command.setThumbnailPath(filePath);
		command.setThumbnailId(thumbnailId);

		command.execute();
		byte[] temp = command.getData();

		synchronized (this) {
			this.busy = false;
			if (this.pending) {
				finish();
			}
		}
		return temp;
	}

	public int closeDmp() {
		DtcpCommand command = new DtcpCommand(this.context);
		command.setValue(7);
		int result = command.execute();
		synchronized (this) {
			this.busy = false;
			if (this.pending) {
				finish();
			}
		}
		return result;
	}

	public int setRaDevice(int handle) {
		DtcpCommand command = new DtcpCommand(this.context);
		command.setHandle(handle);
		command.setValue(5);
		return command.execute();
	}

	public int openDmp(String address, String port) {
		synchronized (this) {
			this.busy = true;
		}
		DtcpCommand command = new DtcpCommand(this.context);
		command.setAddress(address);
		command.setPort(Integer.valueOf(port).intValue());
		command.setValue(6);
		int result = command.execute();
		if (result < 0) {
			synchronized (this) {
				this.busy = false;
				if (this.pending) {
					finish();
				}
			}
		}
		return result;
	}

	public int closeP2p() {
		DtcpCommand command = new DtcpCommand(this.context);
		command.setValue(9);
		int result = command.execute();
		synchronized (this) {
			this.busy = false;
			if (this.pending) {
				finish();
			}
		}
		return result;
	}

	public int openP2p(String address, String port) {
		synchronized (this) {
			this.busy = true;
		}
		DtcpCommand command = new DtcpCommand(this.context);
		command.setAddress(address);
		command.setPort(Integer.valueOf(port).intValue());
		command.setValue(8);
		int result = command.execute();
		if (result < 0) {
			synchronized (this) {
				this.busy = false;
				if (this.pending) {
					finish();
				}
			}
		}
		return result;
	}

	/**
	 * The context must be the MOJApplication instance. Both flags are reset before operation 1 is
	 * sent with the server name as key and the device name as the encoded device id; DtcpCommand
	 * parses these and falls back on failure.
	 */
	public synchronized int init() {
		MOJApplication app = (MOJApplication) this.context;
		String key = app.getServerName();
		String hexCode = app.getDeviceName();
		this.busy = false;
		this.pending = false;
		DtcpCommand command = new DtcpCommand(context);
		command.setKey(key);
		command.setHexCode(hexCode);
		command.setValue(1);
		int result = command.execute();
		return result;
	}

	public synchronized int resetKey() {
		this.busy = false;
		this.pending = false;
		DtcpCommand command = new DtcpCommand(this.context);
		command.setValue(10);
		int result = command.execute();
		return result;
	}

	/**
	 * While busy, this records the request and returns 0 without calling the connection. The
	 * deferred call comes from whichever method next clears busy.
	 */
	public synchronized int finish() {
		if (this.busy) {
			this.pending = true;
			return 0;
		}
		DtcpCommand command = new DtcpCommand(this.context);
		command.setValue(2);
		int result = command.execute();
		return result;
	}
}
