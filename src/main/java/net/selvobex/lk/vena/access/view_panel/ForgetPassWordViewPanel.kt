/*
 * Runs a full-screen password-reset panel that takes a phone number, an SMS code and a new
 * password. The user first requests a code through "/sms"; a successful reply starts a countdown
 * that locks the code button until it ends, and "/resets" then sends all three fields. The
 * selected country code is shared state: the country picker replaces it, checkMobile reads its
 * locale, and the SMS request sends its onCode. initView must bind the views before any click or
 * timer callback, since every later step reaches the views through nullable fields.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.KKUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCodingV2
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

import org.json.JSONException
import org.json.JSONObject

class ForgetPassWordViewPanel constructor(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {
    /**
     * Starts from KKUtil's current country; only the picker callback in showCountryCode replaces
     * it.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    /**
     * Created on first use, so the stopTimer calls during removal create it even if no code was
     * ever requested.
     */
    private val mJsTimer: TimerDelegate by lazy {
        TimerDelegate.newInstance()
    }

    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null
    private var getAuthCode: Button? = null
    private var mLogin: TextView? = null
    private var mCheckbox: CheckBox? = null
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null

    /**
     * Every lookup goes through mContentView, so a missing id leaves its field null and later safe
     * calls skip that view.
     */
    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)

        getAuthCode = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)

        tvCountryCode?.setText(mCurrentCountryCode.onCode)

        // These five ids share this panel as their click listener; onClick tells them apart by id.
        intArrayOf(R.id.btn_tip, R.id.cs_page_back, R.id.cs_auth_code_btn, R.id.mCountryCode, R.id.cs_login).let { ids ->
            ids.forEach { id ->
                this.mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
            }
        }

        // Each edit recomputes checkV2, so the login view looks selected only while all three
        // fields have text. This changes only the look; onClick still runs its own checks.
        mobileTv?.setOnAfterTextChanged {
            mLogin?.isSelected = checkV2()
        }
        authCodeTv?.setOnAfterTextChanged {
            mLogin?.isSelected = checkV2()
        }
        passWordTv?.setOnAfterTextChanged {
            mLogin?.isSelected = checkV2()
        }
    }

    /**
     * A missing view counts as empty text. For example, mobile "138", code "" and password "x"
     * give false.
     */
    private fun checkV2(): Boolean
            = arrayOf(
                mobileTv?.textString ?: "",
                authCodeTv?.textString ?: "",
                passWordTv?.textString ?: ""
            ) .let { all ->
            all.all {
                return@all !it.isEmpty()
            }
        }

    override fun getLayoutId(): Int
            = R.layout.lk_forget_pass_word_v2_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER

            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The policy and country-code buttons are debounced; login and code requests are not, and are
     * guarded only by the checks.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.cs_page_back -> { removeFromParent() }
            R.id.cs_login -> {
                // checkOther runs first and short-circuits, so an unticked box or an empty field
                // shows its toast and the phone format is never checked.
                if (checkOther() && checkMobile()) {
                    onReset()
                }
            }
            R.id.cs_auth_code_btn -> {
                if (checkMobile()) {
                    getAuthCoding()
                }
            }
            R.id.mCountryCode -> {
                if (DebouncingUtils.isValid(v)) {
                    showCountryCode(v)
                }
            }
        }
    }

    /**
     * 【请求】
     * 密码重设
     */
    private fun onReset(){
        // Empty strings stand in for missing views, though checkOther has already rejected empty
        // code and password.
        val user = mobileTv?.textString ?: ""
        val auth = authCodeTv?.textString ?: ""
        val pass = passWordTv?.textString ?: ""
        // Only this request shows a loading indicator; the SMS request does not.
        post("/resets")
            .addParam("user", user)
            .addParam("code", auth)
            .addParam("pass", pass)
            .asyncJsonString(showLoading = true) { res ->
                res.successRaw {
                    // Success only shows a toast; the panel stays open.
                    ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_reset_password_success_hint))
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.getMsg())
                }
                res.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    /**
     * Checks the agreement box before the field contents. If the layout has no checkbox, the
     * agreement check is skipped entirely.
     */
    private fun checkOther(): Boolean {
        val pwd = passWordTv?.textString ?: ""
        val auth = authCodeTv?.textString ?: ""

        //协议没选中
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            Toast.makeText(mContext, mContext.getString(R.string.lk_tip), Toast.LENGTH_LONG).show()
            return false
        }

        if (pwd.isEmpty() || auth.isEmpty()) {
            ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_account_or_password_verification_code_not_null_hint))
            return false
        } else {
            return true
        }
    }

    /**
     * Strict format checking applies only when the selected locale equals China's country code.
     * For example, "12345" fails under China but passes for any other country, where only
     * emptiness is rejected.
     */
    private fun checkMobile(): Boolean {
        // 检测手机格式
        val mobile = mobileTv?.textString ?: ""
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            return if (!RegexUtils.isMobileExact(mobile)) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint))
                false
            } else {
                true
            }
        } else {
            return if (mobile.length == 0) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint_1))
                false
            } else {
                true
            }
        }
    }

    /**
     * 【请求】获取验证码
     */
    private fun getAuthCoding(){
        // sms_area comes from the current picker selection, so changing the country before
        // requesting a code changes the area that is sent.
        val phone = mobileTv?.textString ?: ""
        post("/sms")
            .addParam("user", phone)
            .addParam("type", "reset")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString { res ->
                res.successRaw {
                    // Any exception during parsing is caught here and shown as a
                    // network-connection error.
                    try {
                        onVerifyCodingParse(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_network_connection_exception))
                    }
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.getMsg())
                }
                res.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    /**
     * 解析获取验证码的参数
     */
    @Throws(JSONException::class)
    private fun onVerifyCodingParse(response: String){
        // A missing or non-numeric "time" field falls back to lk_base_waiting_time; a body that is
        // not JSON throws here, before the buttons change, and is reported by the caller.
        val time = JSONObject(response).optInt("time", LKAccording.getContext().resources.getInteger(R.integer.lk_base_waiting_time))
        // The code button stays unclickable until onTheEnd re-enables it; login becomes clickable
        // once a code has been sent.
        getAuthCode?.isClickable = false
        mLogin?.isClickable = true
        startTimer(time.toLong())
    }

    /**
     * 计时器开启 计算XX秒后重新获取验证码
     */
    private fun startTimer(time : Long) {
        // The listeners are attached again on every start, so both callbacks always reach this
        // panel.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    /**
     * 计时器停止
     */
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * 显示国家列表
     */
    private fun showCountryCode(v: View?) {
        // The popup is as wide as the mobile input frame, or 0 if that frame is missing.
        val mCountryCodePanelPop = CountryCodePanelPop(mContext)
        mCountryCodePanelPop.w = mInputMobileFrame?.width ?: 0
        mCountryCodePanelPop.mCurrentCountryCode = mCurrentCountryCode
        // Updates the visible code and the stored selection together, keeping validation and
        // sms_area consistent with what is shown.
        mCountryCodePanelPop.callback = {
            tvCountryCode?.setText(it.onCode)
            mCurrentCountryCode = it
        }
        // Opens from the right with no dimmed background and is destroyed on dismiss, so each tap
        // builds a fresh picker.
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(mCountryCodePanelPop)
            .show()
    }

    /**
     * 显示政策
     */
    private fun onPolicy() {
        // Opens the policy page in a web panel stacked over this panel's content, titled with the
        // app name.
        WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    override fun onTimer(counter: Long) {
        // counter is inserted into the countdown text on each tick.
        getAuthCode?.text = LKAccording.getContext().getString(R.string.lk_str_reget_verification_code_count_down, counter.toString())
    }

    override fun onTheEnd() {
        // Reverses the changes from onVerifyCodingParse: the code button works again, login stops
        // being clickable, and the label changes to the re-request text.
        getAuthCode?.isClickable = true
        mLogin?.isClickable = false

        getAuthCode?.setText(R.string.lk_str_reget)
    }

    override fun removeFromParent() {
        // The countdown is stopped after the base removal, for both single removal and remove-all.
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Fades out the previous panel while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
