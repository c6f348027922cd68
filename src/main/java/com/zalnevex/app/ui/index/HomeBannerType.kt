/*
 * Gson type token for HttpResult<List<HomeBannerEntity>>, passed to ResponseCache by
 * loadHomeBanner.
 */
package com.zalnevex.app.ui.index

import com.google.gson.reflect.TypeToken
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.HttpResult

internal class HomeBannerType : TypeToken<HttpResult<List<HomeBannerEntity>>>()
