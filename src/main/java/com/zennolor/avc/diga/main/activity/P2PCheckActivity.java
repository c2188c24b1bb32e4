/*
 * Runs a connection check as a chain of full-screen fragments, each given this activity as its
 * callback and a NOLOGIN flag. The step field records where the next cancel leads: from the first
 * screen to the check run, from the run to the result screen with any error HTML collected by
 * onError, and from the result on to the next activity. Close goes back one stage instead.
 * Finishing, through onCompleted or a cancel on the result screen, marks privacy accepted and
 * opens the browser or the login selection.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.wwmoj.R;

 public class P2PCheckActivity extends BaseConnectActivity implements PlayerControlFragment.PlayerControlCallback {

	private static final int STEP_PROGRESS = 0;
	private static final int STEP_ERROR = 1;
	private static final int STEP_CONNECT = 2;
	private int step = STEP_PROGRESS;
	private String errorHtml = null;

	LoadingDialog waitDialog;

	 @Override
 	public void onCreate(Bundle savedInstanceState) {
	 requestWindowFeature(Window.FEATURE_NO_TITLE);

 	 setContentView(R.layout.activity_p2pcheck);
	    super.onCreate(savedInstanceState);

 	 showProgressStep();

 	 }

	 @Override
	 public void onCompleted() {
	 	proceedAfterCheck();
	 }

	 /**
	  * The EEA flag is set first, and isPrivacyAccepted then chooses the browser or, failing that,
	  * login selection; either way this activity finishes.
	  */
	 private void proceedAfterCheck() {
		 ((MOJApplication)getApplication()).setPrivacyAcceptedEea(true);
		 if (((MOJApplication)getApplication()).isPrivacyAccepted()) {
			 openBrowser();
		 } else {
			 openLoginSelect();
		 }
	 }

	 @Override
	 public void onError(String resultHtml) {
		 // The HTML is only stored here; it is shown when the run ends with a cancel and
		 // showErrorStep builds the result screen.
		 errorHtml = resultHtml;
	 }

	 @Override
	 public void onCancel() {
		 dispatchStep();
	 }

	 @Override
	 public void onClose() {
		 retryStep();
	 }

	 private void dispatchStep() {
		 switch (step) {
			 case STEP_PROGRESS:
				 showConnectStep(); break;
			 case STEP_ERROR:
				 showErrorStep(); break;
			 case STEP_CONNECT:
				 proceedAfterCheck(); break;
		 }
	 }

	final void showConnectStep() {
		 	// Without a device secret, shows a loading dialog and starts initDtcp. step is left
		 	// unchanged on this path.
		 	if(((MOJApplication)getApplication()).getEncDeviceId() == null) {
		 		waitDialog = new LoadingDialog(this);
		 		waitDialog.show();
		 		initDtcp(new P2PCheckResultListener(this));
		 		return;
		 	}
				// With a device secret the check runs. step becomes STEP_ERROR so that the next
				// cancel shows the result, and errorHtml is cleared so that only errors from this
				// run appear.
				step = STEP_ERROR;
				errorHtml = null;

				PlayerControlFragment fragment = new P2PCheckExecFragment();
				// Bundle for fragment parameter
				Bundle bundle = new Bundle();
				bundle.putBoolean("NOLOGIN", true);
				fragment.setArguments(bundle);

				showFragment(fragment);

		}

	final void showErrorStep() {
			step = STEP_CONNECT;
			PlayerControlFragment fragment = new P2PCheckResultFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("NOLOGIN", true);
			String errorHtml = this.errorHtml;
			// A null errorHtml, meaning the run reported no error, falls back to the generic
			// connect error text.
			if (errorHtml == null) {
				errorHtml = getResources().getString(R.string.error_message_connect_err);
			}
			bundle.putString("RESULT_HTML", errorHtml);
			fragment.setArguments(bundle);
			showFragment(fragment);
		}

	private void showProgressStep() {
		step = STEP_PROGRESS;
		PlayerControlFragment fragment = new P2pCheckTopFragment();
		// Bundle for fragment parameter
		Bundle bundle = new Bundle();
		bundle.putBoolean("NOLOGIN", true);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	private void retryStep() {
		switch (step) {
			// Close on the first screen does nothing.
			case STEP_PROGRESS: break;
			case STEP_ERROR:
				showProgressStep(); break;
			case STEP_CONNECT:
				showConnectStep(); break;
		}
	}

	private void openLoginSelect() {
		startActivity(new Intent(this, LoginSelectActivity.class));
		finish();
	}

	private void openBrowser() {
		startActivity(new Intent(this, MOJBrowserActivity.class));
		finish();
	}

	private void showFragment(PlayerControlFragment fragment) {
		fragment.setCallback(this);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transact = fm.beginTransaction();
		transact.replace(R.id.layout_fullscreen, fragment);
		transact.commit();
		// executePendingTransactions runs the replace at once, so the new fragment is attached
		// before its container is made visible.
		fm.executePendingTransactions();
		FrameLayout parent = (FrameLayout) findViewById(R.id.layout_fullscreen);
		parent.setVisibility(View.VISIBLE);
	}

	@Override
 	public void onPause() {
        // DTCP is released before super.onPause. onResume starts it again, with the result listener
        // while the wait dialog of showConnectStep is up.
        releaseDtcp();
 		super.onPause();
 	 }

 	 @Override
 	 public void onResume() {
 		 super.onResume();
 		 initDtcp(waitDialog != null && waitDialog.isShowing() ? new P2PCheckResultListener(this) : null);
 	 }

	/** initDtcp goes on from a new device secret to rvAuth; its result ends the wait of showConnectStep. */
	@Override
	protected void onResult(int statusCode, String errorTitle, String errorMessage, ArrayList<DeviceRecord> inetServerList, String deviceSecret) {
		// Only status code 1 counts as success; the server list and device secret are not used
		// here.
		postInitDtcp(statusCode == 1, null);
	}

 	 }
