/*
 * Converts LocalDate values to and from JSON strings for Gson. serialize writes the ISO yyyy-MM-dd
 * text from LocalDate.toString, and deserialize reads it with LocalDate.parse, so the two halves
 * round-trip the same date with no time or zone attached.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.LocalDate;

import java.lang.reflect.Type;

/**
 * JSON serialization and de-serialization for {@link LocalDate}.
 */
public final class LocalDateAdapter
        implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {

    /**
     * The adapter has no fields, so one shared instance serves every call.
     */
    public LocalDateAdapter() {
    }

    @Override
    public JsonElement serialize(LocalDate offsetTime, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // The output carries no offset, so the date means the same on any device.
        return new JsonPrimitive(offsetTime.toString());
    }

    @Override
    public LocalDate deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
                                                                         throws JsonParseException {
        // Any other layout, such as dd/MM/yyyy, makes parse throw DateTimeParseException rather
        // than JsonParseException.
        return LocalDate.parse(jsonElement.getAsString());
    }
}
