package com.gartanex.qtconnect.model

import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * The servers from info.json ("resources"): each list arrives as JSON and is kept as JSON text in
 * the servers_info row (tcpRelay .. groupApiServer); the lists are parsed back on load.
 */
class RelayResources(
    @JvmField var id: Int = 1,
    @JvmField var tcpRelay: String? = "",
    @JvmField var udpRelay: String? = "",
    @JvmField var mqttServer: String? = "",
    @JvmField var mediaServer: String? = "",
    @JvmField var groupApiServer: String? = "",
    @JvmField var tcp_relays: List<Relay>? = null,
    @JvmField var udp_relays: List<Relay>? = null,
    @JvmField var mqtt_servers: List<Relay>? = null,
    @JvmField var media_servers: List<Relay>? = null,
    @JvmField var group_api_servers: List<Relay>? = null,
) : BaseModel() {

    fun getUdpRelays(): List<Relay>? = udp_relays

    /** One server: host name or address and port. */
    class Relay(
        @JvmField var host: String = "",
        @JvmField var port: Int = 0,
    )
}
