/*
 * Holds one static flag, false until other code sets it.
 */
package com.caldario.and;

/**
 * 游戏内网页浏览器状态：打开时返回键不请求退出
 */
public final class WebViewerOnGame {
    public static boolean isopen = false;
}
