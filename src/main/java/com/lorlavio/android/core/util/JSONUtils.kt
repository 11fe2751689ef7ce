package com.lorlavio.android.core.util

import com.alibaba.fastjson.JSON

/**
 * JSON text to and from objects, through fastjson: public fields and getters/setters, named as
 * in the JSON.
 */
object JSONUtils {

    @JvmStatic
    fun toJson(any: Any?): String = JSON.toJSONString(any)

    @JvmStatic
    fun <T> parseJson(json: String?, clazz: Class<T>): T? = JSON.parseObject(json, clazz)
}
