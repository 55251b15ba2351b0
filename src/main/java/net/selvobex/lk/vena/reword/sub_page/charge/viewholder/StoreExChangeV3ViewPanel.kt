/*
 * Shows a paged list of exchange orders in a table with pull-to-refresh and load-more, fetched by
 * POSTing the current page number to "/transferPayList". initView wires the loading layout, table
 * and refresh layout, then onFirstLoading, doRefresh or doLoadMore set pageIndex and call
 * onNetRequest. Its callback passes the result to loadListDate, or to the error path. The result
 * replaces the table when pageIndex is the first page and is appended otherwise. pageIndex,
 * isEmpty and isFirstLoading are shared across these calls, and every response re-arms
 * onFirstLoading.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.SmartTableFrame
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeBean
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeBeanWrapper
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeOrderStatus
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeTab
import net.selvobex.lk.vena.reword.sub_page.charge.view.OrderStatusDrawFormat

class StoreExChangeV3ViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView) {

    companion object {
        /**
         * Page number of the first page; isFirstPage compares pageIndex against it, and both
         * refresh and first loading reset pageIndex to it.
         */
        const val pageIndexPri = 1
    }

    /**
     * Set true whenever a response list is null or empty and false after a non-empty first page;
     * doRefresh passes it to the table's setSelected before requesting.
     */
    private var isEmpty: Boolean = false

    /**
     * Invoked with the response's submit name on every successful response, including ones whose
     * list is empty.
     */
    var mApplyOrderText: ((String) -> Unit)? = null

    private var mLoading: LoadingLayout? = null

    private var mTable: SmartTableFrame<StoreExChangeTab>? = null

    private var refreshLayout: SmartRefreshLayout? = null

    private var pageIndex: Int = pageIndexPri

    /**
     * Scratch rectangle overwritten each time a column-5 cell is drawn; only its left, top and
     * right feed the line, so its bottom is never read.
     */
    var mRect: Rect = Rect()

    override fun getLayoutId(): Int = R.layout.lk_store_exchange_v3_content_view_holder

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)

        // Custom loading and empty layouts are registered here, before any showLoading or
        // showEmpty call below can use them.
        mLoading?.setLoading(R.layout.lk_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.lk_store_ex_change_v3_content_view_holder_empty)

        mTable?.setSelected(true)
        // initRefresh runs before the ClassicsHeader and ClassicsFooter are constructed on the next
        // lines, so the texts it assigns are already set when they are created.
        initTable()
        initRefresh()
        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout?.setOnRefreshListener { doRefresh() }
        refreshLayout?.setOnLoadMoreListener { doLoadMore() }
    }

    private fun initRefresh() {
        // These are static fields of the library classes, so each assignment applies to every
        // header and footer created afterwards in the process, not only to this panel's.
        ClassicsFooter.REFRESH_FOOTER_PULLING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_release)
        ClassicsFooter.REFRESH_FOOTER_LOADING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_FINISH =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_nothing)
        ClassicsHeader.REFRESH_HEADER_PULLING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_secondary)
    }

    private fun initTable() {
        //设置列样式的处理回调方法
        mTable?.setColumnsHandler { column, _ ->
            if (column != null) handColumn(column)
        }

        mTable?.setViewSizeChange { _, _ -> }
        mTable?.setTableInitExtra {
            it.getConfig()?.isFixedXSequence = true
            val gridFormat = object : BaseGridFormat() {
                override fun drawContentGrid(
                    canvas: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {
                    if (cellInfo != null) {
                        val column = cellInfo.column
                        if (column != null) {
                            // Only column id 5 gets a custom grid: a line along the top of each
                            // cell from x 0 to the cell's right edge. For example, a cell rect
                            // with top 120 and right 400 gives mRect (0, 120, 400, 120 +
                            // dp2px(1)), and the line runs from (0,120) to (400,120).
                            if (column.getId() == 5) {
                                // Cells whose top lies above the canvas origin are skipped, so no
                                // line is drawn for them.
                                if ((rect?.top ?: 0) < 0) return
                                mRect.set(
                                    0,
                                    (rect?.top ?: 0),
                                    (rect?.right ?: 0),
                                    (rect?.top ?: 0) + SizeUtils.dp2px(1F)
                                )
                                // Color and style are set on the passed paint on every call before
                                // drawing.
                                paint?.color = ContextCompat.getColor(mContext, R.color.lk_cs_line)
                                paint?.style = Paint.Style.FILL
                                paint?.run {
                                    canvas?.drawLine(
                                        mRect.left * 1F,
                                        mRect.top * 1F,
                                        mRect.right * 1F,
                                        mRect.top * 1F,
                                        this
                                    )
                                }
                            }
                        }
                    }
                }

                // Horizontal grid lines are turned off for every cell, so the line drawn in
                // drawContentGrid is the only horizontal separator.
                override fun isShowHorizontalLine(col: Int, row: Int, info: CellInfo<*>?): Boolean {
                    return false
                }
            }
            it.getConfig()?.tableGridFormat = gridFormat
        }
    }

    private fun handColumn(column: Column<StoreExChangeOrderStatus>?) {
        // The title is looked up by column id; StoreExChangeTab.getColumnTitle must cover every id
        // the table produces.
        column?.setColumnName(StoreExChangeTab.getColumnTitle(column.getId()))

        if (column != null) {
            if (column.getId() == 5) {
                column.setDrawFormat(OrderStatusDrawFormat())
            }
        }
    }

    /**=============================网络请求、页面刷新=======================================*/

    /**
     * 加载更多
     */
    private fun doLoadMore() {
        mLoading?.showLoading()
        // The page is advanced before the request, so isFirstPage is false when the response
        // arrives and the rows are appended rather than replacing the table.
        pageIndex++
        onNetRequest()
    }

    /**
     * 页面刷新
     */
    private fun doRefresh() {
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        // Resetting to the first page makes loadListDate replace the table contents instead of
        // appending.
        pageIndex = pageIndexPri
        onNetRequest()
    }

    private var isFirstLoading: Boolean = true
    /**
     * Runs its request only while isFirstLoading is true. It disables both refresh and load-more,
     * which loadListDate turns back on only after a non-empty first page.
     */
    fun onFirstLoading() {
        if (!isFirstLoading) {
            return
        }
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        onNetRequest()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * 查询数据
     */
    private fun onNetRequest() {
        "/transferPayList".post()
            .addParam("page", pageIndex)
            .asyncObj(clazz = ModulesClazz(StoreExChangeBeanWrapper::class.java)) {
                // Called before the success, failure and cancel branches, so any completed request
                // lets onFirstLoading run again.
                resetFirstLoading()
                it.success { page ->
                    loadListDate(page.getList())
                    mApplyOrderText?.invoke(page.getSubmitName())
                }
                it.failure {
                    // On the first page the error text is shown full-screen in the loading layout;
                    // on later pages only a toast appears and the rows already loaded stay
                    // visible.
                    if (isFirstPage()) {
                        mLoading?.setMErrorText(it.getMsg())
                        mLoading?.showError()
                        mTable?.setSelected(true)
                        refreshLayout?.finishRefresh(false)
                    } else {
                        ToastView.toastInfo(LKAccording.getContext(), it.getMsg())
                        onLoadMoreFailed()
                    }
                }
                // A cancelled request is reported with the no-network string, with the same
                // first-page versus later-page split as a failure.
                it.cancel {
                    if (isFirstPage()) {
                        mTable?.setSelected(true)
                        mLoading?.setMErrorText(
                            LKAccording.getContext().getString(R.string.lk_str_not_network)
                        )
                        mLoading?.showError()
                        refreshLayout?.finishRefresh(false)
                    } else {
                        ToastView.toastInfo(
                            LKAccording.getContext(),
                            LKAccording.getContext().getString(R.string.lk_str_not_network)
                        )
                        onLoadMoreFailed()
                    }
                }
            }
    }

    /**
     * A later page that failed: the rows loaded stay shown, the load-more ends, and the same page
     * is asked for again next time.
     */
    private fun onLoadMoreFailed() {
        mLoading?.showContent()
        refreshLayout?.finishLoadMore(false)
        pageIndex--
    }

    /**
     * 加载网络数据
     */
    private fun loadListDate(list: MutableList<StoreExChangeBean>?) {
        // Content is shown first even for an empty list; onEmpty then switches to the empty view
        // when on the first page.
        mLoading?.showContent()
        if (list == null || list.isEmpty()) {
            //空显示
            onEmpty(); isEmpty = true
        } else {
            // First page: every bean is wrapped with StoreExChangeTab.create, the table data is
            // replaced, the refresh is finished and both gestures are re-enabled, with more data
            // to load again.
            if (isFirstPage()) {
                val rows: MutableList<StoreExChangeTab> = ArrayList()
                for (i in list.indices) {
                    rows.add(StoreExChangeTab.create(list[i]))
                }
                mTable?.upTableData(rows)

                refreshLayout?.finishRefresh()
                refreshLayout?.setEnableLoadMore(true)
                refreshLayout?.setNoMoreData(false)
                refreshLayout?.setEnableRefresh(true)
                isEmpty = false
                mTable?.setSelected(false)
            } else {
                val rows: MutableList<StoreExChangeTab> = ArrayList()
                for (i in list.indices) {
                    rows.add(StoreExChangeTab.create(list[i]))
                }
                // Later pages append the converted rows and finish the load-more.
                mTable?.addTableData(rows, true)
                mTable?.setSelected(false)
                refreshLayout?.finishLoadMore()
            }
        }
    }

    /**
     * 展示空
     */
    private fun onEmpty() {
        // An empty first page shows the empty view with the no-message text. An empty later page
        // ends the load-more with no more data, until a refresh.
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(LKAccording.getContext().getString(R.string.lk_july_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * For example, after two load-mores pageIndex is 3 and this returns false; a refresh sets it
     * back to 1 and it returns true.
     */
    private fun isFirstPage(): Boolean = pageIndex == pageIndexPri

    /**
     * Re-arms onFirstLoading. It is public, so callers outside the panel can also allow another
     * first load.
     */
    fun resetFirstLoading() {
        isFirstLoading = true
    }
}
