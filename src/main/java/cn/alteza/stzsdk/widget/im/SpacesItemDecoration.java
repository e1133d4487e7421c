package cn.alteza.stzsdk.widget.im;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around list rows: the side space left and right of every row, the row space below every
 * row, and the top space above the first row only.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int sideSpace;
    private int rowSpace;
    private int topSpace;

    public SpacesItemDecoration(int sideSpace, int rowSpace, int topSpace) {
        this.sideSpace = sideSpace;
        this.rowSpace = rowSpace;
        this.topSpace = topSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = sideSpace;
        outRect.right = sideSpace;
        outRect.bottom = rowSpace;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? topSpace : 0;
    }
}
