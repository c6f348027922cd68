/*
 * Event data naming a fragment to start, with optional request settings.
 */
package com.zalnevex.app.model.event

import com.renvafen.fragmentation.BaseFragment

/**
 * 由MainFragment启动目标页；-1表示未设置
 */
class StartBrotherEvent(val targetFragment: BaseFragment, val requestCode: Int = -1, val launchMode: Int = -1) {
    /**
     * Takes the request code first; launchMode stays at -1.
     */
    constructor(requestCode: Int, targetFragment: BaseFragment) : this(targetFragment, requestCode)
}
