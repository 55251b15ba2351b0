/*
 * Runs an online support chat for one work order. It reads a title and work id from its arguments,
 * embeds a message-list fragment, and lets the user send text, emoji, an image or a video into
 * that chat. setServiceWorkOrderChatInfo(this) hands this screen to the list, and onSuccess and
 * onError then switch the state layout and the input controls. The list also passes in the
 * unfilled height that trims content scrolling. A PanelSwitchHelper coordinates the keyboard and
 * the emoji panel. The emoji view is set up only while its panel has a positive height, and is
 * torn down when the keyboard shows. Sending a message posts to a chat-add endpoint and appends
 * the returned messages. A service button posts a state change and reloads the chat, and leaving
 * the screen afterwards posts a sticky refresh event.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.view.FileImageView
import net.selvobex.lk.vena.extra_helper.view.FileImageViewCallback
import net.selvobex.lk.vena.extra_helper.view.FileVideoView
import net.selvobex.lk.vena.extra_helper.view.FileVideoViewCallBack
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.EventNotify
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight

/**
 * A chat screen that acts as the click listener, the emoji click and backspace listener, and the
 * list's chat-info and unfilled-height receiver, so every callback lands on this one instance.
 */
class OnLinePaper : KBasePaper(), View.OnClickListener, OnEmojiClickListener, OnEmojiBackspaceClickListener,
        ServiceWorkOrderChatInfo, UnfilledHeight {

    private var mTitle = ""
    /**
     * Filled in onCreate from the "work_id" argument and falls back to an empty string when
     * arguments are missing. Outgoing requests take the work id from the list's chat info instead.
     */
    private var workId = ""
    /**
     * Stays null until onInitView builds it, which is why every use goes through a null-safe call.
     */
    private var mHelper: PanelSwitchHelper? = null
    private var mLoading: StateLayout? = null

    /**
     * An upload overlay that the picker callbacks show when an upload starts; every outcome of
     * chatAdd hides it again.
     */
    private var mUploadLay: View? = null
    private var mChatOver: View? = null
    private var mChatFrame: View? = null
    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mServiceEndUp: View? = null
    private var mServiceGoOn: View? = null

    // 底部
    private var mInputEd: EditText? = null
    private var emjIcon: View? = null
    private var sendMsg: View? = null


    /**
     * Created with the fragment so that onCreate can give it the work id before any view exists.
     * It is loaded into R.id.listMsg only once, guarded by isListMsg.
     */
    private val mMsgList = OnLineMsgListPaper.newInstance()

    /**
     * Non-null only while the emoji panel is set up; it is cleared after each tearDown so the next
     * panel opening builds it fresh.
     */
    private var emojiView: EmojiView? = null

    /**
     * Guards loadRootFragment, because onSuccess runs again after a retry or a service-state
     * change.
     */
    private var isListMsg = false
    /**
     * Set by either service button. onDestroy reads it to decide whether to post the refresh
     * event.
     */
    private var isServiceChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        // The list must know the work id before lazyInit asks it to fetch the chat.
        mMsgList.setWorkId(workId)
    }


    override fun getLayoutId(): Int {
        return R.layout.lk_on_line_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val titleView = view.findViewById<TextView>(R.id.mTitle)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)
        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)
        titleView?.text = mTitle


        // These five views share one listener, and onClick dispatches by id.
        intArrayOf(
                R.id.mNavBack, R.id.issue_title, R.id.july_service_go_on,
                R.id.july_end_up_service, R.id.sendMsg
        ).forEach {
            (view.findViewById<View>(it)).also { view ->
                view.setOnClickListener(this)
                // The issue entry is hidden when the user is logged out, although it still has the
                // listener.
                if (LKAccording.userEvent().isLogOut() && it == R.id.issue_title) {
                    view.visibility = View.GONE
                }
            }
        }
        // Built before being handed to the list; the early return inside keeps repeated view
        // creation from building a second helper.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)

        // On the keyboard's send action, the helper first handles any open panel or keyboard, then
        // the text is sent. Returning false leaves the editor's default handling in place.
        mInputEd?.setOnEditorActionListener { _, actionId, _ ->
            if (EditorInfo.IME_ACTION_SEND == actionId) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            false
        }

        mUpLoadImg?.attachFragment = this
        mUpLoadVideo?.attachFragment = this

        mUpLoadImg?.setCallBack(object : FileImageViewCallback {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            // Only the first returned path is sent, with content type "1" for images, and a null
            // path becomes an empty string. An empty result sends nothing and leaves the overlay
            // as it is.
            override fun onResult(ls: MutableList<String?>) {
                if (ls.isNotEmpty()) {
                    chatAdd("1", ls[0] ?: "")
                }
            }
        })
        mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack {
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: MutableList<String?>) {
                // Same as the image case, but the video is sent with content type "2".
                if (ls.isNotEmpty()) {
                    chatAdd("2", ls[0] ?: "")
                }
            }

        })

    }

    private fun onCreatePanelSwitchHelper() {
        // Makes the builder idempotent, so mHelper is built only once per fragment instance.
        if (mHelper != null) return
        mHelper = PanelSwitchHelper.Builder(this)
                .contentScrollOutsideEnable(true)
                .addEditTextFocusChangeListener { listener ->
                    listener.onFocusChange { _, hasFocus ->
                        if (hasFocus) {
                            // Focusing the input scrolls the list down so the newest message stays
                            // visible above the keyboard.
                            mMsgList.scrollToBottom()
                        }
                    }
                }
                .addViewClickListener { listener ->
                    listener.onClickBefore {
                        // Runs before the helper reacts to the click, so a tap on the emoji icon
                        // scrolls the list to the bottom before the panel opens.
                        if (it?.id == emjIcon?.id) {
                            mMsgList.scrollToBottom()
                        }
                    }
                }
                .addKeyboardStateListener { listener ->
                    listener.onKeyboardChange { isShow: Boolean, _: Int ->
                        if (isShow) {
                            // When the keyboard appears, the emoji view is torn down and dropped;
                            // it is rebuilt by the size-change branch when the panel opens again.
                            if (emojiView != null) {
                                emojiView?.tearDown()
                            }
                            emojiView = null
                        }
                    }
                }
                .addPanelChangeListener { listener ->
                    listener.onKeyboard {
                        // The icon's selected state marks the emoji panel as active, so it is
                        // cleared when the keyboard or no panel is shown.
                        emjIcon?.isSelected = false
                    }
                    listener.onNone {
                        emjIcon?.isSelected = false
                    }
                    // Selected only when the active panel is the one bound to the emoji icon; any
                    // other panel deselects it.
                    listener.onPanel { view ->
                        emjIcon?.isSelected = view?.bindingTriggerViewId == emjIcon?.id
                    }
                    listener.onPanelSizeChange { view, _, _, _, _, oldHeight ->
                        if (view?.bindingTriggerViewId == emjIcon?.id) {
                            if (view is PanelView) {
                                // With a positive oldHeight, for example 800, the emojiViewFrame
                                // height is forced to 800. Reassigning layoutParams makes the new
                                // height take effect. The emoji view is then set up inside that
                                // frame, with this screen as click and backspace listener, theming
                                // 0, and no recent or search support. A height of 0 or less tears
                                // it down instead.
                                when (oldHeight > 0) {
                                    true -> {
                                        view.findViewById<View>(R.id.emojiViewFrame).apply {
                                            this.layoutParams.height = oldHeight
                                            this.layoutParams = this.layoutParams
                                        }.also { frameLayout ->
                                            emojiView = view.findViewById(R.id.emojiView)
                                            emojiView?.setUp(frameLayout, this@OnLinePaper, this@OnLinePaper,
                                                    null,
                                                    EmojiTheming.from(requireContext()).copy(backgroundColor = 0),
                                                    NoRecentEmoji,
                                                    NoSearchEmoji)
                                        }

                                    }
                                    else -> {
                                        // A panel that collapses to no height releases the emoji
                                        // view, the same as when the keyboard shows.
                                        if (emojiView != null) {
                                            emojiView?.tearDown()
                                        }
                                        emojiView = null
                                    }
                                }
                            }
                        }
                    }
                }
                .addContentScrollMeasurer { listener ->
                    listener.getScrollDistance { defaultDistance ->
                        defaultDistance - unfilledHeight
                    }
                    // The scroll distance above subtracts unfilledHeight, the empty space the list
                    // reports. A default of 600 with 200 unfilled shifts the content by only 400,
                    // so short conversations are not pushed off screen. The view that is measured
                    // is listMsg.
                    listener.getScrollViewId {
                        R.id.listMsg
                    }
                }
                .build()
    }

    /**
     * Stays 0 until the list calls setUnfilledHeight, in which case content scrolls by the full
     * default distance.
     */
    private var unfilledHeight = 0

    override fun lazyInit() {
        super.lazyInit()
        // The retry button reuses the same loading path as the first load.
        mLoading?.setMRetryAction { getServiceWorkOrderChatInfo() }
        getServiceWorkOrderChatInfo()
    }

    private fun getServiceWorkOrderChatInfo() {
        // The result does not come back here: it arrives through onSuccess or onError once the
        // list finishes.
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.issue_title -> {
                // Debounced per view id over 2000 ms, so rapid taps open only one issue page.
                if (DebouncingUtils.isValid("$TAG-${v?.id}", 2000L)) {
                    LKAccording.getContext().getString(R.string.lk_issue_title).let {
                        start(IssuePaper.newInstance(it))
                    }
                }
            }
            // Both buttons send the same request; the target state is chosen from the current chat
            // info, not from which button was tapped.
            R.id.july_service_go_on, R.id.july_end_up_service -> {
                upDataService()
                isServiceChange = true
            }
            R.id.sendMsg -> {
                // Closes any open panel or keyboard before sending, just as the keyboard's send
                // action does.
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
        }
    }

    private fun sendTxtMsg() {
        // Empty input does nothing. Otherwise the field is cleared and the keyboard hidden before
        // the request, so the text is not restored if sending fails.
        mInputEd?.text.let {
            val content = it?.toString() ?: ""
            if (content.isEmpty()) return@let
            mInputEd?.setText("")
            hideSoftInput()
            chatAdd("0", content)
        }
    }

    private fun upDataService() {
        // Sends state 2 when chat info reports serviceEndUp and 1 otherwise. Without chat info it
        // sends an empty work_id and state 1. Success reloads the chat so upData reapplies the
        // controls; failure and cancel show toasts.
        post("/serviceWorkOrderChatState")
                .addParam("work_id", mMsgList.chatInfo?.work_id ?: "")
                .addParam("state", if (mMsgList.chatInfo?.serviceEndUp() == true) 2 else 1)
                .asyncJsonString(raw = true, success = { resultCall ->
                    with(resultCall) {
                        successRaw {
                            getServiceWorkOrderChatInfo()
                        }

                        failure {
                            ToastView.toastInfo(_mActivity, it.msg)
                        }

                        cancel {
                            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                        }
                    }
                })
    }

    /**
     * Every outcome hides the upload overlay and closes any open panel or keyboard; only success
     * appends the returned messages through addChatModel.
     */
    private fun chatAdd(contentType: String, content: String) {
        post("/serviceWorkOrderChatAdd")
                .addParam("contenttype", contentType)
                .addParam("content", content)
                .addParam("work_id", mMsgList.chatInfo?.work_id ?: "")
                .asyncObj(modulesClazz = ModulesClazz(ChatAddListBean::class.java),
                        success = { resultCall ->
                            with(resultCall) {
                                success {
                                    mUploadLay?.visibility = View.GONE
                                    mMsgList.addChatModel(it.list)
                                    mHelper?.hookSystemBackByPanelSwitcher()
                                }
                                failure {
                                    mUploadLay?.visibility = View.GONE
                                    mHelper?.hookSystemBackByPanelSwitcher()
                                    ToastView.toastInfo(_mActivity, it.msg)
                                }
                                cancel {
                                    mUploadLay?.visibility = View.GONE
                                    mHelper?.hookSystemBackByPanelSwitcher()
                                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                                }

                            }
                        })
    }

    override fun onBackPressedSupport(): Boolean {
        // Back first goes to the panel helper, which consumes it when a panel or the keyboard was
        // open; otherwise the page pops. Either way the event counts as handled.
        return if (mHelper?.hookSystemBackByPanelSwitcher() == true) true else {
            pop()
            true
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        // The emoji is always appended at the end, wherever the cursor was, and the cursor is then
        // moved to the end. For "hi" plus a two-unit emoji, the selection ends at 4.
        val append = "${mInputEd?.text ?: ""}${emoji.unicode}"
        mInputEd?.setText(append)
        mInputEd?.setSelection(append.length)
    }

    override fun onEmojiBackspaceClick() {
        (mInputEd?.text ?: "").toString().let { content ->
            if (content.isNotEmpty()) {
                // Drops the last character (both halves of an emoji), so "abc" becomes "ab", and does
                // nothing on empty text; the cursor stays at the end.
                content.substring(0, content.offsetByCodePoints(content.length, -1))
                        .also {
                            mInputEd?.setText(it)
                            mInputEd?.setSelection(it.length)
                        }
            }
        }
    }

    /**
     * Shows the content, refreshes the controls from the loaded chat info, and attaches the list
     * on the first success only.
     */
    override fun onSuccess() {
        mLoading?.showContent()
        upData(mMsgList.chatInfo)
        if (isListMsg.not()) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }
    }

    private fun upData(mChatInfo: OnLineBean?) {
        // First resets every control to the open-chat defaults, then narrows them by state, so
        // controls hidden by an earlier handed-over state come back when the state changes.
        mMsgList.onUpData()

        sendMsg?.visibility = View.VISIBLE

        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true

        when {
            // The waiting and handling states look the same: only the end-up button is offered.
            mChatInfo?.onWaiting() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            mChatInfo?.isHanding() == true -> {
                mServiceGoOn?.visibility = View.GONE
                mServiceEndUp?.visibility = View.VISIBLE
            }
            // In the handed-over state the input takes no keyboard, the upload and send controls
            // are hidden, and the emoji icon keeps its space but is invisible. The over banner is
            // shown, the frame is disabled, and the go-on button is offered. With null info or no
            // matching state, the defaults stay and the service buttons keep their last
            // visibility.
            mChatInfo?.isHandOver() == true -> {
                mServiceGoOn?.visibility = View.VISIBLE
                mInputEd?.inputType = InputType.TYPE_NULL
                mServiceEndUp?.visibility = View.GONE
                mUpLoadImg?.visibility = View.GONE
                mUpLoadVideo?.visibility = View.GONE
                emjIcon?.visibility = View.INVISIBLE

                mChatOver?.visibility = View.VISIBLE
                mChatFrame?.isEnabled = false
                sendMsg?.visibility = View.GONE
            }
        }


    }

    /**
     * Shows the message on the error state, whose retry action was set in lazyInit.
     */
    override fun onError(msg: String) {
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the picker callbacks so that uploads finishing later no longer reach this
        // destroyed fragment.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        if (isServiceChange) {
            // Posted as sticky data, so a subscriber that registers later still receives it.
            EventNotify.instance.with<String>("To_Refresh").postStickyData("")
        }

    }

    override fun setUnfilledHeight(mUnfilledHeight: Int) {
        this.unfilledHeight = mUnfilledHeight
    }


    companion object {

        private const val TAG = "OnLinePaper"

        /**
         * The argument keys match the ones onCreate reads. A missing title or work id ends up as
         * an empty string there.
         */
        fun newInstance(mTitle: String, work_id: String): OnLinePaper {
            val args = Bundle()
            args.putString("mTitle", mTitle)
            args.putString("work_id", work_id)
            val fragment = OnLinePaper()
            fragment.arguments = args
            return fragment
        }

    }

}
