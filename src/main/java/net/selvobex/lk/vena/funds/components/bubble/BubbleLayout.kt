/*
 * Takes a plain colour background as the paint colour, using white if there is none or it is not a
 * ColorDrawable. It then clears the background and draws the bubble shape itself in onDraw, before
 * the children.
 */
package net.selvobex.lk.vena.funds.components.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

/**
 * 聊天气泡：用背景色画圆角矩形，左上方带一个三角；内容让出三角的宽度
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val mArrow = dp(8f)
    private val mRadius = dp(6f)
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()

    init {
        mPaint.color = (background as? ColorDrawable)?.color ?: Color.WHITE
        background = null
        // This is needed because a FrameLayout skips onDraw by default.
        setWillNotDraw(false)
        setPadding(paddingLeft + mArrow.toInt(), paddingTop, paddingRight, paddingBottom)
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    override fun onDraw(canvas: Canvas) {
        mPath.reset()
        mPath.addRoundRect(RectF(mArrow, 0f, width.toFloat(), height.toFloat()), mRadius, mRadius, Path.Direction.CW)
        // The triangle's tip is at x 0, y 12dp (twice the radius). Its base lies on the
        // rectangle's left edge at x 8dp and runs from y 8dp to 16dp.
        mPath.moveTo(0f, mRadius * 2)
        mPath.lineTo(mArrow, mRadius * 2 - mArrow / 2)
        mPath.lineTo(mArrow, mRadius * 2 + mArrow / 2)
        mPath.close()
        canvas.drawPath(mPath, mPaint)
        super.onDraw(canvas)
    }
}
