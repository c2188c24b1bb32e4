/*
 * Merges a device search result into DeviceRegistActivity's found list (usableEntries) and
 * registered list (registeredEntries), then redraws them and the guide. Each result entry is
 * matched to found entries by device id and to registered entries by UDN. Entries that match
 * neither list join the found list. Found entries missing from the result are dropped unless
 * paired, and missing registered entries are marked not home. Whenever the found list changes, its
 * height is set to row height times row count, and its emptiness decides which guide views show.
 */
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
class RegistDeviceListUpdateHandler extends Handler {
	final DeviceRegistActivity owner;

	RegistDeviceListUpdateHandler(DeviceRegistActivity owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		owner.backgroundDialog.dismiss();

		// With the guide on, the guide view and bar color are set before the merge. An empty found
		// list later hides the guide view again.
		if(owner.guideShown){
			//戻るボタン表示
			owner.guideView.setVisibility(View.VISIBLE);
			owner.customBar.setBackgroundResource(R.color.mediaplayer_controlbar);
		}

		// msg.obj is a list of DeviceListItem or null. Null skips the merge but still refreshes
		// the found list.
		ArrayList<DeviceRegistActivity.DeviceItem> devlist = (ArrayList<DeviceRegistActivity.DeviceItem>)msg.obj;

		if (devlist != null) {
			for (int j = 0; j < devlist.size(); j++) {
				// Records whether this result entry already matched a found entry. Together with
				// inRegistered, it decides whether the entry is added.
				boolean inUsable = false;
				// Found entries match by device id; a match takes the new device and state.
				for (int i = 0; i < owner.usableEntries.size(); i++) {
					if ( owner.usableEntries.get(i).info.deviceInfo.getDeviceId().equals(devlist.get(j).info.deviceInfo.getDeviceId())) {
						// The matched entry keeps its place in the list but takes the new info and
						// address.
						owner.usableEntries.get(i).info = devlist.get(j).info;
						owner.usableEntries.get(i).address = devlist.get(j).address;
						owner.usableEntries.get(i).home = true;
						inUsable = true;
						break;
					}
				}

				boolean inRegistered = false;
				// Registered entries match by UDN instead. Every match is updated, since there is
				// no break.
				for (int i = 0; i < owner.registeredEntries.size(); i++) {
					if ( owner.registeredEntries.get(i).info.deviceInfo.getUuid().equals(devlist.get(j).info.deviceInfo.getUuid())) {
						// markDetected is called on the registered entry's info for each UDN
						// match.
						owner.registeredEntries.get(i).info.markDetected();
						owner.registeredEntries.get(i).home = true;
						owner.registeredEntries.get(i).address = devlist.get(j).address;

						// When the description changed, the new deviceInfo is copied into the
						// registered entry and into the application's stored entry, which is then
						// selected again.
						if(!owner.registeredEntries.get(i).info.deviceInfo.getXml().equals(devlist.get(j).info.deviceInfo.getXml())){
							DeviceRegistActivity.DeviceItem registeredItem = owner.registeredEntries.get(i);
							registeredItem.info.deviceInfo = devlist.get(j).info.deviceInfo;
							owner.registeredEntries.set(i, registeredItem);
							// The stored device is looked up by device id, although the registered
							// match was by UDN. It is saved only when the lookup finds it.
							DeviceEntry storeDevice = ((MOJApplication)owner.getApplication()).findDevice(registeredItem.info.deviceInfo.getDeviceId());
							if(storeDevice != null){
								storeDevice.deviceInfo = registeredItem.info.deviceInfo;
								((MOJApplication)owner.getApplication()).saveDevice(storeDevice);
							}
						}
						// The registered list is redrawn inside the loop on every match, not once
						// at the end.
						owner.registeredAdapter.notifyDataSetChanged();
						owner.registeredList.invalidateViews();

						inRegistered = true;
					}
				}

				// Only devices in neither list are added to the found list.
				if (!inUsable && !inRegistered) {
					// The result's own item object is added, so the found list and the result list
					// hold the same object.
					devlist.get(j).home = true;
					owner.usableEntries.add(devlist.get(j));
					owner.usableAdapter.notifyDataSetChanged();
					ViewGroup.LayoutParams layoutParams = owner.usableList.getLayoutParams();
					// List height is rows times row height, e.g. 3 devices at 60 gives 180.
					layoutParams.height = owner.usableItemHeight * owner.usableEntries.size();
					owner.usableList.setLayoutParams(layoutParams);
					owner.usableList.invalidateViews();
				}
			}

			// Walks backwards so that remove(i) does not shift entries not yet visited.
			for (int i = owner.usableEntries.size() - 1; i >= 0; --i) {
				// Set when the found entry's device id appears anywhere in the result.
				boolean isExist = false;
				for (int j = 0; j < devlist.size(); j++) {
					if (owner.usableEntries.get(i).info.deviceInfo.getDeviceId().equals(devlist.get(j).info.deviceInfo.getDeviceId())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					DeviceRegistActivity.DeviceItem entry = owner.usableEntries.get(i);
					// Registered entries are kept but marked not found; other entries are dropped.
					if (entry.paired) {
						entry.home = false;
					} else {
						owner.usableEntries.remove(i);
					}

					// The height is recomputed even when nothing was removed, so it always matches
					// the current row count.
					ViewGroup.LayoutParams layoutParams = owner.usableList.getLayoutParams();
					layoutParams.height = owner.usableItemHeight * owner.usableEntries.size();
					owner.usableList.setLayoutParams(layoutParams);
					owner.usableAdapter.notifyDataSetChanged();
					owner.usableList.invalidateViews();
				}
			}

			// Registered entries absent from the result by device id are marked not found.
			for (int i = owner.registeredEntries.size() - 1; i >= 0; --i) {
				// This check matches by device id, while the merge above matched registered
				// entries by UDN. An entry matched there by UDN alone can still be marked not
				// found here.
				boolean isExist = false;
				for (int j = 0; j < devlist.size(); j++) {
					if (owner.registeredEntries.get(i).info.deviceInfo.getDeviceId().equals(devlist.get(j).info.deviceInfo.getDeviceId())) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					DeviceRegistActivity.DeviceItem entry = owner.registeredEntries.get(i);
					entry.home = false;
					owner.registeredAdapter.notifyDataSetChanged();
					owner.registeredList.invalidateViews();
				}
			}

			// With nothing found, the back button is hidden. The empty image and message appear
			// only if nothing is registered either.
			if (owner.usableEntries.size() == 0) {
				owner.usableNotFound.setVisibility(View.VISIBLE);
				owner.guideView.setVisibility(View.GONE);
				owner.customBar.setBackgroundResource(R.color.custom_bar_background);

				if (owner.registeredEntries.size() == 0) {
					owner.demoStart.setVisibility(View.VISIBLE);
					owner.tutorialStart.setVisibility(View.VISIBLE);
				} else {
					owner.demoStart.setVisibility(View.GONE);
					owner.tutorialStart.setVisibility(View.GONE);
				}
			} else {
				owner.usableNotFound.setVisibility(View.GONE);
			}
		}

		// Runs even when msg.obj is null.
		owner.usableAdapter.notifyDataSetChanged();
		owner.usableList.invalidateViews();

		// Guide drawing runs last, after every list change and redraw, including when msg.obj is
		// null.
		if(owner.guideShown){
			owner.drawGuideRectangle();
			owner.drawSupportGuide();
			//登録開始ボタン表示
			owner.supportDescription.setVisibility(View.VISIBLE);
		}
	}
}
