/*
 * Text button for requesting an SMS code, showing idle, disabled or countdown state. The countdown
 * value lives in SmsCodeRepo, not in the view, and -1 means no countdown is running. A handler
 * runnable reads it once per second, redraws the label and decrements it. init runs the runnable
 * right away, so a countdown already in progress carries on in a newly created button.
 */
package cn.alteza.stzapp.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import cn.alteza.stzapp.repo.SmsCodeRepo;

public class AuthCodeBtn extends AppCompatTextView {

    private Handler handler = new Handler();
    private String phoneNum = "";

    public AuthCodeBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean isPhoneValid() {
        // Checks length only: any 11-character string counts as valid.
        return phoneNum != null && phoneNum.length() == 11;
    }

    private void init(Context context) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.setTextColor(0xff1b7ffc);
        this.setGravity(Gravity.CENTER);
        updateState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the countdown in the repo and then ticks at once; while counting down the
                // button is disabled, so further clicks do not fire.
                SmsCodeRepo.getInstance().startCountdown(phoneNum);
                handler.postDelayed(countdownRunnable, 0);
            }
        });
        handler.postDelayed(countdownRunnable, 0);
    }

    /**
     * Example: at 3 it shows "3秒后重发", decrements and re-posts; this repeats for 2 and 1, and when
     * it reads 0 the else branch resets, stops the loop and redraws. Any negative value other than
     * -1 also takes that branch.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            //不需要倒计时
            if (SmsCodeRepo.getInstance().getCountdown() == -1) {
                //更新状态
                updateState();
            } else if (SmsCodeRepo.getInstance().getCountdown() > 0) {
                //启动新的倒计时
                handler.postDelayed(countdownRunnable, 1000);
                setCountdownState();
                SmsCodeRepo.getInstance().decrementCountdown();
            } else {
                SmsCodeRepo.getInstance().resetCountdown();
                //取消runnable
                removeRunnable();
                updateState();
            }
        }
    };

    /**
     * 根据条件更新状态
     */
    private void updateState() {
        // Does nothing while a countdown is running, so setPhoneNum during a countdown leaves the
        // countdown label in place.
        if (SmsCodeRepo.getInstance().getCountdown() == -1) {
            if (isPhoneValid()) {
                setIdleState();
            } else {
                setDisabledState();
            }
        }
    }

    /**
     * 正常待点击的状态
     */
    private void setIdleState() {
        SmsCodeRepo.getInstance().resetCountdown();
        setTextColor(0xff1b7ffc);
        setEnabled(true);
        setText("获取验证码");
    }

    /**
     * 正在倒计时的状态
     */
    private void setCountdownState() {
        setTextColor(0xffc9c9c9);
        setEnabled(false);
        setText(SmsCodeRepo.getInstance().getCountdown() + "秒后重发");
    }

    /**
     * 手机号码无效的状态
     */
    public void setDisabledState() {
        // Public, and it resets the repo countdown, so calling it during a countdown clears the
        // shared value; the next tick then sees -1 and only refreshes state.
        SmsCodeRepo.getInstance().resetCountdown();
        setTextColor(0xffc9c9c9);
        setEnabled(false);
        setText("获取验证码");
    }

    public void removeRunnable() {
        // A null token removes every pending callback and message on this button's handler, which
        // stops the tick loop.
        handler.removeCallbacksAndMessages(null);
    }

    public void setPhoneNum(String num) {
        phoneNum = num;
        updateState();
    }

    public AuthCodeBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
