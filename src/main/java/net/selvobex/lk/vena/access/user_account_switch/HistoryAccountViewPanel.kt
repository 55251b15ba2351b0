/*
 * Shows the saved AuthUser accounts in a ListView, using the list a subclass returns from
 * onAccountList. Tapping a row reports its position through onAction. Tapping a row's delete view
 * removes that item from the adapter, and so from mLs, and then reports the position through
 * onItemDeleteAction. layoutParams uses mViewWidth and mViewHeight, so any change to them must be
 * made before the params are taken.
 */
package net.selvobex.lk.vena.access.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.data_config.AuthUser

abstract class HistoryAccountViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {

    override fun getLayoutId(): Int = R.layout.lk_july_history_account_view_holder

    private var mListView: ListView? = null

    private val mLs: MutableList<AuthUser> = mutableListOf()
    /**
     * MATCH_PARENT by default, so the panel fills its parent in both directions.
     */
    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT
    override fun initView() {
        mListView = mContentView?.findViewById(R.id.mListView)
        // Copies the accounts once. Later changes to the subclass's source are not shown.
        mLs.addAll(onAccountList())
        mArrayAdapter = object : ArrayAdapter<AuthUser>(
            mContext,
            R.layout.lk_july_login_option_item,
            R.id.login_oi_tv,
            mLs
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                view.findViewById<TextView>(R.id.login_oi_tv).apply {
                    // A null user name is shown as empty text.
                    text = mLs[position].user ?: ""
                }
                view.findViewById<View>(R.id.img_login_delete).apply {
                    setOnClickListener {
                        // position is the row's index when it was bound. The item is removed
                        // first, so listeners get the index the item had before removal.
                        onDelete(position)
                    }
                }
                return view
            }
        }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }

    private fun onDelete(position: Int) {
        mArrayAdapter?.let {
            it.remove(it.getItem(position))
        }
        onItemDeleteAction?.invoke(position)
    }

    abstract fun onAccountList(): List<AuthUser>
    var onAction: ((Int) -> Unit)? = null
    var onItemDeleteAction: ((Int) -> Unit)? = null

    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = mViewWidth
            height = mViewHeight
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }
}
