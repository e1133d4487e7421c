/*
 * Holds one Volley request queue, built from the context passed to init, and sends JSON POST
 * requests whose replies are unpacked into success or failure callbacks. addPostGsonRequest puts
 * the stored token (when asked) and fixed client fields on the URL, sends params as the JSON body
 * through GsonRequest, and reads a ResponseWrapper. Code 0 passes its data on, and every other
 * code becomes an ErrorEntity; codes 951 and 750–999 also open the auth screen and clear the
 * session. init must run before any static request method, because those reach the context and
 * queue through sharedInstance.
 */
package cn.alteza.stzapp.repo.volley;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.alteza.stzapp.activity.STZCAuthActivity;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzsdk.activity.base.STZCBaseActivity;
import cn.alteza.stzsdk.tools.GsonUtils;
import cn.alteza.stzsdk.tools.NetworkHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class VolleyRepo {
    private static final String TAG = "VolleyRepo";
    /**
     * Boolean extra put on the auth-screen intent only by toGuideLogin, so that screen can tell
     * the code-951 case apart from the other login redirects.
     */
    public static final String INTENT_KEY_GUIDE_TIMEOUT="INTENT_KEY_GUIDE_TIMEOUT";


    /**
     * Replaced on every init call with a non-null context; it stays null until then, so
     * sharedInstance() callers get null before init.
     */
    private static VolleyRepo sInstance;

    private RequestQueue mRequestQueue;

    private Context mContext;

    private VolleyRepo() {
    }

    /**
     * A null context leaves any earlier instance in place; a non-null one builds a fresh instance
     * and a new queue each time.
     */
    public static void init(Context context) {
        synchronized (VolleyRepo.class) {
            if (context != null) {
                sInstance = new VolleyRepo();
                sInstance.mContext = context;
                sInstance.mRequestQueue = sInstance.newRequestQueue();
            }
        }
    }

    public interface STZResponseCallback<T> {
        void onSuccess(T data);

        void onFail(ErrorEntity error);
    }

    private RequestQueue newRequestQueue() {
        return Volley.newRequestQueue(mContext);
    }

    public static VolleyRepo sharedInstance() {
        synchronized (VolleyRepo.class) {
            return sInstance;
        }
    }

    /**
     * The cast requires the stored context to be an STZCBaseActivity; if it is not, or init never
     * ran, the exception is logged and neither the activity start nor clearSession happens.
     */
    private static void toGuideLogin() {
        try {
            Intent intent = new Intent(VolleyRepo.sharedInstance().mContext, STZCAuthActivity.class);
            intent.putExtra(INTENT_KEY_GUIDE_TIMEOUT, true);
            ((STZCBaseActivity) VolleyRepo.sharedInstance().mContext).startActivity(intent);
            LoginRepo.getInstance().clearSession();
        } catch (Exception e) {
            Log.e(TAG, "toLogin exception" + e.getMessage());
        }
    }

    /**
     * Same as toGuideLogin but without the INTENT_KEY_GUIDE_TIMEOUT extra; reached for codes
     * 750–999 other than 951.
     */
    private static void toLogin() {
        try {
            Intent intent = new Intent(VolleyRepo.sharedInstance().mContext, STZCAuthActivity.class);
            ((STZCBaseActivity) VolleyRepo.sharedInstance().mContext).startActivity(intent);
            LoginRepo.getInstance().clearSession();
        } catch (Exception e) {
            Log.e(TAG, "toLogin exception" + e.getMessage());
        }
    }


    /**
     * When no tag is given, the request URL becomes the tag, so requests can later be cancelled by
     * URL through the queue; an empty URL with a null tag leaves the request untagged.
     */
    public void addRequest(Request request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        } else if (!TextUtils.isEmpty(request.getUrl())) {
            request.setTag(request.getUrl());
        }
        mRequestQueue.add(request);
    }


    /**
     * Stores an empty token, which hasToken then reports as false.
     */
    public void clearToken() {
        try {
            SpCacheRepo.getInstance(mContext).saveToken("");
        } catch (Exception e) {
            Log.e(TAG, "clearToken: ", e);
        }
    }

    /**
     * add Post request of Gson type, with the token
     *
     * @param relativeUrl relative url of the request
     * @param params      body of the request
     * @param typeToken   An instance of {@link TypeToken}, for getting the type of the generic response
     * @param callback    callback function of the request
     * @param <E>         actual response data type
     */
    public static <E> void addPostGsonRequest(String relativeUrl, Map<String, Object> params, TypeToken<ResponseWrapper<E>> typeToken, STZResponseCallback<E> callback) {
        addPostGsonRequest(relativeUrl, params, typeToken, callback, true);
    }

    /**
     * add Post request of Gson type, without the token
     *
     * @param relativeUrl relative url of the request
     * @param params      body of the request
     * @param typeToken   An instance of {@link TypeToken}, for getting the type of the generic response
     * @param callback    callback function of the request
     * @param <E>         actual response data type
     */
    public static <E> void addPostGsonRequestWithoutToken(String relativeUrl, Map<String, Object> params, TypeToken<ResponseWrapper<E>> typeToken, STZResponseCallback<E> callback) {
        addPostGsonRequest(relativeUrl, params, typeToken, callback, false);
    }

    /**
     * Shared path for both public overloads; any exception while building or queueing the request
     * is turned into onFail with code -1 and the exception message, so the callback always hears
     * about a failed send.
     */
    private static <E> void addPostGsonRequest(String relativeUrl, Map<String, Object> params, TypeToken<ResponseWrapper<E>> typeToken, final STZResponseCallback<E> callback, Boolean needToken) {
        try {
            String url;
            Map<String, String> paramMap = new HashMap<>();
            if (needToken) {
                // Read through sharedInstance(), so a missing init throws here and ends up in the
                // outer catch.
                paramMap.put("token", SpCacheRepo.getInstance(sharedInstance().mContext).getToken());
            }
            paramMap.put("comeFrom", "stzApp");
            paramMap.put("device", "android");
            paramMap.put("version", "1.0.2");
            // These fields go on the URL through NetworkHelper, while params travel separately as
            // the JSON body built by GsonRequest.getBody.
            url = NetworkHelper.getUrlWithParams(relativeUrl, paramMap);

            GsonRequest<ResponseWrapper<E>> request = new GsonRequest(Request.Method.POST, params, url, typeToken, new Response.Listener<ResponseWrapper<E>>() {
                @Override
                public void onResponse(ResponseWrapper<E> response) {
                    try {
                        if (response != null) {
                            // Code 951 is tested before the 750–999 range, so it takes the
                            // guide-login path and never reaches toLogin; for example, 800 goes to
                            // toLogin and 1000 falls through to a plain failure.
                            if (response.getCode() == 0) {
                                callback.onSuccess(response.getData());
                            } else if (response.getCode() == 951) {
                                //引导游客登录
                                VolleyRepo.toGuideLogin();
                                callback.onFail(new ErrorEntity(response.getCode(), response.getMessage()));
                            } else if (response.getCode() >= 750 && response.getCode() < 1000){
                                VolleyRepo.toLogin();
                                callback.onFail(new ErrorEntity(response.getCode(), response.getMessage()));
                            } else {
                                callback.onFail(new ErrorEntity(response.getCode(), response.getMessage()));
                            }
                        } else {
                            // A null parsed body still gets a failure callback with code -1.
                            callback.onFail(new ErrorEntity(-1, "服务器异常"));
                        }
                        // Logged after the callback, so the success or failure path has already
                        // run even if this log throws.
                        if (response != null) Log.d(TAG, "NETWORK RESPONSE: " +
                                "\nSTATUS CODE: " + response.getCode() +
                                "\nRESPONSE MESSAGE: " + response.getMessage() +
                                "\nRESPONSE DATA: " + GsonUtils.toJson(response.getData()));
                    } catch (Exception e) {
                        // Any exception thrown from the callback itself also lands here, so onFail
                        // can follow an earlier onSuccess for the same response.
                        callback.onFail(new ErrorEntity(-1, "服务器异常"));
                        Log.e(TAG, "onResponse: exception", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Errors that carry no networkResponse (for example a timeout) make this
                        // line throw, and the catch reports code -1 instead of an HTTP status.
                        String errorMsg = new String(error.networkResponse.data, "UTF-8");
                        callback.onFail(new ErrorEntity(error.networkResponse.statusCode, errorMsg));
                        Log.d(TAG, "NETWORK RESPONSE: " +
                                "\nSTATUS CODE: " + error.networkResponse.statusCode +
                                "\nRESPONSE MESSAGE: " + errorMsg);
                    } catch (Exception e) {
                        callback.onFail(new ErrorEntity(-1, "服务器异常"));
                        Log.e(TAG, "onResponse: exception", e);
                    }
                }
            });
            // This log runs before the queue add, so an exception while building the body string
            // goes to the outer catch and the request is never queued.
            Log.d(TAG, "NETWORK REQUEST: " +
                    "\nURL: " + relativeUrl +
                    "\nBODY: " + new String(request.getBody(), "UTF-8"));
            VolleyRepo.sharedInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            Log.e(TAG, "request exception: " + e.getMessage());
            callback.onFail(new ErrorEntity(-1, e.getMessage()));
        }
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * True only for a non-null token containing at least one non-whitespace character; any
     * exception from the cache also yields false.
     */
    public boolean hasToken() {
        boolean value = false;
        try {
            String token = SpCacheRepo.getInstance(mContext).getToken();
            if (token != null && !token.isEmpty() && !token.trim().isEmpty()) {
                value = true;
            } else {
                value = false;
            }
        } catch (Exception e) {

        }
        return value;
    }
}
