// Stand-in for the banner library's image loader (no registry serves it), under the obfuscated name the code calls.
package com.youth.banner.h;

import android.content.Context;
import android.widget.ImageView;

public abstract class a_2 {
    /**
     * Shows one banner item in the page's image view.
     */
    public abstract void a(Context context, Object path, ImageView imageView);
}
