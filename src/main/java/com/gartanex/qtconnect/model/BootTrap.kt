/*
 * Holds startup data: a time string, two update flags, a notice, and a KeyChain of three optional
 * key blocks.
 */
package com.gartanex.qtconnect.model

import app.wire.packet.KeyValueBlock

class BootTrap {
    @JvmField var time: String? = null
    @JvmField var updatesAvailable = false
    @JvmField var forceUpdate = false
    var notice: String? = null
    @JvmField var keyChain: KeyChain? = null


    class KeyChain {
        @JvmField var root: KeyValueBlock? = null
        @JvmField var primary: KeyValueBlock? = null
        @JvmField var active: KeyValueBlock? = null
    }

}
