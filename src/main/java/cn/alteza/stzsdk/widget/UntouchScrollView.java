/*
 * A ScrollView that still runs its normal touch handling but reports every touch event as not
 * consumed.
 */
package cn.alteza.stzsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 滚动框
 */
public class UntouchScrollView extends ScrollView {
    public UntouchScrollView(Context context) {
        super(context);
    }

    public UntouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UntouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super still handles the event; returning false tells the parent's dispatch that this
        // view did not consume it.
        super.onTouchEvent(ev);
        return false;
    }
}
