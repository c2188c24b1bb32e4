/*
 * Pulls the TransportState and TransportStatus values out of an event payload. parse first undoes
 * the escaping of the markup, then walks every start tag and keeps the val attribute of the two
 * tags it knows. The getters return null until a matching tag is seen.
 */
package com.zennolor.avc.diga.main.dlna.dmc;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TransportStateParser {
	private String xml = null;
	private String transportState = null;
	private String transportStatus = null;
	
	/**
	 * Only &lt;, &gt; and &quot; are undone. Other entities such as &amp; stay as they are.
	 */
	private static String unescapeXml(String escaped) {
		String result = escaped.replaceAll("&lt;", "<");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&quot;", "\"");
		return result;
	}
	
	public String getTransportState() {
        return transportState;
    }
	
	/**
	 * Returns false for null input or a parser error, and true once the end of the document is
	 * reached, even if neither tag appeared. Tag names are compared ignoring case, and a later
	 * matching tag overwrites an earlier one. Any value read before an error stays set.
	 */
	public boolean parse(String input) {
    	
    	if(input == null) {
    		return false;
    	}
    	
		xml = unescapeXml(input);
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
			    	if(tag.equalsIgnoreCase("TransportState") ) {
			    		setTransportState(value);
			    	} else if(tag.equalsIgnoreCase("TransportStatus") ) {
			    		setTransportStatus(value);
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
	
	public String getTransportStatus() {
        return transportStatus;
    }

    public void setTransportState(String transportState) {
        this.transportState = transportState;
    }

    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }
}
