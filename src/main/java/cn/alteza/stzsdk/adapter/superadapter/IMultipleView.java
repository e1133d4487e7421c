/*
 * Maps a position and item to a view type, and a layout id to its view.
 */
package cn.alteza.stzsdk.adapter.superadapter;

import android.view.View;

public interface IMultipleView<T> {
    int getItemViewType(int position, T t);
    View getLayoutView(int layoutId);
}
