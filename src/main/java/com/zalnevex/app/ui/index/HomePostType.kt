/*
 * Gson type token for HttpResult<List<PostListEntity>>, passed to ResponseCache by loadHomePost.
 */
package com.zalnevex.app.ui.index

import com.google.gson.reflect.TypeToken
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.PostListEntity

internal class HomePostType : TypeToken<HttpResult<List<PostListEntity>>>()
