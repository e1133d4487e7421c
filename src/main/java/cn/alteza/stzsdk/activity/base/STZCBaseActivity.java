/*
 * Serves as the common base for the SDK's screens. onCreate sets the status bar mode with a white
 * color for every subclass. Static helpers read the status bar height and hide the status bar and
 * action bar. The permission checks request whatever is missing and return false until it is
 * granted. A single loading dialog is kept in alertDialog, opened by showLoadingDialog and closed
 * by dismissLoadingDialog.
 */
package cn.alteza.stzsdk.activity.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.tools.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class STZCBaseActivity extends AppCompatActivity {

    private static final String TAG = "STZCBaseActivity";
    /**
     * Both permission checks pass this code, so a result callback that receives it cannot tell
     * which check made the request.
     */
    private int REQ_PERMISSION_CODE = 0x1000;
    private AlertDialog alertDialog;

    /**
     * Looks up the platform's status_bar_height dimension by name; if getIdentifier yields 0,
     * getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void statusBarHide(AppCompatActivity activity) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up, the layout-fullscreen flag lets content draw under the status
                // bar, which is then made transparent.
                View decorView = activity.getWindow().getDecorView();
                //设置状态栏为全透明的背景
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // API 19 and 20 have no status bar color, so the translucent status flag is used
                // instead; below 19 the status bar is left unchanged.
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // The action bar is hidden on every API level when present; any exception above is
            // logged and swallowed rather than rethrown.
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Exception e) {
            Log.e(TAG, "statusBarHide: ", e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before every subclass's own setup; STZCBaseFullScreenActivity changes the status
        // bar again afterwards.
        StatusBarUtil.setStatusBarMode(this, true, R.color.stz_sdk_white);
    }

    /**
     * Returns true below API 23 or when RECORD_AUDIO is granted. Otherwise it passes the missing
     * permission to requestPermissions and returns false, so the caller must act later instead of proceeding now.
     */
    public Boolean checkAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQ_PERMISSION_CODE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Works like checkAudioPermission but for CAMERA and RECORD_AUDIO. Only the missing
     * permissions are requested, in one call; for example, with the camera granted and the
     * microphone not, a one-element array is sent.
     */
    public Boolean checkVideoAndAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() != 0) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQ_PERMISSION_CODE);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * Always returns true and requests nothing.
     */
    public Boolean checkMainPermission() {
        return true;
    }

    /**
     * While the dialog is showing, a further call keeps it, so one dismissLoadingDialog closes it.
     */
    public void showLoadingDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        alertDialog = new AlertDialog.Builder(this).create();
        // A ColorDrawable created with no color is transparent, so only the loading layout is
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back and search stops them from dismissing the dialog; with
                // setCancelable(false) and no outside-touch cancel, only dismissLoadingDialog
                // closes it.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        alertDialog.show();
        // This is called after show, so the loading layout replaces the content the AlertDialog
        // installs when it is first shown.
        alertDialog.setContentView(R.layout.stz_sdk_loading);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing if the dialog was never shown or is already closed; the reference is kept and
     * replaced on the next show.
     */
    public void dismissLoadingDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
