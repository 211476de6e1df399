/*
 * Generic callbacks delivering either a typed value or plain text.
 */
package app.listener;

public interface ValueListener<T> {
    void onValue(T value);

    void onText(String content);
}
