/*
 * Drives a DLNA media controller through DmcCommand: each request method builds a fresh command,
 * sets the inputs it needs, picks a command number with setValue and returns the result of
 * execute. Volume, mute and transport state are cached here, but only onNotify changes them.
 * setVolume, setMute, play and the other requests send a command and leave the cache alone. The
 * two subscribe helpers first look up a URL from the device and return -1 without subscribing when
 * none is found.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

import android.content.Context;

import com.zennolor.avc.diga.main.util.DebugLog;

public class DmcCmdManager {	
    /**
     * Handed to every DmcCommand, whose constructor casts it to MOJApplication, so it must be that
     * application object.
     */
    private Context context = null;
	/**
	 * Each key string has two uses: onNotify matches it against the event name, and the subscribe
	 * and unsubscribe helpers pass it as the event URL.
	 */
	private static final String transportStateKey = "dmr_transport_state";
	private static final String volumeKey = "dmr_volume";
	/**
	 * Written only from a volume notify event, so it can lag behind a request sent by setVolume.
	 */
	private int volume = 0;
	// 1: playing, 2: paused, 3: stopped
	private int transportState = 3;
	private int mute = 0;

	public DmcCmdManager(Context context) {
		this.context = context;
	}
	
	public int getMute() {
		return mute;
	}
	
	/**
	 * Sends command 17 with the requested value; the cached mute read by getMute changes only when
	 * a volume event arrives.
	 */
	public int setMute(int mute) {
		DmcCommand command = new DmcCommand(context);
		command.setMute(mute);
		command.setValue(17);
		return command.execute();
	}

	/**
	 * Command 5; DmcCommand sends it with instance 1 and channel 0 along with the URI and title.
	 */
	public int setDataSource(String dataSourceUri, String dataSourceTitle) {
		DmcCommand command = new DmcCommand(context);		
		command.setValue(5);
		command.setDataSourceUri(dataSourceUri);
		command.setDataSourceTitle(dataSourceTitle);
		return command.execute();
	}
	
	/**
	 * Command 6 looks up the AVTransport event URL. The result of execute is ignored here; on
	 * failure the command never sets its subscribe URL, so it keeps its null default and null is
	 * returned.
	 */
	public String subscribeTransportUrl(String deviceUrl) {
		String subscribeUrl;
		DmcCommand command = new DmcCommand(context);
		command.setValue(6);
		command.setDeviceUrl(deviceUrl);
		command.execute();		
		subscribeUrl = command.getSubscribeUrl();
		return subscribeUrl;
	}
	
	/**
	 * Updates the cache from one event and returns true whatever result holds. Events whose type
	 * is not 1, or whose name matches neither key, change nothing.
	 */
	public boolean onNotify(int result, DmcEvent event) {		
		// 1: notify callback
		if(event.getValue() == 1) {
			if(event.getName().equals(transportStateKey)) {
				TransportStateParser transportStateParser = new TransportStateParser();
				transportStateParser.parse(event.getEventXml());
				DebugLog.logInfo("DmcCmdManager", "CALLBACK_DMC_NOTIFY transportState = " + transportStateParser.getTransportState() + " " + transportStateParser.getTransportStatus());
				String state = transportStateParser.getTransportState();
				// PLAYING and TRANSITIONING map to 1, PAUSED_PLAYBACK to 2, and NO_MEDIA_PRESENT
				// and STOPPED to 3; a null or any other state keeps the previous value.
				if(state != null) {
					if(state.equals("PLAYING")) {
						transportState = 1;
					} else if(state.equals("TRANSITIONING")) {
						transportState = 1;
					} else if(state.equals("PAUSED_PLAYBACK")) {
						transportState = 2;
					} else if(state.equals("NO_MEDIA_PRESENT")) {
						transportState = 3;
					} else if(state.equals("STOPPED")) {
						transportState = 3;
					}
				}
			} else if(event.getName().equals(volumeKey)) {
				VolumeMuteParser volumeMuteParser = new VolumeMuteParser();
				volumeMuteParser.parse(event.getEventXml());
				// Each value is stored only when the parser found it on the Master channel, so an
				// event that carries only volume or only mute leaves the other unchanged.
				String volumeStr = volumeMuteParser.getVolume();
				if(volumeStr != null) {
					volume = Integer.valueOf(volumeStr);
				}
				String muteStr = volumeMuteParser.getMute();
				if(muteStr != null) {
					mute = Integer.valueOf(muteStr);
				}
			}
		}
		return true;
	}

	public int setVolume(int volume) {
		DmcCommand command = new DmcCommand(context);
		command.setVolume(volume);
		command.setValue(15);
		return command.execute();	
	}
	
	public int subscribeEvent(String eventUrl, String callbackUrl) {
		DmcCommand command = new DmcCommand(context);
		command.setValue(8);
		command.setCallbackUrl(callbackUrl);
		command.setEventUrl(eventUrl);
		return command.execute();	
	}
	
	/**
	 * Command 14: a negative result gives null; otherwise this returns the relative time that the
	 * command copied from the position info.
	 */
	public String getRelTime() {
		DmcCommand command = new DmcCommand(context);
		String relTime;		
		command.setValue(14);
		int result = command.execute();
		if(result < 0) {
			relTime = null;
		} else {
			relTime = command.getRelTime();
		}
		return relTime;
	}
	
	/**
	 * Same pattern as subscribeTransportUrl but with command 7, which asks for the event URL using
	 * only the device URL and no service type.
	 */
	public String subscribeVolumeUrl(String deviceUrl) {
		String subscribeUrl;
		DmcCommand command = new DmcCommand(context);
		
		command.setValue(7);
		command.setDeviceUrl(deviceUrl);
		command.execute();		
		subscribeUrl = command.getSubscribeUrl();
		return subscribeUrl;
	}
	
	public int getTransportState() {
		return transportState;
	}
	
	public int seek(String seekTarget) {
		DmcCommand command = new DmcCommand(context);
		command.setValue(13);
		command.setSeekTarget(seekTarget);
		return command.execute();
	}
	
	public int getVolume() {
		return volume;
	}
	
	public int setRenderer(String deviceUrl) {
		DmcCommand command = new DmcCommand(context);
		command.setValue(3);
		command.setDeviceUrl(deviceUrl);
		int result = command.execute();
		return result;
	}
	
	public int setServer(String deviceUrl) {
		DmcCommand command = new DmcCommand(context);
		command.setValue(4);
		command.setDeviceUrl(deviceUrl);
		int result = command.execute();
		return result;
	}
	
	/**
	 * Command 1; DmcCommand picks a socket port before initializing, and the result is discarded.
	 */
	public void initDmc() {
		DmcCommand command = new DmcCommand(context);
		command.setValue(1);
		command.execute();
	}
	
	public int pause() {
		DmcCommand command = new DmcCommand(context);
		command.setValue(11);
		return command.execute();
	}
	
	/**
	 * The two steps run in this order: URL lookup, then subscription. A null URL ends the call
	 * with -1, and no subscribe request is sent.
	 */
	public int subscribeTransportState(String deviceUrl) {
		String subscribeUrl;
		subscribeUrl = subscribeTransportUrl(deviceUrl);
		
		if(subscribeUrl == null) {
			return -1;
		} else {
			return subscribeEvent(transportStateKey, subscribeUrl);
		}
	}
	
	public int play() {
		DmcCommand command = new DmcCommand(context);
		command.setValue(10);
		return command.execute();
	}
	
	/**
	 * Same two-step flow as subscribeTransportState, keyed on the volume event name.
	 */
	public int subscribeVolume(String deviceUrl) {
		String subscribeUrl;
		subscribeUrl = subscribeVolumeUrl(deviceUrl);
		
		if(subscribeUrl == null) {
			return -1;
		} else {
			return subscribeEvent(volumeKey, subscribeUrl);
		}
	}

	public int stop() {
		DmcCommand command = new DmcCommand(context);
		command.setValue(12);
		return command.execute();
	}
	
	public int unsubscribeEvent(String eventUrl) {
		DmcCommand command = new DmcCommand(context);
		command.setValue(9);
		command.setEventUrl(eventUrl);
		return command.execute();
	}

	/**
	 * Passes the same key string that subscribeTransportState gave as the event URL.
	 */
	public int unsubscribeTransportState() {
		return unsubscribeEvent(transportStateKey);
	}
	
	public int unsubscribeVolume() {
		return unsubscribeEvent(volumeKey);
	}
	
	/**
	 * Command 2; the result is discarded.
	 */
	public void terminate() {
		DmcCommand command = new DmcCommand(context);
		command.setValue(2);
		command.execute();	
	}
}
