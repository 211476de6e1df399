package app.chat.mentions

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView

/** Shows or hides the list of members to mention. */
interface MentionsListener {
    fun setMentionsListVisible(visible: Boolean)
}

/** Receives the "@" word being typed ("" when there is none). */
interface MentionInputListener {
    fun filterMentions(query: String)
}

object MentionUtils {
    @JvmStatic
    fun clean(text: String?): String = text?.trim() ?: ""

    @JvmStatic
    fun isBlank(text: String?): Boolean = text == null || text.isBlank()
}

/**
 * Mentions of one composer: the edit field, the mentions in it with their offsets, and the
 * listeners told about the "@" word at the cursor.
 */
class MentionProcessor(val context: Context, val editText: EditText, var queryListener: MentionInputListener?) {
    lateinit var suggestionsListener: MentionsListener
    var textWatcher: MentionTextWatcher? = null
    var clickListener: MentionClickListener? = null
    val tracker = MentionTracker(editText)

    /** Passes the "@" word that ends at the cursor to the query listener. */
    fun queryAtCursor() {
        val cursor = editText.selectionEnd
        if (cursor < 0) return
        val before = editText.text.subSequence(0, cursor).toString()
        val at = before.lastIndexOf('@')
        val query = if (at != -1 && (at == 0 || before[at - 1].isWhitespace()) && before.substring(at).none { it.isWhitespace() }
            && tracker.mentions.none { at >= it.mentionOffset && at < it.mentionOffset + it.mentionLength }) before.substring(at) else ""
        queryListener?.filterMentions(query)
    }
}

/** The mentions placed in the edit field; highlightMentions marks each one in bold. */
class MentionTracker(val editText: EditText) {
    val mentions: MutableList<MentionEntry> = arrayListOf()

    /**
     * Moves the mentions after an edit of old into text, and drops the ones the edit touched,
     * unless it left their text where it was (the platform setting the whole text again).
     */
    fun onTextReplaced(start: Int, before: Int, count: Int, old: CharSequence, text: CharSequence) {
        val iterator = mentions.iterator()
        while (iterator.hasNext()) {
            val mention = iterator.next()
            val end = mention.mentionOffset + mention.mentionLength
            if (start < end && start + before > mention.mentionOffset || before == 0 && start > mention.mentionOffset && start < end) {
                if (end > old.length || end > text.length
                    || old.subSequence(mention.mentionOffset, end).toString() != text.subSequence(mention.mentionOffset, end).toString()) {
                    iterator.remove()
                }
            } else if (start <= mention.mentionOffset) {
                mention.mentionOffset = mention.mentionOffset + count - before
            }
        }
    }

    fun highlightMentions() {
        val text = editText.text
        text.getSpans(0, text.length, StyleSpan::class.java).forEach { text.removeSpan(it) }
        for (mention in mentions) {
            val end = mention.mentionOffset + mention.mentionLength
            if (mention.mentionOffset >= 0 && end <= text.length) {
                text.setSpan(StyleSpan(Typeface.BOLD), mention.mentionOffset, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}

class MentionTextWatcher(private val processor: MentionProcessor) : TextWatcher {
    private var old: CharSequence = ""

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        old = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        processor.tracker.onTextReplaced(start, before, count, old, s)
    }

    override fun afterTextChanged(s: Editable) {
        processor.editText.removeTextChangedListener(this)
        processor.tracker.highlightMentions()
        processor.editText.addTextChangedListener(this)
        processor.queryAtCursor()
    }
}

/** A tap in the edit field moves the cursor: look again for an "@" word there. */
class MentionClickListener(private val processor: MentionProcessor) : View.OnClickListener {
    override fun onClick(v: View) {
        processor.queryAtCursor()
    }
}

/** Turns a tap on a row of the mentions list into onItemClick. */
class MentionItemTouchListener(context: Context, private val listener: OnMentionSelected) : RecyclerView.OnItemTouchListener {
    interface OnMentionSelected {
        fun onItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            val position = rv.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position)
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
