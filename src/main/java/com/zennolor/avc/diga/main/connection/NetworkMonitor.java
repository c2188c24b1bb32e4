/*
 * Tracks whether the active network is Wi-Fi (1), mobile (2) or neither (0), and tells listeners
 * when that changes. The constructor reads the current type and registers an inner
 * BroadcastReceiver for connectivity broadcasts. On each broadcast the receiver re-reads the
 * active network with the same mapping. Only when the code differs from the stored one does it
 * call every listener with the new code, and then it stores that code.
 */
package com.zennolor.avc.diga.main.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zennolor.avc.diga.main.util.DebugLog;

import java.util.Iterator;
import java.util.LinkedList;

public class NetworkMonitor {
	private static final String TAG = "m";

	public interface ChangeListener {
		public void onNetworkChanged(int networkType);
	}

	private LinkedList<ChangeListener> listeners;
	private Context context = null;
	// 0: none, 1: Wi-Fi, 2: mobile
	private int networkType = 0;

	ConnectivityReceiver receiver = null;

	public NetworkMonitor(Context context) {
		// The probe writes into this local and copies it to the field only when context is
		// non-null; with no active network it stays 0.
		int networkType = 0;
		this.context = context;
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				int type = info.getType();
				switch (type) {
				case ConnectivityManager.TYPE_WIFI:
					networkType = 1;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					networkType = 2;
					break;
				// Any other transport type maps to 0, the same code as having no network at all.
				default:
					networkType = 0;
				}
			}
			this.networkType = networkType;
		}

		this.listeners = new LinkedList<ChangeListener>();

		this.receiver = new ConnectivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Returns false for a null listener. A listener already in the list is not added twice but
	 * still yields true.
	 */
	public boolean addListener(ChangeListener listener) {
		if ((this.listeners == null) || (listener == null)) {
			return false;
		}
		if (this.listeners.contains(listener)) {
			return true;
		}
		this.listeners.add(listener);
		return true;
	}

	public int getNetworkType() {
		return this.networkType;
	}

	/**
	 * Returns true for any non-null listener, whether or not it was registered.
	 */
	public boolean removeListener(ChangeListener listener) {
		if ((this.listeners == null) || (listener == null)) {
			return false;
		}
		this.listeners.remove(listener);
		return true;
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.logInfo(TAG, "NetworkBroadcastReceiver onReceive() ");
			String action = intent.getAction();
			if (android.net.ConnectivityManager.CONNECTIVITY_ACTION
					.equals(action)) {
				int networkType = 0;
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					int type = info.getType();
					switch (type) {
					case ConnectivityManager.TYPE_WIFI:
						networkType = 1;
						DebugLog.logInfo(TAG,
								"NetworkBroadcastReceiver onReceive() NETWORK_TYPE_WIFI");
						break;
					case ConnectivityManager.TYPE_MOBILE:
						DebugLog.logInfo(TAG,
								"NetworkBroadcastReceiver onReceive() NETWORK_TYPE_MOBILE");
						networkType = 2;
						break;
					default:
						DebugLog.logInfo("TEST",
								"TEST NetworkBroadcastReceiver onReceive() NETWORK_TYPE_NONE");
						networkType = 0;
					}
				}
				// Only a change fires callbacks. For example, a stored 1 followed by a Wi-Fi
				// broadcast gives 1 again, so nothing happens, while 1 followed by a mobile
				// broadcast calls each listener with 2. The field is updated after the loop, so
				// getNetworkType() inside a callback still returns the previous code.
				if (NetworkMonitor.this.networkType != networkType) {
					Iterator<ChangeListener> iterator = listeners.iterator();
					while (iterator.hasNext()) {
						ChangeListener listener = iterator.next();
						listener.onNetworkChanged(networkType);
					}
					NetworkMonitor.this.networkType = networkType;
				}
			}
		}
	}
}
