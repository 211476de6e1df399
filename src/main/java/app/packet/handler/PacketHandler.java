/*
 * Base for packet handlers, holding the transport and packet factory given at construction for
 * subclasses to use. Subclasses implement parse to turn raw bytes into a contact.
 */
package app.packet.handler;

import app.group.message.PacketFactory;
import app.service.PacketListener;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.utis.Encryption;

public abstract class PacketHandler {
    public PacketListener transport = null;
    public PacketFactory packetGenerator = null;

    public PacketHandler(PacketListener transport, PacketFactory packetFactory) {
        this.transport = transport;
        this.packetGenerator = packetFactory;
    }

    public abstract Contact parse(byte[] packet, int fromIndex);

    /**
     * Returns false only when verifyAndStripSignatures throws
     * SignatureVerificationFailureException, which is logged; other exceptions propagate to the
     * caller.
     */
    public boolean verifySignature(byte[] message, byte[] key,byte[] verification){

        boolean verified=true;
        try {
            Encryption.verifyAndStripSignatures(message,key, verification);
        } catch (Encryption.SignatureVerificationFailureException e) {
            timber.log.Timber.e(e);

            verified = false;
        }
        return verified;
    }
}
