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
        // A logout the user makes inside the SDK is reported to the game too.
        LKAccording.userEvent().setUserLoginExit(this::triggerLogoutEvent);
        LKAccording.userEvent().onLogin(ActManager.getActivity(), userJson -> {
            triggerLoginEvent(userJson);
            LKAccording.updateEvent().onCheck(ActManager.getActivity());
        });
    }

    @Override
    public void logout(String args) {
        LKAccording.userEvent().onExitLogin(ActManager.getActivity());
        triggerLogoutEvent();
    }

    @Override
    public void pay(String payId, String thirdPayId, String payInfo, double money) {
    }
}
