/*
 * Shows a gift-package list page whose network request posts to "/package", fills the list with
 * the returned gifts, then requests banners from "/packageGameBanner" for the list header and
 * passes the user's vip and yz values to KXF's float. Tapping an item's get button opens a
 * PresentPackPop for that gift's id. Tapping a banner opens its URL outside the app or in the
 * in-app web view, depending on its type. Banner results go through mHeader, so they are dropped
 * if addHeaderAndFooterInList has not yet created the header. As a PresentPackSubPage it forwards
 * fragment visibility to the interface's default hooks and keeps an opened flag.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPage
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBeanLs
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackEntity
import net.selvobex.lk.vena.web.WebViewBroad
import net.selvobex.lk.vena.window.xf.KXF

class PresentPackPaper : SimpleListPaper<PresentPackEntity.GiftBagPackage>(), PresentPackSubPage,
    OnItemChildClickListener {

    companion object {
        private const val TAG = "PresentPackPaper"

        /**
         * Builds the page with an empty argument bundle.
         */
        fun newInstance(): PresentPackPaper {
            val bundle = Bundle()
            val paper = PresentPackPaper()
            paper.arguments = bundle
            return paper
        }
    }

    /**
     * Starts true, is read back by isPageOpened and is replaced only through onPageOpenedStatus.
     */
    private var onViewOpened = true
    /**
     * Created in addHeaderAndFooterInList and later filled or hidden by getGiftBanner.
     */
    private var mHeader: PresentPackFragmentHeader? = null

    /**
     * The explicit super<PresentPackSubPage> qualifier picks the interface default for these
     * hooks.
     */
    override fun animateDuration(): Long {
        return super<PresentPackSubPage>.animateDuration()
    }

    override fun onPageSupportInvisible() {
        super<PresentPackSubPage>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<PresentPackSubPage>.onPageSupportVisible()
    }

    /**
     * Sets the base list's flags before the view is built: load-more is off, because loadListDate
     * receives the whole gift list from a single request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.lk_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val gameBackground = LKAccording.getConfigurator().getGameBackground()
        val hornText = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        val gamePackageDes = gameBackground?.gamePackageDes
        // The horn text fades in only when the configured gamePackageDes is non-null and
        // non-empty. A null config or an empty string fades it out.
        if (gamePackageDes != null && gamePackageDes.isNotEmpty()) {
            hornText?.text = gamePackageDes
            hornText.visibleAlphaAnimation()
        } else {
            hornText.goneAlphaAnimation()
        }
        // Only the get button is registered for child clicks, so onItemChildClick sees no other
        // view ids from the rows.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the banner header visible even when the empty view is shown for a gift-free list.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }


    /**
     * Every row shows the same fixed icon, whatever gift it holds. Only the name and info text
     * come from the item.
     */
    override fun convertItem(holder: KBaseViewHolder?, item: PresentPackEntity.GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.lk_july_gift_icon)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = PresentPackFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        // Stays hidden until getGiftBanner receives a non-empty banner list.
        header.setBannerVisibility(View.GONE)
        mHeader = header
        header.getAdapter()?.setItemClick(object : PresentPackHeaderAdapter.ItemClick {
            override fun onItemClick(data: PresentPackBannerBean?) {
                onHandlerItemClick(data)
            }
        })
    }

    /**
     * Opens a banner target either outside the app ("app", "web") or in the in-app web view ("webview").
     */
    private fun onHandlerItemClick(data: PresentPackBannerBean?) {
        if (data == null) return
        when (data.type) {
            PresentPackBannerBean.app, PresentPackBannerBean.web -> {
                // The banner's own fields are added as parameters to its URL before it is turned
                // into a web URL.
                val req = getReq(data.url)
                    .addParams(data.toMap())
                    .webUrl()

                LogUtils.dTag(TAG, req)

                val uri = Uri.parse(req)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Without a matching activity, startActivity would throw, so a retry hint toast is
                // shown instead.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_url_error_and_retry_hint)
                    )
                }
            }
            PresentPackBannerBean.web_view -> {
                val req = getReq(data.url)
                    .addParams(data.toMap())
                    .webUrl()

                LogUtils.dTag(TAG, req)
                // Opens the built URL in the in-app web view, titled with the app name.
                WebViewBroad.entry(requireContext(), AppUtils.getAppName(), url = req)
            }
            else -> {

            }
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_gift_bag_fragment_list_item
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.cs_gb_item_get) {
            // Repeated taps on the same button within the debounce window are ignored, so one tap
            // opens one popup.
            if (DebouncingUtils.isValid(view)) {
                LogUtils.d("position $position", TAG)
                getGift(mData[position].id)
            }
        }
    }

    /**
     * A null id is passed on as an empty string, and the popup requests "/gift" with that id.
     */
    private fun getGift(id: String?) {
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(PresentPackPop(_mActivity).setGiftId(id ?: ""))
            .show()
    }

    /**
     * On success, a null gift list loads as empty, and a null user gives setFloat(0, 0). The
     * banner request only starts after the list is loaded.
     */
    override fun onNetRequest() {
        post("/package").asyncObj(clazz = ModulesClazz(PresentPackEntity::class.java)) { res ->
            res.success { response: PresentPackEntity ->
                loadListDate(response.gift ?: listOf())
                getGiftBanner()
                KXF.getInstance().setFloat(
                    response.user?.vip ?: 0,
                    response.user?.yz ?: 0
                )
            }

            // A server failure shows its message and never requests banners.
            res.failure {
                mLoading?.setErrorText(it.msg)
                mLoading?.showError()
            }

            // A cancelled call still requests banners, then shows the no-network error.
            res.cancel {
                getGiftBanner()
                mLoading?.setErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                mLoading?.showError()
            }
        }
    }

    /**
     * Puts the no-gift-bag text into the empty view's LoadingLayout and switches it to the empty
     * state.
     */
    override fun preEmptyView() {
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
        loadingLayout?.mEmptyText = LKAccording.getContext().getString(R.string.lk_str_not_gift_bag)
        loadingLayout?.showEmpty()
    }

    override fun getListEmptyView(): Int {
        return R.layout.lk_gift_bag_v2_july_list_empty_view
    }

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        // An empty list hides the banner area. A non-empty list shows it and adds the banners to
        // the header adapter. Failure and cancel both hide it.
        post("/packageGameBanner").asyncObj(clazz = ModulesClazz(PresentPackBannerBeanLs::class.java)) { resultCall ->
            resultCall.success { response: PresentPackBannerBeanLs ->
                if (response.list.isEmpty()) {
                    mHeader?.setBannerVisibility(View.GONE)
                } else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    mHeader?.getAdapter()?.addAll(response.list)
                }
            }

            resultCall.failure {
                mHeader?.setBannerVisibility(View.GONE)
            }
            resultCall.cancel {
                mHeader?.setBannerVisibility(View.GONE)
            }
        }
    }

    override fun icon(): Int {
        return R.drawable.lk_gift_floating_gift_bag
    }

    override fun title(): Int {
        return R.string.lk_gift_floating_gift_bag
    }

    override fun onRootView(): View {
        return requireView()
    }

    /**
     * Fixed id 1 identifies this sub-page to PresentPackSubPage callers.
     */
    override fun pageId(): Int {
        return 1
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    /**
     * Forwards fragment visibility to the interface's hooks after the base class has handled it.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    /**
     * Clears the base list's init and loaded flags as the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
    }
}
