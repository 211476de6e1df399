/*
 * Switches off underline drawing for text this span covers.
 */
package com.gartanex.qtconnect.ui.qtweb

import android.text.TextPaint
import android.text.style.UnderlineSpan

class NoUnderlineSpan: UnderlineSpan() {
    override fun updateDrawState(tp: TextPaint) {
        tp.isUnderlineText = false
    }

}
