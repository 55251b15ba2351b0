/*
 * Shows a grid of service entries loaded from the server, with a fixed title header and a banner
 * header, and handles taps on those entries. onNetRequest picks an endpoint based on the logout
 * state. It passes the list to loadListDate, which narrows the grid on the first page, and passes
 * the banner to the header. convertItem records each item's layout position so that onItemClick
 * can redraw the item after clearing its unread marker. Taps open a sub-page, copy contact text,
 * or show a copy popup that may launch another app when it closes. Visibility changes are
 * forwarded to the sub-page hooks, and an open flag is kept for isPageOpened.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPage
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper

private const val TAG = "ServiceV2Paper"
/**
 * A list page that is also a PresentPackSubPage: the list machinery comes from SimpleListPaper,
 * and the sub-page contract is filled in by the overrides at the end.
 */
class ServiceV2Paper : SimpleListPaper<GiftFloatServiceItemList>(), PresentPackSubPage {

    /**
     * Built in addHeaderAndFooterInList and null until then, so onHeader quietly does nothing if a
     * response arrives before the header exists.
     */
    private var mHeader: ServiceFragmentHeader? = null

    /**
     * Created lazily by getLayoutManager and reset to null in onDestroy. loadListDate changes its
     * spanCount in place, so both must work on the same instance.
     */
    private var mLayoutManager: GridLayoutManager? = null

    /**
     * Starts as true and is changed only by onPageOpenedStatus; isPageOpened reads it back.
     */
    private var onViewOpened: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole list comes from one request with no paging, so load-more is turned off here.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.lk_service_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        // Header and footer are hidden while the list is empty, and neither header nor footer is
        // laid out as a grid cell.
        mAdapter?.footerWithEmptyEnable = false
        mAdapter?.headerWithEmptyEnable = false
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
    }

    override fun convertItem(holder: KBaseViewHolder?, item: GiftFloatServiceItemList) {
        // Remember the adapter position so the unread marker can be refreshed on click
        item.uiPos = holder?.layoutPosition ?: -1
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage())
    }

    /**
     * Three columns by default. The same object is returned on later calls so that the span change
     * made in loadListDate applies to the grid already on screen.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        if (mLayoutManager == null) {
            mLayoutManager = GridLayoutManager(requireContext(), 3)
        }
        return mLayoutManager!!
    }


    override fun getItemLayout() = R.layout.lk_service_fragment_list_item

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = ServiceFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun onNetRequest() {
        // Logged-out users are sent to a different list endpoint than logged-in users.
        val path = if (LKAccording.userEvent().isLogOut()) {
            "/serviceMainListNew"
        } else {
            "/serviceMainList"
        }
        path.post()
            .asyncObj(ModulesClazz(GiftFloatServiceList::class.java)) {
                it.success { response ->
                    loadListDate(response.list)
                    onHeader(response)
                }
                it.failure { error ->
                    mLoading?.errorText = error.msg
                    mLoading?.showError()
                }
                it.cancel {
                    mLoading?.errorText = LKAccording.getContext().getString(R.string.lk_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    override fun loadListDate(ls: Collection<GiftFloatServiceItemList>?) {
        // The span only changes on the first page, and only if the layout manager already exists.
        if (isFirstPage()) {
            val spanCount = ls?.size ?: 0
            // Fewer than three items make the columns fill the row. For example, 2 items give 2
            // columns, 5 items keep 3, and 0 items leave the span alone, because a span of 0 is
            // not valid for a grid.
            if (spanCount in 1..3) {
                mLayoutManager?.spanCount = spanCount
            }
        }
        super.loadListDate(ls)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        val item = mAdapter?.getItem(position)
        val id = item?.id
        if (item != null) {
            when (id) {
                GiftFloatServiceItemList.ON_LINE_ID -> {
                    // Tap debounce keyed on the item id: a second tap on the same entry within
                    // 2000 ms is ignored.
                    if (!DebouncingUtils.isValid("${TAG}-" + item.id, 2000)) {
                        return
                    }
                    item.clearMsg()
                    val uiPos = item.uiPos
                    // If the adapter is null, the upper bound of -2 makes the range empty. A
                    // stored position of -1 is also outside the range, so no invalid position is
                    // redrawn.
                    if (uiPos in 0 until (mAdapter?.itemCount ?: -2)) {
                        mAdapter?.notifyItemChanged(uiPos)
                    }
                    start(MyHistoryPaper.newInstance(item.name))
                }
                GiftFloatServiceItemList.ISSUE_ID -> {
                    if (!DebouncingUtils.isValid("${TAG}-" + item.id, 2000)) {
                        return
                    }
                    start(IssuePaper.newInstance(item.name))
                }

                GiftFloatServiceItemList.WE_CHAT_ID -> {
                    // The description is copied to the clipboard before the popup opens. On show,
                    // a hint toast follows after 300 ms. On dismiss, the package is launched only
                    // if the popup's onIntent flag is set.
                    val copyPop = ServiceCopyPop(_mActivity!!)
                    copyPop.mTitle = item.name
                    ClipboardUtils.copyText(item.description)
                    XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false)
                        .setPopupCallback(object : XPopupCallback {
                            override fun onCreated(popupView: BasePopupView?) {
                            }
                            override fun beforeShow(popupView: BasePopupView?) {
                            }
                            override fun onShow(popupView: BasePopupView?) {
                                item.run {
                                    Handler().postDelayed({
                                        ToastView.toastInfo(context, Html.fromHtml(getString(R.string.lk_fragment_go_to_qq_tips)))
                                    }, 300)
                                }
                            }
                            override fun beforeDismiss(popupView: BasePopupView?) {
                            }
                            override fun onDismiss(popupView: BasePopupView?) {
                                // A tap on the prompt opens WeChat.
                                if (copyPop.onIntent) AppUtils.launchApp("com.tencent.mm")
                            }
                            // Returns false so the popup does not consume the back press itself.
                            override fun onBackPressed(popupView: BasePopupView?): Boolean {
                                return false
                            }
                        })
                        .asCustom(copyPop)
                        .show()
                }
                // Email entries just copy the address and confirm with a toast, with no popup.
                GiftFloatServiceItemList.Email_ID -> {
                    ClipboardUtils.copyText(item.description)
                    ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
                }
                GiftFloatServiceItemList.Line_ID -> {
                    // Same flow as the branch above, but with a different hint string and a
                    // different package launched on dismiss.
                    val copyPop = ServiceCopyPop(_mActivity!!)
                    copyPop.mTitle = item.name
                    ClipboardUtils.copyText(item.description)
                    XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false)
                        .setPopupCallback(object : XPopupCallback {
                            override fun onCreated(popupView: BasePopupView?) {
                            }
                            override fun beforeShow(popupView: BasePopupView?) {
                            }
                            override fun onShow(popupView: BasePopupView?) {
                                item.run {
                                    Handler().postDelayed({
                                        ToastView.toastInfo(context, Html.fromHtml(getString(R.string.lk_fragment_go_to_qq_group_tips)))
                                    }, 300)
                                }
                            }
                            override fun beforeDismiss(popupView: BasePopupView?) {
                            }
                            override fun onDismiss(popupView: BasePopupView?) {
                                // A tap on the prompt opens Line.
                                if (copyPop.onIntent) AppUtils.launchApp("jp.naver.line.android")
                            }
                            override fun onBackPressed(popupView: BasePopupView?): Boolean {
                                return false
                            }
                        })
                        .asCustom(copyPop)
                        .show()
                }
                else -> {
                    // Any other id copies its description, and a null description becomes an empty
                    // string.
                    ClipboardUtils.copyText(item.description ?: "")
                    ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
                }
            }
        } else {
            // With no item at this position, the clipboard is set to an empty string, and the same
            // copy toast is still shown.
            ClipboardUtils.copyText("")
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
        }
    }

    private fun onHeader(response: GiftFloatServiceList?) {
        // A null response or banner is passed straight through to the header.
        mHeader?.onShowImg(response?.banner)
    }

    override fun title() = R.string.lk_gift_floating_service

    override fun onDestroy() {
        super.onDestroy()
        // Clears the base-class view and load flags and drops the layout manager, so a later view
        // build starts again with a fresh three-column grid.
        isInitView = false
        isLoaded = false
        mLayoutManager = null
    }
    override fun icon(): Int {
        return R.drawable.lk_gift_floating_service
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Forwards the visibility change to the PresentPackSubPage hook after the base class has
        // handled it.
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun pageId(): Int {
        return 2
    }

    override fun onRootView(): View {
        // requireView throws if the fragment has no view at the time of the call.
        return requireView()
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // Stores the status reported by the caller, which isPageOpened returns afterwards.
        onViewOpened = mOpenedStatus
    }

    companion object {

        fun newInstance(): ServiceV2Paper {
            // Empty arguments; the page needs no parameters to start.
            val args = Bundle()
            val fragment = ServiceV2Paper()
            fragment.arguments = args
            return fragment
        }

    }
}
