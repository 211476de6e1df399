package app.ui.widget;

import android.text.style.CharacterStyle;

/**
 * Provides CharacterStyle instances.
 */
public interface CharacterStyleProvider {

    /**
     * @return a CharacterStyle instance.
     */
    CharacterStyle createStyle();
}
