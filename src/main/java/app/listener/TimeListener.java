/*
 * Callbacks for an elapsed time given as a long, and for a reset.
 */
package app.listener;

public interface TimeListener {

    void onTimeChanged(long elapsedTime);

    void onReset();
}
