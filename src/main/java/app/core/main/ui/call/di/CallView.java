package app.core.main.ui.call.di;

/**
 * The call screen as its presenter sees it.
 */
public interface CallView {
    void showShortResourceToastOnUiThread(int resource);

    /** False while the microphone permission is being asked for. */
    boolean checkAudioPermission();

    void onCallServiceReady();

    /** Leaves the call screen for the chat with the conversation of this uuid. */
    void openPrivateChat(String conversationUuid);
}
