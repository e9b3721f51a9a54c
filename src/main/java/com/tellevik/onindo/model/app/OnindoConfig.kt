/*
 * Holds an app id, username and password together as one immutable value.
 */
package com.tellevik.onindo.model.app

data class OnindoConfig(
    val appId: String,
    val username: String,
    val password: String
)
