/*
 * Wraps the player side of the DLNA connection as numbered commands, plus chapter handling done
 * locally. Most cases in execute forward this object's fields to one connection call and return
 * its result. Commands 15, 18, 19 and 21 store their output on the object and return 0. Chapter
 * handling takes two commands: 18 fetches an XML document over HTTP and parses its time codes into
 * whole seconds, and 19 searches such a list for the chapter before or after a given time.
 */
package com.zennolor.avc.diga.main.dlna.dmp;

import android.content.Context;
import android.util.Xml;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.connection.DlnaConnectionHolder;
import com.zennolor.avc.diga.main.dlna.common.HttpGetResponse;
import com.zennolor.avc.diga.main.util.DebugLog;
import com.zennolor.avc.diga.main.utility.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One DMP request. Set the fields, pick the command number with setValue, then call execute. The
 * port, resume point, chapter list, chapter time and debug info are left on this object.
 */
public class DmpCommand extends DlnaConnectionHolder {
    private static final String logTag = "b";
    private String playerUrl = null;
    private String documentRoot = null;
    private String playlistFileName = null;
    /**
     * Input for command 20 only.
     */
    private long tsContentLength = 0;
    private String contentUrl = null;
    private String extraInfo = null;
    /**
     * Set by command 6 only when setDmpPort succeeds; otherwise it stays 0.
     */
    private int port = 0;
    private int seekPosition = 0;
    private String resumeId = null;
    private String resumePoint = null;
    private String monitorCallbackUrl = null;
    private String monitorServiceName = null;
    /**
     * Input to command 19 and output of command 18, which replaces it with either null or a new
     * list.
     */
    private ArrayList<Integer> chapterTimeList = null;
    private int searchMode = 0;
    private int searchTime = 0;
    /**
     * Output of command 19; it is 0 until that command runs.
     */
    private int chapterTime = 0;
    private int mediaType = 0;
    private int transportMode = 0;
    /**
     * There is no setter, so command 3 always sends true.
     */
    private boolean enabled = true;
    private String mediaTitle = null;
    private String packageName = null;
    private int unusedCount = 0;
    private DmpDebugInfo debugInfo = null;
    private Context context = null;

    /**
     * Both modes scan chapterTimeList as times in ascending order. Mode 0 returns the first
     * chapter strictly after the target: with 0, 60, 120, 180 and target 100, the backward scan
     * passes 180 and 120, stops at 60 and returns 120. A target at or past the last chapter, or an
     * empty list, gives -1. Any mode other than 0 or 1 returns 3.
     */
    public static int findChapterTime(int mode, int targetTime,
                                       ArrayList<Integer> chapterTimeList) {
        int prevChapterTime = -1;
        int currChapterTime = -1;
        int chapterTime = 3;

        if (mode == 0) {
            // nearest chapter time after the target
            for (int i = chapterTimeList.size() - 1; i >= 0; i--) {
                currChapterTime = chapterTimeList.get(i);
                if (currChapterTime <= targetTime) {
                    break;
                } else {
                    prevChapterTime = currChapterTime;
                }
            }
            chapterTime = prevChapterTime;
        } else if (mode == 1) {
            for (int i = 0; i < chapterTimeList.size(); i++) {
                currChapterTime = chapterTimeList.get(i);
                if (currChapterTime <= targetTime) {
                    if ((targetTime - currChapterTime) <= 2) {
                        if (i == 0) {
                            prevChapterTime = chapterTimeList.get(0);
                        } else {
                            prevChapterTime = chapterTimeList.get(i - 1);
                        }
                        break;
                    }
                    prevChapterTime = currChapterTime;
                } else {
                    break;
                }
            }
            chapterTime = prevChapterTime;
        }
        return chapterTime;
    }

    /**
     * Returns null when the URL is null, http_get returns a negative result, the status is not 200
     * or parsing finds nothing.
     */
    private ArrayList<Integer> fetchChapterTimes(String chapterUrl) {
        ArrayList<Integer> chapterTimeList = null;
        if (chapterUrl == null) {
            return null;
        }

        HttpGetResponse response = new HttpGetResponse();

        int res = connection.http_get(chapterUrl, "", 30, response);
        if (res >= 0) {
            int status = response.getStatus();
            if (status == 200) {
                String body = response.getBodyData();
                chapterTimeList = parseChapterTimes(body);
            }
        }

        return chapterTimeList;
    }

    /**
     * Collects timeCode text only inside item, inside chapterList, inside result. Each flag is
     * raised by its start tag, and only when its parent flag is set; the matching end tag clears
     * it. state and errorCode tags are skipped. Returns null on a parser error or when no time
     * code was found, so the result is never an empty list.
     */
    public ArrayList<Integer> parseChapterTimes(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        ArrayList<Integer> chapterTimeList = new ArrayList<Integer>();

        try {
            parser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            int eventType = parser.getEventType();
            int inResult = 0;
            int inChapterList = 0;
            int inItem = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("state")
                            || tag.equalsIgnoreCase("errorCode")) {
                        // Do Nothing
                    } else if (tag.equalsIgnoreCase("result")) {
                        inResult = 1;
                    } else if (tag.equalsIgnoreCase("chapterList")) {
                        if (inResult == 1) {
                            inChapterList = 1;
                        }
                    } else if (tag.equalsIgnoreCase("item")) {
                        if (inChapterList == 1) {
                            inItem = 1;
                        }
                    } else if (tag.equalsIgnoreCase("timeCode")) {
                        if (inItem == 1) {
                            // nextText moves the parser to the timeCode end tag. Everything from
                            // the first dot on is dropped, and the milliseconds are divided down
                            // to whole seconds. For example, 00:01:30.500 is read as 00:01:30 and,
                            // if that parses to 90000 ms, is stored as 90.
                            String chapterTime = parser.nextText();
                            String time[] = chapterTime.split("\\.");
                            int ms = Utils.parseTimeToMillis(time[0]);
                            chapterTimeList.add(ms / 1000);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if (tag.equalsIgnoreCase("result")) {
                        inResult = 0;
                    } else if (tag.equalsIgnoreCase("chapterList")) {
                        inChapterList = 0;
                    } else if (tag.equalsIgnoreCase("item")) {
                        inItem = 0;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.logDebug(logTag, "XmlPullParserException text is empty?"
                    + e);
            return null;
        } catch (IOException e) {
            DebugLog.logDebug(logTag, "IOException");
            return null;
        }

        if (chapterTimeList.size() == 0) {
            return null;
        }

        return chapterTimeList;
    }

    /**
     * The application must be MOJApplication; any other Context fails the cast with
     * ClassCastException.
     */
    public DmpCommand(Context context) {
        this.context = context;
        MOJApplication app = (MOJApplication) context;

        connection = app.getDlnaConnect();
    }

    public void setDebugInfo(DmpDebugInfo debugInfo) {
        this.debugInfo = debugInfo;
    }

    public DmpDebugInfo getDebugInfo() {
        return debugInfo;
    }

    public void setChapterTimeList(ArrayList<Integer> chapterTimeList) {
        this.chapterTimeList = chapterTimeList;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setSearchTime(int searchTime) {
        this.searchTime = searchTime;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public ArrayList<Integer> getChapterTimeList() {
        return chapterTimeList;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public void setResumeId(String resumeId) {
        this.resumeId = resumeId;
    }

    public int getChapterTime() {
        return chapterTime;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDocumentRoot(String documentRoot) {
        this.documentRoot = documentRoot;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    public void setMonitorCallbackUrl(String monitorCallbackUrl) {
        this.monitorCallbackUrl = monitorCallbackUrl;
    }

    public String getResumeId() {
        return resumeId;
    }

    public void setTransportMode(int transportMode) {
        this.transportMode = transportMode;
    }

    public void setMonitorServiceName(String monitorServiceName) {
        this.monitorServiceName = monitorServiceName;
    }

    public String getDocumentRoot() {
        return documentRoot;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getMonitorCallbackUrl() {
        return monitorCallbackUrl;
    }

    public void setPlaylistFileName(String playlistFileName) {
        this.playlistFileName = playlistFileName;
    }

    public String getMonitorServiceName() {
        return monitorServiceName;
    }

    public void setResumePoint(String resumePoint) {
        this.resumePoint = resumePoint;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getPlaylistFileName() {
        return playlistFileName;
    }

    public int getPort() {
        return port;
    }

    public String getResumePoint() {
        return resumePoint;
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public long getTsContentLength() {
        return tsContentLength;
    }

    public void setTsContentLength(long tsContentLength) {
        this.tsContentLength = tsContentLength;
    }

    public int getTransportMode() {
        return transportMode;
    }

    /**
     * Returns the connection's result for forwarding commands. It returns 0 for commands 15, 18,
     * 19 and 21, and 0 for a number with no case.
     */
    public int execute() {
        int res = 0;

        switch (getValue()) {
            case 1: // init DMP
                res = connection.initDmp();
                break;
            case 2: // terminate DMP
                res = connection.terminateDmp();
                break;
            case 3: // set player params
                res = connection.setPlayerParams(getPlayerUrl(),
                        getMediaTitle(),
                        getPackageName(),
                        getMediaType(),
                        getTransportMode(),
                        isEnabled());
                break;
            case 4: // set document root
                res = connection.setDocumentRoot(getDocumentRoot());
                break;
            case 5: // set playlist file name
                res = connection.setDmpPlaylistFileName(getPlaylistFileName());
                break;
            case 6: // set port
                int start = 49152;
                // The port is stored only after setDmpPort accepts it, which is why DmpCmdManager
                // reads getPort from the same object after this command.
                int port = connection.getSocketPort(start);
                res = connection.setDmpPort(port);
                if (res >= 0) {
                    setPort(port);
                }
                break;
            case 7: // set data source
                res = connection.setDmpDataSource(getContentUrl());
                break;
            case 8: // is prepared
                res = connection.isPreparedDmp();
                break;
            case 9: // seek
                res = connection.setDmpSeek(getSeekPosition());
                break;
            case 10: // pause
                res = connection.setDmpPause();
                break;
            case 11: // resume
                res = connection.setDmpUnPause();
                break;
            case 12: // stop
                res = connection.setDmpStop();
                break;
            case 13: // release
                res = connection.setDmpRelease();
                break;
            case 14: // update resume point
                res = connection.updateResumePoint(getContentUrl(),
                        getResumeId(),
                        getResumePoint());
                break;
            case 15: // get resume point
                // Whatever the connection returns, including null, becomes the resume point, and
                // the command reports 0 in every case.
                resumePoint = connection.getResumePoint(getContentUrl(),
                        getResumeId());
                setResumePoint(resumePoint);
                res = 0;
                break;
            case 16: // start event monitor
                res = connection.startEventMonitor(getMonitorServiceName(),
                        getMonitorCallbackUrl());
                break;
            case 17: // stop event monitor
                res = connection.stopEventMonitor();
                break;
            case 18: // get chapter times
                // Fetches and parses from contentUrl and replaces any list set earlier; res is 0
                // even when the list comes back null.
                chapterTimeList = fetchChapterTimes(getContentUrl());
                setChapterTimeList(chapterTimeList);
                res = 0;
                break;
            case 19: // find chapter time
                // Uses the searchMode, searchTime and list already set on this object and stores
                // the answer in chapterTime.
                chapterTime = findChapterTime(searchMode,
                        searchTime,
                        getChapterTimeList());
                res = 0;
                break;
            case 20: // set TS content length
                // Sends the value from setTsContentLength, or 0 if it was never set.
                res = connection.setDmpTsContentLength(tsContentLength);
                break;
            case 21: // get debug info
                // A new DmpDebugInfo is created on each run and filled by the connection; the
                // call's return value is not used and the command reports 0.
                debugInfo = new DmpDebugInfo();
                connection.getDmpDebugInfo(debugInfo);
                setDebugInfo(debugInfo);
                res = 0;
                break;
        }
        return res;
    }
}
