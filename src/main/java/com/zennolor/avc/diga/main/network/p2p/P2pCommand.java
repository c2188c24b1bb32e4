/*
 * Bundles arguments for one P2P operation on the application's DLNA connection. The operation
 * number from the inherited getValue() selects the call. executeSession handles 1 to 3 (init,
 * connect, disconnect), and executePlayer handles 4 to 18 (player setup and control). A number
 * outside a method's range leaves result 0 and calls nothing. Both methods return the connection's
 * status, and P2pManager mostly treats a negative status as failure.
 */
package com.zennolor.avc.diga.main.network.p2p;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaConnectionHolder;
import com.zennolor.avc.diga.main.dlna.dmp.DmpDebugInfo;

public class P2pCommand extends DlnaConnectionHolder {
	private String address = null;
	private String host = null;
	private String id = null;
	private byte[] certificate = null;
	private String playerOptions = null;
	private int port = 0;
	private String filePath = null;
	private String documentRoot = null;
	private String playlistFileName = null;
	/**
	 * Read only by operation 17.
	 */
	private long tsContentLength = 0;
	private String dataSource = null;
	/**
	 * Output of operation 9: the port passed to setP2PPort, set only when that call did not fail.
	 */
	private int socketPort = 0;
	private int seekPosition = 0;
	private int mediaType = 0;
	private int transportMode = 0;
	/**
	 * enabled is assigned nowhere else, so operation 6 always passes true.
	 */
	private boolean enabled = true;
	private DmpDebugInfo debugInfo = null;

	public void setDebugInfo(DmpDebugInfo debugInfo) {
		this.debugInfo = debugInfo;
	}

	public DmpDebugInfo getDebugInfo() {
		return this.debugInfo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public int getMediaType() {
		return this.mediaType;
	}

	public void setPlayerOptions(String playerOptions) {
		this.playerOptions = playerOptions;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getAddress() {
		return this.address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDocumentRoot(String documentRoot) {
		this.documentRoot = documentRoot;
	}

	public void setSocketPort(int socketPort) {
		this.socketPort = socketPort;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public byte[] getCertificate() {
		return this.certificate;
	}

	public String getPlayerOptions() {
		return this.playerOptions;
	}

	public void setSeekPosition(int seekPosition) {
		this.seekPosition = seekPosition;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocumentRoot() {
		return this.documentRoot;
	}

	public void setTransportMode(int transportMode) {
		this.transportMode = transportMode;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getHost() {
		return this.host;
	}

	public void setPlaylistFileName(String playlistFileName) {
		this.playlistFileName = playlistFileName;
	}

	public String getId() {
		return this.id;
	}

	public int getPort() {
		return this.port;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public String getDataSource() {
		return this.dataSource;
	}

	public String getPlaylistFileName() {
		return this.playlistFileName;
	}

	public int getSocketPort() {
		return this.socketPort;
	}

	public int getSeekPosition() {
		return this.seekPosition;
	}

	public long getTsContentLength() {
		return this.tsContentLength;
	}

	public void setTsContentLength(long tsContentLength) {
		this.tsContentLength = tsContentLength;
	}

	public int getTransportMode() {
		return this.transportMode;
	}

	/**
	 * The context must be the MOJApplication instance; any other Context type fails the cast.
	 */
	public P2pCommand(Context context) {
		MOJApplication app = (MOJApplication) context;
		this.connection = app.getDlnaConnect();
	}

	public int executeSession() {
		int result = 0;
		int param = getValue();
		switch (param) {
		// P2pManager.connect reuses these slots. address carries the decrypted device value,
		// playerOptions the displayed device id, port the network mode (0 or 1), certificate the
		// device key bytes, and dataSource the p2p_tmp directory path.
		case 1:
			result = connection.initP2P(getAddress(), getPlayerOptions(), getPort(),
					getCertificate(), getDataSource());
			break;
		case 2:
			// P2pCallback fills host with the resource URL and port with the network mode, not
			// with a port number.
			result = connection.connectP2P(getHost(), getId(), getPort());
			break;
		case 3:
			result = connection.disconnectP2P();
		}
		return result;
	}

	public int executePlayer() {
		int result = 0;
		int param = getValue();
		switch (param) {
		case 4:
			result = connection.createP2PPlayer();
			break;
		case 5:
			result = connection.destroyP2PPlayer();
			break;
		case 6:
			result = connection.setP2PPlayerParams(getFilePath(), getMediaType(),
					getTransportMode(), isEnabled());
			break;
		case 7:
			result = connection.setP2PDocumentRoot(getDocumentRoot());
			break;
		case 8:
			result = connection.setP2PPlaylistFileName(getPlaylistFileName());
			break;
		case 9:
			// pick a free local port starting at 49152
			int sport = connection.getSocketPort(49152);
			result = connection.setP2PPort(sport);
			// A failed setP2PPort leaves socketPort at its previous value, 0 on a fresh command,
			// so callers must check the result before reading it.
			if (result >= 0) {
				setSocketPort(sport);
			}
			break;
		case 10:
			result = connection.setP2PDataSource(getDataSource());
			break;
		case 11:
			// P2pManager.isPrepared treats only a positive value as prepared.
			result = connection.isPreparedP2P();
			break;
		case 12:
			result = connection.setP2PSeek(getSeekPosition());
			break;
		case 13:
			result = connection.setP2PPause();
			break;
		case 14:
			result = connection.setP2PUnPause();
			break;
		case 15:
			result = connection.setP2PStop();
			break;
		case 16:
			result = connection.setP2PRelease();
			break;
		case 17:
			result = connection.setP2PTsContentLength(getTsContentLength());
			break;
		case 18:
			// Returns 0 and keeps the collected info for getDebugInfo.
			DmpDebugInfo debugInfo = new DmpDebugInfo();
			connection.getP2PDebugInfo(debugInfo);
			setDebugInfo(debugInfo);
		}
		return result;
	}
}
