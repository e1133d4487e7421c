/*
 * An EditText that catches the back key before the input method does and calls the hosting
 * Activity's onBackPressed, so a back press leaves the screen even while the keyboard is showing.
 */
package cn.alteza.stzsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackPassEditText extends AppCompatEditText {

    public BackPassEditText(Context context) {
        super(context);
    }

    public BackPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Acts on every back event that is not ACTION_UP, so the down event triggers onBackPressed
        // and the matching up event falls through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //在输入法处理之前把返回键直接交给 Activity
            if(event.getAction() != KeyEvent.ACTION_UP){
                // Requires the view's context to be an Activity; any other context makes this cast
                // throw ClassCastException.
                Activity activity = (Activity)this.getContext();
                activity.onBackPressed();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
