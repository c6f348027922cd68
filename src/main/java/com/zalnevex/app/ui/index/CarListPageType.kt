/*
 * Gson type token for HttpResult<List<CarListEntity>>, passed to ResponseCache by loadCarList.
 */
package com.zalnevex.app.ui.index

import com.google.gson.reflect.TypeToken
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HttpResult

internal class CarListPageType : TypeToken<HttpResult<List<CarListEntity>>>()
