/*
 * Profile page: a three-column grid of function entries, with ProfileHeaderView added as the list
 * header. Each network request posts to /userMainCenter. On success the parsed bean fills the
 * header, and its list fills the grid. Failure or cancellation shows an error state. Taps are
 * routed by item id to sub-pages. Id "5" is the cache entry: it shows the cache size, and tapping
 * it clears the cache and reloads. As a PresentPackSubPage, it supplies an icon, a title, a fixed
 * page id and an opened flag.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import android.os.Bundle
import android.text.format.Formatter
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPage
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.AccountBandSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.account_setting.AccountSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.PasswordSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper

class ProfilePaper : SimpleListPaper<UserProfileFun>(), PresentPackSubPage {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The profile list comes in one response, so paging is turned off.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Header and footer are not shown alongside the empty view, and each takes a full row in
        // the grid instead of one cell.
        mAdapter?.footerWithEmptyEnable = false
        mAdapter?.headerWithEmptyEnable = false
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
    }

    override fun convertItem(holder: KBaseViewHolder?, item: UserProfileFun) {
        // Items with an empty description hide the secondary line rather than leaving a blank row.
        holder?.setImageNetUrl(R.id.mAvatar, item.images)
                ?.setText(R.id.mTitle, item.name)
                ?.setText(R.id.mTitleEx, item.description)
                ?.setViewVisible(R.id.mTitleEx, item.description.isNotEmpty())
    }

    override fun onNetRequest() {
        getUserProfile()
    }

    private var mLayoutManager: GridLayoutManager? = null

    /**
     * The manager is cached so repeated calls return the same grid; onDestroy drops it so a new
     * one is built for the next view.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager = mLayoutManager
            ?: GridLayoutManager(requireContext(), 3).also { mLayoutManager = it }

    private var mHeader: ProfileHeaderView? = null

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is built with the activity so its account-switch casts to Activity succeed.
        mHeader = ProfileHeaderView(_mActivity).also { mAdapter?.addHeaderView(it) }
        mHeader?.mIntoSysMsg = { start(SysMsgPaper.newInstance()) }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private fun getUserProfile() {
        "/userMainCenter".post().asyncObj(ModulesClazz(UserProfileBean::class.java)) { res ->
            success(res) {
                // Inside success, this is the parsed UserProfileBean; the header is updated before
                // the list.
                mHeader?.upData(this)
                mLoading?.showContent()

                // Goes through the override below, so the cache entry is rewritten before display.
                loadListDate(list)
            }

            failure(res) {
                mLoading?.setErrorText(msg)
                mLoading?.showError()
            }

            cancel(res) {
                // A cancelled request is shown as the no-network message, not the server message.
                mLoading?.setErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                mLoading?.showError()
            }
        }
    }

    override fun loadListDate(ls: Collection<UserProfileFun>?) {
        // the cache entry shows the current cache size as its description
        ls?.forEach {
            if (it.id == "5") {
                // This runs on every load, so after the clear at item "5" the reload shows the
                // new, smaller size.
                it.showExt = true
                it.description = Formatter.formatFileSize(LKAccording.getContext(), net.selvobex.lk.vena.funds.util.ACache.get().cacheSize())
            }
        }
        super.loadListDate(ls)
    }

    override fun getItemLayout(): Int = R.layout.lk_profile_fragment_item_list

    /**
     * 获取当前页面所在视图
     *
     * @return
     */
    override fun onRootView(): View = requireView()


    /******************************************************显示效果*****************************************************/
    /**
     * 显示效果的Icon
     *
     * @return
     */
    override fun icon(): Int = R.drawable.lk_gift_floating_profile

    /**
     * 显示效果的标题
     *
     * @return
     */
    override fun title(): Int = R.string.lk_gift_floating_profile


    /**
     * 列表点击
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // A position with no item ends the click.
        val item = mAdapter?.getItem(position) ?: return
        when (item.id) {
            "1" -> if (DebouncingUtils.isValid(view)) start(AccountSettingPaper.newInstance(item.name))
            "2" -> if (DebouncingUtils.isValid(view)) start(PasswordSettingPaper.newInstance())
            "3" -> if (DebouncingUtils.isValid(view)) start(AccountBandSettingPaper.newInstance())
            "4" -> if (DebouncingUtils.isValid(view)) start(MyHistoryPaper.newInstance(item.name))
            "5" -> {
                net.selvobex.lk.vena.funds.util.ACache.get().clear()
                getUserProfile()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Resets the inherited init and loaded flags along with the cached grid manager, so a new
        // instance starts from scratch.
        isInitView = false
        isLoaded = false
        mLayoutManager = null
    }

    /**
     * Set through onPageOpenedStatus and read back by isPageOpened; it starts false.
     */
    private var onViewOpened: Boolean = false

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    /**
     * Fixed id that identifies this page to the PresentPackSubPage host.
     */
    override fun pageId(): Int = 0x0004

    companion object {
        private const val TAG = "ProfileFragment"

        fun newInstance(): ProfilePaper {
            // An empty arguments bundle; the page reads no arguments.
            val args = Bundle()
            val fragment = ProfilePaper()
            fragment.arguments = args
            return fragment
        }
    }

}
