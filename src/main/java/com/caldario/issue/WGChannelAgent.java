/*
 * Base class for a channel agent. A subclass named by the "cname" config entry is loaded by
 * reflection as one shared instance, with DefaultWGChannelAgent as the fallback, and registered
 * with ActManager so it receives activity callbacks such as key presses. Subclasses implement
 * initialize, login, logout and pay, and report results through the protected trigger methods.
 * Those methods forward to the single WGChannelListener given to setEventListener and do nothing
 * while none is set. Native code sends JSON text to reserve, which routes it by "y_type" to
 * overridable hooks or back out as reserve events.
 */
package com.caldario.issue;

import android.util.Log;
import android.view.KeyEvent;

import com.caldario.and.ActManager;
import com.caldario.and.DefaultActListener;
import com.caldario.and.WebViewerOnGame;
import com.caldario.u3d.Spatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理父类
 *
 */

public abstract class WGChannelAgent extends DefaultActListener {
    /**
     * 获取代理实例
     *
     * @return 实例
     */
    public static WGChannelAgent getInstance() {
        // Only the first call builds the instance. Any failure while reading the config or loading
        // the class lands in the catch, leaves instance null and lets the default be created
        // below; this includes a missing entry or a class that is not a WGChannelAgent.
        if (instance == null) {
            try {
                String className = CfgHelper.getConfig("cname");
                if (className.length() > 0) {
                    Class clazz = Class.forName(className);
                    if (clazz != null) {
                        Log.i("WGChannelAgent", "Create the WGChannelAgent:" + className);
                        // newInstance needs an accessible no-argument constructor in the named
                        // class.
                        instance = (WGChannelAgent) clazz.newInstance();
                    }
                }
            } catch (Exception ex) {
                Log.e("WGChannelAgent", ex.getMessage());
            }

            if (instance == null) {
                Log.i("WGChannelAgent", "Can not find the agent_class, create the default.");
                instance = new DefaultWGChannelAgent();
            }

            // Reached only when the instance was just built, so the agent is registered once.
            ActManager.registerListener(instance);
        }

        return instance;
    }

    public final void ShowSplash() {
        // Posted to the UI thread, so the splash may appear after this returns, whereas
        // DeleteSplash runs on the calling thread.
        ActManager.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Spatter.getInstance().ShowSplash(null);
            }
        });
    }

    public final void DeleteSplash() {
        Spatter.getInstance().DeleteSplash();
    }

    public final String getChannelID() {
        //平台信息, 由CfgHelper获取
        return CfgHelper.getChannelID();
    }

    public final String getAgentID() {
        //平台信息, 由CfgHelper获取
        return CfgHelper.getAgentID();
    }

    //Retrieve the channel init url.
    public String getInitUrl() {
        return CfgHelper.getChannelInitUrl();
    }
	
	//Retrieve init data.
	public String getInitData() {
		return CfgHelper.getInitData();
	}

    //Out log flag. Default is "0".
    public String getOutLog() {
        // Example: a missing or "" entry gives "0", and any other text such as "1" is returned
        // unchanged.
        String out = CfgHelper.getConfig("lg");
        if (out == null || out.equals("")) {
            out = "0";
        }
        return out;
    }

    /**
     * 初始化（原生代码）
     */
    public abstract void initialize();

    /**
     * 登录（原生代码）
     */
    public abstract void login(String args);

    /**
     * 注销（原生代码）
     */
    public abstract void logout(String args);

    /**
     * 支付（原生代码）
     */
    public abstract void pay(String payId, String thirdPayId, String payInfo, double money);

    /**
     * 退出（平台代码）
     */
    public void onExit() {
        //直接触发退出事件
        triggerExitEvent();
    }

    /**
     * 是否已绑定手机，返回 "true" 或 "false"，默认 "false"
     *
     */
    public String isBindPhone() {
        // Default answer; reserve only replies when an override returns exactly "true" or "false".
        return "false";
    }

    public void bindPhone() {
    }

    public void triggerReserveIsBindPhone(boolean status) {
        JSONObject data = new JSONObject();
        try {
            data.put("y_type", "y_isBindPhone");
            data.put("y_status", status);
            // For status true the listener receives {"y_type":"y_isBindPhone","y_status":true};
            // with no listener set the event is dropped.
            triggerReserveEvent(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键登录绑定手机结果，通过预留接口回调 y_type=y_onBindPhone, y_status=是否成功
     */
    public void triggerReserveBindPhoneResult(boolean status) {
        JSONObject data = new JSONObject();
        try {
            data.put("y_type", "y_onBindPhone");
            data.put("y_status", status);
            triggerReserveEvent(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 预留接口：提供给原生代码调用的入口, 业务类型 y_type y_initCallback 游戏初始化回调 y_loginCallback 平台登录回调
     * y_onKef 用户点击客服 y_onBindPhone 绑定手机 y_isBindPhone 查询是否绑定手机，其他类型交给 reserveCallback
     */

    public final void reserve(final String info) {
        // A JSONException skips the routing and hands the raw text to reserveCallback. It comes
        // from text that is not a JSON object, or from a handled type whose "data" string is
        // missing. Valid JSON with no "y_type" does nothing.
        try {
            JSONObject reserve = new JSONObject(info);
            if (reserve.has("y_type")) {
                final String type = reserve.getString("y_type");
                switch (type) {
                    case "y_initCallback": {
                        // Stored so that a later getInitData returns it.
                        CfgHelper.setInitData(reserve.getString("data"));
                        break;
                    }

                    case "y_loginCallback": {
                        loginCallback(reserve.getString("data"));
                        break;
                    }

                    case "y_onKef": {
                        // When "data" is present both overloads run, the no-argument one first.
                        customerService();
                        if (reserve.has("data")) {
                            customerService(reserve.getString("data"));
                        }
                        break;
                    }
                    case "y_onBindPhone": {
                        bindPhone();
                        break;
                    }
                    case "y_isBindPhone": {
                        String bindState = isBindPhone();
                        // Example: "true" gives triggerReserveIsBindPhone(true); any value other
                        // than the two exact strings sends no reply.
                        if (bindState.equals("false") || bindState.equals("true")) {
                            triggerReserveIsBindPhone(!bindState.equals("false"));
                        }
                        break;
                    }
                    default:
                        // Unknown types pass on the whole original text, not only its "data".
                        reserveCallback(info);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reserveCallback(info);
        }
    }

    /**
     * 触发预留接口回调的方法 WGChannelListener.onReserve()
     */
    protected final void triggerReserveEvent(String info) {
        if ((info != null) && (eventListener != null)) {
            eventListener.onReserve(info);
        }
    }

    /**
     * 触发初始化完成事件
     *
     * @param success 是否成功完成
     */
    protected final void triggerInitializedEvent(boolean success) {
        if (eventListener != null) {
            eventListener.onInitialized(success);
        }
        //Close the splash wnd.
        DeleteSplash();
    }

    /**
     * 触发登录事件
     *
     * @param args 登录参数
     */
    protected final void triggerLoginEvent(String args) {
        if ((args != null) && (eventListener != null)) {
            eventListener.onLogin(args);
        }
    }

    /**
     * 触发注销事件
     */
    protected final void triggerLogoutEvent() {
        if (eventListener != null) {
            eventListener.onLogout();
        }
    }

    /**
     * 触发支付事件
     *
     * @param success 是否支付成功
     * @param payId   订单ID
     * @param cbInfo  附加信息
     */
    protected final void triggerPayEvent(boolean success, String payId, String thirdPayId, JSONObject cbInfo) {
        if (eventListener != null) {
            // A null cbInfo is replaced, but a given one is changed in place, so the caller's
            // object gains the two keys. A null payId or thirdPayId removes that key instead of
            // storing it. Example: payId "A1" and thirdPayId "P9" with no cbInfo give
            // {"y_sOID":"A1","y_productID":"P9"}.
            if (cbInfo == null) {
                cbInfo = new JSONObject();
            }
            try {
                cbInfo.put("y_sOID", payId);
                cbInfo.put("y_productID", thirdPayId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventListener.onPayCallback(success, cbInfo.toString());
        }
    }

    /**
     * 触发退出事件
     */
    protected final void triggerExitEvent() {
        if (eventListener != null) {
            eventListener.onExit();
        }
    }

    /**
     * 上报角色信息
     */
    public void reportCreateRole(String args) {
    }

    /**
     * These report hooks do nothing here; a subclass overrides the ones its channel uses.
     */
    public void reportLoginRole(String args) {
    }

    public void reportLevelUp(String args) {
    }

    public void reportEnterZone(String args) {
    }

    public void reportLogoutRole(String args) {
    }

    public void reportCustomEvent(String args, int count) {
    }

    /**
     * 预留接口实现回调
     */
    public void reserveCallback(final String info) {
    }

    /**
     * 登录回调
     */
    public void loginCallback(final String info) {
    }

    /**
     * 联系客服
     */
    public void customerService() {
    }

    public void customerService(final String info) {
    }

    public void gameCommunity(final String data) {
    }

    /**
     * 设置事件接口监听器
     */
    public void setEventListener(WGChannelListener listener) {
        // Null turns every trigger method into a no-op. The listener belongs to this object, so it
        // must be set on the instance returned by getInstance.
        eventListener = listener;
    }

    	/**
	 * key response
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leads to onExit only while WebViewerOnGame has no viewer open. Both paths
		// return false, so the key is never reported as consumed here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!WebViewerOnGame.isopen)) {
			this.onExit();
			return false;
		}
		return false;
	}
	
    /**
     * 单例对象
     */
    private static WGChannelAgent instance;

    /**
     * 事件接口监听器
     */
    private WGChannelListener eventListener;
}
