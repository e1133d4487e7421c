package cn.alteza.stzsdk.tools;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * One shared Gson for the SDK and the app. fromJson returns null when the text is not valid JSON
 * for the target type.
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Log.e(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * For generic targets such as ResponseWrapper<UserInfo>, whose type comes from a TypeToken.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "fromJson: " + e.getMessage());
            return null;
        }
    }
}
