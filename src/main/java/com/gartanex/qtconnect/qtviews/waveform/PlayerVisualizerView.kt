/*
 * Draws an audio waveform as a row of bars, decoding 5-bit samples packed into the byte array, and
 * colours the bars left of a pixel position set by updatePlayerPercent as played. Touch input sets
 * progress as a percent and reports it to the listener and the callback lambdas. Width and height
 * are copied from the measured size in onLayout, and onDraw draws nothing until both the waveform
 * and a non-zero width are present.
 */
package com.gartanex.qtconnect.qtviews.waveform

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.chat.swipe.PlaybackProgressListener
import com.gartanex.qtconnect.R
import kotlin.experimental.or
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class PlayerVisualizerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var progressPixels: Float = 0F

    var waveform: ByteArray? = null
    var progress: Float = 0F
        set(value) {
            require(value in 0F..100F) { "Progress must be in 0..100" }

            field = abs(value)
            onProgressListener?.onProgressChanged(field, tracking)
            onProgressChanged(field, tracking)
            // Bar colouring reads progressPixels, which this setter leaves unchanged;
            // postInvalidate lets the redraw be requested from any thread.
            postInvalidate()
        }

    fun updatePlayerPercent(f: Float) {
        // Percent to pixel column, rounded up and clamped to 0..width: 37.2 on a 200 px view gives
        // 74.4, then 75.
        progressPixels = kotlin.math.ceil((f / 100F * width).toDouble()).toInt().toFloat()
        if (progressPixels < 0) {
            progressPixels = 0F
        } else if (progressPixels > width) {
            progressPixels = width.toFloat()
        }
        invalidate()
    }

    private var tracking: Boolean = false
    var onProgressListener: PlaybackProgressListener? = null
    private val unplayedPaint: Paint = Paint()
    private val playedPaint: Paint = Paint()
    var touchable: Boolean = true
    var onProgressChanged: (Float, Boolean) -> Unit = ProgressChangedNoOpFunction.NOOP
    var onStartTracking: (Float) -> Unit = FloatNoOpFunction.START_NOOP
    var onStopTracking: (Float) -> Unit = FloatNoOpFunction.STOP_NOOP

    internal var width = 0
    internal var height = 0

    init {
        unplayedPaint.strokeWidth = 1F
        unplayedPaint.isAntiAlias = true
        unplayedPaint.color = ContextCompat.getColor(context, R.color.greyAudio)
        playedPaint.strokeWidth = 1F
        playedPaint.isAntiAlias = true
        playedPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    /**
     * Rounds up, so 3 dp at density 2.75 (8.25) gives 9 px.
     */
    private fun dpToPx(dp: Float): Int {
        return if (dp == 0F) {
            0
        } else ceil(dp * this.context.resources.displayMetrics.density).toInt()
    }

    /**
     * Clamps x into 0..width before scaling, so x = -5 gives 0 and x = 150 on a 100 px view gives
     * 100.
     */
    private fun touchToPercent(event: MotionEvent): Float {
        return min(
            width.toFloat(),
            max(event.x, 0F)
        ) / width * 100F
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (waveform == null || width == 0) {
            return
        }

        val barWidth = dpToPx(3F)
        // Bars sit in 3 dp slots and are 2 dp wide, leaving a gap; a view narrower than one slot
        // gives 0 bars and returns.
        val totalBars = (width / barWidth).toFloat()
        if (totalBars <= 0.1F) {
            return
        }
        // Every sample of the waveform is packed into 5 bits
        val samplesInWaveform = waveform!!.size * 8 / 5

        val samplesPerBar = samplesInWaveform / totalBars
        var barCounter = 0
        var nextBarNum = 0

        val scaleBar = 10
        val barTopStart = (height - dpToPx(scaleBar.toFloat())) / 2
        val barBottomStart = barTopStart + dpToPx(scaleBar.toFloat())
        var value5Bit: Byte = 0
        var samplePosition = 0F
        var byteNum: Int
        var byteBitOffset: Int
        var byteBitCount: Int
        var bitMask: Int
        var sampleBits: Int
        var barNum: Int
        var value5BitValue: Byte
        var left: Int
        var right: Int
        var top: Int
        var bottom: Int
        for (nb in 0 until samplesInWaveform) {
            if (nb == nextBarNum) {
                var barEnd = nextBarNum

                var i = 0
                // Advances samplePosition until its integer part passes this sample; i becomes the
                // number of bars this sample fills. At 0.5 samples per bar, sample 0 gets two
                // bars; at 2 per bar, every other sample is skipped.
                while (nextBarNum == barEnd) {
                    samplePosition += samplesPerBar
                    barEnd = samplePosition.toInt()
                    i += 1
                }

                // Sample nb starts at bit nb*5, counting from the low bit; if it crosses a byte,
                // its bits from this byte move up and the next byte's low bits fill the rest. For
                // nb = 1, byte 0's top three bits are shifted left 2 and OR'd with byte 1's low
                // two bits.
                val bitPointer = (nb * 5)
                byteNum = bitPointer / 8
                byteBitOffset = bitPointer - byteNum * 8
                byteBitCount = 8 - byteBitOffset
                val nextBitCount = 5 - byteBitCount
                bitMask = (1 shl min(5, byteBitCount)) - 1
                sampleBits = waveform!![byteNum].toInt() shr byteBitOffset and bitMask
                if (nextBitCount > 0) {
                    value5BitValue = (sampleBits shl nextBitCount).toByte()
                    bitMask = (1 shl nextBitCount) - 1
                    val value = waveform!![byteNum + 1].toInt() and bitMask
                    sampleBits = (value.toByte() or value5BitValue).toInt()
                }

                value5Bit = sampleBits.toByte()
                barNum = 0
                while (barNum < i) {
                    left = barWidth * barCounter
                    // Bar height is value*10/31 dp with a floor of 1, so 31 fills the centred 10
                    // dp band and 0 leaves a 1 dp stub; every bar ends at the band's bottom.
                    top = dpToPx(scaleBar.toFloat() - max(1f, (value5Bit * scaleBar.toFloat() / 31f))) + barTopStart
                    right = left + dpToPx(2f)
                    bottom = barBottomStart
                    val rectLeft = left.toFloat()
                    val rectTop = top.toFloat()
                    val rectRight = right.toFloat()
                    val rectBottom = bottom.toFloat()
                    // Any bar whose left edge is before progressPixels ends up in the played
                    // colour, drawn over the unplayed one when its right edge is not yet passed.
                    if (rectLeft < progressPixels && left + dpToPx(2f) < progressPixels) {
                        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, playedPaint)
                    } else {
                        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, unplayedPaint)
                        if (rectLeft < progressPixels) {
                            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, playedPaint)
                        }
                    }

                    barCounter++
                    barNum += 1
                }
                nextBarNum = barEnd
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        width = measuredWidth
        height = measuredHeight
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (touchable && isEnabled) {
                // Codes 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE; down
                // and move set progress from the touch and consume the event, while up sends the
                // last progress to onStopTracking.
                when (event.action) {
                    0 -> {
                        tracking = true
                        progress = touchToPercent(event)
                        onStartTracking.invoke(progress)
                        return true
                    }

                    1 -> {
                        tracking = false
                        onStopTracking.invoke(progress)
                        return false
                    }

                    2 -> {
                        tracking = true
                        progress = this.touchToPercent(event)
                        return true
                    }

                    else -> {
                        // Other actions, such as a cancel, clear tracking and go to the base
                        // class.
                        tracking = false
                    }
                }
                return super.onTouchEvent(event)
            }
            return false
        }
        return super.onTouchEvent(event)
    }

    /**
     * Default callbacks that do nothing, so the lambdas can be invoked without null checks.
     */
    private class FloatNoOpFunction private constructor(private val index: Int) : (Float) -> Unit {
        override fun invoke(value: Float) {
        }

        companion object {
            val START_NOOP = FloatNoOpFunction(0)
            val STOP_NOOP = FloatNoOpFunction(1)
        }
    }

    private class ProgressChangedNoOpFunction : (Float, Boolean) -> Unit {
        override fun invoke(progress: Float, tracking: Boolean) {
        }

        companion object {
            val NOOP = ProgressChangedNoOpFunction()
        }
    }
}
