package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName
import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * A chat row: the message and the row type its provider is registered under.
 */
open class OnLineMsgBean(
    @SerializedName("itemType")
    override val itemType: Int = 0,
    @SerializedName("mChatModel")
    val mChatModel: ChatListBean? = null
) : KNewMultiItemEntity {
    companion object {
        const val USER_MSG = 1
        const val USER_IMG = 2
        const val USER_VIDEO = 3
        const val SERVICE_MSG = 4
        const val SERVICE_IMG = 6
        const val SERVICE_VIDEO = 7
        const val SERVICE_EMJ = 8

        /**
         * One model per row type, so a cached row is read back into its type's class.
         */
        fun modelList(): List<OnLineMsgBean> = (USER_MSG..SERVICE_EMJ).map {
            if (it == ServiceMoreMsgBean.onItemType()) ServiceMoreMsgBean() else OnLineMsgBean(it)
        }
    }
}
