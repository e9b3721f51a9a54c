/*
 * Gson model for a single nullable is_whitelisted flag.
 */
package com.tellevik.onindo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Whitelist(
    @Expose
    @SerializedName("is_whitelisted")
    val isWhitelisted: Boolean?
)
