/*
 * Returns the default display's metrics for a context, or null when the context is null.
 */
package cn.alteza.stzsdk.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PixelTools {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Fills the new DisplayMetrics in place from the default display.
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics;
        }
        return null;
    }
}
