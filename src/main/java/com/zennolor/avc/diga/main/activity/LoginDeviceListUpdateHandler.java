/*
 * Handles the result of a device list load on the login device screen. It closes the connecting
 * dialog and marks each activity entry home when its device id is in msg.obj, or not home when it
 * is absent. A renamed device's new deviceInfo goes into both the activity entry and the
 * application's stored entry. The list is then redrawn. msg.obj is expected to be an ArrayList of
 * DeviceListItem or null; with null, only the dialog closes and the list redraws.
 */
package com.zennolor.avc.diga.main.activity;

import android.os.Handler;
import android.os.Message;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;

import java.util.ArrayList;

/**
 * Refreshes the selection state of the login device list after a load, then redraws the list.
 */
class LoginDeviceListUpdateHandler extends Handler
{
	final DeviceSelectOnLoginActivity activity;
	
	LoginDeviceListUpdateHandler(DeviceSelectOnLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		DeviceSelectOnLoginActivity.DeviceListItem matchedItem;
		DeviceSelectOnLoginActivity.DeviceListItem renamedItem;
		DeviceSelectOnLoginActivity.DeviceListItem missingItem;
		// The dialog is closed first, so it closes even when msg.obj is null and nothing below
		// changes.
		activity.connectingDialog.dismiss();
		// The unchecked cast throws ClassCastException if msg.obj is not an ArrayList, and that
		// happens after the dialog has already closed.
		ArrayList<DeviceSelectOnLoginActivity.DeviceListItem> deviceList = (ArrayList<DeviceSelectOnLoginActivity.DeviceListItem>)msg.obj;
		if (deviceList != null)
		{
			// The nested scan does new size times existing size comparisons. Entries that appear
			// only in the new list are never added to deviceItems.
			for (int i = 0; i < deviceList.size(); i++)
			{
				for (int j = 0; j < activity.deviceItems.size(); j++)
				{
					// Entries are matched by device id, not by name or position. Every entry found
					// in the new list is checked.
					if (activity.deviceItems.get(j).device.deviceInfo.getDeviceId().equals(deviceList.get(i).device.deviceInfo.getDeviceId()))
					{
						// 既存をチェック済に
						matchedItem = activity.deviceItems.get(j);
						matchedItem.home = true;

						// 名称変更だった場合の対応
						if (!activity.deviceItems.get(j).device.deviceInfo.getFriendlyName().equals(deviceList.get(i).device.deviceInfo.getFriendlyName()))
						{
							// こちらで直接更新
							renamedItem = activity.deviceItems.get(j);
							// A renamed device gets the new deviceInfo. The application-level
							// entry with the same UDN gets it too and is selected again.
							renamedItem.device.deviceInfo = deviceList.get(i).device.deviceInfo;
							activity.deviceItems.set(j, renamedItem);

							// The stored entry is looked up by the updated deviceInfo's id, which
							// equals the id just matched. It is saved only if the application
							// holds it.
							DeviceEntry storedDevice = ((MOJApplication)activity.getApplication()).findDevice(renamedItem.device.deviceInfo.getDeviceId());
							if (storedDevice != null)
							{
								storedDevice.deviceInfo = renamedItem.device.deviceInfo;
								((MOJApplication)activity.getApplication()).saveDevice(storedDevice);
							}
						}
					}
				}
			}
			// 一覧にない既存機器のチェックを外す
			for (int i = activity.deviceItems.size() - 1; i >= 0; i--)
			{
				// Entries are only unmarked here, never removed, so deviceItems keeps its size.
				// For example, existing ids A and B with a new list of B and C leave A not home, B
				// home, and C unlisted.
				boolean isExists = false;
				for (int j = 0; j < deviceList.size(); j++)
				{
					if (activity.deviceItems.get(i).device.deviceInfo.getDeviceId()
							.equals(deviceList.get(j).device.deviceInfo.getDeviceId()))
					{
						isExists = true;
						break;
					}
				}
				if (!isExists)
				{
					missingItem = activity.deviceItems.get(i);
					missingItem.home = false;
				}
			}
		}
		// The redraw runs in every case, including when msg.obj is null.
		activity.deviceListAdapter.notifyDataSetChanged();
		activity.deviceListView.invalidateViews();
		
		return;
	}

}
