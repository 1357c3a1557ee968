/*
 * Collects profile display names stored as string resources named profile_ followed by an index.
 * It checks indexes 0 through 63 and pairs each name it finds with its index.
 */
package co.evmetec.sdk.repo;

import android.content.Context;

import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;

import java.util.ArrayList;
import java.util.List;

public class RavkavProfileNames {
    private static final int MAX_NAMES = 64;

    public static List<HORavkavProfileNameV1> getProfileNames(Context context) {
        List<HORavkavProfileNameV1> profileNames = new ArrayList<>();

        for (int i = 0; i < MAX_NAMES; ++i) {
            String name = getProfileName(context, i);
            // Missing indexes are skipped, so the list can have gaps, but each entry keeps its
            // resource index as its number.
            if (name != null) {
                profileNames.add(new HORavkavProfileNameV1(i, name));
            }
        }
        return profileNames;
    }

    public static String getProfileName(Context context, int index) {
        int resource = ResponseMapper.getStringResourceId(context, "profile_" + index);
        if (resource != 0) {
            return context.getResources().getString(resource);
        }
        return null;
    }
}
