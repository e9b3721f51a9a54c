/*
 * Connects a Flutter method channel named "onindo" to the Onindo object. onMethodCall picks a
 * branch by method name, reads its arguments, and either calls Onindo directly or launches a
 * coroutine on the main-thread scope, passing the Flutter Result along so the reply is sent when
 * the work finishes. onAttachedToEngine must run before any call, because it creates the channel
 * and stores the context that init uses. The companion forwards host lifecycle events to Onindo
 * without needing a plugin instance.
 */
package com.tellevik.onindo

import android.app.Application
import android.content.Context
import com.tellevik.onindo.model.OnindoConfigModel
import com.tellevik.onindo.model.app.OnindoConfig
import com.tellevik.onindo.tool.Jackson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnindoPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel
    /**
     * Every launched coroutine runs on Dispatchers.Main, so each Result reply is sent from the
     * main thread, which Flutter's channel API expects.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Reading this before onAttachedToEngine has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Static entry points that host activity or application code can call with no reference to the
     * plugin instance.
     */
    companion object {
        fun onResume(context: Context) {
            Onindo.onResume(context)
        }

        fun onPause() {
            Onindo.onPause()
        }

        fun onDestroy() {
            Onindo.onDestroy()
        }

        fun registerApplication(application: Application) {
            Onindo.registerApplication(application)
        }

    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must open a channel with this same name, or its calls never reach this
        // handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "onindo")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                // The config argument arrives as codec-decoded maps and values; writing it back
                // out as JSON text lets OnindoConfigModel.fromJson parse it.
                val configJson = Jackson.mapper.writeValueAsString(call.argument<Any>("config"))
                val cfg = OnindoConfigModel.fromJson(configJson)
                // A missing appId, username or password makes the !! throw NullPointerException
                // before init runs. A failing callback turns its status into a string error code,
                // so status 403 becomes "403".
                Onindo.init(
                    context, mainScope, OnindoConfig(
                        cfg.appId!!,
                        cfg.username!!,
                        cfg.password!!
                    )
                ) { success, statusCode, message ->
                    if (success) {
                        result.success(message)
                    } else {
                        result.error(statusCode.toString(), message, null)
                    }
                }
            }
            "activate" -> {
                // A missing name makes !! throw synchronously, before any coroutine is launched.
                val name = call.argument<String>("name")!!
                mainScope.launch {
                    activateDevice(
                        name, result
                    )
                }
            }
            "create" -> {
                val name = call.argument<String>("name")!!
                val pin = call.argument<String>("pin")!!
                val isOneTime = call.argument<Boolean>("one_time")!!
                val startTime = call.argument<String>("start_time")!!
                val endTime = call.argument<String>("end_time")!!

                // Only the Result is passed on, so sending the reply is left to createPin.
                mainScope.launch { createPin(name, pin, isOneTime, startTime, endTime, result) }
            }
            "search" -> {
                mainScope.launch { searchDevices(result) }
            }
            "unlock" -> {
                val name = call.argument<String>("name")!!
                mainScope.launch {
                    unlockRequest(name, result)
                }
            }
            "remoteUnlock" -> {
                val name = call.argument<String>("name")!!
                mainScope.launch {
                    remoteUnlockRequest(name, result)
                }
            }
            "instructionStatus" -> {
                val id = call.argument<String>("id")!!

                mainScope.launch {
                    withContext(Dispatchers.Main) {
                        // A code of -1 means no callback has arrived yet; any status the callback
                        // stores ends the loop below.
                        var success = false
                        var code = -1
                        var message = ""
                        var data = ""

                        Onindo.device.gateway.instructionStatus(id) { isSuccess, status, m, statusData ->
                            code = status
                            success = isSuccess
                            message = m
                            // When statusData is null, both fields render as the text null, for example
                            // {"code": null, "desc": "null"}.
                            data = "{\"code\": ${statusData?.code}, \"desc\": \"${statusData?.desc}\"}"
                        }
                        // the gateway reports through the callback; wait until a status code arrives
                        while (code == -1) {
                            // Suspends rather than blocks, so other main-thread work keeps
                            // running. With a callback at 450 ms, the checks at 0, 200 and 400 ms
                            // still see -1, and the check at 600 ms exits.
                            delay(200)
                        }

                        // On success, Dart receives the JSON text built in the callback.
                        if (success) result.success(data)
                        else result.error(code.toString(), message, null)
                    }
                }
            }
            "cancel" -> {
                val name = call.argument<String>("name")!!
                val pin = call.argument<String>("pin")!!
                // The standard codec delivers a Dart int as Integer or Long depending on its size,
                // so reading it as Number and calling toInt accepts both; Long values outside the
                // Int range are truncated.
                val id = call.argument<Number>("id")!!.toInt()
                mainScope.launch {
                    cancelPin(name, id, pin, result)
                }
            }
            "reset" -> {
                val name = call.argument<String>("name")!!
                mainScope.launch {
                    resetDevice(name, result)
                }
            }
            "syncLocalTime" -> {
                val name = call.argument<String>("name")!!
                mainScope.launch {
                    syncLocalTimeRequest(name, result)
                }
            }
            "configNetwork" -> {
                val name = call.argument<String>("name")!!
                val ssid = call.argument<String>("ssid")!!
                val password = call.argument<String>("password")!!

                mainScope.launch {
                    withContext(Dispatchers.Main) {
                        var success = false
                        var message = ""
                        var code = -1

                        // Uses the same callback-then-poll pattern as instructionStatus, but
                        // replies with the message text.
                        Onindo.device.gateway.configNetwork(name, ssid, password) { isOk, status, m ->
                            code = status
                            success = isOk
                            message = m
                        }
                        // the gateway reports through the callback; wait until a status code arrives
                        while (code == -1) {
                            delay(200)
                        }

                        if (success) result.success(message)
                        else result.error(code.toString(), message, null)
                    }
                }
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this instance after detach.
        channel.setMethodCallHandler(null)
    }
}
