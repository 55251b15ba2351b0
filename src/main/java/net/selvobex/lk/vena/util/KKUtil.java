/*
 * Static helpers that derive and cache a device identifier, build a country-code record from the
 * current locale, check a mobile-number pattern, and store one crash report. getUUID keeps its
 * result in AuthInfo: it hashes the Android ID and serial with MD5 when either is usable, and
 * otherwise falls back to generateUUID, which keeps a hashed random UUID in KKPreference under a
 * key per game id. The crash helpers share the single ACache key held in CrashSave.
 */
package net.selvobex.lk.vena.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.funds.util.ACache;
import net.selvobex.lk.vena.funds.util.KKPreference;
import net.selvobex.lk.vena.funds.util.MD5Util;
import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.util.country_code.CountryCodingV2;
import net.selvobex.lk.vena.util.country_code.JCountryUtils;

public class KKUtil {
    /**
     * Matches exactly 11 digits: a leading 1, a second digit from 3 to 9, then eight more;
     * "13812345678" passes, while "12812345678" and the 10-digit "1381234567" fail.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    /**
     * Computes an identifier only while AuthInfo holds an empty one; once set, later calls return
     * the stored value and skip the device lookups.
     */
    public static String getUUID(Context context) {
        String uuid;
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {
            String serial = Build.SERIAL;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder sb = new StringBuilder();
            // The Android ID is skipped when empty or equal to NORMAL_ANDROID_ID, and the serial
            // when empty or "unknown"; the kept parts are joined before hashing, so ID "abc" with
            // serial "X1" hashes "abcX1".
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                sb.append(androidId);
            }
            if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
                sb.append(serial);
            }
            // Falls back only when both sources were rejected.
            if (TextUtils.isEmpty(sb.toString())) {
                uuid = generateUUID();
            } else {
                uuid = MD5Util.toMd5(sb.toString());
            }
            AuthInfo.setUuid(uuid);
        } else {
            uuid = AuthInfo.getUuid();
        }
        return uuid;
    }

    /**
     * The key is UUID_FILE_NAME plus the game id, so each game id gets its own value; the first
     * call hashes a random UUID and stores it, and later calls reread it.
     */
    private static String generateUUID() {
        String uuidStr;
        String keyName = UUID_FILE_NAME + "-" + LKAccording.getConfigurator().getGameId();
        if (TextUtils.isEmpty(KKPreference.getInstance().getCustomAppProfile(keyName))) {
            uuidStr = MD5Util.toMd5(UUID.randomUUID().toString());
            KKPreference.getInstance().addCustomAppProfile(keyName, uuidStr);
        } else {
            uuidStr = KKPreference.getInstance().getCustomAppProfile(keyName);
        }
        return uuidStr;
    }

    public static final String CHAR_TYPE = "utf-8";
    public static final String CrashSave = "WuYiUtil_CrashSave";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";

    public static CountryCodingV2 createCurrentCountryCode() {
        Locale locale = LKAccording.INSTANCE.local();
        LogUtils.dTag("createCurrentCountryCode", locale.getCountry());
        String dialingCode = JCountryUtils.getCountryCodeByLanguage(locale);
        String areaName = locale.getDisplayCountry(LKAccording.INSTANCE.local());
        String displayCountry = locale.getDisplayCountry(Locale.US);
        // A null dialing code becomes "". areaName is the country name in the locale's own
        // language, and displayCountry is the same name in US English.
        return new CountryCodingV2(dialingCode == null ? "" : dialingCode, locale.getCountry(), displayCountry, areaName, "", "", null);
    }

    /**
     * The pattern is compiled on every call, and a null mobile throws from Pattern.matcher.
     */
    public static boolean checkMobile(String mobile) {
        Pattern p = Pattern.compile(CHECK_MOBILE);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * Each call overwrites the previous report, because both methods share the single CrashSave
     * key.
     */
    public static void saveCrash(String crashInfo) {
        ACache.get().put(CrashSave, crashInfo);
    }

    public static String getCrashInfo() {
        return ACache.get().getAsString(CrashSave);
    }
}
