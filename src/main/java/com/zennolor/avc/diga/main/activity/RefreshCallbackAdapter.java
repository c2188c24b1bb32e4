/*
 * Connect listener for DeviceSelectActivity that ignores both the registration flag and the udn,
 * so any result leads to startDeviceSearch.
 */
package com.zennolor.avc.diga.main.activity;

/**
 * Restarts the device search when notified.
 */
class RefreshCallbackAdapter implements BaseConnectActivity.ConnectListener {
    final DeviceSelectActivity activity;

    RefreshCallbackAdapter(final DeviceSelectActivity owner) {
        activity = owner;
    }

    @Override
    public void onResult(final boolean registred, final String udn) {
        activity.startDeviceSearch();
    }
}
