/*
 * Registers the application instance with OnindoPlugin when the app process starts.
 */
package com.tellevik.onindo

import io.flutter.app.FlutterApplication

class OnindoFlutterApp : FlutterApplication() {

    override fun onCreate() {
        super.onCreate()
        OnindoPlugin.registerApplication(this)
    }
}
