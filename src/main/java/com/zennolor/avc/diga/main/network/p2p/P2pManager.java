/*
 * Drives a P2P streaming session through the application's DLNA connection and exposes its
 * progress as polled flags. connect() starts the chain: an init command if the application is not
 * yet ready, then a resource request to RequestManager. The login reply to that request reaches
 * P2pCallback, which sends the connect command. Connection events return through handleResponse,
 * which moves state between NOT_INITIALIZED, INITIALIZED and CONNECTED and sets ready, available
 * and the result codes; callers poll isReady() and then isAvailable() or getResultCode().
 * getLocalStreamUrl configures the player, and the remaining player methods each send one command.
 */
package com.zennolor.avc.diga.main.network.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.Utils;

import java.io.File;
import java.util.Date;

public class P2pManager {
	private static enum ConnectionState {
		NOT_INITIALIZED, INITIALIZED, CONNECTED;
	}

	private static final String TAG = "d";

	private Date startTime;
	private Date connectTime;
	/**
	 * Set by getLocalStreamUrl: the step that failed (1 to 5, or 0 for none) and the negative
	 * status that step returned.
	 */
	private int errorStage = 0;
	private int errorCode = 0;

	/**
	 * P2pCallback also writes these on login failure; being volatile, a write from any thread is
	 * seen by the next read.
	 */
	volatile boolean ready = true;
	volatile boolean available = true;
	volatile String resultCode = null;
	private volatile boolean connectable = true;
	private volatile boolean disconnectable = true;
	private volatile String disconnectCode = null;
	private volatile String sessionCode = null;

	private ConnectionState state = ConnectionState.NOT_INITIALIZED;

	private String mediaUrl = null;
	String url = null;
	Context context = null;

	private RequestManager.OnLoginListener callback = new P2pCallback(this);

	public P2pManager(Context context) {
		this.context = context;
	}

	private void requestResource(String filePath) {
		((MOJApplication) context).getRequestManager().passInfo(filePath, this.callback);
	}

	/**
	 * Returns 0 only when the active network type is 0 (ConnectivityManager.TYPE_MOBILE). Wi-Fi,
	 * any other type, no active network or no context give 1. This encoding differs from
	 * NetworkMonitor's, where mobile is 2.
	 */
	final int getNetworkMode() {
		if (this.context != null) {
			ConnectivityManager mgr = (ConnectivityManager) this.context
					.getSystemService("connectivity");
			NetworkInfo info = mgr.getActiveNetworkInfo();
			if (info != null) {
				return info.getType() == 0 ? 0 : 1;
			}
		}
		return 1;
	}

	/**
	 * requestDisconnect then does nothing unless a connect is in progress or established.
	 */
	public void release() {
		((MOJApplication) this.context).getRequestManager().cancelPassInfo();

		requestDisconnect();
	}

	public void seek(int position) {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(12);
		command.setSeekPosition(position);
		command.executePlayer();
	}

	// a command value of 1 reports success
	public boolean handleResponse(int command, P2pState state) {
		// Status failures are encoded as "4" plus the status code padded to nine digits, so 123
		// gives "4000000123". The method returns true in every case.
		int id = state.getValue();
		switch (id) {
		case 1:
			if (command == 1) {
				((MOJApplication) this.context).setReady(true);
				// Init succeeded. Marking the application ready lets later connect() calls skip
				// init and go straight to the resource request.
				requestResource(this.url);
				this.state = ConnectionState.INITIALIZED;
			} else {
				this.resultCode = ("4" + String.format("%09d",
						new Object[] { Integer.valueOf(state.getStatusCode()) }));
				this.available = false;
				this.ready = true;
			}
			break;
		case 2:
			if (command == 1) {
				String address = state.getAddress();

				((MOJApplication) this.context).setHostAddress(address);
				this.state = ConnectionState.CONNECTED;
				this.available = true;
				this.ready = true;
				this.connectTime = new Date();
				// startTime comes from connect(); for example, 2345 ms logs "2.345sec".
				long time = this.connectTime.getTime()
						- this.startTime.getTime();
				DebugLog.logWithContext(this.context, TAG, "Connect Time="
						+ time / 1000L + "." + time % 1000L + "sec");
			} else {
				this.resultCode = ("4" + String.format("%09d",
						new Object[] { Integer.valueOf(state.getStatusCode()) }));
				this.available = false;
				this.ready = true;
				// The application stays marked ready, so the next connect() skips init and
				// requests the resource again.
				this.state = ConnectionState.INITIALIZED;
			}
			break;
		case 3:
			if (command == 1) {
				this.state = ConnectionState.INITIALIZED;
				this.disconnectable = true;
				this.connectable = true;
			} else {
				this.disconnectCode = ("4" + String.format("%09d",
						new Object[] { Integer.valueOf(state.getStatusCode()) }));
				// connectable returns to true whether or not the disconnect succeeded;
				// disconnectable records the outcome.
				this.disconnectable = false;
				this.connectable = true;
			}
			break;
		case 4:
			int len = state.getDataLength();
			// An event with data length 1 while connected counts as a session drop. sessionCode
			// takes the encoded status and state falls back to INITIALIZED, so isConnected() turns
			// false.
			if ((len == 1) && (this.state == ConnectionState.CONNECTED)) {
				this.sessionCode = ("4" + String.format("%09d",
						new Object[] { Integer.valueOf(state.getStatusCode()) }));
				this.state = ConnectionState.INITIALIZED;
			}
			break;
		}
		return true;
	}

	public boolean connect(String filePath) {
		this.startTime = new Date();
		// ready and available stay false until handleResponse or P2pCallback reports an outcome.
		// The old result and session codes are cleared so pollers see no stale values.
		this.ready = false;
		this.available = false;
		this.resultCode = null;
		this.sessionCode = null;

		this.url = filePath;

		if (!((MOJApplication) this.context).isReady()) {
			MOJApplication app = (MOJApplication) this.context;
			String encrypted = app.getEncDeviceId();
			String deviceSecret = app.decryptValue(encrypted);
			String deviceUdn = app.getDispDeviceId();
			byte[] keyBytes = app.getDeviceKeyBytes();

			// Init runs only while the application is not marked ready. It passes the app-private
			// p2p_tmp directory, created here if missing, as the data source.
			String dirPath = this.context.getFilesDir().toString() + "/p2p_tmp";
			File tempDir = new File(dirPath);
			tempDir.mkdir();
			P2pCommand com = new P2pCommand(this.context);
			com.setValue(1);
			com.setAddress(deviceSecret);
			com.setPlayerOptions(deviceUdn);
			com.setCertificate(keyBytes);
			com.setDataSource(dirPath);
			int mode = getNetworkMode();
			com.setPort(mode);
			com.executeSession();
		} else {
			requestResource(this.url);
		}
		return true;
	}

	public String getLocalStreamUrl(String mediaUrl) {
		String dirPath = this.context.getFilesDir().toString() + "/httpd_ts";
		String fileName = null;
		String sessionKey = ((MOJApplication) this.context).getPlaybackMethod();
		if (sessionKey.equals("METHOD2")) {
			fileName = Utils.randomAlphanumeric(32) + ".ts";
			((MOJApplication) this.context).prepareTsPlayback();
		} else {
			fileName = Utils.randomAlphanumeric(32) + ".m3u8";
		}

		// The device UUID without hyphens serves as the player's file path.
		String filePath = ((MOJApplication) this.context).getDeviceUuid()
				.replaceAll("-", "");
		// Density codes 4, 6 and any other give 2, and only 9 gives 3. The density code itself is
		// passed as the media type.
		int transportMode = 2;
		int dispDensityCode = ((MOJApplication) this.context)
				.getBufferSec();
		if (dispDensityCode == 4) {
			transportMode = 2;
		} else if (dispDensityCode == 6) {
			transportMode = 2;
		} else if (dispDensityCode == 9) {
			transportMode = 3;
		}
		// Each step below stops at the first negative status, records the step number (1 to 5) and
		// the status, and returns null.
		this.errorStage = 0;
		this.errorCode = 0;
		P2pCommand command = null;
		int result = 0;
		command = new P2pCommand(this.context);
		command.setValue(6);
		command.setFilePath(filePath);
		command.setMediaType(dispDensityCode);
		command.setTransportMode(transportMode);
		result = command.executePlayer();
		if (result < 0) {
			this.errorStage = 1;
			this.errorCode = result;
			return null;
		}
		command = new P2pCommand(this.context);
		command.setValue(7);
		command.setDocumentRoot(dirPath);
		result = command.executePlayer();
		if (result < 0) {
			this.errorStage = 2;
			this.errorCode = result;
			return null;
		}
		command = new P2pCommand(this.context);
		command.setValue(8);
		command.setPlaylistFileName(fileName);
		result = command.executePlayer();
		if (result < 0) {
			this.errorStage = 3;
			this.errorCode = result;
			return null;
		}

		// Steps 9 and 10 reuse the step-8 command so the socket port chosen in step 9 can be read
		// back from it.
		command.setValue(9);
		result = command.executePlayer();
		if (result < 0) {
			this.errorStage = 4;
			this.errorCode = result;
			return null;
		}
		int port = command.getSocketPort();

		command.setValue(10);
		command.setDataSource(mediaUrl);
		result = command.executePlayer();
		if (result < 0) {
			this.errorStage = 5;
			this.errorCode = result;
			return null;
		}
		String url = String.format("http://localhost:%d/" + fileName,
				new Object[] { Integer.valueOf(port) });
		return url;
	}

	public boolean createPlayer() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(4);
		int result = command.executePlayer();
		return result >= 0;
	}

	public boolean destroyPlayer() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(5);
		int result = command.executePlayer();
		return result >= 0;
	}

	public String getResultCode() {
		return this.resultCode;
	}

	public boolean isAvailable() {
		return this.available;
	}

	public String getSessionCode() {
		return this.sessionCode;
	}

	public int getErrorStage() {
		return this.errorStage;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public boolean isConnected() {
		return this.state == ConnectionState.CONNECTED;
	}

	public boolean isConnectable() {
		return this.connectable;
	}

	public boolean isPrepared() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(11);
		int result = command.executePlayer();
		// Only a positive status counts as prepared; 0 and negative values both give false.
		return result > 0;
	}

	public boolean isReady() {
		return this.ready;
	}

	public void pause() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(13);
		command.executePlayer();
	}

	public void releasePlayer() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(16);
		command.executePlayer();
	}

	public boolean requestDisconnect() {
		DebugLog.logInfo(TAG, "requestDisconnectP2P");
		P2pCommand command = new P2pCommand(this.context);
		// Returns at once when not connected and no connect is in flight. Otherwise connectable
		// and disconnectable stay false until handleResponse gets the disconnect reply.
		if ((this.state != ConnectionState.CONNECTED) && (this.ready)) {
			return true;
		}
		this.connectable = false;
		this.disconnectable = false;
		this.disconnectCode = null;
		command.setValue(3);
		command.executeSession();
		return true;
	}

	public void stop() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(15);
		command.executePlayer();
	}

	public void resume() {
		P2pCommand command = new P2pCommand(this.context);
		command.setValue(14);
		command.executePlayer();
	}
}
