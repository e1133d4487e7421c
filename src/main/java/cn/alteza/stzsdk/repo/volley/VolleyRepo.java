/*
 * Holds one process-wide Volley RequestQueue and offers static POST helpers that build on it. init
 * must run first; before that, sharedInstance returns null. A helper call puts a token (unless the
 * tokenless variant is used) and fixed client fields into the URL query string, and sends the
 * caller's params as the JSON body of a GsonRequest that parses a ResponseWrapper<E>. The response
 * listener maps the wrapper's code to STZResponseCallback: code 0 gives onSuccess with the
 * unwrapped data, and other codes give onFail. Codes 951 and 750–999 also raise token errors on
 * the STZClient listener.
 */
package cn.alteza.stzsdk.repo.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.alteza.stzsdk.client.STZCErrors;
import cn.alteza.stzsdk.client.STZClient;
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
    private static VolleyRepo sInstance = null;
    /**
     * Created once in init and never replaced.
     */
    private RequestQueue mRequestQueue;

    private VolleyRepo() {
    }

    /**
     * The first call with a non-null context builds the instance and its queue; later calls keep
     * them, so no queue is left running unreachable. A null context leaves things as they are.
     */
    public static void init(Context context) {
        synchronized (VolleyRepo.class) {
            if (context != null && sInstance == null) {
                sInstance = new VolleyRepo();
                sInstance.mRequestQueue = sInstance.newRequestQueue(context);
            }
        }
    }

    private RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }

    /**
     * Returns null until init has been called with a non-null context.
     */
    public static VolleyRepo sharedInstance() {
        synchronized (VolleyRepo.class) {
            return sInstance;
        }
    }

    /**
     * Tag priority: the given tag, else the request URL when non-empty, else none; a tag lets
     * callers cancel through RequestQueue.cancelAll(tag). Needs init, since mRequestQueue is set
     * only there.
     */
    public void addRequest(Request request, Object tag) {

        if (tag != null) {
            request.setTag(tag);
        } else if (!TextUtils.isEmpty(request.getUrl())) {
            request.setTag(request.getUrl());
        }

        mRequestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * onSuccess receives the wrapper's data field, not the wrapper; onFail receives a code and
     * message.
     */
    public interface STZResponseCallback<T> {
        void onSuccess(T t);

        void onFail(ErrorEntity errorEntity);
    }


    public static <E> void addPostGsonRequest(String url, Map<String, Object> params, String token, TypeToken<ResponseWrapper<E>> typeToken, final STZResponseCallback<E> callback) {
        addPostGsonRequest(url, params, token, typeToken, callback, true);
    }


    private static <E> void addPostGsonRequest(String url, Map<String, Object> params, String token, TypeToken<ResponseWrapper<E>> typeToken, final STZResponseCallback<E> callback, Boolean withToken) {
        try {
            Map<String, String> postParams = new HashMap<>();

            if (withToken) {
                postParams.put("token", token);

                // A null or empty token stops the call before any request exists: the client
                // listener gets STZ_ERR_TOKEN_EXPIRE and the callback gets code 999.
                if (token == null || "".equals(token)) {
                    STZClient.sharedInstance().getListener().onError(STZCErrors.STZ_ERR_TOKEN_EXPIRE);
                    callback.onFail(new ErrorEntity(999, "token无效"));
                    return;
                }
            }

            // Added for both the token and tokenless variants.
            postParams.put("comeFrom", "stzApp");
            postParams.put("device", "android");
            postParams.put("version", "1.0");

            // Example: url "/api/list" with token "abc" becomes
            // "/api/list?token=abc&comeFrom=stzApp&device=android&version=1.0", in HashMap
            // iteration order.
            final String finalUrl = NetworkHelper.getUrlWithParams(url, postParams);
            // The caller's Map<String, Object> goes through a raw cast into the request's
            // parameter map and becomes the JSON body.
            GsonRequest<ResponseWrapper<E>> request = new GsonRequest<>(
                    Request.Method.POST, (Map) params, finalUrl, typeToken,
                    new Response.Listener<ResponseWrapper<E>>() {
                        @Override
                        public void onResponse(ResponseWrapper<E> rsp) {
                            try {
                                if (rsp != null) {
                                    // 951 is tested before the 750–999 range, so it raises the
                                    // trial-token error instead of the general one. Example: 800
                                    // raises STZ_ERR_TOKEN_EXPIRE, while 1000 and -5 only fail the
                                    // callback.
                                    if (rsp.getCode() == 0) {
                                        callback.onSuccess(rsp.getData());
                                    } else if (rsp.getCode() == 951) {
                                        if (STZClient.sharedInstance() != null && STZClient.sharedInstance().getListener() != null) {
                                            STZClient.sharedInstance().getListener().onError(STZCErrors.STZ_ERR_TRIAL_TOKEN_EXPIRE);
                                        }
                                        callback.onFail(new ErrorEntity(rsp.getCode(), rsp.getMessage()));
                                    } else if (rsp.getCode() >= 750 && rsp.getCode() < 1000) {
                                        if (STZClient.sharedInstance() != null && STZClient.sharedInstance().getListener() != null) {
                                            STZClient.sharedInstance().getListener().onError(STZCErrors.STZ_ERR_TOKEN_EXPIRE);
                                        }
                                        callback.onFail(new ErrorEntity(rsp.getCode(), rsp.getMessage()));
                                    } else {
                                        callback.onFail(new ErrorEntity(rsp.getCode(), rsp.getMessage()));
                                    }
                                } else {
                                    // A null wrapper counts as a server error with code -1.
                                    callback.onFail(new ErrorEntity(-1, "服务器异常"));
                                }
                                if (rsp != null) {
                                    Log.d(TAG, "NETWORK RESPONSE: \n" +
                                            "STATUS CODE: " + rsp.getCode() + "\n" +
                                            "RESPONSE MESSAGE: " + rsp.getMessage() + "\n" +
                                            "RESPONSE DATA: " + GsonUtils.toJson(rsp.getData()));
                                }
                            } catch (Exception e) {
                                // This also catches exceptions thrown from the callback's own
                                // onSuccess or onFail, so onFail can follow an earlier callback.
                                callback.onFail(new ErrorEntity(-1, "服务器异常"));
                                Log.e(TAG, "onResponse: exception", e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // With no HTTP response, such as a timeout or no connection,
                        // networkResponse is null, so this line throws and the catch reports -1.
                        String errorResponseStr = new String(volleyError.networkResponse.data, "UTF-8");
                        callback.onFail(new ErrorEntity(
                                volleyError.networkResponse.statusCode, errorResponseStr));
                        Log.d(TAG, "NETWORK RESPONSE: \n" +
                                "STATUS CODE: " + volleyError.networkResponse.statusCode + "\n" +
                                "RESPONSE MESSAGE: " + errorResponseStr);
                    } catch (Exception e) {
                        callback.onFail(new ErrorEntity(-1, "服务器异常"));
                        Log.e(TAG, "onResponse: exception", e);
                    }
                }
            }
            );

            // the query string carries the token, so only the base URL is logged
            Log.d(TAG, "NETWORK REQUEST: \n" +
                    "URL: " + url + "\n" +
                    "BODY: " + new String(request.getBody(), "UTF-8"));
            // Throws if init never ran; the outer catch then reports the exception message with
            // code -1.
            sharedInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            Log.e(TAG, "request exception: " + e.getMessage());
            // Covers any failure while building or queuing the request.
            callback.onFail(new ErrorEntity(-1, e.getMessage()));
        }
    }

    /**
     * Sends no token field and skips the empty-token check entirely.
     */
    public static <E> void addPostGsonRequestWithoutToken(String url, Map<String, Object> params, TypeToken<ResponseWrapper<E>> typeToken, final STZResponseCallback<E> callback) {
        addPostGsonRequest(url, params, null, typeToken, callback, false);
    }
}
