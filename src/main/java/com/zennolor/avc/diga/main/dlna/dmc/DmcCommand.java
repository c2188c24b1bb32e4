/*
 * Carries one controller request to the DLNA connection taken from MOJApplication. Callers set the
 * fields a command needs, choose the command number with setValue and call execute. execute
 * switches on that number and makes one connection call. Commands 6, 7 and 14 also leave output on
 * the object (the subscribe URL or the relative time) for the caller to read afterwards. execute
 * returns the connection's result, -1 when an event URL lookup returns null, or 0 for a number
 * with no case.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaConnectionHolder;

public class DmcCommand extends DlnaConnectionHolder {
    /**
     * deviceUrl is read by commands 3, 4, 6 and 7, eventUrl by 8 and 9, and callbackUrl only by 8.
     */
    private String deviceUrl;
    /**
     * Output of commands 6 and 7, set only when the connection returns a non-null URL; otherwise
     * it keeps its null default.
     */
    private String subscribeUrl;
    private int volume;
    /**
     * Output of command 14, set only when that command's result is non-negative.
     */
    private String relTime;
    private String dataSourceUri;
    private String dataSourceTitle;
    private String seekTarget;
    private String callbackUrl;
    private String eventUrl;
    private int mute;

    /**
     * The cast has no check, so a Context that is not the MOJApplication instance throws
     * ClassCastException here.
     */
    public DmcCommand(Context context) {
        MOJApplication app = (MOJApplication) context;
        connection = app.getDlnaConnect();
    }

    public void setDataSourceTitle(String dataSourceTitle) {
        this.dataSourceTitle = dataSourceTitle;
    }

    public String getDataSourceTitle() {
        return dataSourceTitle;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public int getMute() {
        return mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setDataSourceUri(String dataSourceUri) {
        this.dataSourceUri = dataSourceUri;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    public String getDataSourceUri() {
        return dataSourceUri;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getRelTime() {
        return relTime;
    }

    public void setSeekTarget(String seekTarget) {
        this.seekTarget = seekTarget;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setSubscribeUrl(String subscribeUrl) {
        this.subscribeUrl = subscribeUrl;
    }

    public String getSeekTarget() {
        return seekTarget;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public String getSubscribeUrl() {
        return subscribeUrl;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * A number with no case makes no connection call and returns the initial 0.
     */
    public int execute() {
        String trackUrl;
        DmcPositionInfoRes dmcPositionInfoRes;
        int res = 0;

        switch (getValue()) {
            case 1: // init DMC
                // The connection is asked for a socket port, searching from 49152, and that port
                // goes to initDmc.
                int start = 49152;
                int port = connection.getSocketPort(start);
                res = connection.initDmc(port);
                break;
            case 2: // terminate DMC
                res = connection.terminateDmc();
                break;
            case 3: // set renderer
                res = connection.setRenderer(getDeviceUrl());
                break;
            case 4: // set server
                res = connection.setServer(getDeviceUrl());
                break;
            case 5: // set data source
                // The instance and channel strings are parsed into the ints 1 and 0 before the
                // call.
                String instanceId = "1";
                String channel = "0";
                res = connection.setDmcDataSource(Integer.valueOf(instanceId), 
                                                  Integer.valueOf(channel), 
                                                  getDataSourceUri(), 
                                                  getDataSourceTitle());
                break;
            case 6: // AVTransport subscription URL
                // The lookup here passes the AVTransport service type string, while command 7
                // calls getSubscribeEventUrl with the device URL alone.
                String schemeUrl = "urn:schemas-upnp-org:service:AVTransport:1";
                trackUrl = connection.getSubscribeEventServiceTypeUrl(getDeviceUrl(), schemeUrl);
                if (trackUrl == null) {
                    res = -1;
                } else {
                    setSubscribeUrl(trackUrl);
                }
                break;
            case 7: // volume subscription URL
                trackUrl = connection.getSubscribeEventUrl(getDeviceUrl());
                if (trackUrl == null) {
                    res = -1;
                } else {
                    setSubscribeUrl(trackUrl);
                }
                break;
            case 8: // subscribe event
                res = connection.startSubscribeEvent(getEventUrl(), getCallbackUrl());
                break;
            case 9: // unsubscribe event
                res = connection.stopSubscribeEvent(getEventUrl());
                break;
            case 10: // play
                // Play, pause, stop, seek and position requests all pass the pair 1, 0, the same
                // instance and channel that command 5 uses.
                res = connection.dmcPlay(1, 0);
                break;
            case 11: // pause
                res = connection.dmcPause(1, 0);
                break;
            case 12: // stop
                res = connection.dmcStop(1, 0);
                break;
            case 13: // seek
                // The seek unit is fixed at REL_TIME; the target string is passed on unchanged.
                String unit = "REL_TIME";
                res = connection.dmcSeek(1, 0, unit, getSeekTarget());
                break;
            case 14: // get relative time
                // The connection fills a fresh response holder. Its relative time is copied only
                // when res is non-negative, so getRelTime returns null after a failure.
                dmcPositionInfoRes = new DmcPositionInfoRes();
                res = connection.dmcGetPositionInfo(1, 0, dmcPositionInfoRes);
                if (res >= 0) {
                    setRelTime(dmcPositionInfoRes.getRelTime());
                }
                break;
            case 15: // set volume
                // Volume and mute requests pass 0 and the Master channel; commands 16 and 18
                // return only the connection's result and store nothing on this object.
                res = connection.dmcSetVolume(0, "Master", getVolume());
                break;
            case 16: // get volume
                res = connection.dmcGetVolume(0, "Master");
                break;
            case 17: // set mute
                res = connection.dmcSetMute(0, "Master", getMute());
                break;
            case 18: // get mute
                res = connection.dmcGetMute(0, "Master");
                break;
        }
        return res;
    }    
}
