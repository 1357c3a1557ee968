/*
 * Converts an OffsetTime to and from a JSON string primitive holding its ISO-8601 text, with no
 * date part.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.OffsetTime;

import java.lang.reflect.Type;

/**
 * JSON serialization and de-serialization for {@link OffsetTime}.
 */
public final class OffsetTimeAdapter
        implements JsonSerializer<OffsetTime>, JsonDeserializer<OffsetTime> {

    public OffsetTimeAdapter() {
    }

    @Override
    public JsonElement serialize(OffsetTime offsetTime, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // The text has the form "10:15:30+01:00". Seconds are left out when they and the
        // nanoseconds are zero, as in "10:15+01:00". Both forms parse back to an equal value.
        return new JsonPrimitive(offsetTime.toString());
    }

    @Override
    public OffsetTime deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
                                                                         throws JsonParseException {
        // The offset must be present. Text like "10:15:30" alone makes parse throw
        // DateTimeParseException.
        return OffsetTime.parse(jsonElement.getAsString());
    }
}
