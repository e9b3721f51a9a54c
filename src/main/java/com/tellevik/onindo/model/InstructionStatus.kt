/*
 * Gson model for an instruction's status: a nullable numeric code with its desc text.
 */
package com.tellevik.onindo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InstructionStatus(
    @Expose
    @SerializedName("code")
    val code: Int?,
    @Expose
    @SerializedName("desc")
    val desc: String?,
)
