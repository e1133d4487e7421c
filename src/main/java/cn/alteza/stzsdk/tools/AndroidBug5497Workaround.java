package cn.alteza.stzsdk.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * With a full-screen (translucent status bar) layout the window does not resize for the soft
 * keyboard, so fields near the bottom end up under it. This ends the activity's content view where
 * the visible part of the window ends while the keyboard is up, and gives it its full height back
 * when the keyboard goes.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private final View child;
    private int previousVisibleBottom;

    /**
     * Call after setContentView, so the content view has its child.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        child = ((ViewGroup) content).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        if (visible.bottom == previousVisibleBottom) {
            return;
        }
        previousVisibleBottom = visible.bottom;
        int windowHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // More than a quarter of the window hidden at the bottom means the keyboard is up.
        if (windowHeight - visible.bottom > windowHeight / 4) {
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            params.height = visible.bottom - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
    }
}
