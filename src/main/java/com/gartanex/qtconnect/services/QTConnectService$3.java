package com.gartanex.qtconnect.services;

import androidx.annotation.Keep;

import app.wire.packet.BasePacket;
import app.packet.handler.PacketDispatcher;
import app.service.PreferenceWrapper;

    /**
     * Listener for broadcast packets delivered by the MQTT connection.
     *
     * <p>Handles two packet codes:</p>
     * <ul>
     *   <li>60 — the payload without its two-byte header is handed to the
     *       {@link PacketDispatcher}.</li>
     *   <li>61 — the raw packet is processed by {@link PreferenceWrapper}
     *       on its handler.</li>
     * </ul>
     */
    public class QTConnectService$3 {
        public final QTConnectService service;

        public QTConnectService$3(QTConnectService service) {
            this.service = service;
        }

        /**
         * Called through reflection by the MQTT connection when a broadcast
         * packet is received.
         */
        @Keep
        public void onEvent(Integer event, byte[] data, Integer qtPin, Integer senderPublicKey) {
            PacketDispatcher packetRouter = service.packetRouter;
            // Both Integers are unboxed and passed unchanged to handleSignedMessage.
            int index = qtPin;
            int isTrustedKeyExchange = senderPublicKey;
            try {
                int index1 = BasePacket.decodeCode(data);
                // Codes outside 60 to 69 are ignored. Codes 62 to 69 pass this check but match no
                // branch.
                if (index1 < 60 || index1 >= 70) {
                    return;
                }
                if (index1 == 60) {
                    // Code 60 drops its two-byte header. Data shorter than 2 bytes throws and is
                    // logged.
                    byte[] ciphertext = new byte[data.length - 2];
                    System.arraycopy(data, 2, ciphertext, 0, ciphertext.length);
                    packetRouter.handleSignedMessage(ciphertext, index, isTrustedKeyExchange);
                } else if (index1 == 61) {
                    // Code 61 goes through the static service instance. The whole packet, header
                    // included, is processed on the dispatcher's own handler.
                    PreferenceWrapper _preferences = QTConnectService.getInstance().messageDispatcher;
                    _preferences.ensureStarted();
                    _preferences.handler.post(() -> {
                        _preferences.processBroadcast(data);
                    });
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }
