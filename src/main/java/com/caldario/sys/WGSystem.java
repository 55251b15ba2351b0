/*
 * Gathers app identity, device identifiers and a root check for the rest of the SDK through one
 * lazily created instance. The constructor runs on the first getInstance and needs ActManager to
 * already hold a context; it requests the OAID and fills the public app fields. The telephony
 * getters share a cache: the first call that finds READ_PHONE_STATE granted reads every identifier
 * once, and later calls return the cached values. Failures are logged through WGLog and replaced
 * by fallback values rather than thrown.
 */
package com.caldario.sys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.caldario.and.ActManager;
import com.caldario.oaid.DeviceID;
import com.caldario.oaid.IGetter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * 系统辅助类
 * */
public class WGSystem {

    private static WGSystem instance;
    private final static String tag = "WGSystem";

    // Whether the value is empty or a placeholder id.
    static boolean isEmptyOrPlaceholder(String value) {
        // The comparison is exact and case-sensitive, so "Unknown" or " null " with spaces (the
        // latter not blank) count as real values.
        return value == null || value.trim().length() == 0 || value.equals("unknown") || value.equals("null")
                || value.equals("00000000000000");
    }

    private WGSystem() {
        // GetOaid runs first and resets devOaid; the OAID itself is stored only when DeviceID
        // calls back.
        GetOaid(ActManager.getContext());
        appName = GetAppName(ActManager.getContext());
        bundleId = GetBundleId(ActManager.getContext());
        appVersionName = GetAppVersionName(ActManager.getContext());
        appVersionCode = GetAppVersionCode(ActManager.getContext());
        // GetAppVersion reads the package info again rather than reusing the two fields set just
        // above.
        appVersion = GetAppVersion(ActManager.getContext());
    }

    public static WGSystem getInstance() {
        // Built on the first call; later calls return the same object.
        if (instance == null) {
            instance = new WGSystem();
        }
        return instance;
    }

    private final static String[] ROOT_FILES = {"/su", "/su/bin/su", "/sbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/data/local/su", "/system/xbin/su", "/system/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/system/bin/cufsdosck", "/system/xbin/cufsdosck", "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr", "/system/bin/cufaevdd", "/system/xbin/cufaevdd", "/system/bin/conbb",
            "/system/xbin/conbb"
    };

    public boolean isRoot() {
        boolean status = false;
        // Stops at the first listed path that exists. A true result means only that one of these
        // files is present.
        for (String file : ROOT_FILES) {
            if (new File(file).exists()) {
                status = true;
                break;
            }
        }
        return status;
    }

    public String GetAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // Any exception from the label lookup leaves the name as empty text.
            appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));

        } catch (Exception e) {
            WGLog.error(tag, "GetAppName Exception");
            WGLog.warning(tag, "Exception Track: " + e);
        }
        return appName;
    }

    private String GetBundleId(Context context) {
        String bundleId = null;
        try {
            bundleId = context.getPackageName();
        } catch (Exception e) {
            WGLog.error(tag, "GetBundleId Exception");
            WGLog.warning(tag, "Exception Track: " + e);
        }
        // Null is turned into empty text, so callers never get null here.
        return bundleId == null ? "" : bundleId;
    }

    private String GetAppVersionName(Context context) {
        String versionName = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // Any failure, including the package not being found, leaves the name null, and it is
            // returned as "unknown".
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            WGLog.error(tag, "GetAppVersionName Exception");
            WGLog.warning(tag, "Exception Track: " + e);
        }
        return versionName == null ? "unknown" : versionName;
    }

    private int GetAppVersionCode(Context context) {
        int versionCode = 0;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            WGLog.error(tag, "GetAppVersionCode Exception");
            WGLog.warning(tag, "Exception Track: " + e);
        }

        // 0 here means the lookup failed.
        return versionCode;
    }

    private void GetOaid(Context context) {
        // Replaces the field's initial "unknown" with empty text. It changes again only if
        // onOAIDGetComplete runs, and an error callback leaves it empty.
        devOaid = "";
        try {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    // Writes the shared field from the callback, on whatever thread DeviceID uses
                    // for it.
                    devOaid = result;
                    WGLog.info(tag, "OAID     " + devOaid);
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    WGLog.error(tag, "onOAIDGetError     " + error);

                }
            });

        } catch (Exception e) {
            WGLog.error(tag, "GetOaid Exception");
            WGLog.warning(tag, "Exception Track: " + e);
        }
    }

    /**
     * 自定义应用版本号
     *
     * @param context
     * @return versionName(versionCode)
     */

    public String GetAppVersion(Context context) {
        // Example: name "1.2.0" and code 12 give "1.2.0(12)"; if both lookups fail the result is
        // "unknown(0)". The number is formatted with the device's default locale.
        return String.format(Locale.getDefault(), "%s(%d)", GetAppVersionName(context), GetAppVersionCode(context));
    }

    /**
     * 获取手机安装应用列表
     *
     * @param context 应用上下文
     * @param appList 应用列表
     * @return 应用数量
     */
    public int GetAppList(Context context, List<String> appList) {
        // Entries are appended without clearing the list, and the returned count is the list's
        // full size. So a list already holding 2 entries plus 3 found activities gives 5. -1 means
        // no PackageManager, a null list or a failed query.
        final PackageManager pm = context.getPackageManager();

        if (pm == null) {
            WGLog.error(tag, "get PackageManager is null");
            return -1;
        }

        if (appList == null) return -1;

        // Launcher activities of the installed apps.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            final List<ResolveInfo> reInfos = pm.queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < reInfos.size(); ++i) {
                // Adds one entry per launcher activity, so a package with two launcher activities
                // is added twice.
                String packageName = reInfos.get(i).activityInfo.packageName;
                appList.add(packageName);
            }

            WGLog.info(tag, "list size:" + appList.size());

            return appList.size();
        } catch (Exception e) {
            WGLog.error(tag, "get ResolveInfo is null");
            return -1;
        }
    }

    //包含设备权限标志
    private int devicePermissions = 0;
    //相关设备信息（权限获取足够后， 缓存设备信息， 用于重复使用）
    private String gLine1Number = "";
    /**
     * The cached identifiers hold whatever each getter returned at fill time, null included, and
     * are not refreshed afterwards.
     */
    private String gImei1 = "";
    private String gImei2 = "";
    private String gMeid = "";
    private String gIMSI = "";
    private String gICCID = "";

    private TelephonyManager GetTelephonyManager(Context context) {
        TelephonyManager telephonyManager = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The runtime check runs only on API 23 and later; older versions return the
                // service unchecked. A denial returns null and leaves the cache unfilled, so the
                // next call tries again.
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    WGLog.warning(tag, "TelephonyManager, Permission Denied. ");
                    return null;
                }
            }

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        } catch (Exception e) {
            return null;
        }

        if (telephonyManager != null) {
            // devicePermissions is 0 before the fill, 1 during it and 2 after. Each getter called
            // below calls back into this method. The value 1 stops them from starting the fill
            // again, and since it is not yet 2 each one reads live. Once it is 2 the getters only
            // return cached fields, even if the permission is later revoked.
            if (devicePermissions == 0) {
                // Cache the device info when permission allow.
                devicePermissions = 1;
                gLine1Number = GetLine1Number(context);
                gImei1 = GetImeiN(context, 0);
                gImei2 = GetImeiN(context, 1);
                gMeid = GetMeid(context);
                gIMSI = GetIMSI(context);
                // No getter reads this one; it is fixed to "unknown".
                gICCID = "unknown";
                devicePermissions = 2;
            }
        }

        return telephonyManager;
    }

    /**
     * 获取设备序列号
     *
     * @param context
     * @param index   {0:获取第一张SIM卡的IMIE号; 1:获取第二张SIM卡的IMIE号}
     * @return
     */
    public String GetImeiN(Context context, int index) {
        // Called first so that a first call with permission fills the cache; the check below then
        // returns the cached value.
        TelephonyManager telephonyManager = GetTelephonyManager(context);
        String deviceId = "unknown";

        // Has cached or given unknown, directly return.
        if (devicePermissions == 2) {
            // Any index other than 1 returns the first slot's id.
            return index==1 ? gImei2 : gImei1;
        }

        // Permission denied.
        if (telephonyManager == null) {
            return deviceId;
        }

        try {
            if (index == 1) {
                Class clazz = telephonyManager.getClass();
                // Looked up by reflection, so a device without getDeviceId(int) ends in the catch
                // and keeps "unknown".
                Method method = clazz.getMethod("getDeviceId", int.class);
                deviceId = (String) method.invoke(telephonyManager, index);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Method method = telephonyManager.getClass().getMethod("getImei", int.class);
                    // Passes slot 0 whatever index was given, since only index 1 takes the other
                    // branch.
                    deviceId = (String) method.invoke(telephonyManager, 0);
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            WGLog.error(tag, String.format("GetImeiN %d, failed, %s ", index, e.toString()));
        }

        return deviceId;
    }

    /**
     * 获取设备序列号
     *
     * @param context
     * @return
     */
    public String GetMeid(Context context) {
        TelephonyManager telephonyManager = GetTelephonyManager(context);
        String deviceId = "unknown";

        // Has cached or given unknown, directly return.
        if (devicePermissions == 2) {
            return gMeid;
        }

        // Permission denied.
        if (telephonyManager == null) {
            return deviceId;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = telephonyManager.getMeid();
            } else {
                try {
                    Class clazz = Class.forName("android.os.SystemProperties");
                    Method method = clazz.getMethod("get", String.class, String.class);
                    // Below API 26 the MEID is read from a system property through reflection, and
                    // an empty result counts as missing.
                    deviceId = (String) method.invoke(null, "ril.cdma.meid", "");
                    if (!TextUtils.isEmpty(deviceId)) {
                        return deviceId;
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
                    e.printStackTrace();
                    WGLog.error(tag, String.format("GetMeid, failed , %s", e.getMessage()));
                }
                // Reached when the property was empty or the reflection failed.
                deviceId = "unknown";
            }
        } catch (Exception e) {
            WGLog.error(tag, String.format("GetMeid failed, %s ", e.toString()));
        }

        return deviceId;
    }


    /**
     * 获取设备IMSI号
     *
     * @param context
     * @return
     */
    public String GetIMSI(Context context) {
        TelephonyManager telephonyManager = GetTelephonyManager(context);
        String IMSI = "unknown";

        // Has cached or given unknown, directly return.
        if (devicePermissions == 2) {
            return gIMSI;
        }

        // Permission denied.
        if (telephonyManager == null) {
            return IMSI;
        }

        try {
            // The API result is returned as is; only an exception keeps "unknown".
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            WGLog.error(tag, String.format("GetIMSI failed, %s ", e.toString()));
        }

        return IMSI;
    }

    /**
     * 获取本机号码
     *
     * @param context
     * @return
     */
    public String GetLine1Number(Context context) {
        TelephonyManager telephonyManager = GetTelephonyManager(context);
        String phoneNumber = "unknown";

        // Has cached or given unknown, directly return.
        if (devicePermissions == 2) {
            return gLine1Number;
        }

        // Permission denied.
        if (telephonyManager == null) {
            return phoneNumber;
        }

        try {
            // Same rule as GetIMSI: an exception keeps "unknown", otherwise the API result is
            // returned unchanged.
            phoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
            // Keep "unknown" on failure.
        }

        return phoneNumber;
    }

    /**
     * Set once in the constructor. On failure appName and bundleId are empty, appVersionName is
     * "unknown" and appVersionCode is 0.
     */
    public String appName = "";
    public String bundleId = "";
    public String appVersionName = "";
    public int appVersionCode = 0;
    public String appVersion = "";
    /**
     * The constructor overwrites this with empty text, so "unknown" is not seen once getInstance
     * returns.
     */
    public String devOaid = "unknown";
}
