package app.common;

import com.gartanex.qtconnect.R;

/**
 * Attribute sets that the app's custom views read: each is the app's R.styleable of that view.
 */
public final class AppStyleable {
    /** QTChatTextLayout: index 0 the id of the text child, index 1 the id of the status child. */
    public static final int[] MessageTextStyle = R.styleable.MessageTextStyle;
    /** QTDownloadProgress: index 0 showUpArrow. */
    public static final int[] QTDownloadProgress = R.styleable.QTDownloadProgress;

    private AppStyleable() {
    }
}
