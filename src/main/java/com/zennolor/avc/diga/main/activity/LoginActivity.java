/*
 * Runs the login screen. onCreate fills the id and password fields from the saved credentials. A
 * login click checks the input and the network, then calls restartDtcp or sendRequest with the
 * credentials. The onResult overloads treat result code 1 as success. They store results, may send
 * further requests, and finally open device registration or the browser screen. Failures dismiss
 * the loading dialog and post the text to show to messageHandler. onConnectResult clears all
 * devices and the selection, then resends the login. initDtcp in onResume and releaseDtcp in
 * onPause bracket the visible period.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;

public class LoginActivity extends BaseConnectActivity implements View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "LoginActivity";
	/**
	 * Used as the Intent context by goToDeviceRegist and goToMobileBrowser.
	 */
	Activity          activity = this;
	private LinearLayout	linearLayout;
	
	private TextView	    idLabelView;
	
	Button					loginButton, forgetButton;
	
	/**
	 * Defaults to 4, is replaced in onCreate from EXTRA_INITIAL_CONNECT_STATE (same default) and
	 * is forwarded unchanged to the browser screen.
	 */
	private int     initialConnectState = 4;
	
	private ImageView returnBackView;
	
	AlertDialog.Builder	messageAlertBuilder	= null;
	LoadingDialog loadingDialog = null;
	
	private EditText      loginIdEdit, passwordEdit;
	private String loginUrl = "https://members.example/login/?siteId=F3";
	private String memberIdRequestUrl = "https://members.example/member/id_req/?siteId=F3";
	private String memberRegistrationUrl = "https://rv.guide.example/dc/rvs/DESC/html/memup.htm";
	
	/**
	 * True only when the saved id and password are both non-null and non-empty. It decides whether
	 * back and the return icon lead to LoginSelectActivity.
	 */
	private boolean hasSavedLogin = false;
	
	/**
	 * Seeded from saved values in onCreate, replaced from the fields on each login click, and
	 * reused by onConnectResult and the device-list onResult to resend the login.
	 */
	String loginId = null, password = null;
	
	/**
	 * Matched with equals in onResult, each to its own message string. Any other code falls
	 * through to errorMessage or the generic connect error.
	 */
	private final String errorCodeIncorrectPassword = "F3020001";
	private final String errorCodeAssociateMember   = "F3020007";
	private final String errorCodeServiceStop = "FFFF9997";
	
	/**
	 * Every error path posts a Message whose obj is the text to show.
	 */
	private Handler messageHandler = new LoginMessageHandler(this);
	
	/**
	 * Resets the EULA-accepted flag to false before opening device registration with FROMLOGIN
	 * true. finish drops this screen from the back stack.
	 */
	void goToDeviceRegist()
	{
		((MOJApplication)getApplication()).setEulaAccepted(false);
		loadingDialog.dismiss();
		Intent intent = new Intent(activity, DeviceRegistActivity.class);
		intent.putExtra("FROMLOGIN", true);
		startActivity(intent);
		finish();
	}	
	
	/**
	 * Passes the start URL base and initialConnectState to the browser screen, then finishes this
	 * screen.
	 */
	void goToMobileBrowser()
	{
		loadingDialog.dismiss();
		Intent intent = new Intent(activity, MOJBrowserActivity.class);
		intent.putExtra("EXTRA_URL", ((MOJApplication)getApplication()).getStartUrlBase());
		intent.putExtra("EXTRA_INITIAL_CONNECT_STATE", initialConnectState);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Ignores its arguments: it clears all devices and the selected device, then resends the
	 * stored credentials with a null device id.
	 */
	@Override
	public void onConnectResult(int resultCode, String errorCode, String errorMessage)
	{
		// 再接続して入れなおす
		((MOJApplication)getApplication()).removeAllDevices();
		((MOJApplication)getApplication()).clearSelectedDevice();
		sendRequest(loginId, password, null);
	}

	@Override
	protected void onResult(int resultCode, String errorCode, String errorMessage,
			String username, Integer numDevices, ArrayList<DeviceRecord> deviceRecords,
			String deviceName, ArrayList<String> udns)
	{
		if (resultCode == 1)
		{
			((MOJApplication)getApplication()).getConnectionManager().setPendingItems(deviceRecords);
			((MOJApplication)getApplication()).getConnectionManager().setPendingNames(udns);
			((MOJApplication)getApplication()).saveCredentials(loginId, password);

			// When isUnregistered is true and a device list exists, the ids of all devices are
			// sent and the method returns early. Navigation then waits for a later result. For two
			// entries, list holds their two ids.
			boolean isUpdate = ((MOJApplication)getApplication()).isUnregistered();

			if (isUpdate)
			{
				ArrayList<DeviceEntry> deviceList = ((MOJApplication)getApplication()).getDeviceList();
				if (deviceList != null)
				{
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < deviceList.size(); i++)
					{
						list.add(deviceList.get(i).deviceInfo.getDeviceId());
					}
					loadingDialog.show();
					sendRequest(list);	
					return;
				}
			}

			// No last selected device or no privacy acceptance leads to device registration;
			// otherwise the browser opens. The three-argument onResult repeats this test.
			if ((((MOJApplication)getApplicationContext()).getLastSelectedDevice() == null) ||
					(!((MOJApplication)getApplicationContext()).isPrivacyAccepted()))
			{
				goToDeviceRegist();
			}
			else
			{
				goToMobileBrowser();
			}
		}
		else
		{
			loadingDialog.dismiss();
			// Specific codes are checked first. A null errorCode skips straight to errorMessage.
			// For example, errorCode "X" with a null errorMessage shows the generic connect error.
			if(errorCode != null)
			{
				if (errorCode.equals(errorCodeAssociateMember))
				{
					Message message = Message.obtain();
					message.obj = getResources().getString(R.string.error_message_associate_member_account);
					messageHandler.sendMessage(message);
					return;
				}
				else if ((errorCode.equals(errorCodeIncorrectPassword)))
				{
					Message message = Message.obtain();
					message.obj = getResources().getString(R.string.error_message_incorrect_password);
					messageHandler.sendMessage(message);
					return;
				}
				else if ((errorCode.equals(errorCodeServiceStop)))
				{
					Message message = Message.obtain();
					message.obj = getResources().getString(R.string.error_message_service_stop);
					messageHandler.sendMessage(message);
					return;
				}
			}
			if(errorMessage != null)
			{
				Message message = Message.obtain();
				message.obj = errorMessage;
				messageHandler.sendMessage(message);
				return;
			}
			else
			{	
				Message message = Message.obtain();
				message.obj = getResources().getString(R.string.error_message_connect_err);
				messageHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void onResult(int resultCode, String errorCode, String errorMessage,
			ArrayList<DeviceRecord> deviceRecords)
	{
		// getLastSelectedDevice() must be non-null here.
		if (resultCode == 1)
		{
			// 登録済みUDN
			String inetUdn = ((MOJApplication)getApplication()).getLastSelectedDevice().deviceInfo.getDeviceId();

			boolean unregistering = false;
			// Collects the deviceName of every record that differs from inetUdn. With records A
			// and B and inetUdn A, the list is [B]. It is sent with a null second argument, and
			// the privacy flag stays untouched.
			if (deviceRecords.size() > 0)
			{
				// 登録済みUDN以外のデバイス情報保持
				ArrayList<String> unregisterdList = new ArrayList<String>();
				for (int i = 0; i < deviceRecords.size(); i++)
				{
					if(!(inetUdn.equals(deviceRecords.get(i).deviceName))){
						unregisterdList.add(deviceRecords.get(i).deviceName);
					}
				}
				if (unregisterdList.size() > 0)
				{
					// 登録済みUDN以外のデバイスあり
					sendRequest(unregisterdList, null);
					unregistering = true;
				}
			}
			// Only when no other device is found is privacy accepted and inetUdn connected
			// directly. This includes an empty deviceRecords.
			if (!unregistering)
			{
				((MOJApplication)getApplication()).setPrivacyAccepted(true);
				sendRequest(loginId, password, inetUdn);
			}
		}
		else
		{
			// On failure errorCode is ignored and only the generic connect error is shown.
			loadingDialog.dismiss();
			Message message = Message.obtain();
			message.obj = getResources().getString(R.string.error_message_connect_err);
			messageHandler.sendMessage(message);
		}
		return;
	}

	@Override
	protected void onResult(int resultCode, String errorCode, String moreErrorInfo)
	{
		// Dismissed before branching, so both outcomes close the dialog.
		loadingDialog.dismiss();
		if (resultCode == 1)
		{
			if ((((MOJApplication)getApplicationContext()).getLastSelectedDevice() == null) ||
					(!((MOJApplication)getApplicationContext()).isPrivacyAccepted()))
			{
				goToDeviceRegist();
			}
			else
			{
				goToMobileBrowser();
			}
		}
		else
		{
			Message message = Message.obtain();
			message.obj = getResources().getString(R.string.error_message_connect_err);
			messageHandler.sendMessage(message);
		}
	}

	// 保存済みログインがない場合はログイン選択画面へ戻る
	@Override
	public void onBackPressed()
	{
		if (!hasSavedLogin)
		{
			Intent intent = new Intent(this,LoginSelectActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.login_button:
			// Reads the same views held by loginIdEdit and passwordEdit, so the latest typed text
			// is used.
			loginId = ((EditText)(findViewById(R.id.edittext_login_id))).getEditableText().toString();
			password = ((EditText)(findViewById(R.id.edittext_password))).getEditableText().toString();
			// 未入力チェック
			if (loginId.equals("") || password.equals(""))
			{
				// 未入力メッセージ表示
				Message msg = Message.obtain();
				msg.obj = getResources().getString(R.string.error_message_no_edit_login);
				messageHandler.sendMessage(msg);
				// テキストボックス初期化
				loginIdEdit.setText(null);
			}
			else if ((!(((MOJApplication)getApplication()).getUserName() == null)) &&
					(!(loginId.equals(((MOJApplication)getApplication()).getUserName()))))
			{
				// 以前のアカウントと異なる場合
				Message msg = Message.obtain();
				// A saved user name that differs from the typed id is refused: both fields are
				// cleared and no request is sent. For example, saved "a" and typed "b".
				msg.obj = getResources().getString(R.string.different_account_message);
				messageHandler.sendMessage(msg);
				// テキストボックス初期化
				loginIdEdit.setText(null);
				passwordEdit.setText(null);
			}
			else
			{
				ConnectivityManager conman = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo netInfo = conman.getActiveNetworkInfo(); 
				// Needs an active, connected network and a non-null getEncDeviceId. Otherwise the
				// mobile network error is shown and no request goes out.
				if ((netInfo != null) && (netInfo.isConnected()) && (((MOJApplication)getApplication()).getEncDeviceId() != null))
				{
					// ログイン処理開始
					if ((((MOJApplication)getApplication()).isUpdateAvailable()) &&
							((MOJApplication)getApplication()).getLastSelectedDevice() != null)
					{
						// restartDtcp is chosen only when an update is available and a last
						// selected device exists. Otherwise the login is sent with a null device
						// id.
						restartDtcp();
					}
					else
					{
						sendRequest(loginId, password, null);
					}
					// Shown after either call, and dismissed by the result handlers,
					// goToDeviceRegist, goToMobileBrowser or onPause.
					loadingDialog.show();
				}
				else
				{
					// ネットワーク接続エラー
					Message msg = Message.obtain();
					msg.obj = getResources().getString(R.string.error_message_mobile_network_err);
					messageHandler.sendMessage(msg);
				}
			}
			break;
		case R.id.forget_button:
			// Opens the restore URL through a view intent and does not finish, so this screen
			// stays on the back stack.
			startActivity(Utils.createViewIntent(UrlConstants.getRestoreUrl()));
			break;
		case R.id.login_return_back:
			Intent intent = new Intent(this,LoginSelectActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Tablet only. Portrait puts the horizontal margin on the left and right sides. Landscape
		// swaps them: with horizontal 16 and vertical 8, portrait gives (16,8,16,8) and landscape
		// (8,16,8,16).
		if (((MOJApplication)getApplication()).isTablet())
		{
			int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
			if (((MOJApplication)getApplication()).isPortrait())
			{
				linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			}
			else
			{
				linearLayout.setPadding(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
			}
		}
	}

	// 画面の生成
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		DebugLog.logInfo(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_loginbar);

		// インテントから状態取得
		initialConnectState = getIntent().getIntExtra("EXTRA_INITIAL_CONNECT_STATE", 4);

		// 前回ログイン情報の取得
		loginId = ((MOJApplication)getApplication()).getUserName();
		// The id field takes getUserName and the password field takes getPassword.
		// A saved login needs both to be non-null and non-empty.
		password = ((MOJApplication)getApplication()).getPassword();
		if (loginId == null || password == null || "".equals(loginId) || "".equals(password))
		{
			hasSavedLogin = false;
		}
		else
		{
			hasSavedLogin = true;
		}

		idLabelView = ((TextView)findViewById(R.id.login_panasonic_id));
		idLabelView.setText(R.string.panasonic_id);
		loginIdEdit = ((EditText)(findViewById(R.id.edittext_login_id)));
		loginIdEdit.setText(loginId);
		passwordEdit = ((EditText)(findViewById(R.id.edittext_password)));
		passwordEdit.setText(password);

		TextView loginButton = ((TextView)findViewById(R.id.login_button));
		loginButton.setOnClickListener(this);

		TextView registButton = ((TextView)findViewById(R.id.forget_button));
		registButton.setOnClickListener(this);

		returnBackView = (ImageView)findViewById(R.id.login_return_back);
		// The return icon is visible and clickable only without a saved login, matching
		// onBackPressed.
		if (!hasSavedLogin)
		{
			returnBackView.setOnClickListener(this);
			returnBackView.setOnTouchListener(this);
			returnBackView.setVisibility(View.VISIBLE);
		}
		else
		{
			returnBackView.setVisibility(View.INVISIBLE);
		}

		linearLayout = (LinearLayout)findViewById(R.id.login_linearlayout);

		// Created here, and every later show or dismiss depends on it, so those calls assume
		// onCreate has run.
		loadingDialog = new LoadingDialog(this);

		// Tablets follow the user's rotation and phones are locked to portrait.
		if (((MOJApplication)getApplication()).isTablet())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Applies the same initial padding rule as onConfigurationChanged.
		if (((MOJApplication)getApplication()).isTablet())
		{
			int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			int verticalPadding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
			if (((MOJApplication)getApplication()).isPortrait())
			{
				linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			}
			else
			{
				linearLayout.setPadding(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
			}
		}
	}

	@Override
	public void onPause()
	{
		// Paired with initDtcp in onResume. Dismissing here stops the dialog from outliving the
		// pause.
		releaseDtcp();
		loadingDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// super.onResume runs first, then initDtcp with a null argument, undone by releaseDtcp in
		// onPause.
		super.onResume();
		
		initDtcp(null);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// 戻るボタンの透過
		if (view.getId() == R.id.login_return_back)
		{
			// Dims the icon on press and restores full opacity on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				returnBackView.setAlpha(0.09803922f);
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				returnBackView.setAlpha(1.0f);
			}
		}
		// Returning false leaves the event unconsumed, so the click still reaches onClick.
		return false;
	}
}
