package cn.alteza.stzapp.repo.volley;

import android.util.Log;

import cn.alteza.stzsdk.tools.GsonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用的Gson请求类，继承自{@link Request}
 *
 * @param <T> 需要的响应类型
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Body bytes are encoded with this charset, and the Content-Type below is built from it.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    private static final String TAG = "GsonRequest";
    /**
     * Content-Type为 "application/json; charset=utf-8".
     **/
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Response.Listener<T> mListener;
    /**
     * GSON库所用到的Class对象
     **/
    private Class<T> mClass;
    /**
     * Set only by the TypeToken constructors. When it is non-null it wins over mClass in
     * parseNetworkResponse. A TypeToken keeps generic arguments such as ResponseWrapper<E>, which
     * a Class object erases.
     */
    private TypeToken<T> mTypeToken;

    /**
     * Serialized as the JSON body in getBody(). It is null for the GET constructors.
     */
    private Map<String, String> mParams;

    /**
     * 创建请求，带有请求参数.
     *
     * @param method        请求方法
     * @param params        请求的参数
     * @param url           请求url地址
     * @param clazz         反射用到的类对象，用于Gson解析的目标类
     * @param listener      请求成功的回调
     * @param errorListener 请求失败的回调
     */
    public GsonRequest(int method, Map<String, String> params, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
        mParams = params;
    }

    /**
     * 创建GET形式的请求，不带请求参数.
     *
     * @param url           the URL of the request
     * @param clazz         the Class object used for the GSON decoding
     * @param listener      the callback to receive the success response
     * @param errorListener the callback to receive the failed response
     */
    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, null, url, clazz, listener, errorListener);
    }

    /**
     * 创建请求，带有请求参数.
     *
     * @param method        请求方法
     * @param params        请求的参数
     * @param url           请求url地址
     * @param typeToken     用于Gson解析的类型
     * @param listener      请求成功的回调
     * @param errorListener 请求失败的回调
     */
    public GsonRequest(int method, Map<String, String> params, String url, TypeToken<T> typeToken, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mTypeToken = typeToken;
        mListener = listener;
        mParams = params;
    }

    /**
     * 创建GET形式的请求，不带请求参数.
     *
     * @param url           the URL of the request
     * @param typeToken     the TypeToken used for the GSON decoding
     * @param listener      the callback to receive the success response
     * @param errorListener the callback to receive the failed response
     */
    public GsonRequest(String url, TypeToken<T> typeToken, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, null, url, typeToken, listener, errorListener);
    }

    /**
     * Volley calls this on the main thread with the value that parseNetworkResponse returned.
     */
    @Override
    public void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    /**
     * @deprecated 由 {@link #getBody()}替代.
     */
    @Override
    @Deprecated
    public byte[] getPostBody() {
        return getBody();
    }

    /**
     * @deprecated 由 {@link #getBodyContentType()}替代.
     */
    @Override
    @Deprecated
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    /**
     * Overriding getBody replaces Volley's default form encoding of getParams(), so the params
     * reach the server only as JSON. Any exception is logged and yields a null body.
     */
    @Override
    public byte[] getBody() {
        try {
            String json = GsonUtils.toJson(mParams);
            return json == null ? null : json.getBytes(PROTOCOL_CHARSET);
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
            return null;
        }
    }

    /**
     * A new map is built on each call. No token header is added here; VolleyRepo passes the token
     * to NetworkHelper.getUrlWithParams instead.
     */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accept", "application/json, text/javascript, */*; q=0.01");
        hashMap.put("Content-Type", "application/json");
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or with UTF-8 when none is
            // named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Log.e(TAG, "parseNetworkResponse:" + json);
            // Only UnsupportedEncodingException is turned into a ParseError. Gson failures thrown
            // from fromJson are not caught in this method.
            if (mTypeToken == null) {
                return Response.success(GsonUtils.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.success(GsonUtils.fromJson(json, mTypeToken.getType()), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
