/*
 * Gson type token for HttpResult<List<MenuListEntity>>, passed to ResponseCache by loadHomeMenu.
 */
package com.zalnevex.app.ui.index

import com.google.gson.reflect.TypeToken
import com.zalnevex.app.model.HttpResult
import com.zalnevex.app.model.MenuListEntity

internal class HomeMenuType : TypeToken<HttpResult<List<MenuListEntity>>>()
