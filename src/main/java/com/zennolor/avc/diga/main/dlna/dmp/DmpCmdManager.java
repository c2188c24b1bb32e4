/*
 * Runs player operations through DmpCommand objects, each configured, given a command number and
 * executed. The main sequence, startTsStreaming, sets the player parameters, sets a document root
 * under the app's files directory, names the playlist, takes a port and sets the content URL, then
 * returns a localhost URL for the playlist. failedStep and errorCode record which of those five
 * steps failed and with what result. The remaining methods are thin wrappers over single commands,
 * and several of them discard the result.
 */
package com.zennolor.avc.diga.main.dlna.dmp;

import android.content.Context;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.main.utility.Utils;

import java.util.ArrayList;

public class DmpCmdManager {
    private Context context = null;
    /**
     * 1 to 5 name the step of startTsStreaming that failed, and 0 means none did; errorCode holds
     * that step's negative result. startTsStreaming resets both on every call after it has chosen
     * its file name and mode.
     */
    private int failedStep = 0;
    private int errorCode = 0;

    public DmpCmdManager(Context context) {
        super();
        this.context = context;
    }

    public int getFailedStep() {
        return failedStep;
    }

    /**
     * Returns the chapter time chosen by DmpCommand.findChapterTime, or -1 or 3 as described
     * there.
     */
    public int findChapterTime(int searchMode, int searchTime,
                                ArrayList<Integer> chapterTimeList) {
        DmpCommand cmd = new DmpCommand(context);

        cmd.setValue(19);
        cmd.setSearchMode(searchMode);
        cmd.setSearchTime(searchTime);
        cmd.setChapterTimeList(chapterTimeList);
        cmd.execute();
        return cmd.getChapterTime();
    }

    /**
     * Command 15 always reports 0, so the only output is the resume point the connection returned,
     * which may be null.
     */
    public String getResumePoint(String contentUrl, String id) {
        DmpCommand cmd = new DmpCommand(context);

        cmd.setValue(15);
        cmd.setContentUrl(contentUrl);
        cmd.setResumeId(id);
        cmd.execute();
        return cmd.getResumePoint();
    }

    /**
     * Returns null when the URL is null, the fetch fails, the status is not 200 or no time codes
     * were parsed.
     */
    public ArrayList<Integer> getChapterTimes(String chapterUrl) {
        DmpCommand cmd = new DmpCommand(context);

        cmd.setValue(18);
        cmd.setContentUrl(chapterUrl);
        cmd.execute();
        return cmd.getChapterTimeList();
    }

    public void seekTo(int seekPosition) {
        DmpCommand cmd = new DmpCommand(context);

        cmd.setValue(9);
        cmd.setSeekPosition(seekPosition);
        cmd.execute();
    }

    public void updateResumePoint(String contentUrl, String resumeId,
                                  String resumePoint) {
        DmpCommand cmd = new DmpCommand(context);

        cmd.setValue(14);
        cmd.setContentUrl(contentUrl);
        cmd.setResumeId(resumeId);
        cmd.setResumePoint(resumePoint);
        cmd.execute();
    }

    public int getErrorCode() {
        return errorCode;
    }

	public String startTsStreaming(String url, String title) {
	    // The document root is the httpd_ts directory under the app's files directory.
	    String documentRoot = context.getFilesDir().toString() +"/httpd_ts"; 
		String playlistFileName = null;
	    // gives a file extension for a transport mode.
		if(((MOJApplication)context).getPlaybackMethod().equals("METHOD2")){
	    	playlistFileName = Utils.randomAlphanumeric(32) + ".ts";
	    	((MOJApplication)context).prepareTsStreaming();
	    }else{    	
	    	playlistFileName = Utils.randomAlphanumeric(32) + ".m3u8";
	    }
	    // The player URL is the device UUID with its hyphens removed, so 1234-abcd becomes
	    // 1234abcd.
	    String playerUrl = ((MOJApplication)context).getDeviceUuid().replaceAll("-", "");
	    int playMediaType = ((MOJApplication)context).getBufferSec();
	    // transportMode starts at 2 and changes only for media type 9, which gives 3. Types 4 and
	    // 6 set 2 again, and every other type keeps the default.
	    int transportMode = 2;
	    if((playMediaType == 4)||(playMediaType == 6)) {
	        transportMode = 2;
	    } else if(playMediaType == 9) {
	        transportMode = 3;
	    } 
	    
	    failedStep = 0;
	    errorCode = 0;
	    int res;
	    // The five steps run in this fixed order, and the first negative result stops the sequence
	    // and returns null.
	    DmpCommand cmd = new DmpCommand(context);
	    cmd.setValue(3);
	    cmd.setPlayerUrl(playerUrl);
	    cmd.setMediaType(playMediaType);
	    cmd.setTransportMode(transportMode);
	    cmd.setMediaTitle(title);
	    cmd.setPackageName(context.getPackageName());
	    res = cmd.execute();
	    if(res < 0) {
	        failedStep = 1;
	        errorCode = res;
	        return null;
	    }
	    
        DmpCommand rootCmd = new DmpCommand(context);
	    rootCmd.setValue(4);
	    rootCmd.setDocumentRoot(documentRoot);
	    res = rootCmd.execute();
	    if(res < 0) {
	        failedStep = 2;
	        errorCode = res;
	        return null;
	    }	    
	    DmpCommand streamCmd = new DmpCommand(context);
	    streamCmd.setValue(5);
	    streamCmd.setPlaylistFileName(playlistFileName);
	    res = streamCmd.execute();
	    if(res < 0) {
	        failedStep = 3;
	        errorCode = res;
	        return null;
	    }	    
	    // streamCmd is reused on purpose, because case 6 stores the chosen port on this object and
	    // getPort reads it back below.
	    streamCmd.setValue(6);
	    res = streamCmd.execute();
	    if(res < 0) {
	        failedStep = 4;
	        errorCode = res;
	        return null;
	    }
	    
	    // Read only after step 4 succeeded, so it is the port that setDmpPort accepted.
	    int port = streamCmd.getPort();
	    streamCmd.setValue(7);
	    streamCmd.setContentUrl(url);
	    res = streamCmd.execute();
	    if(res < 0) {
	        failedStep = 5;
	        errorCode = res;
	        return null;
	    }
	    
	    String playerUrlMod = String.format("http://localhost:%d/"+playlistFileName, port);
	    return(playerUrlMod);
	}
	
	public int startEventMonitor(String serviceName, String callbackUrl) {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(16);
        cmd.setMonitorCallbackUrl(callbackUrl);
        cmd.setMonitorServiceName(serviceName);
        return cmd.execute();
	}
	
	public void initDmp() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(1);
        cmd.execute();
    }

	/**
	 * Only a positive result counts as prepared; 0 and negative results give false.
	 */
	public boolean isPrepared() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(8);
        int result = cmd.execute();
        return (result > 0) ? true : false;
    }

	public void releaseDmp() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(13);
        cmd.execute();
    }

	public void stopDmp() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(12);
        cmd.execute();
    }

	public int stopEventMonitor() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(17);
        return cmd.execute();
    }

	public void terminateDmp() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(2);
        cmd.execute();
	}

	public void resumeDmp() {
        DmpCommand cmd = new DmpCommand(context);
        cmd.setValue(11);
        cmd.execute();
	}
	
}
