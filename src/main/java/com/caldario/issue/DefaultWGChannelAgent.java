package com.caldario.issue;

import com.caldario.and.ActManager;

import net.selvobex.lk.vena.goods_deal.proxy.GoodsDealListener;
import net.selvobex.lk.vena.hook.LKAccording;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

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
    public void pay(final String payId, final String thirdPayId, String payInfo, double money) {
        LKAccording.onPaying().onPlayingParam(new GoodsDealListener() {
            @Override
            public void success(String msg) {
                JSONObject info = null;
                try {
                    info = new JSONObject(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                triggerPayEvent(true, payId, thirdPayId, info);
            }

            @Override
            public void error() {
                triggerPayEvent(false, payId, thirdPayId, null);
            }
        }).toPay(ActManager.getActivity(), payId, thirdPayId, String.format(Locale.US, "%.2f", money), payInfo);
    }

    @Override
    public void customerService() {
        LKAccording.userEvent().enterServiceCenter(ActManager.getActivity());
    }
}
