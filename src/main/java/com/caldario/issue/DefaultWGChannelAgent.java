/*
 * Forwards the game's channel calls to the LKAccording SDK and turns its answers into the
 * trigger*Event calls of WGChannelAgent. Each method takes the current activity from
 * ActManager.getActivity() when it runs. The four role reports share reportRole, which copies the
 * fields present in a JSON string onto the SDK's role object; only the create-role report also
 * sends an analytics event.
 */
package com.caldario.issue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.caldario.and.ActManager;
import com.example.game.network.fuel_helper.fuel_context.FuelGlobals;
import com.example.litepal.AppGlobals;

import net.selvobex.lk.vena.charts.GamePartDelegate;
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid;
import net.selvobex.lk.vena.goods_deal.proxy.GoodsDealListener;
import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.stats_request.KKThreadProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 默认渠道代理
 */
public class DefaultWGChannelAgent extends WGChannelAgent {

    /**
     * Starts the SDK on the UI thread, its context holders filled first; a start that throws
     * reports false.
     */
    @Override
    public void initialize() {
        Activity activity = ActManager.getActivity();
        activity.runOnUiThread(() -> {
            try {
                Application app = activity.getApplication();
                AppGlobals.setApplication(app);
                Utils.init(app);
                FuelGlobals.getInstance().setContext(app);
                LKAccording.init();
                LKAccording.INSTANCE.initvs(app);
                KKThreadProxy.getGameApi(activity);
                triggerInitializedEvent(true);
            } catch (Exception e) {
                Log.e("DefaultWGChannelAgent", "SDK start failed", e);
                triggerInitializedEvent(false);
            }
        });
    }

    @Override
    public void login(String args) {
        // A logout the user makes inside the SDK is reported to the game too.
        LKAccording.userEvent().setUserLoginExit(this::triggerLogoutEvent);
        // userJson reaches the game unchanged, and only after that is updateEvent().onCheck
        // called, once per login answer.
        LKAccording.userEvent().onLogin(ActManager.getActivity(), userJson -> {
            triggerLoginEvent(userJson);
            LKAccording.updateEvent().onCheck(ActManager.getActivity());
        });
    }

    @Override
    public void logout(String args) {
        // The game hears of the logout as soon as onExitLogin returns, without waiting for an SDK
        // answer.
        LKAccording.userEvent().onExitLogin(ActManager.getActivity());
        triggerLogoutEvent();
    }

    @Override
    public void pay(final String payId, final String thirdPayId, String payInfo, double money) {
        // The listener is set before toPay, and both outcomes echo payId and thirdPayId back to
        // the game. Locale.US fixes the decimal point and %.2f rounds to cents, so a money of 6 is
        // sent as "6.00" and 9.999 as "10.00".
        LKAccording.onPaying().onPlayingParam(new GoodsDealListener() {
            @Override
            public void success(String msg) {
                JSONObject info = null;
                // A success message that is not JSON still reports success, with null info.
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

    @Override
    public void reportCreateRole(String args) {
        reportRole(args);
        // Runs after the role fields are set, whether or not args parsed as JSON.
        AnalyticsEventAid.getInstance().createRoleEvent();
    }

    @Override
    public void reportLoginRole(String args) {
        reportRole(args);
    }

    @Override
    public void reportLevelUp(String args) {
        reportRole(args);
    }

    @Override
    public void reportEnterZone(String args) {
        reportRole(args);
    }

    /**
     * The role as JSON with the SDK's role fields: server, level, rolename, role_id; absent ones
     * keep their value.
     */
    private void reportRole(String args) {
        try {
            JSONObject role = new JSONObject(args);
            GamePartDelegate part = LKAccording.onGameRole();
            // getString turns a number into text, so {"server":"s1","level":12} sets server "s1"
            // and level "12" and leaves rolename and role_id as they were.
            if (role.has("server")) part.roleInfoServer(role.getString("server"));
            if (role.has("level")) part.roleInfoLevel(role.getString("level"));
            if (role.has("rolename")) part.roleInfoRoleName(role.getString("rolename"));
            if (role.has("role_id")) part.roleInfoGid(role.getString("role_id"));
        } catch (JSONException e) {
            Log.e("DefaultWGChannelAgent", "role report is not JSON: " + args);
        }
    }
}
