/*
 * Creates the WeChat API client and keeps its app registration current. register must run first:
 * it builds wxApi, registers the app id and subscribes a receiver to WeChat's refresh broadcast,
 * which registers the id again. getWxApi returns null before that.
 */
package cn.alteza.stzapp.repo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatRepo {

    private WeChatRepo() {

    }

    private IWXAPI wxApi;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            wxApi.registerApp("YOUR_WX_APP_ID");

        }
    };

    private static WeChatRepo instance;

    public static WeChatRepo getInstance() {

        synchronized (SpCacheRepo.class) {
            if (instance == null) {
                instance = new WeChatRepo();
            }
            return instance;
        }
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void register(Context context) {
        if (context != null) {
            wxApi = WXAPIFactory.createWXAPI(
                    context,
                    "YOUR_WX_APP_ID",
                    true//是否校验签名
            );

            wxApi.registerApp("YOUR_WX_APP_ID");

            context.registerReceiver(refreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        }
    }

    public void unregister(Context context) {
        if (context != null) {
            // Android rejects unregistering a receiver that is not registered, so this must follow
            // register on the same context.
            context.unregisterReceiver(refreshReceiver);
        }
    }
}
