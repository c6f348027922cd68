package com.renvafen.utils;

public class StatusBarUtils extends StatusBarUtil {
}
