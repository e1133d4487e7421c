/*
 * Abstract RelativeLayout for list items. dispatchBindData stores the item in cachedData before
 * calling the subclass's bindData. invalidate rebinds that cached item before redrawing, so a
 * plain invalidate refreshes the data shown; the constructors all chain to the three-argument one,
 * which disables child clipping.
 */
package cn.alteza.stzsdk.adapter.superadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BaseItemVIew<T> extends RelativeLayout {

    public BaseItemVIew(Context context) {
        this(context, (AttributeSet) null);
    }

    public BaseItemVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseItemVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public abstract void bindData(T data);

    private void initView(Context context) {
        setClipChildren(false);
    }

    T cachedData = null;

    public void dispatchBindData(T data) {

        cachedData = data;
        bindData(data);
    }

    @Override
    public void invalidate() {
        // Before the first dispatchBindData, or after it was given null, invalidate only redraws.
        if (cachedData != null) {
            bindData(cachedData);
        }
        super.invalidate();
    }

    boolean needDec = true;
}
