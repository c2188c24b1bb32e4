/*
 * Merges a freshly found device list, passed as the message object, into the owning
 * DeviceSelectActivity's deviceItems and refreshes its list view. A first pass updates entries
 * whose device id is already listed (address, home flag, and the device info when the friendly
 * name changed, which is also saved through the application) and appends new ones. A second pass
 * drops entries that were not found again, or only clears their home flag when they came from
 * search. The handler writes the activity's fields directly, so it shares that list with the
 * activity.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.activity.DeviceSelectActivity.DeviceItem;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;

class DeviceListUpdateHandler extends Handler {
    final DeviceSelectActivity activity;

    DeviceListUpdateHandler(final DeviceSelectActivity owner) {
        activity = owner;
    }

    @Override
    public void handleMessage(final Message message) {
        // Runs for every message, even one with a null list, so the loading dialog closes
        // whichever result arrives.
        activity.loadingDialog.dismiss();
        if (activity.guideShown) {
            activity.guideView.setVisibility(View.VISIBLE);
            activity.customBar.setBackgroundResource(R.color.mediaplayer_controlbar);
        }
        // Unchecked cast: the message object must be an ArrayList of DeviceItem or null; null
        // skips the merge but the view is still refreshed at the end.
        final ArrayList<DeviceItem> devices = (ArrayList<DeviceItem>)message.obj;
        if (devices != null) {
            boolean updateDevice;
            final MOJApplication mojApp = (MOJApplication) activity.getApplication();
            for (int i=0; i < devices.size(); i++) {
                updateDevice = false;
                for (int j=0; j < activity.deviceItems.size(); j++) {
                    // if device already in list, refresh its entry
                    if (activity.deviceItems.get(j).device.deviceInfo.getDeviceId().equals(
                            devices.get(i).device.deviceInfo.getDeviceId())) {
                        activity.deviceItems.get(j).ipAddress = devices.get(i).ipAddress;
                        activity.deviceItems.get(j).isHomeDevice = true;
                        // Device info is replaced only when the friendly name differs; otherwise
                        // only the address and home flag change.
                        if (!activity.deviceItems.get(j).device.deviceInfo.getFriendlyName().equals(
                                devices.get(i).device.deviceInfo.getFriendlyName())) {
                            final DeviceItem itemData = activity.deviceItems.get(j);
                            itemData.device.deviceInfo = devices.get(i).device.deviceInfo;
                            activity.deviceItems.set(j, itemData);
                            // The application's stored entry for the same id receives the new info
                            // too, so the new name is saved and not only shown.
                            final DeviceEntry selecteddeviceEntry = mojApp
                                    .findDevice(activity.deviceItems.get(j).device.deviceInfo.getDeviceId());
                            if (selecteddeviceEntry != null) {
                                selecteddeviceEntry.deviceInfo = activity.deviceItems.get(j).device.deviceInfo;
                                mojApp.saveDevice(selecteddeviceEntry);
                            }
                        }
                        updateDevice = true;
                        break;
                    }
                }
                if (!updateDevice) {
                    // add device
                    devices.get(i).isHomeDevice = true;
                    activity.deviceItems.add(devices.get(i));
                    activity.deviceListAdapter.notifyDataSetChanged();
                    activity.deviceListView.invalidateViews();
                }
            }
            // Walks backwards so that remove(i) only shifts entries already checked; for example,
            // with [A,B,C] listed and [A,C] found, i=2 keeps C, i=1 drops B and i=0 keeps A.
            for (int i=activity.deviceItems.size()-1; i>=0; i--) {
                updateDevice = false;
                for (int j=0; j<devices.size(); j++) {
                    if (activity.deviceItems.get(i).device.deviceInfo.getDeviceId().equals(
                            devices.get(j).device.deviceInfo.getDeviceId())) {
                        updateDevice = true;
                        break;
                    }
                }
                if (!updateDevice) {
                    // remove device
                    if (activity.deviceItems.get(i).fromSearch) {
                        activity.deviceItems.get(i).isHomeDevice = false;
                    } else {
                        activity.deviceItems.remove(i);
                    }
                    activity.deviceListAdapter.notifyDataSetChanged();
                    activity.deviceListView.invalidateViews();
                }
            }
            // An empty list after merging shows the not-found layout and undoes the guide view and
            // bar colour set at the top.
            if (activity.deviceItems.size() == 0) {
                activity.notFoundLayout.setVisibility(View.VISIBLE);
                activity.guideView.setVisibility(View.GONE);
                activity.customBar.setBackgroundResource(R.color.custom_bar_background);
            } else {
                activity.notFoundLayout.setVisibility(View.GONE);
            }
        }
        activity.deviceListAdapter.notifyDataSetChanged();
        activity.deviceListView.invalidateViews();
    }
}
