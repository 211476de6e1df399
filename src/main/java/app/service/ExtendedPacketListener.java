package app.service;

/**
 * A PacketListener that also takes the status, certificate, relay, group and send callbacks;
 * PacketDispatcher hands those only to listeners of this type (the MQTT transport).
 */
public interface ExtendedPacketListener extends PacketListener {
}
