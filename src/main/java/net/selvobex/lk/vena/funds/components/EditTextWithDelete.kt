/*
 * Adds optional start and end icons to the edit text; the end icon shows only while the field
 * holds text, and tapping it clears the field. Icons come from XML, are scaled to one configured
 * size and optionally tinted, then applied through setIconEnd. afterTextChanged calls setIconEnd
 * on every edit before notifying the registered callback. The view is its own text watcher,
 * attached and detached with the window. Focus changes also toggle the selected state of a view
 * found by targetId among this field's ancestors.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import kotlin.math.max

import net.selvobex.lk.vena.R

class EditTextWithDelete @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle), TextWatcher {

    private var mDrawableArray: Array<Drawable?> = arrayOfNulls(4)
    /**
     * Icon edge length in pixels once init runs; 20 is read as dp and converted only to serve as
     * the XML default.
     */
    private var mEditIconSize = 20f
    private var mEditIconStart = 0
    private var mEditIconEnd = 0
    private var iconColor = 0
    private var targetId = -1
    private var iconColorFilter: ColorFilter? = null

    init {
        val transparent = ContextCompat.getColor(context, android.R.color.transparent)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDeleteV2)
        // At density 3 the 20dp default becomes (20 × 3 + 0.5).toInt() = 60 px.
        mEditIconSize = typedArray.getDimensionPixelSize(
            R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
            dp2px(context, mEditIconSize).toInt()
        ) * 1.0f

        mEditIconStart =
            typedArray.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)
        mEditIconEnd =
            typedArray.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)
        iconColor = typedArray.getColor(R.styleable.EditTextWithDeleteV2_g_edit_icon_color, transparent)
        targetId = typedArray.getResourceId(R.styleable.EditTextWithDeleteV2_target_id, -1)
        typedArray.recycle()
        // Transparent means no tint here: only another color installs the SRC_IN filter, which
        // paints the icon's shape in that color.
        if (iconColor != transparent) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        isFocusableInTouchMode = true

        // Starts from any relative drawables set in XML, ordered start, top, end, bottom, so the
        // attribute icons override slots 0 and 2 only.
        mDrawableArray = compoundDrawablesRelative
        if (mEditIconStart != 0) {
            mDrawableArray[0] = ContextCompat.getDrawable(context, mEditIconStart)
        }
        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context, mEditIconEnd)
        }
        // setCompoundDrawables draws with each drawable's own bounds, so every icon is sized here
        // before setIconEnd shows it.
        for (i in mDrawableArray.indices) {
            val size = iconSize(mDrawableArray[i])
            mDrawableArray[i]?.let {
                it.setBounds(0, 0, size.width, size.height)
                iconColorFilter?.let { colorFilter ->
                    it.colorFilter = colorFilter
                }
            }
        }
        setIconEnd()

        setOnFocusChangeListener { _, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetIdView : ${targetIdView == null}")
            // The lookup result is cached; a failed search leaves it null, so the search runs
            // again on the next focus change.
            if (targetIdView == null) {
                targetIdView = searchById(parent)
            }
            targetIdView?.isSelected = hasFocus
        }
    }

    private var targetIdView: View? = null
    /**
     * Walks up from the given parent and searches each ancestor's subtree for targetId; it gives
     * up at the first parent that is not a View, or at once when no target is set.
     */
    private fun searchById(view: ViewParent?): View? {
        if (targetId == -1) {
            return null
        }
        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $view")
        Log.d(TAG, "searchById mView type: ${view is View}")
        val parent = view?.parent
        return if (view is View) {
            view.findViewById<View>(targetId) ?: searchById(parent)
        } else {
            null
        }
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }

    private val deleteRect = Rect()
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only the icon on show counts; it is hidden while the field is empty.
        compoundDrawables[2] ?: return super.onTouchEvent(event)
        // The hit area is the end strip: the total end padding, which already holds the icon
        // width, measured back from the visible right edge.
        if (event?.action == MotionEvent.ACTION_UP) {
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            deleteRect.setEmpty()
            getGlobalVisibleRect(deleteRect)
            // Example: a visible right edge at 1000 with 80 px of end padding gives a hit strip
            // from 920 to 1000, so a release at x = 950 within the view's height clears the text
            // and consumes the event.
            val paddingEnd = totalPaddingRight.coerceAtLeast(totalPaddingEnd)
            deleteRect.left = deleteRect.right - paddingEnd
            if (deleteRect.contains(x, y)) {
                setText("")
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Runs after every edit, including a clear through the icon, so the end icon matches the
     * field's emptiness before the callback runs.
     */
    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.let { it() }
    }

    private fun setIconEnd() {
        // Empty text drops only the end icon; the start, top and bottom icons stay.
        if (length() == 0) {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], null, mDrawableArray[3])
        } else {
            setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
        }
    }

    /**
     * Never null: missing text becomes an empty string.
     */
    val textString: String
        get() = "${text ?: ""}"

    fun setText(mText: String) {
        super.setText(mText)
    }

    private var callback: (() -> Unit)? = null

    val editor: EditTextWithDelete get() = this

    /**
     * Replaces any earlier callback; passing null stops notifications.
     */
    fun setOnAfterTextChanged(callback: (() -> Unit)?) {
        this.callback = callback
    }

    private fun iconSize(drawable: Drawable?): Size {
        if (drawable == null) {
            return Size(0, 0)
        }
        val iconWidth = drawable.intrinsicWidth * 1.0f
        val iconHeight = drawable.intrinsicHeight * 1.0f
        // Scales by the larger ratio, so the shorter side equals mEditIconSize and the longer side
        // exceeds it: a 40×20 icon at size 60 scales by max(1.5, 3) = 3 to 120×60.
        val scale = max(mEditIconSize / iconWidth, mEditIconSize / iconHeight)
        return Size((iconWidth * scale).toInt(), (iconHeight * scale).toInt())
    }

    companion object {
        private const val TAG = "EditTextWithDelete"
    }
}
