package com.renvafen.pullrefresh.listener;

public class SimplePullRefreshListener extends PullRefreshListener {
}
