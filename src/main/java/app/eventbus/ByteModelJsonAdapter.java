/*
 * Gson adapter that stores a GroupPacket as the Base64 text of its bytes. serialize gets the bytes
 * from toBytes and encodes them without line breaks. deserialize decodes the string and fills a
 * fresh GroupPacket through its own deserialize method.
 */
package app.eventbus;

import android.util.Base64;

import app.group.packet.GroupPacket;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ByteModelJsonAdapter implements JsonSerializer, JsonDeserializer {

    @Override
    public GroupPacket deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        GroupPacket model = new GroupPacket();
        byte[] b = Base64.decode(json.getAsString(), Base64.NO_WRAP);
        model.deserialize(b);
        return model;
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast means the adapter only works for GroupPacket values; any other object raises
        // ClassCastException.
        GroupPacket model = (GroupPacket)src;
        byte[] b = model.toBytes();
        return (JsonElement)(new JsonPrimitive(Base64.encodeToString(b, Base64.NO_WRAP)));
    }

}
