/*
 * Passes the application to LockTaskManager.startBleService when the process starts; the companion
 * holds a nullable LockTaskManager slot.
 */
package com.tellevik.onindo.common.configs

import android.app.Application
import app.init.LockTaskManager

class OnindoApp : Application() {

    override fun onCreate() {
        super.onCreate()

        LockTaskManager.startBleService(this)
    }

    companion object {
        var lockTaskManager: LockTaskManager? = null
    }

}
