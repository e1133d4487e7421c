/*
 * Holds the signed-in user's profile and runs a background loop that fetches it when it is
 * missing. startSessionLoop starts one endless thread that wakes every tickIntervalMs and counts
 * down remainingTicks. When the count reaches zero it calls refreshUserInfoIfMissing, which
 * requests the profile through VolleyRepo. fetchUserInfo stores a non-null result and posts an
 * update event, while logout and clearSession drop both the token and the cached profile, so the
 * next refresh fetches again. resetTicks zeroes the counter so the loop refreshes on its next
 * tick.
 */
package cn.alteza.stzapp.repo;

import android.util.Log;

import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.event.STZClientUserInfoUpdateEvent;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LoginRepo {

    // 每次循环的间隔，毫秒
    private long tickIntervalMs = 1000;
    // 距下次刷新剩余的循环次数
    private long remainingTicks = 0;

    /**
     * Prevents a second loop. The flag is set when the first loop is started.
     */
    private boolean loopStarted = false;

    /**
     * With the one-second tick this gives 200000 / 1000 = 200 ticks between refresh checks.
     */
    private long refreshIntervalMs = 200 * 1000;

    private LoginRepo() {

    }

    private UserInfo userInfo = null;

    public interface LogoutCallback {
        public void onSuccess();

        public void onFail(ErrorEntity error);
    }


    private static LoginRepo instance;

    public static LoginRepo getInstance() {

        synchronized (LoginRepo.class) {
            if (instance == null) {
                instance = new LoginRepo();
            }
            return instance;
        }
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    public void resetTicks() {
        remainingTicks = 0;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }


    /**
     * The session is cleared locally whether the server call succeeds, fails or throws while being
     * queued, so the caller always ends up logged out; callback may be null.
     */
    public void logout(LogoutCallback callback) {


        try {
            VolleyRepo.addPostGsonRequest(
                    "https://api.example/zsz/app/stz/user/auth/logout",
                    new HashMap<String, Object>(),
                    new TypeToken<ResponseWrapper<Object>>() {
                    },
                    new VolleyRepo.STZResponseCallback<Object>() {
                        @Override
                        public void onFail(ErrorEntity entity) {
                            clearSession();
                            if (callback != null) {
                                callback.onFail(entity);
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            clearSession();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            clearSession();
            if (callback != null) {
                callback.onFail(new ErrorEntity(-1, e.getMessage()));
            }
        }


    }

    public void clearSession() {
        VolleyRepo.sharedInstance().clearToken();
        // This is the same object as this, since the class only ever creates one instance.
        LoginRepo.getInstance().clearUserInfo();
    }

    public void fetchUserInfo() {

        VolleyRepo.addPostGsonRequest(
                "https://api.example/zsz/app/stz/user/info/get",
                new HashMap<String, Object>(),
                new TypeToken<ResponseWrapper<UserInfo>>() {
                },
                new VolleyRepo.STZResponseCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        // A null body leaves the cached profile unchanged and posts no event.
                        if (data != null) {
                            userInfo = data;
                            new STZClientUserInfoUpdateEvent(data).post();
                        }
                    }

                    // A failure leaves the cached profile as it was; the session loop asks again
                    // at its next refresh if the profile is still missing.
                    @Override
                    public void onFail(ErrorEntity entity) {

                    }
                }
        );
    }

    private void refreshUserInfoIfMissing() {
        // A profile without an IM account counts as missing, so the loop keeps requesting until
        // one with a non-empty account arrives.
        if (userInfo == null
                || userInfo.getImAccount() == null
                || userInfo.getImAccount().isEmpty()) {
            fetchUserInfo();
        }
    }

    public void startSessionLoop() {
        if (loopStarted == true) {
            Log.d("LoginRepo", "has start SessionRepo loop");
            return;
        }
        loopStarted = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("LoginRepo", "SessionRepostart looping");

                while (true) {

                    // 刷新
                    try {

                        // Trace: starting from 0, this tick refreshes and sets the count to 200.
                        // The decrement below leaves 199, and the count reaches 0 again after 200
                        // ticks, about every 200 seconds.
                        if (remainingTicks <= 0) {

                            try {
                                refreshUserInfoIfMissing();
                            } catch (Exception e) {
                                Log.e("LoginRepo", "in loop exception:", e);
                            }

                            // Clamping keeps a negative count from shortening the next interval.
                            if (remainingTicks < 0) {
                                remainingTicks = 0;
                            }

                            // 计算下次刷新时间
                            remainingTicks += refreshIntervalMs / tickIntervalMs;

                        }

                        remainingTicks -= 1;

                    } catch (Exception e) {
                        Log.e("LoginRepo", "in loop exception:", e);
                    }

                    // sleep
                    try {
                        // Sleep errors are only logged, so the loop goes straight on to its next
                        // tick; the thread never exits.
                        Thread.sleep(tickIntervalMs);
                    } catch (Exception e) {
                        Log.e("LoginRepo", "loop sleep exception: ", e);
                    }
                }

            }
        });

        //启动循环线程
        thread.start();

    }

}
