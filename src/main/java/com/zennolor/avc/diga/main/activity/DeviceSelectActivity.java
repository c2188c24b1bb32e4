/*
 * Lists devices the user can connect to and runs the connection that follows a tap on one of them.
 * Stored devices from the application and results from a repeating search task are kept in
 * deviceItems, which the list adapter reads directly. A tap stops the search, records selectedItem
 * and starts DTCP setup with onConnectCallback. The overridden onResult and onConnectResult
 * methods then read selectedItem, either calling startConnect or storing the paired device and
 * opening the browser activity. onResume starts DTCP setup with onDeviceSelectCallback; onPause
 * releases DTCP, cancels the timer and clears uiHandler.
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives list taps, clicks on the help, back, demo, tutorial and guide views, and touches on the
 * back image for press feedback.
 */
public class DeviceSelectActivity extends BaseConnectActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnTouchListener {

    private static final String LOG_TAG = DeviceSelectActivity.class.getSimpleName();

    private TextView demoStartButton;
    private TextView tutorialStartButton;
    private TextView deviceSelectionTitle;
    private TextView notFoundText;
    private TextView helpIcon;
    private ImageView backImage;

    /**
     * guideView is the overlay that a tap hides; customBar gets its normal background back at the
     * same moment.
     */
    RelativeLayout guideView;
    RelativeLayout customBar;

    /**
     * Shows the bitmap built by drawGuideFrame.
     */
    private ImageView guideRectangle;
    /**
     * Starts from the application's stored flag in onCreate and becomes false once the guide is
     * closed.
     */
    boolean guideShown;

    private String helpUrl = "http://support.example/av/m_access/";

    ListView deviceListView;
    DeviceListAdapter deviceListAdapter;
    Activity activity = this;
    /**
     * Read on the timer thread by DeviceSearchTask; onPause sets it to null so later search
     * results are not posted.
     */
    private Handler uiHandler = null;
    /**
     * Assigned on the UI thread and cancelled from onItemClick and onPause; volatile makes each
     * new reference visible to other threads.
     */
    private volatile Timer searchTimer = null;
    /**
     * The same list object backs DeviceListAdapter, so changes to it show only after
     * notifyDataSetChanged.
     */
    ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();



    /**
     * Null until a list item is tapped; the result callbacks and goToMobileBrowser read it
     * afterwards.
     */
    private DeviceItem selectedItem = null;

    AlertDialog.Builder messageAlertBuilder = null;
    LoadingDialog connectingDialog = null;
    LoadingDialog loadingDialog = null;
    LinearLayout notFoundLayout;

    private double demoDoubleA = 24.0;
    private double demoDoubleB = 60.0;
    private double demoDoubleC = 60.0;
    private double demoDoubleD = 14.0;

    private String twoWeekStatus = "TWOWEEK";
    private String overdueStatus = "OVERDUE";
    private String usableStatus = "USABLE";

    /**
     * Taken from the NOLOGIN intent extra; it is passed to startConnect, and when true all stored
     * devices are removed before the paired one is saved.
     */
    private boolean noLogin = false;



    /**
     * Draws the guide as a rounded frame the width of the list's visible area, with a line hanging
     * from its centre. Sizes are in dp, and adding 0.5 before the int cast rounds to the nearest
     * pixel. Example with density 2.0: the bitmap is 2*65*2 = 260 px high, the frame runs from x
     * 16 to width-16 and y 4 to 130, and the line runs from y 130 to (65+40)*2 = 210.
     */
    private void drawGuideFrame() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final float density = metrics.density;

        Rect rect = new Rect();
        deviceListView.getGlobalVisibleRect(rect);

        int frameWidth = rect.width();
        int frameHeight = (int) (guideFrameHeight * 2 * density + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(this, R.color.white));

        RectF frameRect = new RectF((int) (guideFrameMargin * density + 0.5f), (int) (2 * density + 0.5f),
                (int) (frameWidth - guideFrameMargin * density + 0.5f),
                (int) (guideFrameHeight * density + 0.5f));

        // The corner radius of 5 is in pixels and is not scaled by density.
        canvas.drawRoundRect(frameRect, 5, 5, paint);

        // draw line from center of frame
        canvas.drawLine((float) (frameWidth / 2), guideFrameHeight * density + 0.5f,
                (float) (frameWidth / 2), (guideFrameHeight + guideLineLength) * density + 0.5f, paint);

        guideRectangle.setImageBitmap(bitmap);
    }

    /**
     * These dp sizes are field initializers, so they are set before onCreate, even though they
     * appear after drawGuideFrame.
     */
    private int guideFrameHeight = 65;
    private int guideFrameMargin = 8;
    private int guideLineLength = 40;

    /**
     * onDeviceSelectCallback goes to initDtcp from onResume, and onConnectCallback goes to
     * initDtcp from onItemClick.
     */
    private ConnectListener onDeviceSelectCallback = new RefreshCallbackAdapter(DeviceSelectActivity.this);
    private ConnectListener onConnectCallback = new DeviceSelectCallback(DeviceSelectActivity.this);

    /**
     * Both dialogs are dismissed before leaving, and finish removes this screen from the back
     * stack.
     */
    final void goToLoginSelect() {
        connectingDialog.dismiss();
        loadingDialog.dismiss();
        Intent intent = new Intent(activity , LoginSelectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Passes the start URL base and, when an item was tapped, its connect state; with no selection
     * the state extra is left out.
     */
    private void goToMobileBrowser() {
        connectingDialog.dismiss();
        loadingDialog.dismiss();
        Intent intent = new Intent(activity , MOJBrowserActivity.class);
        intent.putExtra("EXTRA_URL", ((MOJApplication) getApplication()).getStartUrlBase());
        if (selectedItem != null) {
            // 1: home device, 2: any other device
            int state = selectedItem.isHomeDevice ? 1 : 2;
            intent.putExtra("EXTRA_INITIAL_CONNECT_STATE", state);
        }
        startActivity(intent);

        finish();
    }

    /**
     * Starts the search timer, then adds stored devices whose device id is not already in
     * deviceItems. Example: if deviceItems holds id A and the stored ids are A and B, only B is
     * added. Stored entries get fromSearch true and no IP address. The list refresh touches views,
     * so this must run on the UI thread.
     */
    final void startDeviceSearch() {

        ArrayList<DeviceEntry> storedDevices = ((MOJApplication)getApplication()).getDeviceList();
        ArrayList<DeviceItem> tmpDevices = new ArrayList<DeviceItem>();
        // A daemon timer: its thread does not keep the process alive. The first search runs at
        // once and repeats every 7000 ms on the timer thread, not the UI thread; the handler is
        // set first, so that the first search already sends its result.
        uiHandler = new DeviceListUpdateHandler(DeviceSelectActivity.this);
        searchTimer = new Timer(true);
        TimerTask searchTimerTask = new DeviceSearchTask();
        searchTimer.schedule(searchTimerTask, 0, 7000);
        if (storedDevices != null) {
            for (int i = 0; i < storedDevices.size(); i++) {
                boolean isDuplicate = false;
                // On an empty list the id comparison loop is skipped, and every stored device
                // counts as new.
                if (deviceItems.size() != 0) {
                    for (int j = 0; j < deviceItems.size(); j++) {
                        if (deviceItems.get(j).device.deviceInfo.getDeviceId().equals(storedDevices.get(i).deviceInfo.getDeviceId())) {
                            isDuplicate = true;
                            break;
                        }
                    }
                }
                if (!isDuplicate) {
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.fromSearch = true;
                    deviceItem.isHomeDevice = false;
                    deviceItem.device = storedDevices.get(i);
                    deviceItem.ipAddress = null;
                    tmpDevices.add(deviceItem);
                }
            }
            // New items are added in one batch after the loop, and then the adapter and views are
            // refreshed so the list redraws.
            deviceItems.addAll(tmpDevices);
            deviceListAdapter.notifyDataSetChanged();
            deviceListView.invalidateViews();
        }
    }

    @Override
    protected void onConnectResult(int result, String errorCode, String errorMessage) {
        // Only result 1 goes on to connect. The device's registration port and DTCP port are
        // passed in the rsregPort and dtcpPort positions.
        if (result == 1) {

            // Relies on selectedItem, which onItemClick sets before it starts DTCP setup.
            String ipAddress = selectedItem.ipAddress;
            String rsregPort = selectedItem.device.deviceInfo.getRsregPort();
            String dtcpPort = selectedItem.device.deviceInfo.getDtcpPortHome();

            startConnect(noLogin, ipAddress, rsregPort, dtcpPort, null);
        }
        else {
            // On failure the connecting dialog is closed and a device network error is posted with
            // isError false.
            connectingDialog.dismiss();
            Message msg = Message.obtain();
            msg.obj = new ResultMessage(getResources().getString(R.string.error_message_device_network_err), false);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onResult(int result, String errorCode, String errorMessage, ArrayList<DeviceRecord> deviceList,
                                       String accountName) {
        // On success the pending device list is stored. A non-home device opens the browser
        // directly, and a home device goes on to startConnect.
        if (result == 1) {
            ((MOJApplication) getApplication()).setPrivacyFlagEea(true);
            ((MOJApplication) getApplication()).getConnectionManager().setPendingItems(deviceList);
            if (!selectedItem.isHomeDevice) {
                ((MOJApplication) getApplication()).initCredentials();
                goToMobileBrowser();
            }
            else { // home device
                DeviceEntry selectedDevice = ((MOJApplication) getApplication()).getSelectedDevice();
                // If a different device is already selected, only a request for that device's UUID
                // is sent, and this call returns without connecting.
                if (selectedDevice != null && !selectedItem.device.deviceInfo.getUuid().equals(selectedDevice.deviceInfo.getUuid())) {
                    ArrayList<String> udns = new ArrayList<String>();
                    udns.add(selectedDevice.deviceInfo.getUuid());
                    sendRequest(udns, null);
                    return;
                }

                String ipAddress = selectedItem.ipAddress;
                String rsregPort = selectedItem.device.deviceInfo.getRsregPort();
                String dtcpPort = selectedItem.device.deviceInfo.getDtcpPortHome();
                startConnect(noLogin, ipAddress, rsregPort, dtcpPort, null);
            }
        }
        else {
            // On failure the server's errorMessage is shown if there is one; otherwise the generic
            // connect error is shown, both with isError true.
            connectingDialog.dismiss();
            if (errorMessage != null) {
                Message msg = Message.obtain();
                msg.obj = new ResultMessage(errorMessage, true);
                messageHandler.sendMessage(msg);
            }
            else {
                Message msg = Message.obtain();
                msg.obj = new ResultMessage(getResources().getString(R.string.error_message_connect_err), true);
                messageHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onConnectResult(boolean result, String ipAddress, String deviceId, String expire) {
        // After a successful pairing the selected device is recorded, given the DTCP expiry and
        // today's pairing date, and saved.
        if (result) {
            ((MOJApplication) getApplication()).setHostAddress(selectedItem.ipAddress);
            ((MOJApplication) getApplication()).removeDevice(selectedItem.device);
            ((MOJApplication) getApplication()).setSelectedDevice(selectedItem.device);
            // iner is read back from getSelectedDevice, set just above, and used without a null
            // check, so the later steps change that stored entry.
            DeviceEntry iner =  ((MOJApplication) getApplication()).getSelectedDevice();
            iner.setDtcpExpireDate(expire);
            iner.setPairingDate(Utils.formatToday());
            if (noLogin) {
                ((MOJApplication) getApplication()).removeAllDevices();
            }
            ((MOJApplication) getApplication()).removeDevice(iner);
            ((MOJApplication) getApplication()).setSelectedDevice(iner);
            ((MOJApplication) getApplication()).saveDevice(iner);
            ((MOJApplication) getApplication()).initCredentials();
            goToMobileBrowser();
        }
        else {
            // On a failed pairing the dialog is closed and a device network error is posted with
            // isError false.
            connectingDialog.dismiss();
            Message msg = Message.obtain();
            msg.obj = new ResultMessage(getResources().getString(R.string.error_message_device_network_err), false);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Receives a ResultMessage in msg.obj from every failure path here; it is a field initializer,
     * so it exists before any callback runs.
     */
    Handler messageHandler = new DialogMessageHandler(DeviceSelectActivity.this);




    /**
     * Message carried to messageHandler. isError is true for login or connect errors from onResult
     * and for no network on resume, and false for device network errors and for no network at tap
     * time.
     */
    class ResultMessage {
        String message;
        boolean isError;

        public ResultMessage(String message, boolean isError) {
            this.message = message;
            this.isError = isError;
        }
    }

    /**
     * Opens the login selection screen and finishes before handing the event to the superclass.
     */
    @Override
    public void onBackPressed() {
        DebugLog.logError(LOG_TAG, "onBackPressed()");
        Intent intent = new Intent(this , LoginSelectActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Help, demo and tutorial fall through to open their URL; back, guide and unknown ids return
     * early, so url is never null when the view intent is built.
     */
    @Override
    public void onClick(View v) {
        String url = null;
        switch (v.getId()) {
            case R.id.helpicon:
                url = helpUrl;
                break;
            case R.id.device_select_back_img:
                Intent intent = new Intent(this , LoginSelectActivity.class);
                startActivity(intent);
                finish();
                return;
            case R.id.demo_start:
                url = UrlConstants.getDemoUrl();
                break;

            case R.id.tutorial_start:
                url = UrlConstants.getTutorialUrl();
                break;

            // Closing the guide stores false through setSelectGuide so the flag matches what is
            // shown.
            case R.id.dev_select_guide_view:
                guideView.setVisibility(View.GONE);
                customBar.setBackgroundResource(R.color.custom_bar_background);
                guideShown = false;
                ((MOJApplication) getApplication()).setSelectGuide(guideShown);
                return;

            default:
                // do nothing
                return;
        }
        startActivity(Utils.createViewIntent(url));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        DebugLog.logInfo(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // A window feature must be requested before content is set; the custom title layout can
        // only be applied after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Inflate your custom layout
        setContentView(R.layout.activity_deviceselect);

        // Set up your customization
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_deviceselectbar);

        // The launching intent must carry an extras bundle; a missing NOLOGIN key reads as false.
        noLogin = getIntent().getExtras().getBoolean("NOLOGIN");

        guideShown = ((MOJApplication) getApplication()).isSelectGuide();

        helpIcon = (TextView) findViewById(R.id.helpicon);
        helpIcon.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.device_select_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        backImage.setOnTouchListener(this);
        demoStartButton = (TextView) findViewById(R.id.demo_start);
        demoStartButton.setOnClickListener(this);
        tutorialStartButton = (TextView) findViewById(R.id.tutorial_start);
        tutorialStartButton.setOnClickListener(this);
        deviceListView = (ListView) findViewById(R.id.device_list);
        // The adapter wraps deviceItems itself, not a copy.
        deviceListAdapter = new DeviceListAdapter(this, deviceItems);
        deviceListView.setAdapter(deviceListAdapter);
        deviceListView.setOnItemClickListener(this);
        deviceSelectionTitle = (TextView) findViewById(R.id.deviceselection);
        notFoundText = (TextView) findViewById(R.id.not_found_text);
        customBar = (RelativeLayout) findViewById(R.id.custom_bar);

        deviceSelectionTitle.setText(R.string.deviceselection);
        notFoundText.setText(R.string.not_found);
        demoStartButton.setText(R.string.try_demo);

        guideRectangle = (ImageView) findViewById(R.id.guide_select_rectangle);
        notFoundLayout = (LinearLayout) findViewById(R.id.notfound);

        guideView = (RelativeLayout) findViewById(R.id.dev_select_guide_view);
        guideView.setOnClickListener(this);

        // connectingDialog covers a tap-started connection, and loadingDialog covers DTCP setup
        // started on resume.
        connectingDialog = new LoadingDialog(DeviceSelectActivity.this);
        loadingDialog = new LoadingDialog(DeviceSelectActivity.this);

        // tablets follow the user's rotation, phones stay in portrait
        setRequestedOrientation((((MOJApplication) getApplication()).isTablet()) ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * A tap is only delivered for enabled rows, meaning rows that getView has drawn at least once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceItem item = (DeviceItem) parent.getItemAtPosition(position);
        DebugLog.logInfo(LOG_TAG, "select " + item.device.deviceInfo.getFriendlyName());
        connectingDialog.show();
        // stop searching
        searchTimer.cancel();
        searchTimer.purge();
        selectedItem = item;

        // The active network is checked at tap time, so a connection lost since the screen opened
        // is reported here.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Without an active connected network, the dialog is closed and an error goes to
        // messageHandler instead of initDtcp.
        if (networkInfo != null && networkInfo.isConnected()) {
            initDtcp(onConnectCallback);
        }

        else {
            connectingDialog.dismiss();
            Message msg = Message.obtain();
            msg.obj = new ResultMessage(getResources().getString(R.string.error_message_mobile_network_err), false);
            messageHandler.sendMessage(msg);

        }
    }

    /**
     * Runs every time the screen leaves the foreground, so DTCP and the search must be set up
     * again on return.
     */
    @Override
    public void onPause() {
        DebugLog.logInfo(LOG_TAG, "onPause");
        releaseDtcp();
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer.purge();
        }
        searchTimer = null;
        // A search run already in progress holds its own copy of uiHandler, so once this field is
        // null its result is dropped instead of posted.
        uiHandler = null;

        connectingDialog.dismiss();
        loadingDialog.dismiss();
        super.onPause();
    }

    /**
     * Shows the loading dialog, then starts DTCP setup only when a network is connected; otherwise
     * the dialog is closed and an error is posted with isError true.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadingDialog.show();
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            initDtcp(onDeviceSelectCallback);
        }
        else {
            loadingDialog.dismiss();
            Message msg = Message.obtain();
            msg.obj = new ResultMessage(getResources().getString(R.string.error_message_mobile_network_err), true);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Dims the back image while it is pressed and restores it on release.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {


        if (view.getId() == R.id.device_select_back_img) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                backImage.setAlpha(0.09803922f);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {

                backImage.setAlpha(1.0f);
            }
        }
        // Returning false leaves the event unconsumed, so the click still reaches onClick.
        return false;
    }

    /**
     * Redraws the guide bitmap on every focus change, whether focus is gained or lost, once the
     * list has a laid-out visible area.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        drawGuideFrame();
    }

    /**
     * Builds list rows from DeviceItem entries, reusing recycled row views.
     */
    class DeviceListAdapter extends ArrayAdapter<DeviceItem> {
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context, ArrayList<DeviceSelectActivity.DeviceItem> deviceItems) {
            super(context, R.layout.deviceselect_list_cell, deviceItems);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse; every field is then set
            // again below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.deviceselect_list_cell, null);
            }

            DeviceItem deviceItem = getItem(position);

            ((ImageView) convertView.findViewById(R.id.image_device_icon)).setImageResource(getIcon(deviceItem));
            ((TextView) convertView.findViewById(R.id.text_friendly_name)).setText(deviceItem.device.deviceInfo.getFriendlyName());

            ImageView checkIcon = ((ImageView) convertView.findViewById(R.id.ic_check));
            checkIcon.setImageResource(R.drawable.ic_check);

            // The check mark appears only on the row whose UUID matches the last selected device.
            // Both branches set the visibility, so a recycled row does not keep an old check mark.
            DeviceEntry inetDevice = ((MOJApplication)getApplication()).getLastSelectedDevice();
            if (inetDevice != null &&
                    deviceItem.device.deviceInfo.getUuid().equals(inetDevice.deviceInfo.getUuid()))
                checkIcon.setVisibility(View.VISIBLE);
            else
                checkIcon.setVisibility(View.GONE);

            // Marks the item as drawn, which is what isEnabled uses to allow taps.
            deviceItem.rendered = true;
            return convertView;
        }

        /**
         * Picks one of four icons from two flags, the TV flag and the home device flag; for
         * example, a home device that is not a TV gets ic_home_diga.
         */
        private int getIcon(DeviceItem deviceItem) {
            if (deviceItem.device.deviceInfo.isTv())
                return deviceItem.isHomeDevice ? R.drawable.ic_home_tv : R.drawable.ic_tv;
            else
                return deviceItem.isHomeDevice ? R.drawable.ic_home_diga : R.drawable.ic_diga;
        }

        @Override
        public boolean isEnabled(int position) {
            DeviceItem deviceItem = getItem(position);
            return deviceItem.isSelectable();
        }
    }

    /**
     * A list entry that pairs a DeviceEntry with how it was found. Search results have fromSearch
     * false and an IP address; stored entries have fromSearch true and a null address.
     */
    class DeviceItem {
        DeviceEntry device;
        boolean fromSearch;
        boolean isConnectable;
        String ipAddress;
        boolean rendered;
        boolean isHomeDevice;

        private DeviceItem() {
        }

        private boolean isSelectable() {
            return rendered;
        }
    }

    /**
     * Runs on the timer thread and builds a fresh list on each run. It posts the list even when it
     * is empty, and always as a new object, so the UI side never shares a list with this thread.
     */
    private class DeviceSearchTask extends TimerTask {
        @Override
        public void run() {
            DebugLog.logInfo(LOG_TAG, "DeviceSelectTimerTask run");
            ArrayList<DeviceItem> tmpDevices = new ArrayList<DeviceItem>();
            DebugLog.logInfo(LOG_TAG, "DeviceSelectTimerTask searchDevice start");
            ArrayList<SearchDeviceResult> devices = getDlnaManager().getSearchResults();
            DebugLog.logInfo(LOG_TAG, "DeviceSelectTimerTask searchDevice end");
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.device = new DeviceEntry();
                    // The device info is taken from the result's ddd field, and the home and
                    // internet quality values are copied from it.
                    deviceItem.device.deviceInfo = devices.get(i).ddd;
                    deviceItem.device.setHomeQuality(deviceItem.device.deviceInfo.getHomeEncQuality());
                    deviceItem.device.setInetQuality(deviceItem.device.deviceInfo.getInetEncQuality());
                    deviceItem.ipAddress = devices.get(i).getIpAddress();
                    deviceItem.fromSearch = false;
                    deviceItem.isConnectable = false;
                    // devices for the "JP" region are not listed
                    if (!deviceItem.device.deviceInfo.matchesModel("JP")) {
                        tmpDevices.add(deviceItem);
                    }
                }
            }
            // uiHandler is read once into a local, so onPause clearing the field between the null
            // check and sendMessage cannot cause a null dereference.
            Handler handler = uiHandler;
            if (handler != null) {
                Message message = Message.obtain();
                message.obj = tmpDevices;
                handler.sendMessage(message);
            }
        }
    }
}
