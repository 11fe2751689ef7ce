/*
 * Flutter plugin bound to the Activity passed in when it was built. It registers itself as the
 * channel's handler on attach and removes itself on detach.
 */
package com.fenlarix.tigoenglish.student.plugin

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Channel `back_to_desktop_plugin`: `backToDesktop` sends the app's task to the back (the user sees
 * the desktop) and answers whether it moved.
 */
class BackToDesktopPlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set only while attached to an engine.
     */
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler first stops calls arriving for a plugin that is going away.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * moveTaskToBack(true) moves the task even when this activity is not its root, and its boolean
     * is the answer. Any other method name answers notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "backToDesktop" -> result.success(activity.moveTaskToBack(true))
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL = "back_to_desktop_plugin"
    }
}
