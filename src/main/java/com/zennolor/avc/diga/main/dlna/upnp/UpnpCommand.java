/*
 * Runs one UPnP operation against the application's shared DLNA connection, chosen by the integer
 * from getValue: 1 initialize, 2 terminate, 3 search, 4 fetch description, 5 resolve address, and
 * 6 and 7 search by UUID. Callers set the inputs (config data, UUID) before execute and read the
 * outputs (devices, device, address, description) afterwards, so each instance carries one request
 * and its reply. Any other code returns 0 and changes nothing.
 */
package com.zennolor.avc.diga.main.dlna.upnp;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaConnectionHolder;

public class UpnpCommand extends DlnaConnectionHolder {
    private String[] serviceNames = null;
    private byte[] configData = null;
    private String uuid = null;
    private String ipAddress = null;
    private String descriptionXml = null;
    private SearchDeviceResult device = null;
    private SearchDeviceResult devices[] = null;

    /**
     * The context must be the MOJApplication instance, or the cast throws ClassCastException.
     */
    public UpnpCommand(Context context) {
        connection = ((MOJApplication) context).getDlnaConnect();
    }

    public void setDevice(SearchDeviceResult device) {
        this.device = device;
    }

    public void setDescriptionXml(String descriptionXml) {
        this.descriptionXml = descriptionXml;
    }

    public void setConfigData(byte[] data) {
        configData = data;
    }

    public void setDevices(SearchDeviceResult[] pdevices) {
        devices = pdevices;
    }

    public String getDescriptionXml() {
        return descriptionXml;
    }

    public void setIpAddress(String address) {
        ipAddress = address;
    }

    public void setUuid(String udn) {
        uuid = udn;
    }

    public byte[] getConfigData() {
        return configData;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public SearchDeviceResult getDevice() {
        return device;
    }

    public SearchDeviceResult[] getDevices() {
        return devices;
    }

    public String getUuid() {
        return uuid;
    }

    public int execute() {
        final int mode = getValue();
        SearchDeviceResult[] devices;

        switch (mode) {
            case 1: // initialize
                // The connection's own return value becomes execute's result, which
                // UpnpClient.initialize treats as success only when it is positive.
                return connection.initUpnp(getConfigData());

            case 2: // terminate
                connection.terminateUpnp();
                return 0;

            case 3: // search devices
                // The device array is kept only when at least one device came back. The return
                // value is the count, and it is 0 for both an empty array and null.
                devices = connection.searchDevice(1);
                if (devices != null) {
                    int count = devices.length;
                    if (count > 0) {
                        setDevices(devices);
                    }
                    return count;
                } else {
                    return 0;
                }

            case 5: // get IP address
                int ipaddress = connection.getIpAddress(getUuid());
                String buff = ((ipaddress >> 0) & 0xff) + "." + ((ipaddress >> 8) & 0xff)
                        + "." + ((ipaddress >> 16) & 0xff) + "." + ((ipaddress >> 24) & 0xff);
                setIpAddress(buff);
                return 0;

            case 6: // search device with UUID
                // The device may be null, and UpnpClient treats that as not found.
                setDevice(connection.searchDeviceWithUuid(getUuid(), 1));
                return 0;

            case 7: // single M-SEARCH with UUID
                setDevice(connection.singleMSearchWithUuid(getUuid(), 1));
                return 0;

            case 4: // get device description
                // The returned text goes into descriptionXml; UpnpClient.getDeviceDescription parses it
                // as device XML.
                setDescriptionXml(connection.getDDD(getUuid()));
                return 0;

            default:
                return 0;
        }
    }

}
