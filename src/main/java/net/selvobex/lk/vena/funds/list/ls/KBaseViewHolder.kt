/*
 * Extends the list library's view holder with setters that find a child view by id and change its
 * visibility, text, image source, selection or checked state. Each setter returns the same holder,
 * so calls can be chained. Text setters are overloaded by value type: plain strings also request a
 * new layout, spannable strings first switch the view to a software layer, and HTML strings are
 * parsed according to the platform version. The image and video loaders get an empty string when
 * the URL is null.
 */
package net.selvobex.lk.vena.funds.list.ls

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.funds.util.netUrlNor
import net.selvobex.lk.vena.funds.util.netVideoUrl
import net.selvobex.lk.vena.funds.util.safeRequestLayout

class KBaseViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * 设置view的可视状态。
     * @param viewId view的id。
     * @param visible view是否可见。
     */
    fun setViewVisible(viewId: Int, visible: Boolean) = apply {
        val view = getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout, whereas setViewVisible uses
     * GONE, which frees that space.
     */
    fun setViewVisibleKeepSpace(viewId: Int, visible: Boolean) = apply {
        val view = getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A String argument picks this overload over the CharSequence one, so the text is set and then
     * a layout pass is requested, letting the view resize to the new text.
     */
    fun setText(viewId: Int, value: String?) = apply {
        getView<TextView>(viewId).apply {
            setText(value)
            requestLayout()
        }
    }

    fun setViewRequestLayout(viewId: Int) = apply {
        getView<View>(viewId).safeRequestLayout()
    }

    /**
     * 设置文字
     * @param viewId TextView Id
     * @param value 值
     * @return BaseViewHolder
     */
    override fun setText(viewId: Int, value: CharSequence?): KBaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    /**
     * A SpannableString argument picks this overload, which switches the TextView to software
     * rendering before setting the text.
     */
    fun setText(viewId: Int, value: SpannableString?): KBaseViewHolder {
        getView<TextView>(viewId).apply {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            text = value
        }
        return this
    }

    /**
     * A null value is parsed as an empty string. On API 24 and above the legacy HTML mode is used,
     * and older versions use the single-argument parser.
     */
    fun setHtmlText(viewId: Int, value: String?) = apply {
        val view = getView<TextView>(viewId)
        val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(value ?: "", Html.FROM_HTML_MODE_LEGACY, null, null)
        } else {
            Html.fromHtml(value ?: "")
        }
        view.text = text
    }

    /**
     * strId is a string resource id, which the TextView resolves itself.
     */
    override fun setText(viewId: Int, strId: Int): KBaseViewHolder {
        getView<TextView>(viewId).setText(strId)
        return this
    }

    fun setTextGravity(viewId: Int, gravity: Int) = apply {
        getView<TextView>(viewId).gravity = gravity
    }

    /**
     * 设置View的visibility
     * @param viewId View的id
     * @param visible 是否可见
     * @return BaseViewHolder
     */
    fun setJsVisible(viewId: Int, visible: Boolean): KBaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * A null URL is passed on as an empty string, and the same holds for the two loaders below.
     */
    fun setImageNetUrlNor(viewId: Int, url: String?): KBaseViewHolder {
        getView<ImageView>(viewId).netUrlNor(url ?: "")
        return this
    }

    fun setImageNetUrl(viewId: Int, url: String?): KBaseViewHolder {
        getView<ImageView>(viewId).netUrl(url ?: "")
        return this
    }

    fun setVideoNetUrl(viewId: Int, url: String?): KBaseViewHolder {
        getView<ImageView>(viewId).netVideoUrl(url ?: "")
        return this
    }

    /**
     * This overload sets the text directly, without the software layer used for SpannableString.
     */
    fun setText(viewId: Int, value: JssSpannableString?): KBaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setViewSelect(viewId: Int, isSelected: Boolean): KBaseViewHolder {
        getView<View>(viewId).isSelected = isSelected
        return this
    }

    fun setCheckBoxChecked(viewId: Int, isChecked: Boolean): KBaseViewHolder {
        val checkBox = getView<CheckBox>(viewId)
        checkBox.isChecked = isChecked
        return this
    }
}
