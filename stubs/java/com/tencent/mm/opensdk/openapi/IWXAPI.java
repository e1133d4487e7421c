// Stand-in for the WeChat SDK's IWXAPI (no registry serves it).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from the intent that started the app's entry activity and passes it to
     * the handler.
     *
     * @return false when the intent carries no answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
