/*
 * Gives one entry point to the UPnP device search, the P2P recorder, the media player, the DTCP
 * client and the media controller, creating one of each from the application context. Most public
 * methods forward straight to one of those clients. It registers with the NetworkMonitor and the
 * CallbackManager. Network state 1 starts UPnP with the device key and initializes the media
 * controller, while states 0 and 2 shut both down. Native callbacks are routed by the runtime type
 * of their result; the rest go to registered EventListeners. The search and media-controller
 * methods are synchronized on this manager, so they run one at a time.
 */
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
    private NetworkMonitor networkMonitor = null;  // connectivity control

    private UpnpClient upnpSearch = null;  // upnp server discovery
    private P2pManager recorder = null;   // p2p recorder control
    private DmpCmdManager dmpControl = null;  // media player control
    private DtcpClient dtcpClient = null;  // dtcp client control
    private CallbackManager callbackManager = null;
    /**
     * Created in the constructor before callback registration and never set to null afterwards.
     */
    private LinkedList<EventListener> listeners;

    // receives DLNA callbacks that are not handled by the recorder or the media controller
    public interface EventListener {
        /**
         * Called by notifyListeners with the command code and result of each callback that is
         * neither a P2pState nor a DmcEvent.
         */
        void onEvent(int eventType, IntHolder eventData);
    }

    private DmcCmdManager dmcControl = null;  // digital media controller

    /**
     * The context must be the MOJApplication instance, since each cast to it here and in other
     * methods throws ClassCastException otherwise.
     */
    public DlnaManager(Context context) {
        this.context = context;
        // initialize the native DLNA connection library
        ((MOJApplication) this.context).getDlnaConnect().init();

        // All clients, dmcControl included, must exist before onNetworkChanged runs below, since
        // it calls terminateDmc or initDmc.
        upnpSearch = new UpnpClient(this.context);
        recorder = new P2pManager(this.context);
        dmpControl = new DmpCmdManager(this.context);
        dtcpClient = new DtcpClient(this.context);
        dmcControl = new DmcCmdManager(this.context);
        networkMonitor = ((MOJApplication) this.context).getNetworkMonitor();

        // The listener is registered before the current state is applied, so a change after this
        // point is also passed to onNetworkChanged.
        networkMonitor.addListener(this);
        // apply the current network state
        onNetworkChanged(networkMonitor.getNetworkType());

        // The list is created before this manager registers for callbacks, so notifyListeners
        // never iterates a null list.
        listeners = new LinkedList<EventListener>();
        callbackManager = CallbackManager.getInstance();
        callbackManager.addCallbackListener(this);
    }

    public boolean isRecorderConnected() {
        return recorder.isConnected();
    }

    public boolean isDmpPrepared() {
        return dmpControl.isPrepared();
    }

    public boolean isRecorderPrepared() {
        return recorder.isPrepared();
    }

    public boolean isRecorderReady() {
        return recorder.isReady();
    }

    public boolean isRecorderConnectable() {
        return recorder.isConnectable();
    }

    public void pauseRecorder() {
        recorder.pause();
    }

    public void releaseDmp() {
        dmpControl.releaseDmp();
    }

    public void releaseRecorderPlayer() {
        recorder.releasePlayer();
    }

    public boolean requestRecorderDisconnect() {
        return recorder.requestDisconnect();
    }

    /**
     * Returns the found devices that have a device description and an IP address, or null if there are none
     */
    public synchronized ArrayList<SearchDeviceResult> getSearchResults() {
        SearchDeviceResult[] upnpDevices = null;

        ArrayList<SearchDeviceResult> deviceDescriptions = new ArrayList<SearchDeviceResult>();

        // null from the search returns null at once; otherwise each device gets a description
        // lookup.
        upnpDevices = upnpSearch.searchDevices();

        if (upnpDevices == null) {
            return null;
        }

        for (int i = 0; i < upnpDevices.length; i++) {
            // ddd is written on every found device, including those dropped below for lacking a
            // description or an IP address.
            upnpDevices[i].ddd = upnpSearch.getDeviceDescription(upnpDevices[i].getUuid());
            if (upnpDevices[i].ddd != null) {
                if (upnpDevices[i].getIpAddress() != null) {
                    deviceDescriptions.add(upnpDevices[i]);
                }
            }
        }

        // Callers get null, never an empty list; e.g. three devices without descriptions give
        // null.
        if (deviceDescriptions.size() == 0) {
            deviceDescriptions = null;
        }

        return deviceDescriptions;
    }

    public void stopDmp() {
        dmpControl.stopDmp();
    }

    public int stopDmpEventMonitor() {
        return dmpControl.stopEventMonitor();
    }

    public void stopRecorder() {
        recorder.stop();
    }

    public void terminateDmc() {
        dmcControl.terminate();
    }

    public void terminateDmp() {
        dmpControl.terminateDmp();
    }

    public int finishDtcp() {
        return dtcpClient.finish();
    }

    public void resumeDmp() {
        dmpControl.resumeDmp();
    }

    public void resumeRecorder() {
        recorder.resume();
    }

    public int findDmpChapterTime(int searchMode, int searchTime, ArrayList<Integer> chapterTimes) {
        return dmpControl.findChapterTime(searchMode, searchTime, chapterTimes);
    }

    public synchronized int seekDmc(String seekTarget) {

        return dmcControl.seek(seekTarget);

    }

    public synchronized int prepareDmcTransfer(String uuid, String url, String name, boolean mute) {
        // -2 means the uuid is unknown to the search; each later step returns -1 at its first
        // negative response, and earlier steps are not undone.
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

        // The volume subscription is made only when mute is requested; transport state is always
        // subscribed.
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

    public String getDmpResumePoint(String contentUrl, String id) {
        return dmpControl.getResumePoint(contentUrl, id);
    }

    public void releaseRecorder() {
        recorder.release();
    }

    @Override
    public void onNetworkChanged(int state) {
        switch (state) {
            // States 0 and 2 stop the media controller and then UPnP; any other value except 1 is
            // ignored.
            case 0:
            case 2:
                terminateDmc();
                upnpSearch.terminate();
                break;
            case 1:
                // start the UPNP stack
                upnpSearch.initialize(((MOJApplication) this.context).getDeviceKeyBytes());
                initDmc();
                break;
        }
    }

    /**
     * Routes DLNA callbacks to the recorder, the media controller or the registered listeners
     */
    @Override
    public boolean onDLNACmdCallback(int cmd, IntHolder result) {
        // Only one handler runs per callback, and its return value is passed back; other results
        // reach the listeners and give false.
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
        // The live list is iterated, so a listener that adds or removes listeners from inside
        // onEvent causes ConcurrentModificationException.
        for (EventListener listener : listeners) {
            listener.onEvent(cmd, result);
        }
    }

    public void updateDmpResumePoint(String contentUrl, String resumeId, String resumePoint) {
        dmpControl.updateResumePoint(contentUrl, resumeId, resumePoint);
    }

    /**
     * Register a {@link EventListener} to receive notifications
     *
     * @param listener Class that will receive the notifications
     * @return true if the listener is registered
     */
    public boolean addListener(EventListener listener) {
        if (listeners != null && listener != null) {
            // A listener already present is not added twice, yet true is returned.
            if (listeners.contains(listener)) {
                return true;
            }

            listeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean isUpnpCachedRecently(String uuid, int msec) {
        return upnpSearch.isCachedRecently(uuid, msec);
    }

    public byte[] getDtcpThumbnail(int flags, String host, String port, String filePath) {
        // Dashes are removed from the device uuid, so "ab-cd-12" becomes "abcd12".
        String thumbnailId = ((MOJApplication) context).getDeviceUuid().replaceAll("-", "");
        return dtcpClient.getThumbnail(flags, host, port, filePath, thumbnailId);
    }

    public int cancelDtcpThumbnail() {
        return dtcpClient.cancelThumbnail();
    }

    public int closeDtcpHandle(int handle) {
        return dtcpClient.closeHandle(handle);
    }

    public int openDtcpConnection(String host, String port) {
        return dtcpClient.openConnection(host, port);
    }

    public ArrayList<Integer> getDmpChapterTimes(String url) {
        return dmpControl.getChapterTimes(url);
    }

    /**
     * De-register a {@link EventListener}
     *
     */
    public boolean removeListener(EventListener listener) {
        if (listener != null && listeners != null) {
            // Returns true for any non-null listener, whether or not it was registered.
            listeners.remove(listener);
            return true;
        }
        return false;
    }

    public synchronized int setDmcMute(int mute) {
        return dmcControl.setMute(mute);
    }

    public int openDtcpDmp(String host, String port) {
        return dtcpClient.openDmp(host, port);
    }

    public void clearUpnpCache() {
        upnpSearch.clearCache();
    }

    public boolean connectRecorder(String url) {
        return recorder.connect(url);
    }

    public int closeDtcpDmp() {
        return dtcpClient.closeDmp();
    }

    public synchronized int setDmcVolume(int volume) {
        return dmcControl.setVolume(volume);
    }

    public int openDtcpP2p(String host, String port) {
        return dtcpClient.openP2p(host, port);
    }

    public synchronized SearchDeviceResult getSearchResult(String uuid) {
        SearchDeviceResult deviceResult = upnpSearch.searchDeviceByUuid(uuid);
        if (deviceResult == null) {
            return null;
        }

        // The description is attached before the IP check, so it stays on the object even when
        // null is returned for a missing address.
        deviceResult.ddd = upnpSearch.getDeviceDescription(uuid);
        if (deviceResult.ddd == null) {
            return null;
        }

        if (deviceResult.getIpAddress() == null) {
            return null;
        }

        return deviceResult;
    }

    public int closeDtcpP2p() {
        return dtcpClient.closeP2p();
    }

    public synchronized String setDmcServer(String uuid) {
        SearchDeviceResult result = upnpSearch.searchDeviceByUuid(uuid);
        if (result == null) {
            return null;
        }
        // The server is set only for a known uuid; the resolved IP address is the result, and null
        // means either step failed.
        if (dmcControl.setServer(uuid) < 0) {
            return null;
        }

        return upnpSearch.resolveIpAddress(uuid);
    }

    public String startDmpTsStreaming(String url, String title) {
        return dmpControl.startTsStreaming(url, title);
    }

    public void seekDmp(int position) {
        dmpControl.seekTo(position);
    }

    public int startDmpEventMonitor(String serviceName, String callbackUrl) {
        return dmpControl.startEventMonitor(serviceName, callbackUrl);
    }

    public String getRecorderStreamUrl(String uuid) {
        return recorder.getLocalStreamUrl(uuid);
    }

    public void createRecorderPlayer() {
        recorder.createPlayer();
    }

    public void seekRecorder(int position) {
        recorder.seek(position);
    }

    public int setDtcpRaDevice(int handle) {
        return dtcpClient.setRaDevice(handle);
    }

    public synchronized SearchDeviceResult searchUpnpDevice(String uuid) {
        return upnpSearch.singleSearchByUuid(uuid);
    }

    public void destroyRecorderPlayer() {
        recorder.destroyPlayer();
    }

    public synchronized int getDmcMute() {
        return dmcControl.getMute();
    }

    public synchronized String getDmcRelTime() {
        return dmcControl.getRelTime();
    }

    public synchronized int getDmcTransportState() {
        return dmcControl.getTransportState();
    }

    public synchronized int getDmcVolume() {

        return dmcControl.getVolume();

    }

    public synchronized int pauseDmc() {
        return dmcControl.pause();
    }

    public synchronized int playDmc() {
        return dmcControl.play();
    }

    public synchronized int stopDmc() {
        return dmcControl.stop();
    }

    public boolean isRecorderAvailable() {
        return recorder.isAvailable();
    }

    public synchronized int unsubscribeDmcEvents() {

        // Both subscriptions are ended in this order; if the first fails, the second is not tried.
        // The volume unsubscribe runs even if only transport state was subscribed.
        if (dmcControl.unsubscribeTransportState() < 0) {
            return -1;
        }

        if (dmcControl.unsubscribeVolume() < 0) {
            return -1;
        }

        return 0;
    }

    public String getRecorderResultCode() {
        return recorder.getResultCode();
    }

    public String getRecorderSessionCode() {
        return recorder.getSessionCode();
    }

    public int getDmpFailedStep() {
        return dmpControl.getFailedStep();
    }

    public int getDmpErrorCode() {
        return dmpControl.getErrorCode();
    }

    public int getRecorderErrorStage() {
        return recorder.getErrorStage();
    }

    public int getRecorderErrorCode() {
        return recorder.getErrorCode();
    }

    public void initDmc() {
        dmcControl.initDmc();
    }

    public void initDmp() {
        dmpControl.initDmp();
    }

    public int initDtcp() {
        return dtcpClient.init();
    }

    public int resetDtcpKey() {
        return dtcpClient.resetKey();
    }
}
