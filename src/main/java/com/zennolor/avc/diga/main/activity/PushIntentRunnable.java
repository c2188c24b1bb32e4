/*
 * Routes a push-launched splash activity based on the "url" extra. This runs on navigationHandler,
 * posted by PushTimerTask. Only URLs whose base matches the RV base URL are acted on. From there,
 * EULA acceptance, the update-check need and privacy acceptance decide which screen opens.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.UrlConstants;

class PushIntentRunnable implements Runnable {
	final PushTimerTask owner;

	PushIntentRunnable(PushTimerTask owner) {
		this.owner = owner;
	}

	public void run() {
		Intent intent = owner.owner.getIntent();
		Bundle extras = intent.getExtras();
		boolean fromPush = false;
		boolean readTerms = false;
		if (extras != null && !extras.isEmpty()) {
			owner.owner.pushUrl = extras.getString("url");
			extras.getString("device");
			if (owner.owner.pushUrl != null) {
				String urlSplits[] = owner.owner.pushUrl.split("/");
				String baseUrl = new String(urlSplits[0] + "//" + urlSplits[1] + urlSplits[2] + "/");
				if (baseUrl.equals(UrlConstants.getRvBaseUrl())) {
					if (((MOJApplication)owner.owner.getApplication()).isEulaAccepted()) {
						owner.owner.launchTop();
					} else {
						// The update-check result is also stored as fromPush on the activity
						// before the EULA route is chosen.
						fromPush = ((MOJApplication)owner.owner.getApplication()).needsUpdateCheck();
						owner.owner.fromPush = fromPush;
						if (fromPush) {
							owner.owner.launchEula();
						} else {
							readTerms = ((MOJApplication)owner.owner.getApplication()).isPrivacyAccepted();
							if (readTerms) {
								owner.owner.launchBrowser();
							} else {
								owner.owner.launchLoginSelect();
							}
						}
					}
				}
			}
		}
	}
}
