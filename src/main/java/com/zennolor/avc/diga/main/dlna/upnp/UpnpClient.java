/*
 * Runs each UPnP operation through a fresh UpnpCommand. Each method picks an operation code with
 * setValue, sets the UUID or config data that operation needs, calls execute, and reads the answer
 * back from the command's getters. The searches also record, per device UUID, whether the device
 * was found and when, in a list guarded by this object's lock. isCachedRecently consults that list
 * to tell whether a device was looked for and missed recently. The Context passed in must be the
 * application object, because UpnpCommand casts it to MOJApplication.
 */
package com.zennolor.avc.diga.main.dlna.upnp;

import android.content.Context;

import com.zennolor.avc.diga.main.connection.DeviceDescription;

import java.util.ArrayList;

public class UpnpClient {
    private Context context = null;
    /**
     * Holds at most one entry per UUID; every access goes through synchronized methods.
     */
    private ArrayList<CacheEntry> cachedDevices = null;

    private class CacheEntry {
        String uuid;
        boolean found;
        long timestamp;
    }

    public UpnpClient(Context context) {
        this.context = context;
        cachedDevices = new ArrayList<CacheEntry>();
    }

    /**
     * Replaces an existing entry with the same UUID in place, so duplicates never build up. udn
     * must not be null, since equals is called on it.
     */
    private synchronized void updateCache(String udn, boolean found) {
        CacheEntry entry = new CacheEntry();
        entry.uuid = udn;
        entry.found = found;
        entry.timestamp = System.currentTimeMillis();

        // If any info of an existing device has been changed
        for (int i = 0; i < cachedDevices.size(); i++) {
            if (udn.equals((cachedDevices.get(i)).uuid)) {
                cachedDevices.set(i, entry);
                return;
            }
        }

        // If a new device is appeared, add to the list
        cachedDevices.add(entry);
    }

    /**
     * Operation 4 fills the command's description text. The method returns null both when no text
     * came back and when parseDeviceXml rejects it, so a null result does not say which step
     * failed.
     */
    public DeviceDescription getDeviceDescription(String uuid) {
        UpnpCommand client = new UpnpCommand(context);
        client.setValue(4);
        client.setUuid(uuid);
        client.execute();

        String buff = client.getDescriptionXml();

        if (buff == null) {
            return null;
        }

        DeviceDescription result = new DeviceDescription();
        if (result.parseDeviceXml(buff) == false) {
            return null;
        }
        return result;
    }

    public synchronized void clearCache() {
        cachedDevices.clear();
    }

    /**
     * Only entries recorded as not found count; a found device is never reported. msec is
     * multiplied by 1000, so a value of 30 keeps a miss reported for 30000 ms after it was
     * recorded.
     */
    public synchronized boolean isCachedRecently(String uuid, int msec) {
        long now = System.currentTimeMillis();

        for (int i = 0; i < cachedDevices.size(); i++) {
            CacheEntry cache = cachedDevices.get(i);
            if ((uuid.equals(cache.uuid)) && (cache.found == false)
                    && (cache.timestamp + (msec * 1000) > now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Success means execute returned a positive value, so a zero result from the connection counts
     * as failure.
     */
    public boolean initialize(byte[] configData) {
        UpnpCommand client = new UpnpCommand(context);
        client.setConfigData(configData);
        client.setValue(1);
        return (client.execute() > 0);
    }

    /**
     * The command formats the address as dotted text whatever the connection returns, so this
     * never returns null after execute.
     */
    public String resolveIpAddress(String uuid) {
        UpnpCommand client = new UpnpCommand(context);

        client.setValue(5);
        client.setUuid(uuid);
        client.execute();

        return client.getIpAddress();
    }

    /**
     * Returns null rather than an empty array when nothing is found, because the command keeps its
     * device array only when the count is positive. Each returned device is marked found in the
     * cache.
     */
    public SearchDeviceResult[] searchDevices() {
        UpnpCommand client = new UpnpCommand(context);

        client.setValue(3);
        client.execute();

        SearchDeviceResult[] devices = client.getDevices();
        if (devices != null) {
            for (int i = 0; i < devices.length; i++) {
                updateCache(devices[i].getUuid(), true);
            }
        }

        return devices;
    }

    public boolean terminate() {
        UpnpCommand client = new UpnpCommand(context);
        client.setValue(2);
        // The terminate command always returns 0, so only a negative result would be a failure.
        return (client.execute() >= 0);
    }

    /**
     * A hit is cached under the UUID the device reports, and a miss under the UUID that was asked
     * for.
     */
    public SearchDeviceResult singleSearchByUuid(String udn) {
        UpnpCommand client = new UpnpCommand(context);

        client.setValue(7);
        client.setUuid(udn);
        client.execute();

        SearchDeviceResult device = client.getDevice();

        if (device != null) {
            updateCache(device.getUuid(), true);
            return device;
        } else {
            updateCache(udn, false);
            return null;
        }
    }

    /**
     * Unlike singleSearchByUuid, both outcomes are cached under the UUID that was asked for.
     */
    public SearchDeviceResult searchDeviceByUuid(String udn) {
        UpnpCommand client = new UpnpCommand(context);

        client.setValue(6);
        client.setUuid(udn);
        client.execute();

        SearchDeviceResult device = client.getDevice();

        if (device != null) {
            updateCache(udn, true);
            return device;
        } else {
            updateCache(udn, false);
            return null;
        }
    }

}
