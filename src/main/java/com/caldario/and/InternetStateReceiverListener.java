package com.caldario.and;

public interface InternetStateReceiverListener {
    /**
     * @param code    当前网络类型(ConnectivityManager.TYPE_*)，无网络时为 -1
     * @param message 网络类型名称，无网络时为 "NONE"
     */
    void onComplete(int code, String message);
}
