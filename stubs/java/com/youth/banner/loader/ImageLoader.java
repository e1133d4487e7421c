// Stand-in for the banner library's image loader (no registry serves it), under the library's name.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /**
     * Shows one banner item in the page's image view.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
