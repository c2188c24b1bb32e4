/*
 * Creates the app-wide services once when the process starts and hands them out through getters.
 * The app's state lives in three places: session values in fields that last only as long as the
 * process, the login id and password in the CREDENTIAL preferences file, and everything else
 * through AppPrefs, DeviceHistoryStore and DeviceIdStore. The in-memory list of known devices is
 * loaded from the history slots in onCreate. saveDevice and removeDevice keep it in step with
 * storage by writing the slot first and then updating the list. Several differently named flag
 * getters and setters read or write the same stored flag, so their callers share one value.
 */
package com.zennolor.avc.diga.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.zennolor.avc.diga.main.connection.ConnectionManager;
import com.zennolor.avc.diga.main.connection.DlnaManager;
import com.zennolor.avc.diga.main.connection.NetworkMonitor;
import com.zennolor.avc.diga.main.control.RequestManager;
import com.zennolor.avc.diga.main.dlna.PlaybackController;
import com.zennolor.avc.diga.main.jni.DLNAConnect;
import com.zennolor.avc.diga.main.netcheck.NetworkCheckManager;
import com.zennolor.avc.diga.main.player.PlayLogQueue;
import com.zennolor.avc.diga.main.util.UrlConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * The application: builds the shared services once and keeps the app's stored state (settings,
 * flags, credentials and the known devices).
 */
public class MOJApplication extends Application {
    /**
     * Values of the playback method setting; METHOD1 is the fallback when neither a chosen method
     * nor a stored default exists.
     */
    public static final String METHOD1 = "METHOD1";
    public static final String METHOD2 = "METHOD2";

    /** Versions of the licence texts this build ships; an older stored version asks again. */
    private static final int EULA_VERSION = 1;
    private static final int EULA_EEA_VERSION = 1;
    private static final int PRIVACY_POLICY_EEA_VERSION = 1;
    /**
     * Seconds used when neither a chosen buffer size nor a stored default is set.
     */
    private static final int BUFFER_SEC_DEFAULT = 4;

    /**
     * Name of the private preferences file that holds the login id and password, and the two keys
     * inside it.
     */
    private static final String CREDENTIAL = "CREDENTIAL";
    private static final String CREDENTIAL_ID = "CREDENTIAL_ID";
    private static final String CREDENTIAL_PASSWORD = "CREDENTIAL_PASSWORD";

    private DLNAConnect dlnaConnect;
    private NetworkMonitor networkMonitor;
    private DlnaManager dlnaManager;
    private RequestManager requestManager;
    private PlaybackController playbackController;
    private ConnectionManager connectionManager;
    private NetworkCheckManager networkCheckManager;
    private PlayLogQueue playLogQueue;

    /**
     * Never null, because refreshDeviceInfo replaces a null load with an empty list. Callers get
     * this same list object, so changes they make to it show here without being stored.
     */
    private ArrayList<DeviceEntry> devices = new ArrayList<DeviceEntry>();
    /**
     * Kept only in memory; the stored selected device id is what survives restarts, read back
     * through getLastSelectedDevice.
     */
    private DeviceEntry selectedDevice;

    // Values of the running session, set by the cloud and recorder replies.
    private String oneTimeKey;
    private String startUrlBase;
    private String modelName;
    private String serverName;
    private String deviceName;
    private String hostAddress;
    /**
     * False in every new process until setReady is called.
     */
    private boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each service gets the application as its context. The device list is loaded last, and
        // because Application.onCreate runs before any activity, it is ready when the first screen
        // asks for it.
        dlnaConnect = new DLNAConnect(this);
        networkMonitor = new NetworkMonitor(this);
        dlnaManager = new DlnaManager(this);
        requestManager = new RequestManager(this);
        playbackController = new PlaybackController(this);
        connectionManager = new ConnectionManager(this);
        networkCheckManager = new NetworkCheckManager(this);
        playLogQueue = new PlayLogQueue(this);
        refreshDeviceInfo();
    }

    // ---- shared services

    public DLNAConnect getDlnaConnect() {
        return dlnaConnect;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public DlnaManager getDlnaManager() {
        return dlnaManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public NetworkCheckManager getNetworkCheckManager() {
        return networkCheckManager;
    }

    public PlayLogQueue getPlayLogQueue() {
        return playLogQueue;
    }

    // ---- cloud identity and configuration

    /** Base of the portal's pmc/ calls. */
    public String getHomeCloudUrl() {
        return UrlConstants.getHomeCloudUrl();
    }

    /** Base of the pairing-refer call. */
    public String getRvBaseUrl() {
        return UrlConstants.getRvBaseUrl();
    }

    /** Play-log base in direct mode. */
    public String getRvLogUpUrl() {
        return UrlConstants.getRvLogUpUrl();
    }

    /** Play-log base otherwise. */
    public String getRvLogUpOsUrl() {
        return UrlConstants.getRvLogUpOsUrl();
    }

    /** The encrypted device secret the cloud handed out, or null before it did. */
    public String getEncDeviceId() {
        return DeviceIdStore.getEncDeviceId(this);
    }

    public void setEncDeviceId(String encDeviceId) {
        DeviceIdStore.setEncDeviceId(this, encDeviceId);
    }

    public String decryptValue(String encrypted) {
        return DeviceIdStore.decryptDeviceId(this, encrypted);
    }

    /** The device id the cloud gave this app, shown on the licence screen. */
    public String getDispDeviceId() {
        return DeviceIdStore.getDispDeviceId(this);
    }

    public void setDispDeviceId(String udn) {
        DeviceIdStore.setDispDeviceId(this, udn);
    }

    /** This installation's own id, a dashed UUID made on first use (Context.getDeviceId() is the platform's). */
    public String getDeviceUuid() {
        // The id is made and stored on the first call and read back afterwards, so later calls
        // return the same value for as long as AppPrefs keeps it.
        String uuid = AppPrefs.getUuid(this);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            AppPrefs.setUuid(this, uuid);
        }
        return uuid;
    }

    public byte[] getDeviceKeyBytes() {
        // Bytes of the UUID string in the platform default charset; the string is plain ASCII, so
        // its 36 characters give 36 bytes.
        return getDeviceUuid().getBytes();
    }

    /** The session token of the last sign-in. */
    public String getOneTimeKey() {
        return oneTimeKey;
    }

    public void setOneTimeKey(String oneTimeKey) {
        this.oneTimeKey = oneTimeKey;
    }

    public String getRegionLabel() {
        // Country code of the default locale, e.g. a locale of en_GB gives GB; it is empty when
        // the locale has no country.
        return Locale.getDefault().getCountry();
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /** DTCP key, ten hex digits. */
    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** DTCP private key, Base64. */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** The account's start URL. */
    public String getStartUrlBase() {
        return startUrlBase;
    }

    public void setStartUrlBase(String startUrlBase) {
        this.startUrlBase = startUrlBase;
    }

    /** The address of the recorder the app talks to now. */
    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setNotificationToken(String token) {
        AppPrefs.setRegId(this, token);
    }

    // ---- credentials

    private SharedPreferences credentials() {
        // Looked up on every call rather than cached; MODE_PRIVATE limits the file to this app.
        return getSharedPreferences(CREDENTIAL, Context.MODE_PRIVATE);
    }

    public void saveCredentials(String loginId, String password) {
        // commit() writes synchronously, and a null id or password removes that key.
        credentials().edit().putString(CREDENTIAL_ID, loginId).putString(CREDENTIAL_PASSWORD, password).commit();
    }

    /** The stored login id. */
    public String getUserName() {
        return credentials().getString(CREDENTIAL_ID, null);
    }

    /** The stored password. */
    public String getPassword() {
        return credentials().getString(CREDENTIAL_PASSWORD, null);
    }

    public void initCredentials() {
        // Empties the whole CREDENTIAL file, after which getUserName returns null and
        // isNoLoginMode returns true.
        credentials().edit().clear().commit();
    }

    public void clearUserInfo() {
        // Drops the stored account and the session's start URL and token, and stores the login
        // type as false; known devices and the other flags are kept.
        initCredentials();
        startUrlBase = null;
        oneTimeKey = null;
        setLoggedIn(false);
    }

    // ---- devices

    /** Reloads the known devices from their history slots. */
    public void refreshDeviceInfo() {
        // Replaces the list object, so a list handed out earlier no longer reflects later changes.
        ArrayList<DeviceEntry> loaded = DeviceHistoryStore.loadHistory(this);
        devices = loaded != null ? loaded : new ArrayList<DeviceEntry>();
    }

    /**
     * This and getDeviceEntries return the same live list.
     */
    public ArrayList<DeviceEntry> getDeviceList() {
        return devices;
    }

    public ArrayList<DeviceEntry> getDeviceEntries() {
        return devices;
    }

    /** The known device with this recorder id (X_MHC_DEVICE_ID), or null. */
    public DeviceEntry findDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (DeviceEntry entry : devices) {
            // Matches on the recorder's device id, whereas updateDevice and removeDevice match on
            // the description's uuid; every entry must have deviceInfo set.
            if (deviceId.equals(entry.deviceInfo.getDeviceId())) {
                return entry;
            }
        }
        return null;
    }

    /** Stores the entry in its history slot and in the list of known devices. */
    public void saveDevice(DeviceEntry entry) {
        // Storage is written first, then the in-memory list.
        DeviceHistoryStore.saveHistoryEntry(this, entry);
        updateDevice(entry);
    }

    /** Replaces the known entry of the same recorder, or adds it. */
    public void updateDevice(DeviceEntry entry) {
        for (int i = 0; i < devices.size(); i++) {
            // Only the first entry with the same uuid is replaced, so the list holds one entry per
            // uuid as long as every addition goes through here.
            if (devices.get(i).deviceInfo.getUuid().equals(entry.deviceInfo.getUuid())) {
                devices.set(i, entry);
                return;
            }
        }
        devices.add(entry);
    }

    public void removeDevice(DeviceEntry entry) {
        // The slot is removed even when no entry in the list matches.
        DeviceHistoryStore.removeHistoryEntry(this, entry);
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).deviceInfo.getUuid().equals(entry.deviceInfo.getUuid())) {
                devices.remove(i);
                return;
            }
        }
    }

    /** Forgets every known device. */
    public void removeAllDevices() {
        // Iterates over a copy because removeDevice removes from devices, and removing from the
        // list being iterated would break the loop.
        for (DeviceEntry entry : new ArrayList<DeviceEntry>(devices)) {
            removeDevice(entry);
        }
    }

    public void clearDeviceInfo() {
        removeAllDevices();
        // The stored selected and renderer ids are kept; clearSettings is what removes them.
        selectedDevice = null;
    }

    public void clearSettings() {
        DeviceHistoryStore.clearSelectedDeviceId(this);
        DeviceHistoryStore.clearRendererDeviceId(this);
    }

    /** The device the app works with now; it is stored and remembered for later starts. */
    public void setSelectedDevice(DeviceEntry entry) {
        selectedDevice = entry;
        // A null entry clears only the in-memory selection and leaves the stored id, unlike
        // clearSelectedDevice. A non-null entry is remembered by its device id and saved, which
        // also adds it to the list if it is new.
        if (entry != null) {
            DeviceHistoryStore.setSelectedDeviceId(this, entry.deviceInfo.getDeviceId());
            saveDevice(entry);
        }
    }

    public DeviceEntry getSelectedDevice() {
        return selectedDevice;
    }

    public void clearSelectedDevice() {
        selectedDevice = null;
        DeviceHistoryStore.clearSelectedDeviceId(this);
    }

    /** The remembered device of the last start. */
    public DeviceEntry getLastSelectedDevice() {
        // Null when no id is stored, or when no known device has that id any more, e.g. after it
        // was removed.
        return findDevice(DeviceHistoryStore.getSelectedDeviceId(this));
    }

    /** The recorder that plays content sent from the page (the renderer). */
    public DeviceEntry getRenderer() {
        return findDevice(DeviceHistoryStore.getRendererDeviceId(this));
    }

    public void storeRenderer(DeviceEntry entry) {
        // Stores only the id, so the entry must already be in the known list for getRenderer to
        // find it.
        DeviceHistoryStore.setRendererDeviceId(this, entry.deviceInfo.getDeviceId());
    }

    public void clearRenderer() {
        DeviceHistoryStore.clearRendererDeviceId(this);
    }

    // ---- settings

    public String getPlaybackMethod() {
        String method = AppPrefs.getPlaybackMethod(this);
        // Fallback order: the chosen method, then the stored default, then METHOD1.
        return method != null ? method : getPlaybackMethodDefault();
    }

    public void setPlaybackMethod(String method) {
        AppPrefs.setPlaybackMethod(this, method);
    }

    /** The default playback method. */
    public String getPlaybackMethodDefault() {
        String method = AppPrefs.getPlaybackMethodDefault(this);
        return method != null ? method : METHOD1;
    }

    /** Buffer size in seconds: 4, 6 or 9. */
    public int getBufferSec() {
        int seconds = AppPrefs.getBufferSec(this);
        // A stored 0 counts as unset. Example: with nothing stored at all this gives 4; with a
        // stored default of 6 and no choice it gives 6.
        return seconds != 0 ? seconds : getBufferSecDefault();
    }

    public void setBufferSec(int seconds) {
        AppPrefs.setBufferSec(this, seconds);
    }

    /** The default buffer size. */
    public int getBufferSecDefault() {
        int seconds = AppPrefs.getBufferSecDefault(this);
        return seconds != 0 ? seconds : BUFFER_SEC_DEFAULT;
    }

    public boolean isAutoResumeEnabled() {
        // Fixed at true; no setting changes it.
        return true;
    }

    // ---- guides

    public boolean isDetailGuide() {
        return AppPrefs.isDetailGuide(this);
    }

    public void setDetailGuide(boolean show) {
        AppPrefs.setDetailGuide(this, show);
    }

    public boolean isRegistGuide() {
        return AppPrefs.isRegistGuide(this);
    }

    public void setRegistGuide(boolean show) {
        AppPrefs.setRegistGuide(this, show);
    }

    public boolean isSelectGuide() {
        return AppPrefs.isSelectGuide(this);
    }

    public void setSelectGuide(boolean show) {
        AppPrefs.setSelectGuide(this, show);
    }

    // ---- licence, versions and start state

    /** True until the first licence is agreed to: the start then shows the tutorial. */
    public boolean isEulaAccepted() {
        // Reads the same first-boot flag that clearEula writes through setFirstBoot.
        return AppPrefs.isFirstBoot(this);
    }

    public void clearEula() {
        AppPrefs.setFirstBoot(this);
    }

    /** The licence area: 1 EEA, 2 other, 0 not chosen. */
    public int getEulaRegion() {
        return AppPrefs.getEulaArea(this);
    }

    public void setEulaEeaVersion(int area) {
        // Stores the licence area that getEulaRegion reads.
        AppPrefs.setEulaArea(this, area);
    }

    public void storeEulaVersion() {
        // Records that the current text was agreed to, so needsUpdateCheck stops counting it.
        AppPrefs.setEulaVersion(this, EULA_VERSION);
    }

    public void storeEulaEeaVersion() {
        AppPrefs.setEulaEeaVersion(this, EULA_EEA_VERSION);
    }

    public void storePrivacyVersion() {
        AppPrefs.setPrivacyPolicyEeaVersion(this, PRIVACY_POLICY_EEA_VERSION);
    }

    public void storeAppVersion() {
        AppPrefs.setAppVersionCode(this, getVersionCode());
    }

    private int getVersionCode() {
        try {
            // Flag 0 asks for no extra package data; for the checked exception the catch returns
            // 0.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True after an update of the app, or of the licence texts, since the licence was last agreed
     * to: it is asked for again.
     */
    public boolean needsUpdateCheck() {
        int stored = AppPrefs.getAppVersionCode(this);
        // A stored 0 means storeAppVersion has never run, as on a first start, and then nothing is
        // asked again. Example: stored 10 against installed 11 gives true; stored 11 against
        // installed 11, with a stored licence version of 0 against EULA_VERSION 1, also gives
        // true.
        return stored != 0 && (stored < getVersionCode()
                || AppPrefs.getEulaVersion(this) < EULA_VERSION
                || AppPrefs.getEulaEeaVersion(this) < EULA_EEA_VERSION
                || AppPrefs.getPrivacyPolicyEeaVersion(this) < PRIVACY_POLICY_EEA_VERSION);
    }

    public boolean needsAppUpdate() {
        return needsUpdateCheck();
    }

    /** True once the network check has been run or skipped. */
    public boolean isDeviceRegistered() {
        // Reads the same flag that setPrivacyAcceptedEea writes.
        return AppPrefs.isP2pCheckSkip(this);
    }

    public void setPrivacyAcceptedEea(boolean done) {
        AppPrefs.setP2pCheckSkip(this, done);
    }

    /** True once the portal has been reached (and not left by a logout since). */
    public boolean isPrivacyAccepted() {
        // setPrivacyAccepted, setEulaAccepted and setBrowserActive all write this one flag.
        return AppPrefs.isLoginWeb(this);
    }

    public void setPrivacyAccepted(boolean accepted) {
        AppPrefs.setLoginWeb(this, accepted);
    }

    public void setEulaAccepted(boolean accepted) {
        setPrivacyAccepted(accepted);
    }

    /** True once a recorder has been set up without an account. */
    public boolean isSetupCompleted() {
        // Reads the same flag that setPrivacyFlagEea writes.
        return AppPrefs.isFixedPairingNumOnNoLogin(this);
    }

    public void setPrivacyFlagEea(boolean completed) {
        AppPrefs.setFixedPairingNumOnNoLogin(this, completed);
    }

    public void setLoggedIn(boolean loggedIn) {
        // This login-type flag is the one isUnregistered reads.
        AppPrefs.setLoginType(this, loggedIn);
    }

    /** No account is stored: the portal is used without signing in. */
    public boolean isNoLoginMode() {
        // True whenever no login id is stored, including after clearUserInfo or initCredentials.
        return getUserName() == null;
    }

    /**
     * True when devices are stored that belong to no account yet: neither signed in with them
     * nor set up without an account. They are handed to the account at the next sign-in.
     */
    public boolean isUnregistered() {
        // Example: two stored devices with the login type false and the setup flag false give
        // true; an empty list gives false whatever the flags say.
        return !devices.isEmpty() && !AppPrefs.isLoginType(this) && !isSetupCompleted();
    }

    public boolean isUpdateAvailable() {
        return isUnregistered();
    }

    // ---- runtime state

    /** True once the P2P stack is initialised. */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** The portal is shown (true) or left at logout (false). */
    public void setBrowserActive(boolean active) {
        // Writes the same stored flag that isPrivacyAccepted reads.
        setPrivacyAccepted(active);
    }

    /** Removes the .ts files of earlier streams before a new one is written. */
    public void prepareTsStreaming() {
        // listFiles returns null when httpd_ts is missing or unreadable, and then nothing is done.
        // Failed deletes are ignored, and files not ending in .ts are kept.
        File[] files = new File(getFilesDir(), "httpd_ts").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".ts")) {
                file.delete();
            }
        }
    }

    public void prepareTsPlayback() {
        prepareTsStreaming();
    }

    public boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so the answer stays the same when
        // the device turns; 600dp is the dividing line.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isPortrait() {
        // Square and undefined orientations count as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public float getDensity(Activity activity) {
        // Reads the given activity's resources; e.g. a 320 dpi screen gives 2.0.
        return activity.getResources().getDisplayMetrics().density;
    }
}
