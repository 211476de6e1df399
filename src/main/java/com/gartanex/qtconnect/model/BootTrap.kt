package com.gartanex.qtconnect.model

import app.wire.packet.KeyValueBlock

class BootTrap {
    var time: String? = null
    var updatesAvailable = false
    var forceUpdate = false
    var notice: String? = null
    var keyChain: KeyChain? = null


    /**
     * Every slot may be null; check each block before use.
     */
    class KeyChain {
        var root: KeyValueBlock? = null
        var primary: KeyValueBlock? = null
        var active: KeyValueBlock? = null
    }

}
