/*
 * Holds one event passed to DmcCmdManager.onNotify. The IntHolder value is redirected to the type
 * field and read together with the name and the XML payload that the parsers take.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

import com.zennolor.avc.diga.main.connection.IntHolder;

public class DmcEvent extends IntHolder {
    private int type = 0;
    private String name = null;
    private int extra = 0;
    private int reserved = 0;
    private String eventXml = null;

	@Override
    public int getValue() {
		return type;
	}

	@Override
    public void setValue(int value) {
		this.type = value;
    }
	
	public void setEventXml(String eventXml) {
		this.eventXml = eventXml;
	}
	
	public String getEventXml() {
		return eventXml;
	}
	
	public void setExtra(int extra) {
		this.extra = extra;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
