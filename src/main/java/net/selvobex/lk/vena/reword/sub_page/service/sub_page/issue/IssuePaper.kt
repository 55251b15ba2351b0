/*
 * Runs the help-issue screen: a paged list of issues loaded from /serviceQuestionList, a search
 * field, and a header of past picks. Each text change tears down and rebuilds an IssueSearchPanel
 * inside the mPanelView overlay. A result picked there is added to the header tags and opens
 * IssueDetailPaper. As a ViewPanelProxy the screen also closes panels, on back press or on
 * request, and re-enables pull-to-refresh and hides the overlay once all are gone.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueBeanList

class IssuePaper : SimpleListPaper<IssueBean>(), View.OnClickListener, ViewPanelProxy {
    
    companion object {
        
        private const val TAG = "IssuePaper"
        
        /**
         * The title travels in the arguments Bundle so it survives recreation; onCreate reads it
         * back, and onInitView shows it on the back button.
         */
        fun newInstance(
            mTitle: String,
        ): IssuePaper {
            val fragment = IssuePaper()
            val arguments = Bundle()
            arguments.putString("mTitle", mTitle)
            fragment.arguments = arguments
            return fragment
        }
    }
    
    private var mTitle = ""
    
    private var mPanelView: ViewPanelRootView? = null
    
    private var mSearch: EditText? = null
    
    private var mHeader: IssueFragmentListHeaderView? = null
    
    private var mIssueSearchHolder: IssueSearchPanel? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }
    
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.lk_cs_bg_layout)
        addFixedHeader(R.layout.lk_issue_fragment_header)
        addFixedContent(R.layout.lk_issue_fragment_content)
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        
        mPanelView = mContent?.findViewById(R.id.mContainer)
        
        intArrayOf(R.id.mNavBack).forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }
        
        mSearch = view?.findViewById(R.id.mSearchTv)
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }
        })
    }
    
    /**
     * Called after every edit, so the previous panel is always removed first; an empty field hides
     * the overlay and leaves no panel open.
     */
    private fun showPop() {
        mIssueSearchHolder?.removeFromParent()
        val text = (mSearch?.text ?: "").toString()
        if (text.isEmpty()) {
            mContent?.goneAlphaAnimation()
            return
        }
        val paper = this@IssuePaper
        mContent?.visibleAlphaAnimation()
        // Pull-to-refresh is off while the panel is open; removeAllFromParent restores it from
        // isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        // The panel is attached inside mPanelView, which must be a ViewGroup found in the fixed
        // content.
        mIssueSearchHolder = IssueSearchPanel(
            _mActivity,
            mPanelView as ViewGroup
        )
            .setSearchText(text)
            .setItemClickListener { bean ->
                paper.hideSoftInput()
                bean?.let {
                    paper.mHeader?.addTag(it)
                }
                // The same question cannot be opened twice within 2000 ms; a null bean adds no tag
                // and opens nothing, but the field is still cleared.
                if (DebouncingUtils.isValid("IssuePaper-${bean?.question_id}", 2000) && bean != null) {
                    paper.start(IssueDetailPaper.newInstance(bean.question_id))
                }
                // Clearing the text fires afterTextChanged, so showPop runs again with an empty
                // string, removes this panel and hides the overlay.
                paper.mSearch?.setText("")
                paper.mContent?.goneAlphaAnimation()
            }
        mIssueSearchHolder?.addToParent(this@IssuePaper)
    }
    
    /**
     * Back first closes the topmost open panel through its own proxy and consumes the press; only
     * with no panel open does the screen itself handle back.
     */
    override fun onBackPressedSupport(): Boolean {
        val holderView = mPanelView?.getLastViewHolderContentView()
        if (holderView != null) {
            holderView.mCurrentProxy?.removeFromParent()
            return true
        }
        return super.onBackPressedSupport()
    }
    
    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
        // After the proxy's own removal, the topmost content view left in mPanelView is taken out
        // as well.
        val holderView = mPanelView?.getLastViewHolderContentView()
        if (holderView != null) {
            mPanelView?.removeView(holderView)
        }
    }
    
    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
        val holderView = mPanelView?.getLastViewHolderContentView()
        if (holderView != null) {
            mPanelView?.removeView(holderView)
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mContent?.goneAlphaAnimation()
    }
    
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val paper = this@IssuePaper
        
        // Header tag clicks are debounced on the fragment's root view rather than per question, so
        // any two quick taps on tags count as one.
        mHeader = IssueFragmentListHeaderView(_mActivity).apply {
            onItemClick = { bean ->
                if (DebouncingUtils.isValid(paper.requireView()) && bean != null) {
                    paper.start(IssueDetailPaper.newInstance(bean.question_id))
                }
            }
        }
        // The header is created here, so addTag calls from the search panel do nothing until the
        // list has added its headers.
        mAdapter?.addHeaderView(mHeader!!)
    }
    
    /**
     * pageIndex selects the page. A raw success, a failure or a cancel all pass null to
     * loadListDate so the list still settles. Failure shows the server message; cancel shows the
     * no-network string.
     */
    override fun onNetRequest() {
        val paper = this@IssuePaper
        post("/serviceQuestionList")
            .addParam("page", pageIndex)
            .asyncObj(ModulesClazz(IssueBeanList::class.java)) {
                successRaw {
                    paper.loadListDate(null)
                }
                success {
                    paper.loadListDate(it.list)
                }
                failure {
                    paper.loadListDate(null)
                    onFailed(it.msg)
                }
                cancel {
                    paper.loadListDate(null)
                    onFailed(LKAccording.getContext().getString(R.string.lk_str_not_network))
                }
            }
    }
    
    override fun getItemLayout() = R.layout.lk_issue_fragment_list_item
    
    override fun convertItem(holder: KBaseViewHolder?, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)
    }
    
    /**
     * With no item at the position the key becomes "IssuePaper-null" and an empty question id is
     * passed on.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position)
        if (DebouncingUtils.isValid("IssuePaper-${item?.question_id}", 2000)) {
            start(IssueDetailPaper.newInstance(item?.question_id ?: ""))
        }
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
        }
    }
}
