/*
 * Converts LocalTime values to and from JSON strings for Gson. serialize writes the ISO text from
 * LocalTime.toString, and deserialize reads it with LocalTime.parse. Because parse accepts every
 * form toString produces, a value written here comes back equal.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.LocalTime;

import java.lang.reflect.Type;

/**
 * JSON serialization and de-serialization for {@link LocalTime}.
 */
public final class LocalTimeAdapter
        implements JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {

    /**
     * The adapter has no fields, so one shared instance serves every call.
     */
    public LocalTimeAdapter() {
    }

    @Override
    public JsonElement serialize(LocalTime offsetTime, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // Zero seconds are dropped: 10:15:00 is written as "10:15", and 10:15:30 as "10:15:30".
        return new JsonPrimitive(offsetTime.toString());
    }

    @Override
    public LocalTime deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
                                                                         throws JsonParseException {
        // Both "10:15" and "10:15:30" parse. Text that is not ISO throws DateTimeParseException.
        return LocalTime.parse(jsonElement.getAsString());
    }
}
