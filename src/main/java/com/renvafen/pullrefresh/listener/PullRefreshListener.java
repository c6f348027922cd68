package com.renvafen.pullrefresh.listener;

/**
 * 下拉刷新监听
 */
public class PullRefreshListener {
    public void onRefresh() {
    }
}
