/*
 * Shares one Kotlin-aware Jackson ObjectMapper, built once in the companion, for all callers.
 */
package com.tellevik.onindo.tool

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

class Jackson {
    companion object{
        val mapper = jacksonObjectMapper().apply {
            // Null properties are left out of written JSON.
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
        }
    }
}
