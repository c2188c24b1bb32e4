/*
 * Runs one playback hand-off in the background and reports it back on the UI thread.
 * doInBackground resolves the server host through DlnaManager, builds the content and chapter
 * URLs, stops current renderer playback, loads chapter times, builds DIDL-Lite metadata and
 * prepares the renderer. It then starts play, seeking to a resume point when one applies. Results
 * reach onPostExecute in the return code and in resultList and resultFlags, which only
 * doInBackground writes.
 */
package com.zennolor.avc.diga.main.dlna;

import android.content.Context;
import android.os.AsyncTask;

import com.zennolor.avc.diga.main.DeviceEntry;
import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.bridge.JsonParams;
import com.zennolor.avc.diga.main.bridge.ThumbnailUrls;
import com.zennolor.avc.diga.main.bridge.CommandHandler.ContentParams;
import com.zennolor.avc.diga.main.connection.DlnaManager;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.ArrayList;

/**
 * Hands one content item to a renderer (DMR) and reports a result code, the chapter index list and
 * capability flags to the callback. Result codes: 0 done, 1 cancelled, 3 missing device or content
 * URL, 5 or 7 transfer or start failure, 6 no UDN for the server.
 */
public class DmrTransferTask extends AsyncTask<Void, Void, Integer> {

    /**
     * flags is a bit set: 1 and 2 for rec or channel items, 4 when a chapter list was loaded, 8
     * when volume control is offered, and 0x10 when the renderer lists MC_DMRUPRESUME. index_list
     * may be null.
     */
    public interface ResultCallback {
        void onTaskFinished(int result, ArrayList<Integer> index_list, int flags, Object extra);
    }

    private boolean cancelled = false;
    private Context context = null;
    private DlnaManager client = null;
    private ContentParams contentItem = null;
    private DeviceEntry dmrDevice = null;
    private DeviceEntry serverDevice = null;
    private Object extra = null;
    private ResultCallback callback = null;

    /**
     * Both reach the callback whatever the result code. resultFlags is set only on the path that
     * returns 0, so every other code is reported with flags 0, while resultList may already hold
     * chapter times.
     */
    private ArrayList<Integer> resultList = null;
    private int resultFlags = 0;
    /**
     * Written with toString() into the pxn:serverInputObject element of the metadata.
     */
    private JsonParams serverInput = null;

    public DmrTransferTask(Context context, JsonParams serverInput, ContentParams contentItem, DeviceEntry dmrDevice,
            DeviceEntry serverDevice, Object extra, ResultCallback callback) {

        this.context = context;
        // The context must be the MOJApplication instance; any other Context throws
        // ClassCastException here.
        this.client = ((MOJApplication) this.context).getDlnaManager();
        this.serverInput = serverInput;
        this.contentItem = contentItem;
        this.dmrDevice = dmrDevice;
        this.serverDevice = serverDevice;
        this.extra = extra;
        this.callback = callback;
    }

    /**
     * Synchronized on the task, so its monitor is held for the whole run, including the sleeps
     * between seek tries.
     */
    @Override
    protected synchronized Integer doInBackground(Void... params) {
        if (cancelled) return 1;

        if (dmrDevice == null) return 3;
        if (serverDevice == null) return 3;

        // The returned host feeds the content, chapter and control URLs and the DTCP host in the
        // metadata.
        String server_host = this.client.setDmcServer(serverDevice.deviceInfo.getUuid());
        if (server_host == null) return 6;

        int ret = -1;
        String type = this.contentItem.contentSourceType;
        String url = ThumbnailUrls.contentUrl(server_host, this.serverDevice, contentItem);
        if (url == null) return 3;

        // Runs before the chapter fetch and the prepare call, so earlier playback is stopped even
        // when this transfer later fails.
        this.client.stopDmc();

        String cplist = ThumbnailUrls.chapterUrl(server_host, this.serverDevice, contentItem);
        // The list may come back null; flag 4 below tells the callback whether it is present.
        this.resultList = this.client.getDmpChapterTimes(cplist);

        // buildMetadata recomputes the content and chapter URLs from the same host and item, so
        // they match url and cplist here.
        String meta = buildMetadata(this.context, server_host, this.serverDevice, this.contentItem, this.serverInput);

        // Volume control is offered unless the renderer lists MC_DMRNOVOL; the same test sets flag
        // 8 below.
        boolean volume = !(this.dmrDevice.deviceInfo.hasDeviceCap("MC_DMRNOVOL"));
        ret = this.client.prepareDmcTransfer(dmrDevice.deviceInfo.getUuid(), url, meta, volume);
        // A return of -2 is reported as 5; any other negative value is reported as 7.
        if (ret == -2) {
            return 5;
        } else if (ret < 0) {
            return 7;
        }

        // Stays null when no seek applies: other content types, a zero resume point, or a -1 whose
        // stored position cannot be read.
        String position = null;
        if ("rec".equals(type) || "channel".equals(type)) {
            String read_position = "0";
            // Integer.valueOf throws NumberFormatException for a null or non-numeric resume
            // position, and nothing here catches it. Zero means no seek.
            int resumeSeconds = Integer.valueOf(this.contentItem.resumePoint).intValue();
            if (resumeSeconds != -0) {
                // -1: ask the server for the stored position, positive: position in seconds
                if (resumeSeconds == -1) {
                    // Without MC_RP on the server, or without its control path and port, a -1
                    // resume point starts playback without a seek.
                    if (this.serverDevice.deviceInfo.hasDeviceCap("MC_RP")) {
                        String path = serverDevice.deviceInfo.getControlPath();
                        String port = serverDevice.deviceInfo.getControlPort();
                        if (path != null && port != null) {
                            String cpurl = "http://" + server_host + ":" + port + path;
                            // A null reply leaves position null, so playback starts without a
                            // seek.
                            read_position = this.client.getDmpResumePoint(cpurl, url);
                            if (read_position != null) {
                                position = read_position;
                            }
                        }
                    }
                } else if (resumeSeconds > 0) {
                    // Seconds to milliseconds, e.g. 90 becomes 90000. Values above 2147483 seconds
                    // overflow int.
                    position = Utils.formatDuration(resumeSeconds * 1000);
                }
            }
        }

        if (position != null) {
            // This renderer takes the position in the start call itself; a nonzero mode afterwards
            // ends the task with 7.
            if (this.dmrDevice.deviceInfo.hasDeviceCap("MC_DMRRESUME")) {
                this.client.seekDmc(position);
                if (client.playDmc() != 0) {
                    this.client.unsubscribeDmcEvents();
                    return 7;
                }
            } else {
                // Order for renderers without MC_DMRRESUME: mute if unmuted, play, then pause.
                // Each loop try plays again and seeks, with a pause between failed tries.
                int mute;
                
                mute = this.client.getDmcMute();
                // When the state was 0, setDmcMute(1) here is matched by setDmcMute(0) on every
                // later exit path.
                if (mute == 0) {
                    client.setDmcMute(1);
                }
                if (this.client.playDmc() != 0) {
                    if (mute == 0) {
                        client.setDmcMute(0);
                    }
                    this.client.unsubscribeDmcEvents();
                    return 7;
                }

                // retry the seek up to three times
                this.client.pauseDmc();
                // Up to three tries, each after a 2 s wait, so at least 6 s pass before the first
                // try. The loop stops on the first 0, otherwise after the third. The last return
                // value is not checked, and the task still reports 0.
                for (int i = 0; i < 3; ++i) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        // An interrupt only cuts the wait short; the loop goes on with the next
                        // try.
                        ;
                    }
                    if (this.client.playDmc() != 0) {
                        if (mute == 0) {
                            client.setDmcMute(0);
                        }
                        this.client.unsubscribeDmcEvents();
                        return 7;
                    }
                    ret = this.client.seekDmc(position);
                    if (ret == 0 || i == 2) {
                        break;
                    }
                    // Pause again before the next wait, so each try starts from play.
                    this.client.pauseDmc();
                }
                if (mute == 0) {
                    client.setDmcMute(0);
                }
            }
        } else {
            if (this.client.playDmc() != 0) {
                this.client.unsubscribeDmcEvents();
                return 7;
            }
        }

        // Example: a recording on a renderer with volume control, no chapter list and no
        // MC_DMRUPRESUME gives 1|2|8 = 11.
        resultFlags = 0;
        // Bits 1 and 2 are always set together, and only for rec and channel items.
        if ("rec".equals(type) || "channel".equals(type)) {
            resultFlags |= 1;
            resultFlags |= 2;
        }
        if (this.resultList != null) {
            resultFlags |= 4;
        }
        // The same capability test that chose the volume argument of prepareDmcTransfer.
        if (!this.dmrDevice.deviceInfo.hasDeviceCap("MC_DMRNOVOL")) {
            resultFlags |= 8;
        }
        if (this.dmrDevice.deviceInfo.hasDeviceCap("MC_DMRUPRESUME")) {
            resultFlags |= 0x10;
        }
        return 0;
    }

    /**
     * Builds the DIDL-Lite item passed to prepareDmcTransfer. The resume block is added only when
     * the renderer lists MC_DMRUPRESUME.
     */
    private String buildMetadata(Context context, String host, DeviceEntry server, ContentParams para, JsonParams input) {
        // The resume block nests a WAL or NML element inside pxn:upResumeInfo. Without
        // MC_DMRUPRESUME, upnpResumeInfo stays empty and adds nothing to the item.
        boolean resume_flag = this.dmrDevice.deviceInfo.hasDeviceCap("MC_DMRUPRESUME");
        String upnpResumeInfo = "";
        if (resume_flag) {
            String upResumeInfoAttr = "";
            String contentMngType = "";

            // temp items get the watch-after-list block, keyed by memId, display device id,
            // optional contentId and requestId. Every other type gives the renderer the server's
            // control URL instead.
            if ("temp".equals(para.contentMngType)) {
                String memId = para.memId;
                String requestId = para.requestId;
                String deviceId = ((MOJApplication) context).getDispDeviceId();
                // A null contentId leaves the attribute out instead of writing it empty.
                String contentId = (para.contentId == null) ? "" : "pxn:contentId=\"" + para.contentId + "\" ";

                upnpResumeInfo = "<pxn:upWALResumeInfo pxn:memId=\"" + memId + "\" pxn:aplDeviceId=\"" + deviceId + "\" "
                        + contentId + "pxn:requestId=\"" + requestId + "\"></pxn:upWALResumeInfo>";
                contentMngType = "watchAfterList";
            } else {
                String controlUrl = server.deviceInfo.getControlPath();
                String controlPort = server.deviceInfo.getControlPort();
                String cpurl = "http://" + host + ":" + controlPort + controlUrl;

                upnpResumeInfo = "<pxn:upNMLResumeInfo><pxn:dmsControlURL>" + cpurl + "</pxn:dmsControlURL></pxn:upNMLResumeInfo>";
                contentMngType = "normal";
            }

            String contentInfo = "";
            // The result always holds five commas, e.g. all parts null and duration "60" give
            // ",,,,,60".
            contentInfo += ((para.date == null) ? "" : para.date) + ",";
            contentInfo += ((para.networkId == null) ? "" : para.networkId) + ",";
            contentInfo += ((para.tsId == null) ? "" : para.tsId) + ",";
            contentInfo += ((para.serviceId == null) ? "" : para.serviceId) + ",";
            contentInfo += ((para.input == null) ? "" : para.input) + ",";
            contentInfo += (para.duration == null) ? "" : para.duration;

            String interval_string = "0";
            try {
                // Seconds to milliseconds. A null or unparsable interval leaves "0".
                int interval = Integer.valueOf(para.updateResumeInterval) * 1000;
                interval_string = String.valueOf(interval);
            } catch (Exception e) {
                ;
            }
            // Like contentId, a null diskId drops the attribute instead of writing it empty.
            String diskId = (para.diskId == null) ? "" : "pxn:diskId=\"" + para.diskId + "\" ";
            upResumeInfoAttr = "pxn:contentMngType=\"" + contentMngType + "\" pxn:interval=\"" + interval_string + "\" pxn:dmsDeviceid=\""
                    + server.deviceInfo.getDeviceId() + "\" " + diskId + "pxn:contentInfo=\"" + contentInfo + "\" ";

            upnpResumeInfo = "<pxn:upResumeInfo " + upResumeInfoAttr + ">" + upnpResumeInfo + "</pxn:upResumeInfo>";
        }

        String title = para.title;
        int durationParam = 0;

        String duration = null;
        String type = para.contentSourceType;
        // len and the URLs below come from this.contentItem, the same object that doInBackground
        // passes as para.
        String len = contentItem.duration;
        if (len != null) {
            // A non-numeric duration throws NumberFormatException, which is not caught here.
            durationParam = Integer.valueOf(len).intValue() * 1000;
            // E.g. "60" gives 60000 ms for formatDuration.
            duration = Utils.formatDuration(durationParam);
        }
        String url = ThumbnailUrls.contentUrl(host, this.serverDevice, contentItem);
        String cpurl = ThumbnailUrls.chapterUrl(host, this.serverDevice, contentItem);
        String itemAttrs = "";
        String chapterAttr = "";
        String category = "rec";
        String dlna_op = "DLNA.ORG_OP=10";

        // Only rec and channel items get duration, chapter list and OP=10; every other type is
        // sent as tuner with OP=00.
        if ("rec".equals(type) || "channel".equals(type)) {
            itemAttrs = "duration=\"" + duration + "\"";
            if (cpurl != null) {
                // Escaped because the chapter URL sits inside an attribute value.
                chapterAttr = "pxn:ChapterList=\"" + Utils.escapeXml(cpurl) + "\"";
            }
        } else {
            category = "tuner";
            dlna_op = "DLNA.ORG_OP=00";
        }

        // Used only in the DTCP form below.
        String dmc_port = server.deviceInfo.getDtcpPortHome();
        String dlna_flag = "video/vnd.dlna.mpeg-tts:";
        // DTCP content wraps the MPEG-TTS type in the DTCP host and port form. The inner quotes
        // are written as &quot; because they sit inside an attribute value.
        if (para.encrypted) {
            dlna_flag = "application/x-dtcp1;DTCP1HOST=" + host + ";DTCP1PORT=" + dmc_port
                    + ";CONTENTFORMAT=&quot;video/vnd.dlna.mpeg-tts&quot;:";
        }

        String input_string = input.toString();
        // protocolInfo is "http-get:*:" + dlna_flag + dlna_op; for example, an unencrypted
        // recording gives http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_OP=10. Title, URL and server
        // input pass through Utils.escapeXml.
        String didl = "<?xml version=\"1.0\"?><DIDL-Lite"
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\""
                + " xmlns:arib=\"urn:schemas-arib-or-jp:elements-1-0/\""
                + " xmlns:pxn=\"urn:schemas-panasonic-com:pxn\">"
                + "<item id=\"id\" pxn:ContentSourceType=\"" + category + "\">"
                + "<dc:title>" + Utils.escapeXml(title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:" + dlna_flag + dlna_op + "\" "
                + itemAttrs + " " + chapterAttr + " >" + Utils.escapeXml(url) + "</res>"
                + "<pxn:extraParam></pxn:extraParam>"
                + "<pxn:serverInputObject>" + Utils.escapeXml(input_string) + "</pxn:serverInputObject>"
                + upnpResumeInfo + "</item></DIDL-Lite>";

        return didl;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // resultList is passed as is, so the callback receives the list object itself, or null.
        super.onPostExecute(result);

        // Runs on the UI thread; the callback must not be null.
        this.callback.onTaskFinished(result, resultList, resultFlags, this.extra);
    }

}
