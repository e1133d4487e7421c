/*
 * A plain View drawn as a full-width light-gray horizontal line, one dp thick.
 */
package cn.alteza.stzsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.alteza.stzsdk.tools.PixelTools;

public class SeparateLine extends View {
    public SeparateLine(Context context) {
        super(context);
        initViews(context);
    }

    public SeparateLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SeparateLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        DisplayMetrics displayMetrics = PixelTools.getDisplayMetrics(context);
        // One dp in pixels, rounded: at density 2.0 this is 2.5 → 2px, at 3.0 it is 3px.
        int lineHeight = (int) (1 * displayMetrics.density + 0.5f);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        this.setBackgroundColor(0xFFEBEBEB);
        // These params are used when the line is added in code with addView(child) and no params
        // of its own.
        this.setLayoutParams(layoutParams);
    }

}
