/*
 * Gson type token for HttpResult<List<NewsListEntity>>, passed to ResponseCache by loadHomeNews.
 */
package com.zalnevex.app.ui.index

import com.google.gson.reflect.TypeToken
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.NewsListEntity

internal class HomeNewsType : TypeToken<HttpResult<List<NewsListEntity>>>()
