package com.renvafen.pullrefresh.listener;

public class PullRefreshListenerAdapter extends PullRefreshListener {
}
