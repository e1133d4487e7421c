// Stand-in for the WeChat SDK's WXAPIFactory (no registry serves it): its API plays the WeChat app, which signs in at once and takes shares.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    /**
     * Answers a sign-in request by starting {@code <package>.wxapi.WXEntryActivity} with an OK
     * response. Its code is {@code wx-<userId>-<nonce>}: the user id is made once per install and
     * kept, so every sign-in on this device names the same WeChat user. A share is sent by the user
     * and stays in WeChat: it is printed and answers nothing.
     */
    private static class WXApi implements IWXAPI {
        private static final String EXTRA_ERR_CODE = "wxapi_err_code";
        private static final String EXTRA_CODE = "wxapi_auth_code";
        private static final String EXTRA_STATE = "wxapi_auth_state";

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req shareReq = (SendMessageToWX.Req) req;
                String scene = shareReq.scene == SendMessageToWX.Req.WXSceneSession ? "chat" : "scene " + shareReq.scene;
                System.out.println("[wechat] share to " + scene + ": " + shareReq.message.title + " "
                        + shareReq.message.mediaObject.webpageUrl);
                return true;
            }
            SendAuth.Req authReq = (SendAuth.Req) req;
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, "wx-" + userId() + "-" + newId());
            intent.putExtra(EXTRA_STATE, authReq.state);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }

        private String userId() {
            SharedPreferences sp = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
            String userId = sp.getString("user_id", null);
            if (userId == null) {
                userId = newId();
                sp.edit().putString("user_id", userId).apply();
            }
            return userId;
        }

        private static String newId() {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
