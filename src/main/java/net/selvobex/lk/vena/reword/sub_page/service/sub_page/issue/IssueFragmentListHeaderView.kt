/*
 * Shows the current user's past issue-search picks as a row of tags above the issue list. History
 * is read from ACache when the view is built, saved back on detach and wiped by the clear button,
 * all under one key per user id. The mShownTags set mirrors the adapter contents by toString() so
 * the same pick is never shown twice. The whole block stays hidden while there is nothing to show.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.GsonUtils
import ikidou.reflect.TypeBuilder
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.XFlowLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchBean

class IssueFragmentListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), View.OnClickListener {
    
    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }
    
    private val mContent: View
    private val mTagLayout: XFlowLayout
    
    /**
     * The adapter is given this view so it can reach onItemClick, the hook the hosting screen
     * fills in.
     */
    private val mAdapter: CommAdapter<IssueSearchBean>
    
    /**
     * toString() keys of every tag now in the adapter; it must be cleared and refilled in step
     * with the adapter, or addTag would reject picks that are no longer shown.
     */
    private val mShownTags = HashSet<String>()
    
    var onItemClick: ((IssueSearchBean?) -> Unit)? = null
    
    init {
        inflate(context, R.layout.lk_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mTagLayout = findViewById(R.id.mRecyclerView)
        
        mAdapter = IssueFragmentListHeaderAdapter(context, this, R.layout.lk_issue_fragment_list_header_view_item)
        mTagLayout.setAdapter(mAdapter)
        // A missing, emptied or unparsable cache entry must not stop the header from being built,
        // so any failure just leaves the tag list empty.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With no stored history the header takes no space until addTag or a later load shows it.
        if (mAdapter.data.size <= 0) {
            mContent.visibility = View.GONE
        }
        
        intArrayOf(
            R.id.mClear
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }
    
    private fun getFromHistory() {
        // The generic type is built at runtime as List<IssueSearchBean> so Gson yields beans
        // rather than untyped maps.
        val list =
            GsonUtils.fromJson<List<IssueSearchBean>>(
                ACache.get().getAsString(saveTag()),
                TypeBuilder.newInstance(List::class.java)
                    .beginSubType(
                        IssueSearchBean::class.java
                    ).endSubType()
                    .build()
            )
        mAdapter.replaceAll(list)
        list.forEach {
            mShownTags.add(it.toString())
        }
    }
    
    fun addTag(mBean: IssueSearchBean?) {
        mBean ?: return
        // HashSet.add returns false for a duplicate, so a pick already shown is ignored and the
        // order is left as it was.
        if (!mShownTags.add(mBean.toString())) {
            return
        }
        // New picks go to the front so the newest search comes first; an empty adapter just takes
        // the first item.
        if (mAdapter.data.size > 0) {
            mAdapter.addFirst(mBean)
        } else {
            mAdapter.add(mBean)
        }
        mContent.visibility = View.VISIBLE
    }
    
    /**
     * Keyed per user id so accounts sharing a device keep separate histories.
     */
    private fun saveTag(): String {
        return "IssueFragmentListHeader-" + AuthInfo.getUserid()
    }
    
    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                // The cache entry is overwritten with an empty string rather than removed, so the
                // next read falls into the caught failure in init and starts empty.
                ACache.get().put(saveTag(), "")
                mAdapter.clear()
                mShownTags.clear()
                mContent.visibility = View.GONE
            }
        }
    }
    
    /**
     * History is only written here, so tags added since the last detach exist only in memory until
     * the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onSave()
    }
    
}
