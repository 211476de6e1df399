package app.chat.mentions;

/**
 * One member mentioned in the composer: shown as the member's name, sent as "@" and the ten-digit
 * pin (the form the receiving side links back to a name).
 */
public class MentionEntry implements MentionReplacement {
    private String mentionPin;
    private String mentionName;
    private int mentionOffset;
    private int mentionLength;

    public String getMentionPin() {
        return mentionPin;
    }

    public void setMentionPin(String mentionPin) {
        this.mentionPin = mentionPin;
    }

    public String getMentionName() {
        return mentionName;
    }

    public void setMentionName(String mentionName) {
        this.mentionName = mentionName;
    }

    public int getMentionOffset() {
        return mentionOffset;
    }

    public void setMentionOffset(int mentionOffset) {
        this.mentionOffset = mentionOffset;
    }

    public int getMentionLength() {
        return mentionLength;
    }

    public void setMentionLength(int mentionLength) {
        this.mentionLength = mentionLength;
    }

    /** The text in the composer. */
    public String getDisplayText() {
        return mentionName;
    }

    /** The text in the sent body. */
    public String getRawText() {
        return "@" + mentionPin;
    }

    @Override
    public String getSearchText() {
        return getDisplayText();
    }

    @Override
    public String getReplacementText() {
        return getRawText();
    }
}
