/*
 * Builds URL query strings from string maps. getUrlWithParams URL-encodes each value with
 * getURLEncodeParams, then joins the pairs with convertMapToString and appends the result after a
 * "?". Keys are never encoded, and the pair order is the map's iteration order.
 */
package cn.alteza.stzsdk.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkHelper {
    //转换Map为String
    public static String convertMapToString(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        // Pairs follow keySet order, and "&" goes before every entry except the first.
        List<String> keys = new ArrayList<String>(params.keySet());

        String key;
        String value;
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);

            value = params.get(key);
            if (value != null) {
                sb.append((i == 0 ? "" : "&") + key + "=" + value);
            } else {
                // A null value still yields "key=" so the key appears in the string.
                sb.append((i == 0 ? "" : "&") + key + "=");
            }
        }
        return sb.toString();
    }

    public static Map<String, String> getURLEncodeParams(Map<String, String> params) {
        Map<String, String> newMap = new HashMap<String, String>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            try {
                // Example: "a b&c" becomes "a+b%26c". A null value makes URLEncoder.encode throw a
                // NullPointerException, which this catch does not handle.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            newMap.put(key, value);
        }
        return newMap;
    }

    //为url 拼接参数, params url 中的参数..
    public static String getUrlWithParams(String url, Map<String, String> params) {
        // A null or empty map returns the URL unchanged.
        if (params != null && !params.isEmpty()) {
            String newParamString;
            params = getURLEncodeParams(params);
            newParamString = convertMapToString(params);
            // Example: "/api" becomes "/api?token=abc", and "/api?" keeps its single "?".
            if (!url.endsWith("?")) {
                url += "?";
            }
            url += newParamString;
        }
        return url;
    }
}
