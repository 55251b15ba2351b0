/*
 * Shows a full-screen overlay listing server search results for a query and reports which result
 * the user picks. The chained setters store the query text and the selection callback. initView
 * binds the views and starts the request straight away, so the query is whatever mSearchText holds
 * at that moment. A tapped row is passed to the callback, while a tap on mZone passes null; either
 * way the panel then removes itself.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchListBean

class IssueSearchPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    AdapterView.OnItemClickListener, View.OnClickListener {

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null
    /**
     * Sent as the "search" parameter. It stays an empty string unless setSearchText runs before
     * initView.
     */
    private var mSearchText: String = ""
    /**
     * Gets the chosen item, or null when the user taps mZone instead of a row.
     */
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.lk_issue_search_pop
    }

    override fun initView() {
        // Keeps the parent from taking touch events, so gestures such as list scrolling reach this
        // panel.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        // ArrayAdapter writes each item's toString() into the mIconText view of every row.
        mAdapter = ArrayAdapter(mContext, R.layout.lk_issue_search_pop_list_item, R.id.mIconText)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
        mContentView?.findViewById<View?>(R.id.mZone)?.setOnClickListener(this)
        // The request fires once per initView, using the current search text.
        getSearch()
    }

    // Closes the panel when the search returns nothing, fails or is cancelled.
    private fun getSearch() {
        val panel = this
        mLoading?.showLoading()
        post("/serviceQuestionSearch")
            .addParam("search", mSearchText)
            .asyncObj(null, ModulesClazz(IssueSearchListBean::class.java)) {
                success { response: IssueSearchListBean ->
                    if (response.list == null || response.list.isEmpty()) {
                        panel.removeFromParent()
                    } else {
                        panel.mLoading?.showContent()
                        // addAll appends to the adapter, which is empty here because this code
                        // starts only one search.
                        panel.mAdapter?.addAll(response.list)
                    }
                }
                failure {
                    panel.removeFromParent()
                }
                cancel {
                    panel.removeFromParent()
                }
            }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        // Overrides the base size so the overlay fills the parent and is anchored to the top.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.TOP
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone -> {
                // Null tells the caller the panel was dismissed without a selection.
                mItemClickListener?.invoke(null)
                removeFromParent()
            }
        }
    }

    /**
     * Returns this so the setters can be chained.
     */
    fun setSearchText(mSearchText: String): IssueSearchPanel {
        this.mSearchText = mSearchText
        return this
    }

    fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }
}
