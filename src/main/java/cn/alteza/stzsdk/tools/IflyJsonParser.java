package cn.alteza.stzsdk.tools;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IflyJsonParser {
    private static final String TAG = "IflyJsonParser";

    /**
     * Joins the words of one dictation result {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}. Each
     * ws entry is one word slot whose cw lists candidates, best first; the first one is taken. sn,
     * ls, pgs and rg are left to the caller. If the JSON cannot be read, the words joined so far
     * are returned.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray slots = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < slots.length(); i++) {
                JSONArray candidates = slots.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseIatResult: ", e);
        }
        return text.toString();
    }
}
