// Stand-in for the Bugly crash-report service (com.tencent.bugly), bound to its servers: reports nothing.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }
}
