/*
 * Shows a dialog that binds a mobile number to the account. The user picks a country code,
 * requests an SMS code, and submits the number with the code. The SMS request is checked locally
 * first. A successful SMS response starts a countdown timer, and this class receives its tick and
 * end callbacks to relabel the code button and toggle which button is clickable. The result goes
 * to the caller through isBindOver, which is invoked with true on a successful bind and again with
 * false on every dismissal.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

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
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.KKUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCodingV2

import org.json.JSONException
import org.json.JSONObject

class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {

    companion object {

        /**
         * Creates the fragment with an empty argument bundle, so nothing is read from arguments
         * later.
         */
        fun newInstance(): AccountBandWithMobileDialog {

            val args = Bundle()

            val fragment = AccountBandWithMobileDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the selected country. Its code is sent as sms_area and its locale compared against CN
     * in checkMobile. Its onCode text is what the country label shows. The picker callback replaces
     * it.
     */
    private var mCurrentCountryCode: CountryCodingV2 =
        KKUtil.createCurrentCountryCode()

    private var mCountryCode: TextView? = null

    private var mAuthCode: TextView? = null

    private var mAuthCodeInput: EditTextWithDelete? = null

    private var mobileTvInput: EditTextWithDelete? = null

    private var mobileTvInputFrame: View? = null

    private var mType: String = ""

    private var mobileBanding: Button? = null
    // 绑定结果回调
    var isBindOver: ((Boolean) -> Unit)? = null

    /**
     * Drives the SMS resend countdown. This dialog registers itself as both its tick and end
     * listener in startTimer.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, so the title-less style and custom
        // theme take effect.
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog);
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, when the dialog and its window exist, so the window can be adjusted. If
        // there is no dialog, a null window is passed.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.lk_july_account_band_with_mobile_pop, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mobileBanding = view.findViewById<Button>(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById<View>(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // A tap on the root view, outside the child views that take their own clicks, closes the
        // dialog.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils.isValid rejects repeated clicks on the same view within its debounce
            // window, so a double tap opens one picker.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            // checkMobile runs only after the debounce passes. An invalid number shows a toast and
            // sends no SMS request.
            if (DebouncingUtils.isValid(it) && checkMobile()) {
                onVerify()
            }
        }
        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }
        // Both text listeners apply the same rule: binding is enabled only when both fields are
        // non-empty. For example, a typed number with an empty code leaves the button disabled.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val mobileStr = mobileTvInput?.textString ?: ""
            val authStr = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobileStr.isNotEmpty() && authStr.isNotEmpty()
        }
        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val mobileStr = mobileTvInput?.textString ?: ""
            val authStr = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobileStr.isNotEmpty() && authStr.isNotEmpty()
        }
    }

    // 绑定手机号
    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""
        // Sends the number and the SMS code. On success it reports true to the caller and closes
        // the dialog. A failure shows the server message, and a cancel shows the network-error
        // text.
        post("/bind")
            .addParam("user", mobile)
            .addParam("code", code)
            .asyncJsonString(requireActivity(), true) {
                successRaw {
                    ToastView.toastInfo(
                        LKAccording.getContext(), LKAccording.getContext().getString(
                            R.string.lk_str_binding_success_hint
                        )
                    )
                    isBindOver?.invoke(true)
                    dismiss()
                }
                failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                }
                cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""
        // Requests an SMS code of type bind for the number, using the selected country's code as
        // the area.
        post("/sms")
            .addParam("user", mobile)
            .addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.code)
            .asyncJsonString(requireActivity()) {
                successRaw {
                    // A malformed response body makes onVerifyParse throw. The exception is caught
                    // here and shown as a network-error toast instead of crashing the callback.
                    try {
                        onVerifyParse(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            LKAccording.getContext(), LKAccording.getContext().getString(
                                R.string.lk_str_network_connection_exception
                            )
                        )
                    }
                }
                failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                }
                cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(), LKAccording.getContext().getString(
                            R.string.lk_str_network_connection_exception
                        )
                    )
                }
            }
    }

    @Throws(JSONException::class)
    private fun onVerifyParse(body: String) {
        // Blocks new code requests while the countdown runs and makes the bind button clickable.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        val json = JSONObject(body)
        // optInt returns 0 when "time" is missing, so the countdown then starts with a zero
        // duration.
        val delay: Long = json.optInt("time").toLong()
        mType = json.optString("type")
        startTimer(delay)
    }

    /**
     * 开启倒计时
     */
    private fun startTimer(delay: Long) {
        // Listeners are attached before startTimer so the first tick and the end event reach this
        // dialog.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(delay)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    /**
     * 停止倒计时
     */
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }


    // 倒计时回调
    override fun onTimer(time: Long) {
        // Each tick writes the remaining time into the code button, formatted by the string
        // resource.
        mAuthCode?.text = LKAccording.getContext().getString(
            R.string.lk_str_reget_verification_code_count_down,
            time.toString()
        )
    }

    // 倒计时结束回调
    override fun onTheEnd() {
        // Reverses onVerifyParse. The code button can be clicked again, and the bind button stops
        // taking clicks until a new code is requested.
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.lk_str_reget)
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.textString ?: ""
        // For CN the number must match RegexUtils' exact mobile pattern. For every other country,
        // any non-empty text passes.
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            val isMobileExact = RegexUtils.isMobileExact(mobile)
            if (!isMobileExact) {
                ToastView.toastInfo(
                    LKAccording.getContext(), LKAccording.getContext().getString(
                        R.string.lk_str_illegal_phone_number_hint
                    )
                )
            }
            return isMobileExact
        }
        if (mobile.isEmpty()) {
            ToastView.toastInfo(
                LKAccording.getContext(), LKAccording.getContext().getString(
                    R.string.lk_str_illegal_phone_number_hint_1
                )
            )
            return false
        }
        return true
    }

    private fun showCountryCode() {
        val panel = CountryCodePanelPop(requireContext())
        // The panel width matches the number input frame. It is 0 if the frame is missing or not
        // yet laid out.
        panel.w = mobileTvInputFrame?.width ?: 0
        panel.mCurrentCountryCode = mCurrentCountryCode
        // Picking a country updates both the label and mCurrentCountryCode, so the next SMS
        // request uses the new area.
        panel.callback = {
            mCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(panel)
            .show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireActivity throws when the fragment is no longer attached, so the exception is
        // caught to keep the dismissal going.
        try {
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stops the countdown so tick callbacks no longer update this dialog's views after it
        // closes.
        stopTimer()
        isBindOver?.invoke(false)
    }
}
