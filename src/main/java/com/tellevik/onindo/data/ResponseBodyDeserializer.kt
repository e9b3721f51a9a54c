/*
 * Turns a JSON object into a ResponseBody by walking its keys: success and message fill the status
 * fields. Any other key is decoded as the type argument of the requested ResponseBody type. Gson
 * reaches this class through the JsonAdapter annotation on ResponseBody.
 */
package com.tellevik.onindo.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.tellevik.onindo.model.ResponseBody
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResponseBodyDeserializer : JsonDeserializer<ResponseBody<*>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ResponseBody<*>? {
        if (json.isJsonNull) {
            return null
        }
        val jsonObject = json.asJsonObject
        // typeOfT must be parameterized, as in ResponseBody<Whitelist>; a raw ResponseBody type
        // fails this cast.
        val dataType = (typeOfT as ParameterizedType).actualTypeArguments[0]
        var success: Boolean? = null
        var message: String? = null
        var data: Any? = null
        // Keys missing from the object leave their variable null, and if several payload keys
        // appear, the last one iterated wins.
        for (key in jsonObject.keySet()) {
            when (key) {
                "success" -> {
                    success =
                        if (jsonObject[key].isJsonNull) null else jsonObject.getAsJsonPrimitive(key).asBoolean
                }
                "message" -> {
                    message =
                        if (jsonObject[key].isJsonNull) null else jsonObject.getAsJsonPrimitive(key).asString
                }
                else -> {
                    // Any other key carries the payload, typed by the ResponseBody type argument
                    data = context.deserialize<Any>(jsonObject[key], dataType)
                }
            }
        }
        // For example, {"success":true,"message":"ok","result":{"is_whitelisted":true}} requested
        // as ResponseBody<Whitelist> gives ResponseBody(true, "ok", Whitelist(true)).
        return ResponseBody<Any?>(success, message, data)
    }
}
