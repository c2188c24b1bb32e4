/*
 * Handles the logout dialog button. It clears the activity's alert builder. If the application
 * holds no devices, it logs in again with the stored login ID and password; otherwise it logs out
 * every listed device ID with the reason "LOGOUT". In both cases it shows the loading dialog.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.DialogInterface;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;

import java.util.ArrayList;

	class LogoutClickListener implements DialogInterface.OnClickListener {
	 final LoginMessageHandler owner;

	  LogoutClickListener(LoginMessageHandler owner) {
	  this.owner = owner;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
            owner.activity.messageAlertBuilder = null;
            ArrayList<DeviceEntry> deviceList = ((MOJApplication) owner.activity.getApplication()).getDeviceList();
            // A null device list is handled like an empty one and leads to a new login.
            if(deviceList == null || deviceList.size() == 0) {
                owner.activity.login(owner.activity.loginId, owner.activity.password, null);
            }
            else {
                ArrayList<String> devices = new ArrayList<String>();
                for(int i = 0; i < deviceList.size(); i++) {
                    devices.add(deviceList.get(i).deviceInfo.getDeviceId());
                }
                owner.activity.logoutDevices(devices, "LOGOUT");
            }

            owner.activity.loadingDialog.show();
		}
	}
