/*
 * Jackson model of three optional string settings: app_id, username and password. The companion's
 * fromJson reads a JSON string into this class through the shared Jackson.mapper.
 */
package com.tellevik.onindo.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.tellevik.onindo.tool.Jackson

data class OnindoConfigModel(

    @JsonProperty(value = "app_id", required = false)
    val appId: String?,

    @JsonProperty(value = "username", required = false)
    val username: String?,

    @JsonProperty(value = "password", required = false)
    val password: String?

) {

    companion object {
        fun fromJson(json: String): OnindoConfigModel {
            // The anonymous TypeReference passes the full target type to readValue, which here is
            // simply OnindoConfigModel.
            return Jackson.mapper.readValue(
                json,
                object : TypeReference<OnindoConfigModel>() {}
            )
        }
    }
}
