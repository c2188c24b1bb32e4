/*
 * Holds one recorder's parsed device description together with the user's chosen qualities, DTCP
 * expiry, pairing date, app info and last access date, and moves them to and from one
 * SharedPreferences slot. loadFrom parses the stored XML first and fills the other fields only
 * when that succeeds. saveTo writes the description's uuid and XML beside the fields, and
 * clearFrom empties the slot. The quality getters fall back to the recorder's own encoding
 * qualities, so deviceInfo must be set before they or saveTo are called.
 */
package com.zennolor.avc.diga.main;

import android.content.SharedPreferences;

import com.zennolor.avc.diga.main.connection.DeviceDescription;
import com.zennolor.avc.diga.main.utility.Utils;

/**
 * A recorder the app knows: its device description and what the app stores beside it. Kept in one
 * of DeviceHistoryStore's "History_N" slots, matched there by KEY_UUID.
 */
public class DeviceEntry {
    /**
     * KEY_UUID is written by saveTo but read nowhere in this class.
     */
    private static final String KEY_UUID = "KEY_UUID";
    private static final String KEY_XML = "KEY_XML";
    private static final String KEY_HOME_QUALITY = "KEY_HOME_QUALITY";
    private static final String KEY_INET_QUALITY = "KEY_INET_QUALITY";
    private static final String KEY_DTCP_EXPIRE_DATE = "KEY_DTCP_EXPIRE_DATE";
    private static final String KEY_PAIRING_DATE = "KEY_PAIRING_DATE";
    private static final String KEY_APP_INFO = "KEY_APP_INFO";
    private static final String KEY_LAST_ACCESS_DATE = "KEY_LAST_ACCESS_DATE";

    /**
     * Set here only by a successful loadFrom and null in a new entry until a caller assigns it;
     * the quality getters, saveTo and every caller that matches on uuid or device id dereference
     * it.
     */
    public DeviceDescription deviceInfo;

    /**
     * Null means nothing was chosen, and the matching getter then returns the recorder's value
     * instead.
     */
    private String homeQuality;
    private String inetQuality;
    /**
     * Dates and app info are kept exactly as the strings given, with no parsing or format check.
     */
    private String dtcpExpireDate;
    private String pairingDate;
    private String appInfo;
    private String lastAccessDate;

    /** Loads the entry from a slot; false when the slot holds no readable description. */
    public boolean loadFrom(SharedPreferences prefs) {
        // A fresh description is parsed, so a failed parse leaves this entry's deviceInfo and
        // fields as they were.
        DeviceDescription description = new DeviceDescription();
        // A missing KEY_XML passes null, and the entry is loaded only if parseDeviceXml accepts
        // what it gets.
        if (!description.parseDeviceXml(prefs.getString(KEY_XML, null))) {
            return false;
        }
        deviceInfo = description;
        // Absent keys read as null, which the quality getters treat as not chosen.
        homeQuality = prefs.getString(KEY_HOME_QUALITY, null);
        inetQuality = prefs.getString(KEY_INET_QUALITY, null);
        dtcpExpireDate = prefs.getString(KEY_DTCP_EXPIRE_DATE, null);
        pairingDate = prefs.getString(KEY_PAIRING_DATE, null);
        appInfo = prefs.getString(KEY_APP_INFO, null);
        lastAccessDate = prefs.getString(KEY_LAST_ACCESS_DATE, null);
        return true;
    }

    /**
     * Writes every field in one synchronous commit. Null fields are removed from the slot, since
     * putString with null removes the key. Throws if deviceInfo is null.
     */
    public void saveTo(SharedPreferences prefs) {
        prefs.edit()
                .putString(KEY_UUID, deviceInfo.getUuid())
                .putString(KEY_XML, deviceInfo.getXml())
                .putString(KEY_HOME_QUALITY, homeQuality)
                .putString(KEY_INET_QUALITY, inetQuality)
                .putString(KEY_DTCP_EXPIRE_DATE, dtcpExpireDate)
                .putString(KEY_PAIRING_DATE, pairingDate)
                .putString(KEY_APP_INFO, appInfo)
                .putString(KEY_LAST_ACCESS_DATE, lastAccessDate)
                .commit();
    }

    /**
     * clear() empties the whole preferences file passed in, not just this entry's keys, so prefs
     * must be this entry's own slot.
     */
    public void clearFrom(SharedPreferences prefs) {
        prefs.edit().clear().commit();
    }

    /** The chosen home-network quality, or the recorder's default until one is chosen. */
    public String getHomeQuality() {
        // Example: with nothing chosen this returns deviceInfo.getHomeEncQuality(); after
        // setHomeQuality(q) it returns q until the value is set back to null.
        return homeQuality != null ? homeQuality : deviceInfo.getHomeEncQuality();
    }

    public void setHomeQuality(String homeQuality) {
        this.homeQuality = homeQuality;
    }

    /** The chosen internet quality, or the recorder's default until one is chosen. */
    public String getInetQuality() {
        return inetQuality != null ? inetQuality : deviceInfo.getInetEncQuality();
    }

    public void setInetQuality(String inetQuality) {
        this.inetQuality = inetQuality;
    }

    public String getDtcpExpireDate() {
        return dtcpExpireDate;
    }

    public void setDtcpExpireDate(String dtcpExpireDate) {
        this.dtcpExpireDate = dtcpExpireDate;
    }

    public String getPairingDate() {
        return pairingDate;
    }

    public void setPairingDate(String pairingDate) {
        this.pairingDate = pairingDate;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public void setLastAccessDate(String lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    /** The recorder was just found on the home network. */
    public void markDetected() {
        // Only updates the field; the stamp reaches storage at the next saveTo.
        setLastAccessDate(Utils.formatToday());
    }
}
