/*
 * Flutter plugin that forwards Dart's log lines to XLogger, picking the log method by the level
 * argument. Its channel is attached and detached like the other plugins here.
 */
package com.fenlarix.tigoenglish.student.plugin

import com.fenlarix.tigoenglish.student.util.XLogger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Channel `xlog_plugin`: `log {level, tag, message}` writes a line of Dart's to XLogger; level is
 * "d", "i", "w" or "e".
 */
class XLogPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set only while attached to an engine.
     */
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "log" -> {
                // A missing tag or message is logged as an empty string rather than rejected.
                val tag = call.argument<String>("tag") ?: ""
                val message = call.argument<String>("message") ?: ""
                // A missing or unknown level logs nothing and answers invalid_level, with the
                // level given as the error details.
                when (call.argument<String>("level")) {
                    "d" -> XLogger.d(tag, message)
                    "i" -> XLogger.i(tag, message)
                    "w" -> XLogger.w(tag, message)
                    "e" -> XLogger.e(tag, message)
                    else -> {
                        result.error("invalid_level", "level must be d, i, w or e", call.argument<Any>("level"))
                        return
                    }
                }
                // Reached only after a line was handed to XLogger.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL = "xlog_plugin"
    }
}
