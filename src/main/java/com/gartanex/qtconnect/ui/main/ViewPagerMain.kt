/*
 * ViewPager that catches IllegalArgumentException thrown while intercepting or handling touches,
 * logs it, and reports the event as unhandled instead of letting it propagate.
 */
package com.gartanex.qtconnect.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import timber.log.Timber

class ViewPagerMain(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Returning false leaves the gesture with the child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
        return false
    }
}
