/*
 * Splash screen opened from a push notification. onCreate shows the splash image and schedules
 * PushTimerTask on a daemon timer. Each launch method then starts the next screen and finishes
 * this one, so back does not return to the splash, and pushUrl and fromPush carry the
 * notification's data into the EULA and browser intents.
 */
package com.zennolor.avc.diga.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.zennolor.avc.diga.wwmoj.R;

import java.util.Timer;

// プッシュ通知からの起動画面
public class SplashFromPushActivity extends BaseConnectActivity {
	/**
	 * Milliseconds before PushTimerTask runs, as on the normal splash.
	 */
	private int splashDelay = 1000;
	/**
	 * Created with the activity on the main thread, so work posted to it runs on the UI thread.
	 */
	Handler navigationHandler = new Handler();
	/**
	 * The pushed URL (extra "url"), set by PushIntentRunnable and handed on to the EULA or browser.
	 */
	String pushUrl = null;
	/**
	 * Set by PushIntentRunnable: true when the EULA must be accepted again after an app update.
	 */
	boolean fromPush = false;
	private Timer pushTimer = null;

	final void launchTop() {
		startActivity(new Intent(this, MOJTopActivity.class));
		finish();
	}

	final void launchEula() {
		Intent intent = new Intent(this, EULAActivity.class);
		intent.putExtra("PUSH", true);
		intent.putExtra("EXTRA_URL", pushUrl);
		// fromPush travels under the key APPVERSION_UP, while PUSH is always true from this
		// screen.
		intent.putExtra("APPVERSION_UP", fromPush);
		startActivity(intent);
		finish();
	}

	final void launchBrowser() {
		Intent intent = new Intent(this, MOJBrowserActivity.class);
		intent.putExtra("EXTRA_URL", pushUrl);
		intent.putExtra("PUSH", true);
		startActivity(intent);
		finish();
	}

	final void launchLoginSelect() {
		startActivity(new Intent(this, LoginSelectActivity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);
		ImageView splashImage = (ImageView) findViewById(R.id.image_splash);
		splashImage.setImageResource(R.drawable.splash_portrait);

		// As on the normal splash, the task runs on a daemon timer thread and posts to navigationHandler.
		pushTimer = new Timer(true);
		pushTimer.schedule(new PushTimerTask(this), splashDelay);
	}

	@Override
	public void onDestroy() {
		// A splash left or rebuilt during its second opens nothing.
		pushTimer.cancel();
		// Timer.cancel stops only a task that has not run yet, so a navigation it already posted
		// to the handler is dropped here too.
		navigationHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
