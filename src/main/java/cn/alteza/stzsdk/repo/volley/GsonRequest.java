/*
 * A Volley request that sends its string-map parameters as a UTF-8 JSON body and turns the JSON
 * response into T. Each constructor sets either a Class or a TypeToken, and parseNetworkResponse
 * uses the TypeToken whenever it is non-null, otherwise the Class. Volley calls getHeaders and
 * getBody when sending, then parseNetworkResponse on the raw bytes; a successful parse reaches the
 * listener through deliverResponse, and a failed one becomes a ParseError for the error listener.
 */
package cn.alteza.stzsdk.repo.volley;

import android.util.Log;

import cn.alteza.stzsdk.tools.GsonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private static final String TAG = "GsonRequest";
    protected static final String PROTOCOL_CHARSET = "utf-8";
  
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Response.Listener<T> mListener;
    /**
     * Each constructor assigns only one of mClass and mTypeToken, so exactly one parse path is
     * taken later.
     */
    private Class<T> mClass;

    private TypeToken<T> mTypeToken; // 解决复杂类型

    /**
     * Serialized as the JSON body by getBody, and also returned by getParams.
     */
    private Map<String, String> mParams;
    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param listener Listener to receive the response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // A plain GET that passes no parameters, so the body is whatever GsonUtils makes of a null
        // map.
        this(Method.GET, null, url, clazz, listener, errorListener);
    }

    public GsonRequest(int method, Map<String, String> param, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
        mParams = param;
    }

    /**
     * 针对复杂类型
     * @param typeToken
     *            完整的类型包括子类型，如：ResultBase<List<Video>>
     */
    public GsonRequest(String url, TypeToken<T> typeToken, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, null, url, typeToken, listener, errorListener);
    }

    public GsonRequest(int method, Map<String, String> param, String url, TypeToken<T> typeToken, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mTypeToken = typeToken;
        mListener = listener;
        mParams = param;
    }


    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    @Deprecated
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    @Deprecated
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // Because getBody is overridden, Volley's default form encoding of getParams is never
            // used; the map goes out as JSON text instead.
            String paramString = GsonUtils.toJson(mParams);
            // Encoded as UTF-8 to match the charset declared in getBodyContentType; a null JSON
            // string means no body.
            return paramString == null ? null : paramString.getBytes(PROTOCOL_CHARSET);
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
        }
        // Reached only after an exception, which is logged and leaves the request with no body.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call, so callers cannot add headers through it.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json, text/javascript, */*; q=0.01");
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or UTF-8 when none is
            // named.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Log.e(TAG, "parseNetworkResponse:" + json);
            // A null token means the Class constructor was used.
            if (mTypeToken == null) {
                // The cache entry comes from the response headers, so Volley's caching follows the
                // server's cache directives.
                return Response.success(GsonUtils.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.success(GsonUtils.fromJson(json, mTypeToken.getType()), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {
            Log.e(TAG, "parseNetworkResponse:" + e.getMessage());
            // Any failure while decoding or mapping the JSON ends up here, and Volley then hands
            // the ParseError to the error listener.
            return Response.error(new ParseError(e));
        }
    }

}
