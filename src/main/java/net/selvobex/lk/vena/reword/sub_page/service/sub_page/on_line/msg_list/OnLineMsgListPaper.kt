/*
 * Shows an online service chat as a multi-type message list and keeps its data in step with a
 * DataRepository. The repository gets this screen and its callback in onInitView. onNetRequest
 * loads cached messages first and falls back to a server history fetch. The repository then
 * reports back through the DataRepositoryCallback methods, which append or prepend items and
 * scroll the list. The same header exists twice, once scrolling inside the adapter and once fixed
 * above the list, and exChanged moves state between the two copies as the list scrolls.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.ui.paper.MultiListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatAddBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo

class OnLineMsgListPaper : MultiListPaper<OnLineMsgBean, KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>>(),
    DataRepositoryCallback {
    /**
     * Scrolling header copy, created in addHeaderAndFooterInList and added as the adapter's header
     * view; null until then, so header-dependent code checks for null.
     */
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null


    /**
     * Fixed header copy, switched to its fixed mode and laid over the list in onInitView.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null

    private val mRepository = DataRepository()
    /**
     * Stored on the repository; the scroll listener reports the empty space below the last message
     * to it, and onDestroy clears it.
     */
    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    /**
     * Turns off the base list's back-press support, divider decoration and load-more; older
     * messages come through onRefresh instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isAddDividerItemDecoration = false
        isEnableLoadMore = false
        isAlwaysRefresh = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.run {
            setProgressBackgroundColorSchemeResource(R.color.lk_cs_line_swiper)
            setColorSchemeResources(R.color.lk_cs_line, R.color.lk_cs_line, R.color.lk_cs_line)
            elevation = 0f
        }
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderFixTwo!!.onFixed()
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        mRecyclerView?.run {
            setPadding(SizeUtils.dp2px(16f), SizeUtils.dp2px(16f), SizeUtils.dp2px(16f), 0)
            clipToPadding = false
            overScrollMode = View.OVER_SCROLL_NEVER
            // The touch listener receives mHelper's value at this moment, so a helper assigned
            // later never reaches it.
            addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        }
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val itemCount = recyclerView.childCount
                    if (itemCount > 0) {
                        // Empty space is measured inside the bottom padding: for example, height
                        // 800, paddingBottom 0 and last child bottom 500 give 300; the value is
                        // negative once messages overflow the list.
                        val view = recyclerView.getChildAt(itemCount - 1)
                        val bottom = view.bottom
                        val height: Int = recyclerView.height
                        val padding = recyclerView.paddingBottom
                        mRepository.mUnfilledHeight?.setUnfilledHeight(height - padding - bottom)
                    }
                }
            }
        })

        // The repository needs this screen and its callback before onUpData reads chat info from
        // it.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)

        onUpData()


    }


    /**
     * Public so the host can supply it before onInitView, where it is handed to the touch
     * listener.
     */
    var mHelper: PanelSwitchHelper? = null

    private fun exChanged() {
        // The `as` cast requires a LinearLayoutManager to be present, or this throws on the first
        // scroll.
        val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(firstVisibleItemPosition)
        val height = view?.height ?: 0
        val top = view?.top ?: 0
        // Estimates scroll distance as if every item had the first visible item's height: position
        // 0 with height 200 and top -150 gives offset 150; with header content height 60 the
        // threshold is 140, so the fixed header takes the state.
        val offset = firstVisibleItemPosition * height - top
        if (offset >= height - (mHeaderScrollTwo?.contentFraHeight() ?: 0)) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    fun scrollToBottom() {
        val layoutManager = mRecyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Counts header views so the index is the adapter position: 10 messages plus 1 header
            // gives 10.
            val position = (mData.size + (mAdapter?.headerLayoutCount ?: 0)) - 1
            if (position >= 0)
                layoutManager.scrollToPosition(position)
        }
    }

    /**
     * Resets paging to the primary index and asks the repository for history with the true flag;
     * results arrive later through a callback.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // A non-empty cache is shown at once and then polling for new messages starts; an
            // empty cache, or an exception thrown synchronously here, falls back to a full history
            // fetch.
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFormService()//拉取新信息
                } else {
                    //如果数据库木有数据 那么就需要从服务器拉取
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)

        }

    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        // This header sits before all messages, so message positions are shifted by
        // headerLayoutCount elsewhere in this class.
        mAdapter?.addHeaderView(mHeaderScrollTwo!!)


    }

    companion object {
        private const val TAG = "OnLineMsgListPaper"

        fun newInstance(): OnLineMsgListPaper {
            val args = Bundle()
            val fragment = OnLineMsgListPaper()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Eight providers, one per message layout; the adapter picks one for each OnLineMsgBean.
     */
    override fun listItemProviderList(): MutableList<KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>>? = mutableListOf(
        UserMsgProvider(),
        UserMsgImgProvider(),
        ServiceMsgProvider(),
        ServiceMoreMsgProvider(),
        ServiceMsgImgProvider(),
        UserMsgVideoProvider(),
        ServiceMsgVideoProvider(),
        ServiceMsgEmjProvider()
    )


    override fun onDestroy() {
        // The repository receives the current items before the base class tears down; the listener
        // and helper references are dropped afterwards.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    /**
     * 设置工单id
     */
    fun setWorkId(workId: String) {
        mRepository.setWorkId(workId)
    }

    /**
     * 获取聊天相关信息
     */

    val chatInfo: OnLineBean? get() = mRepository.getInfo()


    /**
     * 设置标题栏
     */
    fun onUpData() {
        // Does nothing until the repository has chat info; both header copies then get the same
        // data.
        chatInfo?.let {
            /**
             * 滚动标题数据
             */
            mHeaderScrollTwo?.apply {
                upData(mRepository.getInfo())
            }
            /**
             * 固定标题数据
             */
            mHeaderFixTwo?.apply {
                upData(mRepository.getInfo())
            }
        }
    }

    fun addChatModel(list: MutableList<ChatAddBean>) {
        // The repository converts the added beans into list items, which are appended before
        // jumping to the newest message.
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }


    /**
     * Chat model of the newest item, or null when the list is empty or that item has no model.
     */
    override fun getLastChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.last().mChatModel
    }

    /**
     * Chat model of the oldest item, or null when the list is empty or that item has no model.
     */
    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.first().mChatModel
    }


    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) {
            // An empty result only ends the refresh indicator; both cases still jump to the
            // bottom.
            loadListDate(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    //往上拉拉取
    override fun chatFormer(ls: List<OnLineMsgBean>) {

        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            // Older messages are prepended. Scrolling to ls.size plus the header count lands on
            // the previously first message (5 new items and 1 header give position 6), then the
            // list eases up 32dp to reveal part of the new ones.
            mAdapter?.addData(0, ls)
            val position = ls.size + (mAdapter?.headerLayoutCount ?: 0)
            mRecyclerView?.scrollToPosition(position)
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        // Runs in both branches, so the empty-list path reaches onEndUp once more after chatList.
        onEndUp()
    }

    //循环拉取
    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            //下滑到底才需要滚到最下面
            val canRefresh = mRecyclerView?.canScrollVertically(1)?.not() ?: false
            //添加数据
            mAdapter?.addData(ls)
            if (canRefresh){
                scrollToBottom()
            }
        }
    }

    override fun getChatListUnRead(): MutableList<ChatListBean> {
        val result = mutableListOf<ChatListBean>()
        mData.forEach {
            val mChatModel = it.mChatModel
            // Collects messages whose model has isOnUserId and isUnRead set; items without a model
            // are skipped.
            if (mChatModel != null && mChatModel.isOnUserId && mChatModel.isUnRead)
                result.add(mChatModel)
        }
        return result
    }

    /**
     * Each map entry is keyed by chatId and maps to read content; every entry scans all items, so
     * the cost grows with entries times items.
     */
    override fun refreshReadList(map: Map<String, String>) {
        map.entries.forEach { entry ->
            mData.forEach {
                if (entry.key == (it.mChatModel?.chatId ?: "")) {
                    it.mChatModel?.isRead = "1"
                    it.mChatModel?.isReadContent = entry.value
                    // The row is refreshed at the model's stored uiPos, or at 0 when that is
                    // missing.
                    mAdapter?.notifyItemChanged(it.mChatModel?.uiPos ?: 0)
                }
            }
        }
    }

    /**
     * Delegates to the repository.
     */
    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }
}
