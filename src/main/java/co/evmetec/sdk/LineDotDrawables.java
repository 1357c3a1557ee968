/*
 * Picks a dot drawable from two decimal digits of an integer code. The tens digit is read as a
 * ring and the hundreds digit as a line. Codes that match no case give null.
 */
package co.evmetec.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class LineDotDrawables {

    public static Drawable getLineDotDrawable(Context context, int etta_etta) {

        int ring = (etta_etta / 10) % 10;
        int line = (etta_etta / 100) % 10;

        int dotId = 0;

        switch (line) {
            case 1:
            case 5:
            case 6:
            case 4:
                // A ring outside 1 to 3, including 0, leaves dotId at 0.
                switch (ring) {
                    case 1:
                        dotId = R.drawable.rk_dot_ring_1;
                        break;
                    case 2:
                        dotId = R.drawable.rk_dot_ring_2;

                        break;
                    case 3:
                        dotId = R.drawable.rk_dot_ring_3;
                        break;
                }
                break;
            case 7:
            case 8:
                dotId = R.drawable.rk_dot_other_area;
                break;

        }

        // A dotId of 0 means no case matched, and the caller receives null instead of a drawable.
        if (dotId != 0) {
            return ResourcesCompat.getDrawable(context.getResources(), dotId, context.getTheme());
        }

        return null;
    }
}
