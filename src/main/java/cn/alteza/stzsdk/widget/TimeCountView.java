/*
 * A TextView showing the mm:ss elapsed since start(), refreshed by a runnable that reposts itself
 * on a Handler every second. pause, removeRunnable and detaching from the window all clear the
 * handler's queue. start resets the start time, so after a pause the count begins again from
 * 00:00.
 */
package cn.alteza.stzsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.alteza.stzsdk.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeCountView extends AppCompatTextView {
    private String timeStr = "00:00";
    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the view,
     * and the updates run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Only minutes and seconds are shown, so 62:05 of elapsed time (3,725,000 ms) displays as
     * 02:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    long startTime = 0;
    long time = 0;


    public TimeCountView(Context context) {
        this(context, null, 0);
    }

    public TimeCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        //按经过的时长格式化，不受本地时区偏移影响
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        setText("00:00");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setBackgroundResource(R.drawable.stz_sdk_time_bg);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(android.view.Gravity.CENTER);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeRunnable();
    }

    private Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            // The value is recomputed from startTime on each tick, so a late tick never adds
            // drift; e.g. 65,000 ms shows "01:05".
            time = System.currentTimeMillis() - startTime;
            timeStr = timeFormat.format(time);
            setText(timeStr);
            // Reposts itself, so the loop runs until the handler's callbacks are removed.
            mHandler.postDelayed(this, 1000);
        }
    };

    //开始计时
    public void start() {
        startTime = System.currentTimeMillis();
        // A zero delay shows the first value on the handler's next pass instead of one second
        // later.
        if (mHandler != null) mHandler.postDelayed(timeUp, 0);
    }

    //暂停计时
    public void pause() {
        // Removes every pending callback and message on this handler, not only timeUp; the last
        // shown time stays on screen.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    //结束计时
    public void removeRunnable() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }
}
