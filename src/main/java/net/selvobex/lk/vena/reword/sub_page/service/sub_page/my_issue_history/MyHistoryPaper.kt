/*
 * Shows a paged list of past work orders fetched from "/serviceWorkOrderList", ten per page, with
 * pull-to-refresh, load-more and a StateLayout that switches between loading, content, empty and
 * error views. Setup in onInitView ends with onFirstLoading, and every load goes through
 * getWorkOrderList, whose callbacks lead to handingList, onEmpty or the failure and cancel
 * branches. These all share pageIndex: it sets the requested page, and through isFirstPage it
 * decides whether rows replace or append and which refresh control to finish. Tapping a row opens
 * OnLinePaper with the row's work_id. The hand-over button opens MyIssueSendPaper, and both that
 * page's notify callback and a "To_Refresh" event reload from page 1.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.EventNotify
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.view.SevenPlayLoadingView
import net.selvobex.lk.vena.reword.sub_page.charge.view.SevenPlaySinaRefreshView
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import java.util.regex.Pattern

class MyHistoryPaper : KBasePaper(), View.OnClickListener {

    private var mTitleTxt: TextView? = null
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null
    private var mListView: ListView? = null
    private var mLoading: StateLayout? = null

    /**
     * Raised by doLoadMore and reset to pageIndexPri by doRefresh and onFirstLoading. It is sent
     * as the "page" parameter.
     */
    private var pageIndex = pageIndexPri

    /**
     * Read when a response arrives, so it reflects pageIndex at callback time.
     */
    private val isFirstPage: Boolean
        get() = pageIndex == pageIndexPri

    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty title when no arguments or key are present. The title is also
        // passed on to both child pages.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    companion object {
        const val pageIndexPri = 1

        /**
         * Stores the title under "mTitle", the same key onCreate reads.
         */
        fun newInstance(mTitle: String): MyHistoryPaper = MyHistoryPaper().apply {
            arguments = bundleOf("mTitle" to mTitle)
        }
    }

    override fun getLayoutId(): Int = R.layout.lk_my_history_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.run {
            mTitleTxt = findViewById(R.id.mTitle)
            refreshLayout = findViewById(R.id.refreshLayout)
            mLoading = findViewById(R.id.mLoading)
            mListView = findViewById(R.id.mListView)
        }

        mLoading?.setNoBackground(true)
        // Retry from the error view repeats the full first load, including the loading view and
        // disabled gestures.
        mLoading?.mRetryAction = { onFirstLoading() }
        mListViewAdapter = HistoryListAdapter(this,
                _mActivity, R.layout.lk_my_history_fragment_item_list,
                mutableListOf())
        mListView?.adapter = mListViewAdapter
        // The clicked row's view is passed along so enterMsg can debounce repeated taps on it.
        mListView?.setOnItemClickListener { parent, view, position, id ->
            enterMsg(mListViewAdapter?.getItem(position), view)
        }

        mLoading?.setNoBackground(true)
        mLoading?.mRetryAction = {
            onFirstLoading()
        }

        mTitleTxt?.text = mTitle

        // Both ids share this fragment's onClick, which dispatches on the view id.
        val array = intArrayOf(
                R.id.mNavBack, R.id.history_hand_over)

        for (c in array.indices) {
            view.findViewById<View>(array[c]).setOnClickListener(this)
        }

        // Any "To_Refresh" event reloads the list from page 1.
        EventNotify.instance.with<String>("To_Refresh").observerSticky(this, true, Observer {
            doRefresh()
        })

        refreshLayout?.run {
            setHeaderView(SevenPlaySinaRefreshView(_mActivity))
            setBottomView(SevenPlayLoadingView(_mActivity))
            setOnRefreshListener(object : RefreshListenerAdapter() {
                override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                    super.onRefresh(refreshLayout)
                    doRefresh()
                }

                override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                    super.onLoadMore(refreshLayout)
                    doLoadMore()
                }
            })
        }

        onFirstLoading()
    }

    /**
     * Increments before the request, so on page 1 a load-more asks for page 2 and onDataFill
     * appends its rows.
     */
    private fun doLoadMore() {
        pageIndex++
        getWorkOrderList()
    }

    /**
     * Unlike onFirstLoading, it leaves the current rows and gesture settings in place until the
     * response arrives.
     */
    private fun doRefresh() {
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    /**
     * Removes every whitespace character, so "a b\n" becomes "ab". Null input gives an empty
     * string.
     */
    fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            dest = Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("")
        }
        return dest
    }

    private fun enterMsg(item: MyHistoryBean?, view: View) {
        // Drops a tap when the same view was clicked again within DebouncingUtils' short interval.
        if (DebouncingUtils.isValid(view)) {
            // A null row or missing work_id opens the page with an empty id.
            val mOrderId = item?.work_id ?: ""
            start(OnLinePaper.newInstance(mTitle, mOrderId))
        }
    }

    /**
     * Both gestures stay disabled until a page-1 response re-enables them. handingList enables
     * both, and onEmpty enables refresh only.
     */
    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

    private fun getWorkOrderList() {
        "/serviceWorkOrderList"
                .post()
                .addParam("pagesize", 10)
                .addParam("page", pageIndex)
                .asyncObj(clazz = ModulesClazz(MyHistoryListBean::class.java)) {
                    success {
                        handingList(it)
                    }
                    failure {
                        // On page 1 the server message is shown in the error view with retry. On
                        // later pages only the footer stops and load-more is switched off.
                        if (isFirstPage) {
                            mLoading?.setErrorText(it.msg)
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.setEnableLoadmore(false)
                        }
                    }
                    cancel {
                        if (isFirstPage) {
                            // A cancelled request is shown as a missing network connection, using
                            // the string resource rather than a server message.
                            mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.setEnableLoadmore(false)
                        }
                    }
                }
    }

    private fun handingList(response: MyHistoryListBean?) {
        // A null response, a null list or an empty list is treated as no data.
        if (response?.list == null || response.list.isEmpty()) {
            onEmpty()
            return
        }

        mLoading?.showContent()
        onDataFill(response)


        // Gestures are only re-enabled once page 1 has loaded rows.
        if (isFirstPage) {
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(true)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
        }
    }

    private fun onDataFill(response: MyHistoryListBean?) {
        val list = response?.list ?: emptyList()
        if (isFirstPage) {
            // Replacing on page 1 makes a refresh discard the rows already shown.
            mListViewAdapter?.replace(list)
        } else {
            mListViewAdapter?.addAll(list)
        }
    }

    private fun onEmpty() {
        // Refresh stays enabled so the user can pull again from the empty view.
        if (isFirstPage) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            // An empty later page means the end of the data, so load-more is turned off while the
            // shown rows stay.
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                // Safe to unwrap here because the id matched, so v is non-null.
                if (DebouncingUtils.isValid(v!!)) {
                    start(MyIssueSendPaper.newInstance(mTitle).apply {
                        // After the send page notifies, the list reloads from page 1.
                        onNotify = {
                            doRefresh()
                        }
                    })
                }
            }
        }

    }
}
