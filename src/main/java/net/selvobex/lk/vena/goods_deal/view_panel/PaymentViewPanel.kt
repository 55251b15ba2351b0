/*
 * Shows a panel that lists payment channels for one order, lets the user pick one, and starts
 * payment through the DealHelper singleton. It then reports the outcome to the app's pay listener
 * and finishes the host activity. setParam must run before initView, because initView reads mParam
 * for the order text and for the channel request. DealHelper calls back into the panel through
 * onShowDialog, which toggles the progress overlay, and through onResult when payment ends. Either
 * way of removing the panel resets DealHelper's state.
 */
package net.selvobex.lk.vena.goods_deal.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.DealHelper
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.WebViewBroad

class PaymentViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, AdapterView.OnItemClickListener, OnGoodsDealListener {

    override fun getLayoutId(): Int = R.layout.lk_july_paying_view_holder

    private var mLoading: LoadingLayout? = null

    private var mListViewAdapter: CommonListviewAdapter<GoodsDealBean>? = null
    private val mDataLs: MutableList<GoodsDealBean> = ArrayList()

    private var mListView: ListView? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null

    override fun initView() {
        // Clears any DealHelper state left by an earlier panel before this panel registers as the
        // result listener.
        DealHelper.getInstance().onDestroy()
        DealHelper.getInstance().setPlayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)
        // A tap on the root view that no child view handles closes the panel.
        mContentView?.setOnClickListener { removeFromParent() }

        val bean = LKAccording.getConfigurator().getGameBackground()
        tabMode?.text = bean?.companyInformation ?: ""
        // When mParam is null, money becomes the text "null". When there is no ext, the prefix
        // falls back to "$", so info "Gems" with money 9.99 renders as "Gems<tab>$9.99". The
        // amount string is also passed to first() before bold() to style it.
        val money = mParam?.money.toString()
        mPayOrder?.text = JssSpannableString(
            mContext, "${mParam?.info}\t${mParam?.ext ?: "$"}${money}"
        ).first(money).bold()
        mListView = mContentView?.findViewById(R.id.mListView)
        mListViewAdapter =
            object :
                CommonListviewAdapter<GoodsDealBean>(mContext, R.layout.lk_july_paying_view_holder_list_item, mDataLs) {
                override fun convert(viewHolder: ListviewViewHolder?, item: GoodsDealBean, position: Int) {
                    // Items of any other GoodsDealBean subtype are left unbound.
                    if (item is GoodsDealBean.NorGoodsDealBeanListItem) {
                        // The literal "gopay" uses the bundled drawable instead of loading payImg
                        // as a URL.
                        if ("gopay" == item.payImg) {
                            viewHolder?.setImageResource(R.id.img7, R.drawable.lk_google_icon)
                        } else {
                            viewHolder?.setImageByNorUrl(R.id.img7, item.payImg)
                        }
                        viewHolder?.setText(R.id.title, item.payName)
                            ?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                    }
                }
            }
        mListView?.adapter = mListViewAdapter
        mListView?.onItemClickListener = this

        val holderView = intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip, R.id.mContactSever)
        for (i in holderView) {
            mContentView?.findViewById<View>(i)?.setOnClickListener(this)
        }
        // A retry runs the same path again, including the check for immediate payment.
        mLoading?.setRetryListener { getPayListChanel() }

        getPayListChanel()
    }

    private var tabMode: TextView? = null
    private fun getPayListChanel() {
        mLoading?.showLoading()
        // In immediate mode the panel is hidden and pays with mParam unchanged. No payType is set
        // here, and the loading view stays up.
        if (DealHelper.getInstance().isImmediacyToPay()) {
            mContentView?.visibility = View.GONE
            DealHelper.getInstance().toPay(mContext, mParam)
            return
        }
        // A successful load replaces the whole list. A null bean clears the list and shows the
        // content view. Only a non-null empty list switches to the empty state.
        DealHelper.getInstance().getPayListChanel(mParam, { bean ->
            mDataLs.clear()
            mDataLs.addAll(bean?.list ?: emptyList())
            mListViewAdapter?.notifyDataSetChanged()
            mLoading?.showContent()
            if (bean?.list?.isEmpty() == true) mLoading?.showEmpty()
        }, mIError = { _, msg ->
            mLoading?.mErrorText = msg
            mLoading?.showError()
        })
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // In immediate mode the previous panel is left as it is and this one stays hidden.
        if (!DealHelper.getInstance().isImmediacyToPay()) {
            mPreView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            // For example, a 2000 px screen height gives a 1600 px panel.
            height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> removeFromParent()
            R.id.pay_btn -> toPay()
            R.id.july_pay_tip -> {
                WebViewBroad.entry(
                    mContext,
                    LKAccording.getContext().getString(R.string.lk_str_service_terms),
                    serviceOrder = LKPath.serviceIdeal()
                )
            }

            R.id.mContactSever -> {
                // This cast requires the panel's context to be an Activity.
                LKAccording.userEvent().enterServiceCenter(mContext as Activity)
            }
        }
    }

    private var mParam: DealParam? = null
    fun setParam(mParam: DealParam) {
        this.mParam = mParam
    }

    private var mPayResult: ActivityResultLauncher<Intent>? = null
    /**
     * The index starts at 0, so the first channel is preselected once the data loads.
     */
    private var mCurrentPos = 0
    private fun toPay() {
        // This guard also covers a list that is still empty: with a size of 0, index 0 is out of
        // range.
        if (mCurrentPos < 0 || mCurrentPos >= mDataLs.size) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_choose_pay))
            return
        }
        val bean = mDataLs[mCurrentPos]
        // The chosen channel's payTypeName is written into the shared mParam, which DealHelper
        // then receives.
        mParam?.payType = bean.payTypeName
        DealHelper.getInstance().toPay(mContext, mParam)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Resets DealHelper so the next panel starts from a cleared state.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        DealHelper.getInstance().onDestroy()
    }

    /**
     * Matches removeAllFromParent, so closing through the close button or a root tap also resets
     * DealHelper.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        DealHelper.getInstance().onDestroy()
    }

    private fun dismissDialogV2() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun createDialogV2() {
        mPayDialog?.visibleAlphaAnimation()
    }

    /**
     * The success payload is the JSON of mParam, including the payType chosen in toPay, or an
     * empty DealParam when there is none. The activity is finished on both success and failure.
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) LKAccording.onPaying().getIPayListener()?.success(
            msg = GsonUtils.toJson(mParam ?: DealParam())
        )
        else LKAccording.onPaying().getIPayListener()?.error()
        onVanish()
    }

    /**
     * Finishes the host activity and so closes the whole payment flow; the context must be an
     * Activity.
     */
    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * Toggles the in-panel overlay with an alpha animation while DealHelper is working.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            createDialogV2()
        } else {
            dismissDialogV2()
        }
    }
}
