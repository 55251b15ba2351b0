/*
 * A centered popup that shows a prompt built from mTitle. Tapping the prompt sets onIntent to true
 * and dismisses, so onIntent records that the dismissal came from that tap.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording

class ServiceCopyPop(context: Context) : CenterPopupView(context) {
    private var mCopyTxt: TextView? = null
    var mTitle = ""
    var onIntent = false

    override fun getImplLayoutId(): Int {
        return R.layout.lk_july_service_copy_pop
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)
        // The text is formatted only once here, so mTitle must be set before the popup is created.
        mCopyTxt?.text = LKAccording.getContext().getString(R.string.lk_july_third_app_intent_to, mTitle)
        mCopyTxt?.apply {
            setOnClickListener {
                onIntent = true
                dismiss()
            }
        }
    }

    override fun getMaxWidth(): Int {
        // The width is capped at 40% of the app screen width; for example, 1080 px gives 432 px.
        return (ScreenUtils.getAppScreenWidth().toFloat() * 0.4F).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // System UI is hidden again after every dismissal, whether or not the prompt was tapped.
        context.hideSysUI()
    }
}
