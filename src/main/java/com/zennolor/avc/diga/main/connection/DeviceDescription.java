/*
 * Holds one device's description, read from its XML device description, and answers questions
 * about its type, capabilities and encode modes. parseDeviceXml reads the XML twice. The first
 * pass stores only X_MOJ_VERSION. The second pass stores every other known tag, because the
 * setters for control path, control port and device cap keep their value only when that version is
 * at least 2. The raw XML is also kept so extractXmlValue can re-read any depth-3 element later.
 * The type checks split the device type at "-", so they need parseDeviceXml to have stored it
 * first.
 */
package com.zennolor.avc.diga.main.connection;

import android.util.Xml;

import com.zennolor.avc.diga.main.control.NameValue;
import com.zennolor.avc.diga.main.util.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Device Description eines Gerätes, aus dem XML der Geräte-Beschreibung gelesen
 *
 */
public class DeviceDescription
{
    // Werte von X_MOJ_DEVICE_TYPE
    public static final String MOJ_TYPE_TV                       = "TV";
    public static final String MOJ_TYPE_REC                      = "REC";
    public static final String MOJ_TYPE_CATV                     = "CATV";
    // Gen (Technologie-Stand) des Rec-Devices: Position 4 in X_MOJ_DEVICE_TYPE
    private static final int REC_GEN1_INDEX             = 3;

    // Tags der Device Description
    private static final String TAG_MOJ_VERSION          = "X_MOJ_VERSION";
    /**
     * parseDeviceXml compares these tag names with equalsIgnoreCase, so "udn" or "FRIENDLYNAME"
     * also match.
     */
    private static final String TAG_UDN                  = "UDN";
    private static final String TAG_FRIENDLY_NAME        = "friendlyName";
    private static final String TAG_MOJ_DEVICE_TYPE      = "X_MOJ_DEVICE_TYPE";
    private static final String TAG_MOJ_DEVICE_ID        = "X_MHC_DEVICE_ID";
    private static final String TAG_MOJ_ENC_QUALITY_HOME = "X_MOJ_ENC_QUALITY_HOME";
    private static final String TAG_MOJ_ENC_QUALITY_INET = "X_MOJ_ENC_QUALITY_INET";
    private static final String TAG_MOJ_DMS_PORT         = "X_MOJ_DMS_PORT";
    private static final String TAG_MOJ_DTCP_PORT_HOME   = "X_MOJ_DTCP_PORT_HOME";
    private static final String TAG_MOJ_DTCP_PORT_INET   = "X_MOJ_DTCP_PORT_INET";
    private static final String TAG_MOJ_RSREG_PORT       = "X_MOJ_RSREG_PORT";
    private static final String TAG_DRC_PORT             = "X_DRC_PORT";
    private static final String TAG_DEVICE_CAP           = "X_MOJ_DEVICE_CAP";
    private static final String TAG_CONTROL_PATH         = "X_MOJ_CONTROL_PATH";
    private static final String TAG_CONTROL_PORT         = "X_MOJ_CONTROL_PORT";
    private static final String TAG_THUMBNAIL_PORT       = "X_MOJ_JP_THUMBNAIL_PORT";
    private static final String TAG_EVENT_PATH           = "X_MOJ_EVENT_PATH";
    private static final String TAG_EVENT_PORT           = "X_MOJ_EVENT_PORT";
    private static final String TAG_DMSUDN               = "X_DMSUDN";
    private static final String TAG_DMRUDN               = "X_DMRUDN";
    private static final String TAG_CHAPLIST_PORT        = "X_MOJ_CHAPLIST_PORT";

    /**
     * Holds the last string given to parseDeviceXml, even when that parse returned false;
     * extractXmlValue parses this string again.
     */
    private String xml = null;
    private String uuid = null;
    private String friendlyName = null;
    private String mojVersion = null;
    private String deviceType = null;
    private String deviceId = null;
    /**
     * These two have no getters; they are read only through
     * parseHomeEncQualities/parseInetEncQualities and getHomeEncQuality/getInetEncQuality, which
     * all need a non-null value.
     */
    private String encQualityHome = null;
    private String encQualityInet = null;
    private String dmsPort = null;
    private String dtcpPortHome = null;
    private String dtcpPortInet = null;
    private String rsregPort = null;
    private String drcPort = null;
    /**
     * controlPath, controlPort and deviceCap stay null unless their setter runs while
     * getMojVersionNumber() is at least 2.
     */
    private String controlPath = null;
    private String controlPort = null;
    private String deviceCap = null;
    private String thumbnailPort = null;
    private String eventPath = null;
    private String eventPort = null;
    private String dmrUdn = null;
    private String dmsUdn = null;
    private String chaplistPort = null;
    /**
     * Used only by extractXmlValue: its result is cut to this many bytes of its value encoded in
     * this charset.
     */
    private int	 maxLength       = 1024;
    private String charset       = "UTF-8";

    // Gerät ist ein TV
    public boolean isTv()
    {
        // Needs deviceType to be set, since a null value throws NullPointerException on split;
        // "TV-A-B" gives first field "TV" and returns true.
        String deviceType = getDeviceType();

        return MOJ_TYPE_TV.equals(deviceType.split("-", 0)[0]);
    }

    /**
     * Encode Modi des Rec Gerätes für das lokale Netzwerk zurückgeben
     */
    public List<NameValue> parseHomeEncQualities()
    {
        return parseEncQualities(encQualityHome);
    }    

    /**
     * Encode Modi des Rec Gerätes für das Internet zurückgeben
     */
    public List<NameValue> parseInetEncQualities()
    {
        return parseEncQualities(encQualityInet);
    }

    /**
     * Encode Modi aus einem durch "," getrennten String von "name:wert" Einträgen zurückgeben
     */
    private List<NameValue> parseEncQualities(String text)
    {
        // An empty list comes back when no entry has a colon; the order of entries is kept.
        List<NameValue> qualities = new ArrayList<NameValue>();
        String[] qualityParts;
        
        // "A:1,B:2:1" splits into "A:1" and "B:2:1" and gives the pairs A/1 and B/2, since any
        // third field is ignored; a null text throws NullPointerException.
        String[] qualityStrings = text.split(",");
        for (String q:qualityStrings)
        {
            try
            {
                // An entry without a colon, such as "B", yields one part, so index 1 throws; the
                // catch skips that entry and the rest are still read.
                qualityParts = q.split(":");
                NameValue qv = new NameValue(qualityParts[0], qualityParts[1]);
                qualities.add(qv);      // anfügen
            }
            catch (Exception e) {}
        }
        
        return qualities;
    }
    
    // Gerät ist ein Rec
    public boolean isRec()
    {
        String deviceType = getDeviceType();

        return MOJ_TYPE_REC.equals(deviceType.split("-", 0)[0]);
    }

    // Rec Gerät hat Gen 1 (Technologie-Stand)
    public boolean isRecFirstGen()
    {
        // "REC-M-X-0A" splits into REC, M, X, 0A, so index 3 starts with "0" and this returns
        // true; isRec() is checked first, so a non-REC type is never indexed, but a REC type with
        // fewer than four fields throws ArrayIndexOutOfBoundsException.
        return (isRec() && (getDeviceType().split("-", 0)[REC_GEN1_INDEX].startsWith("0")));
    }

    // Gerät ist ein CATV
    public boolean isCatv()
    {
        String deviceType = getDeviceType();

        // parseDeviceXml calls this last and rejects any CATV device.
        return MOJ_TYPE_CATV.equals(deviceType.split("-", 0)[0]);
    }
    
    // prüft, ob X_MOJ_DEVICE_CAP den Wert enthält
    public boolean hasDeviceCap(String capValue)
    {
        if (deviceCap != null)
        {
            // Entries are compared exactly and case-sensitively with no trimming, so in "A, B" the
            // second entry is " B" and hasDeviceCap("B") is false.
            String[] deviceCaps = deviceCap.split(",");
            
            for (int i = 0; i < deviceCaps.length; i++)
            {
                if (deviceCaps[i].equals(capValue))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    // ermittelt aus einem Quality-String: Name des default quality mode
    public String selectDefaultQuality(String qualityString)
    {
        String[] qualityParts;
        String defaultQuality = null;   // kein Ergebnis

        // Strings zerlegen (Liste separiert durch "," und jeder Eintrag durch ":")
        String[] qualityStrings = qualityString.split(",");
        for (String q:qualityStrings)
        {
            try
            {
                // For "L:x:0,H:y:1" the first entry has third field "0" and is passed over;
                // "H:y:1" matches and returns "H"; entries with fewer than three fields throw on
                // index 2 and are skipped.
                qualityParts = q.split(":");
                // qualityParts [0] = name
                // qualityParts [2] = "1" wenn default
                if (qualityParts[2].equals("1"))
                {
                    defaultQuality = qualityParts[0];
                    break;  // break loop as we have the result
                }
            }
            catch (Exception e) {}
        }
        
        // The first entry marked "1" wins; null when no entry is marked or every entry is too
        // short.
        return defaultQuality;
    }
    
    // liefert default encode modus für Streaming im lokalen Netzwerk
    public String getHomeEncQuality()
    {
        // encQualityHome is null when the tag was absent, and then split throws
        // NullPointerException.
        return selectDefaultQuality(encQualityHome);
    }
    
    // liefert default encode modus für Streaming im Internet
    public String getInetEncQuality()
    {
        return selectDefaultQuality(encQualityInet);
    }

    public boolean matchesModel(String modelName)
    {
        String deviceType = getDeviceType();
        // The model is the second field: "REC-M100-X" gives "M100", compared case-sensitively; a
        // type with no "-" throws ArrayIndexOutOfBoundsException.
        String deviceTypeModel = deviceType.split("-", 0)[1];

        return (modelName.equals(deviceTypeModel));  
    }

    /**
     * Parst einen Xml String mit der Device Description und speichert die Daten im Objekt
     * @param inputXml einzuparsender Xml String.
     * @return boolean true=OK, false=bei Fehler
     */
    public boolean parseDeviceXml(String inputXml)
    {
        // A null input returns before anything is stored, so xml and all fields keep their earlier
        // values.
        if(inputXml == null)
        {
        	return false;
        }
        
        // Stored before any parsing, so extractXmlValue works on this string even if the checks
        // below return false.
        this.xml = inputXml;
        
        XmlPullParser parser = Xml.newPullParser();

        // erst nach X_MOJ_VERSION suchen, einige Setter prüfen die Version
        try
        {
            parser.setInput(new StringReader(inputXml));
        }
        catch (XmlPullParserException e)
        {
            DebugLog.logDebug("DDD", "Parse Error:" + inputXml);
            return false;
        }

        try
        {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    // Only the version is read in this pass; the loop runs to the end, so when the
                    // tag occurs more than once the last value wins.
                    if (name.equalsIgnoreCase(TAG_MOJ_VERSION))
                    {
                        String text = parser.nextText();
                        setMojVersion(text);
                        DebugLog.logInfo("DDD", "MOJ_VERSION " + text );
                    }
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            DebugLog.logDebug("DDD", "XmlPullParserException text is empty?" + e);
            return false;
        }
        catch (IOException e)
        {
            DebugLog.logDebug("DDD", "IOException");
            return false;
        }
    	
        try
        {
            // setInput resets the same parser to the start of the document for the second pass.
            parser.setInput(new StringReader(inputXml));
        }
        catch (XmlPullParserException e)
        {
            DebugLog.logDebug("DDD", "Parse Error:" + inputXml);
            return false;
        }

        try
        {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase(TAG_UDN))
                    {
                        String text = parser.nextText();
                        // "uuid:abc" splits into "" and "abc". A UDN without "uuid:" makes buff[1]
                        // throw ArrayIndexOutOfBoundsException, which makes the parse return false.
                        String[] buff = text.split("uuid:");
                        text = buff[1];
                        setUuid(text);
                        DebugLog.logInfo("DDD", "UDN: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_FRIENDLY_NAME))
                    {
                        String text = parser.nextText();
                        setFriendlyName(text);
                        DebugLog.logInfo("DDD", "friendlyName: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_DEVICE_TYPE))
                    {
                        // Stored as-is; isTv, isRec, isCatv and matchesModel later split it at
                        // "-".
                        String text = parser.nextText();
                        setDeviceType(text);
                        DebugLog.logInfo("DDD", "MO_DEVICE_TYPE " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_DEVICE_ID))
                    {
                        String text = parser.nextText();
                        setDeviceId(text);
                        DebugLog.logInfo("DDD", "MHC_DEVICE_ID: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_ENC_QUALITY_HOME))
                    {
                        String text = parser.nextText();
                        setEncQualityHome(text);
                        DebugLog.logInfo("DDD", "MOJ_ENC_QUALITY_HOME: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_ENC_QUALITY_INET))
                    {
                        String text = parser.nextText();
                        setEncQualityInet(text);
                        DebugLog.logInfo("DDD", "MOJ_ENC_QUALITY_INET: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_DMS_PORT))
                    {
                        String text = parser.nextText();
                        setDmsPort(text);
                        DebugLog.logInfo("DDD", "MOJ_DMS_PORT: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_DTCP_PORT_HOME))
                    {
                        String text = parser.nextText();
                        setDtcpPortHome(text);
                        DebugLog.logInfo("DDD", "MOJ_DTCP_PORT_HOME: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_DTCP_PORT_INET))
                    {
                        String text = parser.nextText();
                        setDtcpPortInet(text);
                        DebugLog.logInfo("DDD", "MOJ_DTCP_PORT_INET: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_MOJ_RSREG_PORT))
                    {
                        String text = parser.nextText();
                        setRsregPort(text);
                        DebugLog.logInfo("DDD", "MOJ_RSREG_PORT: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_DRC_PORT))
                    {
                        String text = parser.nextText();
                        setDrcPort(text);
                        DebugLog.logInfo("DDD", "MOJ_DRC_PORT: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_DEVICE_CAP))
                    {
                        // Kept only if the version stored in the first pass is at least 2, which
                        // is why that pass comes first; the same holds for the control path and
                        // port below.
                        String text = parser.nextText();
                        setDeviceCap(text);
                        DebugLog.logInfo("DDD", "MOJ_DECICE_CAP: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_CONTROL_PATH))
                    {
                        String text = parser.nextText();
                        setControlPath(text);
                        DebugLog.logInfo("DDD", "MOJ_CONTROL_PATH: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_CONTROL_PORT))
                    {
                        String text = parser.nextText();
                        setControlPort(text);
                        DebugLog.logInfo("DDD", "MOJ_CONTROL_PORT: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_THUMBNAIL_PORT))
                    {
                        String text = parser.nextText();
                        setThumbnailPort(text);
                        DebugLog.logInfo("DDD", "TAG_MOJ_JP_THUMBNAIL_PORT: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_EVENT_PATH))
                    {
                        String text = parser.nextText();
                        setEventPath(text);
                        DebugLog.logInfo("DDD", "TAG_MOJ_EVENT_PATH: " + text);

                    }
                    else if(name.equalsIgnoreCase(TAG_EVENT_PORT))
                    {
                        String text = parser.nextText();
                        setEventPort(text);
                        DebugLog.logInfo("DDD", "TAG_MOJ_EVENT_PORT: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_DMSUDN))
                    {
                        String text = parser.nextText();
                        // The part after "uuid:" is stored, while the log shows the whole text; a
                        // value without "uuid:" throws and is caught below, so the parse returns
                        // false.
                        setDmsUdn(text.split("uuid:")[1]);
                        DebugLog.logInfo("DDD", "TAG_DMSUDN: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_DMRUDN))
                    {
                        String text = parser.nextText();
                        setDmrUdn(text.split("uuid:")[1]);
                        DebugLog.logInfo("DDD", "TAG_DMRUDN: " + text);
                    }
                    else if (name.equalsIgnoreCase(TAG_CHAPLIST_PORT))
                    {
                        String text = parser.nextText();
                        setChaplistPort(text);
                        DebugLog.logInfo("DDD", "TAG_MOJ_CAPLIST_PORT: " + text);
                    }
                }
                // Fields are never cleared, so on a reused object a tag absent from this document
                // keeps its value from an earlier parse.
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            DebugLog.logDebug("DDD", "XmlPullParserException text is empty?" + e);
            return false;
        }
        catch (IOException e)
        {
            DebugLog.logDebug("DDD", "IOException");
            return false;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Thrown by the UDN, X_DMSUDN or X_DMRUDN handling when the text lacks "uuid:".
            DebugLog.logDebug("DDD", "UDN without uuid: " + e);
            return false;
        }

        //Check, ob keine Werte null sind
        if(getUuid() == null)
        {
        	return false;
        }
        if(getFriendlyName() == null)
        {
        	return false;
        }
        if(getMojVersion() == null)
        {
        	return false;
        }
        if(getDeviceType() == null)
        {
        	return false;
        }
        if(getDeviceId() == null)
        {
        	return false;
        }

        // CATV ausfiltern
        if(isCatv())
        {
            // A complete CATV description is still rejected; its values stay in the object.
            return false;
        }

        return true;
    }

    /**
     * Extracts the value of an element at depth 3 (child of the first-level subnode, e.g. "device/elem")
     * from the stored XML document.
     * Returns a string not exceeding 'maxLength' bytes and encoded in 'charset'.
     *
     * @param elem
     *            Name of the element, optionally with its prefix ("prefix:name").
     * @return the extracted value, null if the element is not found or the document can't be read,
     *             "" on a parser error.
     */

    public String extractXmlValue(String elem)
    {

        // Stays "" only if the charset is unsupported; otherwise it is replaced by the value found
        // or by null.
        String xmlvalue = "";
        XmlPullParser parser = Xml.newPullParser();
        String errorText = "";

        try
        {
            parser.setInput(new StringReader(xml));
            // Set after setInput succeeds, so an IOException during reading is logged with this
            // label.
            errorText = "IOException";
        }
        catch (XmlPullParserException e)
        {
            errorText = "Parse Error:" + xml;
            DebugLog.logDebug("DDD", errorText);
            return null;
        }

        String text;
        try
        {
            int eventType = parser.getEventType();
            text = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {

                if (eventType == XmlPullParser.START_TAG)
                {
                    int level = parser.getDepth();

                    String parserName = parser.getName();
                    // The root element has depth 1, so depth 3 means root/child/elem, e.g.
                    // root/device/friendlyName.
                    if (level == 3)
                    {
                        String parserPrefix = parser.getPrefix();
                        String checkName;
                        if (parserPrefix == null)
                        {
                            checkName = parserName;
                        }
                        else
                        {
                            // A prefixed element is compared as "prefix:name", so the elem
                            // argument must include the prefix to match it.
                            checkName = parserPrefix + ":" + parserName;
                        }

                        if (checkName.equalsIgnoreCase(elem))
                        {
                            // The loop keeps going after a match, so when the element occurs more
                            // than once at depth 3 the last occurrence is returned.
                            text = parser.nextText();
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            DebugLog.logDebug("DDD", "XmlPullParserException text is empty?" + e);
            return "";
        }
        catch (IOException e)
        {
            DebugLog.logDebug("DDD", errorText);
            return null;
        }

        try
        {
            // With maxLength 1024, a value of 1500 bytes in UTF-8 returns only its first 1024
            // bytes decoded; that cut can fall inside a multi-byte character.
            if (text != null && text.getBytes(charset).length > maxLength) {
                return new String(text.getBytes(charset), 0, maxLength, charset);
            }
            // text is null here when no element matched, so the method returns null.
            xmlvalue = text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return xmlvalue;
    }

    public void setDmsUdn(String dmsUdn) {
        this.dmsUdn = dmsUdn;
    }

    public String getDmsUdn() {
        return dmsUdn;
    }

    public void setDmrUdn(String dmrUdn) {
        this.dmrUdn = dmrUdn;
    }

    public String getDmrUdn() {
        return dmrUdn;
    }

    public void setUuid(String uuid) {
		this.uuid = uuid;
	}
    public String getUuid() {
        return uuid;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
    public String getFriendlyName() {
        return friendlyName;
    }

    public void setMojVersion(String mojVersion) {
        this.mojVersion = mojVersion;
    }
    public String getMojVersion() {
        return mojVersion;
    }

    /**
     * Returns the MOJ parsed version number from a string.
     */
    public Float getMojVersionNumber() {
        // After "MOJ-" up to 3 characters are read, e.g. "MOJ-2.0" gives 2.0 and "MOJ-3" gives 3.0.
        // Null, any other prefix or no number after it gives 0.0, which disables the
        // version-gated fields.
        if (mojVersion != null && mojVersion.startsWith("MOJ-")) {
            try {
                // The substring ends at index 7 at most, so "MOJ-2.10" reads "2.1" and gives 2.1,
                // and "MOJ-10.5" reads "10." and gives 10.0.
                return Float.valueOf(mojVersion.substring(4, Math.min(7, mojVersion.length())));
            } catch (NumberFormatException e) {
            }
        }
        return 0.0f;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setEncQualityHome(String encQualityHome) {
        this.encQualityHome = encQualityHome;
    }

    public void setEncQualityInet(String encQualityInet) {
        this.encQualityInet = encQualityInet;
    }
    
    public void setDmsPort(String dmsPort) {
        this.dmsPort = dmsPort;
    }
    public String getDmsPort() {
        return dmsPort;
    }

    public void setRsregPort(String rsregPort) {
        this.rsregPort = rsregPort;
    }
    public String getRsregPort() {
        return rsregPort;
    }

    public void setDtcpPortHome(String dtcpPortHome) {
        this.dtcpPortHome = dtcpPortHome;
    }
    public String getDtcpPortHome() {
        return dtcpPortHome;
    }

    public void setDtcpPortInet(String dtcpPortInet) {
        this.dtcpPortInet = dtcpPortInet;
    }
    public String getDtcpPortInet() {
        return dtcpPortInet;
    }

    public void setDrcPort(String drcPort) {
        this.drcPort = drcPort;
    }
    public String getDrcPort() {
        return drcPort;
    }

    public void setControlPath(String controlPath) {
        // The version is parsed again on each call, so setMojVersion must run before this setter
        // for the value to be kept.
        if (getMojVersionNumber() >= 2) {
            this.controlPath = controlPath;
        }
    }
    public String getControlPath() {
        // The getter checks again: if the version drops below 2 after the path was stored, null is
        // returned.
        if (getMojVersionNumber() >= 2) {
            return controlPath;
        }
        return null;
    }

    public void setControlPort(String controlPort) {
        if (getMojVersionNumber() >= 2) {
            this.controlPort = controlPort;
        }
    }
    public String getControlPort() {
        if (getMojVersionNumber() >= 2) {
            return controlPort;
        }
        return null;
    }

    public void setDeviceCap(String deviceCap) {
        // Below version 2, deviceCap stays null and hasDeviceCap returns false for every value.
        if (getMojVersionNumber() >= 2) {
            this.deviceCap = deviceCap;
        }
    }

    public void setEventPath(String eventPath) {
        this.eventPath = eventPath;
    }
    public String getEventPath() {
        return eventPath;
    }

    public void setEventPort(String eventPort) {
        this.eventPort = eventPort;
    }
    public String getEventPort() {
        return eventPort;
    }

    public void setThumbnailPort(String thumbnailPort) {
        this.thumbnailPort = thumbnailPort;
    }
    public String getThumbnailPort() {
        return thumbnailPort;
    }

    public void setChaplistPort(String chaplistPort) {
        this.chaplistPort = chaplistPort;
    }
    public String getChaplistPort() {
        return chaplistPort;
    }
    public String getXml() {
        return xml;
    }

}
