/*
 * Runs the login screen: a RadioGroup of tabs drives a ViewSwitcher that holds a mobile and an
 * account sub-panel, a policy checkbox gates every login path, and a row of icons starts
 * third-party sign-in. Tab changes go through showLayer, which moves the switcher to the checked
 * tab's index and clears both sub-panels. Each third-party icon passes through onBeforeLogin,
 * which checks the checkbox and, on first launch, an agreement popup, before the provider flow
 * starts. Each provider's AuthData ends in onSuccessData, which posts it to "/loginthird". A
 * successful reply reaches onLogInUser, which records analytics, saves the user, notifies the host
 * and finishes the Activity, so mContext must be an Activity.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback

import java.util.ArrayList

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthAlertDialog
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.LineSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokManager
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.HttpImpl
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

/**
 * The panel is its own click listener for the ids in initListener and its own listener for tab
 * changes.
 */
class AuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Shared consent flag read by both sub-panels, SignUpViewPanel, onBeforeLogin and
     * onSignByGoogle; if the layout lacks it, the sub-panels treat consent as refused while the
     * `== false` checks let third-party login through.
     */
    private var mCheckbox: CheckBox? = null
    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    /**
     * Hidden by onLogInUser once a login succeeds.
     */
    private var mLoginFl: FrameLayout? = null

    override fun getLayoutId(): Int = R.layout.lk_july_login

    /**
     * showLayer runs before this panel is set as the checked-change listener, so the first sync
     * sets up the switcher without clearing the sub-panels.
     */
    override fun initView() {
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        initListener()

        var view = mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)
        if (view != null) {
            mMobileLogin = MobileAuthViewPanel(mContext, view).apply {
                // Returns the checkbox state to the sub-panel and shows the tip toast when it is
                // unchecked, so the sub-panel can stop its own login.
                onPolicyAgree = {
                    val agree = mCheckbox?.isChecked == true
                    if (!agree) ToastView.toastInfo(mContext, mContext.getString(R.string.lk_tip))
                    agree
                }
                registerAction = { onRegister() }
                forgetAction = { onForget() }
                addToParent(this@AuthViewPanel)
            }
        }
        //========================加载登录View===========================================
        view = mContentView?.findViewById(R.id.mAccountLayout)
        if (view != null) {
            mAccount = AccountLoginViewPanel(mContext, view).apply {
                addToParent(this@AuthViewPanel)
                onPolicyAgree = {
                    val agree = mCheckbox?.isChecked == true
                    if (!agree) ToastView.toastInfo(mContext, mContext.getString(R.string.lk_tip))
                    agree
                }
                registerAction = { onRegister() }
                forgetAction = { onForget() }
            }
        }
        showLayer()

        mLogin?.setOnCheckedChangeListener(this)
    }

    /**
     * The forgot-password panel is built on mParentView but attached to this panel's content view,
     * so it appears above the login screen.
     */
    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView)
            .addToParent(mContentView)
    }

    /**
     * SignUpViewPanel starts from the current checkbox state and writes its own choice back,
     * keeping both checkboxes in step.
     */
    private fun onRegister() {
        SignUpViewPanel(mContext, mParentView)
            .onDealInit(mCheckbox?.isChecked ?: false) {
                mCheckbox?.isChecked = it
            }
            .addToParent(mContentView)
    }


    /**
     * Every tab change also calls clear on both sub-panels.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /**
     * Index of the ViewSwitcher child currently shown; it starts at 0, matching the switcher's
     * first child.
     */
    private var showIndex: Int = 0

    /**
     * Indexes count all children of the RadioGroup, not just RadioButtons, so tab order in the
     * layout must match the switcher's child order.
     */
    private fun showLayer() {

        mLogin?.let {
            val childCount = it.childCount
            var checkIndex = 0
            // Takes the first checked RadioButton; if none is checked, checkIndex stays 0.
            for (index in 0..<childCount) {
                val child = it.getChildAt(index)
                if (child is RadioButton && child.isChecked) {
                    checkIndex = index
                    break
                }
            }

            when {
                (checkIndex - showIndex) == 1 -> {
                    mViewSwitcher?.showNext()
                }

                checkIndex - showIndex == -1 -> {
                    mViewSwitcher?.showPrevious()
                }

                checkIndex - showIndex == 0 -> {
                    //no-op...
                }

                else -> {
                    mViewSwitcher?.displayedChild = checkIndex
                }
            }
            // Recorded whenever mLogin exists, so the next call measures its difference from this
            // tab.
            showIndex = checkIndex
        }

    }

    /**
     * Bound to the main looper, so the delayed Google success work runs on the UI thread.
     */
    private val mHandle = Handler(Looper.getMainLooper())

    private fun initListener() {

        //显示或隐藏Activity的指定控件
        val isTourist = LKAccording.getConfigurator().getGameBackground()?.isTourist_2() ?: false

        val onViewClicks = intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon
        )

        // Ids missing from the layout are skipped by the null-safe calls.
        for (i in onViewClicks.indices) {
            val view = mContentView?.findViewById<View>(onViewClicks[i])
            view?.let {
                it.setOnClickListener(this)
                // On the Google channel the Facebook, Twitter and Line icons stay clickable but
                // are set to GONE.
                if (HttpImpl.getInstance().isGoogleChannel() && hiddenOnGoogleIds().contains(onViewClicks[i])) {
                    it.visibility = View.GONE
                }
            }

            if (!isTourist && touristOnlyIds().contains(onViewClicks[i])) view?.visibility = View.GONE
        }
    }

    private fun touristOnlyIds(): ArrayList<Int> = arrayListOf(R.id.tv_other_login)

    private fun hiddenOnGoogleIds(): ArrayList<Int> = arrayListOf(R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon)


    /**
     * Makes the panel fill its parent, centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Only the quick-login, policy, service and Facebook branches are filtered by
     * DebouncingUtils.isValid; the Google, Twitter, Line and TikTok branches start their flow on
     * every click.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_other_login -> {
                if (DebouncingUtils.isValid(v)) showFastLoginDialog()
            }

            // The tip button and the policy link open the same policy page.
            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) onServer()
            }

            R.id.google_icon -> {
                onBeforeLogin { onSignByGoogle(v.id) }
            }

            R.id.facebook_icon -> {
                if (DebouncingUtils.isValid(v)) onBeforeLogin { onFacebookLogIn() }
            }

            R.id.twitter_icon -> {
                onBeforeLogin { onTwitterLogIn() }
            }

            R.id.line_icon -> {
                onBeforeLogin { onLineLogIn() }
            }

            R.id.tiktok_icon -> {
                onBeforeLogin { enterTiktok() }
            }
        }

    }

    /**
     * The provider's AuthData goes straight to onSuccessData; the Activity cast fails if the panel
     * was built with a non-Activity context.
     */
    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance().logIn(mContext as Activity,
            object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) =
                    onSuccessData(mAuthData)
            })
    }

    private fun enterTiktok() {
        TiktokManager.instance.logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
            override fun onAccessToken(authData: AuthData) {
                onSuccessData(authData)
            }

        })
    }

    /**
     * Opens the policy URL from LKPath in a web panel titled with the app name, above this panel's
     * content.
     */
    private fun onPolicy() {
        WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal paths end in onUnRegisterForSignInResult, whichever one the caller uses.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    private var mSignInLauncher: ActivityResultLauncher<String>? = null

    /**
     * Clearing the field after unregistering makes a second call do nothing.
     */
    private fun onUnRegisterForSignInResult() {
        mSignInLauncher?.unregister()
        mSignInLauncher = null
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * The checkbox is checked again here on top of onBeforeLogin's own check.
     */
    private fun onSignByGoogle(i: Int) {
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(
                LKAccording.getContext(),
                LKAccording.getContext().getString(R.string.lk_tip)
            )
            return
        }
        // A full-size cover with a 50 dp centred spinner is placed over the content while Google
        // auth runs.
        val loadingCover = FrameLayout(mContext)
        val progressBar = ProgressBar(mContext)
        val layoutParams = FrameLayout.LayoutParams(
            SizeUtils.dp2px(50f),
            SizeUtils.dp2px(50f),
            Gravity.CENTER
        )
        loadingCover.addView(progressBar, layoutParams)
        // Being clickable, the cover takes touches so the controls beneath cannot be pressed
        // during auth.
        loadingCover.setClickable(true)
        mContentView?.addView(
            loadingCover, FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        // The first callback only removes the cover; the success callback waits 800 ms on the main
        // thread, then removes the cover and submits the AuthData.
        GoogleSdkManager.getInstance().auth(mContext, { mContentView?.removeView(loadingCover) }) {

            mHandle.postDelayed({
                mContentView?.removeView(loadingCover)
                onSuccessData(it)
            }, 800L)

        }
    }

    /**
     * The channel comes from JChannelUtil and is sent as an empty string when null; on success the
     * provider's type is copied into the reply's mLogInType before onLogInUser uses it; a failure
     * shows the server message and a cancel shows the network-error text.
     */
    private fun onSuccessData(authData: AuthData) {
        "/loginthird".post()
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("login_type", authData.mType)
            .addParam("nickname", authData.mNickName)
            .asyncObj<AuthUser>(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success { response ->
                    response.mLogInType = authData.mType
                    onLogInUser(response)
                }
                res.failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }

    }

    /**
     * Passing prohibited as true skips the checkbox check; every caller here uses the default
     * false.
     */
    private fun onBeforeLogin(prohibited: Boolean = false, callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == false && !prohibited) {
            ToastView.toastInfo(
                LKAccording.getContext(),
                LKAccording.getContext().resources.getString(R.string.lk_tip)
            )
            return
        }

        // On first launch the callback waits for the agreement popup; otherwise it runs at once.
        if (LKAccording.getConfigurator().isFirstLaunched()) {
            val authAlertDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : XPopupCallback {
                    override fun beforeShow(popupView: BasePopupView?) {}
                    // On acceptance the popup is dismissed before the login callback runs; on
                    // refusal a toast is shown and the popup stays open.
                    override fun onCreated(popupView: BasePopupView?) {
                        // Continue the login only once the user accepts the agreement
                        authAlertDialog.mCallBack = {
                            if (it) {
                                popupView?.dismiss()
                                callback?.invoke()
                            } else {
                                ToastView.toastInfo(
                                    mContext,
                                    mContext.getString(R.string.the_user_denied_the_agreement)
                                )
                            }
                        }
                    }
                    override fun onShow(popupView: BasePopupView?) {}
                    override fun onDismiss(popupView: BasePopupView?) {}
                    override fun onBackPressed(popupView: BasePopupView?): Boolean {
                        return false
                    }

                    // A height of 0 means the keyboard is hidden, so the dim view takes 56% of the
                    // parent's height; while the keyboard is up it shrinks to 22%; the cast
                    // requires mDimView to sit in a ConstraintLayout.
                    override fun onKeyBoardStateChanged(popupView: BasePopupView?, height: Int) {
                        authAlertDialog.mDimView?.run {
                            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.matchConstraintPercentHeight = if (0 == height)
                                0.56f
                            else 0.22f
                            requestLayout()
                            invalidate()
                        }

                    }

                })
                .hasBlurBg(true)
                .asCustom(authAlertDialog)
                .show()

        } else {
            callback?.invoke()
        }
    }

    /**
     * Checking the account tab from the quick-login panel fires onCheckedChanged, so showLayer
     * switches to the account view and both sub-panels are cleared.
     */
    private fun showFastLoginDialog() {
        FastAuthViewPanel(mContext, mParentView).apply {
            onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
        }.addToParent(mContentView)
    }

    /**
     * A new registration sets the analytics user id, or an empty id when userid is null, and logs
     * a sign-up event; any other reply, including null, logs a login event instead.
     */
    private fun onLogInUser(logIn: AuthUser?) {
        if (logIn?.isRegister == true) {
            AnalyticsEventAid.instance.userId(logIn.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else AnalyticsEventAid.instance.inLogin()
        // The user is saved before the host callback gets the JSON, and the Activity is finished
        // last, so nothing after this runs on the login screen.
        AuthInfo.saveLogInUser(logIn)
        ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(logIn))
        (mContext as Activity).finish()
    }
}
