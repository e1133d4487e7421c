/*
 * Subscribes the fragment to the default EventBus for its whole lifetime and provides a shared
 * loading dialog that cannot be cancelled. BaseEvent instances arrive on the main thread in
 * onBusEvent, which forwards them to the overridable onHandleBusEvent and logs any exception so a
 * subclass handler cannot break delivery. Registration happens in onCreate and unregistration in
 * onDestroy, where the loading dialog is also dismissed so it does not outlive the fragment.
 */
package cn.alteza.stzapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {
    /**
     * Holds the dialog from the latest showLoading call; each call replaces it, so dismissLoading
     * only reaches the most recent one.
     */
    private AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissLoading();
        super.onDestroy();
    }

    public void dismissLoading() {
        // Does nothing if showLoading was never called or the dialog is already hidden.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

    }

    public void showLoading() {
        this.loadingDialog = (new AlertDialog.Builder(this.getActivity())).create();
        // A plain ColorDrawable replaces the default dialog frame, so only the loading layout is
        // visible.
        this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Swallow the search and back keys while loading
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        this.loadingDialog.show();
        // The custom layout is set after show, once the AlertDialog has installed its own content.
        this.loadingDialog.setContentView(R.layout.stz_sdk_loading);
        this.loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onBusEvent(BaseEvent event) {
        try {
            this.onHandleBusEvent(event);
            Log.e("STZCBaseFragment", "onEvent: " + event.getClass().getSimpleName());
        } catch (Exception e) {
            Log.e("STZCBaseFragment", "onEvent: ", e);
        }

    }

    /**
     * Empty hook for subclasses; anything it throws is caught and logged by onBusEvent.
     */
    public void onHandleBusEvent(BaseEvent event) {
    }
}
