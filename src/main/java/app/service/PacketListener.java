/*
 * Callback contract for packet traffic: inbound payloads, control messages, connection status, and
 * contact-cert, relay, group and outbound packets, each with its routing context.
 */
package app.service;

import com.gartanex.qtconnect.model.Contact;

public interface PacketListener {
    void onPayload(byte[] packet, String from, Object cert);
    void onControl(byte[] packet, String from);
    void onStatusChanged(int connectionStatus, int reason);
    void onContactCertPacket(byte[] packet, Contact contact);
    void onRelayPacket(byte[] packet, String uuid, Object table);
    void onGroupPacket(byte[] packet, String identityKey, Object broadcastKey);
    void onSendPacket(byte[] packet, Contact contact, Object table);
}
