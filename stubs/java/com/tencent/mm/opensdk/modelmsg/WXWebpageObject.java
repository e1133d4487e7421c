// Stand-in for the WeChat SDK's WXWebpageObject (no registry serves it): a web page to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
