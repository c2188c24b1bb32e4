/*
 * Keeps two string values, a display device id and an encrypted device id, each in its own
 * SharedPreferences file under a key of the same name, with set, get and clear helpers.
 * decryptDeviceId turns Base64 text into a plain string using AES.
 */
package com.zennolor.avc.diga.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceIdStore {
    /**
     * Base64-decodes the input, decrypts it with AES in CBC mode without padding, and builds a
     * string with the platform charset, keeping its first 281 characters. Any failure gives null.
     * This includes a null input, decoded data whose length is not a multiple of the 16-byte AES
     * block, and a result shorter than 281 characters.
     */
    public static String decryptDeviceId(Context context, String encDeviceId) {
        String   result;
        byte[]  encDeviceIdBytes;
        // AES鍵（32バイト）
        byte[]  keyBytes = new byte[32];
        byte[]  keyIV = new byte[]{ (byte) (0x55), (byte) (0x55), (byte) (0x55), (byte) (0x55), 
            (byte) (0x55), (byte) (0x55), (byte) (0x55), (byte) (0x55), 
            (byte) (0x55), (byte) (0x55), (byte) (0x55), (byte) (0x55), 
            (byte) (0x55), (byte) (0x55), (byte) (0x55), (byte) (0x55) };

        try {
            encDeviceIdBytes = encDeviceId.getBytes();
            // Text that does not decode throws IllegalArgumentException, which the catch below
            // turns into null.
            encDeviceIdBytes = Base64.decode(encDeviceIdBytes, Base64.DEFAULT);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(keyIV));
            byte[] decryptedBytes = cipher.doFinal(encDeviceIdBytes);

            result    = new String(decryptedBytes);
            result    = result.substring(0, 281);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static void setDispDeviceId(Context context, String dispDeviceId) {
        SharedPreferences   dispDevicePrefs;

        dispDevicePrefs = context.getSharedPreferences("DISP_DEVICE_ID",Context.MODE_PRIVATE);
        if (dispDevicePrefs == null) {
            return;
        }
        // commit writes synchronously, and its boolean result is ignored.
        dispDevicePrefs.edit().putString("DISP_DEVICE_ID", dispDeviceId).commit();
    }

    public static String getDispDeviceId(Context context) {
        String  dispDeviceId = null;
        SharedPreferences   dispDevicePrefs;

        dispDevicePrefs = context.getSharedPreferences("DISP_DEVICE_ID",Context.MODE_PRIVATE);
        if (dispDevicePrefs != null) {
            // Null when nothing has been stored.
            dispDeviceId = dispDevicePrefs.getString("DISP_DEVICE_ID", null);
        }
        return dispDeviceId;
    }

    public static void clearDispDeviceId(Context context) {
        SharedPreferences   dispDevicePrefs;

        dispDevicePrefs = context.getSharedPreferences("DISP_DEVICE_ID",Context.MODE_PRIVATE);
        if (dispDevicePrefs == null) {
            return;
        }
        // Clears every key in the file.
        dispDevicePrefs.edit().clear().commit();
    }

    public static void setEncDeviceId(Context context, String encDeviceId) {
        SharedPreferences   encDevicePrefs;

        encDevicePrefs = context.getSharedPreferences("ENC_DEVICE_ID",Context.MODE_PRIVATE);
        if (encDevicePrefs == null) {
            return;
        }
        encDevicePrefs.edit().putString("ENC_DEVICE_ID", encDeviceId).commit();
    }

    public static String getEncDeviceId(Context context) {
        String  encDeviceId = null;
        SharedPreferences   encDevicePrefs;

        encDevicePrefs = context.getSharedPreferences("ENC_DEVICE_ID",Context.MODE_PRIVATE);
        if (encDevicePrefs != null) {
            // Null when nothing has been stored.
            encDeviceId = encDevicePrefs.getString("ENC_DEVICE_ID", null);
        }
        return encDeviceId;
    }

    public static void clearEncDeviceId(Context context) {
        SharedPreferences   encDevicePrefs;

        encDevicePrefs = context.getSharedPreferences("ENC_DEVICE_ID",Context.MODE_PRIVATE);
        if (encDevicePrefs == null) {
            return;
        }
        encDevicePrefs.edit().clear().commit();
    }
}
