/*
 * Mutable holder for MQTT login, topic and key strings, optional relay lists for the MQTT, media
 * and group API servers, and optional certificate strings; the lists and certificates stay null
 * until they are assigned.
 */
package com.gartanex.qtconnect.model

class MqttQueryModel {
    @JvmField var mqttUserName = ""
    @JvmField var mqttPassword = ""
    @JvmField var broadcastTopic = ""
    @JvmField var privateChannel = ""
    @JvmField var mqttPrivateKey = ""
    @JvmField var mqttServer: List<RelayResources.Relay>? = null
    @JvmField var mediaServer: List<RelayResources.Relay>? = null
    @JvmField var groupApiServer: List<RelayResources.Relay>? = null
    @JvmField var clientCert: String? = null
    @JvmField var caCertificate: String? = null
    @JvmField var relayAccessCertificate: String? = null
}
