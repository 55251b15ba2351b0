/*
 * Shows a centered popup for one gift: on creation it posts "/gift" with the id stored by
 * setGiftId, parses the raw JSON reply and fills the info, explain and copy-button texts. Its
 * StateLayout moves from loading to either content or error. setGiftId must run before the popup
 * is created, because onCreate sends the request with mGiftId. The button then copies the parsed
 * code to the clipboard. The width is capped at half the app screen, and dismissal hides the
 * system UI again.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording

import org.json.JSONObject

class PresentPackPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    private var mStateLayout: StateLayout? = null
    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    private var mGiftId: String = ""
    /**
     * Stays empty until parseGift succeeds, and onClick ignores taps while it is empty.
     */
    private var code: String = ""

    override fun getImplLayoutId(): Int {
        return R.layout.lk_gift_bag_pop
    }

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        getGift()
    }

    private fun getGift() {
        mStateLayout?.showLoading()
        post("/gift")
            .addParam("id", mGiftId)
            .asyncJsonString { res ->
                res.successRaw { response ->
                    try {
                        parseGift(response)
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }

                res.failure {
                    mStateLayout?.setErrorTextEx(it.msg)
                    mStateLayout?.showError()
                }

                res.cancel {
                    mStateLayout?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mStateLayout?.showError()
                }
            }
    }

    private fun parseGift(response: String) {

        val json = JSONObject(response)

        // "content" is optional, because optString returns an empty string when the key is
        // missing. "explain" and "code" are required, because getString throws when either key is
        // missing.
        val content = json.optString("content")
        val explain = json.getString("explain")
        code = json.getString("code")

        // The button text embeds the code through a formatted string resource.
        copy?.text = LKAccording.getContext().getString(R.string.lk_str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cs_gb_item_get) {
            if (code.isEmpty()) return
            ClipboardUtils.copyText(code)
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))}
    }

    override fun getMaxWidth(): Int {
        // For example, a 1080-pixel app screen width gives a maximum popup width of 540.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

    fun setGiftId(mGiftId: String) : PresentPackPop{
        this.mGiftId = mGiftId
        return this
    }
}
