package com.gartanex.qtconnect.model

class MqttQueryModel {
    var mqttUserName = ""
    var mqttPassword = ""
    var broadcastTopic = ""
    var privateChannel = ""
    var mqttPrivateKey = ""
    /**
     * Relay lists and certificates stay null when not set; the string fields default to empty.
     */
    var mqttServer: List<RelayResources.Relay>? = null
    var mediaServer: List<RelayResources.Relay>? = null
    var groupApiServer: List<RelayResources.Relay>? = null
    var clientCert: String? = null
    var caCertificate: String? = null
    var relayAccessCertificate: String? = null
}
