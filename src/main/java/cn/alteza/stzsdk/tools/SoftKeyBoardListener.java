package cn.alteza.stzsdk.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible frame of the activity's decor view: when the soft keyboard comes up the frame
 * loses the keyboard's height at the bottom, and gets it back when the keyboard goes.
 */
public class SoftKeyBoardListener {
    private final View decorView;
    private final OnSoftKeyBoardChangeListener listener;
    /**
     * The tallest visible frame seen, taken as the height without a keyboard.
     */
    private int fullHeight;
    private int keyboardHeight;

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    private void checkKeyboard() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.height();
        fullHeight = Math.max(fullHeight, visibleHeight);
        int hidden = fullHeight - visibleHeight;
        // Less than a quarter hidden is taken as no keyboard (e.g. a bar that came and went).
        boolean shown = hidden > fullHeight / 4;
        if (shown && keyboardHeight == 0) {
            keyboardHeight = hidden;
            listener.keyBoardShow(keyboardHeight);
        } else if (!shown && keyboardHeight != 0) {
            int height = keyboardHeight;
            keyboardHeight = 0;
            listener.keyBoardHide(height);
        }
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
