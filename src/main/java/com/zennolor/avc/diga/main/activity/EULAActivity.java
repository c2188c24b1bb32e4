/*
 * Shows the license agreement and, once it is accepted, records the accepted versions and sends
 * the user on to the next screen. onCreate picks one of three setups from intent flags: a
 * version-up flow with a notification overlay and area selection, a read-only view opened from
 * login selection, and the normal first-run view. Accepting goes to proceedAfterEula directly, or
 * first through a request with the stored user name and password in the version-up flow. The
 * result callbacks refresh stored devices or show the mobile error dialog before going on.
 * eulaType decides which text loads and whether the EEA privacy controls appear.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.utility.AreaSelectDialogFragment;
import com.zennolor.avc.diga.main.utility.EULAScrollView;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.main.utility.MobileErrorDialogFragment;
import com.zennolor.avc.diga.wwmoj.R;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class EULAActivity extends BaseConnectActivity implements View.OnClickListener, AreaSelectDialogFragment.AreaSelectListener, MobileErrorDialogFragment.MobileErrorListener {
	private String startUrl;
	private int initialConnectState;
	private boolean pushFlag;
	/**
	 * Filled by the eight-argument onResult on success; onConnectResult iterates it without a null
	 * check, so it must be set before that callback runs.
	 */
	private ArrayList<DeviceEntry> deviceEntries;
	private boolean versionUpFlag = false;

	private LoadingDialog loadingDialog = null;
	TextView agreeButton = null;
    private TextView disagreeButton = null;

	private TextView privacyPolicyButton = null;
	private LinearLayout topLayout = null;
	private MobileErrorDialogFragment mobileErrorDialog = null;
	/**
	 * Tag given to the area dialog and checked in onAreaResult, so results carrying any other tag
	 * are ignored.
	 */
	private static String AREA_TAG = "eula_area";
	private AreaSelectDialogFragment areaDialog = null;
	private FrameLayout eulaLayout ;
	private View versionUpView;
	private boolean fromLoginSelect = false;
	private EULAScrollView scrollView = null;
	private TextView titleView = null;
	TextView agreementText = null;
	private View privacyPolicyView;
	CheckBox agreementCheckBox;
	// 0: area not chosen yet, 1: EEA, 2: other
	int eulaType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eula);
        if (((MOJApplication) (getApplication())).isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		Intent intent = getIntent();
		startUrl = intent.getStringExtra("EXTRA_URL");
		// Both start values are only forwarded to the browser in openBrowserWithUrl; when the
		// extra is absent the default 4 is forwarded as is.
		initialConnectState = intent.getIntExtra("EXTRA_INITIAL_CONNECT_STATE", 4);
		pushFlag = intent.getBooleanExtra("PUSH", false);

		// version up flag
		versionUpFlag = intent.getBooleanExtra("APPVERSION_UP", false);
		
		fromLoginSelect = intent.getBooleanExtra(LoginSelectActivity.EXTRA_FROM_LOGIN_SELECT, false);
		
		final ImageView backView = (ImageView) findViewById(R.id.eula_return_back);
		topLayout = (LinearLayout) findViewById(R.id.eula_top);

		// Top buttons/textview
		agreeButton = (TextView) findViewById(R.id.eula_agree);
        // Agree starts disabled and grayed out; this class itself never enables it again, so
        // acceptance depends on the listeners that receive this activity.
        agreeButton.setEnabled(false);
        agreeButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
		agreeButton.setOnClickListener(this);
		disagreeButton = (TextView) findViewById(R.id.eula_disagree);
		disagreeButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.eula_title);

		// scroll views etc.
		scrollView = (EULAScrollView) findViewById(R.id.eula_scroll);
		scrollView.setScrollToBottomListener(new EulaScrollListener(this));

		privacyPolicyButton = (TextView) findViewById(R.id.privacy_policy_id);
		agreementText = (TextView) findViewById(R.id.agreement_text);
		agreementCheckBox = (CheckBox) findViewById(R.id.agreement_check_box);
		// The stored region sets the first layout: 1 shows the privacy link, checkbox and
		// agreement text with the checkbox disabled; any other value, including 0, hides all
		// three.
		eulaType = ((MOJApplication) getApplication()).getEulaRegion();
		if (eulaType == 1) {
			setupAgreementControls();
		} else {
			privacyPolicyButton.setVisibility(View.GONE);
			agreementCheckBox.setVisibility(View.GONE);
			agreementText.setVisibility(View.GONE);
		}
		loadingDialog = new LoadingDialog(this);
		mobileErrorDialog = new MobileErrorDialogFragment();

		// Version-up flow: the top bar is hidden and a notification overlay with its own touch
		// listener is added over the agreement. eulaLayout is assigned only here and in
		// showPrivacyPolicyView, which onAreaResult relies on when it removes versionUpView.
		if (versionUpFlag) {
			topLayout.setVisibility(View.GONE);

			eulaLayout = (FrameLayout) findViewById(R.id.eula_activity);
			versionUpView = getLayoutInflater().inflate(R.layout.version_up_notification, null);
			versionUpView.setOnTouchListener(new EulaTouchBlocker(this));
			eulaLayout.addView(versionUpView);

			final TextView nextButton = (TextView) findViewById(R.id.eula_next);
			nextButton.setOnClickListener(this);
			backView.setVisibility(View.GONE);
			disagreeButton.setVisibility(View.GONE);

		} else {
			// Opened from login selection, the agreement is read-only: only the back arrow is
			// active, and the early return skips making the title visible at the end.
			if (fromLoginSelect) {
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(this);
				agreeButton.setVisibility(View.GONE);
				disagreeButton.setVisibility(View.GONE);
				topLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				agreementCheckBox.setVisibility(View.GONE);
				agreementText.setVisibility(View.GONE);
				return;
			}
			// First-run flow: agree is shown, the back arrow and top bar are hidden, and the title
			// is shown below.
			backView.setVisibility(View.GONE);
			agreeButton.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
		}

		titleView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPause() {
		super.onPause();
		// releaseDtcp here and initDtcp in onResume keep the two calls paired across each pause
		// and resume.
		releaseDtcp();
	}

	@Override
	public void onResume() {
		super.onResume();
		initDtcp(null);
	}

	@Override
	protected void onConnectResult(int result, String udn, String ip) {
		for (int i = 0; i < deviceEntries.size(); ++i) {
			DeviceEntry dEntry = deviceEntries.get(i);
			((MOJApplication) getApplication()).updateDevice(dEntry);
		}
		proceedAfterEula();
	}

	/**
	 * Dismisses the loading dialog, stores the app version and restores the last selected device
	 * when one exists. It then routes: an unregistered device goes to the P2P check, an accepted
	 * privacy policy goes to the browser (with the start URL when PUSH was set), and anything else
	 * goes to login selection. Every target finishes this activity.
	 */
	private void proceedAfterEula() {
		loadingDialog.dismiss();
		// store current App version.
	    ((MOJApplication) getApplication()).storeAppVersion();
	    DeviceEntry dEntry = ((MOJApplication) getApplication()).getLastSelectedDevice();
	    if (dEntry != null) {
		    ((MOJApplication) getApplication()).setSelectedDevice(dEntry);
	    }
		if (!((MOJApplication) getApplication()).isDeviceRegistered()) {
			openP2PCheckActivity();
		}
		else if (((MOJApplication) getApplication()).isPrivacyAccepted()) {
			if (pushFlag) {
				openBrowserWithUrl();
			}
			else {
				openBrowserActivity();
			}
		}
		else {
			openLoginSelectActivity();
		}			
	}

    @Override
	protected void onResult(int resultValue, String resultMessage, String udn, String mode, Integer devicesCount, ArrayList<DeviceRecord> devices,
			String errorCode, ArrayList<String> showServiceLinksUrls) {
        // On success with, say, two stored devices, their two ids are collected in list order and
        // sent in one request; with no devices the flow continues at once. Any other value
        // dismisses the loading dialog and shows the mobile error dialog.
        if (resultValue == 1) {
    		deviceEntries = ((MOJApplication) getApplication()).getDeviceList();
    		ArrayList<DeviceEntry> entries = deviceEntries;
    	    if (entries != null && !entries.isEmpty()) {
    			ArrayList<String> arr_id = new ArrayList<String>();
    			for (int i = 0; i < entries.size(); ++i) {
    				String id = entries.get(i).deviceInfo.getDeviceId();
    				arr_id.add(id);
    			}
    			sendRequest(arr_id);
    	    }
    	    else {
    			proceedAfterEula();
    	    }        	
        }
        else {
        	loadingDialog.dismiss();
        	mobileErrorDialog.show(getSupportFragmentManager(), null); 
        }    		
	}

	@Override
	public void onAreaResult(String tag, Dialog dialog, int result) {
		// Positive selects EEA (1); negative selects other (2) and hides the EEA controls. Any
		// other result leaves eulaType unchanged, so from 0 the non-EEA English text is loaded. In
		// every case the text is loaded and the version-up overlay removed.
		if (tag.equals(AREA_TAG)) {
			if (result == AlertDialog.BUTTON_POSITIVE) {
				dialog.dismiss();
				eulaType = 1;
			} else if (result == AlertDialog.BUTTON_NEGATIVE) {
				dialog.dismiss();
				eulaType = 2;
				privacyPolicyButton.setVisibility(View.GONE);
				agreementCheckBox.setVisibility(View.GONE);
				agreementText.setVisibility(View.GONE);
			}

			loadEulaText();
			// eulaLayout is set here because the area dialog is only reachable from the next
			// button, which exists only in onCreate's version-up branch.
			eulaLayout.removeView(versionUpView);
		}
	}

	@Override
	protected void onResult(int result, String udn, String errorCode) {
		// 1 means success and continues the flow; otherwise the error dialog is added with
		// commitAllowingStateLoss, which does not throw if the activity state was already saved.
		if (result == 1) {
			// start as usual
			proceedAfterEula();
		} else {
			loadingDialog.dismiss();
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(mobileErrorDialog, null);
			trans.commitAllowingStateLoss();
		}
	}

    @Override
    public void onMobileErrorOk() {
    	// Confirming the mobile error always leads to the login screen, whichever request failed.
    	openLoginActivity();
    }

    @Override
    public void onBackPressed() {
    	// Back first closes an open privacy policy overlay, then returns to login selection when
    	// opened from there; otherwise it finishes, opening the top screen first unless this is
    	// the version-up flow.
    	if (privacyPolicyView != null) {
    		eulaLayout.removeView(privacyPolicyView);
    		privacyPolicyView = null;
    		return;
    	}
    	
    	if (fromLoginSelect) {
    		openLoginSelectActivity();
    		return;
    	}

        if (!versionUpFlag) {
    		Intent intent = new Intent(this, MOJTopActivity.class);
    		startActivity(intent);
        }
    	finish();
    }

	@Override
	public void onClick(View v) {
		int eid = v.getId();
		switch (eid) {
		// The privacy link reacts only in the EEA case; setupAgreementControls, which registers
		// its listener, runs only for eulaType 1.
		case R.id.privacy_policy_id: {
			if (eulaType == 1) {
				showPrivacyPolicyView();
			}
			return;
		}
		case R.id.privacypolicy_return: {
    		eulaLayout.removeView(privacyPolicyView);
    		privacyPolicyView = null;
    		return;
		}
		// Accepting shows the loading dialog, stores the EULA, EEA and privacy versions, and
		// records eulaType as the EEA version.
		case R.id.eula_agree:
		{
			loadingDialog.show();
			// store current Eula version.
	    	((MOJApplication) getApplication()).storeEulaVersion();
	    	((MOJApplication) getApplication()).storeEulaEeaVersion();
	    	((MOJApplication) getApplication()).storePrivacyVersion();
			((MOJApplication) getApplication()).clearEula();
			((MOJApplication) getApplication()).setEulaEeaVersion(eulaType);
			
			// If either stored credential is null or empty, no request is sent and the flow
			// continues directly; otherwise both are passed to sendRequest and the loading dialog
			// stays up.
			if (versionUpFlag) {
				String tpassword = ((MOJApplication) getApplication()).getUserName();
				String tuserName = ((MOJApplication) getApplication()).getPassword();
				if (tpassword == null || tuserName == null || "".equals(tpassword) || "".equals(tuserName)) {
					proceedAfterEula();
				} else {
					sendRequest(tpassword, tuserName, null);
				}
			}
			else {
				proceedAfterEula();
			}
		break;
		}
		case R.id.eula_disagree:
			openTopActivity();
			break;
		case R.id.eula_next:
			// Before an area is chosen, next opens the area dialog, whose result removes the
			// overlay; once eulaType is known, next just removes the overlay.
			if (eulaType == 0) {
				showAreaDialog();
			} else {
				eulaLayout.removeView(versionUpView);
			}
			break;
		case R.id.eula_return_back: {
			// Unlike disagree, which opens the top screen, the back arrow returns to login
			// selection.
			Intent intent = new Intent(this, LoginSelectActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	private void showAreaDialog() {
		// An empty argument bundle is attached; the tag lets onAreaResult recognise this dialog's
		// result.
		areaDialog = new AreaSelectDialogFragment();

		Bundle bundle = new Bundle();
		areaDialog.setArguments(bundle);
		areaDialog.show(getSupportFragmentManager(), AREA_TAG);
	}

	/**
	 * Runs at start-up for the EEA region and again after the area dialog picks EEA; the checkbox
	 * and agreement text start disabled and gray, and the checkbox gets a listener bound to this
	 * activity.
	 */
	private void setupAgreementControls() {
		privacyPolicyButton.setOnClickListener(this);
		agreementText.setEnabled(false);
        agreementText.setTextColor(ContextCompat.getColor(this, R.color.gray));
		agreementCheckBox.setEnabled(false);
		agreementCheckBox.setOnClickListener(new EulaCheckListener(this));
	}

    private void showPrivacyPolicyView() {
    	// Each call inflates and adds a fresh overlay, which onBackPressed or the return button
    	// removes, clearing privacyPolicyView. The return button is looked up only after addView,
    	// since findViewById finds only views already attached.
    	eulaLayout = (FrameLayout) findViewById(R.id.eula_activity);
    	privacyPolicyView = getLayoutInflater().inflate(R.layout.eula_privacypolicy, null);
    	privacyPolicyView.setOnTouchListener(new EulaTouchBlocker2(this));
    	eulaLayout.addView(privacyPolicyView);
    	
    	final TextView privacyReturnButton = (TextView) findViewById(R.id.privacypolicy_return);
    	privacyReturnButton.setOnClickListener(this);
    }

	private void openLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void openLoginSelectActivity() {
		Intent intent = new Intent(this, LoginSelectActivity.class);
		startActivity(intent);
		finish();
	}

	private void openBrowserActivity() {
		Intent intent = new Intent(this, MOJBrowserActivity.class);
		startActivity(intent);
		finish();
	}

	private void openBrowserWithUrl() {
		Intent intent = new Intent(this, MOJBrowserActivity.class);
		intent.putExtra("EXTRA_URL", startUrl);
		intent.putExtra("EXTRA_INITIAL_CONNECT_STATE", initialConnectState);
		intent.putExtra("PUSH", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void openTopActivity() {
		Intent intent = new Intent(this, MOJTopActivity.class);
		startActivity(intent);
		finish();
	}

	private void openP2PCheckActivity() {
		Intent intent = new Intent(this, P2PCheckActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * First sets the EEA controls for eulaType, then picks the text: for EEA, device language fr,
	 * de, it or es gets its own file and any other, such as pt, gets English; every other eulaType
	 * gets eula_en whatever the language.
	 */
	private void loadEulaText() {
		InputStream inputStream = null;
		
		if (eulaType == 1/*is_eea_locale*/) {
			// make visible
			agreementCheckBox.setVisibility(View.VISIBLE);
			privacyPolicyButton.setVisibility(View.VISIBLE);
			agreementText.setVisibility(View.VISIBLE);
			setupAgreementControls();
		} else {
			// make invisible
			privacyPolicyButton.setVisibility(View.GONE);
			agreementCheckBox.setVisibility(View.GONE);
			agreementText.setVisibility(View.GONE);
		}
		if (eulaType == 1) {
		String langStr = Locale.getDefault().getLanguage();
    	if (langStr.equals((new Locale("fr", "")).getLanguage())) {
    		inputStream = getResources().openRawResource(R.raw.eula_eea_fr);
    	}  else if (langStr.equals((new Locale("de", "")).getLanguage())) {
    		inputStream = getResources().openRawResource(R.raw.eula_eea_de);
    	}  else if (langStr.equals((new Locale("it", "")).getLanguage())) {
    		inputStream = getResources().openRawResource(R.raw.eula_eea_it);
    	}  else if (langStr.equals((new Locale("es", "")).getLanguage())) {
    		inputStream = getResources().openRawResource(R.raw.eula_eea_es);
    	}  else {
    		inputStream = getResources().openRawResource(R.raw.eula_eea_en);
    	} } else {
    		String langStr = Locale.getDefault().getLanguage();
    		inputStream = getResources().openRawResource(R.raw.eula_en);
    	}
		TextView eulaTextView = (TextView) findViewById(R.id.eula_text);
		StringBuilder strBuilder = new StringBuilder();
		String line;
		// Each line is re-joined with \n, so the text ends with a newline; the reader uses the
		// platform default charset, and on IOException the stack trace is printed and the view
		// keeps its old text.
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
			while ((line = bufferedReader.readLine()) != null) {
				strBuilder.append(line + "\n");
			}
			eulaTextView.setText(strBuilder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
}
