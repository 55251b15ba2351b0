/*
 * Result callbacks from the channel to the game; pay reports success plus info text.
 */
package com.caldario.issue;

/**
 * 渠道事件监听，由游戏实现
 */
public interface WGChannelListener {
    void onInitialized(boolean success);

    void onLogin(String args);

    void onLogout();

    void onPayCallback(boolean success, String info);

    void onExit();

    void onReserve(String info);
}
