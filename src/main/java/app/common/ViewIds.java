/*
 * Holds int constants, each assigned from the app's generated R.id field, so other code can refer
 * to these views through app.common instead of the generated class.
 */
package app.common;

import com.gartanex.qtconnect.R;

/**
 * View ids that some screens look up under these names: each is the app's R.id of that view.
 */
public final class ViewIds {
    /**
     * Each constant reads its R.id field directly, so renaming or removing that id in the
     * resources breaks this class at compile time.
     */
    public static final int audio_icon = R.id.audio_icon;
    public static final int bottomEditor = R.id.bottomEditor;
    public static final int btnExportLogs = R.id.btnExportLogs;
    public static final int btnSendBulkMsg = R.id.btnSendBulkMsg;
    public static final int date_time_delivered = R.id.date_time_delivered;
    public static final int date_time_read = R.id.date_time_read;
    public static final int editTextQTPin = R.id.editTextQTPin;
    public static final int edit_message = R.id.edit_message;
    public static final int edtGroupName = R.id.edtGroupName;
    public static final int exo_on_touch_view = R.id.exo_on_touch_view;
    public static final int frameMsgInfo = R.id.frameMsgInfo;
    public static final int imgPreview = R.id.imgPreview;
    public static final int logTextView = R.id.logTextView;
    public static final int mentions_list = R.id.mentions_list;
    public static final int mentions_list_layout = R.id.mentions_list_layout;
    public static final int messageRecyclerView = R.id.messageRecyclerView;
    public static final int parentActivityView = R.id.parentActivityView;
    public static final int referenceView = R.id.referenceView;
    public static final int rvMessageInfoRecipient = R.id.rvMessageInfoRecipient;
    /**
     * This is the one constant whose name differs from its R.id field: a lookup under
     * scannerViewQR finds the view declared as qr_scanner_view.
     */
    public static final int scannerViewQR = R.id.qr_scanner_view;
    public static final int toolbar = R.id.toolbar;
    public static final int tvCounter = R.id.tvCounter;
    public static final int tvDescriptionCounter = R.id.tvDescriptionCounter;
    public static final int uploadPreviewRecyclerView = R.id.uploadPreviewRecyclerView;
    public static final int uploadPreviewerPager = R.id.uploadPreviewerPager;
    public static final int video_player_view = R.id.video_player_view;

    /**
     * The constructor is private, so the class cannot be instantiated from outside and is used
     * only for its constants.
     */
    private ViewIds() {
    }
}
