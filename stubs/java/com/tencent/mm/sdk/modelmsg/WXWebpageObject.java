// Stand-in for the WeChat web page share object (com.tencent.mm.sdk), a remote app not on this device.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
