/*
 * Stores strings, including the login token, in a private SharedPreferences file. The first
 * getInstance call must pass a non-null context, because prefs is created only then.
 */
package cn.alteza.stzapp.repo;

import android.content.Context;
import android.content.SharedPreferences;

public class SpCacheRepo {

    SharedPreferences prefs = null;
    private SpCacheRepo(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences("sp_cache_default", Context.MODE_PRIVATE);
        }
    }

    private static SpCacheRepo instance;

    public static SpCacheRepo getInstance(Context context) {
        synchronized (SpCacheRepo.class) {
            if (instance == null) {
                instance = new SpCacheRepo(context);
            }
            return instance;
        }
    }

    //token
    public String getToken() {
        // Returns an empty string when no token has been saved.
        String val = prefs.getString("sp_key_token", "");
        return val;
    }

    public void putValue(String key, String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // commit writes synchronously and blocks the calling thread until the value is stored.
        prefsEditor.putString(key, value).commit();
    }

    public void saveToken(String token) {
        putValue("sp_key_token", token);
    }

}
