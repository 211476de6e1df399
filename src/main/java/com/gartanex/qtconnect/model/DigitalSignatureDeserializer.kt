/*
 * Gson deserializer that builds a KeyValueBlock from a JSON string element by passing that string
 * through AppUtils.decodeBase64 and wrapping the result.
 */
package com.gartanex.qtconnect.model

import app.eventbus.AppUtils
import app.wire.packet.KeyValueBlock
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DigitalSignatureDeserializer : JsonDeserializer<KeyValueBlock> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): KeyValueBlock {
        return KeyValueBlock(AppUtils.decodeBase64(json.asString))
    }
}
