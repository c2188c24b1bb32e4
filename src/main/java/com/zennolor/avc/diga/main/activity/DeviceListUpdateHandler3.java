package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;

/**
 * Merges a device search result into the found and registered lists and refreshes their views.
 */
class DeviceListUpdateHandler3 extends Handler {
	final DeviceRegistActivity owner;

	DeviceListUpdateHandler3(DeviceRegistActivity owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		owner.searchDialog.dismiss();

		if(owner.initialSetup){
			//戻るボタン表示
			owner.backButton.setVisibility(View.VISIBLE);
			owner.titleBar.setBackgroundResource(R.color.mediaplayer_controlbar);
		}

		// msg.obj is a list of DeviceListItem or null. Null skips the merge but still refreshes
		// the found list.
		ArrayList<DeviceRegistActivity.DeviceListItem> devlist = (ArrayList<DeviceRegistActivity.DeviceListItem>)msg.obj;

		if (devlist != null) {
			for (int j = 0; j < devlist.size(); j++) {
				boolean heven = false;
				// Found entries match by device id; a match takes the new device and state.
				for (int i = 0; i < owner.foundDevices.size(); i++) {
					if ( owner.foundDevices.get(i).device.deviceInfo.getDeviceId().equals(devlist.get(j).device.deviceInfo.getDeviceId())) {
						owner.foundDevices.get(i).device = devlist.get(j).device;
						owner.foundDevices.get(i).state = devlist.get(j).state;
						owner.foundDevices.get(i).found = true;
						heven = true;
						break;
					}
				}

				boolean sameName = false;
				// Registered entries match by UDN instead. Every match is updated, since there is
				// no break.
				for (int i = 0; i < owner.registeredDevices.size(); i++) {
					if ( owner.registeredDevices.get(i).device.deviceInfo.getUdn().equals(devlist.get(j).device.deviceInfo.getUdn())) {
						owner.registeredDevices.get(i).device.markDetected();
						owner.registeredDevices.get(i).found = true;
						owner.registeredDevices.get(i).state = devlist.get(j).state;

						// When the location changed, the new deviceInfo is copied into the
						// registered entry and into the application's stored entry, which is then
						// selected again.
						if(!owner.registeredDevices.get(i).device.deviceInfo.getLocation().equals(devlist.get(j).device.deviceInfo.getLocation())){
							DeviceRegistActivity.DeviceListItem settingInfo = owner.registeredDevices.get(i);
							settingInfo.device.deviceInfo = devlist.get(j).device.deviceInfo;
							owner.registeredDevices.set(i, settingInfo);
							DeviceEntry storeDevice = ((MOJApplication)owner.getApplication()).findDeviceByUdn(settingInfo.device.deviceInfo.getUdn());
							if(storeDevice != null){
								storeDevice.deviceInfo = settingInfo.device.deviceInfo;
								((MOJApplication)owner.getApplication()).selectDevice(storeDevice);
							}
						}
						owner.registeredAdapter.notifyDataSetChanged();
						owner.registeredListView.invalidateViews();

						sameName = true;
					}
				}

				// Only devices in neither list are added to the found list.
				if (!heven && !sameName) {
					devlist.get(j).found = true;
					owner.foundDevices.add(devlist.get(j));
					owner.foundAdapter.notifyDataSetChanged();
					ViewGroup.LayoutParams layoutParams = owner.foundListView.getLayoutParams();
					// List height is rows times row height, e.g. 3 devices at 60 gives 180.
					layoutParams.height = owner.foundRowHeight * owner.foundDevices.size();
					owner.foundListView.setLayoutParams(layoutParams);
					owner.foundListView.invalidateViews();
				}
			}

			// Walks backwards so that remove(i) does not shift entries not yet visited.
			for (int i = owner.foundDevices.size() - 1; i >= 0; --i) {
				boolean isExist = false;
				for (int j = 0; j < devlist.size(); j++) {
					if (owner.foundDevices.get(i).device.deviceInfo.getDeviceId().equals(devlist.get(j).device.deviceInfo.getDeviceId())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					DeviceRegistActivity.DeviceListItem entry = owner.foundDevices.get(i);
					// Registered entries are kept but marked not found; other entries are dropped.
					if (entry.registered) {
						entry.found = false;
					} else {
						owner.foundDevices.remove(i);
					}

					ViewGroup.LayoutParams layoutParams = owner.foundListView.getLayoutParams();
					layoutParams.height = owner.foundItemHeight * owner.foundDevices.size();
					owner.foundListView.setLayoutParams(layoutParams);
					owner.foundAdapter.notifyDataSetChanged();
					owner.foundListView.invalidateViews();
				}
			}

			// Registered entries absent from the result by device id are marked not found.
			for (int i = owner.registeredDevices.size() - 1; i >= 0; --i) {
				boolean isExist = false;
				for (int j = 0; j < devlist.size(); j++) {
					if (owner.registeredDevices.get(i).device.deviceInfo.getDeviceId().equals(devlist.get(j).device.deviceInfo.getDeviceId())) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					DeviceRegistActivity.DeviceListItem entry = owner.registeredDevices.get(i);
					entry.found = false;
					owner.registeredAdapter.notifyDataSetChanged();
					owner.registeredListView.invalidateViews();
				}
			}

			// With nothing found, the back button is hidden. The empty image and message appear
			// only if nothing is registered either.
			if (owner.foundDevices.size() == 0) {
				owner.noDeviceView.setVisibility(View.VISIBLE);
				owner.backButton.setVisibility(View.GONE);
				owner.titleBar.setBackgroundResource(R.color.custom_bar_background);

				if (owner.registeredDevices.size() == 0) {
					owner.emptyImage.setVisibility(View.VISIBLE);
					owner.emptyMessage.setVisibility(View.VISIBLE);
				} else {
					owner.emptyImage.setVisibility(View.GONE);
					owner.emptyMessage.setVisibility(View.GONE);
				}
			} else {
				owner.noDeviceView.setVisibility(View.GONE);
			}
		}

		// Runs even when msg.obj is null.
		owner.foundAdapter.notifyDataSetChanged();
		owner.foundListView.invalidateViews();

		if(owner.initialSetup){
			owner.updateListLayout();
			owner.updateButtonState();
			//登録開始ボタン表示
			owner.registStartButton.setVisibility(View.VISIBLE);
		}
	}
}
