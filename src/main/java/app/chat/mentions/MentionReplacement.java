package app.chat.mentions;

/**
 * A mention as it is sent: the text shown in the composer is swapped for the text on the wire.
 */
public interface MentionReplacement {
    String getSearchText();

    String getReplacementText();
}
