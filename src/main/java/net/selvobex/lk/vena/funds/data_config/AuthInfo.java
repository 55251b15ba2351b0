/*
 * Keeps the signed-in user in two places: an in-memory holder and a JSON copy in the app profile
 * store. It also keeps a list of remembered accounts and a uuid. saveLogInUser sets the holder
 * first and then the stored copy, merging a non-null user into the account list. Passing null, as
 * exitLogin does, blanks only the stored user and leaves the account list intact. isLoginOut
 * reloads an empty holder from the stored JSON, and getToken and getUserid call it first;
 * getUsername and getLogInUser read the holder without that reload.
 */
package net.selvobex.lk.vena.funds.data_config;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

import net.selvobex.lk.vena.funds.util.KKPreference;

public class AuthInfo {

    private static final String TAG = "AuthInfo";

    private static final String LOG_IN_USER = "AuthUser";
    private static final String ACCOUNT = "account";
    private static final String UUID = "uuid";

    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;
    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";


    /**
     * A null uuid is ignored, so any earlier stored value is kept rather than overwritten.
     */
    public static void setUuid(String uuid) {
        if (uuid == null) {
            return;
        }
        KKPreference.getInstance().addCustomAppProfile(UUID, uuid);

    }

    public static String getUuid() {
        return KKPreference.getInstance().getCustomAppProfile(UUID);
    }

    /**
     * 获取用户名
     *
     * @return String
     */
    public static String getUsername() {
        AuthUser authUser = AuthInfoHolder.getInstance().getLogInUser();
        if (authUser == null) {
            return "";
        } else {
            return authUser.getUser();
        }
    }

    /**
     * 获取用户token
     *
     * @return String
     */
    public static String getToken() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser authUser = AuthInfoHolder.getInstance().getLogInUser();
        if (authUser == null) {
            return "";
        } else {
            return authUser.getToken();
        }
    }

    /**
     * 获取用户userId
     *
     * @return String
     */
    public static String getUserid() {
        if (isLoginOut()) {
            return "";
        }
        AuthUser authUser = AuthInfoHolder.getInstance().getLogInUser();
        if (authUser == null) {
            return "";
        } else {
            return authUser.getUserid();
        }
    }


    /**
     * 退出登录(清除用户信息)
     */
    public static void exitLogin() {
        saveLogInUser(null);
    }

    /**
     * Stamps the current time on the user, then replaces an entry whose toString matches, or else
     * appends it. Logging in the same account twice therefore leaves one entry, not two. The
     * merged list passes through AuthUser.order before it is written back as JSON.
     */
    private static void setAccount(AuthUser authUser) {
        if (authUser == null) {
            return;
        }
        List<AuthUser> users = new ArrayList<>(getAccountList());
        authUser.setLastLogInTime(System.currentTimeMillis());
        int i = -1;
        for (int j = 0; j < users.size(); j++) {
            if (users.get(j).toString().equals(authUser.toString())) {
                i = j;
                break;
            }
        }

        if (i >= 0) {
            users.set(i, authUser);
        } else {
            users.add(authUser);
        }
        Log.d(TAG, "setAccount: " + users.size());
        KKPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(users)));

    }

    /**
     * Replaces the whole stored list with the given users, without stamping a login time on any of
     * them.
     */
    public static void setAccounts(List<AuthUser> users) {
        List<AuthUser> list = new ArrayList<>(users);
        KKPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(AuthUser.order(list)));
    }

    /**
     * 获取账号列表(记录的用户名)
     *
     * @return List<AuthUser>
     */
    public static List<AuthUser> getAccountList() {
        // Starting from an empty list means a missing value, a null parse result or a parse error
        // all yield an empty list; errors are printed and swallowed.
        List<AuthUser> users = new ArrayList<>();
        String account = KKPreference.getInstance().getCustomAppProfile(ACCOUNT);
        try {
            // TypeBuilder supplies the full List<AuthUser> type so Gson builds AuthUser elements
            // rather than generic maps.
            List<AuthUser> members = GsonUtils.fromJson(account, TypeBuilder.newInstance(List.class).beginSubType(AuthUser.class).endSubType().build());
            if (members != null) {
                users.addAll(members);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * 保存用户信息
     *
     * @param authUser 用户信息
     */
    public static void saveLogInUser(AuthUser authUser) {
        AuthInfoHolder.getInstance().setLogInUser(authUser);
        String s;
        // Tests the holder after setting it rather than the argument, so the stored copy follows
        // what the holder ended up with.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            s = "";
            KKPreference.getInstance().addCustomAppProfile(LOG_IN_USER, s);
        } else {
            if (authUser != null) {
                setAccount(authUser);
            }
            KKPreference.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(authUser));

        }

    }

    /**
     * 获取保存的用户信息
     *
     * @return 用户信息
     */
    public static AuthUser getLogInUser() {
        return AuthInfoHolder.getInstance().getLogInUser();
    }

    /**
     * 判断是否退出登录
     *
     * @return 是否已退出登录
     */
    public static boolean isLoginOut() {
        // The stored JSON is parsed only when nothing is in memory; a parse failure is printed and
        // leaves the holder empty, so the method then returns true.
        if (AuthInfoHolder.getInstance().getLogInUser() == null) {
            String loginUserStr = KKPreference.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                AuthInfoHolder.getInstance().setLogInUser(GsonUtils.fromJson(loginUserStr, AuthUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return AuthInfoHolder.getInstance().getLogInUser() == null;
    }
}
