// Stand-in for the banner library's Banner view (no registry serves it): one page per item, advancing on a timer.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page at a time, an image per item filled by the image loader. After {@link #start()} the
 * next page comes every {@link #DELAY_MS}; a tap on a page reports its position.
 */
public class Banner extends FrameLayout {
    private static final long DELAY_MS = 3000;

    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private List<?> items = new ArrayList<>();
    private int current;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            showPage((current + 1) % getChildCount());
            postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the image loader. */
    public Banner setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    /** Sets the items, one page each; they show from the next {@link #start()}. */
    public Banner setImages(List<?> items) {
        this.items = items;
        return this;
    }

    /** Sets the listener told of a tap on a page. */
    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from the items, shows the first and starts the timer. */
    public Banner start() {
        removeCallbacks(advance);
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), items.get(i), page);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
        }
        showPage(0);
        if (getChildCount() > 1) {
            postDelayed(advance, DELAY_MS);
        }
        return this;
    }

    private void showPage(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
