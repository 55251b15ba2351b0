/*
 * Shows the payment panel inside its own activity. entry packs a DealParam into the launching
 * intent, and onCreate reads it back, records an analytics event with the amount, and attaches a
 * PaymentViewPanel to the root container with this activity as its proxy. The panel closes the
 * activity through removeAllFromParent, and destroying the activity calls payingEnd on
 * LKAccording.onPaying().
 */
package net.selvobex.lk.vena.goods_deal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.goods_deal.view_panel.PaymentViewPanel
import net.selvobex.lk.vena.hook.LKAccording

class PaymentBroad : KBaseBroad(), ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null

    companion object {

        @JvmStatic
        fun entry(mActivity: Activity, mParam: DealParam) {
            mActivity.startActivity(Intent(mActivity, PaymentBroad::class.java).apply { putExtra("mParam", mParam) })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_pay_activity_frame)

        // The cast fails if the activity was started without this extra, so launch it through
        // entry.
        val mParam = intent.getSerializableExtra("mParam") as DealParam

        AnalyticsEventAid.instance.clickPayDialog(mParam.money ?: "")

        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.apply {
            PaymentViewPanel(this@PaymentBroad, this).run {
                setParam(mParam)
                addToParent(this@PaymentBroad)
            }
        }

        findViewById<View>(R.id.mPayingZone).setOnClickListener { finish() }
    }

    override fun onBackPressedSupport() {
        // Back is swallowed while the container's last view holder content view still has a
        // mPreView, which leaves that view to handle it.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) return
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        LKAccording.onPaying().payingEnd()
    }

}
