package com.caldario.issue;

import com.caldario.and.ActManager;

import net.selvobex.lk.vena.hook.LKAccording;

/**
 * 默认渠道代理
 */
public class DefaultWGChannelAgent extends WGChannelAgent {

    @Override
    public void initialize() {
        triggerInitializedEvent(true);
    }

    @Override
    public void login(String args) {
    }

    @Override
    public void logout(String args) {
    }

    @Override
    public void pay(String payId, String thirdPayId, String payInfo, double money) {
    }

    @Override
    public void customerService() {
        LKAccording.userEvent().enterServiceCenter(ActManager.getActivity());
    }
}
