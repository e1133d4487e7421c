/*
 * Keeps the SDK's account and its IM login alive from one background polling thread. start
 * launches a thread that ticks once a second. Every curLoopTime/waitTime ticks it runs
 * inLoopExecutor, which fetches the account over HTTP when the IM login or the cached account is
 * missing. A successful fetch stores the account in userInfo, notifies the single subscriber and,
 * if still needed, calls TimRepo.loginTim, which reads the account back through getUserInfo.
 * executeNow zeroes the countdown so the work runs on the next tick; TimRepo also calls it on a
 * forced logout or an expired signature.
 */
package cn.alteza.stzsdk.repo;

import android.util.Log;

import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.entity.SessionAccountEntity;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MainLoop {
    private static final String TAG = "MainLoop";
    private static MainLoop sInstance;

    public static MainLoop sharedInstance() {
        synchronized (MainLoop.class) {
            if (sInstance == null) {
                sInstance = new MainLoop();
            }
            return sInstance;
        }
    }

    /**
     * waitTime is one tick in milliseconds. curLoopTime / waitTime gives the ticks between runs:
     * 200000 / 1000 = 200, so about 200 seconds.
     */
    private long waitTime = 1000L;
    /**
     * Countdown of ticks left until the next run; zero or below means the work runs on the next
     * check.
     */
    private long waitCount = 0L;
    private boolean looping = false;
    private long curLoopTime = 1000 * 200L;
    private SessionAccountEntity userInfo = null;
    private OnUserInfoUpdate mOnUserInfoUpdate = null;

    private MainLoop() {
    }

    /**
     * Does nothing when the IM login is up and the cached account has a non-empty IM account.
     * Otherwise it requests a fresh account, then asks for asset info and a quick-word sync. The
     * account request is asynchronous, so those two calls start before its reply arrives.
     */
    private void inLoopExecutor() {
        if (!TimRepo.sharedInstance().isLoginOk()
                || userInfo == null
                || userInfo.getImAccount() == null
                || userInfo.getImAccount().isEmpty()) {
            refreshAccountInfo();
        } else {
            return;
        }

        AssetRepo.sharedInstance().reqAssetInfo();
        FastWordRepo.sharedInstance().sync();
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    public void executeNow() {
        this.waitCount = 0L;
    }

    public SessionAccountEntity getUserInfo() {
        return userInfo;
    }

    /**
     * Drops the cached account before logging out of IM. The polling thread keeps running, and on
     * its next run it finds no account and requests one again.
     */
    public void quit() {
        sharedInstance().clearUserInfo();
        TimRepo.sharedInstance().logoutTim();
    }

    /**
     * Posts an empty parameter map with the SDK token and parses the reply as
     * ResponseWrapper<SessionAccountEntity>. On failure nothing changes, so the next loop run
     * requests the account again.
     */
    public void refreshAccountInfo() {
        VolleyRepo.addPostGsonRequest(
                "https://sdk-server.example/zsz/sdk/v1/communication/session/stzUser/info/get",
                new HashMap<>(),
                STZClient.sharedInstance().getSdkToken(),
                new TypeToken<ResponseWrapper<SessionAccountEntity>>() {
                },
                new VolleyRepo.STZResponseCallback<SessionAccountEntity>() {
                    @Override
                    public void onSuccess(SessionAccountEntity entity) {
                        // Stored before loginTim is called, because loginTim reads the IM account
                        // and signature through getUserInfo.
                        userInfo = entity;
                        if (mOnUserInfoUpdate != null) {
                            mOnUserInfoUpdate.onUserInfoUpdate(userInfo);
                        }
                        if (!TimRepo.sharedInstance().isLoginOk()) {
                            TimRepo.sharedInstance().loginTim();
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity entity) {

                    }
                });
    }

    /**
     * Being synchronized, together with the looping flag, limits this to one loop thread. A second
     * call only triggers an immediate run.
     */
    public synchronized void start() {
        if (looping) {
            Log.d(TAG, "has start SessionRepo loop");
            executeNow();
            return;
        }
        looping = true;
        new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "SessionRepostart looping");
                // The loop has no exit; the outer catch keeps an unexpected exception from ending
                // the thread.
                while (true)
                    try {
                        if (waitCount <= 0L) {
                            try {
                                inLoopExecutor();
                            } catch (Exception e) {
                                Log.e(TAG, "in loop exception:", e);
                            }
                            // executeNow can set waitCount to 0 between the check above and the
                            // decrement below, leaving -1 for the next pass. Clamping stops that
                            // from shortening the interval: -1 + 200 would give 199, while the
                            // clamp gives 200.
                            if (waitCount < 0L) waitCount = 0L;
                            waitCount += curLoopTime / waitTime;
                        }
                        // Each pass costs one tick, so a count of 200 means the work runs again
                        // after 200 one-second sleeps.
                        waitCount -= 1L;
                        try {
                            Thread.sleep(waitTime);
                        } catch (Exception e) {
                            Log.e(TAG, "loop sleep exception: ", e);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "in loop exception:", e);
                    }
            }
        }).start();
    }

    /**
     * Holds one subscriber at a time, notified after each successful account fetch; a new call
     * replaces the previous listener.
     */
    public void subscribeUserInfoUpdate(OnUserInfoUpdate listener) {
        mOnUserInfoUpdate = listener;
    }

    public void unSubscribeUserInfo() {
        mOnUserInfoUpdate = null;
    }

    public interface LogoutListener {
        void onSuccess();

        void onFail(ErrorEntity entity);
    }

    public interface OnUserInfoUpdate {
        void onUserInfoUpdate(SessionAccountEntity accountEntity);
    }
}
