/*
 * Converts a ZonedDateTime to and from a JSON string by using its toString and parse forms, so the
 * zone goes into the text.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.ZonedDateTime;

import java.lang.reflect.Type;

public class ZonedDateTimeAdapter implements JsonSerializer<ZonedDateTime>, JsonDeserializer<ZonedDateTime>{
    @Override
    public JsonElement serialize(ZonedDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // A region zone is written after the offset in brackets, as in "+01:00[Europe/Paris]".
        // This lets parse restore the region rather than a bare offset.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public ZonedDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Malformed text throws DateTimeParseException, not JsonParseException.
        return ZonedDateTime.parse(json.getAsString());
    }
}
