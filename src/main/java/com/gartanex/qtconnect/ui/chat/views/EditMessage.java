package com.gartanex.qtconnect.ui.chat.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.vanniktech.emoji.EmojiEditText;

/**
 * The chat composer: an emoji edit text that tells its KeyboardListener about typing, a typing
 * pause, the enter key and the keyboard being closed.
 */
public class EditMessage extends EmojiEditText {

    /** Quiet time after the last change before onTypingStopped. */
    private static final long TYPING_TIMEOUT = 3000;

    public interface KeyboardListener {
        /** Enter was pressed; true when the listener sent the message and consumed the key. */
        boolean trySendMessage();

        void onTextChanged();

        void onTypingStopped();
    }

    /** A KeyboardListener that is also told when the soft keyboard is closed with back. */
    public interface Listener extends KeyboardListener {
        void onKeyboardHidden();
    }

    private KeyboardListener keyboardListener;
    private final Handler mTypingHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTypingStopped = () -> {
        if (keyboardListener != null) keyboardListener.onTypingStopped();
    };
    private String[] mimeTypes;

    public EditMessage(Context context) {
        super(context);
    }

    public EditMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
        if (listener == null) mTypingHandler.removeCallbacks(mTypingStopped);
    }

    /** MIME types the keyboard may insert as rich content (images, GIFs). */
    public void setRichContentType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor too, before the fields are set.
        if (keyboardListener == null || mTypingHandler == null) return;
        keyboardListener.onTextChanged();
        mTypingHandler.removeCallbacks(mTypingStopped);
        mTypingHandler.postDelayed(mTypingStopped, TYPING_TIMEOUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && !event.isShiftPressed()
                && keyboardListener != null && keyboardListener.trySendMessage()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyboardListener instanceof Listener) {
            ((Listener) keyboardListener).onKeyboardHidden();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        if (mimeTypes != null) editorInfo.contentMimeTypes = mimeTypes;
        return connection;
    }
}
