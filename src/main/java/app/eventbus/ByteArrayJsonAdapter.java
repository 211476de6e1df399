/*
 * Gson adapter that writes each byte array as one Base64 string without line breaks and decodes
 * such strings back to bytes. Byte fields therefore appear in JSON as a single string rather than
 * a numeric array.
 */
package app.eventbus;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ByteArrayJsonAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // NO_WRAP on both sides keeps the encoded text free of newlines, so a value round-trips
        // unchanged.
        return Base64.decode(json.getAsString(), Base64.NO_WRAP);
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        byte[] b = src;
        return (JsonElement)(new JsonPrimitive(Base64.encodeToString(b, Base64.NO_WRAP)));
    }

}
