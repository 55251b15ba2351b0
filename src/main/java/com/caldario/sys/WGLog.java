package com.caldario.sys;

import android.util.Log;

import com.caldario.issue.CfgHelper;

import java.util.regex.Pattern;

/**
 * Log实现类
 * */
public class WGLog {

    /**
     * A message prints when LEVEL is at or below its own level. For example, LEVEL 2 prints only
     * warning and error, and 4 or above prints nothing.
     */
    private static int LEVEL = 1;

    public static void initLogLevel() {
        // A missing or blank "LogLev" keeps the default 1, and a value that is not a whole number
        // in int range is ignored.
        String logLevel = CfgHelper.getConfig("LogLev");
        if ((logLevel == null) || ("".equals(logLevel.trim())) ) {
            return ;
        }
        if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(logLevel).matches()) {
            try {
                setLogLevel(Integer.valueOf(logLevel));
            } catch (NumberFormatException e) {
            }
        }
    }

    //logcat输出log
    //0,Debug
    //1,Information
    //2,Warning
    //3,Error
    public static void debug(String tag, String msg) {
        if (LEVEL <= 0) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (LEVEL <= 1) {
            Log.i(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (LEVEL <= 2) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (LEVEL <= 3) {
            Log.e(tag, msg);
        }
    }

    /**
     * 获取日志等级
     * */
    public static int getLogLevel() {
        return LEVEL;
    }

    /**
     *
     * 设置日志等级
     *
     * 不设置默认为 1 (Information)
     *
     * 等级0~3代表D、I、W、E, 大于3等同于关闭日志
     *
     * */
    public static void setLogLevel(int level) {
        LEVEL = level;
    }

}
