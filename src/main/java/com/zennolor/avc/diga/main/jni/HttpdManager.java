/*
 * Wraps a native HTTP server behind a singleton with a three-state lifecycle. init records the
 * context and root directory once (NOT_INITIALIZED to STOP), startServer gets a TCP port from
 * native code and starts the server (STOP to RUNNING), and stopServer returns it to STOP. The file
 * helpers write and delete paths under the root directory through native calls, and
 * getHttpdRootUrl builds a loopback URL from the current port.
 */
package com.zennolor.avc.diga.main.jni;

import android.content.Context;

import com.zennolor.avc.diga.main.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;

public class HttpdManager {
	private static final String TAG = HttpdManager.class.getSimpleName();

	private static HttpdManager sInstance = new HttpdManager();

	private enum HttpdStatus {
		NOT_INITIALIZED, STOP, RUNNING
	};

	private Context mContext;

	private HttpdStatus mHttpdStatus = HttpdStatus.NOT_INITIALIZED;
	private String mRootDir = null;
	/**
	 * -1 means no port; set by startServer and reset by stopServer.
	 */
	private int mListeningPort = -1;

	private static native boolean native_start_httpd(String rootDir,
			int listeningPort);
	private static native void native_stop_httpd();
	private static native int native_get_emptytcpport(int defaultPort);
	private static native int native_httpd_open_file(String file, String mode);
	private static native int native_httpd_write_file(int fd, byte[] data,
			int size);
	private static native void native_httpd_close_file(int fd);
	private static native void native_httpd_remove_file(String path);
	private static native void native_httpd_remove_dir(String path);

	static {
		// Runs during class initialization, after sInstance is built but before getInstance can
		// return it, so the native methods are bound before any caller can reach them.
		System.loadLibrary("tvrhttpd");
	}

	private HttpdManager() {
		mContext = null;
	}

	public static HttpdManager getInstance() {
		return sInstance;
	}

	public void fclose(int fd) {
		native_httpd_close_file(fd);
	}

	public int fopen(String path, String mode) {
		return native_httpd_open_file(path, mode);
	}

	public int fwrite(int fd, byte[] data, int size) {
		return native_httpd_write_file(fd, data, size);
	}

	public String getHttpdRootUrl() {

		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append("127.0.0.1");
		sb.append(":");
		sb.append(getListeningPort());
		sb.append("/");
		return new String(sb);

	}

	public int getListeningPort() {
		DebugLog.logInfo(TAG, "getListeningPort " + mListeningPort);

		if (mHttpdStatus != HttpdStatus.RUNNING) {
			DebugLog.logDebug(TAG, "Error!! Httpd is not started.");
			return -1;
		}

		return mListeningPort;
	}

	public String getRootDir() {
		DebugLog.logInfo(TAG, "getRootDir " + mRootDir);

		// Unlike getListeningPort, this needs only init, so the root directory is returned in STOP
		// as well as RUNNING.
		if (mHttpdStatus == HttpdStatus.NOT_INITIALIZED) {
			DebugLog.logDebug(TAG, "Error!! Httpd is not started.");
			return null;
		}

		return mRootDir;
	}

	public boolean init(Context context, String rootDir) {
		DebugLog.logInfo(TAG, "init");

		// stopServer returns to STOP, never to NOT_INITIALIZED, so after the first success every
		// later init is refused.
		if (mHttpdStatus != HttpdStatus.NOT_INITIALIZED) {
			DebugLog.logDebug(TAG, "Error!! already Initialized.");
			return false;
		}
		mContext = context;
		mRootDir = rootDir;

		mHttpdStatus = HttpdStatus.STOP;

		return true;
	}

	public boolean isRunning() {
		return mHttpdStatus == HttpdStatus.RUNNING;
	}

	public void removeDir(String path) {
		native_httpd_remove_dir(getRootDir() + path);
	}

	public void removeFile(String path) {
		native_httpd_remove_file(getRootDir() + path);
	}

	/**
	 * The stream is copied in 1 KB chunks until read returns -1. A read error ends the copy
	 * without reporting it; the file is closed either way.
	 */
	public void saveFile(InputStream inputStream, String path) {

		int fd = fopen(getRootDir() + path, "w+");
		try {
			int len = 0;
			byte[] b = new byte[1024];
			// Each chunk is written with its actual length, so a final read of 300 bytes writes
			// 300, not 1024.
			while ((len = inputStream.read(b)) >= 0) {
				fwrite(fd, b, len);
			}

		} catch (IOException e) {
			// 読み込み失敗時は何もしない
		}
		fclose(fd);

	}

	public boolean startServer() {
		DebugLog.logInfo(TAG, "startServer");

		// Only STOP may start: before init, or while RUNNING, the call is refused, so a second
		// start never opens a second port.
		if (mHttpdStatus != HttpdStatus.STOP) {
			DebugLog.logDebug(TAG, "Error!! Httpd is already running or not initialized.");
			return false;
		}
		if (mContext == null || mRootDir == null) {
			DebugLog.logDebug(TAG, "Error!! mContext or mRootDir is null.");
			return false;
		}
		// native_get_emptytcpport is given 57000 as its default and returns the port to use; the
		// value is stored even if the start below fails, but getListeningPort reports -1 until
		// RUNNING.
		mListeningPort = native_get_emptytcpport(57000);

		boolean ret = native_start_httpd(mRootDir, mListeningPort);
		// On failure the status stays STOP, so startServer may be called again.
		if (ret) {
			mHttpdStatus = HttpdStatus.RUNNING;
			DebugLog.logInfo(TAG, "start httpdServer successfully port = " + mListeningPort);
		} else {
			DebugLog.logDebug(TAG, "start httpdServer failed port = " + mListeningPort);
		}
		return ret;
	}

	public void stopServer() {
		DebugLog.logInfo(TAG, "stopServer");

		// Only a RUNNING server is stopped; in STOP or before init this just logs and returns.
		if (mHttpdStatus != HttpdStatus.RUNNING) {
			DebugLog.logDebug(TAG, "Error!! Httpd is not started.");
			return;
		}

		// The port is cleared before the native stop, so getListeningPort already gives -1 while
		// the server shuts down.
		mListeningPort = -1;
		native_stop_httpd();
		mHttpdStatus = HttpdStatus.STOP;
	}

}
