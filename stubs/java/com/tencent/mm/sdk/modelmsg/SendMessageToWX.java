// Stand-in for the WeChat share request (com.tencent.mm.sdk), a remote app not on this device.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
