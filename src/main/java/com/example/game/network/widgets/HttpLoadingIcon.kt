/*
 * Draws a spinning loading indicator: a ring of lineCount dots whose sizes and colours shift one
 * slot on each tick of a runnable that keeps reposting itself. onSizeChanged derives the ring
 * radius, dot radius and centre from the view bounds, and onDraw relies on those values. Ticking
 * starts on attach or when the view is made visible, and stops on detach or any other visibility,
 * with isStart keeping at most one tick pending.
 */
package com.example.game.network.widgets

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import net.selvobex.lk.vena.R

class HttpLoadingIcon @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()
    private var startColor = 0
    private var endColor = 0
    private var time = 0
    private var isStart = false
    private var lineCount: Int = 8
    /**
     * These are computed once from lineCount (8 gives 45 degrees and π/4), so changing lineCount
     * alone would leave them stale.
     */
    private var avgAngle = 360f / lineCount
    private var avgRadians = 2 * PI / lineCount
    private var mRadius = 0f
    private var mDotRadius = 0f
    private var mCenterPoint = PointF()

    init {
        // Opaque white is the default when the attribute is absent.
        endColor = Color.WHITE
        startColor = ContextCompat.getColor(context, android.R.color.white)


        val styledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.HttpLoadingIcon)
        endColor =
            styledAttributes.getColor(R.styleable.HttpLoadingIcon_flue_loading_icon, endColor)
        // The faint end of the gradient is the attribute colour at alpha 25 of 255, except in the
        // layout editor, where both ends are the same colour.
        startColor = if (!isInEditMode) ColorUtils.setAlphaComponent(
            endColor, 25
        ) else endColor

        styledAttributes.recycle()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = min(w, h) * 0.5f
        // This size makes neighbouring dots just touch inside the bounds. With s = sin(π/n), dot
        // centres at mRadius − d sit 2(mRadius − d)s apart, and setting that equal to 2d gives d =
        // mRadius·s/(1+s). For n = 8 and mRadius 50, s ≈ 0.383 and d ≈ 13.8.
        mDotRadius = (mRadius * sin(avgRadians * 0.5f) / (1 + sin(avgRadians * 0.5f))).toFloat()
        mCenterPoint.set(w * 0.5f, h * 0.5f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dotCenterRadius = mRadius - mDotRadius
        canvas.translate(mCenterPoint.x, mCenterPoint.y)
        canvas.rotate(-90f, 0f, 0f)

        for (i in 0 until lineCount) {
            // The slot is k = (i + time) mod n, and h = 1 − (k+1)/n, floored at 0.05. For n = 8, k
            // = 0 gives 0.875 (the largest dot, nearest endColor) and k = 7 gives 0, which is
            // raised to 0.05. Each tick, the largest dot moves down one index, wrapping around.
            var h: Float = max(0.05f, 1f - (abs(i + time) % lineCount + 1) * 1f / lineCount)
            paint.color = argbEvaluator.evaluate(h, startColor, endColor) as Int
            canvas.drawCircle(dotCenterRadius, 0f, mDotRadius * h, paint)
            canvas.rotate(-avgAngle, 0f, 0f)
        }

    }

    private val increaseTask = object : Runnable {
        override fun run() {
            time += 1
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            // Reposting keeps an 80 ms cycle until stop removes it, so a full turn of 8 slots
            // takes 640 ms.
            postDelayed(this, 80)
        }

    }

    fun start() {
        if (isStart) {
            return
        }
        isStart = true
        removeCallbacks(increaseTask)
        postDelayed(increaseTask, 80)
    }

    private fun stop() {
        if (!isStart) {
            return
        }
        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            start()
        } else {
            stop()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }
}
