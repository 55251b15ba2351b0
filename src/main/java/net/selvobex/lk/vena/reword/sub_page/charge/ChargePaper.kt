/*
 * Shows a top-up page where the user picks charge amounts in a six-column grid, attaches images
 * and submits an order. onNetRequest loads a ChargeBean from /payMain, and onFills pre-selects one
 * item per account type before the header reads the bean. The header ChargeFragmentHeader holds
 * the selected account type and its selected items, and every click path updates it and then
 * redraws the list. Custom amounts are typed into NumberInputPop and converted through /payRate.
 * Submitting first uploads the footer panel's images and then posts /payAddNew, while a loading
 * overlay covers the page.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.view_poss.ChargeFragmentFooterViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBean
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem
import net.selvobex.lk.vena.reword.sub_page.charge.viewholder.ChargeFragmentHeader

class ChargePaper : SimpleListPaper<ChargeItem>(), ViewPanelProxy, OnItemChildClickListener {

    /**
     * Set in addHeaderAndFooterInList, so it stays null until the list footer exists; until then
     * handOverBtnRefresh counts zero images.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    /**
     * Submit button in the fixed footer; its selected state is recomputed by handOverBtnRefresh.
     */
    private var mHandOver: View? = null

    private var mChargeBean: ChargeBean? = null

    /**
     * Makes showDesPop run once per instance, even when the data is loaded again.
     */
    private var isShowDesPop = false

    /**
     * Owns the current selection: the chosen account type, its selected items and the money shown
     * for them.
     */
    internal var mListHeader: ChargeFragmentHeader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so these base-class flags are in place before onInitView builds the
        // list; the page loads in one request with no paging.
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        addFixedHeader(R.layout.lk_charge_fragment_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(R.string.lk_gift_floating_charge)
        view.findViewById<TextView>(R.id.mNavBack)?.setOnClickListener { pop() }
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false

        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)

        // A zero change duration makes notifyDataSetChanged redraw rows without the cross-fade
        // that RecyclerView's default animator plays on item changes.
        mRecyclerView?.itemAnimator?.changeDuration = 0
        mListHeader = ChargeFragmentHeader(_mActivity).apply {
            // A lambda rather than a value, so the header reads the bean that onFills stores after
            // the request and not the null present at this point.
            mChargeBeanSource = {
                this@ChargePaper.mChargeBean
            }
            headerFixed?.addView(this)
            // Runs when the header's account type changes: it loads that type's money list into
            // the grid, scrolls back to the first item if there is data, and recomputes the submit
            // state.
            mCallback = {
                val i = accountTypeListIndexOfSelected()
                if (i >= 0) {
                    this@ChargePaper.mChargeBean?.info?.accountTypeList?.get(i)?.moneyList.let {
                        loadListDate(it)
                    }
                }
                mAdapter?.run { if (data.isNotEmpty()) mRecyclerView?.scrollToPosition(0) }
                handOverBtnRefresh()
            }
        }
        addFixedFoot(R.layout.lk_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver?.setOnClickListener {
            // Debounced so a quick double tap cannot start two uploads and two /payAddNew posts.
            if (DebouncingUtils.isValid(it)) {
                onHandOver()
            }
        }
        // Loading overlay, hidden until onHandOver shows it; every outcome of submitted hides it
        // again.
        addFixedContent(R.layout.lk_charge_fragment_footer_submit_loading)
        mContent?.visibility = View.GONE
        addBagLayout(R.layout.lk_cs_bg_layout)
    }

    /**
     * An empty selection for the chosen type only shows a toast. Otherwise the overlay is shown
     * and the footer panel uploads its images, and submitted runs with the uploaded image list.
     */
    private fun onHandOver() {
        val type = mListHeader?.accountTypeSelectedItem()
        type?.chargeItemSelectedList.let {
            if (it != null && it.isEmpty()) {
                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_game_leve))
            } else {
                mContent?.visibility = View.VISIBLE
                mFooterViewHolder?.let {
                    it.uploadImg {
                        submitted(it)
                    }
                }
            }
        }
    }

    /**
     * Builds pay_id from the selected items as "payId:count" pairs joined by commas, so items 11×2
     * and 12×1 give "11:2,12:1". When the type has a custom item, pay_id is that item's payId
     * alone and money carries its custom amount; otherwise money is sent empty. On success the
     * footer images are cleared and the page closes.
     */
    private fun submitted(imgLs: List<String>) {
        val type = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = type?.chargeItemSelectedList
        val goods = ArrayList<String>()
        chargeItemSelectedList?.let {
            for (chargeItem in chargeItemSelectedList) {
                goods.add("${chargeItem.payId()}:${chargeItem.goodsNumText()}")
            }
        }
        val payId = if (type?.cusItem() == null) {
            goods.joinToString(",")
        } else {
            type.cusItem()?.payId() ?: ""
        }
        post("/payAddNew")
                .addParam("transfer_id", type?.transfer_id ?: "")
                .addParam("pay_id", payId)
                .addParam("money", type?.cusItem()?.mCusMoney ?: "")
                .addParam("pic", imgLs.joinToString(","))
                .asyncJsonString(requireContext()) {
                    successRaw {
                        mContent?.visibility = View.GONE
                        mFooterViewHolder?.clear()
                        pop()
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_send_success))
                    }
                    failure {
                        mContent?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, it.msg)
                    }
                    cancel {
                        mContent?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_str_not_network))
                    }
                }
    }

    /**
     * Adds the image-upload footer inside the list, so it scrolls below the items, unlike the
     * fixed submit footer. Its callback recomputes the submit state when the panel reports a
     * change.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val mFooter = LayoutInflater.from(_mActivity).inflate(R.layout.lk_charge_fragment_footer, requireView() as ViewGroup, false)
        mAdapter?.addFooterView(mFooter)
        val mFootContainer = mFooter.findViewById<ViewPanelRootView>(R.id.mChargeFootContainer)
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, mFootContainer)
        mFooterViewHolder?.mCallback = {
            handOverBtnRefresh()
        }
        mFooterViewHolder?.attachFragment = this
        mFooterViewHolder?.let { mFootContainer.addViewHolder(this, it) }
    }

    /**
     * The button is shown as selected only when an account type is chosen, it has at least one
     * selected item and at least one image is attached. For example, two items with zero images
     * gives false.
     */
    private fun handOverBtnRefresh() {
        val imgSize = mFooterViewHolder?.getImgSize() ?: 0
        val type = mListHeader?.accountTypeSelectedItem()
        mHandOver?.run {
            isSelected = type != null
                    && type.chargeItemSelectedList?.isNotEmpty() == true
                    && imgSize > 0
        }
    }

    /**
     * On success the fill runs before the header and footer are shown and before the popup, which
     * reads mChargeBean. Failure and cancel both show the error view and hide the header and
     * submit footer, so nothing can be selected without data.
     */
    override fun onNetRequest() {
        post("/payMain").asyncObj(null, ModulesClazz(ChargeBean::class.java)) {
            successRaw {}
            success {
                onFills(it)
                mListHeader?.setVisibility(View.VISIBLE)
                footerFixed?.setVisibility(View.VISIBLE)
                showDesPop()
            }
            failure {
                mLoading?.setMErrorText(it.msg)
                mLoading?.showError()
                mListHeader?.setVisibility(View.GONE)
                footerFixed?.setVisibility(View.GONE)
            }
            cancel {
                mLoading?.setMErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                mLoading?.showError()
                mListHeader?.setVisibility(View.GONE)
                footerFixed?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The popup receives the bean stored by onFills, so this must follow it.
     */
    private fun showDesPop() {
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .hasBlurBg(true)
                .asCustom(ChargeFragmentDesPop(_mActivity!!).apply {
                    mChargeBean = this@ChargePaper.mChargeBean
                })
                .show()
    }

    /**
     * For each account type with a non-empty money list, the first non-custom item is pre-selected
     * and every item gets the type as parent. The bean is stored before upData so the header's
     * mChargeBeanSource lambda returns the new data.
     */
    private fun onFills(it: ChargeBean?) {
        it?.info?.accountTypeList?.run {
            for (type in this) {
                val moneyList = type.moneyList
                if (moneyList != null && moneyList.isNotEmpty()) {
                    moneyList.run {
                        for (item in this) {
                            if (!item.isCus) {
                                type.addItem(item)
                                break
                            }
                        }
                    }
                    for (mChargeItem in moneyList) {
                        mChargeItem.parent = type
                    }
                }
            }
        }
        this@ChargePaper.mChargeBean = it
        mListHeader?.upData()
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_charge_fragment_list_item
    }

    /**
     * Custom items show the money layout and hide the count controls, and other items do the
     * opposite. A row is drawn selected exactly when the header contains its item.
     */
    override fun convertItem(holder: KBaseViewHolder?, item: ChargeItem) {
        holder?.setText(R.id.textMoney, item.name)
                ?.setText(R.id.mValueTv, item.onMoney())
                ?.setText(R.id.num_text, item.goodsNumText())
                ?.setText(R.id.mCusTv, item.money.toString())
                ?.setViewVisible(R.id.mCusLay, item.isCus)
                ?.setViewVisible(R.id.num_lay, !item.isCus)
                ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    /**
     * Adapter positions include header views, so they are shifted to data indexes. With one
     * header, position 3 is data index 2, and positions at or past the data size, such as the
     * footer, are ignored. A custom item with zero money opens the amount input. Any other item is
     * toggled: removing it resets its count to 0, while adding it keeps its count.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val dataIndex = (position - (mAdapter?.headerLayoutCount ?: 0))
        if (dataIndex < (mAdapter?.data?.size ?: 0)) {
            mAdapter?.getItem(dataIndex).let {
                // Stores the adapter position including headers, the value upDataCus later passes
                // to notifyItemChanged.
                it?.ui_pos = position

                if (it != null && it.isCus && it.isCusMoneyZero) {
                    setCustom(it)
                    return
                } else {
                    if (mListHeader?.containItem(it) == true) {
                        mListHeader?.removeItem(it)
                        it?.goods_num = 0
                    } else {
                        mListHeader?.addItem(it)
                    }
                    mListHeader?.upDataMoney(it)
                    notifyItem(it)
                }
            }
        }
        handOverBtnRefresh()
    }

    /**
     * Uses the same header-offset index check as onItemClick. The count controls change goods_num
     * by one, or the popup edits it, and then the item is registered with the header again so its
     * money total is recomputed.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val dataIndex = (position - (mAdapter?.headerLayoutCount ?: 0))
        if (dataIndex >= (mAdapter?.data?.size ?: 0)) {
            return
        }
        mAdapter?.getItem(dataIndex).let { mItem ->
            mItem?.ui_pos = position
            when (view.id) {
                R.id.mCusLay -> {
                    if (DebouncingUtils.isValid(view)) {
                        setCustom(mItem)
                    }
                }
                R.id.num_text -> {
                    if (DebouncingUtils.isValid(view)) {
                        val numberInputPop = NumberInputPop(_mActivity!!)
                        numberInputPop.mSelectedItem = mItem
                        // Marks the popup as editing the goods count, unlike setCustom, which
                        // leaves mType unset.
                        numberInputPop.mType = NumberInputPop.GoodsNum
                        XPopup.Builder(_mActivity)
                                .hasStatusBar(false)
                                .hasNavigationBar(false)
                                .maxWidth(requireView().width)
                                .autoOpenSoftInput(true)
                                .setPopupCallback(object : SimpleCallback() {
                                    // Runs however the popup closes, so the item is added to the
                                    // selection even if the user dismisses it without typing.
                                    override fun onDismiss(popupView: BasePopupView?) {
                                        numberInputPop.text.toIntOrNull()?.let { mItem?.goods_num = it }
                                        mListHeader?.addItem(mItem)
                                        mListHeader?.upDataMoney(mItem)
                                        notifyItem(mItem)
                                        handOverBtnRefresh()
                                    }
                                })
                                .asCustom(numberInputPop).show()
                    }
                }
                R.id.dis_num -> {
                    mItem?.run {
                        goods_num -= 1
                    }
                    mListHeader?.addItem(mItem)
                    mListHeader?.upDataMoney(mItem)
                    notifyItem(mItem)
                }
                R.id.add_num -> {
                    mItem?.run {
                        goods_num += 1
                    }
                    mListHeader?.addItem(mItem)
                    mListHeader?.upDataMoney(mItem)
                    notifyItem(mItem)
                }
            }
        }
    }

    /**
     * Redraws every row and not only the given item, because the selected state of other rows can
     * change with it.
     */
    internal fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The popup keeps the confirmed amount in its text. When it closes, a non-empty amount is sent
     * for conversion, and an empty one leaves the item as it was.
     */
    private fun setCustom(item: ChargeItem?) {
        val numberInputPop = NumberInputPop(_mActivity!!)
        numberInputPop.mSelectedItem = item
        XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(requireView().width)
                .autoOpenSoftInput(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        val text = numberInputPop.text
                        if (text.isNotEmpty()) {
                            upDataCus(text, item)
                        }
                    }
                })
                .asCustom(numberInputPop)
                .show()
    }

    /**
     * Sends the typed amount and the selected type's currency, or an empty currency if no type is
     * selected, to /payRate. A parse error, a failure and a cancel all clear the item's amount and
     * rate, update the header money and redraw only that row when ui_pos has been set (0 or more).
     */
    internal fun upDataCus(text: String, mItem: ChargeItem?) {
        (mListHeader?.accountTypeSelectedItem()?.currency ?: "").let {
            post("/payRate")
                    .addParam("currency", it)
                    .addParam("money", text)
                    .asyncJsonString(_mActivity!!) {
                        successRaw {
                            try {
                                onParse(it, text, mItem)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                mItem?.mCusMoney = ""
                                mItem?.mCusMoneyRate = ""
                                mListHeader?.upDataMoney(mItem)
                                mItem?.run { if (ui_pos >= 0) mAdapter?.notifyItemChanged(ui_pos) }
                                handOverBtnRefresh()
                            }
                        }
                        failure {
                            ToastView.toastInfo(_mActivity, it.msg)
                            mItem?.mCusMoney = ""
                            mItem?.mCusMoneyRate = ""
                            mListHeader?.upDataMoney(mItem)
                            mItem?.run { if (ui_pos >= 0) mAdapter?.notifyItemChanged(ui_pos) }
                            handOverBtnRefresh()
                        }
                        cancel {
                            ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_str_not_network))
                            mItem?.mCusMoney = ""
                            mItem?.mCusMoneyRate = ""
                            mListHeader?.upDataMoney(mItem)
                            mItem?.run { if (ui_pos >= 0) mAdapter?.notifyItemChanged(ui_pos) }
                            handOverBtnRefresh()
                        }
                    }
        }
    }

    /**
     * Reads info.usdMoney and info.currencyUsd as strings. A missing field or a non-object body
     * throws before any field is written, and upDataCus catches that and clears the item. Only
     * after both reads succeed are the amount, rate and unit stored and the item added to the
     * selection.
     */
    private fun onParse(json: String, text: String, mItem: ChargeItem?) {
        val asJsonObject = JsonParser().parse(json).asJsonObject
        val info = asJsonObject["info"].asJsonObject
        val rate = info["usdMoney"].asString
        val unit = info["currencyUsd"].asString
        mItem?.mCusMoney = text
        mItem?.mCusMoneyRate = rate
        mItem?.mCusMoneyUnit = unit
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()
    }

    companion object {
        private const val TAG = "ChargePaper"
        /**
         * Column count of the grid layout manager.
         */
        private const val spanCount = 6
        /**
         * Gives the fragment an empty argument bundle; the page needs no arguments because all its
         * data comes from /payMain.
         */
        fun newInstance(): ChargePaper {
            val args = Bundle()
            val fragment = ChargePaper()
            fragment.arguments = args
            return fragment
        }
    }
}
