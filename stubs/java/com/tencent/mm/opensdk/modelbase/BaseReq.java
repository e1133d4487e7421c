// Stand-in for the WeChat SDK's BaseReq (no registry serves it): the common type of requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
