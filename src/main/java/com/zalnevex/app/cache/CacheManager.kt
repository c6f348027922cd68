package com.zalnevex.app.cache

import android.content.Context
import java.io.File
import java.net.URLEncoder

/**
 * 接口数据缓存：每个key一个文件，存于应用缓存目录
 */
class CacheManager(context: Context) {

    private val dir = File(context.cacheDir, "json_cache")

    // Keys hold characters such as ? & =, so the file name is the encoded key.
    private fun file(key: String) = File(dir, URLEncoder.encode(key, "UTF-8"))

    // An empty key or a missing file reads as a miss.
    fun get(key: String): String? {
        val f = file(key)
        return if (key.isEmpty() || !f.exists()) null else f.readText()
    }

    fun put(key: String, json: String) {
        dir.mkdirs()
        file(key).writeText(json)
    }

    companion object {
        private lateinit var instance: CacheManager

        fun init(context: Context) {
            instance = CacheManager(context.applicationContext)
        }

        fun getInstance() = instance
    }
}
