/*
 * Runs the screen where the user pairs devices found on the local network and manages devices
 * already registered to the account. onResume shows a background dialog and calls initDtcp. The
 * overridden onResult receives the account's device records, fills the registered list, removes
 * those devices from the usable list and starts a 7-second search timer whose task posts
 * discovered devices to searchHandler. Tapping a usable device checks the registered-device limit,
 * the firmware version and the network before startConnect; the outcome arrives in
 * onConnectResult(boolean, ...), which saves the pairing through MOJApplication. Tapping a
 * registered device opens a delete or expired-pairing dialog, and removal goes through sendRequest
 * with "UNREGISTER" and comes back in onConnectResult(int, ...).
 */
package com.zennolor.avc.diga.main.activity;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.DeviceRecord;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.util.UrlConstants;
import com.zennolor.avc.diga.main.utility.DeleteDeviceDialogFragment;
import com.zennolor.avc.diga.main.utility.ExpiredPairingDialogFragment;
import com.zennolor.avc.diga.main.utility.LoadingDialog;
import com.zennolor.avc.diga.main.utility.Utils;
import com.zennolor.avc.diga.wwmoj.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * デバイス登録画面
 */
public class DeviceRegistActivity extends BaseConnectActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener,
        DeleteDeviceDialogFragment.DeleteListener, ExpiredPairingDialogFragment.DialogButtonListener {
    private static final String TAG = DeviceRegistActivity.class.getSimpleName();

    Activity activity = this;
    /**
     * Created in startSearchTimer and set to null in onPause; the timer task reads it into a local
     * and sends nothing once it is null.
     */
    private Handler searchHandler = null;
    /**
     * Non-null while a search timer runs; onResult starts a new timer only when this is null, so
     * repeated results do not stack timers.
     */
    private volatile Timer searchTimer = null;

    /**
     * Backing lists for the two adapters, changed in place so that notifyDataSetChanged on each
     * adapter picks up additions and removals.
     */
    ArrayList<DeviceItem> registeredEntries = new ArrayList<DeviceItem>();
    ArrayList<DeviceItem> usableEntries = new ArrayList<DeviceItem>();

    /**
     * Set when a registered row is tapped; onDelete, onDialogButton and onConnectResult(int, ...)
     * all act on this entry and on pendingPosition.
     */
    public DeviceItem pendingEntry;
    /**
     * The device being paired, taken from a usable-row tap or from the positive dialog button; the
     * pairing result and the navigation extras read it.
     */
    private DeviceItem selectedEntry = null;
    private int pendingPosition;

    AlertDialog.Builder alertBuilder = null;
    LoadingDialog loadingDialog = null;
    LoadingDialog backgroundDialog = null;
    private DeleteDeviceDialogFragment deleteDialog = null;
    private ExpiredPairingDialogFragment expiredDialog = null;
    private double hoursPerDay = 24;
    private double minutesPerHour = 60;
    private double secondsPerMinute = 60;
    private double twoWeekDays = 14;
    private String twoWeekStatus = "TWOWEEK";
    private String overdueStatus = "OVERDUE";
    private String usableStatus = "USABLE";

    private ArrayList<DeviceRecord> cachedDevices = null;
    ArrayList<DeviceRecord> receivedDevices = null;
    ArrayList<DeviceRecord> devices = null;

    /**
     * Device ids sent with the "UNREGISTER" request; every onConnectResult(int, ...) clears it, so
     * ids do not pile up across requests.
     */
    private ArrayList<String> unregisterIds = new ArrayList<String>();
    private boolean privacyAccepted = false;
    private boolean detailGuideShown;
    boolean guideShown;
    /**
     * Captured in onCreate from the layout height and used as the height of one row: list height
     * is later set to row height times entry count.
     */
    int usableItemHeight;
    int registeredItemHeight;

    LinearLayout usableNotFound;
    ListView usableList;
    UsableDeviceAdapter usableAdapter;
    ListView registeredList;
    RegisteredDeviceAdapter registeredAdapter;
    RelativeLayout guideView;
    RelativeLayout customBar;
    private RelativeLayout bottomBar;

    private TextView selectText;
    private TextView notFoundText;
    private TextView noRegisteredText;
    TextView demoStart;
    TextView tutorialStart;
    private TextView nextText;
    private TextView helpText;
    private TextView registeredText;
    TextView supportDescription;
    private RelativeLayout detailGuideLayout;
    private ImageView backImg;
    private ImageView menuImg;
    private ImageView guideRectangle;
    private ImageView guideSupportPage;

    /**
     * Guide-bubble sizes in density-independent units; the drawing methods multiply them by the
     * density returned by MOJApplication.
     */
    private final int bubbleHeight = 65;
    private final int bubblePadding = 8;
    private final int bubbleMargin = 8;
    private final int bubbleInset = 24;
    private final int bubbleLine = 40;

    /**
     * Passed to initDtcp on every resume.
     */
    private BaseConnectActivity.ConnectListener connectListener = new RegistCallbackImpl(this);
    /**
     * Receives a Message whose obj is the error text to show.
     */
    private Handler messageHandler = new MessageDialogHandler(this);

    /**
     * Draws a rounded box over the top of the usable list with a vertical line rising from its
     * centre, then sets the bitmap on guideRectangle.
     */
    final void drawGuideRectangle() {
        float density;
        density = ((MOJApplication) this.getApplication()).getDensity(activity);
        Rect rect = new Rect();
        Rect textRect = new Rect();
        usableList.getGlobalVisibleRect(rect);
        registeredText.getGlobalVisibleRect(textRect);
        int mWidth = rect.right - rect.left;
        int mTextTop = textRect.top;
        // Bitmap height reaches from the screen top to two bubble heights below the label; at
        // density 2 with the label top at 300 this gives 300 + 260 = 560.
        int mHeight = mTextTop + (int) (bubbleHeight * 2 * density + 0.5f);
        int mListTop = rect.top;
        // Offset of the list top below the label top, in screen pixels; the box and the line start
        // at this y inside the bitmap.
        int listBorder = mListTop - mTextTop;

        // Bitmap.createBitmap rejects a zero width or height, which happens before the views have
        // been laid out.
        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        Bitmap bar = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bar);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth((2 * density));
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(ContextCompat.getColor(activity, R.color.white));
        int left = (int) (bubbleMargin * density + 0.5f);
        int top = listBorder;
        int right = (int) (mWidth - bubbleMargin * density + 0.5f);
        // The box is 65.5 dp tall from its top; at density 2 and listBorder 100 the bottom is 131
        // + 100 = 231.
        int bottom = (int) ((bubbleHeight + 0.5f) * density + top);
        RectF oval = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(oval, 5, 5, paint);

        // The integer division happens before widening to float, so an odd width of 301 puts the
        // line at x = 150.
        float startX = mWidth / 2;
        float startY = listBorder;
        // The line runs upward by bubbleLine dp; at density 2 that is 80 px above the list top.
        float stopY = (listBorder - bubbleLine * density);
        canvas.drawLine(startX, startY, startX, stopY, paint);
        guideRectangle.setImageBitmap(bar);
    }

    /**
     * Draws a box around the help text's width, centred on the bottom bar, and a line from the
     * bar's top edge down to the box, then sets the bitmap on guideSupportPage.
     */
    final void drawSupportGuide() {
        float density;
        density = ((MOJApplication) this.getApplication()).getDensity(activity);
        Rect rect = new Rect();
        Rect textRect = new Rect();
        bottomBar.getGlobalVisibleRect(rect);
        int mWidth = rect.width();
        int mHeight = rect.height();
        helpText.getGlobalVisibleRect(textRect);
        int mTextWidth = textRect.width();
        int textIndent = mWidth / 2;

        if (mWidth == 0 || mHeight == 0) {
            return;
        }
        Bitmap bar = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bar);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth((2 * density));
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(ContextCompat.getColor(activity, R.color.white));
        // The box spans the help text width plus bubbleMargin dp on each side; for a 720 px bar,
        // 200 px text and density 2 this gives left 244 and right 476.
        int left = textIndent - mTextWidth / 2 - (int) (bubbleMargin * density);
        // The box starts below the connecting line, which is bubbleLine dp long (80 px at density
        // 2), and ends at 72 dp (144 px at density 2).
        int top = (int) (bubbleLine * density + 0.5f);
        int right = textIndent + mTextWidth / 2 + (int) (bubbleMargin * density);
        int bottom = (int) ((bubbleHeight + 7) * density + 0.5f);
        RectF oval = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(oval, 5, 5, paint);

        float startX = textIndent;
        float startY = 0;
        float stopY = top;
        canvas.drawLine(startX, startY, startX, stopY, paint);
        guideSupportPage.setImageBitmap(bar);
    }


    /**
     * ログイン画面に戻る
     */
    private void goToLogin() {
        // Both loading dialogs are dismissed before finish so no dialog outlives the activity
        // window.
        loadingDialog.dismiss();
        backgroundDialog.dismiss();
        Intent intent = new Intent(this, LoginActivity.class);
        // The connect-state extra is 1 for a home device and 2 otherwise, and is left out when no
        // device has been selected.
        if (selectedEntry != null) {
            intent.putExtra("EXTRA_INITIAL_CONNECT_STATE", selectedEntry.home ? 1 : 2);
        }
        startActivity(intent);
        finish();
    }

    /**
     * リスト表示の切り替え
     */
    private void updateListVisibility() {
        // With no registered devices the menu is hidden and back shows only before privacy is
        // accepted; with devices, acceptance shows only the menu, otherwise next and back.
        if (registeredEntries.size() == 0) {
            noRegisteredText.setVisibility(View.VISIBLE);
            nextText.setVisibility(View.GONE);
            if (privacyAccepted) {
                backImg.setVisibility(View.GONE);
            } else {
                backImg.setVisibility(View.VISIBLE);
            }
        } else {
            noRegisteredText.setVisibility(View.GONE);
            if (privacyAccepted) {
                nextText.setVisibility(View.GONE);
                backImg.setVisibility(View.GONE);
                menuImg.setVisibility(View.VISIBLE);
                return;
            }
            nextText.setVisibility(View.VISIBLE);
            backImg.setVisibility(View.VISIBLE);
        }
        menuImg.setVisibility(View.GONE);
    }

    /**
     * デバイス検索用タイマー開始
     */
    final void startSearchTimer() {
        // A new handler on each start; the Timer is a daemon, runs the first search at once and
        // repeats every 7000 ms.
        searchHandler = new RegistDeviceListUpdateHandler(this);
        searchTimer = new Timer(true);
        TimerTask task = new DeviceSearchTask();
        searchTimer.schedule(task, 0, 7000);
    }

    /**
     * Devices lacking the "MC_DMRS" capability show neither label; others show the rendering label
     * only when their id matches the application's getRenderer entry, and the renderable label
     * otherwise, including when none is stored.
     */
    private void updateStatusViews(DeviceItem entry, TextView tx_renderable, TextView tx_rendering) {
        if (!entry.info.deviceInfo.hasDeviceCap("MC_DMRS")) {
            tx_renderable.setVisibility(View.GONE);
            tx_rendering.setVisibility(View.GONE);
            return;
        }

        DeviceEntry homeDevice = ((MOJApplication) getApplication()).getRenderer();
        if (homeDevice != null && homeDevice.deviceInfo.getDeviceId().equals(entry.info.deviceInfo.getDeviceId())) {
            tx_rendering.setVisibility(View.VISIBLE);
            tx_renderable.setVisibility(View.GONE);
        } else {
            tx_rendering.setVisibility(View.GONE);
            tx_renderable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解除対象判定
     *
     * @param entry 判定対象
     * @return 判定結果
     */
    private boolean shouldDelete(DeviceItem entry) {
        // Returns false only when the expire-date string is exactly "0", "1" or "2"; null and
        // every other value return true, which makes onItemClick show the delete dialog instead of
        // the expired one.
        String ver;
        ver = entry.info.getDtcpExpireDate();

        if (ver == null) {
            return true;
        }

        if ("0".equals(ver) || "1".equals(ver) || "2".equals(ver)) {
            System.out.println("test");
            return false;
        }
        return true;
    }

    void openDeviceDetail(String udn) {
        // A null udn leaves the activity and its dialogs as they are.
        if (udn == null) {
            return;
        }
        loadingDialog.dismiss();
        backgroundDialog.dismiss();
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("EXTRA_DEVICE_ID", udn);
        startActivity(intent);
        finish();
    }

    void goToMobileBrowser() {
        loadingDialog.dismiss();
        backgroundDialog.dismiss();
        Intent intent = new Intent(activity, MOJBrowserActivity.class);
        // The browser starts at the application's start URL base; the connect-state extra follows
        // the same 1/2 rule as goToLogin.
        intent.putExtra("EXTRA_URL", ((MOJApplication) getApplication()).getStartUrlBase());
        if (selectedEntry != null) {
            intent.putExtra("EXTRA_INITIAL_CONNECT_STATE", selectedEntry.home ? 1 : 2);
        }
        startActivity(intent);
        finish();
    }

    /**
     * One list row: info carries the device description and pairing data, address the IP from the
     * search result and home picks the icon and the connect-state extra; entries built in onResult
     * set only info, so their home is false and address null.
     */
    public class DeviceItem {
        public DeviceEntry info;
        public boolean available;

        /**
         * Starts false and becomes true once the usable adapter has drawn the row;
         * UsableDeviceAdapter.isEnabled returns it.
         */
        private boolean isAvailable() {
            return available;
        }

        public boolean paired;
        public boolean home;
        public String address;
    }

    class RegisteredDeviceAdapter extends ArrayAdapter<DeviceItem> {
        private LayoutInflater inflater;
        final DeviceRegistActivity activity = DeviceRegistActivity.this;

        public RegisteredDeviceAdapter(Context context, ArrayList<DeviceItem> list) {
            super(context, R.layout.deviceregist_list_cell, list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view is reused as is; every view it holds is set again below, so values
            // from the previous item do not remain.
            if (view == null) view = inflater.inflate(R.layout.deviceregist_list_cell, null);

            DeviceItem item = getItem(position);

            // Set device icon
            ImageView tx_icon = (ImageView) view.findViewById(R.id.image_registeddevice_icon);
            // Four icons: a TV gets the home or plain TV icon and any other device the home or
            // plain non-TV icon, chosen by item.home.
            tx_icon.setImageResource(item.info.deviceInfo.isTv()
                    ? (item.home ? R.drawable.ic_home_tv : R.drawable.ic_tv)
                    : (item.home ? R.drawable.ic_home_diga : R.drawable.ic_diga));

            // Set device name
            TextView tx_name = (TextView) view.findViewById(R.id.registeddevice_friendly_name);
            tx_name.setText(item.info.deviceInfo.getFriendlyName());

            // Set status text
            TextView tx_expired = (TextView) view.findViewById(R.id.expired_pairing);
            TextView tx_renderable = (TextView) view.findViewById(R.id.renderable_device);
            TextView tx_rendering = (TextView) view.findViewById(R.id.rendering_device);

            // Set item style
            tx_name.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            // The expired label is always hidden in this list; updateStatusViews decides the other
            // two labels.
            tx_expired.setVisibility(View.GONE);
            updateStatusViews(item, tx_renderable, tx_rendering);

            // Set item click listener
            LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.device_detail);
            // The click goes to the inner layout, carrying the device id for
            // DeviceRegistItemClick.
            ll_item.setOnClickListener(new DeviceRegistItemClick(this, item.info.deviceInfo.getDeviceId()));
            ll_item.setOnTouchListener(new PressAlphaTouchListener(this));
            return view;
        }
    }

    class UsableDeviceAdapter extends ArrayAdapter<DeviceItem> {
        private LayoutInflater inflater;

        public UsableDeviceAdapter(Context context, ArrayList<DeviceItem> list) {
            super(context, R.layout.deviceregist_usable_list_cell, list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) view = inflater.inflate(R.layout.deviceregist_usable_list_cell, null);

            DeviceItem item = getItem(position);

            // Set device icon
            ImageView tx_icon = (ImageView) view.findViewById(R.id.image_usabledevice_icon);
            tx_icon.setImageResource(item.info.deviceInfo.isTv()
                    ? (item.home ? R.drawable.ic_home_tv : R.drawable.ic_tv)
                    : (item.home ? R.drawable.ic_home_diga : R.drawable.ic_diga));

            // Set device name
            TextView tx_name = (TextView) view.findViewById(R.id.usabledevice_friendly_name);
            tx_name.setText(item.info.deviceInfo.getFriendlyName());

            // Marks the row enabled for isEnabled from the point it has been drawn.
            item.available = true;

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isAvailable();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logInfo(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_deviceregist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_deviceregistbar);

        // Get extras
        getIntent().getExtras();
        Intent intent = getIntent();
        // The detail guide shows only when neither FROMLOGIN nor DEVICE_DETAIL is set and the
        // application still flags the detail guide as pending.
        boolean loginFlag = intent.getBooleanExtra("FROMLOGIN", false);
        boolean deviceDetail = intent.getBooleanExtra("DEVICE_DETAIL", false);
        boolean security = ((MOJApplication) getApplication()).isDetailGuide();
        if ((deviceDetail | loginFlag) || !security) {
            detailGuideShown = false;
        } else {
            detailGuideShown = true;
        }
        guideShown = ((MOJApplication) getApplication()).isRegistGuide();

        // Add listeners
        nextText = (TextView) findViewById(R.id.dev_regist_next_text);
        nextText.setText(R.string.next);
        nextText.setVisibility(View.GONE);
        nextText.setOnClickListener(this);
        nextText.setOnTouchListener(this);
        menuImg = (ImageView) findViewById(R.id.device_regist_menu_img);
        menuImg.setOnClickListener(this);
        menuImg.setOnTouchListener(this);
        backImg = (ImageView) findViewById(R.id.device_regist_back_img);
        backImg.setOnClickListener(this);
        backImg.setOnTouchListener(this);
        privacyAccepted = ((MOJApplication) getApplication()).isPrivacyAccepted();
        // All three navigation views start hidden; updateListVisibility shows the right ones after
        // the registered list is loaded.
        nextText.setVisibility(View.GONE);
        menuImg.setVisibility(View.GONE);
        backImg.setVisibility(View.GONE);

        helpText = (TextView) findViewById(R.id.dev_regist_help_text);
        helpText.setOnClickListener(this);
        demoStart = (TextView) findViewById(R.id.dev_regist_demo_start);
        demoStart.setOnClickListener(this);
        tutorialStart = (TextView) findViewById(R.id.dev_regist_tutorial_start);
        tutorialStart.setOnClickListener(this);

        // Init usable device list
        usableList = (ListView) findViewById(R.id.usable_device_list);
        usableAdapter = new UsableDeviceAdapter(this, usableEntries);
        usableList.setAdapter(usableAdapter);
        usableList.setOnItemClickListener(this);
        // The layout height set for the list is read as a single row height; onResult and
        // onConnectResult multiply it by the entry count.
        usableItemHeight = usableList.getLayoutParams().height;

        // Init registered device list
        registeredList = (ListView) findViewById(R.id.registed_device_list);
        registeredAdapter = new RegisteredDeviceAdapter(this, registeredEntries);
        registeredList.setAdapter(registeredAdapter);
        registeredList.setOnItemClickListener(this);
        registeredItemHeight = registeredList.getLayoutParams().height;

        // Init text views
        noRegisteredText = (TextView) findViewById(R.id.no_registed_device);
        selectText = (TextView) findViewById(R.id.dev_regist_select_text);
        notFoundText = (TextView) findViewById(R.id.dev_usable_not_found_text);
        selectText.setText(R.string.device_regist);

        usableNotFound = (LinearLayout) findViewById(R.id.usable_device_notfound);

        guideView = (RelativeLayout) findViewById(R.id.dev_regist_guide_view);
        customBar = (RelativeLayout) findViewById(R.id.dev_regist_custom_bar);
        guideView.setOnClickListener(this);

        detailGuideLayout = (RelativeLayout) findViewById(R.id.detail_guide);
        detailGuideLayout.setOnClickListener(this);

        // The custom bar gets a different background while the detail guide covers the screen;
        // closing the guide in onClick sets the normal one back.
        if (detailGuideShown) {
            detailGuideLayout.setVisibility(View.VISIBLE);
            customBar.setBackgroundResource(R.color.mediaplayer_controlbar);
        }

        // backgroundDialog is shown on each resume, loadingDialog around each request; onPause and
        // every navigation method dismiss both.
        loadingDialog = new LoadingDialog(this);
        backgroundDialog = new LoadingDialog(this);
        deleteDialog = new DeleteDeviceDialogFragment();
        expiredDialog = new ExpiredPairingDialogFragment();

        // Init screen orientation
        if (((MOJApplication) getApplication()).isTablet()) {
            // Tablets follow the user's rotation; other devices are fixed to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        registeredText = (TextView) findViewById(R.id.registed_device_text);
        guideRectangle = (ImageView) findViewById(R.id.guide_rectangle);

        guideSupportPage = (ImageView) findViewById(R.id.guide_support_page);
        supportDescription = (TextView) findViewById(R.id.support_guide_description);
    }

    @Override
    public void onBackPressed() {
        DebugLog.logError(TAG, "onBackPressed()");
        // A visible menu means registered devices exist and privacy is accepted: with a last
        // selected device it is restored as the selection if none is set, then the browser opens;
        // without one the login screen opens.
        if (menuImg.getVisibility() == View.VISIBLE) {
            DeviceEntry inetDevice = ((MOJApplication) getApplication()).getLastSelectedDevice();
            if (inetDevice != null) {
                if (((MOJApplication) getApplication()).getSelectedDevice() == null) {
                    ((MOJApplication) getApplication()).setSelectedDevice(inetDevice);
                }
                goToMobileBrowser();
            } else {
                goToLogin();
            }
        } else if (backImg.getVisibility() == View.VISIBLE) {
            goToLogin();
        }
        // Runs in every case, also when neither menu nor back is visible.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //ガイドビューを閉じる
            case R.id.dev_regist_guide_view:
                // Closing the guide is saved to the application so it is not shown again.
                guideView.setVisibility(View.GONE);
                customBar.setBackgroundResource(R.color.custom_bar_background);
                guideShown = false;
                ((MOJApplication) getApplication()).setRegistGuide(guideShown);
                return;
            // デモ画面を開く
            case R.id.dev_regist_demo_start:
                startActivity(Utils.createViewIntent(UrlConstants.getPmcDemoUrl()));
                return;

            // チュートリアルを開く
            case R.id.dev_regist_tutorial_start:
                startActivity(Utils.createViewIntent(UrlConstants.getPmcLearnMoreUrl()));
                return;

            case R.id.dev_regist_help_text:
                startActivity(Utils.createViewIntent(UrlConstants.getSupportUrl()));
                return;

            // 機器選択画面でのNEXTボタン
            case R.id.dev_regist_next_text:
            // Next and the menu icon lead to the same browser screen.
            case R.id.device_regist_menu_img:
                goToMobileBrowser();
                return;

            case R.id.device_regist_back_img:
                goToLogin();
                return;

            case R.id.detail_guide:
                detailGuideLayout.setVisibility(View.GONE);
                customBar.setBackgroundResource(R.color.custom_bar_background);
                detailGuideShown = false;
                ((MOJApplication) getApplication()).setDetailGuide(detailGuideShown);
                return;

            default:
                break;
        }
    }

    @Override
    public void onDelete() {
        // ダイアログのDELETEボタンを押したときの処理
        loadingDialog.show();
        // The id is queued for the "UNREGISTER" request; the reply arrives in onConnectResult(int,
        // ...), which clears the queue.
        unregisterIds.add(pendingEntry.info.deviceInfo.getDeviceId());
        sendRequest(unregisterIds, "UNREGISTER");
    }


    private class DeviceSearchTask extends TimerTask {
        @Override
        public void run() {
            DebugLog.logInfo(TAG, "DeviceSelectTimerTask run");
            // Runs on the Timer thread, builds entries from the latest search results and hands
            // the list to the main-thread handler.
            ArrayList<DeviceItem> selectList = new ArrayList<DeviceItem>();
            ArrayList<DeviceItem> totalList = new ArrayList<DeviceItem>();

            DebugLog.logInfo(TAG, "DeviceSelectTimerTask searchDevice start");
            ArrayList<SearchDeviceResult> resultList = getDlnaManager().getSearchResults();
            DebugLog.logInfo(TAG, "DeviceSelectTimerTask searchDevice end");

            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    DeviceItem entry = new DeviceItem();
                    entry.info = new DeviceEntry();
                    // The quality values are copied from the description so the entry carries its
                    // own home and internet settings.
                    entry.info.deviceInfo = resultList.get(i).ddd;
                    entry.info.setHomeQuality(entry.info.deviceInfo.getHomeEncQuality());
                    entry.info.setInetQuality(entry.info.deviceInfo.getInetEncQuality());
                    entry.address = resultList.get(i).getIpAddress();
                    entry.paired = false;

                    // Devices matching model "JP" are skipped.
                    if (!entry.info.deviceInfo.matchesModel("JP")) {
                        // The sum does not change inside this loop, so either every non-skipped
                        // result is kept or none is; with 30 registered and 20 usable entries
                        // nothing is added.
                        if (registeredEntries.size() + usableEntries.size() < 50) {
                            selectList.add(entry);
                        }
                    }
                }
                totalList.addAll(selectList);
            }

            // Read once into a local so a handler nulled by onPause between the check and the send
            // cannot be used; an empty list is still sent when no results exist.
            Handler handler = searchHandler;
            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = totalList;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.registed_device_list:
                // The position is kept so onConnectResult(int, ...) can remove this row by index,
                // which requires the list not to change before the reply.
                pendingEntry = (DeviceItem) parent.getItemAtPosition(position);
                pendingPosition = position;
                (shouldDelete(pendingEntry) ? deleteDialog : expiredDialog).show(getSupportFragmentManager(), null);
                break;
            case R.id.usable_device_list:
                // ローディングダイアログの表示
                loadingDialog.show();
                ArrayList<DeviceEntry> deviceList = ((MOJApplication) getApplication()).getDeviceList();
                // Pairing is refused when the application already holds exactly 15 devices.
                if (deviceList != null && deviceList.size() == 15) {
                    loadingDialog.dismiss();
                    Message msg = Message.obtain();
                    msg.obj = getResources().getString(R.string.error_max_regist_device);
                    messageHandler.sendMessage(msg);
                    break;
                }

                DeviceItem entry = (DeviceItem) parent.getItemAtPosition(position);
                DebugLog.logInfo(TAG, "select " + entry.info.deviceInfo.getFriendlyName());
                String[] softVersion;
                // Split with limit 0 drops trailing empty parts, so a value ending in "-" also
                // yields no second part; for "X-3.1" the part "3.1" parses to 3.1 and passes.
                softVersion = entry.info.deviceInfo.getMojVersion().split("-", 0);
                double version = 0;
                try {
                    version = Double.parseDouble(softVersion[1]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                    // no number after a hyphen: refused as too old
                }
                // Anything below 3, such as "X-2.9", is rejected with the firmware-update message
                // naming the device.
                if (version < 3) {
                    loadingDialog.dismiss();
                    Message msg = Message.obtain();
                    msg.obj = String.format(getResources().getString(R.string.error_message_need_fm_up), entry.info.deviceInfo.getFriendlyName());
                    messageHandler.sendMessage(msg);
                    break;
                }

                selectedEntry = entry;
                String address = selectedEntry.address;
                String rsregPort = selectedEntry.info.deviceInfo.getRsregPort();
                String dtcpPort = selectedEntry.info.deviceInfo.getDtcpPortHome();
                boolean forceAuth;

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Only an active, connected network starts pairing; forceAuth is false and the
                // result comes back in onConnectResult(boolean, ...).
                if (networkInfo != null && networkInfo.isConnected()) {
                    forceAuth = false;
                    startConnect(forceAuth, address, rsregPort, dtcpPort, null);
                } else {
                    loadingDialog.dismiss();
                    Message msg = Message.obtain();
                    msg.obj = getResources().getString(R.string.error_message_mobile_network_err);
                    messageHandler.sendMessage(msg);
                }
                break;
        }
    }

    @Override
    public void onDialogButton(DialogInterface dialog, int button) {
        // ダイアログボタン選択時の処理
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                // The positive button reconnects the pending entry the same way a usable-row tap
                // does, but only for home entries; for others the dialog is cancelled.
                selectedEntry = pendingEntry;

                String address = selectedEntry.address;
                String rsregPort = selectedEntry.info.deviceInfo.getRsregPort();
                String dtcpPort = selectedEntry.info.deviceInfo.getDtcpPortHome();
                boolean forceAuth;

                if (selectedEntry.home) {
                    loadingDialog.show();
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        forceAuth = false;
                        startConnect(forceAuth, address, rsregPort, dtcpPort, null);
                    } else {
                        loadingDialog.dismiss();
                        Message msg = Message.obtain();
                        msg.obj = getResources().getString(R.string.error_message_mobile_network_err);
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    dialog.cancel();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // The negative button unregisters the pending entry, the same request onDelete
                // sends.
                loadingDialog.show();
                unregisterIds.add(pendingEntry.info.deviceInfo.getDeviceId());
                sendRequest(unregisterIds, "UNREGISTER");
                break;
        }
    }


    @Override
    public void onConnectResult(int result, String errorCode, String errorStr) {
        // Cleared before checking the result, so a failed request does not leave its id for the
        // next one.
        unregisterIds.clear();
        loadingDialog.dismiss();
        // 登録解除処理
        if (result == 1) {
            MOJApplication app = (MOJApplication) this.getApplication();
            app.updateDevice(pendingEntry.info);

            registeredEntries.remove(pendingPosition);
            ViewGroup.LayoutParams layoutparams = registeredList.getLayoutParams();
            layoutparams.height = registeredItemHeight * registeredEntries.size();
            registeredList.setLayoutParams(layoutparams);
            registeredAdapter.notifyDataSetChanged();
            registeredList.invalidateViews();
            updateListVisibility();
        } else {
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.error_message_delete_pairing);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onConnectResult(boolean result, String address, String udn, String dtcpExpireDate) {
        // On success the expire date and today's date are stored on the entry, the host address
        // and selection are set, the device is saved, and the selection is then set back to the
        // application's last selected device.
        if (result) {
            // ペアリング情報を保存
            selectedEntry.info.setDtcpExpireDate(dtcpExpireDate);
            selectedEntry.info.setPairingDate(Utils.formatToday());

            // Store pairing data
            ((MOJApplication) getApplication()).setHostAddress(selectedEntry.address);

            ((MOJApplication) getApplication()).setSelectedDevice(selectedEntry.info);
            // removeDevice is called only when nothing was registered before this pairing.
            if (registeredEntries.size() == 0) {
                ((MOJApplication) getApplication()).removeDevice(selectedEntry.info);
            }

            ((MOJApplication) getApplication()).saveDevice(selectedEntry.info);

            ((MOJApplication) getApplication()).setSelectedDevice(((MOJApplication) getApplication()).getLastSelectedDevice());

            // The new device is stored as renderer only when none is set yet and it has the
            // "MC_DMRS" capability.
            if (((MOJApplication) getApplication()).getRenderer() == null) {
                if (selectedEntry.info.deviceInfo.hasDeviceCap("MC_DMRS")) {
                    ((MOJApplication) getApplication()).storeRenderer(selectedEntry.info);
                }
            }

            // Continues pairing in onDtcpReady, which is left to dismiss the loading dialog on
            // this path.
            onDtcpReady();
        } else {
            loadingDialog.dismiss();
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.error_message_device_network_err);
            messageHandler.sendMessage(msg);
        }
    }

    /** The account's registered devices from the cloud (rvAuth) fill the registered list. */
    @Override
    protected void onResult(int result, String errorCode, String errorStr, ArrayList<DeviceRecord> deviceRecords, String customerId) {
        // The customer id is ignored; both overloads share the same handling.
        onResult(result, errorCode, errorStr, deviceRecords);
    }

    @Override
    protected void onResult(int result, String errorCode, String errorStr, ArrayList<DeviceRecord> deviceRecords) {

        if (result == 1) {
            receivedDevices = deviceRecords;
            devices = receivedDevices;

            ArrayList<DeviceItem> registTmpList = new ArrayList<DeviceItem>();
            // Each record whose deviceName is not yet a registered id is resolved through
            // findDevice; records with no local device are skipped, and deviceAddress is stored as
            // the DTCP expire date.
            for (int j = 0; j < devices.size(); j++) {
                boolean existFlag = false;
                // Only entries already in registeredEntries are checked, so a deviceName repeated
                // within deviceRecords is added once per repeat.
                for (int i = 0; i < registeredEntries.size(); i++) {
                    if (registeredEntries.get(i).info.deviceInfo.getDeviceId().equals(deviceRecords.get(j).deviceName)) {
                        existFlag = true;
                        break;
                    }
                }
                if (!existFlag) {
                    DeviceItem registEntry = new DeviceItem();
                    registEntry.info = ((MOJApplication) getApplication()).findDevice(devices.get(j).deviceName);
                    if (registEntry.info != null) {
                        registEntry.info.setDtcpExpireDate(devices.get(j).deviceAddress);
                        registTmpList.add(registEntry);
                    }
                }
            }
            // With registered [A] and records A, B, C where C has no local device, only B is added
            // and the list becomes [A, B].
            registeredEntries.addAll(registTmpList);

            ViewGroup.LayoutParams layoutparams = registeredList.getLayoutParams();
            layoutparams.height = registeredItemHeight * registeredEntries.size();
            registeredList.setLayoutParams(layoutparams);
            registeredAdapter.notifyDataSetChanged();
            registeredList.invalidateViews();
            updateListVisibility();

            // Walks backwards so removing index i does not shift the indices still to visit; each
            // usable entry whose id is registered is removed and the list resized.
            for (int i = usableEntries.size() - 1; i >= 0; i--) {
                for (int l = 0; l < registeredEntries.size(); l++) {
                    if (registeredEntries.get(l).info.deviceInfo.getDeviceId().equals(usableEntries.get(i).info.deviceInfo.getDeviceId())) {
                        usableEntries.remove(i);
                        layoutparams = usableList.getLayoutParams();
                        layoutparams.height = usableItemHeight * usableEntries.size();
                        usableList.setLayoutParams(layoutparams);
                        usableAdapter.notifyDataSetChanged();
                        usableList.invalidateViews();
                        break;
                    }
                }
            }

        } else {
            // A failed result leaves both record lists empty while the registered list keeps its
            // rows.
            receivedDevices = new ArrayList<DeviceRecord>();
            devices = new ArrayList<DeviceRecord>();
        }

        // The search starts after the first result, successful or not, and only once until onPause
        // clears the timer.
        if (searchTimer == null) {
            startSearchTimer();
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        DebugLog.logInfo(TAG, "onPause");
        DeviceEntry deviceEntry = ((MOJApplication) getApplication()).getLastSelectedDevice();
        // With no last selected device, the first registered device is removed from the
        // application and then made the selection.
        if (deviceEntry == null) {
            if (registeredEntries != null && registeredEntries.size() != 0) {
                ((MOJApplication) getApplication()).removeDevice(registeredEntries.get(0).info);
                ((MOJApplication) getApplication()).setSelectedDevice(registeredEntries.get(0).info);
            }
        }

        // Falls back to the last selected device, which may be null, when nothing is selected.
        if (((MOJApplication) getApplication()).getSelectedDevice() == null) {
            ((MOJApplication) getApplication()).setSelectedDevice(deviceEntry);
        }

        releaseDtcp();

        if (searchTimer != null) {
            // Cancel stops further runs and purge drops the cancelled task; a run already in
            // progress may still have read the handler before it is nulled.
            searchTimer.cancel();
            searchTimer.purge();
        }
        searchTimer = null;
        searchHandler = null;
        backgroundDialog.dismiss();
        loadingDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown on every resume; goToLogin, openDeviceDetail, goToMobileBrowser and onPause dismiss
        // it.
        backgroundDialog.show();
        // Runs after the background dialog is shown so that dialog covers the wait.
        initDtcp(connectListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the pressed icon on ACTION_DOWN and restores full alpha on ACTION_UP; returning
        // false lets the click listener still receive the event.
        switch (v.getId()) {
            case R.id.device_regist_menu_img:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    menuImg.setAlpha(0.09803922f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    menuImg.setAlpha(1.0f);
                }
                break;

            case R.id.device_regist_back_img:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backImg.setAlpha(0.09803922f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backImg.setAlpha(1.0f);
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Forwards clicks to handleClick with the object given at construction.
     */
    class RegistCallbackBase implements View.OnClickListener {
        Object target;

        public RegistCallbackBase(Object object) {
            target = object;
        }

        @Override
        public void onClick(View v) {
            handleClick(v, target);
        }

        /**
         * throw null raises a NullPointerException, so a subclass has to override this before the
         * listener is clicked.
         */
        public void handleClick(View v, Object uuid) {
            throw null;
        }
    }
}
