/*
 * Gson type token for HttpResult<List<VideoListEntity>>, passed to ResponseCache by loadHomeVideo.
 */
package com.zalnevex.app.ui.index

import com.google.gson.reflect.TypeToken
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.VideoListEntity

internal class HomeVideoType : TypeToken<HttpResult<List<VideoListEntity>>>()
