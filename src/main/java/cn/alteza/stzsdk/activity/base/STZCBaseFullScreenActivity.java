/*
 * Full-screen base: after the parent's status bar setup, hides the status bar and action bar.
 */
package cn.alteza.stzsdk.activity.base;

import android.os.Bundle;

public class STZCBaseFullScreenActivity extends STZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHide(this);
    }
}
