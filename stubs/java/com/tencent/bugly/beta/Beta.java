// Stand-in for Bugly's upgrade check (com.tencent.bugly.beta), bound to its servers: finds no upgrade.
package com.tencent.bugly.beta;

public final class Beta {

    public static void checkUpgrade() {
    }
}
