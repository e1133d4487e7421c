/*
 * Handles the WeChat SDK's reply to an authorization request. onCreate hands the launching intent
 * to the shared API object, which calls back onResp. A successful reply's code is posted as a
 * login or bind event, and the activity closes itself on every outcome.
 */
package cn.alteza.stzapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.alteza.stzapp.event.STZClientLoginEvent;
import cn.alteza.stzapp.event.STZClientWxBindEvent;
import cn.alteza.stzapp.repo.WeChatRepo;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatRepo.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A success reply is cast to an auth response. Its state string picks which event
                // gets the code; any other state posts nothing but still finishes.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String code = authResp.code;
                if ("login".equals(authResp.state)) {
                    new STZClientLoginEvent(code).post();
                } else if ("bind".equals(authResp.state)) {
                    new STZClientWxBindEvent(code).post();
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            default:
                finish();
                break;
        }
    }
}
