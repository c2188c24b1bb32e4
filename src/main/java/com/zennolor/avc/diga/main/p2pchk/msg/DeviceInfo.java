/*
 * Holds the identity strings decoded from a check binary, plus copies of the four test types. read
 * takes only the seven strings. The four int fields are package-private, and Results sets them
 * after it has decoded the check results that follow the strings.
 */
package com.zennolor.avc.diga.main.p2pchk.msg;

import java.nio.ByteBuffer;

/**
 * The terminal and line a connection check ran on, as the check reports them. The strings come
 * first in the binary (see {@link Results}); send, delta, recv and irca are the types of the four
 * check results that follow them.
 */
public class DeviceInfo extends BaseJniMessage {
    private String ip = null;
    private String country = null;
    private String fqdn = null;
    private String carrier = null;
    private String deviceId = null;
    private String model = null;
    private String network = null;
    /**
     * These four stay 0 when a DeviceInfo is parsed on its own, because read never touches them;
     * only Results sets them.
     */
    int send = 0;
    int delta = 0;
    int recv = 0;
    int irca = 0;

    @Override
    protected void read(ByteBuffer in) {
        // The call order must match the layout exactly. Each readString consumes its length prefix
        // and its bytes, so reordering these calls would shift every later field.
        ip = readString(in);
        country = readString(in);
        fqdn = readString(in);
        carrier = readString(in);
        deviceId = readString(in);
        model = readString(in);
        network = readString(in);
    }

    /** The global address the check servers saw. */
    public String getIp() {
        return ip;
    }

    /** The country code of that address. */
    public String getCountry() {
        return country;
    }

    /** The host name of that address. */
    public String getFqdn() {
        return fqdn;
    }

    /** The SIM carrier name given to setDeviceInfo. */
    public String getCarrier() {
        return carrier;
    }

    /** The client id given to setDeviceInfo. */
    public String getDeviceId() {
        return deviceId;
    }

    /** The terminal model given to setDeviceInfo. */
    public String getModel() {
        return model;
    }

    /** The connection name given to setDeviceInfo (WIFI, WIFIIN, WIFIOUT, LTE, 3G or XX). */
    public String getNetwork() {
        return network;
    }

    /**
     * The send port rule type that Results copied in; a negative value means the test was not
     * measured.
     */
    public int getSend() {
        return send;
    }

    public int getDelta() {
        return delta;
    }

    public int getRecv() {
        return recv;
    }

    public int getIrca() {
        return irca;
    }
}
