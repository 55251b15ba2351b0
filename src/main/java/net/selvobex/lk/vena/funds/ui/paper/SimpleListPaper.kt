/*
 * Provides a base fragment for a paged list screen: a fixed layout with header, middle content,
 * footer, a pull-to-refresh RecyclerView and a loading overlay, with subclasses supplying the item
 * layout, item binding and the request itself. onInitView builds the views and the adapter, and
 * lazyInit then starts onFirstRequest, which shows the overlay and calls onNetRequest.
 * Pull-to-refresh resets pageIndex to the first page and clears the adapter, while load-more
 * advances pageIndex. The subclass reports back through loadListDate or onFailed, which use
 * isFirstPage to choose between replacing the list, appending to it or ending load-more, and then
 * restore pull-to-refresh through onEndUp.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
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
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.util.LuContext

/**
 * 列表基类
 */
abstract class SimpleListPaper<T : Any> : KBasePaper(), OnItemClickListener, OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val TAG = "SimpleListPaper"
    }

    /**
     * 是否添加默认的DividerItemDecoration
     */
    protected open var isAddDividerItemDecoration = true

    /**
     * 是否支持加载更多
     */
    protected open var isEnableLoadMore = true

    /**
     * 数据源
     */
    protected var mData: MutableList<T> = mutableListOf()

    private var mInitView = false

    /**
     * 是否为第一次网络请求
     */
    protected open var mFirstRequest = true

    /**
     * 主页码号
     */
    private val mPrimaryPageIndex = 1

    /**
     * 是否永远执行网络请求
     */
    protected open var isAlwaysRefresh = true

    /**
     * 当前页码号
     */
    protected var pageIndex = mPrimaryPageIndex

    protected open var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    protected open var mRecyclerView: RecyclerView? = null

    /**
     * 头部控件（固定）
     */
    protected open var headerFixed: LinearLayout? = null

    protected open var mContent: FrameLayout? = null

    /**
     * 底部控件（固定）
     */
    protected open var footerFixed: LinearLayout? = null

    protected open var listEmptyView: ViewGroup? = null

    /**
     * Looked up on first access only, and lazy keeps that result; if addBagLayout runs before the
     * fragment has a view, null is cached for good.
     */
    private val mBag: FrameLayout? by lazy {
        view?.findViewById(R.id.mBag)
    }

    protected open var mLoading: LoadingLayout? = null

    /**
     * Built in onInitView by getAdapter and backed by mData, so the adapter and mData share one
     * list.
     */
    protected var mAdapter: KBaseQuickAdapter<T>? = null

    /**
     * Final because onInitView looks up the header, content, footer, loading and list ids in this
     * layout.
     */
    final override fun getLayoutId() = R.layout.g_base_simple_list_fragment

    protected override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading)

        // The layout manager is set before the adapter is attached below.
        mRecyclerView?.layoutManager = getLayoutManager()

        //这里自定义一个分割线
        if (isAddDividerItemDecoration) {
            // Any decorations already on the RecyclerView are removed first, so only the one
            // returned by addItemDecoration stays attached.
            val itemDecoration = addItemDecoration()
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                for (i in 0 until itemDecorationCount) {
                    // 移除后索引前移，始终移除第一个
                    mRecyclerView?.removeItemDecorationAt(0)
                }
            }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }


        mRecyclerView?.setHasFixedSize(true)
        // getItemLayout and mData are read here, inside getAdapter, so a subclass must be able to
        // answer getItemLayout by this point.
        mAdapter = getAdapter()
        // Runs after mAdapter exists so that overrides can add header or footer views to it.
        addHeaderAndFooterInList()

        //当列表为空时使用：如加载失败，空列表等，允许显示头部和底部；
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        // The listener is registered only when load-more is enabled, but the flags below are set
        // in either case.
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // Lets load-more fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore

        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)

        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                LuContext.getContext(),
                R.color.g_base_primary_color
            )
        )

        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // The subclass hook runs after the adapter and listeners are wired but before the empty
        // view is created, so listEmptyView is still null inside it.
        onInitView(savedInstanceState)
        // The parent supplies layout params only; attachToRoot is false, so the adapter alone
        // decides where this view is shown.
        listEmptyView = LayoutInflater.from(_mActivity)
            .inflate(getListEmptyView(), view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        // The empty view stays hidden until onEmpty or onFailed switches isUseEmpty on for the
        // first page.
        mAdapter?.isUseEmpty = false
    }

    /**
     * list空布局
     */
    protected open fun getListEmptyView(): Int {
        return R.layout.g_base_list_empty_view
    }

    protected override fun lazyInit() {
        super.lazyInit()
        // The first request starts here, after view setup, rather than inside onInitView.
        onFirstRequest()
    }

    /**
     * 添加列表固定头部
     */
    protected fun addFixedHeader(layoutId: Int) {
        // Must be called once headerFixed is set, for example from onInitView(savedInstanceState);
        // with a null root the inflated view is attached nowhere.
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    /**
     * 添加列表固定中部（非RecyclerView）
     */
    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    /**
     * 添加列表固定尾部
     */
    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    /**
     * 添加背景图？
     */
    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    /**
     * 在这里实现Fragment数据的缓加载.
     */
    protected open fun onFirstRequest() {
        // Pull-to-refresh and load-more are switched off so that no other request can start while
        // the first one is pending; onEndUp turns refresh back on.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Retry goes through this method again, so the overlay and the disabled controls are
        // reapplied before each new request.
        mLoading?.setRetryListener { onFirstRequest() }
        onNetRequest()

    }

    open fun isFirstPage(): Boolean {
        // pageIndex is 1 after the first request or a refresh, then 2, 3 and so on after each
        // onLoadMore.
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * 获取布局文件
     */
    @LayoutRes
    abstract fun getItemLayout(): Int

    /**
     * item的点击事件,考虑以后的View/ViewGroup
     *
     *
     * position
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}


    /**
     * 初始化View
     */
    protected open fun onInitView(savedInstanceState: Bundle?) {
    }

    /**
     * 获取数据适配器
     */
    protected open fun getAdapter(): KBaseQuickAdapter<T> {
        return object :
            KBaseQuickAdapter<T>(
                getItemLayout(),
                mData
            ) {
            override fun convert(holder: KBaseViewHolder, item: T) {
                super.convert(holder, item)
                // Runs after the base binding, so convertItem can override what super.convert set
                // on the holder.
                convertItem(holder, item)
            }
        }
    }

    /**
     * convert
     */
    abstract fun convertItem(holder: KBaseViewHolder?, item: T)

    /**
     * 添加RecyclerView的布局控制
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }

    /**
     * 添加一些自定义的操作：添加列表头部或是底部
     */
    protected open fun addHeaderAndFooterInList() {
    }

    /**
     * View的网络请求
     */
    abstract fun onNetRequest()

    /**
     * UI的分割
     */
    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        val itemDecoration =
            DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        // The divider is transparent, so nothing visible is painted between items.
        itemDecoration.setDrawable(ColorDrawable(Color.TRANSPARENT))
        return itemDecoration
    }

    /**
     * 更多加载
     */
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        // For example, pageIndex goes from 1 to 2 before onNetRequest reads it; refresh stays
        // disabled so it cannot reset the page while this request is pending.
        pageIndex++
        onNetRequest()
    }

    /**
     * 刷新
     */
    override fun onRefresh() {
        // The order matters: load-more is disabled, pageIndex returns to 1 and the old rows are
        // cleared before the request, so the result is treated as a first page and replaces the
        // list.
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }


    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
    }

    /**
     * Entry point for subclasses after a successful request. An empty or null result goes to
     * onEmpty. Otherwise, with pageIndex 1 and 20 items the list is replaced, and with pageIndex 3
     * the items are appended and the load-more footer is reset.
     */
    protected open fun loadListDate(ls: Collection<T>?) {
        mLoading?.showContent()
        if (ls.isNullOrEmpty()) {
            onEmpty()
        } else {
            if (isFirstPage()) {
                mAdapter?.setList(ls)
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        onEndUp()
    }

    /**
     * 网络请求完毕后的恢复操作
     */
    private fun onEndUp() {
        // Stops the spinner only if a pull-to-refresh started it, then restores the enable state
        // from isAlwaysRefresh.
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
    }

    /**
     * 空数据，点击UI刷新
     */
    private fun onEmpty() {
        // An empty first page shows the empty view over a cleared list. An empty later page calls
        // loadMoreEnd(false), which marks the end of the data while keeping the end-of-list footer
        // visible.
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(emptyList())
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * Reuses the LoadingLayout inside listEmptyView to show its empty state with the default
     * no-message text.
     */
    protected open fun preEmptyView() {
        val loadingLayout =
            listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        loadingLayout?.setMEmptyText(LuContext.getContext().getString(R.string.g_base_no_msg))
        loadingLayout?.showEmpty()
    }

    /**
     * 网络请求失败时执行
     * msg
     */
    protected open fun onFailed(msg: String? = null) {
        mLoading?.showContent()
        if (isFirstPage()) {
            // A null msg becomes "" here, and preFailedView then swaps it for the default text.
            preFailedView(msg ?: "")
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
        // As after a load: the overlay is gone and the refresh spinner and pull-to-refresh are
        // back.
        onEndUp()
    }

    protected open fun preFailedView(msg: String? = null) {
        var msgStr = msg
        val loadingLayout =
            listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        if (loadingLayout != null) {
            // Both an empty message and the literal text "null" fall back to the default message.
            if (msgStr.isNullOrEmpty() || msgStr == "null") {
                msgStr = LuContext.getContext().getString(R.string.g_base_no_msg)
            }
            loadingLayout.setMErrorText(msgStr)
        }
        loadingLayout?.showError()

        // The network check finishes later. If the device is offline, its callback replaces the
        // error text shown just above with the no-network message.
        NetworkUtils.isAvailableAsync { isAvailable ->
            if (!isAvailable) {
                loadingLayout?.setMErrorText(LuContext.getContext().getString(R.string.g_base_str_not_network))
                loadingLayout?.showError()
            }
        }
    }
}
