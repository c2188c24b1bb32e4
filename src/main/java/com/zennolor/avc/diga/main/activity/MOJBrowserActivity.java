/*
 * Hosts a WebView page that drives the app through script messages: handleScriptMessage hands them
 * to a CommandHandler, and every answer goes back through reply, which turns a result map into a
 * javascript: call on the page. Overlay fragments (settings, EULA, device detail, connection
 * check, media player) are shown on top of the WebView, which is hidden while one is open. A
 * single ConnectionThread keeps the selected device connected, and its StatusHandler sends each
 * state change to the player or the page. Thumbnails are fetched from devices, written under
 * /cont/ of an embedded httpd server and kept in a 50-file cache. onResume starts the server,
 * copies the page script, clears the cache and checks the connection, and the resulting
 * onResult/onConnectResult callbacks load the start URL and start the device connection. onPause
 * stops all of it and sets paused, which makes async callbacks return early.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.CommandHandler;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.bridge.RequestTask;
import com.zennolor.avc.diga.main.bridge.SearchTask;
import com.zennolor.avc.diga.main.bridge.ThumbnailUrls;
import com.zennolor.avc.diga.main.connection.ConnectionManager;
import com.zennolor.avc.diga.main.connection.ConnectionThread;
import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.jni.HttpdManager;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.main.utility.LogoutDialog;
import com.zennolor.avc.diga.main.utility.MOJWebView;
import com.zennolor.avc.diga.main.utility.ProgressBarWebViewClient;
import com.zennolor.avc.diga.main.utility.SwipeAndShareView;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MOJBrowserActivity
		extends BaseConnectActivity
		implements
		CommandHandler.Callback,
		SettingFragment.SettingsListener,
		MediaPlayerFragment.PlayerCallback,
		BaseConnectActivity.ConnectListener,
		DeviceDetailFragment.RenderCallback,
		EulaFragment.EulaCallback,
		PlayerControlFragment.PlayerControlCallback,
		LogoutDialog.LogoutListener {
	
	/**
	 * Tag carried through a device search and a thumbnail download, so completion knows which file
	 * name to write and which page parameters to answer with.
	 */
	public class CacheEntry
	{
		public String fileName;
		
		public JsonParams params;
	}
	
	/**
	 * A thumbnail request queued by startRendererWithContent; finishExecution drains the queue and
	 * answers each entry with an error result.
	 */
	class PendingRequest
	{
		public PendingRequest(CommandHandler.ContentParams request,
				JsonParams params) {
			this.request = request;
			this.params = params;
		}

		CommandHandler.ContentParams request;
		
		JsonParams params;
	}

	private static final String TAG = "MOJBrowserActivity";
	
	private final String unsetId = "-1";
	
	/**
	 * When non-null, onConnectResult(boolean, ...) treats this as a queue: on success the head is
	 * removed and the next device's uuid is posted to uiHandler, and once it is empty the start
	 * page is loaded.
	 */
	private ArrayList<DeviceEntry> pendingDevices = null;
	
	/**
	 * Shared singleton that serves the /cont/ thumbnail files and the /moj/mojIf.js script;
	 * started in onResume and stopped in onPause.
	 */
	private HttpdManager httpdManager = HttpdManager.getInstance();
	
	/**
	 * Built in onCreate with this activity as all three callbacks; every reply map comes from it,
	 * and it is null before onCreate, which is why StatusHandler checks it.
	 */
	CommandHandler responseBuilder = null;
	
	MOJWebView webView;
	
	/**
	 * Set in onPause and cleared in onResume; thumbnail, status and player entry points return
	 * early while it is set, so no new work starts after teardown.
	 */
	boolean paused = false;
	
	/**
	 * Connection state reported by the thread: 1 to 4, named by getConnectStateName. Every path
	 * that stops a connection resets it to 4 ("disconnect"). It starts from the
	 * EXTRA_INITIAL_CONNECT_STATE extra, defaulting to 4.
	 */
	int connectState;
	
	/**
	 * Last message from ConnectionThread.StatusInfo; reset to "0000000000" whenever connectState
	 * goes back to 4.
	 */
	private String connectResultCode;
	
	/**
	 * At most one live connection thread: connectDevice stops the old one before replacing it,
	 * startConnection does nothing while one exists, and onPause stops it and sets this to null.
	 */
	ConnectionThread deviceConnection = null;
	
	/**
	 * Last attempt time taken from a thread being stopped and passed to the next startConnect, so
	 * a replacement thread is told when the previous one last tried.
	 */
	private long connectStartTime = 0;
	
	/**
	 * Set by releaseWebView and cleared by setupWebView; the connection result callbacks return
	 * immediately while it is set, because webView may already be null.
	 */
	boolean webViewReleased = false;
	
	/**
	 * Set by reloadScreen; onResult(int, ...) then answers a successful result with startConnect
	 * instead of loading the start page.
	 */
	private boolean loginRequested = false;
	
	private Activity selfActivity = this;
	
	/**
	 * Start page URL from the EXTRA_URL extra, with "&id=" and the hashed device id appended. A
	 * null value means no page has been loaded yet, which decides between the native error screen
	 * and a reload error sent to the page.
	 */
	String startUrl = null;
	boolean noLogin = false;
	/**
	 * Read from the PUSH extra and cleared in onPause, so only the first result after launch loads
	 * pushUrl instead of the start URL.
	 */
	private boolean pushLaunch = false;
	/**
	 * These two flags tell onConnectResult(int, String, String) which flow it is finishing: an
	 * app-exit logout or a logout of other devices before reconnecting.
	 */
	private boolean logoutPending = false;
	private boolean reconnectPending = false;
	
	private String pushUrl = null;
	
	private LoadingDialog loadingDialog = null;
	
	private LogoutDialog logoutDialog = null;
	
	private TextView connectErrorText;
	
	private TextView connectErrorOkButton;
	
	AlertDialog.Builder alertBuilder = null;
	
	/**
	 * Filled with every known device id before logoutDevices is called, and cleared when the
	 * logout result arrives; both logout paths append to it, so it must be empty before each
	 * starts.
	 */
	private ArrayList<String> logoutDeviceIds = new ArrayList();
	
	/**
	 * Step of the connection-check screens: 0 top, 1 connecting, 2 error. advanceLaunchState moves
	 * forward from it and rollbackLaunchState moves back.
	 */
	private int launchState = 0;

	/**
	 * HTML handed over by onError; showConnectError shows it in place of the default message, and
	 * showConnecting and finishP2pCheck clear it.
	 */
	private String errorHtml = null;
	
	MediaPlayerFragment mediaPlayerFragment = null;
	
	/**
	 * Parameters of the playback started by startPlayerWithDrag; onPlaybackProgress and
	 * onPlaybackStatus read these, so they must be set before the player reports.
	 */
	private JsonParams playRequest = null;
	
	private CommandHandler.DragParams rendererInfo = null;
	
	/**
	 * The one key-type request waiting for an answer. handleKeyEvent refuses a second while this
	 * is set; sendKeyCode answers it with success, a back press answers it with an error, and
	 * onPause drops it.
	 */
	private JsonParams pendingResult = null;

	private HashMap<String, String> paramsMap = null;
	
	private SettingFragment settingFragment = null;
	
	private DeviceDetailFragment deviceDetailFragment = null;

	private EulaFragment eulaFragment = null;
	
	private PlayerControlFragment p2pCheckFragment = null;
	
	SwipeAndShareView swipeShareView;
	
	private Handler uiHandler = new UrlLoadHandler(this);
	
	SearchTask.Listener resultListener = new BrowserLoadListener(this);
	
	private SearchTask.Listener fetchListener = new BrowserResultListener(this);
	
	private ConnectionManager.StopCallback playerStopCallback = new BrowserStopListener(this);
	
	/**
	 * File names present under /cont/, in the order written; index 0 is the oldest and the list
	 * never grows past 50.
	 */
	private ArrayList<String> cachedContentIds = new ArrayList();
	
	/**
	 * Downloads and device searches still in flight. Their callbacks only act on a task still
	 * listed here, so clearing these lists in finishExecution makes late results be dropped.
	 */
	ArrayList<RequestTask> runningTasks = new ArrayList();
	
	ArrayList<SearchTask> runningDeviceTasks = new ArrayList();
	
	/**
	 * 32 random characters, replaced on each clearCache and hashed into every thumbnail file name,
	 * so a name built before a clear never matches one built after.
	 */
	String cacheKeyPrefix = null;
	
	ArrayList<PendingRequest> pendingRequests = new ArrayList();
	
	private ConnectionManager.StopCallback thumbnailStopCallback = new ThumbnailStopListener(this);
	
	private SwipeAndShareView.SwipeEventListener swipeEventListener = new SwipeEventListener(this);
	
	private View.OnTouchListener touchListener = new WebViewTouchListener(this);

	class ContentCallback implements RequestTask.Callback
	{

		@Override
		public void onComplete(RequestTask task, byte[] result, Object tag) {
			// A result after onPause is ignored; clearCache has already emptied the cache and task
			// lists.
			if (paused)
			{
				return;
			}
			
			// Only a task still in runningTasks is handled; one cancelled or cleared by
			// finishExecution is dropped here without a reply.
			boolean found = false;
			CacheEntry cacheEntry = (CacheEntry) tag;
			for (int idx = 0; idx < runningTasks.size(); idx++)
			{
				if (runningTasks.get(idx).equals(task))
				{
					runningTasks.remove(idx);
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				return;
			}

			String fileName = cacheEntry.fileName;
			// filePath locates the file for writing and fileUrl is the same file as the page
			// reaches it through the httpd root URL.
			String filePath = "/cont/" + fileName;
			String fileUrl = httpdManager.getHttpdRootUrl() + "cont/" + fileName;
			// The server may have stopped while the download ran; then the page gets the same
			// error result as when startRendererWithContent finds the server stopped.
			if (!httpdManager.isRunning())
			{
				HashMap<String, Object> ret = responseBuilder.createThumbnailResult(null, "1000000001", cacheEntry.params);
				reply(null, ret);
				
			}
			else if (result != null)
			{
				// Drop the oldest cached thumbnail once 50 are stored
				if (cachedContentIds.size() >= 50)
				{
					// Appends always go to the end, so index 0 is the oldest: with 50 names
					// stored, the 51st write first deletes the file at index 0, leaving 50 after
					// the add.
					String removeId = cachedContentIds.get(0);
					httpdManager.removeFile("/cont/" + removeId);
					cachedContentIds.remove(0);
				}
				
				// Bytes are written with the native file calls under the httpd root directory, and
				// the name is added to the cache index only after the file is closed.
				int fd = httpdManager.fopen(httpdManager.getRootDir() + filePath, "w+");
				httpdManager.fwrite(fd, result, result.length);
				httpdManager.fclose(fd);
				cachedContentIds.add(fileName);
				
				HashMap<String, Object> ret = responseBuilder.createThumbnailResult(fileUrl, "0000000000", cacheEntry.params);
				reply(null, ret);
				// The connection manager is restarted only once no download is still outstanding.
				if (runningTasks.size() == 0)
				{
					((MOJApplication) getApplication()).getConnectionManager().restart();
				}
			}
			else
			{
				// A null body from the download is answered with a failure result carrying no URL.
				HashMap<String, Object> ret = responseBuilder.createThumbnailResult(null, "3000000005", cacheEntry.params);
				reply(null, ret);
			}
		}
		
	}
	
	/**
	 * After a device search for a thumbnail, starts the download from that device, or answers the
	 * page with an error when the search failed or the player has started meanwhile.
	 */
	class ResultListener implements SearchTask.Listener
	{

		@Override
		public void onResult(SearchTask task, Integer result, String description,
				String appParams, String ip, DeviceDescription devDesc,
				Object requestInfo, Object tag) {
			
			CommandHandler.ContentParams contentParams = (CommandHandler.ContentParams) requestInfo;
			
			CacheEntry cacheEntry = (CacheEntry) tag;
			
			if (paused)
			{
				return;
			}
			
			// The finished search is removed from runningDeviceTasks whether or not it succeeded.
			for (int idx = 0; idx < runningDeviceTasks.size(); idx++)
			{
				if (runningDeviceTasks.get(idx).equals(task))
				{
					runningDeviceTasks.remove(idx);
					break;
				}
			}

			if (result == 1)
			{
				if (!mediaPlayerFragment.isStarted())
				{
				
					String thumbUrl = "http://" + ip + ':' + devDesc.getThumbnailPort() + '/' + ThumbnailUrls.thumbnailKey(contentParams);
					RequestTask requestTask = new RequestTask(getApplicationContext(), 0, null, "0", thumbUrl, tag, new ContentCallback());
					runningTasks.add(requestTask);
					requestTask.execute();
				}
				else
				{
					HashMap<String, Object> ret = responseBuilder.createThumbnailResult(null, "1000000001", cacheEntry.params);
					reply(null, ret);
				}
			}
			else
			{
				HashMap<String, Object> ret = responseBuilder.createThumbnailResult(null, "3000000003", cacheEntry.params);
				reply(null, ret);
			}
		}
	}

	
	private void onLoaded() {
		// Nothing to do once the start page has been requested.
	}

	/**
	 * The player fragment is created once here and stays attached; many methods call isStarted on
	 * it without a null check, and only the navigation methods remove it, just before finish().
	 */
	private void setupMediaPlayerFragment() {
		mediaPlayerFragment = new MediaPlayerFragment();
		mediaPlayerFragment.setPlayerCallback(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.add(R.id.fragment_mediaplayer,
				mediaPlayerFragment);
		ft.commit();
	}


	/**
	 * Fixes text zoom at 100 so the system font size does not rescale the page, appends the app's
	 * suffix to the default user agent, and attaches the client that drives the loading progress
	 * bar.
	 */
	private void setupWebView() {
		webView = (MOJWebView)findViewById(R.id.moj_webview);
		webView.setBackgroundColor(Color.WHITE);
		webView.setFullScreenLayout((FrameLayout)findViewById(R.id.layout_fullscreen));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings settings = webView.getSettings();
		
		settings.setTextZoom(100);
		String userAgent = settings.getUserAgentString();
		userAgent += Utils.getUserAgentSuffix(this);
		settings.setUserAgentString(userAgent);
		ProgressBarWebViewClient client = new BrowserWebViewClient(MOJBrowserActivity.this);
		client.setProgressBar((ProgressBar)findViewById(R.id.moj_webview_loading));
		webView.setWebViewClient(client);

		webViewReleased = false;
	}

	private void removeMediaPlayerFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(mediaPlayerFragment);
		ft.commit();
		mediaPlayerFragment = null;
	}

	/**
	 * Can be called more than once: the WebView is torn down only the first time, and the flag is
	 * set even when webView was already null so result callbacks stop using it.
	 */
	private void releaseWebView() {
		if (!webViewReleased && (webView != null)) {
			webView.stopLoading();
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.destroy();
			webView = null;
		}
		webViewReleased = true;
	}

	/**
	 * Cancels work first so no task writes into the directory being removed, then empties the
	 * cache index and directory and picks a new key prefix so old names cannot match.
	 */
	private void clearCache()
	{	
		finishExecution();
		
		cachedContentIds.clear();
		httpdManager.removeDir("/cont/");
		
		cacheKeyPrefix = Utils.randomAlphanumeric(32);
	}

	/**
	 * Moves to launch step 1 and drops any previous error HTML before the connecting fragment is
	 * shown.
	 */
	private void showConnecting() {
		launchState = 1;
		errorHtml = null;
		P2PCheckExecFragment connFragment = new P2PCheckExecFragment();
		showP2pCheckFragment(connFragment);
	}

	/**
	 * Every connection-check screen goes through here. executePendingTransactions runs the replace
	 * at once, so the fragment is in place before its container becomes visible.
	 */
	private void showP2pCheckFragment(PlayerControlFragment fragment) {
		p2pCheckFragment = fragment;
		p2pCheckFragment.setCallback(this);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_p2pcheck, fragment);
		ft.commit();
		fm.executePendingTransactions();
		FrameLayout layout = (FrameLayout)findViewById(R.id.fragment_p2pcheck);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onCancel: 0 goes to connecting, 1 to the error screen and 2 closes the check.
	 */
	private void advanceLaunchState() {
		switch (launchState) {
		case 0:
			showConnecting();
			break;
		case 1:
			showConnectError();
			break;
		case 2:
			finishP2pCheck();
			break;
		}
	}

	/**
	 * Called from onClose: 1 goes back to the top screen, 2 back to connecting, and 0 has no
	 * earlier step.
	 */
	private void rollbackLaunchState() {
		switch (launchState) {
		case 0:
			break;
		case 1:
			showSearchFragment();
			break;
		case 2:
			showConnecting();
			break;
		}
	}

	/**
	 * Shows error HTML saved by onError if any, else the default connect error string, passed to
	 * the fragment under RESULT_HTML.
	 */
	private void showConnectError() {
		launchState = 2;
		P2PCheckResultFragment errFragment = new P2PCheckResultFragment();
		String html = errorHtml;
		if (html == null) {
			String msg = getResources().getString(
					R.string.error_message_connect_err);
			html = msg;
		}
		Bundle args = new Bundle();
		args.putString("RESULT_HTML", html);
		errFragment.setArguments(args);
		showP2pCheckFragment(errFragment);
	}

	/**
	 * Stops the current connection thread and resets the state to 4 before the check screens open;
	 * finishP2pCheck connects to the selected device again afterwards.
	 */
	private void startP2pCheck() {
		if (deviceConnection != null) {
			connectStartTime = deviceConnection.getLastAttemptTime();
			deviceConnection.requestStop();
		}
		connectState = 4;
		connectResultCode = "0000000000";

		showSearchFragment();
	}

	/**
	 * Calls the page function mojIfOnGetScriptUrl with the script URL under the httpd root, the
	 * file that onResume copies from assets; with root R the argument is "Rmoj/mojIf.js".
	 */
	void loadScriptUrl(String className) {
        String baseUrl = httpdManager.getHttpdRootUrl();
		String scriptUrl = new StringBuilder()
				.append("javascript:mojIfOnGetScriptUrl('")
				.append(baseUrl)
				.append("moj/mojIf.js')")
				.toString();
		webView.loadUrl(scriptUrl);
	}

	private void showSearchFragment() {
		launchState = 0;
		P2pCheckTopFragment fragment = new P2pCheckTopFragment();
        showP2pCheckFragment(fragment);
	}

	/**
	 * Only messages whose _className is "mojIf" are handled. The dispatch result is sent first,
	 * then the same params are checked for app exit (logout or login select), opening an external
	 * browser, or a screen change. A logout shows the loading dialog and logs out every known
	 * device; onConnectResult finishes it with logoutPending set.
	 */
	void handleScriptMessage(String message) {
		JsonParams params = new JsonParams(message);
		
		String className = params.get("_className");
		HashMap<String, Object> result = null;
		if ("mojIf".equals(className)) {
			result = responseBuilder.dispatch(params);
		}
		if (result != null) {
			reply(null, result);
		}

		if ("mojIf".equals(className)) {
			if (responseBuilder.isAppExit(params)) {
				if (responseBuilder.isLogout(params)) {
					logoutPending = true;
					loadingDialog.show();
					ArrayList<DeviceEntry> deviceEntries = ((MOJApplication)getApplication()).getDeviceEntries();
					for (int cnt = 0; cnt < deviceEntries.size(); ++cnt)
					{
						logoutDeviceIds.add(deviceEntries.get(cnt).deviceInfo.getDeviceId());
					}
					logoutDevices(logoutDeviceIds, "LOGOUT");
				}
				else {
					openLoginSelect();
				}
			}
			else if (responseBuilder.isOpenWebBrowser(params) && responseBuilder.getWebUrl() != null) {
				openExternalUrl(responseBuilder.getWebUrl());
			}
			else if (responseBuilder.isShowScreen(params)) {
				String screenType = responseBuilder.getScreenType();
				handleScreenAction(screenType);
			}
		}
	}

	/**
	 * Clears stored user, device and settings data, then sends the app-exit success before
	 * openLoginSelect releases the WebView; reply needs a live webView, so the order matters.
	 */
	private void resetAppAndLogin() {
		((MOJApplication)getApplication()).clearUserInfo();
		((MOJApplication)getApplication()).clearDeviceInfo();
		((MOJApplication) getApplication()).clearSettings();
		((MOJApplication) getApplication()).setBrowserActive(false);
		
		HashMap<String, Object> result = responseBuilder.buildAppExitSuccess();
		reply(null, result);
		
		openLoginSelect();
	}

	private void openExternalUrl(String targetUrl) {
		Intent intent = Utils.createViewIntent(targetUrl);
		startActivity(intent);
	}

	/**
	 * Hides the WebView and shows the error panel with the message; the OK listener is set again
	 * on each call.
	 */
	final void showConnectionError(String errorMsg) {
		findViewById(R.id.connect_err).setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

		connectErrorText = (TextView)findViewById(R.id.connect_err_text);
		connectErrorText.setText(errorMsg);

		connectErrorOkButton = (TextView)findViewById(R.id.connent_err_ok_button);
		connectErrorOkButton.setOnClickListener(new ConnectErrorOkListener(this));
	}

	/**
	 * Screen types not listed here are ignored.
	 */
	private void handleScreenAction(String screenAction) {

		if ("induction".equals(screenAction)) {
			openLoginSelect();
		}
		else if ("dev_select".equals(screenAction)) {
			openDeviceSelect();
		}
		else if ("dev_regist".equals(screenAction)) {
			openDeviceRegist();
		}
		else if ("p2p_check".equals(screenAction)) {
			startP2pCheck();
		}
	}

	/**
	 * Cancels DTCP thumbnail work and every search and download, clears both lists, and answers
	 * each queued thumbnail request in order with an error result, so the page gets an answer for
	 * every request it made.
	 */
	public void finishExecution() {
		((MOJApplication) getApplication()).getDlnaManager().cancelDtcpThumbnail();
		for (int idx = 0; idx < runningDeviceTasks.size(); idx++)
		{
			runningDeviceTasks.get(idx).cancel();
		}
		runningDeviceTasks.clear();
		for (int idx = 0; idx < runningTasks.size(); idx++)
		{
			runningTasks.get(idx).cancel();
		}
		runningTasks.clear();

		// Answer every queued thumbnail request with an error
		while (pendingRequests.size() > 0)
		{
			PendingRequest request = pendingRequests.get(0);
			pendingRequests.remove(0);
			HashMap<String, Object> result = responseBuilder.createThumbnailResult(null, "3000000006", request.params);
			reply(null, result);
		}

	}

	/**
	 * Runs when the EULA is dismissed: removes the EULA fragment, shows the WebView again and
	 * sends the EULA result to the page.
	 */
	public void startDtcpInit() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(eulaFragment);
		transaction.commit();
		findViewById(R.id.moj_webview).setVisibility(View.VISIBLE);
		FrameLayout layout = (FrameLayout) findViewById(R.id.fragment_eula);
		layout.setVisibility(View.GONE);
		eulaFragment = null;

		HashMap<String, Object> result = responseBuilder.buildEulaResult();
		reply(null, result);
	}


	/**
	 * Hides the check screens, tells the page it succeeded and reconnects to the selected device;
	 * connectDevice stops any earlier thread first.
	 */
	public void finishP2pCheck() {
		FrameLayout layout = (FrameLayout)findViewById(R.id.fragment_p2pcheck);
		layout.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		HashMap<String, Object> result = responseBuilder.buildSuccess();
		reply(null, result);

		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
		if (deviceEntry != null) {
			connectDevice(deviceEntry);
		}

		p2pCheckFragment = null;
		errorHtml = null;
	}

	/**
	 * Does nothing unless the player has started; retries on the connection are cancelled before
	 * the player is marked stopped.
	 */
	public void stopMediaPlayback() {
		if (!mediaPlayerFragment.isStarted()) {
			return;
		}

		if (deviceConnection != null) {
			deviceConnection.cancelRetry();
		}

		mediaPlayerFragment.markStopped();
	}
	
	/**
	 * Removes the settings fragment, shows the WebView again and answers the page's setting-screen
	 * request.
	 */
	public void hideSetting() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(settingFragment);
		transaction.commit();
		findViewById(R.id.moj_webview).setVisibility(View.VISIBLE);
        FrameLayout layout = (FrameLayout) findViewById(R.id.fragment_setting);
        layout.setVisibility(View.GONE);
        settingFragment = null;

		HashMap<String, Object> result = responseBuilder.buildSettingScreenResult();
		reply(null, result);
	}
	
	public String getHostAddress() {
		return ((MOJApplication)getApplication()).getHostAddress();
	}
	
	/**
	 * Each navigation method removes the player fragment and releases the WebView before starting
	 * the next activity and finishing, so no later reply can reach the page.
	 */
	public void openDeviceRegist() {
		removeMediaPlayerFragment();
		releaseWebView();

		Intent intent = new Intent(this, DeviceRegistActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens device selection with NOLOGIN false, while openLoginSelect passes true.
	 */
	public void openDeviceSelect() {
		removeMediaPlayerFragment();
		releaseWebView();	

		Intent intent = new Intent(this, DeviceSelectOnLoginActivity.class);
		intent.putExtra("NOLOGIN", false);
		startActivity(intent);
		finish();
	}
	
	public void openLogin() {
		removeMediaPlayerFragment();
		releaseWebView();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void openLoginSelect() {
		removeMediaPlayerFragment();
		releaseWebView();
		Intent intent = new Intent(this, LoginSelectActivity.class);
		intent.putExtra("NOLOGIN", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * A second call while the EULA is shown does nothing. The local variable shadows the field,
	 * which is set last.
	 */
	public void showEula() {
		
		if (eulaFragment != null)
		{
			return;
		}
		
		EulaFragment eulaFragment = new EulaFragment();
		eulaFragment.setCallback(this);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.fragment_eula, eulaFragment);
		trans.commit();
		FrameLayout layout = (FrameLayout)findViewById(R.id.fragment_eula);
		layout.setVisibility(View.VISIBLE);
		findViewById(R.id.moj_webview).setVisibility(View.GONE);
		this.eulaFragment = eulaFragment;
	}
	
	public void sendLocaleToServer() {
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
		String remoteAddr = getHostAddress();
		String path = deviceEntry.deviceInfo.getControlPath();
		String port = deviceEntry.deviceInfo.getControlPort();

		if (path != null && port != null){
			StringBuilder sb = new StringBuilder();
		sb.append("http://")
			.append(remoteAddr)
			.append(':')
			.append(port)
			.append(path);
		remoteAddr = sb.toString();
		}
	
	}
	
	/**
	 * Clears stored user, device and settings data, cancels the notification posted under the
	 * app-name id and answers the page before going to login select.
	 */
	public void resetAfterDisconnect() {
		((MOJApplication)getApplication()).clearUserInfo();
		((MOJApplication)getApplication()).clearDeviceInfo();
		((MOJApplication) getApplication()).clearSettings();
		((MOJApplication) getApplication()).setBrowserActive(false);
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		HashMap<String, Object> result = responseBuilder.buildSettingScreenResult();
		reply(null, result);

		openLoginSelect();
	}
	
	/**
	 * Used in no-login mode: only user data is cleared, so devices and settings stay stored.
	 */
	public void resetAndOpenLogin()
	{
		((MOJApplication)getApplication()).clearUserInfo();

		HashMap<String, Object> result = responseBuilder.buildSettingScreenResult();
		reply(null, result);

		openLoginSelect();
	}
	
	/**
	 * A second call while settings are open does nothing; the local fragment shadows the field
	 * until the last line.
	 */
	public void showSettingFragment() {
		if(settingFragment != null) {
			return;
		}
		SettingFragment settingFragment = new SettingFragment();
		settingFragment.setUserName(((MOJApplication)getApplication()).getUserName());
		settingFragment.setListener(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_setting, settingFragment);
		transaction.commit();
		FrameLayout layout = (FrameLayout)findViewById(R.id.fragment_setting);
		layout.setVisibility(View.VISIBLE);
		findViewById(R.id.moj_webview).setVisibility(View.GONE);
		this.settingFragment = settingFragment;
	}
	
	/**
	 * Fills the swipe view with the renderer name (or null), control type, icon and the page
	 * params, then shows it; returns null so no answer is sent now.
	 */
	@Override
	public HashMap<String, Object> startDragWithParams(CommandHandler.DragParams drag,
			JsonParams params) {
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getRenderer();
		if (deviceEntry != null) {
			swipeShareView.setRendererFriendlyName(deviceEntry.deviceInfo.getFriendlyName());
		}
		else
		{
			swipeShareView.setRendererFriendlyName(null);
		}
		swipeShareView.setCtrlType(Integer.valueOf(drag.ctrlType));
		swipeShareView.setIconUrl(drag.iconUrl);
		swipeShareView.setExtraParam(params);
		swipeShareView.show();
		return null;
	}

	@Override
	public HashMap<String, Object> startPlayerWithDrag(CommandHandler.ContentParams request,
			CommandHandler.DragParams drag, JsonParams params) {
		
		// Answers null while paused, so the page gets no result at all.
		if (paused)
		{
			return null;
		}
		
		// Playback is refused with finishPlayer(false, -1) when there is no connection, the player
		// already runs, or the playback controller is active.
		if (deviceConnection == null || mediaPlayerFragment.isStarted() || ((MOJApplication) getApplication()).getPlaybackController().isActive()) {
			HashMap<String, Object> ret = responseBuilder.finishPlayer(false, -1);
			return ret;
		}

		// When the page asks for a device other than the one connected, the connection is switched
		// to that device first; an unknown id or a device without a uuid is refused.
		if (!deviceConnection.getRemoteId().equals(params.get("deviceId16"))) {
			DeviceEntry deviceEntry = ((MOJApplication)getApplication()).findDevice(params.get("deviceId16"));
			String device = deviceEntry != null ? deviceEntry.deviceInfo.getUuid() : null;
			if (device == null) {
				HashMap<String, Object> ret = responseBuilder.finishPlayer(false, -1);
				return ret;
			}
				
			connectDevice(deviceEntry);
		}

		// connectDevice stores the selected device, so after a switch this is the newly requested
		// one.
		DeviceEntry deviceEntry = ((MOJApplication) getApplicationContext()).getSelectedDevice();

		DeviceEntry renderEntry = ((MOJApplication)getApplication()).getRenderer();
		String rendererId = null;
		if (renderEntry != null) {
			rendererId = renderEntry.deviceInfo.getFriendlyName();
		}
		playRequest = params;
		rendererInfo = drag;
		mediaPlayerFragment.resetState();
	
		String friendlyName = deviceEntry.deviceInfo.getFriendlyName();
		mediaPlayerFragment.setRendererName(friendlyName);
		
		mediaPlayerFragment.setJsonParams(params);
		mediaPlayerFragment.bindMediaItem(getApplicationContext(), request);
		// Without drag parameters the renderer gets control type 0 and no icon.
		if (drag == null) {
			mediaPlayerFragment.setRendererInfo(rendererId, 0, null);
		}
		else {
			mediaPlayerFragment.setRendererInfo(rendererId, Integer.valueOf(drag.ctrlType), drag.iconUrl);
		}

		mediaPlayerFragment.setQualityList(deviceEntry.deviceInfo.parseHomeEncQualities());
		mediaPlayerFragment.setAudioList(deviceEntry.deviceInfo.parseInetEncQualities());
		mediaPlayerFragment.setNativeAudioName(deviceEntry.getHomeQuality());
		mediaPlayerFragment.setSelectedSubtitle(deviceEntry.getInetQuality());

		// After playback starts the player container replaces the WebView, and the stop callback
		// is pointed at the player; null is returned because the result arrives later through
		// onPlaybackResult.
		mediaPlayerFragment.startPlayback();
		FrameLayout layout = (FrameLayout)findViewById(R.id.fragment_mediaplayer);
		layout.setVisibility(View.VISIBLE);
		findViewById(R.id.moj_webview).setVisibility(View.GONE);

		((MOJApplication) getApplication()).getConnectionManager().setStopCallback(playerStopCallback);
		return null;
	}
	
	@Override
	protected void onResult(int eventType, String deviceUdn, String resultCode,
			String playResult, Integer activationStatus, final ArrayList<DeviceRecord> devices,
			String requestId, ArrayList<String> deviceUdns) {
		// A result tagged "-1" shows the error screen on failure; on success it posts the first
		// known device's uuid to uiHandler, and falls through only when there are no device
		// entries.
		if (requestId != null && "-1".equals(requestId))
		{
			if (eventType != 1) {
				if (resultCode != null) {
					showConnectionError(resultCode);
				}
				else
				{
					String msg = getResources().getString(R.string.error_message_connect_err);
					showConnectionError(msg);
				}
				return;
			}
			
			ArrayList<DeviceEntry> deviceList = ((MOJApplication) getApplication()).getDeviceEntries();
			
			if (deviceList != null && deviceList.size() > 0)
			{
				Message message = Message.obtain();
				message.obj = deviceList.get(0).deviceInfo.getUuid();
				uiHandler.sendMessage(message);
				return;
			}
		}
		if (webViewReleased) {
			return;
		}
		// On success the returned devices and names are handed to the connection manager. A
		// pending reload login connects again; otherwise the start or push page is loaded, the
		// browser is marked active and the connection thread starts.
		if (eventType == 1) {

			((MOJApplication)getApplication()).getConnectionManager().setPendingItems(devices);
			((MOJApplication)getApplication()).getConnectionManager().setPendingNames(deviceUdns);
			
			if (loginRequested && !ResumePointUploader.isUploading() && ((MOJApplication)getApplication()).getSelectedDevice() != null) {
				String ip = ((MOJApplication)getApplication()).getHostAddress();
				String path = ((MOJApplication)getApplication()).getSelectedDevice().deviceInfo.getRsregPort();
				String port = ((MOJApplication)getApplication()).getSelectedDevice().deviceInfo.getDtcpPortHome();
				startConnect(noLogin, ip, path, port, null);
				return;
			}
			DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
			
			if (deviceEntry == null) {
				openDeviceRegist();
				return;
			}
			
			// The push URL gets the one-time key appended, e.g. "P" and key "K" give
			// "P&onetimekey=K".
			if (pushLaunch)
			{
				String token = ((MOJApplication)getApplication()).getOneTimeKey();
				pushUrl += "&onetimekey=" + token;
				webView.loadUrl(pushUrl);
			}
			else
			{
				// For start URL base B and device id D the page loads "B&id=" followed by
				// Utils.sha1Hex(D), the same id suffix used in onCreate.
				startUrl = ((MOJApplication)getApplication()).getStartUrlBase() + "&id=" + Utils.sha1Hex(deviceEntry.deviceInfo.getDeviceId());
				webView.loadUrl(startUrl);
			}
			
			((MOJApplication) getApplication()).setBrowserActive(true);
			
			((MOJApplication)getApplication()).getConnectionManager().restart();
			
			startConnection(deviceEntry);
			
			this.onLoaded();
			
		} else {
			// Before any page was loaded the failure goes to the native error screen; after that
			// the page itself gets a reload error.
			if (startUrl == null) {
				if (resultCode != null) {
					showConnectionError(resultCode);
				}
				else
				{
					String msg = getResources().getString(R.string.error_message_connect_err);
					showConnectionError(msg);
				}
			}
			else {
				HashMap<String, Object> result = responseBuilder.buildReloadError();
				reply(null, result);
			}
		}
	}

	@Override
	protected void onResult(int eventType, final String errorTitle,
			String errorMessage, ArrayList<DeviceRecord> serverEntries) {
		// On success, every server entry whose name differs from the last selected device's id is
		// collected; for entries A and B with A selected, only B is logged out. With
		// reconnectPending set, onConnectResult then marks login and checks the connection.
		if (eventType == 1) {
			String udn = ((MOJApplication)getApplication()).getLastSelectedDevice().deviceInfo.getDeviceId();
			if (serverEntries.size() > 0) {
				ArrayList<String> ids = new ArrayList();
				for (int idx = 0; idx < serverEntries.size(); idx++)
				{
					if (!udn.equals(serverEntries.get(idx).deviceName))
					{
						ids.add(serverEntries.get(idx).deviceName);
					}
				}
				
				// Log out the other devices before connecting again
				if (ids.size() > 0)
				{
					reconnectPending = true;
					logoutDevices(ids, null);
					return;
				}
			}
			
			((MOJApplication)getApplication()).setLoggedIn(true);
			
			checkConnection(this);
		} else {
			String msg = getResources().getString(R.string.error_message_connect_err);
			showConnectionError(msg);
		}
	}
	
	
	/**
	 * On success stores the returned entries as pending items and posts the first known device's
	 * uuid to uiHandler; on failure shows the given message or the default one.
	 */
	@Override
	protected void onResult(int eventType, final String errorTitle,
			String errorMessage, ArrayList<DeviceRecord> serverEntries, String deviceSecret) {
		if (eventType == 1) {

			((MOJApplication)getApplication()).getConnectionManager().setPendingItems(serverEntries);

            ArrayList<DeviceEntry> deviceList = ((MOJApplication) getApplication()).getDeviceEntries();
            
			if (deviceList != null && deviceList.size() > 0)
			{
				Message message = Message.obtain();
				message.obj = deviceList.get(0).deviceInfo.getUuid();
				uiHandler.sendMessage(message);
			}
		} else {
			if (errorMessage != null)
			{
				showConnectionError(errorMessage);
			}
			else
			{
				String msg = getResources().getString(R.string.error_message_connect_err);
				showConnectionError(msg);
			}
		}
	}

	/**
	 * One is created per ConnectionThread. Each status message updates connectState and
	 * connectResultCode; a started player gets the change, otherwise the page gets a status
	 * result, skipped when the state has no name.
	 */
	private class StatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ConnectionThread.StatusInfo info = (ConnectionThread.StatusInfo) msg.obj;
			connectState = info.getStatus();
			connectResultCode = info.getMessage();

			switch (connectState) {
			case 1:
				DebugLog.logWithContext(selfActivity, TAG, "STATUS_CONNECTED_HOME");
				break;
			case 2:
				DebugLog.logWithContext(selfActivity, TAG, "STATUS_CONNECTING_INET");
				break;
			case 3:
				DebugLog.logWithContext(selfActivity, TAG, "STATUS_CONNECTED_INET");
				break;
			case 4:
				DebugLog.logWithContext(selfActivity, TAG, "STATUS_DISCONNECT");
				break;
			default:
				break;
			}

			if (mediaPlayerFragment.isStarted()) {
				mediaPlayerFragment.onPlayerStateChanged(connectState, connectResultCode);
			} else {
				if (responseBuilder != null) {
					String status = getConnectStateName(connectState);
					String code = connectResultCode;
                    if (status != null) {
						HashMap<String, Object> result = responseBuilder.buildStatusResult("success",
								status, code);
						reply(null, result);
					}
				}
			}
		}
	}
	
	/**
	 * Maps the states 1 to 4 to the names sent to the page; any other value gives null, which
	 * callers treat as not reportable.
	 */
	public String getConnectStateName(int state) {
		String result = null;
		switch (state) {
		case 1:
			result = "connected_home";
			break;
		case 2:
			result = "connecting_p2p";
			break;
		case 3:
			result = "connected_inet";
			break;
		case 4:
			result = "disconnect";
			break;
		default:
			break;
		}
		
		return result;
	}

	/**
	 * Always replaces the connection: the old thread is stopped with its attempt time kept, the
	 * state is reset to 4, the device is stored as selected, and a new thread starts from that
	 * state.
	 */
	public void connectDevice(DeviceEntry device) {
		if (deviceConnection != null) {
			connectStartTime = deviceConnection.getLastAttemptTime();
			deviceConnection.requestStop();
		}
		connectState = 4;
		connectResultCode = "0000000000";
        DebugLog.logWithContext(this, TAG, "ControlledDevice: " + device.deviceInfo.getFriendlyName());
        ((MOJApplication) getApplication()).setSelectedDevice(device);
		((MOJApplication) getApplication()).updateDevice(device);
		deviceConnection = new ConnectionThread(getApplicationContext(),
				new StatusHandler(), device.deviceInfo.getUuid(), device.deviceInfo.getDeviceId());
		deviceConnection.startConnect(connectState,
				connectResultCode, connectStartTime);
	}

	/**
	 * Unlike connectDevice this keeps an existing thread and only starts one when none is running,
	 * so repeated result callbacks do not restart the connection.
	 */
	public void startConnection(DeviceEntry device) {
		if (deviceConnection != null) {
			return;
		}
        DebugLog.logWithContext(this, TAG, "ControlledDevice: " + device.deviceInfo.getFriendlyName());
        ((MOJApplication) getApplication()).setSelectedDevice(device);
		((MOJApplication) getApplication()).updateDevice(device);
		deviceConnection = new ConnectionThread(getApplicationContext(),
				new StatusHandler(), device.deviceInfo.getUuid(), device.deviceInfo.getDeviceId());
		deviceConnection.startConnect(connectState,
				connectResultCode, connectStartTime);
	}


	@Override
	public HashMap<String, Object> startRendererWithContent(CommandHandler.ContentParams request,
			JsonParams tag) {
		
		// For contentId c1 and thumbnail key k, key is "c1-k" and fileName is the sha1Hex of
		// prefix "-c1-k", then "-c1-k.jpg", so the random prefix changes the name after each
		// clearCache.
		String key = request.contentId + "-" + ThumbnailUrls.thumbnailKey(request);
		
		String fileName = Utils.sha1Hex(cacheKeyPrefix + '-' + key) + "-" + key + ".jpg";
		
		String fileUrl = httpdManager.getHttpdRootUrl() + "cont/" + fileName;
		
		HashMap<String, Object> result;
		
		if (paused)
		{
			return null;
		}
		
		if (!httpdManager.isRunning())
		{	
			result = responseBuilder.createThumbnailResult(null, "1000000001", tag);
			return result;
		}
		
		// A cached file is returned at once, even while the player or playback controller is busy,
		// since those checks come after this one.
		for (int idx = 0; idx < cachedContentIds.size(); idx++)
		{
			if (cachedContentIds.get(idx).equals(fileName))
			{
				result = responseBuilder.createThumbnailResult(fileUrl, "0000000000", tag);
				return result;				
			}
		}
		
		if (mediaPlayerFragment.isStarted()) {
			result = responseBuilder.createThumbnailResult(null, "1000000001", tag);
			return result;
		}

		
		if (((MOJApplication) getApplication()).getPlaybackController().isActive()) {
			HashMap<String, Object> ret = responseBuilder.createThumbnailResult(null, "1000000001", tag);
			return ret;
		}
		
		// The target device comes from deviceId16 in the page params; an unknown id gets its own
		// error result.
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).findDevice(tag.get("deviceId16"));
		if (deviceEntry == null) {
			result = responseBuilder.createThumbnailResult(null, "1000000002", tag);
			return result;			
		}
		
		// Recorded and channel content need the MC_RECTHM capability and tuner content MC_BCTHM;
		// other source types skip the check.
		if (request.contentSourceType.equals("rec") || request.contentSourceType.equals("channel"))
		{
			if (!deviceEntry.deviceInfo.hasDeviceCap("MC_RECTHM"))
			{
				result = responseBuilder.createThumbnailResult(null, "3500000001", tag);
				return result;
			}
		}
		else if (request.contentSourceType.equals("tuner"))
		{
			if (!deviceEntry.deviceInfo.hasDeviceCap("MC_BCTHM"))
			{
				result = responseBuilder.createThumbnailResult(null, "3500000001", tag);
				return result;
			}
		}

		// The request is queued and the thumbnail stop callback is registered; null is returned
		// because the page gets its answer later.
		pendingRequests.add(new PendingRequest(request, tag));
		
		((MOJApplication) getApplication()).getConnectionManager().setStopCallback(thumbnailStopCallback);


		return null;
	}


	/**
	 * Needs the MC_RP capability and a known control port and path; the time from the DLNA manager
	 * is turned into whole seconds, e.g. 90500 ms gives "90" because the division truncates.
	 */
	public String getResumePoint(String contentId) {
		
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
		if (deviceEntry.deviceInfo.hasDeviceCap("MC_RP")) {
			String remoteAddr = getHostAddress();
			String epath = deviceEntry.deviceInfo.getControlPath();
			String port = deviceEntry.deviceInfo.getControlPort();
			if (epath != null && port != null)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("http://")
					.append(remoteAddr)
					.append(':')
					.append(port)
					.append(epath);
				remoteAddr = sb.toString();
				
				String resumePoint = ((MOJApplication) getApplication()).getDlnaManager().getDmpResumePoint(remoteAddr, contentId);
				// A content with no stored resume point gives null, and then playback starts at 0.
				if (resumePoint == null) {
					return null;
				}
				
				long seconds = Utils.parseTimeToMillis(resumePoint) / 1000;
				
				return String.valueOf(seconds);
			}
		}
		
		return null;
	}


	/**
	 * Logs out every known device after the user confirms; onConnectResult with neither flag set
	 * then finishes it.
	 */
	@Override
	public void onLogoutConfirmed() {
		loadingDialog.show();
		

		ArrayList<DeviceEntry> deviceEntries = ((MOJApplication)getApplication()).getDeviceEntries();
		for (int cnt = 0; cnt < deviceEntries.size(); ++cnt)
		{
			logoutDeviceIds.add(deviceEntries.get(cnt).deviceInfo.getDeviceId());
		}
		
		logoutDevices(logoutDeviceIds, "LOGOUT");
	}

	@Override
	public void onConnectResult(int eventType, String errorCode,
			String resultCode) {
		// The reconnect flow started by onResult(int, String, String, ArrayList) ends here: on
		// success the login is marked and the connection checked again.
		if (reconnectPending)
		{
			reconnectPending = false;
			if (eventType == 1) {
				((MOJApplication)getApplication()).setLoggedIn(true);
				
				checkConnection(this);
			}
			else
			{
				showConnectionError(getResources().getString(R.string.error_message_connect_err));
			}
		}
		else
		{
			// Every logout result clears the id list and the loading dialog. An app-exit logout
			// resets and leaves on success or reports an exit error; any other logout leaves
			// through resetAfterDisconnect or shows an alert.
			logoutDeviceIds.clear();
			loadingDialog.dismiss();
			if (logoutPending) {
				if (eventType == 1) {
					resetAppAndLogin();
				}
				else {
					HashMap<String, Object> result = responseBuilder.buildAppExitError();
					reply(null, result);
					alertBuilder = new AlertDialog.Builder(this);
					alertBuilder.setPositiveButton(getResources().getString(R.string.ok), new LogoutErrorOkListener(this));
					alertBuilder.setMessage(getString(R.string.error_message_connect_err));
					alertBuilder.show();
				}
				logoutPending = false;
			}
			else {
				if (eventType == 1) {
					resetAfterDisconnect();
				}
				else {
					alertBuilder = new AlertDialog.Builder(this);
					alertBuilder.setPositiveButton(getResources().getString(R.string.ok), new ResultPoster(this));
					alertBuilder.setMessage(getString(R.string.error_message_delete_pairing));
					alertBuilder.show();
				}
			}
		}
	}

	/**
	 * On success the returned device id is stored as the notification token.
	 */
	@Override
	public void onResult(int eventType, String resultCode,
			String resultMsg, String deviceId) {
		
		if (eventType == 1)
		{
			((MOJApplication)getApplication()).setNotificationToken(deviceId);
		}
	}
	
	@Override
	public void onConnectResult(boolean success,
			String resultCode, String resultMsg, String appInfo) {

		if (webViewReleased) {
			return;
		}
		// With a pending device list, only a success advances it; a failure leaves the head in
		// place and nothing else happens.
		if (pendingDevices != null)
		{
			if (pendingDevices.size() == 0)
			{
				return;
			}
			
			if (success)
			{
				pendingDevices.remove(0);
				if (pendingDevices.size() != 0)
				{
					Message message = Message.obtain();
					message.obj = pendingDevices.get(0).deviceInfo.getUuid();
					uiHandler.sendMessage(message);
				}
				else
				{
					DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
					
					if (deviceEntry == null) {
						openDeviceRegist();
						return;
					}					
					String openUrl = ((MOJApplication)getApplication()).getStartUrlBase() + "&id=" + Utils.sha1Hex(deviceEntry.deviceInfo.getDeviceId());
					startUrl = openUrl;
					webView.loadUrl(openUrl);
					
					((MOJApplication) getApplication()).setBrowserActive(true);
					
					((MOJApplication) getApplication()).getConnectionManager().restart();
					
					startConnection(deviceEntry);

					if (!noLogin)
					{
						this.onLoaded();
					}
				}
			}
		}
		else if (success) {
			// Without a pending list, a success stores the app info and today's date on the
			// selected device, saves it and then loads the start page and starts the connection.
			DeviceEntry tempDevice = ((MOJApplication)getApplication()).getSelectedDevice();
			tempDevice.setAppInfo(appInfo);
			tempDevice.setLastAccessDate(Utils.formatToday());
			((MOJApplication)getApplication()).updateDevice(tempDevice);
			((MOJApplication)getApplication()).saveDevice(tempDevice);
			String openUrl = ((MOJApplication)getApplication()).getStartUrlBase() + "&id=" + Utils.sha1Hex(tempDevice.deviceInfo.getDeviceId());
			startUrl = openUrl;

			((MOJApplication) getApplication()).setBrowserActive(true);
			webView.loadUrl(openUrl);
			((MOJApplication) getApplication()).setBrowserActive(true);
			((MOJApplication) getApplication()).getConnectionManager().restart();

			startConnection(tempDevice);
		} else {
			HashMap<String, Object> result = responseBuilder.buildReloadError();
			reply(null, result);
		}
		
	}
	
	
	/**
	 * Result of the connection check run from onResume. No-login mode reloads the page and
	 * connects when setup is complete, or restarts DTCP when it is not. Login mode logs in again
	 * when no page was loaded or a push launch is pending, otherwise reloads and connects. A
	 * failure shows the error screen.
	 */
	@Override
	public void onResult(boolean success, String errorCode) {
		if (webViewReleased) {
			return;
		}

		if (success) {
			noLogin = ((MOJApplication)getApplication()).isNoLoginMode();
			if (noLogin)
			{
				if (((MOJApplication) getApplication()).isSetupCompleted())
				{
					
					// Without a start URL, no-login mode hands over to onDtcpReady instead of
					// loading a page.
					if (startUrl == null)
					{
						onDtcpReady();						
						return;
					}
					
					DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
					
					if (deviceEntry == null) {
						openLoginSelect();
						return;
					}
					
					// A running player keeps the page from reloading underneath it; the connection
					// still starts.
					if (!mediaPlayerFragment.isStarted())
					{
						webView.loadUrl(startUrl);

						((MOJApplication) getApplication()).getConnectionManager().restart();
						((MOJApplication) getApplication()).setBrowserActive(true);
					}
					
					startConnection(deviceEntry);
					
					if (mediaPlayerFragment.isStarted())
					{
						// startConnection guarantees a thread here, and resending the status gives
						// the running player the current state.
						deviceConnection.resendStatus();
					}
					
				}
				else
				{
					restartDtcp();					
				}				
			}
			else
			{
				((MOJApplication)getApplication()).setLoggedIn(true);
				if (startUrl == null || pushLaunch) {
					String username = ((MOJApplication) getApplication()).getUserName();
					String password = ((MOJApplication) getApplication()).getPassword();
					if (username == null || password == null || "".equals(username) || "".equals(password)) {
						//未設定の場合
						openLoginSelect();						
						return;
					} else {
						//自動ログインを行う
						login(username, password, null);
					}
					return;
				}
				DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
				if (deviceEntry == null) {
					openDeviceRegist();
					return;
				}
				if (!mediaPlayerFragment.isStarted()) {
					webView.loadUrl(startUrl);
					((MOJApplication) getApplication()).getConnectionManager().restart();
					((MOJApplication)getApplication()).setBrowserActive(true);
				}
				startConnection(deviceEntry);
				this.onLoaded();
				if (!mediaPlayerFragment.isStarted())
				{
					return;
				}
				else
				{
					deviceConnection.resendStatus();
					return;
				}
			}
		} else {
			if (errorCode != null) {
				showConnectionError(errorCode);
			} else {
				String msg = getResources().getString(R.string.error_message_connect_err);
				showConnectionError(msg);
			}
		}
	}

	@Override
	public void onDisconnectRequest() {
		if (deviceConnection != null) {
			deviceConnection.cancelRetry();
		}
	}

	
	/**
	 * Only code 1 answers the waiting key-type request, and the request is cleared before the
	 * reply is sent.
	 */
	@Override
	public void sendKeyCode(int errorCode) {
		if (errorCode == 1)
		{
			if (pendingResult != null)
			{
				HashMap<String, Object> result = responseBuilder.buildKeyTypeSuccess(1, pendingResult);
				pendingResult = null;
				reply(null, result);
			}
		}
	}


	/**
	 * Progress goes to the callback function named in the drag parameters of the current playback.
	 */
	@Override
	public void onPlaybackProgress(int action, int playPoint,
			int ctrlType) {
		HashMap<String, Object> result = responseBuilder.buildPlayPointResult(playRequest, action, playPoint, ctrlType);
		reply(rendererInfo.callbackFunction, result);
	}


	@Override
	public void onPlaybackStatus(boolean success, int playPoint) {
		HashMap<String, Object> result = responseBuilder.buildSeekResult(playRequest, success, playPoint);
		// The seek result is only sent when the page supplied a playResultCallback.
		if (playRequest.get("playResultCallback") != null) {
			reply(playRequest.get("playResultCallback"), result);
		}
	}


	@Override
	public void onPlaybackResult(boolean success, int errorCode) {
		reply(null, responseBuilder.finishPlayer(success, errorCode));
	}


	/**
	 * Handle 1 takes ownership of the request and returns true; it returns false when one is
	 * already waiting or for any other handle.
	 */
	@Override
	public boolean handleKeyEvent(int handle, JsonParams tag) {
		switch (handle)
		{
		case 1:
			if (pendingResult != null)
			{
				return false;
			}
			pendingResult = tag;
			return true;
		}
		
		return false;
	}


	@Override
	public void onBackPressed() {
		// The first match in this order handles Back: running player, settings, device detail,
		// EULA, connection check, then a waiting key request, which is answered with an error.
		// Only when none applies does the activity handle it.
		DebugLog.logError(TAG, "onBackPressed()");
		
		if (mediaPlayerFragment.isStarted())
		{
			stopMediaPlayback();
			return;
		}
		else if (settingFragment != null)
		{
			settingFragment.handleBack();
			return;
		}
		else if (deviceDetailFragment != null)
		{
			deviceDetailFragment.notifyRendererSelected();
			return;
		}
		else if (eulaFragment != null)
		{
			eulaFragment.dismissPrivacyPolicy();
			return;
		}
		else if (p2pCheckFragment != null)
		{
			finishP2pCheck();
			return;
		}
		else if (pendingResult != null)
		{
			//失敗返信用
			HashMap<String, Object> result = responseBuilder.buildKeyTypeError(1, pendingResult);
			pendingResult = null;
			reply(null, result);
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		DebugLog.logInfo(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mojbrowser);
		
		swipeShareView = (SwipeAndShareView)findViewById(R.id.swipe_and_share_view_on_browser);
		
        Intent intent = getIntent();
        // A push launch uses the extra URL as it is; otherwise the selected device's hashed id is
        // appended to the start URL.
        startUrl = intent.getStringExtra("EXTRA_URL");

		pushLaunch = intent.getBooleanExtra("PUSH", false);
		
		if (pushLaunch) {
			pushUrl = startUrl;
		}

		loadingDialog = new LoadingDialog(this);
		
		logoutDialog = new LogoutDialog();

		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
		if (deviceEntry != null && startUrl != null && !pushLaunch) {
			startUrl += "&id=" + Utils.sha1Hex(deviceEntry.deviceInfo.getDeviceId());
		}

		connectState = intent.getIntExtra(
				"EXTRA_INITIAL_CONNECT_STATE", 4);
		connectResultCode = "0000000000";

		// アプリデータディレクトリにファイルを保存できる状態にする
        httpdManager.init(getApplicationContext(), "/httpd");
        // The httpd manager is set up first, and the handler is created before the WebView and
        // player fragment.
        responseBuilder = new CommandHandler(this, this, this);
        ResumePointUploader.setContext(getApplicationContext());
        
        setupWebView();

        setupMediaPlayerFragment();
        
        swipeShareView = (SwipeAndShareView)findViewById(R.id.swipe_and_share_view_on_browser);
        swipeShareView.setActivity(this);
        swipeShareView.setEventListener(swipeEventListener);
        
        // The touch listener is attached after setupWebView has found the view.
        webView.setOnTouchListener(touchListener);


	}
	
	@Override
	public void onDestroy() {
		releaseWebView();
		super.onDestroy();
	}

	/**
	 * paused is set before clearCache, so task callbacks that arrive later return early. The stop
	 * callback is detached, the connection thread stopped with its attempt time kept, and the
	 * httpd server stopped last.
	 */
	@Override
	public void onPause() {
		DebugLog.logInfo(TAG, "onPause");
		pushLaunch = false;
		paused = true;
		pendingResult = null;
		((MOJApplication)getApplication()).getConnectionManager().setStopCallback((ConnectionManager.StopCallback) null);
		clearCache();
		
		
		if (deviceConnection != null) {
			connectStartTime = deviceConnection.getLastAttemptTime();
			deviceConnection.requestStop();
			deviceConnection = null;
			connectState = 4;
			connectResultCode = "0000000000";
		}

		loadingDialog.dismiss();

		releaseDtcp();

		httpdManager.stopServer();
		
		super.onPause();
	}

	/**
	 * The script is copied to the server on every resume; a failed copy is ignored. The cache is
	 * then cleared and, only with an active network, the connection check starts; otherwise the
	 * mobile network error is shown.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		this.paused = false;
		
		// アプリデータディレクトリにファイルを保存できる状態にして待機
		httpdManager.startServer();

		try {
			AssetManager assetManager = getAssets();
			InputStream in = assetManager.open("moj/mojIf.js");
			httpdManager.saveFile(in, "/moj/mojIf.js");
			in.close();
		} catch (Exception ex) {
			// ignore
		}

		clearCache();

		ConnectivityManager connMg = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMg.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			checkConnection(this);
		} else {
			String msg
					= getResources().getString(R.string.error_message_mobile_network_err);
			showConnectionError(msg);
		}
	}


	/**
	 * Stores the chosen value on the selected device and saves it, so the next playback hands it
	 * back to the player.
	 */
	@Override
	public void onNativeAudioChanged(String nativeAudioName) {
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
		deviceEntry.setHomeQuality(nativeAudioName);
        ((MOJApplication)getApplication()).updateDevice(deviceEntry);
        ((MOJApplication)getApplication()).saveDevice(deviceEntry);
	}

	@Override
	public void onSubtitleChanged(String selectedSubtitle) {
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).getSelectedDevice();
		deviceEntry.setInetQuality(selectedSubtitle);
        ((MOJApplication)getApplication()).updateDevice(deviceEntry);
        ((MOJApplication)getApplication()).saveDevice(deviceEntry);
	}

	/**
	 * Content of source type "temp" is uploaded through ResumePointUploader with the current play
	 * request; other content needs MC_RP and a known control port and path, and the time goes to
	 * the DLNA manager at that control URL.
	 */
	@Override
	public void onResumePosition(String contentId, String time, CommandHandler.ContentParams content) {
		if ("temp".equals(content.contentSourceType)) {
			ResumePointUploader.upload(time, content, playRequest);
		} else {
			if (!((MOJApplication)getApplication()).getSelectedDevice().deviceInfo.hasDeviceCap("MC_RP")) {
				return;
			}
			String remoteAddr = ((MOJApplication)getApplication()).getHostAddress();
			String path = ((MOJApplication)getApplication()).getSelectedDevice().deviceInfo.getControlPath();
			String port = ((MOJApplication)getApplication()).getSelectedDevice().deviceInfo.getControlPort();
			if (path != null && port != null) {
				String url = "http://" + remoteAddr + ":" + port + path;
				((MOJApplication) getApplication()).getDlnaManager().updateDmpResumePoint(url, contentId, time);
			}
		}
	}

	/**
	 * Closes the device detail view and answers the page with result code 0.
	 */
	@Override
	public void onRendererSelected(JsonParams params) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(deviceDetailFragment);
		transaction.commit();
		findViewById(R.id.moj_webview).setVisibility(View.VISIBLE);
		ScrollView scrollView = (ScrollView)findViewById(R.id.fragment_device_detail);
		scrollView.setVisibility(View.GONE);
		deviceDetailFragment = null;
		reply(null, responseBuilder.buildResult(params, 0));
	}

	/**
	 * Only the "dev_detail" screen type opens anything.
	 */
	public void onScreenRequest(JsonParams tag) {
		if ("dev_detail".equals(tag.get("screenType")))
		{
			showDeviceDetail(tag);
		}
	}

	/**
	 * While a detail view is open, another request gets result code 3; the NOLOGIN argument passes
	 * the current mode.
	 */
	public void showDeviceDetail(JsonParams tag) {
		if (deviceDetailFragment != null)
		{
			reply(null, responseBuilder.buildResult(tag, 3));
			return;
		}
		DeviceDetailFragment detailFragment = new DeviceDetailFragment();
		detailFragment.setRendererUdn(((MOJApplication)getApplication()).getSelectedDevice().deviceInfo.getDeviceId());
		detailFragment.setRenderer(tag);
		detailFragment.setCallback(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle args = new Bundle();
		args.putBoolean("NOLOGIN", noLogin);
		detailFragment.setArguments(args);
		transaction.add(R.id.fragment_device_detail, detailFragment);
		transaction.commit();
		ScrollView scrollView = (ScrollView)findViewById(R.id.fragment_device_detail);
		scrollView.setVisibility(View.VISIBLE);
		findViewById(R.id.moj_webview).setVisibility(View.GONE);
		this.deviceDetailFragment = detailFragment;
		return;
	}


	/**
	 * Cancels all thumbnail work; the page gets errors for queued requests from finishExecution,
	 * and null here sends nothing more.
	 */
	@Override
	public HashMap<String, Object> stopWatching() {
		finishExecution();
		
		return null;
	}


	/**
	 * An explicit outputFunc wins over the map's "_outputFunc", which is never sent as data.
	 * Without a function name nothing is sent. For {"_outputFunc":"f","a":1} the WebView loads
	 * "javascript:f({"a":1});", and a map holding only the name gives "javascript:f();". A value
	 * JSONObject rejects is logged and left out.
	 */
	@Override
	public void reply(String outputFunc, HashMap<String, Object> result) {
		if (result != null && webView != null) {
			Iterator<String> iterator = result.keySet().iterator();
			JSONObject json = new JSONObject();
			String method = outputFunc;
			while (iterator.hasNext()) {
				String key = iterator.next();
				// The JavaScript function name is taken from "_outputFunc" unless given
				if ("_outputFunc".equals(key)) {
					if (method == null) {
						Object type = result.get(key);
						if (type instanceof String) {
							method = (String) type;
						}
					}
				} else {
					try {
						json.put(key, result.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if (method == null) {
				return;
			}
			
			String par = json.toString();
			if (json.length() <= 0)
			{
				par = "";
			}
			
			String scriptUrl = new StringBuilder()
					.append("javascript:")
					.append(method)
					.append("(")
					.append(par)
					.append(");")
					.toString();

			webView.loadUrl(scriptUrl);

			DebugLog.logInfo(TAG, scriptUrl);
		}
	}


	/**
	 * Stores the HTML for showConnectError to show later.
	 */
	@Override
	public void onError(String html) {
		errorHtml = html;
	}


	@Override
	public void onCompleted() {
		finishP2pCheck();
	}


	@Override
	public void onCloseRequested() {
		stopMediaPlayback();
	}


	@Override
	public void showSettings() {
		showSettingFragment();
	}


	@Override
	public void reloadScreen() {
		loginRequested = true;
		
		login(((MOJApplication) getApplication()).getUserName(), ((MOJApplication) getApplication()).getPassword(), null);
	}


	@Override
	public void showEulaScreen() {
		showEula();
	}


	@Override
	public void onEulaDismiss() {
		startDtcpInit();
	}


	/**
	 * Runs BrowserUiRunnable on a new thread.
	 */
	@Override
	public void onPlaybackStopped() {
		new Thread(new BrowserUiRunnable(this, this)).start();
	}


	// The page learns how playback ended from onPlaybackStatus and onPlaybackResult, so the
	// browser has nothing to do when the player is prepared, released or shows an error.
	@Override
	public void onPlayerPrepared() {
	}


	@Override
	public void onPlayerReleased() {
	}


	@Override
	public void onError() {
	}


	@Override
	public void onCancel() {
		advanceLaunchState();
	}


	/**
	 * No-login mode resets and leaves at once; otherwise the confirmation dialog decides, calling
	 * onLogoutConfirmed.
	 */
	@Override
	public void onLogoutRequest() {
		if(noLogin) {
			resetAndOpenLogin();
		}
		else {
			logoutDialog.show(getSupportFragmentManager(), null);
		}
	}


	@Override
	public void onSettingClosed() {
		hideSetting();
	}


	@Override
	public void onClose() {
		rollbackLaunchState();
	}


	/**
	 * While the player runs, the flip goes to its menu; otherwise the base activity handles it.
	 */
	@Override
	public void onStateChanged(boolean flip) {
		if (paused)
		{
			return;
		}

		if (mediaPlayerFragment.isStarted()) {
			mediaPlayerFragment.showMenu(flip);
		} else {
			super.onStateChanged(flip);
		}
	}


	/**
	 * For the device already connected the current status comes back at once. For another known
	 * device the connection is switched, null is returned, and StatusHandler sends the status when
	 * it changes. An unknown device gets an error result.
	 */
	@Override
	public HashMap<String, Object> watchStatus(JsonParams params) {
		if (paused)
		{
			return null;
		}

		if (mediaPlayerFragment.isStarted())
		{
			HashMap<String, Object> ret = responseBuilder.buildStatusResult("error", null, "1000000001");
			return ret;
		}
		
		if (deviceConnection != null && deviceConnection.getRemoteId().equals(params.get("deviceId16")))
		{
			String status = getConnectStateName(connectState);
			String code = connectResultCode;
			
			HashMap<String, Object> result = responseBuilder.buildStatusResult("success", status, code);
			return result;
		}
		
		DeviceEntry deviceEntry = ((MOJApplication)getApplication()).findDevice(params.get("deviceId16"));
		String ip = null;
		if (deviceEntry != null)
		{
			ip = deviceEntry.deviceInfo.getUuid();
		}
		if (ip != null) {
			connectDevice(deviceEntry);
		}
		else
		{
			HashMap<String, Object> result = responseBuilder.buildStatusResult("error", null, "1000000002");
			return result;
		}		
		
		return null;
	}


	/**
	 * A missing or empty deviceId16 means the current device, and its status comes back at once
	 * with its id. Another known device is searched with fetchListener and answered later; an
	 * unknown device gets an error result.
	 */
	@Override
	public HashMap<String, Object> getDeviceStatus(JsonParams params) {
		if (paused)
		{
			return null;
		}
		
		if (mediaPlayerFragment.isStarted())
		{
			HashMap<String, Object> ret = responseBuilder.buildStatusReply("error", null, "1000000001", params, null);
			return ret;
		}
		
		boolean connected = true;
		if (params.get("deviceId16") != null &&
				!"".equals(params.get("deviceId16"))) {
			if (deviceConnection == null || !deviceConnection.getRemoteId().equals(params.get("deviceId16"))) {
				connected = false;
			}
		}
		
		String udn = null;
		if (connected) {
			String status = getConnectStateName(connectState);
			String code = connectResultCode;	
			DeviceEntry current = ((MOJApplication)getApplication()).getSelectedDevice();
			udn = current.deviceInfo.getDeviceId();
			
			HashMap<String, Object> result = responseBuilder.buildStatusReply("success", status, code, params, udn);
			return result;
		} else {
			DeviceEntry deviceEntry = ((MOJApplication)getApplication()).findDevice(params.get("deviceId16"));
			String address = null;
			if (deviceEntry != null)
			{
				address = deviceEntry.deviceInfo.getUuid();
			}
			if (address != null) {
				new SearchTask(getApplicationContext(),
						address, null, params, fetchListener).execute();
				
				return null;
			}
			else
			{
				HashMap<String, Object> ret = responseBuilder.buildStatusReply("error", null, "1000000002", params, null);
				return ret;
			}
		}
	}

	/**
	 * While the player runs, volume keys go to it: key-down changes its volume and the event is
	 * consumed, and key-up is consumed as well. When the player refuses the change, or no player
	 * runs, the system handles the key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){

		int keyCode = event.getKeyCode();
		
		switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            if (mediaPlayerFragment.isStarted() != true) {
                return super.dispatchKeyEvent(event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mediaPlayerFragment.isStarted() == true
                    && mediaPlayerFragment.increaseVolume() != true) {
                    return super.dispatchKeyEvent(event);
                }
            }
            return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	if (mediaPlayerFragment.isStarted() != true) {
            		return super.dispatchKeyEvent(event);
            	}
            	if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  if (mediaPlayerFragment.isStarted() == true
                      && mediaPlayerFragment.decreaseVolume() != true) {
                      return super.dispatchKeyEvent(event);
                }
            	}
                return true;

            default:
                return super.dispatchKeyEvent(event);
		}
	}


	/**
	 * The swipe view is dismissed on a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		swipeShareView.dismiss();
	}
}
