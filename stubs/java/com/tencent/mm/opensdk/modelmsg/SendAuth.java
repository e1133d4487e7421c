// Stand-in for the WeChat SDK's SendAuth (no registry serves it): the sign-in request and its response.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        /** Returned unchanged in the response. */
        public String state;
    }

    public static class Resp extends BaseResp {
        /** One-time code naming the signed-in WeChat user. */
        public String code;
        public String state;
    }
}
