/*
 * Extracts the Master channel's volume and mute from an event payload. Like TransportStateParser,
 * it restores the escaped markup first, then reads each start tag's val and channel attributes.
 * Values are kept as strings for the caller to convert, and stay null when absent.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VolumeMuteParser {
	private String xml = null;
	private String volume;
	private String mute;
	
	/**
	 * Only &lt;, &gt; and &quot; are undone. Other entities stay as they are.
	 */
	private static String unescapeXml(String escaped) {
		String result = escaped.replaceAll("&lt;", "<");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&quot;", "\"");
		return result;
	}
	
	public String getMute() {
        return mute;
    }
	
	/**
	 * Only Volume or Mute tags whose channel attribute equals Master are kept. For example, a
	 * Volume tag with channel Master and val 25 makes getVolume return "25", while the same tag on
	 * another channel is ignored. Returns false for null input or a parser error, true otherwise,
	 * and any value read before an error stays set.
	 */
	public boolean parse(String input) {
    	
    	if(input == null) {
    		return false;
    	}
    	
		this.xml = unescapeXml(input);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}		
		
	    try {
		    for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			    if(eventType == XmlPullParser.START_TAG) {		    	
			    	String tag = parser.getName();
			    	String value = parser.getAttributeValue(null, "val");
			    	String channel = parser.getAttributeValue(null, "channel");
			    	if(tag.equalsIgnoreCase("Volume") ) {
			    		if(channel.equals("Master")) {
			    			setVolume(value);
			    		}			    		
			    	} else if(tag.equalsIgnoreCase("Mute") ) {
			    		if(channel.equals("Master")) {
			    			setMute(value);
			    		}	
			    	}
			    }
		    }
		    return true;
		} catch (XmlPullParserException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
    }
	
	public String getVolume() {
        return volume;
    }

    public void setMute(String mute) {
        this.mute = mute;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
