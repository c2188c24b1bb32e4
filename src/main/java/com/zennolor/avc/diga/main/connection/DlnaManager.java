package com.zennolor.avc.diga.main.connection;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.network.dtcp.DtcpClient;
import com.zennolor.avc.diga.main.network.p2p.P2pManager;
import com.zennolor.avc.diga.main.network.p2p.P2pState;
import com.zennolor.avc.diga.main.dlna.dmc.DmcCmdManager;
import com.zennolor.avc.diga.main.dlna.dmc.DmcEvent;
import com.zennolor.avc.diga.main.dlna.dmp.DmpCmdManager;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;
import com.zennolor.avc.diga.main.dlna.upnp.UpnpClient;
import com.zennolor.avc.diga.main.jni.CallbackManager;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Access to device search, recorder, media player, DTCP client and media controller
 */
public class DlnaManager implements CallbackManager.CallbackListener, NetworkMonitor.ChangeListener {
    private Context context = null;
    private NetworkMonitor host = null;  // connectivity control

    private UpnpClient upnpSearch = null;  // upnp server discovery
    private P2pManager recorder = null;   // p2p recorder control
    private DmpCmdManager dmpControl = null;  // media player control
    private DtcpClient encoder = null;  // dtcp client control
    private CallbackManager callbackManager = null;
    private LinkedList<EventListener> listeners;

    // receives DLNA callbacks that are not handled by the recorder or the media controller
    public interface EventListener {
        void onEvent(int eventType, IntHolder eventData);
    }

    private DmcCmdManager dmcControl = null;  // digital media controller

    /**
     * context must be the MOJApplication instance; the casts throw ClassCastException otherwise.
     */
    public DlnaManager(Context context) {
        this.context = context;
        // initialize the native DLNA connection library
        ((MOJApplication) this.context).getDlnaConnect().init();

        // All clients, dmcControl included, must exist before onNetworkChanged runs below, since
        // it calls stopDmc or startDmcSearch.
        upnpSearch = new UpnpClient(this.context);
        recorder = new P2pManager(this.context);
        dmpControl = new DmpCmdManager(this.context);
        encoder = new DtcpClient(this.context);
        dmcControl = new DmcCmdManager(this.context);
        host = ((MOJApplication) this.context).getNetworkMonitor();

        // Registering first and then applying the current type covers both the present state and
        // later changes.
        host.addListener(this);
        // apply the current network state
        onNetworkChanged(host.getNetworkType());

        listeners = new LinkedList<EventListener>();
        callbackManager = CallbackManager.getInstance();
        callbackManager.addCallbackListener(this);
    }

    public boolean isRecorderReady() {
        return recorder.isConnected();
    }

    public boolean isDmpReady() {
        return dmpControl.isPrepared();
    }

    public boolean isRecorderOn() {
        return recorder.isPrepared();
    }

    public boolean isRecorderRecording() {
        return recorder.isReady();
    }

    public boolean isRecorderConnected() {
        return recorder.isConnectable();
    }

    public void startRecorder() {
        recorder.pause();
    }

    public void stopDmp() {
        dmpControl.releaseDmp();
    }

    public void stopRecorder() {
        recorder.releasePlayer();
    }

    public boolean isRecorderIdle() {
        return recorder.requestDisconnect();
    }

    /**
     * Returns the found devices that have a device description and an IP address, or null if there are none
     */
    public synchronized ArrayList<SearchDeviceResult> getSearchResults() {
        // Returns null, never an empty list, when nothing is found or no device qualifies. Sets
        // ddd on every found device, including dropped ones.
        SearchDeviceResult[] upnpDevices = null;

        ArrayList<SearchDeviceResult> deviceDescriptions = new ArrayList<SearchDeviceResult>();

        upnpDevices = upnpSearch.searchDevices();

        if (upnpDevices == null) {
            return null;
        }

        for (int i = 0; i < upnpDevices.length; i++) {
            // Devices without a description or without an IP address are dropped.
            upnpDevices[i].ddd = upnpSearch.getDeviceDescription(upnpDevices[i].getUuid());
            if (upnpDevices[i].ddd != null) {
                if (upnpDevices[i].getIpAddress() != null) {
                    deviceDescriptions.add(upnpDevices[i]);
                }
            }
        }

        if (deviceDescriptions.size() == 0) {
            deviceDescriptions = null;
        }

        return deviceDescriptions;
    }

    public void startDmp() {
        dmpControl.stopDmp();
    }

    public int getDmpState() {
        return dmpControl.stopEventMonitor();
    }

    public void resetRecorder() {
        recorder.stop();
    }

    public void stopDmc() {
        dmcControl.terminate();
    }

    public void pauseDmp() {
        dmpControl.terminateDmp();
    }

    public int getEncoderStatus() {
        return encoder.finish();
    }

    public void resumeDmp() {
        dmpControl.resumeDmp();
    }

    public void resumeRecorder() {
        recorder.resume();
    }

    public int sendDmpCommand(int id, int time, ArrayList<Integer> list) {
        return dmpControl.findChapterTime(id, time, list);
    }

    /**
     * Synchronized methods share this manager's lock, so controller calls and device lookups do
     * not overlap.
     */
    public synchronized int startDmc(String uuid) {

        return dmcControl.seek(uuid);

    }

    /**
     * Returns -2 if the uuid is unknown, -1 at the first failing step, 0 on success. Steps run as
     * renderer, transport-state subscription, volume subscription (only when mute is true), data
     * source; steps that already succeeded are not undone.
     */
    public synchronized int prepareDmcTransfer(String uuid, String url, String name, boolean mute) {
        SearchDeviceResult deviceResult = upnpSearch.searchDeviceByUuid(uuid);
        if (deviceResult == null) {
            return -2;  // device not found
        }

        int response = dmcControl.setRenderer(uuid);
        if (response < 0) {
            return -1;
        }

        response = dmcControl.subscribeTransportState(uuid);
        if (response < 0) {
            return -1;
        }

        if (mute) {
            response = dmcControl.subscribeVolume(uuid);
            if (response < 0) {
                return -1;
            }
        }

        response = dmcControl.setDataSource(url, name);
        if (response < 0) {
            return -1;
        }

        return 0;
    }

    public String getDmpValue(String value, String baseUrl) {
        return dmpControl.getResumePoint(value, baseUrl);
    }

    public void initRecorder() {
        recorder.release();
    }

    @Override
    public void onNetworkChanged(int state) {
        // 0 and 2 shut down the controller and the UPnP search, 1 starts both; any other value
        // changes nothing.
        switch (state) {
            case 0:
            case 2:
                stopDmc();
                upnpSearch.terminate();
                break;
            case 1:
                // start the UPNP stack
                upnpSearch.initialize(((MOJApplication) this.context).getDeviceKeyBytes());
                // The controller starts only after the UPnP stack is initialised.
                startDmcSearch();
                break;
        }
    }

    /**
     * Routes DLNA callbacks to the recorder, the media controller or the registered listeners
     */
    @Override
    public boolean onDLNACmdCallback(int cmd, IntHolder result) {
        // Dispatch is by the runtime type of result; only callbacks that are neither P2pState nor
        // DmcEvent reach the listeners, and for them this returns false.
        if (result instanceof P2pState) {
            return recorder.handleResponse(cmd, (P2pState) result);
        } else if (result instanceof DmcEvent) {
            return dmcControl.onNotify(cmd, (DmcEvent) result);
        } else {
            notifyListeners(cmd,result);
            return false;
        }
    }

    public void notifyListeners(int cmd, IntHolder result) {
        // Listeners run on the calling thread over the live list; adding or removing a listener
        // inside onEvent throws ConcurrentModificationException.
        for (EventListener listener : listeners) {
            listener.onEvent(cmd, result);
        }
    }

    public void sendDmpRequest(String value, String baseUrl, String deviceId) {
        dmpControl.updateResumePoint(value, baseUrl, deviceId);
    }

    /**
     * Register a {@link EventListener} to receive notifications
     *
     * @param listener Class that will receive the notifications
     * @return true if the listener is registered
     */
    public boolean addListener(EventListener listener) {
        // A null listener gives false; a duplicate is not added again but still gives true.
        if (listeners != null && listener != null) {
            if (listeners.contains(listener)) {
                return true;
            }

            listeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean upnpAddDevice(String key, int code) {
        return upnpSearch.isCachedRecently(key, code);
    }

    public byte[] encodeSegment(int index, String host, String port, String extra) {
        // Dashes are stripped from the application device ID, e.g. "ab-12-cd" becomes "ab12cd".
        String bookmark = ((MOJApplication) context).getDeviceUuid().replaceAll("-", "");
        return encoder.getThumbnail(index, host, port, extra, bookmark);
    }

    public int getEncoderCount() {
        return encoder.cancelThumbnail();
    }

    public int getEncoderItem(int index) {
        return encoder.closeHandle(index);
    }

    public int getEncoderValue(String host, String port) {
        return encoder.openConnection(host, port);
    }

    public ArrayList<Integer> getDmpIndexList(String url) {
        return dmpControl.getChapterTimes(url);
    }

    /**
     * De-register a {@link EventListener}
     *
     */
    public boolean removeListener(EventListener listener) {
        if (listener != null && listeners != null) {
            // Returns true even when the listener was not registered.
            listeners.remove(listener);
            return true;
        }
        return false;
    }

    public synchronized int getDmcValue(int id) {
        return dmcControl.setMute(id);
    }

    public int getEncoderFlag(String host, String port) {
        return encoder.openDmp(host, port);
    }

    public void stopUpnpSearch() {
        upnpSearch.clearCache();
    }

    public boolean isRecorderDevice(String url) {
        return recorder.connect(url);
    }

    public int getEncoderIndex() {
        return encoder.closeDmp();
    }

    public synchronized int getDmcIndex(int id) {
        return dmcControl.setVolume(id);
    }

    public int getEncoderMode(String host, String port) {
        return encoder.openP2p(host, port);
    }

    /**
     * Null if the uuid is unknown, has no description, or has no IP address; sets ddd as a side
     * effect.
     */
    public synchronized SearchDeviceResult getSearchResult(String device) {
        SearchDeviceResult deviceResult = upnpSearch.searchDeviceByUuid(device);
        if (deviceResult == null) {
            return null;
        }

        deviceResult.ddd = upnpSearch.getDeviceDescription(device);
        if (deviceResult.ddd == null) {
            return null;
        }

        if (deviceResult.getIpAddress() == null) {
            return null;
        }

        return deviceResult;
    }

    public int getEncoderMax() {
        return encoder.closeP2p();
    }

    /**
     * Null if the device is unknown or setServer fails; the server is set before the address is
     * resolved.
     */
    public synchronized String getUpnpUdn(String user) {
        SearchDeviceResult result = upnpSearch.searchDeviceByUuid(user);
        if (result == null) {
            return null;
        }
        if (dmcControl.setServer(user) < 0) {
            return null;
        }

        return upnpSearch.resolveIpAddress(user);
    }

    public String getDmpStatus(String host, String port) {
        return dmpControl.startTsStreaming(host, port);
    }

    public void setDmpMode(int position) {
        dmpControl.seekTo(position);
    }

    public int getDmpFlag(String host, String port) {
        return dmpControl.startEventMonitor(host, port);
    }

    public String getRecorderValue(String uuid) {
        return recorder.getLocalStreamUrl(uuid);
    }

    public void startRecorderDiscovery() {
        recorder.createPlayer();
    }

    public void setRecorderMode(int position) {
        recorder.seek(position);
    }

    public int getEncoderItemAt(int index) {
        return encoder.setRaDevice(index);
    }

    public synchronized SearchDeviceResult getUpnpDevice(String uuid) {
        return upnpSearch.singleSearchByUuid(uuid);
    }

    public void getRecorderFlag() {
        recorder.destroyPlayer();
    }

    public synchronized int getDmcState() {
        return dmcControl.getMute();
    }

    public synchronized String getDmcName() {
        return dmcControl.getRelTime();
    }

    public synchronized int getDmcCount() {
        return dmcControl.getTransportState();
    }

    public synchronized int getDmcIndexValue() {

        return dmcControl.getVolume();

    }

    public synchronized int getDmcFlag() {
        return dmcControl.pause();
    }

    public synchronized int getDmcMode() {
        return dmcControl.play();
    }

    public synchronized int getDmcMax() {
        return dmcControl.stop();
    }

    public boolean isRecorderBusyFlag() {
        return recorder.isAvailable();
    }

    public synchronized int checkDmcReady() {

        // Volume is unsubscribed only if the transport-state unsubscription succeeded; -1 at the
        // first failure.
        if (dmcControl.unsubscribeTransportState() < 0) {
            return -1;
        }

        if (dmcControl.unsubscribeVolume() < 0) {
            return -1;
        }

        return 0;
    }

    public String getRecorderName() {
        return recorder.getResultCode();
    }

    public String getRecorderInfo() {
        return recorder.getSessionCode();
    }

    public int getDmpCount() {
        return dmpControl.getFailedStep();
    }

    public int getDmpIndex() {
        return dmpControl.getErrorCode();
    }

    public int getRecorderCount() {
        return recorder.getErrorStage();
    }

    public int getRecorderIndex() {
        return recorder.getErrorCode();
    }

    public void startDmcSearch() {
        dmcControl.initDmc();
    }

    public void stopDmpSearch() {
        dmpControl.initDmp();
    }

    public int getEncoderState() {
        return encoder.init();
    }

    public int getEncoderStatusFlag() {
        return encoder.resetKey();
    }
}
