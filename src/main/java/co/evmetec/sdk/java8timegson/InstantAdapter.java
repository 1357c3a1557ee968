/*
 * Converts Instant values to and from JSON strings for Gson. serialize writes the ISO-8601 text
 * from Instant.toString, and deserialize reads it back with Instant.parse, so a value written here
 * parses back to the same instant.
 */
package co.evmetec.sdk.java8timegson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.time.Instant;

import java.lang.reflect.Type;

/**
 * JSON serialization and de-serialization for {@link Instant}.
 */
public final class InstantAdapter
        implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

    /**
     * The adapter keeps no state, so one instance can be registered with a GsonBuilder and reused.
     */
    public InstantAdapter() {
    }

    @Override
    public JsonElement serialize(Instant offsetTime, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // Instant.toString always prints in UTC with a trailing Z.
        return new JsonPrimitive(offsetTime.toString());
    }

    @Override
    public Instant deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
                                                                         throws JsonParseException {
        // Text that is not in the ISO instant form makes parse throw DateTimeParseException, not
        // the declared JsonParseException.
        return Instant.parse(jsonElement.getAsString());
    }
}
