/*
 * A centered XPopup dialog that loads contact entries from the "/apiNew" endpoint and shows them
 * in a grid. Each entry shows an icon, a title and a copy button. onCreate finds the views,
 * attaches an adapter that forwards each cell to onConvert, and starts the first getInfo. getInfo
 * switches the LoadingLayout between its loading, content and error states. The LoadingLayout's
 * retry listener calls getInfo again, so a failed load can be repeated without reopening the
 * popup. Closing the popup hides the system UI again.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Uses the longer screen side, so the size is the same in portrait and landscape. For example,
     * on 1080x2400 this is 2400, and the popup width is 2400 * 0.6 = 1440.
     */
    private val mScreenWidth =
        Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private var mXGridLayout: XGridLayout? = null
    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mInfo: TextView? = null

    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)
        mAdapter = object : CommAdapter<ContactSeverBean>(
            context,
            R.layout.lk_login_contact_sever_item_pop
        ) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }
        // The adapter must be set on the grid before getInfo, because fillData pushes rows through
        // mAdapter.
        mXGridLayout?.setAdapter(mAdapter!!)
        mLoadingLayout?.setMRetryListener {
            getInfo()
        }
        getInfo()
        findViewById<View>(R.id.onDismiss)?.setOnClickListener(this@ContactSeverPop)
    }

    /**
     * A null holder skips the whole chain. A null item gives an empty image URL and empty title
     * text.
     */
    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")
            ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
            ?.setOnClickListener(R.id.mCopy) {
                // The description is read when the button is clicked, from the item bound to this
                // cell.
                val description = item?.description ?: ""
                ClipboardUtils.copyText(description)
                ToastView.toastInfo(
                    context,
                    LKAccording.getContext().getString(R.string.lk_july_copy)
                )
            }
    }

    private fun getInfo() {
        mLoadingLayout?.showLoading()
        // The success, failure and cancel branches each move the LoadingLayout out of the loading
        // state.
        post("/apiNew").asyncObj(mClazz = ModulesClazz(ContactSeverBeanWrapper::class.java)) { res ->
            res.success { wrapper: ContactSeverBeanWrapper ->
                fillData(wrapper)
                mLoadingLayout?.showContent()
            }
            res.failure {
                mLoadingLayout?.setErrorText(it.msg)
                mLoadingLayout?.showError()
            }
            // On cancel the error text is not updated, so whatever error text was set before stays
            // on screen.
            res.cancel {
                mLoadingLayout?.showError()
            }
        }
    }

    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        // A null list clears the grid through an empty replaceAll.
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        // When the list is null the grid limit falls back to 1. Otherwise it equals the number of
        // entries, so every entry gets a cell.
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)
        mInfo?.text = mWrapper?.content ?: ""
    }

    override fun getImplLayoutId(): Int {
        return R.layout.lk_login_contact_sever_pop
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.onDismiss -> dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // The system UI is hidden after the popup closes, so bars shown while the dialog was up
        // are hidden again.
        context.hideSysUI()
    }

    //描述
    private fun onDescription(content: String): String {
        return content
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

}
