/*
 * Keeps one Typeface per asset path in a static map for the life of the process, so repeated
 * lookups skip reloading from assets. A failed load returns null and is not stored, so the next
 * call tries again.
 */
package co.evmetec.sdk.ui.hoponui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface loadTypeface(String filePath, Context context) {
        Typeface typeface = typefaces.get(filePath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), filePath);
                typefaces.put(filePath, typeface);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
}
