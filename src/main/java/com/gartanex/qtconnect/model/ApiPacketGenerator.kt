/*
 * Builds a QTApi.ConsolidatedRequest protobuf and returns its encoded bytes. buildPeer turns one
 * Contact into a Peer. buildConsolidatedRequest stamps the current time and client info and adds
 * peers. It then attaches the account's public key, pin and Base64-encoded auth data.
 */
package com.gartanex.qtconnect.model

import android.util.Base64
import com.google.protobuf.ByteString

object ApiPacketGenerator {

    @JvmStatic
    fun buildPeer(it: Contact): QTApi.Peer {
        val peer = QTApi.Peer.newBuilder()
        peer.setQtPin(it.qtPin.toLong())
        peer.setKeyVersion(it.keyVersion)
        peer.setDeviceId(it.deviceId)
        peer.setPeerType()
        return peer.build() as QTApi.Peer
    }

    @JvmStatic
    fun buildConsolidatedRequest(account: Account, contact: Contact?): ByteArray {
        val builder = QTApi.ConsolidatedRequest.newBuilder()

        builder.setTimestamp(System.currentTimeMillis())

        val clientInfo = QTApi.ClientInfo.newBuilder()
        clientInfo.setPlatform()
        clientInfo.setAppVersion()
        builder.setClientInfo(clientInfo.build() as QTApi.ClientInfo)

        // With a null contact, every address-book contact becomes a peer, and an empty book yields
        // none; otherwise only the given contact is sent.
        if (contact == null) {
            // Indices run 0, 1, 2… in order, so each insert lands at the end and the peers keep
            // address-book order.
            account.addressBook.contacts.forEachIndexed { idx, it ->
                builder.addPeers(idx, buildPeer(it))
            }
        } else {
            builder.addPeers(0, buildPeer(contact))
        }

        // account.publicKey must be set, or the !! throws NullPointerException.
        val publicKey: ByteString = ByteString.copyFrom(account.publicKey!!)
        builder.setPublicKey(publicKey)

        builder.setQtPin(account.qtPin.toLong())
        val encodedData = account.authData
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        builder.setAuthData(Base64.encodeToString(encodedData, Base64.NO_WRAP))

        val consolidatedRequest = builder.build() as QTApi.ConsolidatedRequest

        return consolidatedRequest.toByteArray()
    }
}
