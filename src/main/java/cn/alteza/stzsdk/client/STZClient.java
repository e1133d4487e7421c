package cn.alteza.stzsdk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.alteza.stzsdk.BuildConfig;
import cn.alteza.stzsdk.activity.STZCTransActivity;
import cn.alteza.stzsdk.entity.CallResponse;
import cn.alteza.stzsdk.entity.TokenResponse;
import cn.alteza.stzsdk.repo.IflyRepoSdk;
import cn.alteza.stzsdk.repo.MainLoop;
import cn.alteza.stzsdk.repo.SessionRepo;
import cn.alteza.stzsdk.repo.TimRepo;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Process-wide facade of the SDK. The host app wires it once with init, authenticates with its own
 * app token, and starts calls through it. Network callbacks arrive on the main thread.
 */
public class STZClient {
    private static final String TAG = "STZClient";
    private static final String USER_URL = BuildConfig.SDK_HOST + "/zsz/sdk/v1/communication/session/stzUser";
    private static STZClient sInstance = null;

    private STZClientListener mListener = null;
    /**
     * Null until auth succeeds. Every SDK request carries it.
     */
    private String mSdkToken = null;
    private boolean mInited = false;

    private STZClient() {
    }

    public static STZClient sharedInstance() {
        synchronized (STZClient.class) {
            if (sInstance == null) {
                sInstance = new STZClient();
            }
            return sInstance;
        }
    }

    /**
     * Sets up the SDK's request queue, the IM SDK and the speech engines, once per process: the IM
     * set-up adds a message listener on each run.
     */
    public STZClient init(Context ctx) {
        if (mInited) {
            return this;
        }
        mInited = true;
        VolleyRepo.init(ctx);
        TimRepo.sharedInstance().initTim(ctx);
        IflyRepoSdk.sharedInstance().build(ctx);
        return this;
    }

    public STZClient setListener(STZClientListener listener) {
        mListener = listener;
        return this;
    }

    public STZClientListener getListener() {
        return mListener;
    }

    public String getSdkToken() {
        return mSdkToken;
    }

    /**
     * Exchanges the app token for the SDK token, then starts the account loop and the session
     * ping. A failure reaches the listener's onError with the server's code and message.
     */
    public void auth(String appToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appToken", appToken);
        VolleyRepo.addPostGsonRequestWithoutToken(USER_URL + "/auth", params,
                new TypeToken<ResponseWrapper<TokenResponse>>() {
                }, new VolleyRepo.STZResponseCallback<TokenResponse>() {
                    @Override
                    public void onSuccess(TokenResponse response) {
                        mSdkToken = response.getToken();
                        // The token may be another user's: drop the previous account and IM login
                        // so the loop fetches this user's account, time and fast words.
                        MainLoop.sharedInstance().quit();
                        MainLoop.sharedInstance().start();
                        SessionRepo.sharedInstance().start();
                    }

                    @Override
                    public void onFail(ErrorEntity errorEntity) {
                        Log.e(TAG, "auth failed: " + errorEntity.getCode() + " " + errorEntity.getMsg());
                        if (mListener != null) {
                            mListener.onError(new STZClientError(errorEntity.getCode(), errorEntity.getMsg()));
                        }
                    }
                });
    }

    /**
     * Asks the server for a session with an interpreter. On success the listener hears onSuccess and
     * the call screen opens with the session; a refusal (1001 when no call time is left) reaches
     * onFail. The server knows the user by the SDK token, so the app token is not sent.
     */
    public void call(final Activity activity, String appToken, final STZClientCallListener listener) {
        VolleyRepo.addPostGsonRequest(USER_URL + "/call", new HashMap<String, Object>(), getSdkToken(),
                new TypeToken<ResponseWrapper<CallResponse>>() {
                }, new VolleyRepo.STZResponseCallback<CallResponse>() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        listener.onSuccess();
                        Intent intent = new Intent(activity, STZCTransActivity.class);
                        intent.putExtra(STZCTransActivity.INTENT_KEY_CALL_RESPONSE, response);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFail(ErrorEntity errorEntity) {
                        listener.onFail(new STZClientError(errorEntity.getCode(), errorEntity.getMsg()));
                    }
                });
    }
}
