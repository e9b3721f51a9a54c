package com.tellevik.onindo.model

import com.google.gson.annotations.JsonAdapter
import com.tellevik.onindo.data.ResponseBodyDeserializer

/**
 * Gson always decodes this type through ResponseBodyDeserializer, which needs a parameterized type.
 */
@JsonAdapter(ResponseBodyDeserializer::class)
data class ResponseBody<T>(val success: Boolean?, val message: String?, val data: T)
