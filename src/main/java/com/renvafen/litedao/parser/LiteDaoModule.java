package com.renvafen.litedao.parser;

import java.util.List;

/**
 * 数据库配置: file name, version and the entity classes it holds.
 */
public interface LiteDaoModule {
    int getVersion();

    List<Class<?>> getClassList();

    String getDbName();
}
