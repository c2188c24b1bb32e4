/*
 * Click handler that opens the detail screen for the udn given to handleClick, treating that udn
 * as a String.
 */
package com.zennolor.avc.diga.main.activity;

import android.view.View;

class DeviceRegistItemClick extends DeviceRegistActivity.RegistCallbackBase {
    final DeviceRegistActivity.RegisteredDeviceAdapter owner;

    DeviceRegistItemClick(final DeviceRegistActivity.RegisteredDeviceAdapter source, final Object udn) {
        // Qualified super call: RegistCallbackBase is an inner class of DeviceRegistActivity, so
        // the adapter's activity is passed as its enclosing instance.
        source.activity.super(udn);
        this.owner = source;
    }

    @Override
    public void handleClick(final View v, final Object udn) {
        String targetUdn = (String)udn;
        owner.activity.openDeviceDetail(targetUdn);
    }
}
