package app.chat.swipe;

/**
 * Receives items that were swiped far enough to trigger an action.
 */
public interface SwipeListener {

    /**
     * On swiped.
     *
     * @param adapterPosition the adapter position
     */
    void onSwiped(int adapterPosition);
}
