package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

import android.os.Handler
import android.os.Looper
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.data_base.LitePalHelper
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatAddBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean

/**
 * The chat of one work order: its info, the local cache, the history pages, the poll for new
 * messages every OnLineBean.onLoopTime() seconds and the read receipts of the user's messages.
 * The poll runs from the first rows until onDestroy.
 */
class DataRepository {
    var mUnfilledHeight: UnfilledHeight? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    private var mFragment: OnLineMsgListPaper? = null
    private var mCallback: DataRepositoryCallback? = null
    private var mWorkId = ""
    private var mInfo: OnLineBean? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private val mLooper = Runnable { chatLsLooperFormService() }

    /** The newest chat_id the poll has seen, and the chat ids of the rows shown: one row per chat id. */
    private var mLastId: String? = null
    private val mShown = HashSet<String>()

    fun withFragment(fragment: OnLineMsgListPaper) {
        mFragment = fragment
    }

    fun setRepositoryCallback(callback: DataRepositoryCallback) {
        mCallback = callback
    }

    fun setWorkId(workId: String) {
        mWorkId = workId
    }

    fun getInfo(): OnLineBean? = mInfo

    fun getServiceWorkOrderChatInfo() {
        post("/serviceWorkOrderChatInfo")
            .addParam("work_id", mWorkId)
            .asyncObj(ModulesClazz(OnLineBeanInfo::class.java)) {
                success {
                    mInfo = it.info ?: mInfo
                    if (it.info == null) {
                        mServiceWorkOrderChatInfo?.onError(LKAccording.getContext().getString(R.string.lk_data_exception))
                    } else {
                        mServiceWorkOrderChatInfo?.onSuccess()
                    }
                }
                failure {
                    mServiceWorkOrderChatInfo?.onError(it.msg)
                }
                cancel {
                    mServiceWorkOrderChatInfo?.onError(LKAccording.getContext().getString(R.string.lk_str_not_network))
                }
            }
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        LitePalHelper.withLitePalHelper().findOnLineMsg(mWorkId) { ls -> res(ls.filter { it.mChatModel?.let { m -> mShown.add(m.chatId) } ?: true }) }
    }

    /**
     * The newest page (isRefresh false; the poll starts after it) or the page older than the
     * first row shown (isRefresh true). A failed page gives no rows.
     */
    fun getHistoryFromService(isRefresh: Boolean) {
        post("/serviceWorkOrderChatHistory")
            .addParam("work_id", mWorkId)
            .addParam("chat_id", if (isRefresh) mCallback?.getFirstChat()?.chatId ?: "" else "")
            .asyncObj(ModulesClazz(ChatAddListBean::class.java)) {
                success {
                    onHistory(isRefresh, toMsg(it.list))
                }
                failure {
                    onHistory(isRefresh, emptyList())
                }
                cancel {
                    onHistory(isRefresh, emptyList())
                }
            }
    }

    private fun onHistory(isRefresh: Boolean, ls: List<OnLineMsgBean>) {
        if (isRefresh) {
            mCallback?.chatFormer(ls)
        } else {
            mCallback?.chatList(ls)
            chatLsLooperFormService()
        }
    }

    /**
     * Asks for the messages after the newest one seen, then for the read state of the user's
     * unread ones, then waits onLoopTime() seconds and asks again.
     */
    fun chatLsLooperFormService() {
        mHandler.removeCallbacks(mLooper)
        mFragment ?: return
        post("/serviceWorkOrderChatLoop")
            .addParam("work_id", mWorkId)
            .addParam("chat_id", mLastId ?: mCallback?.getLastChat()?.chatId ?: "")
            .asyncObj(ModulesClazz(ChatAddListBean::class.java)) {
                success { response ->
                    response.list.lastOrNull()?.let { mLastId = it.chatId }
                    val ls = toMsg(response.list)
                    if (ls.isNotEmpty()) {
                        mCallback?.chatListLooper(ls)
                    }
                    readList()
                }
                failure {
                    onLoop()
                }
                cancel {
                    onLoop()
                }
            }
    }

    private fun readList() {
        val unRead = mCallback?.getChatListUnRead()
        if (unRead.isNullOrEmpty()) {
            onLoop()
            return
        }
        post("/serviceWorkOrderChatRead")
            .addParam("work_id", mWorkId)
            .addParam("chat_id", unRead.joinToString(",") { it.chatId })
            .asyncObj(ModulesClazz(ChatAddListBean::class.java)) {
                success { response ->
                    mCallback?.refreshReadList(response.list.associate { it.chatId to it.isReadContent })
                    onLoop()
                }
                failure {
                    onLoop()
                }
                cancel {
                    onLoop()
                }
            }
    }

    private fun onLoop() {
        if (mFragment != null) {
            mHandler.postDelayed(mLooper, (mInfo?.onLoopTime() ?: 2) * 1000)
        }
    }

    fun addChatLs(list: MutableList<ChatAddBean>): Collection<OnLineMsgBean> {
        return toMsg(list)
    }

    /**
     * Stops the poll and keeps the rows shown as this work order's cache.
     */
    fun onDestroy(data: MutableList<OnLineMsgBean>) {
        mHandler.removeCallbacks(mLooper)
        mFragment = null
        mCallback = null
        LitePalHelper.withLitePalHelper().saveOnLineMsg(mWorkId, data)
    }

    /** The rows of the messages not shown yet, whichever answer brings them first. */
    private fun toMsg(list: List<ChatListBean>): List<OnLineMsgBean> = list.filter { mShown.add(it.chatId) }.map {
        when {
            it.isOnUserId -> OnLineMsgBean(
                if (it.isImg) OnLineMsgBean.USER_IMG else if (it.isVideo) OnLineMsgBean.USER_VIDEO else OnLineMsgBean.USER_MSG, it
            )
            it.isNorQuestion -> ServiceMoreMsgBean(it)
            it.isImg -> OnLineMsgBean(OnLineMsgBean.SERVICE_IMG, it)
            it.isVideo -> OnLineMsgBean(OnLineMsgBean.SERVICE_VIDEO, it)
            it.isEmj -> OnLineMsgBean(OnLineMsgBean.SERVICE_EMJ, it)
            else -> OnLineMsgBean(OnLineMsgBean.SERVICE_MSG, it)
        }
    }
}
