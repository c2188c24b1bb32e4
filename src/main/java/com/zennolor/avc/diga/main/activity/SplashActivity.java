/*
 * Shows the splash image, reads the application's update and registration state, then schedules
 * SplashTimerTask after splashDelay (1000 ms) on a daemon Timer. Each open method starts one next
 * screen and finishes the splash. hasAccount, isRegistered and navigationHandler are
 * package-visible alongside these methods.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.Timer;

// スプラッシュ画面
public class SplashActivity extends BaseConnectActivity {
	private int splashDelay = 1000;
	private boolean launchedBefore = false;
	boolean hasAccount = false;
	boolean isRegistered = false;
	/**
	 * Created together with the activity, so it posts to the thread that built it; onDestroy
	 * clears everything queued on it.
	 */
	Handler navigationHandler = new Handler();
	private Timer splashTimer = null;

	final void openEulaAfterUpdate() {
		Intent intent = new Intent(this, EULAActivity.class);
		intent.putExtra("APPVERSION_UP", true);
		startActivity(intent);
		finish();
	}

	final void openLogin() {
	startActivity(new Intent(this, LoginActivity.class));
	finish();

	}

	final void openLoginSelect() {
		startActivity(new Intent(this, LoginSelectActivity.class));
		finish();
	}

	final void openBrowser() {
	startActivity(new Intent(this, MOJBrowserActivity.class));
	finish();
	}

	final void openTop() {
	startActivity(new Intent(this, MOJTopActivity.class));
	finish();
	}

	final void openP2PCheck() {
		startActivity(new Intent(this, P2PCheckActivity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);
		ImageView splashImage = (ImageView) findViewById(R.id.image_splash);

		if(((MOJApplication)getApplication()).isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			// Tablets follow the user's rotation and choose the image by the current orientation;
			// phones are fixed to portrait.
			if(!((MOJApplication)getApplication()).isPortrait()) {
				splashImage.setImageResource(R.drawable.landscape_splash_portrait);
			} else {
				splashImage.setImageResource(R.drawable.splash_portrait);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			splashImage.setImageResource(R.drawable.splash_portrait);
		}
		// When needsAppUpdate reports true and the device is not registered, the EEA privacy flag
		// is set before the later state reads.
		launchedBefore = ((MOJApplication) getApplication()).needsAppUpdate();
		if (launchedBefore) {
			if(!((MOJApplication)getApplication()).isDeviceRegistered()) {
				((MOJApplication)getApplication()).setPrivacyAcceptedEea(true);
			}
		}

		((MOJApplication) getApplication()).refreshDeviceInfo();
		hasAccount = ((MOJApplication) getApplication()).needsUpdateCheck();
		isRegistered = ((MOJApplication)getApplication()).isUnregistered();

		// Timer(true) runs on a daemon thread, so a pending task does not keep the process alive;
		// onDestroy cancels it.
		splashTimer = new Timer(true);
		splashTimer.schedule(new SplashTimerTask(this), splashDelay);
	}

	@Override
	public void onDestroy() {
		// A splash left or rebuilt during its second opens nothing.
		splashTimer.cancel();
		navigationHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
