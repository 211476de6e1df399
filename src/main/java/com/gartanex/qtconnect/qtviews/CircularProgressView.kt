/*
 * Draws a grey disc with a rounded white progress arc on top. Once progressStarted is true, each
 * onDraw draws the arc, advances the animation by the elapsed time and calls invalidate again, so
 * the view redraws every frame. In indeterminate mode the arc spins while growing and shrinking in
 * 500 ms phases. A progress value above zero switches to a determinate arc that steps toward 360 ×
 * progress. onMeasure makes the view square and scales the stroke to the diameter.
 */
package com.gartanex.qtconnect.qtviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.gartanex.qtconnect.R
import kotlin.math.abs
import kotlin.math.min

class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private fun init() {
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.default_radial_progress_stroke_size).toFloat()
        progressPaint.color = Color.WHITE

        padding = context.resources.getDimensionPixelSize(R.dimen.radial_progress_padding)

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.grey800)
            strokeCap = Paint.Cap.ROUND
        }

        diameter = context.resources.getDimensionPixelSize(R.dimen.radial_progress_size)

        // The view starts as a spinner until progress is set above zero.
        indeterminate = true
    }

    private var lastFrameTime = 0L
    private var rotationAngle = 0.0f
    private var sweepAngle = 0.0f
    private var expanding = false
    private var phaseTime = 0.0f
    private val arcBounds = RectF()
    private val decelerateInterpolator = DecelerateInterpolator()
    private val accelerateInterpolator = AccelerateInterpolator()
    private lateinit var progressPaint: Paint

    private lateinit var backgroundPaint: Paint

    private var padding = 0

    private var diameter = 0

    var indeterminate = false
    private var targetSweep = 0f
    var progress = 0f
        set(value) {
            field = if (value > 1.0f) {
                1.0f

            } else if (value < 0.0f) {
                0.0f
            } else {
                value
            }
            // For example, a progress of 0.25 gives a targetSweep of 90 degrees, and a progress of
            // 0 switches back to indeterminate mode.
            targetSweep = (360f * field)
            indeterminate = field == 0.0f
            invalidate()
        }

    var progressStarted = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, backgroundPaint)


        if (progressStarted) {
            // After onMeasure, the measured size equals diameter, so x and y are 0 and the arc
            // shares the disc's center.
            val x = (measuredWidth - diameter) / 2
            val y = (measuredHeight - diameter) / 2

            val currentStrokeHalf = progressPaint.strokeWidth / 2f
            // The bounds are inset by half the stroke plus the padding, so the stroke's outer edge
            // stays inside the disc.
            arcBounds.set(
                x + currentStrokeHalf + padding,
                y + currentStrokeHalf + padding,
                (x + diameter) - currentStrokeHalf - padding,
                (y + diameter) - currentStrokeHalf - padding
            )
            canvas.drawArc(arcBounds, rotationAngle, sweepAngle, false, progressPaint)

            val newTime = System.currentTimeMillis()
            var frameTime = newTime - lastFrameTime
            // The frame time is capped at 17 ms, so the first frame (when lastFrameTime is 0) or a
            // long pause cannot make the animation jump.
            if (frameTime > 17) {
                frameTime = 17
            }
            lastFrameTime = newTime

            // This is Long arithmetic, so a 17 ms frame gives 6120/2000 = 3 degrees, about one
            // turn every 2 seconds; frames under 6 ms add nothing.
            rotationAngle += 360 * frameTime / 2000
            // Whole turns are removed, so 725 becomes 5 and the angle stays below 360.
            rotationAngle -= (rotationAngle / 360).toInt() * 360

            if (indeterminate) {
                phaseTime += frameTime.toFloat()
                if (phaseTime >= 500.0f) {
                    phaseTime = 500.0f
                }
                if (expanding) {
                    // While expanding, the sweep grows from 4 to 270 degrees, speeding up as it
                    // goes.
                    sweepAngle = (4 + 266 * accelerateInterpolator.getInterpolation(phaseTime / 500.0f))
                } else {
                    // While shrinking, the sweep runs from -266 at the start of the phase to 4 at
                    // its end, drawing counterclockwise.
                    sweepAngle = (4 - 270 * (1.0f - decelerateInterpolator.getInterpolation(phaseTime / 500.0f)))
                }
                if (phaseTime == 500.0f) {
                    if (expanding) {
                        // The start moves forward 270 degrees and the sweep is reversed, so the
                        // arc spanning r..r+270 now spans r+4..r+270, with the far end fixed.
                        rotationAngle += 270.0f
                        sweepAngle = -266f
                    }
                    expanding = !expanding
                    phaseTime = 0.0f
                }
            } else {
                // Determinate mode steps 3 degrees per frame and stops once within 6 degrees of
                // the target.
                if (abs(sweepAngle - targetSweep) > 6) {
                    if (sweepAngle < targetSweep) {
                        sweepAngle += 3
                    } else {
                        sweepAngle -= 3
                    }
                }
            }
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The diameter is used as the desired size, and the smaller of the resolved width and
        // height keeps the view square within both limits.
        diameter = min(View.resolveSize(diameter, widthMeasureSpec), View.resolveSize(diameter, heightMeasureSpec))
        setMeasuredDimension(diameter, diameter)
        // This overrides the stroke dimension from init; for example, a 170 px diameter gives a 10
        // px stroke.
        progressPaint.strokeWidth = diameter / 17f
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    init {
        init()
    }
}
