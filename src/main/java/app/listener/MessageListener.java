/*
 * Single callback that delivers one Message to the implementer.
 */
package app.listener;

import com.gartanex.qtconnect.model.Message;

public interface MessageListener {
    void onMessage(final Message message);
}
