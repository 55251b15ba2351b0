/*
 * Shows a centred consent popup whose message is the configured protocol text followed by a notice
 * naming the privacy policy; the notice is bold, the policy title is coloured, and a tap on the
 * message opens the policy page. Agreeing records the choice and closes the popup. Disagreeing
 * keeps it open and swaps to a second layout. When the popup closes it hides the system UI and
 * reports isAgree through mCallBack, so the callback must be set before the popup is dismissed.
 */
package net.selvobex.lk.vena.access

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.WebViewBroad

class AuthAlertDialog(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null
    /**
     * Starts false, so any dismissal that does not come through the agree button reports false.
     */
    var isAgree: Boolean = false

    /**
     * Told the answer when the dialog closes.
     */
    var mCallBack: ((Boolean) -> Unit)? = null

    /**
     * The message area, whose share of the height the caller changes with the keyboard.
     */
    var mDimView: View? = null

    override fun onCreate() {
        super.onCreate()
        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)
        mDimView = findViewById(R.id.mDimView)
        intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
        val mMessageTextView: TextView = findViewById(R.id.tv_message_content)
        mMessageTextView.movementMethod = LinkMovementMethod.getInstance()


        // Empty when there is no game API config or it has no protocol.
        val protocol: String = LKAccording.getConfigurator().getGameApiUrl()?.protocol ?: ""
        // Turns each literal backslash-n pair into a real line break, so "A\nB" stored as text
        // shows on two lines.
        val protocolText = if (protocol.isNotEmpty()) protocol.replace("\\n", "\n") else protocol

        val policyTitle: String = LKAccording.getContext().getString(R.string.lk_login_tip_2)

        val agreeNotice: String = LKAccording.getContext()
            .getString(R.string.lk_str_login_alert_dialog_content, policyTitle)

        // There is no separator, so the protocol text must end with its own break if the notice
        // should start a new line.
        val message: String = protocolText + agreeNotice


        val spannableString = JssSpannableString(context, message)
            .first(agreeNotice)
            .bold()
            .first(policyTitle)
            .textColor(R.color.lk_cs_line)


        // The tap handler opens the web page with the privacy-policy title and the path from
        // LKPath.policyIdeal().
        mMessageTextView.text = spannableString.onClick(mMessageTextView, R.color.lk_cs_line) {
            WebViewBroad.entry(
                LKAccording.getContext(),
                LKAccording.getContext().getString(R.string.lk_str_privacy_policy),
                null,
                LKPath.policyIdeal()
            )
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.lk_login_alert_dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                // Only this branch calls firstLaunched(false); disagreeing leaves it unchanged.
                LKAccording.getConfigurator().firstLaunched(false)
                dismiss()
            }

            R.id.btn_nu_agree -> {
                isAgree = false
                // The popup stays open here, so the callback is not invoked on disagree.
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }

    override fun getMaxWidth(): Int {
        // The popup is capped at 60% of screen width, so a 2400 px wide screen gives 1440.
        return (ScreenUtils.getScreenWidth() * 0.6f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // System UI is hidden before the callback runs, so the callback sees the restored
        // full-screen state.
        context.hideSysUI()
        mCallBack?.invoke(isAgree)
    }
}
