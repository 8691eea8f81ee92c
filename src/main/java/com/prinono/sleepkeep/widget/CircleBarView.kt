/*
 * Draws a background ring and, on top of it, a coloured arc from twelve o'clock whose angle is the
 * progress share of maxNum. setProgressNum drives update either once or from each animation frame.
 * update scales the progress by the frame's fraction, recomputes the angle, asks the listener for
 * the text and the paint colour, and redraws.
 */
package com.prinono.sleepkeep.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView

/**
 * 环形进度条：背景圆环上从顶部顺时针画进度圆弧，进度以动画走到目标值，文字和画笔颜色由监听决定。
 */
class CircleBarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Both callbacks get the animated value, not the target, on each update; the returned text
     * replaces the bound TextView's text.
     */
    interface OnAnimationListener {
        fun howToChangeText(interpolatedTime: Float, updateNum: Float, maxNum: Float): String

        fun howTiChangeProgressColor(paint: Paint?, interpolatedTime: Float, updateNum: Float, maxNum: Float)
    }

    private val bgPaint = ring(Color.parseColor("#FFE5E5E5"))
    private val progressPaint = ring(Color.parseColor("#FF6BC2B8"))
    private val rect = RectF()
    private var listener: OnAnimationListener? = null
    private var textView: TextView? = null
    private var maxNum = 100f
    private var progressNum = 0f
    private var sweepAngle = 0f

    fun setOnAnimationListener(listener: OnAnimationListener) {
        this.listener = listener
    }

    fun setTextView(textView: TextView) {
        this.textView = textView
    }

    fun setMaxNum(maxNum: Float) {
        this.maxNum = maxNum
    }

    /**
     * Shows the final state at once (an animation only runs while the view is drawn), then
     * animates from 0 over time ms when time > 0; its last frame is that final state again.
     */
    fun setProgressNum(progress: Float, time: Int) {
        progressNum = progress
        // Stops any animation still running, so two never feed update at once.
        clearAnimation()
        update(1f)
        if (time > 0) {
            val animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) = update(interpolatedTime)
            }
            animation.duration = time.toLong()
            startAnimation(animation)
        }
    }

    private fun update(interpolatedTime: Float) {
        val num = progressNum * interpolatedTime
        // For progress 86 of 100 at interpolatedTime 0.5, num is 43 and the sweep is 154.8
        // degrees; at 1 the sweep is 309.6.
        sweepAngle = 360f * num / maxNum
        listener?.let {
            textView?.text = it.howToChangeText(interpolatedTime, num, maxNum)
            it.howTiChangeProgressColor(progressPaint, interpolatedTime, num, maxNum)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = bgPaint.strokeWidth / 2
        // The stroke is centred on the oval, so the oval is inset by half the stroke width to keep
        // the ring inside the padding.
        rect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(rect, 0f, 360f, false, bgPaint)
        canvas.drawArc(rect, -90f, sweepAngle, false, progressPaint)
    }

    private fun ring(color: Int): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        // Ten density-independent pixels, so the ring keeps its width across screens.
        paint.strokeWidth = 10 * resources.displayMetrics.density
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = color
        return paint
    }
}
