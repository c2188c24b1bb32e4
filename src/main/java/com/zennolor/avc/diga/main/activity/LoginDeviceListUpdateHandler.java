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
		DeviceSelectOnLoginActivity.DeviceListItem deviceEntry;
		DeviceSelectOnLoginActivity.DeviceListItem deviceEntry2;
		DeviceSelectOnLoginActivity.DeviceListItem deviceEntry3;
		// The dialog is closed first, so it closes even when msg.obj is null and nothing below
		// changes.
		activity.connectingDialog.dismiss();
		ArrayList<DeviceSelectOnLoginActivity.DeviceListItem> deviceList = (ArrayList<DeviceSelectOnLoginActivity.DeviceListItem>)msg.obj;
		if (deviceList != null)
		{
			for (int i = 0; i < deviceList.size(); i++)
			{
				for (int j = 0; j < activity.deviceItems.size(); j++)
				{
					// Entries are matched by device id, not by name or position. Every entry found
					// in the new list is checked.
					if (activity.deviceItems.get(j).device.deviceInfo.getDeviceId().equals(deviceList.get(i).device.deviceInfo.getDeviceId()))
					{
						// 既存をチェック済に
						deviceEntry = activity.deviceItems.get(j);
						deviceEntry.home = true;

						// 名称変更だった場合の対応
						if (!activity.deviceItems.get(j).device.deviceInfo.getFriendlyName().equals(deviceList.get(i).device.deviceInfo.getFriendlyName()))
						{
							// こちらで直接更新
							deviceEntry2 = activity.deviceItems.get(j);
							// A renamed device gets the new deviceInfo. The application-level
							// entry with the same UDN gets it too and is selected again.
							deviceEntry2.device.deviceInfo = deviceList.get(i).device.deviceInfo;
							activity.deviceItems.set(j, deviceEntry2);

							DeviceEntry deviceEntry4 = ((MOJApplication)activity.getApplication()).findDeviceByUdn(deviceEntry2.device.deviceInfo.getDeviceId());
							if (deviceEntry4 != null)
							{
								deviceEntry4.deviceInfo = deviceEntry2.device.deviceInfo;
								((MOJApplication)activity.getApplication()).selectDevice(deviceEntry4);
							}
						}
					}
				}
			}
			// 一覧にない既存機器のチェックを外す
			for (int i = activity.deviceItems.size() - 1; i >= 0; i--)
			{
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
					deviceEntry3 = activity.deviceItems.get(i);
					deviceEntry3.home = false;
				}
			}
		}
		activity.deviceListAdapter.notifyDataSetChanged();
		activity.deviceListView.invalidateViews();
		
		return;
	}

}
