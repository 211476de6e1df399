/*
 * Single callback passing a Contact together with its int position.
 */
package app.listener;

import com.gartanex.qtconnect.model.Contact;

public interface ContactPositionListener {
    void onContactAt(final Contact contact, int position);
}
