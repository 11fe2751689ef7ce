/*
 * Flutter plugin that answers one method with a map of device facts built fresh on each call. It
 * attaches and detaches its channel like the other plugins here.
 */
package com.fenlarix.tigoenglish.student.plugin

import android.app.Activity
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Channel `device_info_plugin`: `getDeviceInfo` answers a map of the device's Build fields, its
 * Android release and SDK level, and the screen size in pixels.
 */
class DeviceInfoPlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set only while attached to an engine.
     */
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    /**
     * The handler is removed so no calls arrive after detach.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * Any other method name answers notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getDeviceInfo" -> result.success(deviceInfo())
            else -> result.notImplemented()
        }
    }

    /**
     * Build fields are fixed for the process, but the metrics are read from the activity's
     * resources on each call. The screen size can therefore differ between calls when the display
     * configuration changes.
     */
    private fun deviceInfo(): Map<String, Any?> {
        // widthPixels and heightPixels are in pixels; density is pixels per dp, so 2.0 means 2
        // pixels per dp.
        val metrics = activity.resources.displayMetrics
        return mapOf(
            "brand" to Build.BRAND,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "device" to Build.DEVICE,
            "product" to Build.PRODUCT,
            "hardware" to Build.HARDWARE,
            "release" to Build.VERSION.RELEASE,
            "sdkInt" to Build.VERSION.SDK_INT,
            "screenWidth" to metrics.widthPixels,
            "screenHeight" to metrics.heightPixels,
            "density" to metrics.density.toDouble()
        )
    }

    companion object {
        private const val CHANNEL = "device_info_plugin"
    }
}
