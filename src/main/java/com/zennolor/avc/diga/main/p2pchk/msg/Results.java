/*
 * Decodes a full check binary into its device info and four test results. read first checks the
 * magic, then lets each part read its fields in layout order from the shared buffer, so every part
 * starts where the previous one stopped. It then copies the four types into deviceInfo, so that
 * DeviceInfo alone carries the whole outcome.
 */
package com.zennolor.avc.diga.main.p2pchk.msg;

import java.nio.ByteBuffer;

/**
 * The result of one connection check, decoded from P2PCheckResult.getBinary() with
 * BaseJniMessage.parse(binary, 0, binary.length, Results.class).
 *
 * Layout (big-endian; string = unsigned 16-bit byte count + UTF-8 bytes):
 * <pre>
 *   4 bytes   magic "P2PC" (0x50 0x32 0x50 0x43)
 *   string    ip        global address seen by the check servers
 *   string    country   country code of that address
 *   string    fqdn      host name of that address
 *   string    carrier   as given to setDeviceInfo
 *   string    deviceId  client id, as given to setDeviceInfo
 *   string    model     as given to setDeviceInfo
 *   string    network   connection name, as given to setDeviceInfo
 *   int32     send port rule type
 *   int32     port reuse delta type
 *   int32     receive port filter type
 *   int32     irca type
 * </pre>
 * Bytes after these are ignored. A negative type is a test that was not measured.
 */
public class Results extends BaseJniMessage {
    /**
     * The four bytes 0x50 0x32 0x50 0x43, read as one big-endian int.
     */
    private static final int MAGIC = 0x50325043;

    /**
     * The parts are created along with the object, so the getters never return null, even if read
     * fails partway.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    private CheckResult sendPortRuleResult = new CheckResult();
    private CheckResult portReuseDeltaResult = new CheckResult();
    private CheckResult recvPortFilterResult = new CheckResult();
    private CheckResult ircaResult = new CheckResult();

    @Override
    protected void read(ByteBuffer in) {
        // A wrong magic throws before any string is read, so a foreign binary is rejected instead
        // of being parsed as garbage.
        if (in.getInt() != MAGIC) {
            throw new IllegalArgumentException("not a check result");
        }
        deviceInfo.read(in);
        sendPortRuleResult.read(in);
        portReuseDeltaResult.read(in);
        recvPortFilterResult.read(in);
        ircaResult.read(in);
        // This copy must come after all four reads; before that, the CheckResults still hold their
        // default -1.
        deviceInfo.send = sendPortRuleResult.getType();
        deviceInfo.delta = portReuseDeltaResult.getType();
        deviceInfo.recv = recvPortFilterResult.getType();
        deviceInfo.irca = ircaResult.getType();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public CheckResult getSendPortRuleResult() {
        return sendPortRuleResult;
    }

    public CheckResult getPortReuseDeltaResult() {
        return portReuseDeltaResult;
    }

    public CheckResult getRecvPortFilterResult() {
        return recvPortFilterResult;
    }

    public CheckResult getIrcaResult() {
        return ircaResult;
    }
}
