package app.chat.swipe;

/**
 * Told when a voice note's waveform progress moves, with the percentage and whether the user is
 * dragging it.
 */
public interface PlaybackProgressListener {
    default void onProgressChanged(float progress, boolean fromUser) {
    }
}
