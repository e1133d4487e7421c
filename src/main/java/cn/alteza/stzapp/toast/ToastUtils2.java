/*
 * Shows short toasts in white text with a custom background near the bottom of the screen. init
 * stores the application context, and show then reuses one static Toast, creating it on first use
 * and updating its text and duration afterwards.
 */
package cn.alteza.stzapp.toast;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.alteza.stzapp.R;

public class ToastUtils2 {
    /**
     * Applied as a span over the whole text on each show.
     */
    private static int textColor= Color.WHITE;


    /**
     * Null until init runs; show called before that passes null to Toast.makeText, and the catch
     * in showToast logs the failure.
     */
    private static Context appContext = null;
    public static void init(Context context){
        // Keeping the application context rather than the passed one avoids holding a reference to
        // an activity in a static field.
        appContext = context.getApplicationContext();
    }
    public static void show(String text){
        showToast(appContext,text,Toast.LENGTH_SHORT);
    }

    /**
     * One shared toast means a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private static Toast toast = null;


    private static void showToast(Context context, String text, int duration){
        try{
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(textColor), 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (null == toast) {
                toast = Toast.makeText(context, spannableString, duration);
            } else {
                toast.setText(spannableString);
                toast.setDuration(duration);
            }
            // 背景
            // Text toasts of apps targeting API 30 and later have no view; they show unstyled.
            View view = toast.getView();
            if (view != null) {
                view.setBackgroundResource(R.drawable.stz_sdk_base_toast_bg);
            }
            // Anchored bottom-centre and lifted 200 pixels upward from the bottom edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 200);
            toast.show();
        }catch (Exception e){
            Log.e("ToastUtils", "showToast: ", e);
        }
    }
}
