/*
 * Gson model pairing a numeric id with a string instruction_id, both nullable.
 */
package com.tellevik.onindo.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Instruction(
    @Expose
    @SerializedName("id")
    val id: Int?,
    @Expose
    @SerializedName("instruction_id")
    val instructionId: String?,
)
