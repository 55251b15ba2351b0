/*
 * Keeps one floating icon over the top activity of a configured, logged-in session, built by
 * onCreate and removed by onDestroy. A main-looper Handler re-runs mFloatingRun every 555 ms until
 * FloatViewHelper reports the icon is shown. The methods share isShowFloating, mIconFloatView,
 * mNotice and mNoticeFloating. Once the icon appears, the user's notice is stored and hintUserInfo
 * may show a one-shot user toast and a single notice float.
 */
package net.selvobex.lk.vena.window.xf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;

import kotlin.Unit;

import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.funds.data_config.AuthUser;
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad;
import net.selvobex.lk.vena.funds.util.ToastView;
import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.reword.PresentPackBroad;
import net.selvobex.lk.vena.window.floats.FloatViewHelper;
import net.selvobex.lk.vena.window.floats.KKIconFloatView;
import net.selvobex.lk.vena.window.floats.KKNoticeFloating;

public class KXF {
    private KKIconFloatView mIconFloatView;
    /**
     * An empty string means no notice is pending. The notice float's close callback resets it to
     * empty, so each notice shows once.
     */
    private String mNotice = "";
    /**
     * Holds the last createFloatView result. isFloatBlocked treats true as blocked.
     */
    private boolean isShowFloating = false;
    /**
     * Bound to the main looper, so retries run on the UI thread whichever thread schedules them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Keeps retrying to show the floating icon until it is displayed
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            // Retries every 555 ms until the icon is created. While isFloatBlocked stays true (not ready,
            // no top activity, logged out), this keeps polling.
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555);
                return;
            }
            // Drops any other queued copies once the icon is up.
            mHandler.removeCallbacks(mFloatingRun);
        }
    };
    private KKNoticeFloating mNoticeFloating = null;

    /**
     * Must be set to true by a caller before hintUserInfo does anything. It is reset after each
     * toast, so each set gives at most one toast.
     */
    public boolean mHintUserInfo = false;

    private KXF() {
    }

    /**
     * Holder idiom: the instance is built on the first call, under the JVM's class-initialisation
     * locking.
     */
    public static KXF getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * Calling this while the icon is shown makes isFloatBlocked true, so the icon is removed and a
     * rebuild is scheduled 555 ms later.
     */
    public void onCreate() {
        if (isFloatBlocked()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        if (isShowFloating) return;
        // Detaches any previous icon view before a new one replaces the reference.
        close();
        // The click lambda keeps this same AuthUser object, so later clicks read its current
        // getters.
        AuthUser authUser = AuthInfo.getLogInUser();
        Activity activity = ActivityUtils.getTopActivity();
        mIconFloatView = new KKIconFloatView(activity);
        mIconFloatView.setIcon(authUser.getVipIndex(), authUser.getMYz(), false, true);

        onRead();

        mIconFloatView.setClickFloat(() -> {
            mIconFloatView.readIcon().setVisibility(View.GONE);
            if (LKAccording.userEvent().isLogOut()) {
                onDestroy(null);
                return;
            }
            mIconFloatView.setIcon(authUser.getVipIndex(), authUser.getMYz(), false, true);
            // Debounce is keyed on the view. A rejected fast click still hides the read mark and
            // refreshes the icon but opens nothing.
            if (!DebouncingUtils.isValid(mIconFloatView)) return;

            PresentPackBroad.entry(ActivityUtils.getTopActivity());
        });
        // A 50 dp square, centred in the float container.
        int length = SizeUtils.dp2px(50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(length, length);
        mIconFloatView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        // If creation fails, the flag stays false and a pending mFloatingRun tries again 555 ms
        // later.
        isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, params);
        if (isShowFloating) {
            mHandler.removeCallbacks(mFloatingRun);
            // The notice is stored before hintUserInfo, so its notice float can open in this same
            // pass.
            setNotice(authUser.getNotice());
            hintUserInfo();
        }
    }

    public void onDestroy(Activity activity) {
        // Calls from KBaseBroad screens leave the icon and any pending retry untouched.
        if (activity instanceof KBaseBroad) return;
        // Both branches cancel and then re-post one retry after 555 ms. Only this branch tears
        // down the view first.
        if (isShowFloating || mIconFloatView != null) {
            close();
            mIconFloatView = null;
            isShowFloating = false;
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        } else {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        }
    }

    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }

    /**
     * Logged-out users go to login, everyone else to the user center.
     */
    public void floatClick(Activity activity, String auth) {
        if (AuthInfo.isLoginOut()) {
            LKAccording.userEvent().onLogin(activity, null);
        } else {
            LKAccording.userEvent().enterUserCenter(activity);
        }
    }

    /**
     * No-op until an icon exists. onCreate reads fresh values from AuthInfo anyway.
     */
    public void setFloat(int vipIndex, int level) {
        KKIconFloatView floatView = mIconFloatView;
        if (floatView != null) {
            floatView.setIcon(vipIndex, level, false, true);
        }
    }

    // True when the floating icon must not be shown now
    private boolean isFloatBlocked() {
        // Checked in order: configurator ready, game background present, a top activity that is
        // not KBaseBroad, icon not already shown, user logged in.
        if (!LKAccording.getConfigurator().isReady()) return true;
        if (LKAccording.getConfigurator().getGameBackground() == null) return true;
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof KBaseBroad) return true;
        if (isShowFloating) return true;
        return LKAccording.userEvent().isLogOut();
    }

    private boolean isUserInfoHintBlocked() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof KBaseBroad) return true;
        // Without the one-shot flag, no toast or notice float is shown.
        if (!mHintUserInfo) return true;
        return LKAccording.userEvent().isLogOut();
    }

    public void hintUserInfo() {
        if (isUserInfoHintBlocked()) return;
        Activity activity = ActivityUtils.getTopActivity();
        AuthUser authUser = LKAccording.userEvent().loginUserInfo();
        if (LKAccording.userEvent().isLogOut()) return;
        if (authUser == null) return;

        String hint = authUser.getTips();
        int vipIndex = authUser.getVipIndex();
        int level = authUser.getMYz();
        if (vipIndex == 0 && level == 0) {
            ToastView.toastUserInfo(activity, hint);
        } else {
            ToastView.toastUserInfo(activity, hint);
        }

        // Only one notice float exists at a time. A live one makes later calls return here.
        mHintUserInfo = false;
        if (mNoticeFloating != null) {
            return;
        }
        if ("".equals(mNotice) || mNotice == null) {
            return;
        }
        mNoticeFloating = new KKNoticeFloating(activity);
        mNoticeFloating.setContent(mNotice);
        mNoticeFloating.onCloseView(() -> {
            FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            // Kotlin function types expect Unit, so the Java lambda returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        FloatViewHelper.getInstance().createFloatView(mNoticeFloating, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void onRead() {
    }

    private static final class ManagerHolder {
        private static final KXF HOLDER = new KXF();
    }

    public void setNotice(String content) {
        // Null is ignored, so the previous notice is kept.
        if(content == null) return;
        mNotice = content;
    }
}
