/*
 * Implements a phone-number sign-in panel: the user picks a dialing region, requests an SMS code
 * from "/sms", then submits number and code to "/mobile". Clicks go through onClick, which checks
 * the number with checkMobile before either the code request (onVerify) or, once onPolicyAgree
 * returns true, the login chain onLogIn then onRegister. A successful code response blocks the
 * code button and runs a countdown on mJsTimer, whose onTimer and onTheEnd callbacks relabel it
 * and then free it again. The region held in mCurrentCountryCode drives validation and both
 * requests, and a successful login ends in onLogInUser, which stores the user and finishes the
 * hosting Activity.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.kk.sdk.steer.web.view_holder.KKV2WebViewViewPanel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.util.KKUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCodingV2

import org.json.JSONObject

/**
 * The panel is its own click listener and both timer listeners, so passing this in initView and
 * startTimer routes button clicks and countdown ticks back into these methods.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {

    /**
     * Replaced only by the region popup callback; its locale picks the checkMobile rule, onCode is
     * shown and sent by onVerify, and code is sent by onRegister.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var getAuthCode: Button? = null
    private var mAuthCode: EditTextWithDelete? = null
    private var verifyNext: TextView? = null
    /**
     * A single timer is reused for every countdown; startTimer sets its listeners and duration
     * again each time.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    private var mobileTv: EditTextWithDelete? = null

    /**
     * Read only when "Next" is pressed with a valid number; when it is null or returns false, no
     * login request is made.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Run after a debounced click on ll_forget or ll_register; while null, those clicks do
     * nothing.
     */
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null

    /**
     * Each lookup goes through mContentView?., so a missing content view leaves the fields null
     * and later calls on them do nothing.
     */
    override fun initView() {

        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        // Shows the starting region before any popup choice.
        tvCountryCode?.text = mCurrentCountryCode.onCode

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)

        // "Next" is only highlighted when both phone number and code are filled in
        val enable = {

            val phone = mobileTv
            val phoneText = phone?.textString
            val code = mAuthCode
            val codeText = code?.textString

            val filled = phone != null && !phoneText.isNullOrEmpty()
                    && code != null && !codeText.isNullOrEmpty()

            verifyNext?.isSelected = filled
        }

        // Both fields run the same check after each edit, so the highlight follows whichever field
        // changed last.
        mAuthCode?.setOnAfterTextChanged {
            enable()
        }

        mobileTv?.setOnAfterTextChanged {
            enable()
        }

        // One listener serves all six ids; an id missing from the layout yields null and is
        // skipped.
        intArrayOf(R.id.contact_sever, R.id.txt_mobile_verify_next, R.id.mCountryCode, R.id.btn_mobile_reg_code, R.id.ll_register, R.id.ll_forget).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_mobile_v2_login_view_holder
    }

    /**
     * Sets the code button clickable directly, without waiting for a timer callback, then empties
     * both fields, which also re-runs the highlight check.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    /**
     * Centers the panel and stretches it to the parent's width; other values come from the base
     * class.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    /**
     * Contact, register and forget clicks pass through DebouncingUtils.isValid, so quick repeat
     * taps are dropped; the region and code buttons react to every tap.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                if (v != null && DebouncingUtils.isValid(v))
                    showContactSever()
            }
            R.id.ll_register -> {
                if (v != null && DebouncingUtils.isValid(v))
                    registerAction?.invoke()
            }
            R.id.ll_forget -> {
                if (v != null && DebouncingUtils.isValid(v))
                    forgetAction?.invoke()
            }
            R.id.mCountryCode -> {
                showCountryCode(v)
            }
            R.id.btn_mobile_reg_code -> {
                if (checkMobile()) {
                    onVerify()
                }
            }
            R.id.txt_mobile_verify_next -> {

                if (checkMobile()) {
                    // The elvis return leaves onClick entirely, skipping onLogIn when no policy
                    // callback is set.
                    val func = onPolicyAgree ?: return
                    if (func.invoke()) {
                        onLogIn()
                    }
                }
            }
        }
    }

    private fun showContactSever() {
        PresentPackBroad.entry(mContext)
    }

    /**
     * Example: with a region whose locale equals Locale.CHINA.country ("CN"), "12345" fails
     * isMobileExact and shows a hint; with any other region, "12345" passes because only an empty
     * number is refused.
     */
    private fun checkMobile(): Boolean {

        val phoneNo = mobileTv?.textString ?: ""
        val r =

            if (mCurrentCountryCode.locale == Locale.CHINA.country) {
                val isMobile = RegexUtils.isMobileExact(phoneNo)
                if (!isMobile) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint))
                }
                isMobile
            } else {
                // Other regions only require a non-empty number
                val isMissing = phoneNo.isEmpty()

                if (isMissing) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint_1))
                }
                !isMissing
            }

        return r
    }

    /**
     * Used only on the login path; requesting a code does not need it.
     */
    private fun checkAuthCode(): Boolean {
        val authCode = mAuthCode?.textString ?: ""
        val hasCode = !TextUtils.isEmpty(authCode)

        if (!hasCode) {
            ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_enter_verification_code_alert))
        }

        return hasCode
    }

    /**
     * Stops before any request when the code field is empty.
     */
    private fun onLogIn() {
        if (!checkAuthCode()) {
            return
        }

        onRegister()
    }

    /**
     * The "inv" value becomes an empty string when JChannelUtil returns null; the reply is parsed
     * into AuthUser, failure shows the server's msg and cancel shows a network hint.
     */
    private fun onRegister() {
        val authCode = this.mAuthCode?.textString ?: ""
        val mobile = this.mobileTv?.textString ?: ""

        "/mobile".post()
            .addParam("user", mobile)
            .addParam("code", authCode)
            .addParam("sms_area", mCurrentCountryCode.code.toString())
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success { response ->
                    onLogInUser(response)
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }

                res.cancel {
                    ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_network_intgerruption_and_check__hint))
                }

            }
    }

    /**
     * A null user or isRegister false takes the inLogin branch; a null userid is sent as an empty
     * string. mContext must be an Activity, or the cast throws.
     */
    private fun onLogInUser(user: AuthUser?) {
        if (user?.isRegister == true) {
            AnalyticsEventAid.instance.userId(user.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }

        AuthInfo.saveLogInUser(user)

        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))

        (mContext as Activity).finish()
    }


    /**
     * Adds a web panel with the given title and url to the same parent view, placed relative to
     * mContentView.
     */
    private fun onWeb(title: String, url: String) {
        KKV2WebViewViewPanel(mContext, mParentView)
            .setWebUrl(url)
            .setTitleTxt(title)
            .addToParent(mContentView)
    }

    /**
     * Sends type "login" with the region's onCode; the reply is read as a raw string so
     * onVerifyParse can read its optional "time" field.
     */
    private fun onVerify() {

        val phoneNo = mobileTv?.textString ?: ""
        "/sms".post()
            .addParam("user", phoneNo)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString(mContext) { resultCall ->
                resultCall.successRaw { response ->
                    try {
                        // Any exception from parsing, including the button and timer updates, is
                        // caught here and shown as a connection error.
                        onVerifyParse(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_network_connection_exception))
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    // 成功获取验证码
    private fun onVerifyParse(response: String) {
        // A body that is not JSON throws here, before the button is blocked.
        val jsonObject = JSONObject(response)
        getAuthCode?.isClickable = false
        // optInt falls back when "time" is missing or not numeric: {"time":60} counts down from
        // 60, while {} uses the lk_base_waiting_time resource.
        val time = jsonObject.optInt("time", LKAccording.getContext().resources.getInteger(R.integer.lk_base_waiting_time))
        startTimer(time.toLong())
    }

    /**
     * Listeners are attached before startTimer so the first tick and the end both reach this
     * panel.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true) //倒计时
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    private fun showCountryCode(v: View?) {

        // The popup is as wide as the input frame and anchored at twice its height; both are 0 if
        // the frame is absent or not yet measured.
        CountryCodePanelPop(mContext).let { pop ->
            pop.w = mInputMobileFrame?.width ?: 0
            pop.mCurrentCountryCode = mCurrentCountryCode

            pop.anchorHeight = (mInputMobileFrame?.height ?: 0) * 2
            // A choice updates the label and the region used by the next check and request.
            pop.callback = {
                tvCountryCode?.text = it.onCode
                mCurrentCountryCode = it
            }
            // isDestroyOnDismiss means each click builds and shows a new popup.
            XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true).moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(pop)
                .show()
        }
    }


    /**
     * The countdown is stopped on both removal paths, after the base class detaches the view.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Entry animation is just a visibility change; the previous panel is ignored.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.setVisibility(View.VISIBLE)
    }

    override fun onTimer(counter: Long) {

        // Each tick writes the remaining counter into the button label.
        getAuthCode?.text = LKAccording.getContext().getString(R.string.lk_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Undoes the block set in onVerifyParse so another code can be requested.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.lk_str_reget)
    }

}
