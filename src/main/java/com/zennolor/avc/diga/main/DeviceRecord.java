/*
 * Plain mutable holder of a device's name, id and address strings.
 */
package com.zennolor.avc.diga.main;

public class DeviceRecord {
    public String deviceName;
    public String deviceId;
    public String deviceAddress;
}
