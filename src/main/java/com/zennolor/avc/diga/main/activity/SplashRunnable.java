/*
 * Picks the screen shown after the splash by checking, in order, EULA acceptance, hasAccount,
 * device registration, isRegistered and privacy acceptance. It then calls exactly one open method
 * on SplashActivity.
 */
package com.zennolor.avc.diga.main.activity;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;

class SplashRunnable implements Runnable {

    final SplashTimerTask owner;

    SplashRunnable(SplashTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean accept = ((MOJApplication) owner.activity.getApplication()).isEulaAccepted();
        // An accepted EULA goes straight to the top screen, and the later checks are skipped.
        if (accept) {
            owner.activity.openTop();
        } else {
            if (owner.activity.hasAccount) {
                owner.activity.openEulaAfterUpdate();
            } else {
                // If no device is registered, the P2P check screen opens before any login choice.
                if (!((MOJApplication) owner.activity.getApplication()).isDeviceRegistered()) {
                    owner.activity.openP2PCheck();
                } else {
                    if (owner.activity.isRegistered) {
                        owner.activity.openLogin();
                    } else {
                        // The last selected device, when there is one, becomes the selection
                        // before the browser or login select screen opens.
                        DeviceEntry devRecord = ((MOJApplication) owner.activity.getApplication()).getLastSelectedDevice();
                        if (devRecord!= null) {
                            ((MOJApplication) owner.activity.getApplication()).setSelectedDevice(devRecord);
                        }
                        if (((MOJApplication) owner.activity.getApplication()).isPrivacyAccepted()) {
                            owner.activity.openBrowser();
                        } else {
                            owner.activity.openLoginSelect();
                        }
                    }
                }
            }
        }
    }
}
