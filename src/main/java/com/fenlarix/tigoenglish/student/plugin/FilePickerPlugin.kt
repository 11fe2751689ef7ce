/*
 * Flutter plugin for picking a file: the engine attachment gives it its channel, and the activity
 * attachment lets it start the picker and receive the outcome. A pick stores its Result in
 * pendingResult, which allows only one pick at a time. onActivityResult takes that Result out and
 * answers with the path of a cache copy, null on cancel, or an error if copying fails.
 */
package com.fenlarix.tigoenglish.student.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Channel `file_picker_plugin`: `pickFile {mimeType?}` lets the user pick a file in another app
 * (ACTION_GET_CONTENT, any type unless mimeType is given), copies it into the cache dir and answers
 * the copy's path, or null when the pick was cancelled.
 */
class FilePickerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {
    /**
     * Set only while attached to an engine.
     */
    private var channel: MethodChannel? = null
    /**
     * Set only while attached to an activity; pickFile and the copy helpers read the activity from
     * it.
     */
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Result of the pick in flight; while it is set, a second pickFile is refused.
     */
    private var pendingResult: MethodChannel.Result? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        // Registering here is what routes the picker's outcome to onActivityResult.
        binding.addActivityResultListener(this)
    }

    /**
     * pendingResult is not cleared across a configuration change, so a pick started before a
     * rotation still gets its answer after reattaching.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        // Unregisters before dropping the binding, so this plugin receives no results while
        // detached.
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "pickFile" -> pickFile(call, result)
            else -> result.notImplemented()
        }
    }

    /**
     * Answers an error without starting anything when there is no activity or a pick is already
     * waiting.
     */
    private fun pickFile(call: MethodCall, result: MethodChannel.Result) {
        val activity = activityBinding?.activity
        if (activity == null) {
            result.error("no_activity", "File picking needs an activity", null)
            return
        }
        if (pendingResult != null) {
            result.error("already_active", "A file pick is already in progress", null)
            return
        }
        // Stored before the picker starts, so the outcome always finds it.
        pendingResult = result
        // CATEGORY_OPENABLE asks only for content that can be opened as a stream, which the copy
        // needs. A missing mimeType means any type.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(call.argument<String>("mimeType") ?: "*/*")
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Results with other request codes are left to other listeners by returning false.
        if (requestCode != REQUEST_CODE_PICK_FILE) return false
        // A result with this code but no waiting pick is still claimed, and nothing is answered.
        val result = pendingResult ?: return true
        pendingResult = null
        val uri = data?.data
        // A cancelled pick, or one without a URI, answers null rather than an error.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            result.success(null)
            return true
        }
        try {
            result.success(copyToCache(uri).absolutePath)
        } catch (e: IOException) {
            // Puts the URI in the error details, so Dart can tell which pick failed to copy.
            result.error("copy_failed", e.message, uri.toString())
        }
        return true
    }

    /** Copies the picked content into <cacheDir>/file_picker/, under its display name. */
    private fun copyToCache(uri: Uri): File {
        val context = activityBinding!!.activity
        val dir = File(context.cacheDir, "file_picker")
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create $dir")
        // Copies are named by display name, so picking two files with the same name overwrites the
        // first copy.
        val target = File(dir, displayName(uri))
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        // Both streams are closed, even when the copy throws.
        input.use { source -> FileOutputStream(target).use { source.copyTo(it) } }
        return target
    }

    /**
     * Uses the provider's display name if it has one, else the URI's last path segment, else
     * "picked_file". File(...).name keeps only the last part, so "a/b.pdf" becomes "b.pdf" and the
     * copy stays inside file_picker.
     */
    private fun displayName(uri: Uri): String {
        activityBinding!!.activity.contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val name = cursor.getString(0)
                    if (!name.isNullOrEmpty()) return File(name).name
                }
            }
        return uri.lastPathSegment?.let { File(it).name }?.takeIf { it.isNotEmpty() } ?: "picked_file"
    }

    companion object {
        private const val CHANNEL = "file_picker_plugin"
        /**
         * Request code that marks this plugin's picker results in onActivityResult.
         */
        private const val REQUEST_CODE_PICK_FILE = 0x7F11
    }
}
