/*
 * Draws a round background and, once started, a rotating arc that either keeps growing and
 * shrinking or steps toward a set fraction of a full circle. Setting progress clamps the value,
 * stores its target sweep and picks the mode, so 0 means the indeterminate mode. Each onDraw draws
 * a frame, then advances the angles by the time since the last frame and calls invalidate, so
 * frames keep coming while progressStarted is true. onMeasure squares the view and derives the
 * stroke width from the resulting size.
 */
package com.dorvivel.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.gartanex.qtconnect.R

class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        private const val MIN_SWEEP_ANGLE = 4f
        /**
         * 266 degrees, so the fully grown arc spans MIN_SWEEP_ANGLE + MAX_SWEEP_ANGLE = 270
         * degrees.
         */
        private const val MAX_SWEEP_ANGLE = 270f - MIN_SWEEP_ANGLE
        /**
         * Milliseconds per full turn of startAngle.
         */
        private const val ROTATION_TIME = 2000
        private const val SWEEP_DURATION = 500f
        /**
         * Stroke width is size divided by this, so a 170 px view gets a 10 px stroke.
         */
        private const val SIZE_TO_STROKE = 17f
    }

    private val arcBounds = RectF()

    /**
     * onDraw draws the arc and keeps animating only while this is true.
     */
    var progressStarted: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private var indeterminate = false

    private val decelerateInterpolator = DecelerateInterpolator()
    private val accelerateInterpolator = AccelerateInterpolator()

    private val progressPaint: Paint
    private val backgroundPaint: Paint

    private val padding: Int
    private var size: Int

    private var sweepAngle: Float = 0.toFloat()

    private var targetSweep: Float = 0.toFloat()

    private var animationTime = 0f
    private var startAngle: Float = 0.toFloat()

    /**
     * Starts at 0, so the first frame's delta is capped at 17 ms.
     */
    private var lastFrameTime: Long = 0

    /**
     * Starts false, so the first indeterminate phase shrinks from -266 degrees up to 4.
     */
    private var growing: Boolean = false

    fun setProgressColor(@ColorInt color: Int) {
        progressPaint.color = color
        invalidate()
    }

    var progress: Float = 0.toFloat()
        set(progress) {
            // Clamps to 0..1, so 1.5 becomes 1 (target 360) and 0.5 gives a target of 180 degrees.
            var mProgress = progress
            if (mProgress > 1) {
                mProgress = 1f
            } else if (mProgress < 0) {
                mProgress = 0.toFloat()
            }
            field = mProgress
            targetSweep = mProgress * 360
            // A progress of 0 switches back to the growing and shrinking animation.
            indeterminate = mProgress == 0f
            invalidate()
        }


    init {

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.default_radial_progress_stroke_size).toFloat()
        progressPaint.color = -0x1

        padding = context.resources.getDimensionPixelSize(R.dimen.radial_progress_padding)

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ContextCompat.getColor(getContext(), R.color.progress_background)
        backgroundPaint.strokeCap = Paint.Cap.ROUND

        size = context.resources.getDimensionPixelSize(R.dimen.radial_progress_size)


        indeterminate = true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, backgroundPaint)

        if (progressStarted) {
            val offsetLeft = (measuredWidth - size) / 2
            val offsetTop = (measuredHeight - size) / 2

            val strokeOffset = progressPaint.strokeWidth
            // Centres the arc in the measured area and insets it by the stroke width plus padding
            // on every side.
            arcBounds.set(offsetLeft + strokeOffset + padding, offsetTop + strokeOffset + padding, offsetLeft + size - strokeOffset - padding, offsetTop + size - strokeOffset - padding)

            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint)

            // Rotate at a fixed speed, capping the frame time at 17 ms
            val newTime = System.currentTimeMillis()
            var delta = newTime - lastFrameTime
            if (delta > 17) {
                delta = 17
            }
            lastFrameTime = newTime

            // The division is integer arithmetic, so a 17 ms frame gives 6120 / 2000 = 3 degrees.
            var deltaNormalized = (delta * 360 / ROTATION_TIME).toFloat()

            startAngle += deltaNormalized
            // Wraps the angle back below 360, for example 361 becomes 1.
            startAngle -= (startAngle / 360).toInt() * 360

            if (indeterminate) {

                // The arc grows and shrinks in turns while it rotates
                animationTime += delta.toFloat()
                // Clamping lets the equality check below detect the end of the phase exactly.
                if (animationTime >= SWEEP_DURATION) {
                    animationTime = SWEEP_DURATION
                }

                if (growing) {

                    // Grows from 4 degrees at the start of the phase to 270 at its end.
                    sweepAngle = MIN_SWEEP_ANGLE + MAX_SWEEP_ANGLE * accelerateInterpolator.getInterpolation(animationTime / SWEEP_DURATION)

                } else {

                    // Runs from -266 degrees to 4, and a negative sweep draws the arc backwards
                    // from startAngle.
                    sweepAngle = MIN_SWEEP_ANGLE - 270f * (1 - decelerateInterpolator.getInterpolation(animationTime / SWEEP_DURATION))

                }

                if (animationTime == SWEEP_DURATION) {
                    if (growing) {
                        // Moving the start by 270 and flipping the sweep to -266 keeps the leading
                        // end in place, so the shrink begins where the growth ended.
                        startAngle += 270f
                        sweepAngle = -MAX_SWEEP_ANGLE
                    }
                    growing = !growing
                    animationTime = 0f
                }

            } else {

                // Move the sweep towards the target progress in small steps
                if (Math.abs(sweepAngle - targetSweep) > 6) {
                    sweepAngle += if (sweepAngle < targetSweep) 3 else -3
                }

            }
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.resolveSize(size, widthMeasureSpec)
        val height = View.resolveSize(size, heightMeasureSpec)
        // Uses the smaller resolved side for both dimensions, so the view is square.
        size = Math.min(width, height)
        setMeasuredDimension(size, size)

        progressPaint.strokeWidth = size / SIZE_TO_STROKE
    }

}
