/*
 * Fans packets and connection events out to the registered listeners in registration order.
 * onPayload and onControl reach every listener, while status, cert, relay, group and send events
 * reach only ExtendedPacketListener instances. The two contact paths check the contact first. A
 * deleted contact is dropped, and a currently valid peer cert lets the packet through. Otherwise
 * the contact's cert is renewed from its next cert or queued for a key chain pull.
 */
package app.service;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;

import app.eventbus.AppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class PacketDispatcher implements PacketListener {

    /**
     * CopyOnWriteArrayList lets listeners be added or removed during a dispatch loop; each loop
     * sees the list as it was when it began.
     */
    public final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onPayload(byte[] packet, String from, Object cert) {
        for (PacketListener listener : listeners) {
            listener.onPayload(packet, from, cert);
        }
    }

    @Override
    public void onControl(byte[] control, String uuid) {
        for (PacketListener listener : listeners) {
            listener.onControl(control, uuid);
        }
    }

    @Override
    public void onStatusChanged(int connectionStatus, int reason) {
        for (PacketListener listener : listeners) {
            if (listener instanceof ExtendedPacketListener) {
                listener.onStatusChanged(connectionStatus, reason);
            }
        }
    }

    @Override
    public void onContactCertPacket(byte[] packet, Contact contact) {

        // Do not process cert packet if contact is deleted
        if (contact.isDeleted() || contact.isDeletedByAmigo()) {
            Timber.e("Contact %s is deleted notSendingPacket", contact.qtPin);
            return;
        }

        // When the current cert is not valid, this packet is delivered in no branch; later packets
        // can pass once the cert is renewed. For a contact with status below 5, nothing further
        // happens.
        if (AppUtils.isCurrentlyValid(contact.currentPeerSignatureCert)) {
            for (PacketListener listener : listeners) {
                if (listener instanceof ExtendedPacketListener) {
                    listener.onContactCertPacket(packet, contact);
                }
            }
        } else if (contact.status >= 5 || contact.isDeleted()) {

            AppUtils.logCertificate(PacketDispatcher.class.getSimpleName(), contact.currentPeerSignatureCert, true);
            AppUtils.logCertificate(PacketDispatcher.class.getSimpleName(), contact.nextPeerSignatureCert, true);

            // if we have a new non expired certificate, then use that
            if (contact.nextPeerSignatureCert != null && AppUtils.isCurrentlyValid(contact.nextPeerSignatureCert)) {
                // Promotes the still-valid next cert to current and saves the contact, so later
                // packets pass the check above.
                contact.updatePeerSignatureCert(contact.nextPeerSignatureCert);
                contact.save();
            } else {
                // With no valid cert to fall back on, the contact is flagged and saved before the
                // pull is queued.
                contact.isKeyChainPull = true;
                contact.save();
                QTConnectService.instance.messageService.enqueueKeyChainPull(contact);
                Timber.e("Contact %s 's certificate not valid added to keychainpull", contact.qtPin);
            }
        }
    }

    @Override
    public void onRelayPacket(byte[] packet, String identityKey, Object relayCert) {
        for (PacketListener listener : listeners) {
            if (listener instanceof ExtendedPacketListener) {
                listener.onRelayPacket(packet, identityKey, relayCert);
            }
        }
    }

    @Override
    public void onGroupPacket(byte[] packet, String from, Object broadcastKey) {
        for (PacketListener listener : listeners) {
            if (listener instanceof ExtendedPacketListener) {
                listener.onGroupPacket(packet, from, broadcastKey);
            }
        }
    }

    /*
      Send any group or session related packet(Involves cert from contact)
     */
    @Override
    public void onSendPacket(byte[] packet, Contact contact, Object table) {

        // Do not process cert packet if contact is deleted
        if (contact.isDeleted() || contact.isDeletedByAmigo()) {
            Timber.e("Contact %s is deleted notSendingPacket", contact.qtPin);
            return;
        }

        if (AppUtils.isCurrentlyValid(contact.currentPeerSignatureCert)) {
            // An empty listener list is only logged, and the packet goes nowhere.
            if (listeners.size() == 0) {
                Timber.e("Packet transport object is zero");
            }
            for (PacketListener listener : listeners) {
                if (listener instanceof ExtendedPacketListener) {
                    listener.onSendPacket(packet, contact, table);
                }
            }
        } else if (contact.status >= 5 || contact.isDeleted()) {

            AppUtils.logCertificate(PacketDispatcher.class.getSimpleName(), contact.currentPeerSignatureCert, true);
            AppUtils.logCertificate(PacketDispatcher.class.getSimpleName(), contact.nextPeerSignatureCert, true);

            // if we have a new non expired certificate, then use that
            if (contact.nextPeerSignatureCert != null && AppUtils.isCurrentlyValid(contact.nextPeerSignatureCert)) {
                contact.updatePeerSignatureCert(contact.nextPeerSignatureCert);
                contact.save();
            } else {
                contact.isKeyChainPull = true;
                contact.save();
                QTConnectService.instance.messageService.enqueueKeyChainPull(contact);
                Timber.e("Contact %s 's certificate not valid added to key chain pull", contact.qtPin);
            }
        }
    }
}
