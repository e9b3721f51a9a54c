/*
 * Gson model holding a code and key string; lastFetchedAt is read from the JSON field
 * last_fetched_key.
 */
package com.tellevik.onindo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Key(
    @Expose
    @SerializedName("code")
    val code: String?,
    @Expose
    @SerializedName("key")
    val key: String?,
    @Expose
    @SerializedName("last_fetched_key")
    val lastFetchedAt: Int?
)
