/*
 * A base fragment for a paged list of mixed item types: it sets up a RecyclerView with a
 * multi-type adapter, swipe-to-refresh and a load-more module, and leaves the actual fetch to
 * subclasses through onNetRequest. The first request, a pull refresh and a load-more each call
 * onNetRequest, and subclasses hand results back through loadListDate, which replaces or appends
 * rows, or shows the empty or error view, and then runs onEndUp. pageIndex is the shared state
 * that ties these together. It is reset to 1 on refresh, incremented on load-more, and compared
 * with mPrimaryPageIndex to choose between replacing and appending.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.KBaseMultiAdapter
import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.util.LuContext

@Suppress("DEPRECATION")
abstract class MultiListPaper<T : KNewMultiItemEntity, P : KBaseItemProvider<T, KBaseViewHolder>> : KBasePaper(),
  OnItemClickListener,
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val TAG = "MultiListPaper"
    }

    protected open var mLoading: LoadingLayout? = null

    protected open var listEmptyView: ViewGroup? = null

    /**
     * These lazy lookups cache their first result, so they must first be read after the fragment's
     * view exists; a read while view is null would keep returning null.
     */
    protected open val headerFixed: LinearLayout? by lazy { view?.findViewById(R.id.header) }
    protected open val mContent: FrameLayout? by lazy { view?.findViewById(R.id.content_frame) }
    private val footerFixed: LinearLayout? by lazy { view?.findViewById(R.id.footer) }
    private val mBag: FrameLayout? by lazy { view?.findViewById(R.id.mBag) }

    /**
     *   下拉刷新
     */
    protected open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy { view?.findViewById(R.id.mSwipeRefreshLayout) }
    protected open val mRecyclerView: RecyclerView? by lazy { view?.findViewById(R.id.mRecyclerView) }

    // 是否加入分割线
    protected open var isAddDividerItemDecoration: Boolean = true
    // 是否 加载更多
    protected open var isEnableLoadMore: Boolean = true
    // 是否 懒加载
    var isLazyLoading: Boolean = true

    protected open var mAdapter: KBaseMultiAdapter<T, P>? = null
    /**
     * The adapter is built over this same list in createAdapter, so clearing or filling it in
     * loadListDate changes what the adapter shows.
     */
    protected open val mData: MutableList<T> = ArrayList()

    /**
     * 是否第一次请求
     */
    protected open var mFirstRequest: Boolean = true

    // 第一页的 index
    protected val mPrimaryPageIndex = 1

    // 是否 总是刷新
    protected open var isAlwaysRefresh: Boolean = true

    // 当前页面index
    protected var pageIndex: Int = mPrimaryPageIndex

    override fun getLayoutId() = R.layout.g_base_simple_list_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mLoading = view.findViewById(R.id.mLoading)
        // The layout manager is set before the adapter is attached; subclasses swap it through
        // getLayoutManager.
        mRecyclerView?.layoutManager = this.getLayoutManager()

        // add Divider
        if (isAddDividerItemDecoration) {
            val divider = this.addItemDecoration()
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                // Removal always targets index 0 because each removal shifts the rest down; with
                // two existing decorations, index 0 is removed twice, leaving the divider as the
                // only one.
                for (i in 0 until itemDecorationCount) {
                    mRecyclerView?.removeItemDecorationAt(0)
                }
            }
            mRecyclerView?.addItemDecoration(divider)
        }

        mRecyclerView?.setHasFixedSize(true)
        // The adapter is created before addHeaderAndFooterInList runs, so subclasses can attach
        // header and footer views to it.
        mAdapter = this.createAdapter()

        // add Header And Footer
        addHeaderAndFooterInList()

        // These flags keep headers and footers shown alongside the empty view and laid out with
        // the items.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true

        mAdapter?.attachFragment(this)

        mRecyclerView?.adapter = mAdapter

        mAdapter?.setOnItemClickListener(this)
        // 是否加载更多
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // This runs even when no listener was set, so with isEnableLoadMore false the module is
        // switched off outright.
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)

        // 刷新 ui
        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(LuContext.getContext(), R.color.g_base_primary_color)
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)

        // 初始化 view
        this.onInitView(savedInstanceState)

        // The empty view is inflated without attaching it and handed to the adapter, but
        // isUseEmpty stays false until onEmpty or onFailed reports an empty or failed first page.
        listEmptyView =
            LayoutInflater.from(_mActivity).inflate(R.layout.g_base_list_empty_view, view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false

        // 是否开启 懒加载
        if (!isLazyLoading)
            // With lazy loading off, the first request starts here; otherwise lazyInit starts it.
            onFirstRequest()
    }

    override fun lazyInit() {
        super.lazyInit()
        if (isLazyLoading)
            onFirstRequest()
    }

    /**
     * 第一次请求
     */
    private fun onFirstRequest() {
        // Refresh and load-more stay off during the first request, so neither can start a second
        // request; onEndUp turns them back on. Retry repeats this same sequence.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        mLoading?.setRetryListener { this.onFirstRequest() }
        this.onNetRequest()
    }

    /**
     * 网络请求
     */
    abstract fun onNetRequest()

    /**
     * 初始化 view
     */
    protected open fun onInitView(savedInstanceState: Bundle?) {}

    /**
     * 监听 item 点击
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}

    protected open
    /*
    * 自定义 layout manager
    * */
    fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }

    /**
     * 创建 adapter
     */
    protected open
    fun createAdapter(): KBaseMultiAdapter<T, P> {
        // The providers are passed as a lambda, so the adapter calls listItemProviderList itself.
        return object : KBaseMultiAdapter<T, P>({ listItemProviderList() }, mData) {}
    }

    protected open fun addItemDecoration(): RecyclerView.ItemDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)

    abstract fun listItemProviderList(): MutableList<P>?

    protected open fun addHeaderAndFooterInList() {
    }

    /**
     * 添加顶部固定布局
     */
    protected fun addFixedHeader(layoutId: Int) {
        // The layout is inflated straight into the fixed header container, outside the scrolling
        // list.
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }


    /**
     * 添加底部布局
     */
    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    /**
     * 添加 背景布局
     */
    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's contents are cleared and its fragment link is dropped when the fragment is
        // destroyed.
        mAdapter?.clears()
        mAdapter?.detachFragment()
    }

    /**
     *   加载更多
     */
    override fun onLoadMore() {
        // Each load-more moves to the next page, for example from 1 to 2. Refresh is disabled
        // meanwhile so a refresh cannot reset pageIndex mid-request.
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        this.onNetRequest()
    }

    override fun onRefresh() {
        // Resetting pageIndex before the request makes isFirstPage true in loadListDate, so the
        // reply replaces the list instead of being appended.
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        this.onNetRequest()
    }

    /**
     * .加载数据
     */
    protected open fun loadListDate(ls: Collection<T>?) {
        Log.d(TAG, "loadListDate: $ls")
        Log.d(TAG, "loadListDate: ${mLoading == null}")

        // A null list counts as a failure and an empty one as no data. Both go through the page
        // check in onFailed or onEmpty, and every path still ends in onEndUp.
        if (ls == null) {
            this.onFailed()
        } else if (ls.isEmpty()) {
            this.onEmpty()
        } else {
            // On page 1, mData is replaced and the whole list redrawn; on later pages, rows are
            // appended and load-more is marked complete so it can fire again.
            if (isFirstPage()) {
                mData.clear()
                mData.addAll(ls)
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        onEndUp()
    }


    /**
     * 单次请求完成后的操作
     */
    protected fun onEndUp() {
        mLoading?.showContent()
        // The spinner is cleared only when a pull refresh was showing it.
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        // After a request, refresh stays on only when isAlwaysRefresh is set, and load-more, off
        // while the first request or a refresh ran, goes back to isEnableLoadMore.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    /**
     * 加载数据为空
     */
    protected fun onEmpty() {
        // An empty first page shows the empty view inside the list; an empty later page just ends
        // load-more and keeps the rows already loaded.
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    private fun preEmptyView() {
        // The empty and failure states share one LoadingLayout inside listEmptyView and differ
        // only in which text and state are shown.
        val layout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        layout?.mEmptyText = LuContext.getContext().getString(R.string.g_base_no_msg)
        layout?.showEmpty()
    }

    /**
     * 加载数据错误
     */
    protected open fun onFailed(str: String? = null) {
        // Same split as onEmpty: only a first-page failure replaces the list with the error view.
        if (isFirstPage()) {
            preFailedView(str)
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * 加载 数据 错误
     */
    protected open fun preFailedView(errorMessage: String? = null) {
        val layout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        // Without a network, the offline message is shown and any errorMessage is ignored;
        // otherwise errorMessage is used, falling back to the generic no-message string.
        if (!NetworkUtils.isAvailable()) {
            layout?.mErrorText = LuContext.getContext().getString(R.string.g_base_str_not_network)
            layout?.showError()
        } else {
            layout?.mErrorText = errorMessage ?: LuContext.getContext().getString(R.string.g_base_no_msg)
            layout?.showError()
        }
    }

    protected fun isFirstPage(): Boolean {
        // True only while pageIndex is 1, which holds after the first request or a refresh and
        // before any load-more.
        return pageIndex == mPrimaryPageIndex
    }
}
