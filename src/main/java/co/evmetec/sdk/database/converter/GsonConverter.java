/*
 * Converts string maps, string lists, integer lists and PrePaidStationV1 lists to JSON text with
 * Gson, and the first three back again, so such values can be held in single text columns. Each
 * method builds a fresh Gson and a parameterized type, so calls share no state and need no
 * particular order.
 */
package co.evmetec.sdk.database.converter;

import co.evmetec.sdk.network.v1.models.PrePaidStationV1;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GsonConverter {

    public static String fromHashMap(HashMap<String, String> optionValue) {
        Gson gson = new Gson();
        // The parameterized type, not the raw HashMap class, tells Gson that keys and values are
        // strings; a map {k=v} becomes {"k":"v"}.
        Type type = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
        return gson.toJson(optionValue, type);
    }

    public static HashMap<String, String> toHashMap(String optionValuesString) {
        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
        // A null input string gives back null, not an empty map.
        return gson.fromJson(optionValuesString, type);
    }

    public static String fromStringArrayList(ArrayList<String> list) {
        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(ArrayList.class, String.class).getType();
        return gson.toJson(list, type);
    }

    public static ArrayList<String> toStringArrayList(String list) {
        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(ArrayList.class, String.class).getType();
        return gson.fromJson(list, type);
    }

    public static String fromIntegerArrayList(ArrayList<Integer> list) {
        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(ArrayList.class, Integer.class).getType();
        return gson.toJson(list, type);
    }

    public static ArrayList<Integer> toIntegerArrayList(String list) {
        Gson gson = new Gson();
        // Naming Integer as the element type makes "[1,2]" decode to Integer values; with the raw
        // class Gson would produce the Double values 1.0 and 2.0.
        Type type = TypeToken.getParameterized(ArrayList.class, Integer.class).getType();
        return gson.fromJson(list, type);
    }

    public static String fromPrePaidStationList(List<PrePaidStationV1> list) {
        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(List.class, PrePaidStationV1.class).getType();
        return gson.toJson(list, type);
    }

}
