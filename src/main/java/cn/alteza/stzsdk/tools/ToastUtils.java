/*
 * Shows short bottom-centred toasts through one shared Toast that each show call reuses. The text
 * is coloured white by a span, and a background drawable is applied when the toast has a view.
 * cancel dismisses the toast and drops it, so the next show builds a new one.
 */
package cn.alteza.stzsdk.tools;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.alteza.stzsdk.R;

public class ToastUtils {
    private ToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Shared across calls; reusing it lets a new message replace the visible one instead of
     * queueing behind it.
     */
    private static Toast toast;

    /**
     * No shown code changes this, so text is always white.
     */
    private static int messageColor = Color.WHITE;

    /**
     * 取消toast显示
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void show(Context context, String msg) {
        // A null context is ignored silently.
        if (context != null) {
            showToast(context, msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示toast
     *
     * @param context  context
     * @param msg      消息文字
     * @param duration 显示的时长
     */
    private static void showToast(Context context, String msg, int duration) {
        try{
            SpannableString ss = new SpannableString(msg);
            ss.setSpan(new ForegroundColorSpan(messageColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (toast == null) {
                // Only the first call's context is used; later calls update the toast created with
                // it.
                toast = Toast.makeText(context, ss, duration);
            } else {
                toast.setText(ss);
                toast.setDuration(duration);
            }
            // 设置背景 (text toasts of apps targeting API 30 and later have no view; they show unstyled)
            if (toast.getView() != null) {
                toast.getView().setBackgroundResource(R.drawable.stz_sdk_base_toast_bg);
            }

            // 设置位置
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 200);
            toast.show();
        }catch (Exception e){
            // Failures are logged and never rethrown to the caller.
            Log.e("ToastUtils", "showToast: ",e );
        }
    }
}
