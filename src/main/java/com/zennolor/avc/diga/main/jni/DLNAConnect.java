/*
 * Forwards Java calls to a set of native libraries for device discovery, UPnP event subscription,
 * remote playback control (DMC), a local player (DMP), DTCP sessions and peer-to-peer (P2P)
 * connection and playback, and turns native callbacks into event objects published through
 * CallbackManager. Most public methods log, call one static native method and return its int or
 * object result unchanged. The native side calls back into the private static methods, which fill
 * a DmcEvent, DmpRecord, P2pState, DmpPlaybackStatus or DtcpHandle and publish it with a result
 * code. The constructor must run first, because it loads the libraries the natives resolve
 * against. P2P connection work is grouped under one static lock and P2P player work under another.
 */
package com.zennolor.avc.diga.main.jni;

import android.content.Context;

import com.zennolor.avc.diga.main.network.dtcp.DtcpHandle;
import com.zennolor.avc.diga.main.network.p2p.P2pState;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.dlna.common.HttpGetResponse;
import com.zennolor.avc.diga.main.dlna.dmc.DmcEvent;
import com.zennolor.avc.diga.main.dlna.dmc.DmcPositionInfoRes;
import com.zennolor.avc.diga.main.dlna.dmp.DmpDebugInfo;
import com.zennolor.avc.diga.main.dlna.dmp.DmpPlaybackStatus;
import com.zennolor.avc.diga.main.dlna.dmp.DmpRecord;
import com.zennolor.avc.diga.main.dlna.upnp.SearchDeviceResult;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Public instance methods are mostly synchronized on the instance, but every native method is
 * static. Two DLNAConnect objects therefore do not exclude each other's calls; only the two static
 * P2P locks and the class monitor are shared across instances.
 */
public class DLNAConnect {

    /**
     * Log tag for every DebugLog call in this class. Most progress lines, including normal start
     * and end markers, are logged at error level.
     */
    private final static String TAG = DLNAConnect.class.getSimpleName();

    /**
     * Static, so it is shared by all instances. ssdp_callback overwrites it with the UUID from
     * each M-SEARCH event; it stays null until the first such event arrives.
     */
    private static String mFoundUuid = null;

    /**
     * Set once by the constructor. init and initUpnp read it to locate the app's private files
     * directory.
     */
    private Context mContext = null;

    /**
     * Names for the SSDP event codes that ssdp_callback receives. The code 0 maps to ALIVE, 1 to
     * BYEBYE and 2 to M_SEARCH, and any other code stays UNKNOWN.
     */
    public enum SsdpType {
        UNKNOWN,
        SSDP_TYPE_ALIVE,
        SSDP_TYPE_BYEBYE,
        SSDP_TYPE_M_SEARCH
    }

    // Player
    private static final int DLNA_PLAYER_CALLBACK_TYPE_ERR = 0;
    /**
     * notify_dmp_callback compares its nType argument against these two values. A type that
     * matches neither produces no published event.
     */
    private static final int DLNA_PLAYER_CALLBACK_TYPE_INFO = 1;

    /**
     * Passed as the char seek flag to both the DMP and the P2P seek natives, so setDmpSeek and
     * setP2PSeek always request the same seek mode.
     */
    private static final char DMP_PLAYER_SEEK_FLAG_TIME = 0x0001;

    // Callback delay msec
    private static final long P2P_CALLBACK_DELAY_MSEC = 10;

    // lock
    private static final Object LOCK_P2P_CONNECT = new Object();
    /**
     * LOCK_P2P_CONNECT guards P2P init, connect and disconnect and their callbacks;
     * LOCK_P2P_PLAYER guards the P2P player calls and notify_dmp_callback. Because the locks are
     * static, every instance shares them.
     */
    private static final Object LOCK_P2P_PLAYER = new Object();

    /**
     * Reached from native code, since nothing in Java calls it; its name and parameter types must
     * not change. It publishes a DmcEvent tagged with value 2 and carrying the url, and passes the
     * native nResult as the callback's result code.
     */
    private static void native_finalize_callback(String url, int nResult) {
        DebugLog.logInfo(TAG, "native_finalize_callback = " + url + " " + nResult);
        DmcEvent evt = new DmcEvent();
        evt.setValue(2);
        evt.setName(url);
        CallbackManager.getInstance().publishCallback(nResult, evt);
    }

    /**
     * Not synchronized, so several calls can run at once. The native call fills the supplied
     * resHttpGet and the int status is returned unchanged.
     */
    public int http_get(final String strHttpGetUrl, final String strTargetFile, final int nTargetFileFlag, HttpGetResponse resHttpGet) {
        DebugLog.logInfo(TAG, "http_get() start");
        int ret = native_http_get(strHttpGetUrl, strTargetFile, nTargetFileFlag, resHttpGet);
        DebugLog.logInfo(TAG, "http_get() end ret = " + ret);
        return ret;
    }

    /**
     * Reached from native code. It wraps an event notification in a DmcEvent tagged with value 1,
     * storing nResult as its extra and strPath as its event XML, and publishes it with result code
     * 0 whatever nResult is. nEventId is not used.
     */
    private static void native_notify_callback(String url, int nResult, String strPath, int nEventId) {
        DebugLog.logInfo(TAG, "native_notify_callback = " + strPath);

        DmcEvent evt = new DmcEvent();
        evt.setValue(1);
        evt.setName(url);
        evt.setExtra(nResult);
        evt.setEventXml(strPath);
        CallbackManager.getInstance().publishCallback(0, evt);
    }

    /**
     * Every native method in this class resolves only after these libraries are loaded, so an
     * instance must be constructed before any wrapper is called. A missing library throws
     * UnsatisfiedLinkError from here.
     */
    public DLNAConnect(Context context) {
        // The libraries are loaded one at a time in the order written. Constructing a second
        // instance repeats the calls, which is harmless for libraries already loaded by the same
        // class loader.
        System.loadLibrary("p2p-wrapper-shared");
        System.loadLibrary("diptrs-global");
        System.loadLibrary("tvconnect");
        System.loadLibrary("wrapper-main");
        mContext = context;
    }

    /**
     * Static natives back the public wrappers further down. Every int-returning one hands its
     * status straight to the caller without checking it in Java.
     */
    private static native int VRDMCINIT(int nMode);

    private static native int VRDMCGETVOLUME(int nMode, String url);

    private static native int VRDMCGETMUTE(int nMode, String url);

    private static native int VRDMCSETVOLUME(int nMode, String url, int state);

    private static native int VRDMCSETMUTE(int nMode, String url, int state);

    private static native int VRDMCSETAVTRANSPORTURI(int netType, int playType, String url, String metaData);

    private static native int VRDMCPLAY(int netType, int playType, String speed);

    private static native int VRDMCGETPOSITIONINFO(int flagOpt, long pos, DmcPositionInfoRes result);

    private static native int VRDMCPAUSE(int netType, int playType);

    private static native int VRDMCSTOP(int netType, int playType);

    private static native int VRDMCSEEK(int netType, int playType, String seekMode, String target);

    private static native int VRDMCTERMINATE();

    private static native int VRDMPINIT(int transMode);

    private static native int VRDMPSETDOCUMENTROOT(String documentRoot);

    private static native int VRDMPSETPORT(int portNum);

    private static native int VRDMPSETPLAYCONTENT(String playContent, String profiles);

    private static native int VRDMPSTOP();

    private static native int VRDMPEND();

    private static native int VRDMPSETPLAYLISTFILENAME(String fileName);

    private static native int VRDMPSTOPTHREADS();

    private static native int VRDMPSEEK(long nPosition, char cFlag);

    private static native int start_event_monitor(String url, String serviceType);

    private static native int stop_event_monitor();

    private static native String VRGETVENDORPROTOCOL(String strDDDURL);

    private static native int VRSEARCHONE(String strTermId, int nSearchTime, int nMaxCount);

    private static native int VRGETVENDORIPADDR(String strDDDURL);

    /**
     * Returns nothing; the result is written into the caller's strUUID array, so the caller must
     * size that array for what the native code stores.
     */
    private static native void VRGETUUIDDATA(int nNo, String[] strUUID);

    private static native int VRREMOTECONTROLKEY(String uuid, String keyCode);

    private static native void native_terminateDlnaStack();

    private static native SearchDeviceResult[] native_searchDevice(int timeout, int searchType);

    private static native SearchDeviceResult native_searchDeviceWithUuid(final String uuid, int timeout,
            int searchType);

    private static native int native_initDlnaStack();

    private static native void native_terminateUpnp();

    /**
     * md5_key receives the raw byte array given to initUpnp, and docroot receives the upnpdb
     * directory that initUpnp creates first.
     */
    private static native int native_initUpnp(String docroot, byte[] md5_key);

    private static native SearchDeviceResult native_searchNrcDeviceWithUuid(final String uuid, int timeout,
            int searchType);

    private static native int VRDMCSETCONNECTRNDERER(String strUUID);

    private static native int VRDMCSETCONNECTSERVER(String strUUID);

    private static native int VRGETPORT(int nPortType);

    private static native String VRGETEVENTSUBURL(String strDDDUrl);

    private static native String VRGETCONTROLURL(String strDDDUrl);

    private static native String VRGETSERVICELISTEVENTSUBURL(String strDDDUrl, String strServiceId);

    private static native void native_stopSubscribe(String strSeviceId);

    private static native int native_startSubscribe(String strSeviceId, String strDDDURL);

    private static native byte[] native_create_thumbnail(int nPlayerType, String strUri, int nSec, String strLogoPath,
            String strIconPath);

    private static native int native_dmp_set_player_params(String strDocRoot, String strTsPath, String strResPath,
            int nAdLogoStartTime, int nExtLogoStartTime, boolean isUrl);

    private static native int native_p2p_set_player_params(String strTsPath, int nAdLogoStartTime,
            int nExtLogoStartTime, boolean isUrl);

    private static native int native_dmp_is_prepared();

    private static native int native_dmp_get_debug_info(DmpDebugInfo debugInfo);

    private static native int native_p2p_get_debug_info(DmpDebugInfo debugInfo);

    private static native int native_P2P_DTCP_open(final String strIpAddr, int nPort);

    private static native int native_P2P_DTCP_close();

    /**
     * privateKeyLength is supplied separately because the native side receives the array without
     * its Java length; dtcp_init fills it from privateKey.length.
     */
    private static native int native_DTCP_init(byte[] authentication_key, byte[] privateKey, int privateKeyLength);

    private static native int native_DTCP_fin();

    private static native int native_DTCP_open(final String strIpAddr, int nPort, byte nMode);

    private static native int native_DTCP_setRaDevice(int nDTCP_Server_Handle);

    private static native int native_DTCP_setRaDeviceSync(int nDTCP_Server_Handle);

    private static native int native_DTCP_close(int nHandle);

    private static native int native_DMP_DTCP_open(final String strIpAddr, int nPort);

    private static native int native_DMP_DTCP_close();

    private static native int native_dmp_unpause();

    private static native int native_dmp_pause();

    private static native int native_p2p_player_stop_threads();

    private static native int native_p2p_player_pause();

    private static native int native_p2p_player_unpause();

    /**
     * Both identifiers cross as byte arrays; connectP2P produces them with String.getBytes.
     */
    private static native int native_p2p_p2p_connect(byte[] cUdid, byte[] cTvId, int nTimeOut, int uiMaxRetry);

    private static native int native_download_content(final String strDownloadMediaId, final String strPeerId,
            final String strDestFile, int nDurationSec, int nMediaType, final String strUri, int nIsVideo,
            final String strNick, final String strTitle, final String strImgPath);

    private static native int native_get_download_progress();

    private static native int native_cancel_download_content();

    private static native int native_cancel_create_thumbnail();

    private static native int native_http_get(String strHttpGetUrl, String strTargetFile, int nTargetFileFlag,
            HttpGetResponse resHttpGet);

    private static native int native_p2p_init(final byte[] uiUdid, final byte[] cTvId, int nTimeOut,
            final byte[] privateKey, boolean isDtcpTransfer, final String strDocumentRoot);

    private static native int native_p2p_delete_player();

    private static native int native_p2p_create_player();

    private static native int native_p2p_finish(int nClientHandle);

    private static native int native_p2p_p2p_disconnect(int nDisconnect);

    private static native int native_p2p_is_prepared();

    private static native int native_p2p_set_playerDocumentRootParam(final String strDocumentRoot);

    private static native int native_p2p_set_playerPortParam(int nPort);

    private static native int native_p2p_set_playlistFileName(final String strFileName);

    private static native int native_p2p_set_play_content(final String strPlayContent);

    private static native int native_p2p_player_stop();

    private static native int native_p2p_player_seek(long nPos, char cFlag);

    /**
     * Reached from native code and synchronized on the class monitor, so it never overlaps with
     * the other static synchronized callbacks. Each call publishes one DmpRecord with result code
     * 0.
     */
    private static synchronized void notify_event_callback(final String recorded_id, final int type,
            final String tv_id, final String media_id, final String channel_id, final String channel_name) {
        DebugLog.logError(TAG, "notify_event_callback() start");
        // The native arguments go into DmpRecord setters whose names differ from them: recorded_id
        // goes to name, tv_id to url, media_id to address, channel_id to path and channel_name to
        // title.
        DmpRecord record = new DmpRecord();

        record.setValue(1);
        record.setType(type);
        record.setName(recorded_id);
        record.setUrl(tv_id);
        record.setAddress(media_id);
        record.setPath(channel_id);
        record.setTitle(channel_name);
        CallbackManager.getInstance().publishCallback(0, record);
        DebugLog.logError(TAG, "notify_event_callback() end");
    }

    /**
     * Takes the class monitor and then LOCK_P2P_CONNECT. It therefore waits while connectP2P,
     * disconnectP2P, initP2P or a nonzero-type getThumbnailData holds that lock.
     */
    private static synchronized void p2p_disconnect_cb(int nResult) {

        // A result of 1 means success, and then the status code is left unset. Any other result,
        // such as -7, becomes the positive status code 7.
        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "p2p_disconnect_cb() start");
            P2pState p2pState = new P2pState();

            p2pState.setValue(3);

            // Result = 1 : Success
            if (nResult != 1) {
                // Math.abs(Integer.MIN_VALUE) is still negative, so that single input yields a
                // negative status code.
                p2pState.setStatusCode(Math.abs(nResult));
            }

            // The raw nResult, not the absolute value, is the published result code. The delay
            // constant is passed as the third argument, as the event and connect callbacks also
            // do.
            CallbackManager.getInstance().publishCallback(nResult, p2pState, P2P_CALLBACK_DELAY_MSEC);
            DebugLog.logError(TAG, "p2p_disconnect_cb() end");
        }
    }

    /**
     * Follows the same pattern as p2p_disconnect_cb, but tags the state with value 4 and also
     * stores nEventData as the data length. The data argument is not used.
     */
    private static synchronized void p2p_event_cb(int nEventData, int nResult, int data) {

        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "p2p_event_cb() start");
            P2pState p2pState = new P2pState();

            p2pState.setValue(4);

            if (nResult != 1) {
                p2pState.setStatusCode(Math.abs(nResult));
            }

            // The data length is set on every call, whether the result was a success or a failure.
            p2pState.setDataLength(nEventData);

            CallbackManager.getInstance().publishCallback(nResult, p2pState, P2P_CALLBACK_DELAY_MSEC);
            DebugLog.logError(TAG, "p2p_event_cb() end");
        }
    }

    /**
     * Unlike the other P2P callbacks, this one is not synchronized on the class, so it takes only
     * LOCK_P2P_CONNECT. It also publishes without the delay argument.
     */
    private static void p2p_init_cb(int nResult, int ret) {

        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "p2p_init_cb() start");
            P2pState p2pState = new P2pState();

            p2pState.setValue(1);

            // Result = 1 : Success
            if (nResult != 1) {
                p2pState.setStatusCode(Math.abs(nResult));
            }

            CallbackManager.getInstance().publishCallback(nResult, p2pState);
            DebugLog.logError(TAG, "p2p_init_cb() end");
        }
    }

    /**
     * On success it converts nIp into a dotted address string. nPort, nError, uiMessage and
     * uiExMessage are not used.
     */
    private static void p2p_connect_cb(int nResult, int nPort, int nError, int nIp, short uiMessage,
            short uiExMessage) {

        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "p2p_connect_cb() start");
            P2pState p2pState = new P2pState();

            p2pState.setValue(2);

            // Result = 1 : Success
            if (nResult != 1) {
                p2pState.setStatusCode(Math.abs(nResult));
            } else {
                try {
                    ByteBuffer bf = ByteBuffer.allocate(4);
                    bf.putInt(nIp);
                    byte[] ip = bf.array();
                    // Java bytes are signed, so the mask is required. Without it 0xC0 would print
                    // as -64 instead of 192.
                    long btIp0 = ip[0] & 0xff;
                    long btIp1 = ip[1] & 0xff;
                    long btIp2 = ip[2] & 0xff;
                    long btIp3 = ip[3] & 0xff;
                    p2pState.setAddress(String.format("%d.%d.%d.%d", btIp0, btIp1, btIp2, btIp3));
                } catch (Exception e) {
                    // Result = 0 : Fail
                    nResult = 0;
                }
            }

            // If building the address threw, nResult was reset to 0 and the state carries no
            // address. It also has no status code, because that is set only on the failure branch.
            CallbackManager.getInstance().publishCallback(nResult, p2pState, P2P_CALLBACK_DELAY_MSEC);
            DebugLog.logError(TAG, "p2p_connect_cb() end");
        }
    }

    /**
     * Takes the class monitor and then LOCK_P2P_PLAYER, so it waits for any P2P player call that
     * is in progress.
     */
    private static synchronized void notify_dmp_callback(int nType, int nResult, int nCurrentTime, int nTotalTime) {

        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "notify_dmp_callback() start");
            // An ERR-type callback publishes status value 1 with result code 0 and the current and
            // total times, whatever nResult is.
            if (nType == DLNA_PLAYER_CALLBACK_TYPE_ERR) {
                DmpPlaybackStatus dmpPlaybackStatus = new DmpPlaybackStatus();

                dmpPlaybackStatus.setValue(1);
                dmpPlaybackStatus.setCurrentTime(nCurrentTime);
                dmpPlaybackStatus.setTotalTime(nTotalTime);
                CallbackManager.getInstance().publishCallback(0, dmpPlaybackStatus);

            } else if (nType == DLNA_PLAYER_CALLBACK_TYPE_INFO) {
                // An INFO-type callback publishes only when nResult is -3, using status value 129
                // and result code 1. Other INFO results are dropped.
                if (nResult == -3) {
                    DmpPlaybackStatus dmpPlaybackStatus = new DmpPlaybackStatus();

                    dmpPlaybackStatus.setValue(129);
                    dmpPlaybackStatus.setCurrentTime(nCurrentTime);
                    dmpPlaybackStatus.setTotalTime(nTotalTime);
                    CallbackManager.getInstance().publishCallback(1, dmpPlaybackStatus);
                }
            }
            DebugLog.logError(TAG, "notify_dmp_callback() end");
        }
    }

    /**
     * Reached from native code. It publishes a DtcpHandle tagged with value 1 and passes the
     * native result through as the result code.
     */
    private static synchronized void dtcp_callback(int result) {
        DebugLog.logError(TAG, "dtcp_callback() start");
        DtcpHandle dtcpHandle = new DtcpHandle();
        dtcpHandle.setValue(1);
        CallbackManager.getInstance().publishCallback(result, dtcpHandle);
        DebugLog.logError(TAG, "dtcp_callback() end");
    }

    /**
     * Reached from native code. Apart from logging, its only effect is on mFoundUuid.
     */
    private static synchronized void ssdp_callback(int nEventType, String uuid) {

        DebugLog.logError(TAG, "ssdp_callback() start");
        SsdpType type = SsdpType.UNKNOWN;

        switch (nEventType) {
            case 0:
                type = SsdpType.SSDP_TYPE_ALIVE;
                DebugLog.logInfo(TAG, "UUID= " + uuid + ":ALIVE");
                break;

            case 1:
                type = SsdpType.SSDP_TYPE_BYEBYE;
                DebugLog.logInfo(TAG, "UUID= " + uuid + ":BYEBYE");
                break;

            case 2:
                type = SsdpType.SSDP_TYPE_M_SEARCH;
                DebugLog.logInfo(TAG, "UUID= " + uuid + ":SSDP_TYPE_M_SEARCH");
                // Only the M-SEARCH case records the UUID, and a later M-SEARCH replaces the
                // earlier one.
                mFoundUuid = uuid;
                break;

            default:
                break;
        }

        DebugLog.logError(TAG, "ssdp_callback() end");
    }

    /**
     * Not synchronized and not logged; it returns whatever string the native lookup gives for the
     * device description URL.
     */
    public String getCtrlUrl(String strControlUrl) {
        return VRGETCONTROLURL(strControlUrl);
    }

    public String getSubscribeEventUrl(String strSubscribeUrl) {
        DebugLog.logError(TAG, "getSubscribeEventUrl() start");
        String url = VRGETEVENTSUBURL(strSubscribeUrl);
        DebugLog.logError(TAG, "getSubscribeEventUrl() end " + url);
        return url;
    }

    public String getSubscribeEventServiceTypeUrl(String strSubscribeUrl, String serviceId) {
        DebugLog.logError(TAG, "getSubscribeEventServiceTypeUrl() start");
        String url = VRGETSERVICELISTEVENTSUBURL(strSubscribeUrl, serviceId);
        DebugLog.logError(TAG, "getSubscribeEventServiceTypeUrl() end " + url);
        return url;
    }

    /**
     * strUuid is passed to the native side as the service id, and strXMLUrl as the description
     * URL.
     */
    public int startSubscribeEvent(String strUuid, String strXMLUrl) {
        DebugLog.logInfo(TAG, "startSubscribeEvent start");
        int nResult = native_startSubscribe(strUuid, strXMLUrl);
        DebugLog.logInfo(TAG, "startSubscribeEvent end " + nResult);
        return nResult;
    }

    /**
     * Returns 0 whatever happens, because the native stop call returns nothing to check.
     */
    public int stopSubscribeEvent(String strUuid) {
        DebugLog.logInfo(TAG, "stopSubscribeEvent start");
        native_stopSubscribe(strUuid);
        DebugLog.logInfo(TAG, "stopSubscribeEvent end ");
        return 0;
    }

    /**
     * The port type is passed through unchanged, and the native return value is the port.
     */
    public synchronized int getSocketPort(int nPortType) {
        DebugLog.logError(TAG, "getSocketPort() start");
        int port = VRGETPORT(nPortType);
        DebugLog.logError(TAG, "getSocketPort() end");
        return port;
    }

    /**
     * The native call expects the "uuid:" prefix, so callers pass a bare UUID. For example, "1234"
     * is sent as "uuid:1234"; an already prefixed value would become "uuid:uuid:1234".
     */
    public synchronized int setRenderer(String strUUID) {
        DebugLog.logError(TAG, "setRenderer() start");
        int ret = VRDMCSETCONNECTRNDERER("uuid:" + strUUID);
        DebugLog.logError(TAG, "setRenderer() end " + ret);
        return ret;
    }

    /**
     * Not synchronized, unlike setRenderer, but it adds the same "uuid:" prefix before the call.
     */
    public int setServer(String strUUID) {
        DebugLog.logError(TAG, "setServer() start");
        int ret = VRDMCSETCONNECTSERVER("uuid:" + strUUID);
        DebugLog.logError(TAG, "setServer() end " + ret);
        return ret;
    }

    /**
     * Makes sure the app files directory exists before starting the native stack. docRoot is built
     * but not passed to the native init.
     */
    public synchronized int init() {
        DebugLog.logError(TAG, "init() start");
        String docRoot = mContext.getFilesDir().getPath();
        File soDir = new File(docRoot);
        // mkdir's result is ignored, so an existing directory or a failure to create one does not
        // stop the native init.
        soDir.mkdir();
        int nExitStatus = native_initDlnaStack();
        DebugLog.logError(TAG, "init() end");
        return nExitStatus;
    }

    public synchronized int initUpnp(byte[] uiKey) {
        DebugLog.logError(TAG, "initUpnp() start");
        // mkdir creates only the last path element, which works here because getFilesDir creates
        // the files directory itself.
        String docRoot = mContext.getFilesDir().getPath() + "/upnpdb";
        File soDir = new File(docRoot);
        soDir.mkdir();

        int nStatus = native_initUpnp(docRoot, uiKey);

        DebugLog.logError(TAG, "initUpnp() end");
        return nStatus;
    }

    /**
     * Returns the native exit status unchanged; the caller decides what counts as success.
     */
    public synchronized int initDmc(int nMode) {
        DebugLog.logError(TAG, "initDmc() start");
        int nExitStatus = VRDMCINIT(nMode);
        DebugLog.logError(TAG, "initDmc() end " + nExitStatus);
        return nExitStatus;
    }

    /**
     * This and the next three DMC volume and mute wrappers are unsynchronized one-call
     * pass-throughs that log the native return value.
     */
    public int dmcGetVolume(int nType, String strUrl) {
        DebugLog.logError(TAG, "dmcGetVolume() start");
        int ret = VRDMCGETVOLUME(nType, strUrl);
        DebugLog.logError(TAG, "dmcGetVolume() end " + ret);
        return ret;
    }

    public int dmcGetMute(int nType, String strUrl) {
        DebugLog.logError(TAG, "dmcGetMute() start");
        int ret = VRDMCGETMUTE(nType, strUrl);
        DebugLog.logError(TAG, "dmcGetMute() end " + ret);
        return ret;
    }

    public int dmcSetVolume(int nType, String strUr, int volume) {
        DebugLog.logError(TAG, "dmcSetVolume() start");
        int ret = VRDMCSETVOLUME(nType, strUr, volume);
        DebugLog.logError(TAG, "dmcSetVolume() end " + ret);
        return ret;
    }

    public int dmcSetMute(int nType, String strUr, int mute) {
        DebugLog.logError(TAG, "dmcSetMute() start");
        int ret = VRDMCSETMUTE(nType, strUr, mute);
        DebugLog.logError(TAG, "dmcSetMute() end " + ret);
        return ret;
    }

    /**
     * The play speed is fixed at "1"; callers cannot choose another speed.
     */
    public int dmcPlay(int nNetMode, int netType) {
        DebugLog.logError(TAG, "dmcPlay() start");
        int ret = VRDMCPLAY(nNetMode, netType, "1");
        DebugLog.logError(TAG, "dmcPlay() end " + ret);
        return ret;
    }

    public int dmcPause(int nNetMode, int netType) {
        DebugLog.logError(TAG, "dmcPause() start");
        int ret = VRDMCPAUSE(nNetMode, netType);
        DebugLog.logError(TAG, "dmcPause() end " + ret);
        return ret;
    }

    public int dmcStop(int nNetMode, int netType) {
        DebugLog.logError(TAG, "dmcStop() start");
        int ret = VRDMCSTOP(nNetMode, netType);
        DebugLog.logError(TAG, "dmcStop() end " + ret);
        return ret;
    }

    /**
     * flag and netType fill the native netType and playType slots; strTarget is the seek mode and
     * target is the position string.
     */
    public int dmcSeek(int flag, int netType, final String strTarget, final String target) {
        DebugLog.logError(TAG, "dmcSeek() start");
        int ret = VRDMCSEEK(flag, netType, strTarget, target);
        DebugLog.logError(TAG, "VRDMCSEEK() end " + ret);
        return ret;
    }

    /**
     * unit fills the native flagOpt slot, and the int flag is widened to the long pos parameter.
     */
    public int dmcGetPositionInfo(int unit, int flag, DmcPositionInfoRes result) {
        DebugLog.logError(TAG, "dmcGetPositionInfo() start");
        int ret = VRDMCGETPOSITIONINFO(unit, flag, result);
        DebugLog.logError(TAG, "dmcGetPositionInfo() end " + ret);
        return ret;
    }

    public int setDmcDataSource(int streamType, int playType, String postData, String strUrl) {
        DebugLog.logError(TAG, "setDmcDataSource() start");

        int ret = VRDMCSETAVTRANSPORTURI(streamType, playType, postData, strUrl);
        DebugLog.logError(TAG, "setDmcDataSource() end " + ret);
        return ret;
    }

    /**
     * Neither synchronized nor logged, so key presses reach the native call directly from any
     * thread.
     */
    public int sendRemoteCtrlKey(final String uuid, final String keyCode) {
        return VRREMOTECONTROLKEY(uuid, keyCode);
    }

    /**
     * Returns the address in int form as the native call gives it; p2p_connect_cb shows how such
     * an int is turned into dotted text.
     */
    public int getIpAddress(String uuid) {
        DebugLog.logError(TAG, "getIpAddress() start");
        int nIP = VRGETVENDORIPADDR(uuid);
        DebugLog.logError(TAG, "getIpAddress() end");
        return nIP;
    }

    /**
     * Returns the description string that the native call fetches for strDDDURL, unchanged.
     */
    public synchronized String getDDD(String strDDDURL) {
        DebugLog.logError(TAG, "getDDD() start");

        String strDDD = VRGETVENDORPROTOCOL(strDDDURL);

        DebugLog.logError(TAG, "getDDD() end");

        return strDDD;
    }

    /**
     * Starts the DMP with transfer mode 0 in every case.
     */
    public synchronized int initDmp() {
        DebugLog.logError(TAG, "initDmp() start");
        int nRet = VRDMPINIT(0);
        DebugLog.logError(TAG, "initDmp() end");
        return nRet;
    }

    public synchronized int setDocumentRoot(final String strDocument) {
        DebugLog.logError(TAG, "setDocumentRoot() start");
        int nRet = VRDMPSETDOCUMENTROOT(strDocument);
        DebugLog.logError(TAG, "setDocumentRoot() end");
        return nRet;
    }

    public synchronized int setDmpPort(int nPort) {
        DebugLog.logError(TAG, "setDmpPort() start");
        int nRet = VRDMPSETPORT(nPort);
        DebugLog.logError(TAG, "setDmpPort() end");
        return nRet;
    }

    /**
     * No profile string is supplied; the native side receives null for it.
     */
    public synchronized int setDmpDataSource(final String strPlayContent) {
        DebugLog.logError(TAG, "setDmpDataSource() start");
        int nRet = VRDMPSETPLAYCONTENT(strPlayContent, null);
        DebugLog.logError(TAG, "setDmpDataSource() end");
        return nRet;
    }

    /**
     * This and terminateDmc end their native components without changing any Java state.
     */
    public synchronized int terminateDmp() {
        DebugLog.logError(TAG, "terminateDmp() start");
        int nRet = VRDMPEND();
        DebugLog.logError(TAG, "terminateDmp() end");
        return nRet;
    }

    public synchronized int terminateDmc() {
        DebugLog.logError(TAG, "terminateDmc() start");
        int nExitStatus = VRDMCTERMINATE();
        DebugLog.logError(TAG, "terminateDmc() end " + nExitStatus);
        return nExitStatus;
    }

    public synchronized int setDmpPlaylistFileName(final String fileName) {
        DebugLog.logError(TAG, "setDmpPlaylistFileName() start");
        int nRet = VRDMPSETPLAYLISTFILENAME(fileName);
        DebugLog.logError(TAG, "setDmpPlaylistFileName() end");
        return nRet;
    }

    /**
     * Stops the native DMP threads; setP2PRelease does the same for the P2P player.
     */
    public synchronized int setDmpRelease() {
        DebugLog.logError(TAG, "setDmpRelease() start");
        int nRet = VRDMPSTOPTHREADS();
        DebugLog.logError(TAG, "setDmpRelease() end");
        return nRet;
    }

    public synchronized int setDmpStop() {
        DebugLog.logError(TAG, "setDmpStop() start");
        int nRet = VRDMPSTOP();
        DebugLog.logError(TAG, "setDmpStop() end");
        return nRet;
    }

    /**
     * The int position widens to the native long, and the time-based seek flag is passed with it.
     */
    public synchronized int setDmpSeek(int position) {
        DebugLog.logError(TAG, "setDmpSeek() start");
        int nRet = VRDMPSEEK(position, DMP_PLAYER_SEEK_FLAG_TIME);
        DebugLog.logError(TAG, "setDmpSeek() end");
        return nRet;
    }

    /**
     * Fills the caller's uuids array in place at index-independent native discretion; nNo selects
     * which found entry the native side reports.
     */
    public synchronized void getFoundUuidList(int nNo, String[] uuids) {
        DebugLog.logError(TAG, "getFoundUuidList() start");

        VRGETUUIDDATA(nNo, uuids);

        DebugLog.logError(TAG, "getFoundUuidList() end");
    }

    /**
     * strMonitorNo is passed as the native serviceType argument.
     */
    public synchronized int startEventMonitor(final String strDDDURL, final String strMonitorNo) {
        DebugLog.logError(TAG, "startEventMonitor() start");
        int nRet = start_event_monitor(strDDDURL, strMonitorNo);
        DebugLog.logError(TAG, "startEventMonitor() end");
        return nRet;
    }

    public synchronized int stopEventMonitor() {
        DebugLog.logError(TAG, "stopEventMonitor() start");
        int nRet = stop_event_monitor();
        DebugLog.logError(TAG, "stopEventMonitor() end");
        return nRet;
    }

    public synchronized void terminateUpnp() {
        DebugLog.logError(TAG, "terminateUpnp() start");
        native_terminateUpnp();
        DebugLog.logError(TAG, "terminateUpnp() end");
    }

    /**
     * Tears down what init started; terminateUpnp is the counterpart of initUpnp.
     */
    public synchronized void terminate() {
        DebugLog.logError(TAG, "terminate() start");
        native_terminateDlnaStack();
        DebugLog.logError(TAG, "terminate() end");
    }

    /**
     * Uses native search type 1, the same type as searchDeviceWithUuid.
     */
    public synchronized SearchDeviceResult[] searchDevice(final int timeout) {
        DebugLog.logError(TAG, "searchDevice() start");

        SearchDeviceResult[] searchDeviceResult = native_searchDevice(timeout, 1);

        DebugLog.logError(TAG, "searchDevice() end");

        return searchDeviceResult;
    }

    public synchronized SearchDeviceResult searchDeviceWithUuid(final String uuid, final int timeout) {
        DebugLog.logError(TAG, "searchDeviceWithUuid() start");

        SearchDeviceResult searchDeviceResult = native_searchDeviceWithUuid(uuid, timeout, 1);

        DebugLog.logError(TAG, "searchDeviceWithUuid() end");

        return searchDeviceResult;
    }

    /**
     * Shares a native call with searchDeviceWithUuid and differs only in passing search type 0
     * instead of 1.
     */
    public synchronized SearchDeviceResult singleMSearchWithUuid(final String uuid, final int timeout) {
        DebugLog.logError(TAG, "singleMSearchWithUuid() start");

        SearchDeviceResult searchDeviceResult = native_searchDeviceWithUuid(uuid, timeout, 0);

        DebugLog.logError(TAG, "singleMSearchWithUuid() end");

        return searchDeviceResult;
    }

    /**
     * Unsynchronized and unlogged; the native call fills the supplied debugInfo object.
     */
    public int getDmpDebugInfo(DmpDebugInfo debugInfo) {
        int nRet = native_dmp_get_debug_info(debugInfo);
        return nRet;
    }

    public synchronized int setDmpPause() {
        DebugLog.logError(TAG, "setDmpPause() start");
        int nRet = native_dmp_pause();
        DebugLog.logError(TAG, "setDmpPause() end");
        return nRet;
    }

    public synchronized int setDmpUnPause() {
        DebugLog.logError(TAG, "setDmpPause() start");
        int nRet = native_dmp_unpause();
        DebugLog.logError(TAG, "setDmpPause() end");
        return nRet;
    }

    /**
     * Opens with mode byte 0. The returned value is the handle that dtcp_setRaDevice and
     * dtcp_close take.
     */
    public synchronized int dtcp_open(final String strTargetIp, int nTargetPort) {
        DebugLog.logError(TAG, "dtcp_open() start");
        int handle = native_DTCP_open(strTargetIp, nTargetPort, (byte) 0x00);
        DebugLog.logError(TAG, "dtcp_open() end");
        return handle;
    }

    public synchronized int isPreparedDmp() {
        DebugLog.logError(TAG, "isPreparedDmp() start");
        int nRet = native_dmp_is_prepared();
        DebugLog.logError(TAG, "isPreparedDmp() end");
        return nRet;
    }

    /**
     * Ignores nLength and returns 0 without any native call.
     */
    public synchronized int setDmpTsContentLength(long nLength) {
        return 0;
    }

    public synchronized int setPlayerParams(String strTsPath, String strtitle, String strPlaylist, int nAdLogoStartTime,
            int nExtLogoStartTime, boolean isUrl) {
        DebugLog.logError(TAG, "setPlayerParams() start");
        int ret = native_dmp_set_player_params(strTsPath, strtitle, strPlaylist, nAdLogoStartTime, nExtLogoStartTime,
                isUrl);
        DebugLog.logError(TAG, "setPlayerParams() end");
        return ret;
    }

    public synchronized int dtcp_setRaDevice(int handle) {
        DebugLog.logError(TAG, "dtcp_setRaDevice() start");
        int ret = native_DTCP_setRaDevice(handle);
        DebugLog.logError(TAG, "dtcp_setRaDevice() end");
        return ret;
    }

    /**
     * The private key length is taken from privateKey itself, so a null privateKey throws before the native call.
     */
    public synchronized int dtcp_init(byte[] authenticationKey, byte[] privateKey) {
        DebugLog.logError(TAG, "dtcp_init() start");
        int ret = native_DTCP_init(authenticationKey, privateKey, privateKey.length);
        DebugLog.logError(TAG, "dtcp_init() start");
        return ret;
    }

    public synchronized int dtcp_close(int handle) {
        DebugLog.logError(TAG, "dtcp_close() start");
        int ret = native_DTCP_close(handle);
        DebugLog.logError(TAG, "dtcp_close() end");
        return ret;
    }

    public synchronized int dtcp_finish() {
        DebugLog.logError(TAG, "dtcp_finish() start");
        int ret = native_DTCP_fin();
        DebugLog.logError(TAG, "dtcp_finish() end");
        return ret;
    }

    /**
     * These DMP and P2P variants open and close DTCP sessions without a handle; the close calls
     * take no arguments.
     */
    public synchronized int dtcp_dmp_open(final String strTargetIp, int nTargetPort) {
        DebugLog.logError(TAG, "dtcp_dmp_open() start");
        int nRet = native_DMP_DTCP_open(strTargetIp, nTargetPort);
        DebugLog.logError(TAG, "dtcp_dmp_open() end");
        return nRet;
    }

    public synchronized int dtcp_dmp_close() {
        DebugLog.logError(TAG, "dtcp_dmp_close() start");
        int nRet = native_DMP_DTCP_close();
        DebugLog.logError(TAG, "dtcp_dmp_close() end");
        return nRet;
    }

    public synchronized int dtcp_p2p_open(final String strTargetIp, int nTargetPort) {
        DebugLog.logError(TAG, "dtcp_p2p_open() start");
        int nRet = native_P2P_DTCP_open(strTargetIp, nTargetPort);
        DebugLog.logError(TAG, "dtcp_p2p_open() end");
        return nRet;
    }

    public synchronized int dtcp_p2p_close() {
        DebugLog.logError(TAG, "dtcp_p2p_close() start");
        int nRet = native_P2P_DTCP_close();
        DebugLog.logError(TAG, "dtcp_p2p_close() end");
        return nRet;
    }

    /**
     * Runs under LOCK_P2P_PLAYER rather than the instance monitor, so it excludes the other P2P
     * player calls and notify_dmp_callback on every instance.
     */
    public int setP2PPlayerParams(String strTsPath, int nAdLogoStartTime, int nExtLogoStartTime, boolean isUrl) {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PPlayerParams() start");
            int ret = native_p2p_set_player_params(strTsPath, nAdLogoStartTime, nExtLogoStartTime, isUrl);
            DebugLog.logError(TAG, "setP2PPlayerParams() end");
            return ret;
        }
    }

    public int setP2PUnPause() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2UnPPause() start");
            int nRet = native_p2p_player_unpause();
            DebugLog.logError(TAG, "setP2PUnPause() end");
            return nRet;
        }
    }

    public int setP2PStop() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PStop() start");
            int nRet = native_p2p_player_stop();
            DebugLog.logError(TAG, "setP2PStop() end");
            return nRet;
        }
    }

    public int setP2PPause() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PPause() start");
            int nRet = native_p2p_player_pause();
            DebugLog.logError(TAG, "setP2PPause() end");
            return nRet;
        }
    }

    public int setP2PRelease() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PRelease() start");
            int nRet = native_p2p_player_stop_threads();
            DebugLog.logError(TAG, "setP2PRelease() end");
            return nRet;
        }
    }

    /**
     * Ignores its argument and returns 0 without locking or any native call.
     */
    public int setP2PTsContentLength(long i) {
        return 0;
    }

    public int setP2PPort(int nPort) {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PPort() start");
            int nRet = native_p2p_set_playerPortParam(nPort);
            DebugLog.logError(TAG, "setP2PPort() end");
            return nRet;
        }
    }

    public int setP2PPlaylistFileName(final String fileName) {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PPlaylistFileName() start");
            int nRet = native_p2p_set_playlistFileName(fileName);
            DebugLog.logError(TAG, "setP2PPlaylistFileName() end");
            return nRet;
        }
    }

    public int setP2PDocumentRoot(final String strDocument) {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PDocumentRoot() start");
            int nRet = native_p2p_set_playerDocumentRootParam(strDocument);
            DebugLog.logError(TAG, "setP2PDocumentRoot() end");
            return nRet;
        }
    }

    public int setP2PDataSource(final String strDowniefile) {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PDataSource() start");
            int nRet = native_p2p_set_play_content(strDowniefile);
            DebugLog.logError(TAG, "setP2PDataSource() end");
            return nRet;
        }
    }

    public int getP2PDebugInfo(DmpDebugInfo debugInfo) {
        int nRet = native_p2p_get_debug_info(debugInfo);
        return nRet;
    }

    /**
     * Holds LOCK_P2P_CONNECT, so it cannot run while a P2P callback or initP2P holds that lock,
     * and the reverse also holds. The timeout is fixed at 0.
     */
    public int connectP2P(String strServerEnodepointId, String strServerTvId, int netType) {
        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "connectP2P() start");
            // getBytes uses the platform default charset, and a null identifier throws
            // NullPointerException before the native call.
            int nRet = native_p2p_p2p_connect(strServerEnodepointId.getBytes(), strServerTvId.getBytes(), 0, netType);
            DebugLog.logError(TAG, "connectP2P() end");
            return nRet;
        }
    }

    /**
     * Sends disconnect argument 0 under the same lock as the connect path.
     */
    public int disconnectP2P() {
        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "disconnectP2P() start");
            int nRet = native_p2p_p2p_disconnect(0);
            DebugLog.logError(TAG, "disconnectP2P() end");
            return nRet;
        }
    }

    /**
     * This and destroyP2PPlayer run under LOCK_P2P_PLAYER, so they cannot overlap a seek, pause or
     * callback on the P2P player.
     */
    public int createP2PPlayer() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "createP2PPlayer() start");
            int nRet = native_p2p_create_player();
            DebugLog.logError(TAG, "createP2PPlayer() end");
            return nRet;
        }
    }

    public int destroyP2PPlayer() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "destroyP2PPlayer() start");
            int nRet = native_p2p_delete_player();
            DebugLog.logError(TAG, "destroyP2PPlayer() end");
            return nRet;
        }
    }

    /**
     * Both identifiers become bytes with the default charset, so neither may be null.
     */
    public int initP2P(String strUdid, String strTVId, int nTimeOut, byte[] uiKey, String strDocumentRoot) {
        synchronized (LOCK_P2P_CONNECT) {
            DebugLog.logError(TAG, "initP2P() start");
            // DTCP transfer is always disabled for this initialization.
            int nRet = native_p2p_init(strUdid.getBytes(), strTVId.getBytes(), nTimeOut, uiKey, false, strDocumentRoot);
            DebugLog.logError(TAG, "initP2P() end");
            return nRet;
        }
    }

    public int isPreparedP2P() {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "isPreparedP2P() start");
            int nRet = native_p2p_is_prepared();
            DebugLog.logError(TAG, "isPreparedP2P() end");
            return nRet;
        }
    }

    /**
     * Unlike setDmpSeek, this takes a long position, which is passed to the native call without
     * conversion.
     */
    public int setP2PSeek(long position) {
        synchronized (LOCK_P2P_PLAYER) {
            DebugLog.logError(TAG, "setP2PSeek() start");
            int nRet = native_p2p_player_seek(position, DMP_PLAYER_SEEK_FLAG_TIME);
            DebugLog.logError(TAG, "setP2PSeek() end");
            return nRet;
        }
    }

    /**
     * Holds the instance monitor for the whole native call, so other synchronized methods on this
     * instance wait until the thumbnail is built.
     */
    public synchronized byte[] getThumbnailData(int nPlayerType, String strTsPath, int nAdLogoStartTime,
            String strAdLogoURL, String strExtLogoURL) {

        DebugLog.logError(TAG, "getThumbnailData() start");

        byte[] bitmapArray = null;

        // Player type 0 builds the thumbnail directly. Any other type also holds LOCK_P2P_CONNECT,
        // so it waits for P2P init, connect, disconnect and their callbacks, and blocks them while
        // it runs.
        if (nPlayerType == 0) {
            bitmapArray = native_create_thumbnail(nPlayerType, strTsPath, nAdLogoStartTime, strAdLogoURL, strExtLogoURL);
        } else {
            synchronized (LOCK_P2P_CONNECT) {
                bitmapArray = native_create_thumbnail(nPlayerType, strTsPath, nAdLogoStartTime, strAdLogoURL,
                        strExtLogoURL);
            }
        }

        DebugLog.logError(TAG, "getThumbnailData() end");
        return bitmapArray;
    }

    /**
     * Not synchronized, so another thread can call it while getThumbnailData holds the instance
     * monitor.
     */
    public int cancelGetThumbnailData() {
        DebugLog.logError(TAG, "cancelGetThumbnailData() start");

        int nRet = native_cancel_create_thumbnail();

        DebugLog.logError(TAG, "cancelGetThumbnailData() end");
        return nRet;
    }

    /**
     * strUuid and strTitle become the native UDN and content-name keys; the stored resume point
     * comes back as a string.
     */
    public synchronized String getResumePoint(final String strUuid, final String strTitle) {
        DebugLog.logError(TAG, "getResumePoint() start");

        String ret = VRGETRESUMEPOINT(strUuid, strTitle);

        DebugLog.logError(TAG, "getResumePoint() end");

        return ret;
    }

    /**
     * Writes strResumePoint under the same UDN and content-name keys that getResumePoint reads.
     */
    public synchronized int updateResumePoint(final String strUuid, final String strTitle, final String strResumePoint) {
        DebugLog.logError(TAG, "updateResumePoint() start");

        int ret = VRUPDATERESUMEPOINT(strUuid, strTitle, strResumePoint);

        DebugLog.logError(TAG, "updateResumePoint() end");

        return ret;
    }

    /**
     * Like the natives above, these take effect only after the constructor has loaded the
     * libraries.
     */
    private static native String VRGETRESUMEPOINT(final String strUdn, final String strContentName);

    private static native int VRUPDATERESUMEPOINT(final String strUdn, final String strContentName,
            final String strResumePoint);

}
