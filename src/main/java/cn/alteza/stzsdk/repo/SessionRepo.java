/*
 * Pings the session endpoint from its own background thread and keeps the latest SessionInfo for
 * readers. The loop works like MainLoop's: one-second ticks, with a run every curLoopTime/waitTime
 * ticks. start sets that interval to 60 seconds, loopFast to 5 and loopSlow to 60. Each ping sends
 * lastUploadTime and replaces it with the time in the reply, so every request carries the time of
 * the previous answer. A failed or null reply leaves both stored values as they were.
 */
package cn.alteza.stzsdk.repo;

import android.util.Log;

import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.entity.session.SessionInfo;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SessionRepo {
    private static final String TAG = "SessionRepo";
    private static SessionRepo sInstance;

    public static SessionRepo sharedInstance() {
        synchronized (SessionRepo.class) {
            if (sInstance == null) {
                sInstance = new SessionRepo();
            }
            return sInstance;
        }
    }

    /**
     * Time returned by the last successful ping, sent back on the next one. It is 0 when no reply
     * has arrived yet or the last reply had no time.
     */
    private long lastUploadTime = 0L;
    private long waitTime = 1000L;
    private long waitCount = 0L;
    private boolean looping = false;
    /**
     * The 30-second initial value lasts only until start, which replaces it with 60 seconds.
     */
    private long curLoopTime = 1000 * 30;
    private SessionInfo sessionInfo = null;

    private SessionRepo() {
    }

    private void inLoopExecutor() {
        ping();
    }

    private void ping() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lastUploadTime", lastUploadTime);
        VolleyRepo.addPostGsonRequest(
                "https://sdk-server.example/zsz/sdk/v1/communication/session/stzUser/ping",
                params,
                STZClient.sharedInstance().getSdkToken(),
                new TypeToken<ResponseWrapper<SessionInfo>>() {
                },
                new VolleyRepo.STZResponseCallback<SessionInfo>() {
                    @Override
                    public void onSuccess(SessionInfo info) {
                        if (info != null) {
                            setSessionInfo(info);
                            if (info.getTime() != null) {
                                // getTime is unboxed only after the null check, so a reply without
                                // a time resets the value to 0 instead of throwing.
                                lastUploadTime = info.getTime();
                            } else {
                                lastUploadTime = 0L;
                            }
                        }
                    }

                    @Override
                    public void onFail(ErrorEntity entity) {

                    }
                });
    }

    public void executeNow() {
        this.waitCount = 0L;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Zeroing the countdown makes the 5-second interval apply at once, instead of after the rest
     * of the old countdown, which can be up to 60 ticks.
     */
    public void loopFast() {
        curLoopTime = 1000 * 5;
        executeNow();
    }

    public void loopSlow() {
        curLoopTime = 1000 * 60L;
        executeNow();
    }

    /**
     * Called from the ping reply handler and open to other callers; replaces the whole object,
     * which getSessionInfo then returns.
     */
    public void setSessionInfo(SessionInfo info) {
        synchronized (this) {
            this.sessionInfo = info;
        }
    }

    /**
     * Resets the interval to 60 seconds on every call, even when the thread already runs. Unlike
     * MainLoop.start, it does not trigger an immediate run. The first ping happens on the thread's
     * first pass because waitCount starts at 0.
     */
    public synchronized void start() {
        curLoopTime = 1000 * 60L;
        if (looping) {
            Log.d(TAG, "has start SessionRepo loop");
            return;
        }
        looping = true;
        new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "SessionRepostart looping");
                while (true)
                    try {
                        if (waitCount <= 0L) {
                            try {
                                inLoopExecutor();
                            } catch (Exception e) {
                                Log.e(TAG, "in loop exception:", e);
                            }
                            // The clamp keeps a -1 left by a concurrent executeNow from cutting a
                            // tick off the next interval. With 60 seconds the count is 60 ticks,
                            // not 59.
                            if (waitCount < 0L) waitCount = 0L;
                            waitCount += curLoopTime / waitTime;
                        }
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
}
