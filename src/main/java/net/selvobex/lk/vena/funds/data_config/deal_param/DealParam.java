/*
 * Holds the parameters of one payment order and turns them into JSON or a flat string map, using
 * the @SerializedName names as keys. Four fields are fixed at construction and have no setters:
 * the app name, the package name as desc, and "android" as both type and source. Of the other
 * fields, only the pay type can change after construction. The Google Pay query flag is not a
 * field: both of its accessors delegate to the GooglePayHolder singleton, so all instances share
 * it and it never appears in the JSON.
 */
package net.selvobex.lk.vena.funds.data_config.deal_param;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.selvobex.lk.vena.funds.util.LuContext;

public class DealParam implements Serializable {

    public static final String TAG = "DealParam";

    @SerializedName("changeid")
    private String mPayId;

    @SerializedName("order")
    private String mOrder;

    @SerializedName("pay")
    private String mPayType;

    @SerializedName("money")
    private String mMoney;

    @SerializedName("level")
    private String mLevel;

    @SerializedName("rolename")
    private String mRoleName;

    @SerializedName("role_id")
    private String mRoleId;

    @SerializedName("server")
    private String mServer;

    @SerializedName("info")
    private String mInfo;

    @SerializedName("ext")
    private String mExt;

    @SerializedName("extV2")
    private String mExtV2;

    @SerializedName("uid")
    private String mUId;

    @SerializedName("token")
    private String mToken;

    @SerializedName("appname")
    private final String mAppName;

    @SerializedName("type")
    private final String mType;

    @SerializedName("desc")
    private final String mDesc;

    @SerializedName("source")
    private final String mSource;

    /**
     * Serialized as a JSON boolean; toMap turns it into the string "true" or "false".
     */
    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory;

    /**
     * Every caller-settable string starts as an empty string, so an instance built this way
     * serializes each of those keys with an empty value and none of them reads back as null.
     */
    public DealParam() {
        mPayId = "";
        mOrder = "";
        mPayType = "";
        mMoney = "";
        mLevel = "";
        mRoleName = "";
        mRoleId = "";
        mServer = "";
        mInfo = "";
        mExt = "";
        mExtV2 = "";
        mUId = "";
        mToken = "";
        mAppName = AppUtils.getAppName();
        mType = "android";
        mDesc = LuContext.getContext().getPackageName();
        mSource = "android";
        mOnlyQueryHistory = false;
    }

    /**
     * Values are stored as given, nulls included. getExt, getPayType, getToken and getUId return
     * them unguarded, while the other string getters map null to "". For example, passing null for
     * both ext and extV2 makes getExt() return null but getExtV2() return "".
     */
    public DealParam(String payId, String order, String payType, String money, String level, String roleName, String roleId, String info, String ext, String extV2, String server, String uid, String token, boolean onlyQueryHistory) {
        mAppName = AppUtils.getAppName();
        mType = "android";
        mDesc = LuContext.getContext().getPackageName();
        mSource = "android";
        mPayId = payId;
        mOrder = order;
        mPayType = payType;
        mMoney = money;
        mLevel = level;
        mRoleName = roleName;
        mRoleId = roleId;
        mInfo = info;
        mExtV2 = extV2;
        mServer = server;
        mExt = ext;
        mUId = uid;
        mToken = token;
        mOnlyQueryHistory = onlyQueryHistory;
    }

    /**
     * Gson reads the fields by reflection, so the current values, fixed ones included, appear
     * under their serialized names.
     */
    public String orderInfo() {
        // 转化为JSON字符串
        return GsonUtils.toJson(this);
    }

    public Map<String, String> toMap() {
        return toMap(orderInfo());
    }

    /**
     * Round-trips the JSON through Gson as Map<String,String>. Any parse failure is printed and
     * leaves the map empty instead of throwing, so callers always get a non-null map.
     */
    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            Map<String, String> jsonMap = GsonUtils.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            map.putAll(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    public void toQueryGooglePayOder(boolean toQuery) {
        GooglePayHolder.getInstance().setToQueryGooglePayOrder(toQuery);
    }

    public boolean getToQueryGooglePayOrder() {
        return GooglePayHolder.getInstance().getToQueryGooglePayOrder();
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getExt() {
        return mExt;
    }

    public String getExtV2() {
        return mExtV2 == null ? "" : mExtV2;
    }

    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }

    public String getPayType() {
        return mPayType;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getSource() {
        return mSource;
    }

    public String getToken() {
        return mToken;
    }

    public String getType() {
        return mType;
    }

    public String getUId() {
        return mUId;
    }

    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }
}
