/*
 * Each setter stores its value and invalidates, so onDraw repaints with it. onDraw sizes a pill
 * from the text metrics plus padding and places it by gravity and by the offsets from that edge.
 * The text is drawn centred in the pill. The view fills its container, so the badge is drawn
 * inside the target's bounds.
 */
package net.selvobex.lk.vena.funds.components.badge_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.max

/**
 * 盖在目标 View 上绘制角标；目标的父布局为 FrameLayout 时加在其中，否则用 FrameLayout 包住目标
 */
class QBadgeView(context: Context) : View(context), Badge {
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = px(11f, TypedValue.COMPLEX_UNIT_SP)
    }
    private var mNumber = 0
    private var mPadding = px(5f)
    private var mOffsetX = 0f
    private var mOffsetY = 0f
    private var mGravity = Gravity.END or Gravity.TOP

    private fun px(value: Float, unit: Int = TypedValue.COMPLEX_UNIT_DIP) =
        TypedValue.applyDimension(unit, value, resources.displayMetrics)

    override fun setBadgeNumber(badgeNumber: Int) = apply {
        mNumber = badgeNumber
        // A zero number hides the view; negative numbers still show and are drawn as they are.
        visibility = if (badgeNumber == 0) GONE else VISIBLE
        invalidate()
    }

    override fun setBadgeTextSize(size: Float, isSpValue: Boolean) = apply {
        mTextPaint.textSize = if (isSpValue) px(size, TypedValue.COMPLEX_UNIT_SP) else size
        invalidate()
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean) = apply {
        mOffsetX = if (isDpValue) px(offsetX) else offsetX
        mOffsetY = if (isDpValue) px(offsetY) else offsetY
        invalidate()
    }

    override fun setBadgePadding(padding: Float, isDpValue: Boolean) = apply {
        mPadding = if (isDpValue) px(padding) else padding
        invalidate()
    }

    override fun setBadgeGravity(gravity: Int) = apply {
        mGravity = gravity
        invalidate()
    }

    override fun setBadgeBackgroundColor(color: Int) = apply {
        mBgPaint.color = color
        invalidate()
    }

    override fun bindTarget(targetView: View) = apply {
        (parent as? ViewGroup)?.removeView(this)
        // This cast throws if the target has no parent, so bind only after the target is in a
        // layout.
        val targetParent = targetView.parent as ViewGroup
        if (targetParent is FrameLayout) {
            targetParent.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            // Otherwise the target is replaced, at the same index and with its layout params, by a
            // FrameLayout. That container holds the target at its old width and height, with the
            // badge above it.
            val index = targetParent.indexOfChild(targetView)
            val params = targetView.layoutParams
            targetParent.removeView(targetView)
            val container = FrameLayout(context)
            container.addView(targetView, FrameLayout.LayoutParams(params.width, params.height))
            container.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            targetParent.addView(container, index, params)
        }
    }

    override fun hide(animate: Boolean) {
        // Hiding is the same as setting the number to zero, which makes the view GONE.
        setBadgeNumber(0)
    }

    override fun onDraw(canvas: Canvas) {
        if (mNumber == 0) return
        // Numbers above 99 show as "99+"; for example, 120 shows as "99+".
        val text = if (mNumber > 99) "99+" else mNumber.toString()
        val fm = mTextPaint.fontMetrics
        // The height is the text height plus padding on both sides. The width is at least the
        // height, so one digit gives a circle and longer text gives a pill.
        val height = fm.descent - fm.ascent + mPadding * 2
        val width = max(height, mTextPaint.measureText(text) + mPadding * 2)
        // START or LEFT measures from the left edge; any other horizontal gravity, including the
        // default END, measures from the right. For example, a view width of 100, an offset of 4
        // and a badge width of 30 give a left of 66. Only BOTTOM anchors to the bottom.
        val left = if (mGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.START || mGravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) mOffsetX else this.width - mOffsetX - width
        val top = if (mGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) this.height - mOffsetY - height else mOffsetY
        canvas.drawRoundRect(left, top, left + width, top + height, height / 2, height / 2, mBgPaint)
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically in
        // the pill.
        canvas.drawText(text, left + width / 2, top + height / 2 - (fm.ascent + fm.descent) / 2, mTextPaint)
    }
}
