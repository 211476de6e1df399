/*
 * A custom view that inflates a circular progress indicator with an icon on top and switches them
 * between idle, downloading and compressing looks. Setting downloading, or tapping the circle,
 * runs setProgressViews, which picks the color, the icon and the started flag. The tap path also
 * passes the new state to progressListener, but it does not store that state in downloading.
 * progress reads and writes the circle's own value, and the showUpArrow attribute chooses the idle
 * icon.
 */
package com.gartanex.qtconnect.qtviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dorvivel.progress.CircularProgressView
import com.gartanex.qtconnect.R

import app.common.AppStyleable

class QTDownloadProgress : RelativeLayout {

    private lateinit var circularProgress: CircularProgressView
    private lateinit var progressImage: ImageView
    var progressListener: ((Boolean) -> Unit)? = null

    var downloading: Boolean = false
        set(value) {
            field = value
            setProgressViews(value)
        }

    var progress: Float
        get() = circularProgress.progress
        set(progress) {
            circularProgress.progress = progress
        }

    var showUpArrow: Boolean = true
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.download_progress_layout, this)
        circularProgress = findViewById(R.id.circularProgress)
        progressImage = findViewById(R.id.progressImage)
        attrs?.let {
            val a = getContext().obtainStyledAttributes(it, AppStyleable.QTDownloadProgress, 0, 0)
            try {
                // Index 0 of the styleable is read here. Without any attributes, showUpArrow keeps
                // its default of true, but a supplied attribute set that lacks this attribute
                // yields false.
                showUpArrow = a.getBoolean(0, false)
            } finally {
                a.recycle()
            }
        }
        // Toggles the progress views and reports the new state to the listener
        circularProgress.setOnClickListener {
            val start = !downloading
            setProgressViews(start)
            progressListener?.invoke(start)
        }
    }

    private fun setProgressViews(downloading: Boolean) {

        circularProgress.setProgressColor(if (downloading) Color.WHITE else Color.YELLOW)
        progressImage.setImageResource(
            when {
            downloading -> {
                R.drawable.ic_clear
            }
            !showUpArrow -> {
                R.drawable.ic_arrow
            }
            else -> {
                R.drawable.ic_arrow_upward_white_24dp
            }
        })
        circularProgress.progressStarted = downloading
    }

    fun setCompressing(isCompressing: Boolean) {
        circularProgress.setProgressColor(if (isCompressing) Color.YELLOW else Color.WHITE)
        // isActivated is off while compressing, and icon resource 0 clears the image.
        circularProgress.isActivated = !isCompressing
        progressImage.setImageResource(if (isCompressing) {
            0
        } else {
            R.drawable.ic_clear
        })

        // This only turns the started flag on, so ending compression leaves it as it was.
        if (isCompressing) {
            circularProgress.progressStarted = isCompressing
        }
    }
}
