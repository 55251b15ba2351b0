/*
 * Reads channel settings from a properties file in the app's assets. load fills the shared
 * Properties once, under the class lock, on the first call of any getter or of setInitData. If
 * opening or parsing fails, the error is logged and the object is kept with whatever keys were
 * read, so later calls never retry and missing keys give null.
 */
package com.caldario.issue;

import android.util.Log;

import com.caldario.and.ActManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * 渠道配置，读取 assets/wg_config.properties
 */
public final class CfgHelper {

    private static final String CONFIG_FILE = "wg_config.properties";
    private static Properties config;

    private static synchronized Properties load() {
        if (config == null) {
            config = new Properties();
            try (InputStream is = ActManager.getContext().getAssets().open(CONFIG_FILE)) {
                config.load(is);
            } catch (Exception e) {
                Log.e("CfgHelper", "load " + CONFIG_FILE + " failed: " + e);
            }
        }
        return config;
    }

    /**
     * @return 配置值，不存在时为 null
     */
    public static String getConfig(String key) {
        return load().getProperty(key);
    }

    public static String getChannelID() {
        return getConfig("channelId");
    }

    public static String getAgentID() {
        return getConfig("agentId");
    }

    public static String getChannelInitUrl() {
        return getConfig("initUrl");
    }

    public static String getInitData() {
        return getConfig("initData");
    }

    public static void setInitData(String data) {
        // The value is kept only in the loaded Properties, for this process.
        load().setProperty("initData", data);
    }
}
