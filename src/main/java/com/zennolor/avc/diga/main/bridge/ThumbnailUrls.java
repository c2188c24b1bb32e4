/*
 * Builds HTTP URLs and keys for a device's thumbnails, chapter lists and content from a
 * ContentParams and a DeviceEntry. Recordings ("rec") are identified by diskId and contentId, and
 * "channel" and "tuner" entries by a hex physical channel followed by network, TS, service and
 * input ids, with the date added for "channel". The URL form also depends on the device's MOJ
 * version number, whether it is a TV, its model and whether it is first generation. contentUrl and
 * deviceUrl reuse thumbnailUrl and thumbnailKey.
 */
package com.zennolor.avc.diga.main.bridge;

import com.zennolor.avc.diga.main.DeviceEntry;

public class ThumbnailUrls {

    /**
     * Gives keys such as "VIDEOTHM-<diskId>-<contentId>"; for any other source type both parts
     * stay null and the result is "null-null".
     */
    public static String thumbnailKey(CommandHandler.ContentParams param) {
        String thumbnailUrl = null;
        String entNumber    = null;

        if (param.contentSourceType.equals("rec")) {
            thumbnailUrl = "VIDEOTHM";
            entNumber    = param.diskId + "-" + param.contentId;

        } else if (param.contentSourceType.equals("channel")) {
            thumbnailUrl = "CHANNELTHM";
            // physicalCh is parsed as a decimal string and printed as at least four lowercase hex
            // digits, so "27" becomes "001b".
            entNumber    = String.format("%1$04x", Integer.valueOf(Integer.valueOf(param.physicalCh).intValue())) + "-" + param.networkId + "-" + param.tsId + "-" + param.serviceId + "-" + param.input + "-" + param.date;

        } else if (param.contentSourceType.equals("tuner")) {
            thumbnailUrl = "TUNERTHM";
            entNumber    = String.format("%1$04x", Integer.valueOf(Integer.valueOf(param.physicalCh).intValue())) + "-" + param.networkId + "-" + param.tsId + "-" + param.serviceId + "-" + param.input;

        }

        return thumbnailUrl + "-" + entNumber;
    }

    public static String chapterUrl(String ip, DeviceEntry entry, CommandHandler.ContentParams param) {
        String deviceCap = entry.deviceInfo.getThumbnailPort();
        String chaplistPort = entry.deviceInfo.getChaplistPort();
        String type = param.contentSourceType;

        // Version 3.0 and above use the chaplist port, older non-TV devices use fixed port 60002,
        // and older TVs use the thumbnail port; on the older paths only "rec" yields a URL.
        if (entry.deviceInfo.getMojVersionNumber() >= 3.0F) {

            return "rec".equals(type) ? "http://" + ip + ":" + chaplistPort + "/CHAPLIST" + "-" + param.diskId + "-" + param.contentId : "channel".equals(type) ? "http://" + ip + ":" + chaplistPort + "/CHANNELCHAPLIST" + "-" + String.format("%1$04x", Integer.valueOf(Integer.valueOf(param.physicalCh).intValue())) + "-" + param.networkId + "-" + param.tsId + "-" + param.serviceId + "-" + param.input + "-" + param.date : null;

        } else if (!entry.deviceInfo.isTv()) {

            if ("rec".equals(type)) {

                String prefix = param.contentId;
                int lengthPrefix = prefix.length();

                // The last eight characters of contentId are read as hex: "00A00005" gives id
                // 10485765 as recid, and masking with 0xfff00000 keeps the top twelve bits,
                // 10485760, as cid. A shorter contentId, or eight digits above 7FFFFFFF, throws.
                int id      = Integer.parseInt(prefix.substring(lengthPrefix - 8, lengthPrefix), 16);
                String recid = String.valueOf(id);
                String cid   = String.valueOf(id & 0xfff00000);
                // First-generation devices leave out the extra "-0" segment after "AV-0".
                String url   = entry.deviceInfo.isRecFirstGen() ? ("http://" + ip + ":60002" + "/AV/CHP_LIST%3fCID=AV-0-" + cid + "-0-0-" + recid) : "http://" + ip + ":60002" + "/AV/CHP_LIST%3fCID=AV-0-0-" + cid + "-0-0-" + recid;

                return url;

            } else if ("channel".equals(type)) {

                return null;

            } else {

                return null;
            }

        } else if ("rec".equals(type)) {

            // Older TVs serve the chapter list on the thumbnail port.
            return "http://" + ip + ":" + deviceCap + "/CHAPLIST" + "-" + param.diskId + "-" + param.contentId;
        }
        else if ("channel".equals(type)) {

            return null;
        }

        return null;
    }

    public static String thumbnailUrl(String ip, DeviceEntry entry, CommandHandler.ContentParams param, String quality) {
        String thumbnailUrl = null;
        String entNumber    = null;
        String deviceCap    = entry.deviceInfo.getThumbnailPort();

        if (param.contentSourceType.equals("rec")) {

            thumbnailUrl = "VIDEO";
            entNumber    = param.diskId + "-" + param.contentId;
        }
        else if (param.contentSourceType.equals("tuner")) {

            thumbnailUrl = "TUNER";
            entNumber    = String.format("%1$04x", Integer.valueOf(Integer.valueOf(param.physicalCh).intValue())) + "-" + param.networkId + "-" + param.tsId + "-" + param.serviceId + "-" + param.input;
        }
        else if (param.contentSourceType.equals("channel")) {

            thumbnailUrl = "CHANNEL";
            entNumber    = String.format("%1$04x", Integer.valueOf(Integer.valueOf(param.physicalCh).intValue())) + "-" + param.networkId + "-" + param.tsId + "-" + param.serviceId + "-" + param.input + "-" + param.date;
        }

        // A given quality goes between the type word and the id, as in
        // "VIDEO-<quality>-<diskId>-<contentId>"; without one, encrypted content gets "UD" there.
        String url = (quality != null) ? ("http://" + ip + ":" + deviceCap + "/" + thumbnailUrl + "-" + quality + "-" + entNumber) : param.encrypted ? ("http://" + ip + ":" + deviceCap + "/" + thumbnailUrl + "-" + "UD" + "-" + entNumber) : "http://" + ip + ":" + deviceCap + "/" + thumbnailUrl + "-" + entNumber;
        return url;
    }

    public static String contentUrl(String ip, DeviceEntry entry, CommandHandler.ContentParams param) {
        String deviceCap    = entry.deviceInfo.getThumbnailPort();
        String type = param.contentSourceType;

        // Newer or TV devices use the plain thumbnail URL, "JP" models build device-specific or
        // quality-tagged URLs, and all other devices get a "_BDY" path built from the network, TS,
        // service and input ids, whatever the source type.
        if (entry.deviceInfo.getMojVersionNumber() >= 3.0F || entry.deviceInfo.isTv()) {

            return thumbnailUrl(ip, entry, param, null);
        }
        else if (entry.deviceInfo.matchesModel("JP")) {

            if ("rec".equals(type)) {

                String prefix = param.contentId;
                int lengthPrefix = prefix.length();

                int id      = Integer.parseInt(prefix.substring(lengthPrefix - 8, lengthPrefix), 16);
                String recid = String.valueOf(id);
                String cid   = String.valueOf(id & 0xfff00000);
                String url   = entry.deviceInfo.isRecFirstGen() ? ("http://" + ip + ":" + deviceCap + "/AV-0-" + cid + "-0-0-" + recid + "_BDY") : "http://" + ip + ":" + deviceCap + "/AV-0-0-" + cid + "-0-0-" + recid + "_BDY";

                return url;
            }
            else if ("channel".equals(type) || "tuner".equals(type)) {

                return thumbnailUrl(ip, entry, param, entry.deviceInfo.getHomeEncQuality());
            }
            else {

                return null;
            }
        }
        else {

            return "http://" + ip + ":" + deviceCap + "/" + param.networkId + "-" + param.tsId + "-" + param.serviceId + "-" + param.input + "_BDY";
        }
    }

    public static String deviceUrl(String ip, DeviceEntry entry, CommandHandler.ContentParams param) {
        String thumbnailUrl = thumbnailKey(param);
        return "http://" + ip + ":" + entry.deviceInfo.getThumbnailPort() + "/" + thumbnailUrl;
    }
}
