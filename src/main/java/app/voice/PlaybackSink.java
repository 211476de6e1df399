/*
 * Empty type; AudioPlayer and AudioSender hold a null reference to it.
 */
package app.voice;

public class PlaybackSink {
}
