/*
 * Shows a full-screen splash and opens the main activity two seconds later through a delayed
 * message on a handler. If the launch only brought an existing task forward, the splash closes at
 * once without scheduling anything. Back is ignored during the wait.
 */
package cn.alteza.stzapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.alteza.stzapp.R;
import cn.alteza.stzsdk.activity.base.STZCBaseFullScreenActivity;

public class STZCLauncherActivity extends STZCBaseFullScreenActivity {

    /**
     * With no looper argument, the handler binds to the looper of the thread that builds the
     * activity, so the delayed message runs on that thread.
     */
    private Handler handler = new LauncherHandler();
    /**
     * This value is both the message code that is sent and the one that is checked and removed, so
     * all three stay in step.
     */
    private int what        = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launched again while the app is already running: just bring the existing task forward
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.stz_sdk_launcher);
        handler.sendEmptyMessageDelayed(what, 2000);
    }

    /**
     * Left empty so back cannot close the splash before the delayed switch.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // A splash closed before its 2 s opens no main activity.
        handler.removeMessages(what);
        super.onDestroy();
    }

    class LauncherHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Only the scheduled code triggers the switch, and calling finish after startActivity
            // removes the splash from the back stack.
            if (msg.what == what) {
                Intent intent = new Intent(STZCLauncherActivity.this, STZCMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

}
