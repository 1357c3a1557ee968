/*
 * Converts LocalDateTime values to and from JSON strings for Gson. serialize writes the ISO text
 * from LocalDateTime.toString, with a T between date and time and no zone. deserialize reads it
 * back with LocalDateTime.parse, so a written value parses to an equal one.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.LocalDateTime;

import java.lang.reflect.Type;

/**
 * JSON serialization and de-serialization for {@link LocalDateTime}.
 */
public final class LocalDateTimeAdapter
        implements JsonSerializer<LocalDateTime>, JsonDeserializer<LocalDateTime> {

    /**
     * The adapter has no fields, so one shared instance serves every call.
     */
    public LocalDateTimeAdapter() {
    }

    @Override
    public JsonElement serialize(LocalDateTime offsetTime, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // toString leaves out zero seconds and zero fractions, but parse accepts the shorter form,
        // so the round trip still holds.
        return new JsonPrimitive(offsetTime.toString());
    }

    @Override
    public LocalDateTime deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
                                                                         throws JsonParseException {
        // A string with an offset or zone suffix, or text that is not ISO, makes parse throw
        // DateTimeParseException.
        return LocalDateTime.parse(jsonElement.getAsString());
    }
}
