/*
 * Hosts the store exchange sub-page as a fragment. It builds a StoreExChangeV3ViewPanel inside
 * mRootContainer and attaches it with this fragment as its proxy. The panel's button label is
 * mirrored onto the main apply-order button, and a tap on that button opens ChargePaper. Setup
 * runs once, from whichever of onLazyInitView or onResume comes first. Visibility changes go both
 * to onPageSupportVisible or onPageSupportInvisible and to the panel's loading state, and
 * isPageOpened reports the flag last set through onPageOpenedStatus.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPage
import net.selvobex.lk.vena.reword.sub_page.charge.viewholder.StoreExChangeV3ViewPanel

class StoreExChangeV2Paper : KBasePaper(), PresentPackSubPage,
    ViewPanelProxy {

    companion object {
        fun newInstance(): StoreExChangeV2Paper {
            // The arguments bundle is empty but attached, so the fragment's arguments are not
            // null.
            val args = Bundle()
            val fragment = StoreExChangeV2Paper()
            fragment.arguments = args
            return fragment
        }
    }

    private var isInit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    private var mRootContainer: ViewPanelRootView? = null

    private var mMainApplyOrder: Button? = null
    private var mViewHolder: StoreExChangeV3ViewPanel? = null

    private fun initView() {
        // isInit turns every later call into a no-op, so the panel and click listeners are created
        // only once for each fragment instance.
        if (isInit) return
        isInit = true
        requireView().findViewById<TextView>(R.id.mTitle)?.setText(title())

        mRootContainer = requireView().findViewById(R.id.mRootContainer)
        mMainApplyOrder = requireView().findViewById(R.id.main_apply_order)
        // If the layout has no mRootContainer, mViewHolder stays null and every later panel call
        // is skipped.
        mViewHolder = mRootContainer?.let {
            StoreExChangeV3ViewPanel(
                _mActivity, it
            )
        }
        // The panel decides the label through this callback, so the fragment does not compute
        // button text itself.
        mViewHolder?.mApplyOrderText = { tvBtn ->
            mMainApplyOrder?.text = tvBtn
        }
        mViewHolder?.let {
            mRootContainer?.addViewHolder(this, it)
        }

        mMainApplyOrder?.setOnClickListener {
            // Repeated taps on the same view within the debounce window are ignored, so
            // ChargePaper is not started twice.
            if (DebouncingUtils.isValid(it)) {
                start(ChargePaper.newInstance())
            }
        }
        // If onSupportVisible ran before this setup, its panel call found mViewHolder null, so
        // this call is the one that starts loading.
        mViewHolder?.onFirstLoading()

    }


    override fun getLayoutId(): Int = R.layout.lk_store_exchange_v2_fragment_layout

    override fun icon(): Int = R.drawable.lk_gift_floating_charge

    override fun title(): Int = R.string.lk_gift_floating_charge

    override fun onRootView(): View {
        return requireView()
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Paired with resetFirstLoading in onSupportInvisible, so every visible/invisible cycle
        // calls both on the panel.
        mViewHolder?.onFirstLoading()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        mViewHolder?.resetFirstLoading()
    }

    private var onViewOpened: Boolean = false
    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun pageId(): Int = 3
}
