/*
 * Lists the devices to pick from at login and passes the choice on to the login screen or the
 * browser. onResume shows a connecting dialog and starts DTCP setup with connectListener. onResult
 * fills the list by matching the application's device entries against the returned records, then
 * starts a repeating search whose task posts found items through messageHandler. onPause cancels
 * that timer and clears messageHandler, so a run already underway posts nothing. Picking a row,
 * the menu or back stores the choice and leaves through goToLogin or goToMobileBrowser, and each
 * of those finishes this activity.
 */
package com.zennolor.avc.diga.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSelectOnLoginActivity extends BaseConnectActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener  {

    private final static String TAG = DeviceSelectOnLoginActivity.class.getSimpleName();

    private String helpUrl;

    private TextView helpIconView;
    private ImageView menuView;
    private RelativeLayout notFoundLayout;
    private TextView titleView;
    private TextView notFoundText;

    ListView deviceListView;
    DeviceListAdapter deviceListAdapter;
    private Activity activity = this;

    /**
     * True only when both stored credential strings are non-null and non-empty; it decides whether
     * a row or menu tap leads to the browser or to login.
     */
    private boolean loggedIn = false;
    private String credentialPassword = null;
    private String credentialUser = null;


    /**
     * Backs deviceListAdapter directly, so changes to it show once the adapter is notified.
     */
    ArrayList<DeviceListItem> deviceItems = new ArrayList<DeviceListItem>();
    /**
     * Set by onItemClick; its home flag becomes the connect-state extra (1 for home, 2 otherwise)
     * in both exit methods.
     */
    private DeviceListItem selectedItem = null;

    private ArrayList<DeviceRecord> cachedDevices = null;

    ArrayList<DeviceRecord> foundDevices = null;
    ArrayList<DeviceRecord> filteredDevices = null;

    private LoadingDialog loadingDialog = null;

    LoadingDialog connectingDialog = null;
    /**
     * Last selected device, read from the application in onCreate; the adapter checks the row
     * whose uuid matches it.
     */
    private DeviceEntry inetDevice = null;

    /**
     * Created when the search starts and nulled in onPause; the search task posts only while it is
     * non-null.
     */
    private Handler messageHandler = null;
    private volatile Timer searchTimer = null;

    private ConnectListener connectListener = new DeviceSelectLoginCallback(this);


    public DeviceSelectOnLoginActivity() {
        helpUrl = "http://support.example/av/m_access/";
    }

    /**
     * Dismisses both dialogs, opens LoginActivity with the connect-state extra only if a row was
     * picked, and finishes so back does not return here.
     */
    private void goToLogin() {
        loadingDialog.dismiss();
        connectingDialog.dismiss();

        Intent i = new Intent(this, LoginActivity.class);
        if (selectedItem != null) {
            i.putExtra("EXTRA_INITIAL_CONNECT_STATE", selectedItem.home ? 1 : 2);
        }
        startActivity(i);

        finish();
    }

    /**
     * The outer loop walks the application's entries, so rows keep that order: entries [A, B] with
     * records [B, A] give rows A then B.
     */
    final void buildDeviceItems() {
        MOJApplication app = (MOJApplication)getApplication();
        ArrayList<DeviceEntry> appDeviceEntries = app.getDeviceList();

        ArrayList<DeviceListItem> outItems = new ArrayList<DeviceListItem>();
        DeviceListItem entry = null;

        // Fills the list only once, while it is still empty; filteredDevices must be non-null,
        // which onResult ensures by assigning it just before the call.
        if (deviceItems.size() == 0 && appDeviceEntries != null) {
            for (int j = 0; j < appDeviceEntries.size(); j++) {
                for (int i = 0; i < filteredDevices.size(); i++) {
                    if (filteredDevices.get(i).deviceName.equals(appDeviceEntries.get(j).deviceInfo.getDeviceId())) {
                        entry = new DeviceListItem();
                        entry.device = appDeviceEntries.get(j);
                        entry.address = null;
                        // i is the position in filteredDevices, so only matches among its first 50
                        // records become rows; a device matched by two records gets two rows.
                        if (i < 50) {
                            outItems.add(entry);
                        }
                    }
                }
            }
            deviceItems.addAll(outItems);
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    class DeviceListItem {
        boolean home;
        DeviceEntry device;
        String address;

        private DeviceListItem() {}
    }

    class DeviceListAdapter extends ArrayAdapter<DeviceListItem> {
        private LayoutInflater inflater;

        public DeviceListAdapter(Context con, ArrayList<DeviceListItem> items) {
            super(con, R.layout.deviceselect_list_login_cell, items);
            inflater = (LayoutInflater) con.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.deviceselect_list_login_cell, null);
            }

            DeviceListItem item = getItem(pos);
            ImageView iv = (ImageView)convertView.findViewById(R.id.image_devicelogin_icon);

            int iconId;

            // Two flags pick one of four icons: TV or recorder, each in a home or plain form.
            if (item.device.deviceInfo.isTv()) {
                iconId = item.home ? R.drawable.ic_home_tv : R.drawable.ic_tv;
            }
            else {
                iconId = item.home ? R.drawable.ic_home_diga : R.drawable.ic_diga;
            }
            iv.setImageResource(iconId);

            TextView tv = (TextView)convertView.findViewById(R.id.devicelogintext_friendly_name);
            tv.setText(item.device.deviceInfo.getFriendlyName());

            ImageView checkIcon = (ImageView)convertView.findViewById(R.id.devicelogin_ic_check);
            checkIcon.setImageResource(R.drawable.ic_check);

            // The check mark shows only on the row whose uuid equals that of inetDevice; with no
            // inetDevice it is hidden.
            String uuid = item.device.deviceInfo.getUuid();
            int checkVisibility = (inetDevice != null && uuid.equals(inetDevice.deviceInfo.getUuid())) ? View.VISIBLE : View.GONE;
            checkIcon.setVisibility(checkVisibility);

            return convertView;
        }
    }

    /**
     * Runs on a daemon thread, so the timer does not keep the process alive; the first run starts
     * at once and then repeats every 7000 ms.
     */
    private void startDeviceSearch() {
        // Set before the timer, so that the first run already posts its result.
        messageHandler = new LoginDeviceListUpdateHandler(this);
        searchTimer = new Timer(true);
        DeviceSearchTask task = new DeviceSearchTask();
        searchTimer.schedule(task, 0, 7000L);//Every 7 sec
    }


    /**
     * Runs on the timer's thread and only collects results; it hands them to messageHandler and
     * does not touch views itself.
     */
    private class DeviceSearchTask extends TimerTask {

        @Override
        public void run() {
            DebugLog.logInfo(TAG, "DeviceSelectTimerTask run");

            List<DeviceListItem> foundItems = new ArrayList<DeviceListItem>();

            DebugLog.logInfo(TAG, "DeviceSelectTimerTask searchDevice start");

            ArrayList<SearchDeviceResult> results = getDlnaManager().getSearchResults();

            DebugLog.logInfo(TAG, "DeviceSelectTimerTask searchDevice end");

            if (results != null) {
                for(int i = 0; i < results.size(); i++) {
                    DeviceListItem entry = new DeviceListItem();
                    entry.device = new DeviceEntry();
                    entry.device.deviceInfo = results.get(i).ddd;
                    // Each item's qualities are copied from the device info the search returned.
                    entry.device.setHomeQuality(entry.device.deviceInfo.getHomeEncQuality());
                    entry.device.setInetQuality(entry.device.deviceInfo.getInetEncQuality());
                    entry.address = results.get(i).getIpAddress();
                    foundItems.add(entry);
                }
            }

            // Reads the field once into a local, so an onPause that nulls it between the check and
            // the send cannot cause a null dereference.
            Handler handler = messageHandler;
            if (handler != null) {
                Message msg = Message.obtain();
                // Posts a list on every run, including an empty one when the search returns null.
                msg.obj = foundItems;
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    protected void onResult(int result, String errorTitle,
                                      String errorMessage, ArrayList<DeviceRecord> deviceRecords) {

        // Any result other than 1 shows the not-found view and hides the list; the periodic search
        // starts below in either case.
        if (result != 1) {
            notFoundLayout.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);
        }
        else {
            foundDevices = deviceRecords;
            filteredDevices = foundDevices;
            notFoundLayout.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);

            buildDeviceItems();
        }

        startDeviceSearch();
    }

    @Override
    public void onBackPressed() {
        DebugLog.logError(TAG, "onBackPressed()");
        // Starts the browser and finishes before the default back handling runs.
        goToMobileBrowser();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.dev_select_login_helpicon:
                i = Utils.createViewIntent(helpUrl);
                startActivity(i);
                break;
            case R.id.dev_select_login_menu:
                // The menu leads to login when no credentials are stored, and to the browser
                // otherwise.
                if(!loggedIn) {
                   goToLogin();
                }
                else {
                   goToMobileBrowser();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The custom title must be requested before setContentView, and its layout is set after.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_deviceselect_onlogin);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_deviceselectbar_onlogin);

        helpIconView = (TextView) findViewById(R.id.dev_select_login_helpicon);
        helpIconView.setOnClickListener(this);

        menuView = (ImageView) findViewById(R.id.dev_select_login_menu);
        menuView.setOnClickListener(this);
        menuView.setOnTouchListener(this);

        notFoundLayout = (RelativeLayout) findViewById(R.id.dev_select_login_notfound);

        deviceListView = (ListView) findViewById(R.id.device_list_login);

        // The adapter wraps deviceItems itself, which is why buildDeviceItems can add to the list
        // and then notify.
        deviceListAdapter = new DeviceListAdapter(this, deviceItems);
        deviceListView.setAdapter(deviceListAdapter);
        deviceListView.setOnItemClickListener(this);

        titleView = (TextView)findViewById(R.id.deviceselection_onlogin);
        titleView.setText(R.string.deviceselection);

        // loggedIn below needs both values to be non-null and non-empty, whichever getter each
        // came from.
        credentialPassword = ((MOJApplication) getApplication()).getUserName();
        credentialUser = ((MOJApplication) getApplication()).getPassword();

        loggedIn = credentialPassword != null && credentialUser != null &&
                !"".equals(credentialPassword) && !"".equals(credentialUser);

        notFoundText = (TextView)findViewById(R.id.dev_select_not_found_text);
        titleView.setText(R.string.deviceselection);
        notFoundText.setText(R.string.not_found);

        // Read once here; later changes to the last selected device are not reflected in the check
        // marks.
        inetDevice = ((MOJApplication)getApplication()).getLastSelectedDevice();

        loadingDialog = new LoadingDialog(this);
        connectingDialog = new LoadingDialog(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        DeviceListItem item = (DeviceListItem) parent.getItemAtPosition(pos);
        loadingDialog.show();
        selectedItem = item;

        // Only home items store their address as the host address; the device is then removed from
        // the application's list and set as the selected one.
        if (selectedItem.home) {
            MOJApplication app = (MOJApplication)getApplication();
            app.setHostAddress(selectedItem.address);
        }

        ((MOJApplication) getApplication()).removeDevice(item.device);
        ((MOJApplication) getApplication()).setSelectedDevice(item.device);

        // The choice between exits is the same as for the menu button.
        if(loggedIn) {
           goToMobileBrowser();
        }
        else {
           goToLogin();
        }
    }

    @Override
    public void onPause() {
        // Releases the DTCP setup started in onResume.
        releaseDtcp();

        // cancel stops future runs and purge drops the cancelled task; nulling the field lets the
        // next startDeviceSearch create a fresh timer.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer.purge();
            searchTimer = null;
        }
        // A run already underway sees null and skips posting its results.
        messageHandler = null;

        loadingDialog.dismiss();
        connectingDialog.dismiss();

        super.onPause();
    }

    void goToMobileBrowser() {
        loadingDialog.dismiss();
        connectingDialog.dismiss();

        // The start URL comes from the application; the connect-state extra is added only when a
        // row was picked.
        Intent i = new Intent(activity, MOJBrowserActivity.class);
        i.putExtra("EXTRA_URL", ((MOJApplication) getApplication()).getStartUrlBase());
        if(selectedItem != null) {
            i.putExtra("EXTRA_INITIAL_CONNECT_STATE", selectedItem.home ? 1 : 2);
        }
        startActivity(i);

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on every resume and dismissed by the connect callback, onPause or either exit
        // method.
        connectingDialog.show();

        initDtcp(connectListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()) {
            case R.id.dev_select_login_helpicon:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    helpIconView.setAlpha(25f / 255);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    helpIconView.setAlpha(255 / 255);
                }
                break;
            case R.id.dev_select_login_menu:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuView.setAlpha(25f / 255);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    menuView.setAlpha(255 / 255);
                }
                break;
        }
        return false;
    }
}
