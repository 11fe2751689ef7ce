/*
 * Hosts the Flutter UI: it adds the app's native plugins to the engine and answers one
 * MethodChannel call that runs the room SDK setup held back until privacy consent, replying with
 * whether that setup returned true. XLogger is flushed on pause, stop and destroy. When a
 * permission request returns, a granted camera or microphone is marked on the local room user
 * through TKRoomManager, and then RoomClient is told to finish joining the room.
 */
package com.fenlarix.tigoenglish.student

import android.Manifest
import android.content.pm.PackageManager
import com.eduhdsdk.room.RoomClient
import com.fenlarix.tigoenglish.student.plugin.BackToDesktopPlugin
import com.fenlarix.tigoenglish.student.plugin.DeviceInfoPlugin
import com.fenlarix.tigoenglish.student.plugin.FilePickerPlugin
import com.fenlarix.tigoenglish.student.plugin.PrintImagePlugin
import com.fenlarix.tigoenglish.student.plugin.TalkCloudPlugin
import com.fenlarix.tigoenglish.student.plugin.XLogPlugin
import com.fenlarix.tigoenglish.student.util.XLogger
import com.talkcloud.room.TKRoomManager
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {
    /**
     * The Dart side must open a MethodChannel with exactly this name, or its calls reach no
     * handler.
     */
    private val privacySdkChannelName = "privacy_sdk_init/plugin"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // 注册插件
        flutterEngine.plugins.add(TalkCloudPlugin(this))
        flutterEngine.plugins.add(PrintImagePlugin(this))
        flutterEngine.plugins.add(DeviceInfoPlugin(this))
        flutterEngine.plugins.add(BackToDesktopPlugin(this))
        flutterEngine.plugins.add(FilePickerPlugin())
        
        // 注册 xlog 插件
        flutterEngine.plugins.add(XLogPlugin())

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, privacySdkChannelName)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "initializeTalkRoomSdkAfterPrivacyConsent" -> {
                        // A safe cast: if the application context is not MyApplication,
                        // application is null, null == true is false, and Dart receives false
                        // instead of an exception.
                        val application = applicationContext as? MyApplication
                        result.success(application?.initializeTalkRoomSdkAfterPrivacyConsent() == true)
                    }
                    else -> result.notImplemented()
                }
            }
    }

    /**
     * Flushing here as well as in onStop and onDestroy means XLogger is flushed as soon as the
     * activity leaves the foreground, not only at teardown.
     */
    override fun onPause() {
        super.onPause()
        XLogger.flush()
    }

    override fun onStop() {
        super.onStop()
        XLogger.flush()
    }

    override fun onDestroy() {
        super.onDestroy()
        XLogger.flush()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // result. Only grants set a flag; a denial leaves the flag as it was.
        for (i in permissions.indices) {
            if (permissions[i] == Manifest.permission.CAMERA) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKRoomManager.getInstance().getMySelf().setHasVideo(true)
                }
            } else if (permissions[i] == Manifest.permission.RECORD_AUDIO) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKRoomManager.getInstance().getMySelf().setHasAudio(true)
                }
            }
        }

        // Runs for every request code and whatever the results, so joining goes on even when both
        // permissions are denied.
        RoomClient.getInstance().checkPermissionsFinishJoinRoom(this)
    }
}
