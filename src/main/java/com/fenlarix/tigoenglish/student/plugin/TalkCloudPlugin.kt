package com.fenlarix.tigoenglish.student.plugin

import android.app.Activity
import com.eduhdsdk.room.RoomClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Channel `talk_cloud_plugin`: `joinRoom {…}` enters a TalkCloud room through RoomClient with the
 * parameters Dart passes. The join's outcome reaches the MeetingNotify registered by MyApplication;
 * the call answers null once the request is handed to RoomClient.
 */
class TalkCloudPlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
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
            "joinRoom" -> {
                val arguments = call.arguments as? Map<*, *>
                if (arguments == null) {
                    result.error("invalid_arguments", "joinRoom needs a map of room parameters", null)
                    return
                }
                val params = HashMap<String, Any?>()
                for ((key, value) in arguments) {
                    params[key.toString()] = value
                }
                RoomClient.getInstance().joinRoom(activity, params)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val CHANNEL = "talk_cloud_plugin"
    }
}
