package cn.alteza.stzsdk.adapter.superadapter;

import android.view.View;

/**
 * Single-layout counterpart of IMultipleView with no view type.
 */
public interface ISingleView {

    /**
     * Returns the item view for the given layout id.
     */
    View getLayoutView(int layoutId);
}
