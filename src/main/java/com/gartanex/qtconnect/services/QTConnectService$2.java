/*
 * Dedupes packets arriving from the MQTT connection, decrypts them where needed and routes them to
 * the service's PacketDispatcher. The whole of onEvent runs under the dispatcher's monitor. That
 * lock guards its ring buffer of recently seen packets (chunks and chunkCount), so duplicate
 * checks and buffer writes from concurrent callers cannot interleave. The code in the packet's
 * leading bytes picks one of several paths. It goes straight to the group or delivery handler, is
 * opened as a sealed box with the current or old key, or is sent unencrypted. A final switch then
 * hands the result to dispatchPacket or to the delivery handler's parse.
 */
package com.gartanex.qtconnect.services;

import androidx.annotation.Keep;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.utis.Encryption;

import app.wire.packet.BasePacket;
import app.packet.handler.PacketDispatcher;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;

import java.util.Arrays;

    /**
     * Listener for data packets delivered by the MQTT connection.
     *
     * <p>Drops packets that were already received, decrypts encrypted packets
     * with the account's current key (falling back to the old key set) and
     * hands the packets to the {@link PacketDispatcher}.</p>
     */
    public class QTConnectService$2 {
        /**
         * Source of the PacketDispatcher whose lock, ring buffer and handlers every packet goes
         * through.
         */
        public final QTConnectService service;

        public QTConnectService$2(QTConnectService service) {
            this.service = service;
        }

        /**
         * Called through reflection by the MQTT connection with the topic and
         * the raw bytes of a packet.
         */
        @Keep
        public void onEvent(Integer event, String topic, byte[] data) {
            PacketDispatcher packetRouter = service.packetRouter;
            synchronized (packetRouter) {
                boolean exists = false;
                for (int i = packetRouter.chunks.length - 1; i >= 0; i--) {
                    // Arrays.equals compares contents, so a byte-identical packet in a fresh array
                    // still counts as seen; null slots in an unfilled buffer never match.
                    if (Arrays.equals(packetRouter.chunks[i], data)) {
                        exists = true;
                        Arrays.toString(data);
                        break;
                    }
                }
                if (!exists) {
                    // chunkCount is the next slot to overwrite and wraps by modulo; with a 10-slot
                    // buffer and chunkCount 9, the packet goes to slot 9 and chunkCount becomes 0,
                    // replacing the oldest entry next.
                    packetRouter.chunks[packetRouter.chunkCount] = data;
                    packetRouter.chunkCount = (packetRouter.chunkCount+1)%packetRouter.chunks.length;
                } else {
                    return;
                }
                // The packet is already recorded before decoding, so a copy that fails here,
                // decryption included, is still dropped as a duplicate later; the exception is
                // only logged.
                try {
                    int index = BasePacket.decodeCode(data);
                    if (AppConfig.useCache) {
                        timber.log.Timber.d("Topic: %s Packet: %s magic bytes: %s", new Object[]{topic, "", index});
                    }else
                        timber.log.Timber.d("Packet process from: %s magic bytes: %d", new Object[]{topic, index});

                    Account account = Account.instance;
                    byte[] buffer = null;
                    boolean isTrustedKeyExchange = false;
                    // The bounds are exclusive, so codes 81 to 89 take this path; the two leading
                    // bytes are cut off.
                    if (index > 80 && index < 90) {
                        byte[] payload = new byte[data.length - 2];
                        System.arraycopy(data, 2, payload, 0, payload.length);
                        packetRouter.handleGroupPacket(payload, index, topic);
                    } else if (index > 30 && index < 40) {
                        byte[] payload = new byte[data.length - 2];
                        System.arraycopy(data, 2, payload, 0, payload.length);
                        packetRouter.deliveryHandler.parse(payload, index);
                    } else if (packetRouter.isTerminalType(index) || index == 11 || index == 12 || index == 3){
                        // Encrypted payload starts at byte 2 for types 11 and 12, otherwise at byte 1
                        byte[] ciphertext = (index == 11 || index == 12) ? new byte[data.length - 2] : new byte[data.length - 1];
                        if (index == 11 || index == 12)
                            System.arraycopy(data, 2, ciphertext, 0, ciphertext.length);
                        else
                            System.arraycopy(data, 1, ciphertext, 0, ciphertext.length);
                        // The plaintext is 48 bytes shorter than the ciphertext; input under 48
                        // bytes gives a negative array size, which the catch below logs.
                        buffer = new byte[ciphertext.length - 48];
                        timber.log.Timber.d("CKey %s ", new Object[]{account.currentKeySet == null ? "null" : Integer.valueOf(account.currentKeySet.keyVersion)});

                        // The current key is tried first and the old key set's seed only after it
                        // fails. isTrustedKeyExchange becomes true only when the old key opens the
                        // box, and dispatchPacket later receives that flag. A null oldKeySet
                        // throws here and is logged.
                        if (!Encryption.tryOpenSealedBox(account.getEncryptionKey(), ciphertext, buffer)) {
                            AppUtils.logCertificate(packetRouter.getClass().getSimpleName() + " current certificate", Account.instance.getSignatureCertificate(), true);
                            Account.KeySet oldKeySet = account.oldKeySet;
                            if (!Encryption.tryOpenSealedBox(Encryption.createKeyPairFromBytes(oldKeySet.keySeed), ciphertext, buffer)) {
                                AppUtils.logCertificate(packetRouter.getClass().getSimpleName() + " old certificate", Account.instance.oldKeySet.signatureCertificate, true);
                                throw new Exception("Error in decryption");
                            }
                            isTrustedKeyExchange = true;
                            // Only terminal types lose their header; codes 3, 11 and 12 keep the
                            // full plaintext for parse.
                            if (packetRouter.isTerminalType(index))
                                buffer = packetRouter.stripHeader(buffer);
                        } else if (packetRouter.isTerminalType(index))
                            buffer = packetRouter.stripHeader(buffer);
                    } else if (index > 10 && index < 20) {
                        // Because the previous branch already takes 11 and 12, only 13 to 19
                        // arrive here, unless isTerminalType claims them first; their ciphertext
                        // starts at byte 1.
                        byte[] ciphertext = new byte[data.length - 1];
                        System.arraycopy(data, 1, ciphertext, 0, ciphertext.length);
                        buffer = new byte[ciphertext.length - 48];
                        timber.log.Timber.d("CKey %s ", new Object[]{account.currentKeySet == null ? "null" : Integer.valueOf(account.currentKeySet.keyVersion)});

                        if (!Encryption.tryOpenSealedBox(account.getEncryptionKey(), ciphertext, buffer)) {
                            AppUtils.logCertificate(packetRouter.getClass().getSimpleName() + " current certificate", Account.instance.getSignatureCertificate(), true);
                            Account.KeySet oldKeySet = account.oldKeySet;
                            if (!Encryption.tryOpenSealedBox(Encryption.createKeyPairFromBytes(oldKeySet.keySeed), ciphertext, buffer)) {
                                AppUtils.logCertificate(packetRouter.getClass().getSimpleName() + " old certificate", Account.instance.oldKeySet.signatureCertificate, true);
                                throw new Exception("Error in decryption");
                            }
                            isTrustedKeyExchange = true;
                            if (packetRouter.isTerminalType(index))
                                buffer = packetRouter.stripHeader(buffer);
                        } else if (packetRouter.isTerminalType(index))
                            buffer = packetRouter.stripHeader(buffer);
                        packetRouter.deliveryHandler.parse(buffer, 1);
                        // Setting index to 1 makes the switch below fall to default, so the parse
                        // above is the only handling.
                        index = 1;
                    }

                    // Codes from the group and delivery ranges also reach default here, since they
                    // were fully handled above.
                    switch (index) {
                        case 0:
                        case 4:
                        case 5:
                            packetRouter.dispatchPacket(buffer, isTrustedKeyExchange);
                            break;
                        case 2: // Unencrypted Packet
                            // Code 2 is read again from the raw data starting at byte 1, with no
                            // decryption, and dispatched as untrusted.
                            byte[] unencrypted = new byte[data.length - 1];
                            System.arraycopy(data, 1, unencrypted, 0, unencrypted.length);
                            packetRouter.dispatchPacket(unencrypted, false);
                            break;
                        case 3:
                        case 11:
                        case 12:
                            packetRouter.deliveryHandler.parse(buffer, index);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    timber.log.Timber.e(e);
                }
            }
        }
    }
