/*
 * Groups standalone static helpers for view intents, ABI lookup, time and date formatting and
 * parsing, copying a map into JSON, random tokens, hex decoding, XML escaping and SHA-1 hex
 * digests. The helpers share no state, and no method depends on another.
 */
package com.zennolor.avc.diga.main.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class Utils {

	/**
	 * Returns an Intent appropriate for viewing the given URL.
	 *
	 * @param url the URL to view
	 * @return a new Intent
	 */
	public static Intent createViewIntent(String url) {
		Uri uri = Uri.parse(url);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Gets a preferred ABI of the current device.
	 *
	 * @return the preferred ABI or the base ABI
	 */
	@SuppressWarnings("deprecation")
	public static String getAbi() {
		// On API 21 and above, the first entry of SUPPORTED_ABIS is the most preferred ABI; older
		// platforms expose only CPU_ABI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return Build.SUPPORTED_ABIS[0];
		}
		return Build.CPU_ABI;
	}

    public static String formatDuration(int playbackTime){

        // The input is in milliseconds. For example, 3725000 ms becomes 3725 s, which splits into
        // 5 s, then 62 min, which splits into 2 min and 1 h, giving "1:02:05".
        int rem = playbackTime / 1000;
        int sec = rem % 60;
        rem = rem / 60;
        int min = rem % 60;
        int hour = rem / 60;

        // Hours are capped at 9 so the hour field stays one digit; any duration of 10 hours or
        // more shows as 9.
        if (hour > 9) {
            hour = 9;
        }

        String duration = String.format("%01d:%02d:%02d", hour, min, sec);
        return duration;
    }

    public static String getUserAgentSuffix(Context context) {
        // The suffix stays empty if the package lookup fails, so callers can always append the
        // result.
        String suffix = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (pinfo != null) {
                suffix = " ExampleVendor Client/" + pinfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suffix;
    }
    public static String formatDate(String targetDate, Context context) {
        java.text.DateFormat targetDateformat = android.text.format.DateFormat.getDateFormat(context);
        if(targetDate!=null)
        {
            Date ddate = null;
            try {
                // The input is read as yyyyMMdd. A string shorter than 8 characters throws
                // StringIndexOutOfBoundsException, which is not caught; only parse failures return
                // null.
                String yearStr = targetDate.substring(0, 4);
                String monthStr = targetDate.substring(4, 6);
                String dayStr = targetDate.substring(6, 8);

                String finalStr = yearStr+"/"+monthStr+"/"+dayStr;

                SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd");
                ddate = sdf.parse(finalStr);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }

            // The output uses the device's short date format from the context's settings.
            String str = targetDateformat.format(ddate);
            return str;
        }
        else
        {
            return null;
        }
    }
    public static String formatTimestamp(Calendar cal) {
        int year = cal.get(java.util.Calendar.YEAR);
        // Calendar months are 0-based, hence the +1. The output is a 14-digit yyyyMMddHHmmss
        // string.
        int month = cal.get(java.util.Calendar.MONTH) + 1;
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);
        int hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = cal.get(java.util.Calendar.MINUTE);
        int second = cal.get(java.util.Calendar.SECOND);

        String timeStamp = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day) + String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", second);

        return timeStamp;
    }

    public static Date parseDate(String date_at, String format) {
        if( date_at == null || "".equals(date_at)){
            return null;
        }
        // A missing format falls back to yyyy/MM/dd. Non-lenient parsing rejects out-of-range
        // fields, such as month 13, instead of rolling them over.
        if( format == null || "".equals(format)){
            format = "yyyy/MM/dd";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);

        try {
            return sdf.parse(date_at);
        } catch (ParseException e) {
            return null;
        } finally {
            ;
        }
    }

	/**
	 * HashMap -> JSON
	 */
	public static JSONObject toJson(HashMap<String, String> mpObj) {
		Set<String> keys = mpObj.keySet();
		Iterator i = keys.iterator();
		JSONObject jobj = new JSONObject();
		// Each entry is copied as a string. A null value leaves the key out, and a failed put
		// skips only that key.
		while (i.hasNext()) {
			String key = (String) i.next();
			String value = mpObj.get(key);

			try {
				jobj.put(key, value);
			} catch (Exception e) {
			}
		}
		return jobj;
	}

    public static String formatToday()
    {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(java.util.Calendar.YEAR);
        int month = cal.get(java.util.Calendar.MONTH) + 1;
        int day = cal.get(java.util.Calendar.DAY_OF_MONTH);

        // Uses the default time zone and returns 8 digits in yyyyMMdd form.
        String today = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day);

        return today;
    }

    public static String randomAlphanumeric(int length) {
        final char[] chars = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

        // Each character is drawn uniformly by SecureRandom from 36 lowercase letters and digits.
        // A length of 0 or less yields an empty string.
        SecureRandom rnd = new SecureRandom();

        String ret = new String();
        for(int i = 0; i < length; i++) {
            ret += String.valueOf(chars[rnd.nextInt(chars.length)]);
        }
        return ret;
    }

    public static byte[] hexToBytes(String hexString) {
        // Each pair of hex digits forms one byte, and an odd trailing digit is ignored: "ff0"
        // gives one byte, 0xff, which is -1. A non-hex digit throws NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i + 1) * 2), 16);
        }
        return bytes;
    }

    public static int parseTimeToMillis(String time) {
        String[] parts;
        parts = time.split(":");

        // The input must be hh:mm:ss with an optional .fraction; any string without exactly three
        // colon-separated parts returns 0.
        if (parts.length != 3) {
            return 0;
        }

        String hh = "";
        String mm = "";
        String ss = "";
        String mmm = "";

        hh = parts[0];
        mm = parts[1];
        ss = parts[2];

        // 1000分の1秒
        parts = ss.split("\\.");
        // The fraction is added as a raw count of milliseconds, not as a decimal. "01:02:03.250"
        // gives (3600+120+3)*1000+250 = 3723250, but ".5" adds only 5 ms.
        if (parts.length >= 2) {
            ss = parts[0];
            mmm = parts[1];
        } else {
            mmm = "0";
        }

        int timestamp = 0;
        try {
            // A non-numeric part returns 0 through the catch. The int arithmetic overflows above
            // about 596 hours.
            timestamp = (Integer.valueOf(hh) * 60 * 60 + Integer.valueOf(mm) * 60 + Integer.valueOf(ss)) * 1000;
            timestamp += Integer.valueOf(mmm);
        } catch (Exception e) {
            return 0;
        }

        return timestamp;
    }

    public static String escapeXml(String text) {
        // & must be replaced first; otherwise the & inside entities added by later replacements
        // would be escaped again.
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
    }

    public static String sha1Hex(String target) {
        StringBuilder sb = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // getBytes uses the platform default charset. Each digest byte becomes two lowercase
            // hex digits, 40 characters in all, and any exception returns null.
            byte[] digest = md.digest(target.getBytes());

            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }

        } catch (Exception e) {
            return null;
        }

        return sb.toString();
    }
}
