/*
 * Carries one discovered device: its UUID, its IPv4 address packed into an int, and an optional
 * device description object that callers read through the public field.
 */
package com.zennolor.avc.diga.main.dlna.upnp;

import com.zennolor.avc.diga.main.connection.DeviceDescription;

public class SearchDeviceResult {
    private String mUuid = null;
    private int mIpAddress = 0;
    public DeviceDescription ddd = null;

    /**
     * Reads the int low byte first, so 0x0100A8C0 gives 192.168.0.1. A stored 0 means no address
     * and yields null instead of 0.0.0.0.
     */
    public String getIpAddress() {
        if (mIpAddress == 0) {
            return null;
        } else {
            return (((mIpAddress >> 0) & 0xff) + "." + ((mIpAddress >> 8) & 0xff)
                    + "." + ((mIpAddress >> 16) & 0xff) + "." + ((mIpAddress >> 24) & 0xff));
        }
    }

    public String getUuid() {
        return mUuid;
    }
}
