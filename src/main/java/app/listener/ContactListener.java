/*
 * Callbacks that hand over either a Contact or an int position.
 */
package app.listener;

import com.gartanex.qtconnect.model.Contact;

public interface ContactListener {
    void onContactSelected(Contact contact);
    void onPositionSelected(int position);
}
