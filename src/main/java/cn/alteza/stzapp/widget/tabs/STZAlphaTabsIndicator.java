package cn.alteza.stzapp.widget.tabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom tab row. Its children, declared in the layout, are the tabs in pager order. The selected
 * tab is marked selected and drawn opaque; the others are drawn half transparent.
 */
public class STZAlphaTabsIndicator extends LinearLayout {

    private static final float ALPHA_SELECTED = 1.0f;
    private static final float ALPHA_NORMAL = 0.5f;

    public STZAlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * A tap on a tab opens its page, and the selected tab follows the pager. The page listener
     * is added next to the ones the pager already has, never in their place.
     */
    public void setViewPager(final ViewPager viewPager) {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? ALPHA_SELECTED : ALPHA_NORMAL);
        }
    }
}
