/*
 * Persists app settings as small typed values, one per Android SharedPreferences file opened in
 * private mode, where each constant serves as both the file name and the single key inside it.
 * Getters read with a fixed fallback: 0 for ints, null for strings, true for the three guide flags
 * and false for the other booleans. Setters write through an editor with commit, which blocks the
 * calling thread until the disk write ends. Every method is static and takes a Context, so the
 * class holds no state of its own, and a value changes only through its setter or clearLoginWeb.
 */
package com.zennolor.avc.diga.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Each name is used twice, as the preferences file name and as the key within that file, so
     * each file written here holds one entry.
     */
    private static final String APP_VERSION_CODE = "APP_VERSION_CODE";
    private static final String BUFFER_SEC = "BUFFER_SEC";
    private static final String BUFFER_SEC_DEFAULT = "BUFFER_SEC_DEFAULT";
    private static final String DETAIL_GUIDE = "DETAIL_GUIDE";
    private static final String FIRSTBOOT = "FIRSTBOOT";
    private static final String FIXED_PAIRINGNUM_ON_NOLOGIN = "FIXED_PAIRINGNUM_ON_NOLOGIN";
    private static final String LOGINTYPE = "LOGINTYPE";
    private static final String LOGINWEB = "LOGINWEB";
    private static final String PLAYBACK_METHOD = "PLAYBACK_METHOD";
    private static final String PLAYBACK_METHOD_DEFAULT = "PLAYBACK_METHOD_DEFAULT";
    private static final String PRIVACY_POLICY_EEA_VERSION = "PRIVACY_POLICY_EEA_VERSION";
    private static final String P2P_CHECK_SKIP = "P2P_CHECK_SKIP";
    private static final String REGID = "REGID";
    private static final String REGIST_GUIDE = "REGIST_GUIDE";
    private static final String SELECT_GUIDE = "SELECT_GUIDE";
    private static final String UUID = "UUID";
    private static final String EULA_AREA = "EULA_AREA";
    private static final String EULA_EEA_VERSION = "EULA_EEA_VERSION";
    private static final String EULA_VERSION = "EULA_VERSION";
    private static final String VERSION_RELEASE = "VERSION_RELEASE";

    public static int getAppVersionCode(Context context) {
        // Zero is both the fallback and a storable value, so an unset version code and a stored 0
        // read the same.
        int n = 0;
        SharedPreferences prefs = context.getSharedPreferences(APP_VERSION_CODE, Context.MODE_PRIVATE);
        // If no preferences object is returned, the fallback is returned instead of throwing.
        if (prefs != null) {
            n = prefs.getInt(APP_VERSION_CODE, 0);
        }
        return n;
    }

    /**
     * Read independently of getBufferSecDefault: the two live in separate files and neither falls
     * back to the other, so both read 0 until written.
     */
    public static int getBufferSec(Context context) {
        int n = 0;
        SharedPreferences prefs = context.getSharedPreferences(BUFFER_SEC, Context.MODE_PRIVATE);
        if (prefs != null) {
            n = prefs.getInt(BUFFER_SEC, 0);
        }
        return n;
    }

    public static int getBufferSecDefault(Context context) {
        int n = 0;
        SharedPreferences prefs = context.getSharedPreferences(BUFFER_SEC_DEFAULT, Context.MODE_PRIVATE);
        if (prefs != null) {
            n = prefs.getInt(BUFFER_SEC_DEFAULT, 0);
        }
        return n;
    }

    /**
     * The EULA area and the EULA and privacy versions all fall back to 0, so a caller comparing
     * one against a current value sees 0 when none was stored.
     */
    public static int getEulaArea(Context context) {
        int result = 0;
        SharedPreferences pref = context.getSharedPreferences(EULA_AREA,  Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getInt(EULA_AREA, 0);
        }
        return result;
    }

    public static int getEulaEeaVersion(Context context) {
        int n = 0;
        SharedPreferences prefs = context.getSharedPreferences(EULA_EEA_VERSION, Context.MODE_PRIVATE);
        if (prefs != null) {
            n = prefs.getInt(EULA_EEA_VERSION, 0);
        }
        return n;
    }

    public static int getEulaVersion(Context context) {
        int n = 0;
        SharedPreferences prefs = context.getSharedPreferences(EULA_VERSION, Context.MODE_PRIVATE);
        if (prefs != null) {
            n = prefs.getInt(EULA_VERSION, 0);
        }
        return n;
    }

    public static boolean isDetailGuide(Context context) {
        // Defaults to true, so the detail guide counts as pending until setDetailGuide stores
        // false; isRegistGuide and isSelectGuide follow the same rule.
        boolean result = true;
        SharedPreferences pref = context.getSharedPreferences(DETAIL_GUIDE,  Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getBoolean(DETAIL_GUIDE, true);
        }
        return result;
    }

    /**
     * The stored flag means boot has already happened, hence the negation: a fresh install reads
     * false and this returns true, and after setFirstBoot stores true it returns false.
     */
    public static boolean isFirstBoot(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FIRSTBOOT,  Context.MODE_PRIVATE);
        return !pref.getBoolean(FIRSTBOOT, false);
    }

    /**
     * Defaults to false, like isLoginWeb and isP2pCheckSkip: the flag stays off until a setter
     * stores true.
     */
    public static boolean isFixedPairingNumOnNoLogin(Context context) {
        boolean result = false;
        SharedPreferences pref = context.getSharedPreferences(FIXED_PAIRINGNUM_ON_NOLOGIN,  Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getBoolean(FIXED_PAIRINGNUM_ON_NOLOGIN, false);
        }
        return result;
    }

    /**
     * Returns false both before any write and after clearLoginWeb, so those two states look the
     * same to callers.
     */
    public static boolean isLoginWeb(Context context) {
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(LOGINWEB, Context.MODE_PRIVATE);
        if (pref != null) {
            ret = pref.getBoolean(LOGINWEB, false);
        }
        return ret;
    }

    public static boolean isRegistGuide(Context context) {
        boolean result = true;
        SharedPreferences pref = context.getSharedPreferences(REGIST_GUIDE,  Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getBoolean(REGIST_GUIDE, true);
        }
        return result;
    }

    /**
     * With nothing stored this returns false, because the default passed to getBoolean replaces
     * the initial true; true is kept only when no preferences object is returned.
     */
    public static boolean isLoginType(Context context) {
        boolean result = true;
        SharedPreferences pref = context.getSharedPreferences(LOGINTYPE,  Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getBoolean(LOGINTYPE, false);
        }
        return result;
    }

    public static boolean isP2pCheckSkip(Context context) {
        boolean ret = false;
        SharedPreferences pref = context.getSharedPreferences(P2P_CHECK_SKIP, Context.MODE_PRIVATE);
        if (pref != null) {
            ret = pref.getBoolean(P2P_CHECK_SKIP, false);
        }
        return ret;
    }

    public static boolean isSelectGuide(Context context) {
        boolean result = true;
        SharedPreferences pref = context.getSharedPreferences(SELECT_GUIDE,  Context.MODE_PRIVATE);
        if (pref != null) {
            result = pref.getBoolean(SELECT_GUIDE, true);
        }
        return result;
    }

    /**
     * Null means no default playback method has been stored, or that it was removed by passing
     * null to the setter.
     */
    public static String getPlaybackMethodDefault(Context context) {
        String str = null;
        SharedPreferences prefs = context.getSharedPreferences(PLAYBACK_METHOD_DEFAULT, Context.MODE_PRIVATE);
        if (prefs != null) {
            str = prefs.getString(PLAYBACK_METHOD_DEFAULT, null);
        }
        return str;
    }

    /**
     * Read from its own file, separate from the default; this method does not fall back to
     * getPlaybackMethodDefault when the result is null.
     */
    public static String getPlaybackMethod(Context context) {
        String str = null;
        SharedPreferences prefs = context.getSharedPreferences(PLAYBACK_METHOD, Context.MODE_PRIVATE);
        if (prefs != null) {
            str = prefs.getString(PLAYBACK_METHOD, null);
        }
        return str;
    }

    public static int getPrivacyPolicyEeaVersion(Context context) {
        int n = 0;
        SharedPreferences prefs = context.getSharedPreferences(PRIVACY_POLICY_EEA_VERSION, Context.MODE_PRIVATE);
        if (prefs != null) {
            n = prefs.getInt(PRIVACY_POLICY_EEA_VERSION, 0);
        }
        return n;
    }

    /**
     * Returns null until setUuid has stored a value; nothing here generates one.
     */
    public static String getUuid(Context context) {
        String str = null;
        SharedPreferences prefs = context.getSharedPreferences(UUID, Context.MODE_PRIVATE);
        if (prefs != null) {
            str = prefs.getString(UUID, null);
        }
        return str;
    }

    public static String getVersionRelease(Context context) {
        String str = null;
        SharedPreferences prefs = context.getSharedPreferences(VERSION_RELEASE, Context.MODE_PRIVATE);
        if (prefs != null) {
            str = prefs.getString(VERSION_RELEASE, null);
        }
        return str;
    }

    /**
     * Setters use commit, which writes synchronously and returns a success flag that these methods
     * do not check; a write on the main thread waits for disk I/O.
     */
    public static void setAppVersionCode(Context context, int n) {
        SharedPreferences prefs = context.getSharedPreferences(APP_VERSION_CODE, Context.MODE_PRIVATE);
        prefs.edit().putInt(APP_VERSION_CODE, n).commit();
    }

    public static void setBufferSec(Context context, int n) {
        SharedPreferences prefs = context.getSharedPreferences(BUFFER_SEC, Context.MODE_PRIVATE);
        prefs.edit().putInt(BUFFER_SEC, n).commit();
    }

    public static void setBufferSecDefault(Context context, int n) {
        SharedPreferences prefs = context.getSharedPreferences(BUFFER_SEC_DEFAULT, Context.MODE_PRIVATE);
        prefs.edit().putInt(BUFFER_SEC_DEFAULT, n).commit();
    }

    public static void setEulaArea(Context context, int area) {
        SharedPreferences pref = context.getSharedPreferences(EULA_AREA,  Context.MODE_PRIVATE);
        pref.edit().putInt(EULA_AREA, area).commit();
    }

    public static void setEulaEeaVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences(EULA_EEA_VERSION, Context.MODE_PRIVATE);
        prefs.edit().putInt(EULA_EEA_VERSION, version).commit();
    }

    public static void setEulaVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences(EULA_VERSION, Context.MODE_PRIVATE);
        prefs.edit().putInt(EULA_VERSION, version).commit();
    }

    /**
     * Stores the given flag as it is; passing true brings isDetailGuide back to its default
     * reading.
     */
    public static void setDetailGuide(Context context, boolean show) {
        SharedPreferences pref = context.getSharedPreferences(DETAIL_GUIDE,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(DETAIL_GUIDE, show).commit();
    }

    /**
     * Always stores true, and no method here stores false, so once this is called isFirstBoot
     * returns false for as long as the stored data lasts.
     */
    public static void setFirstBoot(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FIRSTBOOT,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(FIRSTBOOT, true).commit();
    }

    public static void setFixedPairingNumOnNoLogin(Context context, boolean fixed) {
        SharedPreferences pref = context.getSharedPreferences(FIXED_PAIRINGNUM_ON_NOLOGIN,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(FIXED_PAIRINGNUM_ON_NOLOGIN, fixed).commit();
    }

    /**
     * clear empties the whole LOGINWEB file rather than writing false; isLoginWeb then returns its
     * fallback of false, the same result setLoginWeb(false) gives.
     */
    public static void clearLoginWeb(Context context) {
        SharedPreferences pref = context.getSharedPreferences(LOGINWEB,  Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    public static void setLoginWeb(Context context, boolean state) {
        SharedPreferences pref = context.getSharedPreferences(LOGINWEB,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(LOGINWEB, state).commit();
    }

    public static void setRegistGuide(Context context, boolean show) {
        SharedPreferences pref = context.getSharedPreferences(REGIST_GUIDE,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(REGIST_GUIDE, show).commit();
    }

    public static void setLoginType(Context context, boolean type) {
        SharedPreferences pref = context.getSharedPreferences(LOGINTYPE,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(LOGINTYPE, type).commit();
    }

    public static void setP2pCheckSkip(Context context, boolean skip) {
        SharedPreferences pref = context.getSharedPreferences(P2P_CHECK_SKIP,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(P2P_CHECK_SKIP, skip).commit();
    }

    public static void setSelectGuide(Context context, boolean show) {
        SharedPreferences pref = context.getSharedPreferences(SELECT_GUIDE,  Context.MODE_PRIVATE);
        pref.edit().putBoolean(SELECT_GUIDE, show).commit();
    }

    /**
     * On Android, passing null to putString removes the key, so getPlaybackMethodDefault then
     * reads null again.
     */
    public static void setPlaybackMethodDefault(Context context, String str) {
        SharedPreferences prefs = context.getSharedPreferences(PLAYBACK_METHOD_DEFAULT, Context.MODE_PRIVATE);
        prefs.edit().putString(PLAYBACK_METHOD_DEFAULT, str).commit();
    }

    public static void setPlaybackMethod(Context context, String str) {
        SharedPreferences prefs = context.getSharedPreferences(PLAYBACK_METHOD, Context.MODE_PRIVATE);
        // Only this setter and setUuid check for a missing preferences object; here that case
        // returns without writing.
        if (prefs == null) {
            return;
        }
        prefs.edit().putString(PLAYBACK_METHOD, str).commit();
    }

    public static void setPrivacyPolicyEeaVersion(Context context, int n) {
        SharedPreferences prefs = context.getSharedPreferences(PRIVACY_POLICY_EEA_VERSION, Context.MODE_PRIVATE);
        prefs.edit().putInt(PRIVACY_POLICY_EEA_VERSION, n).commit();
    }

    public static void setRegId(Context context, String regid) {
        SharedPreferences prefs = context.getSharedPreferences(REGID, Context.MODE_PRIVATE);
        prefs.edit().putString(REGID, regid).commit();
    }

    /**
     * As in setPlaybackMethod, a missing preferences object skips the write, and a null uuid
     * removes the stored one.
     */
    public static void setUuid(Context context, String uuid) {
        SharedPreferences prefs = context.getSharedPreferences(UUID, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        prefs.edit().putString(UUID, uuid).commit();
    }

    /**
     * A null version removes the stored entry, after which getVersionRelease returns null.
     */
    public static void setVersionRelease(Context context, String version) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_RELEASE, Context.MODE_PRIVATE);
        prefs.edit().putString(VERSION_RELEASE, version).commit();
    }
}
