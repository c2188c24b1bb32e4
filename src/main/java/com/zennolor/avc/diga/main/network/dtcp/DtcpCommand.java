/*
 * Carries the arguments of one DTCP operation and runs it against the application's DLNA
 * connection. The operation number, read through the inherited getValue(), picks which connection
 * method execute() calls, and only the fields that operation needs are read. Operation 11 returns
 * 0 and leaves its result in data for getData(). A number with no case returns 0 without any call.
 */
package com.zennolor.avc.diga.main.network.dtcp;

import android.content.Context;
import android.util.Base64;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaConnectionHolder;

import java.io.ByteArrayOutputStream;

public class DtcpCommand extends DlnaConnectionHolder {
	private String key = null;
	private String hexCode = null;
	private String address = null;
	private int port = 0;
	private int handle = 0;
	private int flags = 0;
	private byte[] data = null;
	private String thumbnailPath = null;
	private String thumbnailId = null;

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getThumbnailPath() {
		return this.thumbnailPath;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setHexCode(String hexCode) {
		this.hexCode = hexCode;
	}

	public String getHexCode() {
		return this.hexCode;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return this.address;
	}

	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	public int getFlags() {
		return this.flags;
	}

	public String getThumbnailId() {
		return this.thumbnailId;
	}

	public int getPort() {
		return this.port;
	}

	public int getHandle() {
		return this.handle;
	}

	public byte[] getData() {
		return this.data;
	}

	/**
	 * The context must be the MOJApplication instance; the command keeps the connection the
	 * application returns.
	 */
	public DtcpCommand(Context context) {
		MOJApplication app = (MOJApplication) context;
		this.connection = app.getDlnaConnect();
	}

	public int execute() {
		int result = 0;
		switch (getValue()) {
		case 1:
			try {
				// the key is given as ten hex digits (five bytes)
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Each pass turns two characters into one byte, so a key "0A1B2C3D4E" gives 0x0A,
				// 0x1B, 0x2C, 0x3D and 0x4E. A key shorter than ten characters, a non-hex pair, or
				// a null key or hexCode throws and lands in the catch.
				for (int i = 0; i < 5; i++) {
					String temp = getKey();
					byte b = (byte) Integer.parseInt(temp.substring(i * 2,
							i * 2 + 2), 16);
					out.write(b);
				}

				byte[] binaryKey = out.toByteArray();
				byte[] deviceId = hexCode.getBytes();
				// hexCode is decoded as Base64, not hex; malformed input makes Base64.decode throw
				// IllegalArgumentException, which the catch also handles.
				byte[] binaryDeviceId = Base64.decode(deviceId, Base64.DEFAULT);
				result = connection.dtcp_init(binaryKey, binaryDeviceId);
			} catch (Exception e) {
				// fall back to initializing with an empty key
				byte[] errk = new byte[1];
				String errKey = new String(errk);
				String errDeviceId = new String(errk);
				// Any exception, including one raised inside the first dtcp_init call, leads to
				// this second call, whose status becomes the result.
				result = connection.dtcp_init(errKey.getBytes(),
						Base64.decode(errDeviceId.getBytes(), Base64.DEFAULT));
			}
			return result;
		case 2:
			result = connection.dtcp_finish();
			return result;
		case 3:
			result = connection.dtcp_open(getAddress(), getPort());
			return result;
		case 4:
			result = connection.dtcp_close(getHandle());
			return result;
		case 5:
			result = connection.dtcp_setRaDevice(getHandle());
			return result;
		case 6:
			result = connection.dtcp_dmp_open(getAddress(), getPort());
			return result;
		case 7:
			result = connection.dtcp_dmp_close();
			return result;
		case 8:
			result = connection.dtcp_p2p_open(getAddress(), getPort());
			return result;
		case 9:
			result = connection.dtcp_p2p_close();
			return result;
		// resetKey uses this branch: the same call as the fallback of operation 1, without any
		// parsing step.
		case 10:
			byte[] errk = new byte[1];
			String errKey = new String(errk);
			String errDeviceId = new String(errk);
			result = connection.dtcp_init(errKey.getBytes(),
					Base64.decode(errDeviceId.getBytes(), Base64.DEFAULT));
			return result;
		case 11:
			byte[] data = connection.getThumbnailData(getFlags(), getAddress(),
					getPort(), getThumbnailPath(), getThumbnailId());
			setData(data);
			// The status is fixed at 0, so callers judge the outcome from getData().
			return 0;
		case 12:
			result = connection.cancelGetThumbnailData();
			return result;
		}
		return result;
	}
}
