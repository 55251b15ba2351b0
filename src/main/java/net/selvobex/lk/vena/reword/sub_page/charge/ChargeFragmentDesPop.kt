/*
 * Shows a centered popup with a charge description whose title and HTML body come from
 * mChargeBean, which must be set before onCreate because the text is read only there. Tapping
 * read_over sets readOver to true before dismissing, so a caller checking it after dismissal can
 * tell that path from other ways of closing. Every dismissal hides the system UI again.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatter
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatterBuilder
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlHttpImageGetter
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBean

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    var mChargeBean: ChargeBean? = null

    var readOver:Boolean = false

    override fun getImplLayoutId() = R.layout.lk_charge_fragment_des_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }
        // If the bean or its info is null, the title is set to null, which a TextView shows as
        // empty.
        findViewById<TextView>(R.id.mTitle).text = mChargeBean?.info?.payDescriptionTitle
        val tvDes = findViewById<TextView>(R.id.mDesTv)
        tvDes.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder()
                .setHtml(mChargeBean?.info?.payDescription)
                .setImageGetter(HtmlHttpImageGetter(tvDes, true))
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    /**
     * The popup is capped at half the app screen width and 80% of its height; a 1080 by 2000 pixel
     * screen gives at most 540 by 1600.
     */
    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.8f).toInt()
    }


}
