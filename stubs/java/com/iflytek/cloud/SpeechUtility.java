// Stand-in for the speech SDK's SpeechUtility (no registry serves it): keeps the app's parameters.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /**
     * @param params the SDK's settings, e.g. "appid=..."
     */
    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }

    public String getParams() {
        return params;
    }
}
