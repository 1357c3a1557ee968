/*
 * Maps an OffsetDateTime to a single JSON string and back. Writing uses the value's ISO-8601 text
 * with its offset, and reading parses that text.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.OffsetDateTime;

import java.lang.reflect.Type;

public class OffsetDateTimeAdapter implements JsonSerializer<OffsetDateTime>, JsonDeserializer<OffsetDateTime> {
    @Override
    public JsonElement serialize(OffsetDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // toString keeps the offset but not any region ID. Values that differ only by zone rule
        // therefore serialize the same way.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public OffsetDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                                                                             throws JsonParseException {
        // A string that is not in ISO offset form makes parse throw DateTimeParseException, which
        // is unchecked and not a JsonParseException.
        return OffsetDateTime.parse(json.getAsString());
    }
}
