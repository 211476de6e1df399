package app.creategroup.internal;

import com.gartanex.qtconnect.model.Contact;

import java.util.ArrayList;
import java.util.Comparator;

// Orders contacts whose pin is in the list after those whose pin is not.
public final class SelectedFirstComparator<T> implements Comparator<Contact> {
    public final ArrayList<String> pins;

    public SelectedFirstComparator(ArrayList<String> pins) {
        this.pins = pins;
    }

    /**
     * Both or neither listed compare equal, so only that split decides order; each call scans the
     * pin list linearly.
     */
    @Override
    public final int compare(Contact contact, Contact otherContact) {
        boolean contains = this.pins.contains(contact.qtPin);
        boolean otherContains = this.pins.contains(otherContact.qtPin);
        return contains == otherContains ? 0 : otherContains ? -1 : 1;
    }
}
