package com.tellevik.onindo.model

import com.google.gson.annotations.JsonAdapter
import com.tellevik.onindo.data.RequestCallbackAdapter

/**
 * Gson always decodes this type through RequestCallbackAdapter, which needs a parameterized type.
 */
@JsonAdapter(RequestCallbackAdapter::class)
data class ResponseBody<T>(val success: Boolean?, val message: String?, val data: T)
