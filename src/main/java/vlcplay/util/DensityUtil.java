/*
 * Converts dp to whole pixels for the screen's density, as the file popup does.
 */
package vlcplay.util;

import android.content.Context;

import jalsarel.ui.FilePopWindow;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) FilePopWindow.Dp2Px(context, dp);
    }
}
