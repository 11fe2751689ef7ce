/*
 * Bridges a Flutter method channel named "la_liveroom" to the native live-room SDK on Android.
 * Calls from Dart are routed by method name in onMethodCall to handlers that set debug flags,
 * choose a brand, pick server hosts from a room URL and join a room or start device detection, or
 * launch camera and crop scanning whose answer arrives later through a stored reply. In the other
 * direction, screenshot-upload requests from the SDK are forwarded to Dart over the same channel,
 * and each failure is turned into a failure map. The activity, context, launchers and pending
 * reply are static, so the separate handler instance made in onAttachedToEngine shares them with
 * the instance that receives activity callbacks; handlers that need an activity return early until
 * onAttachedToActivity has run.
 */
package com.renroren.la_liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorlavio.android.flat.camera.CameraActivity;
import com.lorlavio.android.flat.crop.CropActivity;
import com.lorlavio.android.flat.crop.CropArgument;
import com.lorlavio.android.flat.crop.CroppedResult;
import com.lorlavio.liveroom.ClassroomScreenshotUploadHandler;
import com.lorlavio.liveroom.Cmd9SignalDebugSettings;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.DomainUtils;
import com.lorlavio.liveroom.service.ApiServiceHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

public class LaLiveroomPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Error code placed in the failure map that sendUploadFailure hands back to the SDK.
     */
    private static final String ERROR_BRIDGE = "BRIDGE_ERROR";
    /**
     * Dart-side method name invoked once per screenshot upload request.
     */
    private static final String METHOD_UPLOAD_CLASSROOM_SCREENSHOT = "uploadClassroomScreenshot";

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    static String TAG = "LaLiveroomPlugin";
    /**
     * Set only on the instance Flutter attaches to the engine; onDetachedFromEngine clears it,
     * after which screenshot uploads are answered with the bridge failure.
     */
    private MethodChannel channel;
    /**
     * Substrings of a room URL that select the first or second host entries; a URL matching
     * neither falls through to the third entries.
     */
    static final String TESTB_CLASSROOM_PREFIX = "testb-classroom.";
    static final String TESTD_CLASSROOM_PREFIX = "testd-classroom.";
    /**
     * Index 0, 1 and 2 correspond to the testb, testd and production environments; dataHosts and
     * gatewayHosts use the same order, so the three arrays must stay aligned.
     */
    String[] apiHosts = new String[]{
            "https://testb-classroom.edu-platform.example",
            "https://testd-classroom.edu-platform.example",
            "https://classroom.edu-platform.example"
    };
    String[] dataHosts = new String[]{
            "https://testb-datatransfer.edu-platform.example",
            "https://testd-datatransfer.edu-platform.example",
            "https://datatransfer.edu-platform.example"
    };

    String[] gatewayHosts = new String[]{
            "https://testb-classroom-gateway.edu-platform.example",
            "https://testd-classroom-gateway.edu-platform.example",
            "https://classroom-gateway.edu-platform.example"
    };
    public static Activity mActivity;
    public static Context mContext;
    /**
     * Reply for the latest scanWithConfiguration call; the crop callback answers through it, so a
     * newer scan request replaces an older pending one.
     */
    static MethodChannel.Result methodResult;
    /**
     * Held in a field so the same object is passed to both setClassroomScreenshotUploadHandler and
     * clearClassroomScreenshotUploadHandler.
     */
    private final ClassroomScreenshotUploadHandler classroomScreenshotUploadHandler =
            this::dispatchClassroomScreenshotUpload;

    // 文档扫描
    public static ActivityResultLauncher cameraActivityResultLauncher;
    /**
     * Created in onAttachedToActivity and nulled in onDetachedFromActivity; scanWithConfiguration
     * launches them only after checking mActivity.
     */
    public static ActivityResultLauncher cropActivityResultLauncher;

    /**
     * Shared by both launchers. Replies to Dart with a map whose "scans" entry is a one-element
     * list holding {"enhancedUrl": ...}, through the stored methodResult; if none is stored the
     * result is only logged.
     */
    static ActivityResultCallback callback = new ActivityResultCallback<CroppedResult>() {
        @Override
        public void onActivityResult(CroppedResult result) {
            Log.e(TAG, "onActivityResultCrop: " + result);
            Map reply = new HashMap();
            Map scan = new HashMap();
            scan.put("enhancedUrl", result.getEnhancedUrl());
            reply.put("scans", Collections.singletonList(scan));
            if (methodResult != null) {
                methodResult.success(reply);
            }
        }
    };

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Application context kept static so the handler instance created below can read it for
        // the debug-overlay settings.
        mContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "la_liveroom");
        // A fresh instance handles Dart calls; it reaches shared state only through the static
        // fields, while this instance keeps the channel used for screenshot uploads.
        channel.setMethodCallHandler(new LaLiveroomPlugin());
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Requires a Boolean "enabled" argument and an engine context; if either is missing the
        // reply is an error rather than a default.
        if (call.method.equals("setCmd9SignalDebugOverlayEnabled")) {
            Boolean enabled = call.argument("enabled");
            Context context = mContext;
            if (context == null || enabled == null) {
                result.error("invalid_cmd9_debug_setting", "Missing context or enabled value", null);
                return;
            }
            Cmd9SignalDebugSettings.setEnabled(context, enabled);
            result.success(null);
            return;
        }
        if (call.method.equals("isCmd9SignalDebugOverlayEnabled")) {
            Context context = mContext;
            // With no context yet, reports the overlay as disabled instead of replying with an
            // error.
            if (context == null) {
                result.success(false);
                return;
            }
            result.success(Cmd9SignalDebugSettings.isEnabled(context));
            return;
        }
        if (call.method.equals("setBrand")) {
            setBrand(call, result);
            return;
        }
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
            return;
        }

        if (call.method.equals("toLogin")) {
            // Without an attached activity nothing is sent back to Dart; with one, LoginActivity
            // is started in a new task.
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                result.success(null);
            }
            return;
        } else if (call.method.equals("scanWithConfiguration")) {
            scanWithConfiguration(call, result);
            return;
        }
        if (call.method.equals("enterClassRoom")) {
            enterClassRoom(call, result);
            return;
        }
        if (call.method.equals("startDeviceDetect")) {
            startDeviceDetect(call, result);
            return;
        }
        if (call.method.equals("alreadyTest")) {
            alreadyTest(call, result);
            return;
        }

        // Reached by any method name not matched above.
        result.notImplemented();
    }

    /**
     * Forwards a screenshot-upload payload from the SDK to Dart and relays Dart's answer to
     * callback. A Map reply is copied into a new HashMap and passed on; a missing channel, a
     * non-Map reply, a Dart error, an unimplemented method or a thrown exception each produce the
     * failure map from sendUploadFailure, carrying the same requestId.
     */
    private void dispatchClassroomScreenshotUpload(Map<String, Object> payload, ClassroomScreenshotUploadHandler.Callback callback) {
        String requestId = stringValue(payload.get("requestId"));
        // Read once so the null check and the invoke use the same reference even if
        // onDetachedFromEngine clears the field meanwhile.
        MethodChannel currentChannel = channel;
        if (currentChannel == null) {
            Log.w(TAG, "[ClassroomScreenshot][LRSDK-Android] MethodChannel 不可用 requestId=" + requestId);
            sendUploadFailure(callback, requestId);
            return;
        }
        try {
            // The reply arrives asynchronously in the Result below, not as a return value of
            // invokeMethod.
            currentChannel.invokeMethod(METHOD_UPLOAD_CLASSROOM_SCREENSHOT, payload, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    if (result instanceof Map) {
                        callback.onResult(new HashMap<>((Map) result));
                        return;
                    }
                    Log.w(TAG, "[ClassroomScreenshot][LRSDK-Android] Dart 返回类型无效 requestId=" + requestId);
                    sendUploadFailure(callback, requestId);
                }

                @Override
                public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                    Log.w(TAG, "[ClassroomScreenshot][LRSDK-Android] Dart 调用失败 requestId=" + requestId + ", code=" + errorCode);
                    sendUploadFailure(callback, requestId);
                }

                @Override
                public void notImplemented() {
                    Log.w(TAG, "[ClassroomScreenshot][LRSDK-Android] Dart 未实现上传方法 requestId=" + requestId);
                    sendUploadFailure(callback, requestId);
                }
            });
        } catch (Throwable error) {
            Log.e(TAG, "[ClassroomScreenshot][LRSDK-Android] 调用 Dart 发生异常 requestId=" + requestId, error);
            sendUploadFailure(callback, requestId);
        }
    }

    /**
     * Builds {"requestId": id, "success": false, "errorCode": "BRIDGE_ERROR"}; for example, a
     * request "r1" whose Dart call errors is answered with requestId "r1" and success false.
     */
    private void sendUploadFailure(ClassroomScreenshotUploadHandler.Callback callback, String requestId) {
        Map<String, Object> failure = new HashMap<>();
        failure.put("requestId", requestId);
        failure.put("success", false);
        failure.put("errorCode", ERROR_BRIDGE);
        Log.w(TAG, "[ClassroomScreenshot][LRSDK-Android] 向 LR 返回桥接失败 requestId=" + requestId);
        callback.onResult(failure);
    }

    /**
     * Null becomes an empty string and anything else its trimmed text, so " r1 " is logged and
     * returned as "r1".
     */
    private String stringValue(@Nullable Object value) {
        if (value == null) {
            return "";
        }
        return value.toString().trim();
    }

    /**
     * Expects arguments shaped {"brand": {"tag": n}}; each missing or wrongly typed level gets its
     * own message under the code invalid_brand.
     */
    private void setBrand(MethodCall call, MethodChannel.Result result) {
        if (!(call.arguments instanceof Map)) {
            result.error("invalid_brand", "Missing brand arguments", null);
            return;
        }

        Object brandObject = ((Map<?, ?>) call.arguments).get("brand");
        if (!(brandObject instanceof Map)) {
            result.error("invalid_brand", "Missing brand information", null);
            return;
        }

        Object tagObject = ((Map<?, ?>) brandObject).get("tag");
        if (!(tagObject instanceof Number)) {
            result.error("invalid_brand", "Missing brand tag", null);
            return;
        }

        // A fractional number is truncated, so a tag of 1.9 selects case 1.
        int tag = ((Number) tagObject).intValue();
        LiveRoomBrand brand;
        switch (tag) {
            case 0:
                brand = LiveRoomBrand.LORLAVIO;
                break;
            case 1:
                brand = LiveRoomBrand.ACE_ACADEMY;
                break;
            case 2:
                brand = LiveRoomBrand.PANDA_ENGLISH;
                break;
            // The unsupported tag value is returned as the error details.
            default:
                result.error("invalid_brand", "Unsupported brand tag", tag);
                return;
        }

        LiveRoom.getInstance().setBrand(brand);
        result.success(null);
    }

    private void alreadyTest(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // No reply is sent while no activity is attached.
        if (mActivity == null) return;
        boolean passed = LiveRoom.getInstance().alreadyTest(mActivity);
        Map<String, Object> map = new HashMap<>();
        map.put("result", passed);
        result.success(map);
    }

    private void scanWithConfiguration(@NonNull MethodCall call, @NonNull MethodChannel.Result methodResult) {
        // Stored statically because the answer comes later from the crop callback, not from this
        // method.
        LaLiveroomPlugin.methodResult = methodResult;
        if (mActivity == null) return;
        Map map = (Map) call.arguments;
        String source = (String) map.get("source");
        // "image" crops the existing image at sourceImageUrl; any other source, including a
        // missing one, opens the camera.
        if ("image".equals(source)) {
            String sourceImageUrl = (String) map.get("sourceImageUrl");
            cropActivityResultLauncher.launch(new CropArgument(sourceImageUrl, true));
        } else {
            cameraActivityResultLauncher.launch(Unit.INSTANCE);
        }
    }

    /**
     * Selects server hosts from roomUrl, configures ApiServiceHelper, then builds a join config
     * from the arguments and calls joinRoom. A successful join sends no reply from here; only a
     * failure is reported, with the SDK's message used as the error code.
     */
    private void enterClassRoom(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (mActivity == null) return;
        Map map = (Map) call.arguments;
        String roomUrl = (String) map.get("roomUrl");

        String domain = ApiServiceHelper.extractDomainSuffix(roomUrl);
        // These two hosts set only API_HOST; DATA_HOST, GATEWAY_HOST and ENV keep whatever values
        // an earlier call left.
        if (roomUrl.contains("test234-classroom.edu-portal.example")) {
            AppConfig.API_HOST = "https://test234-classroom.edu-portal.example";
        } else if (roomUrl.contains("test236-classroom.edu-portal.example")) {
            AppConfig.API_HOST = "https://test236-classroom.edu-portal.example";
        } else if(roomUrl.contains(TESTB_CLASSROOM_PREFIX)){
            AppConfig.API_HOST = apiHosts[0];
            AppConfig.DATA_HOST = dataHosts[0];
            AppConfig.GATEWAY_HOST = gatewayHosts[0];
            AppConfig.ENV = "dev";
        } else if (roomUrl.contains(TESTD_CLASSROOM_PREFIX)) {
            AppConfig.API_HOST = apiHosts[1];
            AppConfig.DATA_HOST = dataHosts[1];
            AppConfig.GATEWAY_HOST = gatewayHosts[1];
            AppConfig.ENV = "dev";
        } else {
            AppConfig.API_HOST = apiHosts[2];
            AppConfig.DATA_HOST = dataHosts[2];
            AppConfig.GATEWAY_HOST = gatewayHosts[2];
            AppConfig.ENV = "prod";
        }
        // All three hosts are rewritten with the suffix taken from roomUrl before
        // ApiServiceHelper.setup reads DATA_HOST, so this order matters.
        AppConfig.API_HOST = DomainUtils.replaceDomainInUrl(AppConfig.API_HOST, domain);
        AppConfig.DATA_HOST = DomainUtils.replaceDomainInUrl(AppConfig.DATA_HOST, domain);
        AppConfig.GATEWAY_HOST = DomainUtils.replaceDomainInUrl(AppConfig.GATEWAY_HOST, domain);
        ApiServiceHelper.setup(mActivity, AppConfig.DATA_HOST, domain);


        String url = roomUrl.replace("https://", "").replaceAll("http://", "");
        String[] split = url.split("/");
        // the password is read from the fifth path segment
        if (split != null && split.length < 5) {
            result.error("invalid_room_url", "Missing password in roomUrl", null);
            return;
        }
        Map config = new HashMap();
        config.put("roomUuid", map.get("roomId"));
        // Role "7" is passed to the SDK as "3"; any other value, including null, passes through
        // unchanged.
        if (map.get("role") != null && map.get("role").toString().equals("7")) {
            config.put("role", "3");
        } else {
            config.put("role", map.get("role"));
        }
        config.put("userUuid", map.get("userId"));
        config.put("userName", map.get("username"));
        Object isTrialClass = map.get("isTrialClass");
        // Optional fields are added only when they have the expected type; a subjectType of 2.0 is
        // stored as 2.
        if (isTrialClass instanceof Boolean) {
            config.put("isTrialClass", isTrialClass);
        }
        Object subjectType = map.get("subjectType");
        if (subjectType instanceof Number) {
            config.put("subjectType", ((Number) subjectType).intValue());
        }
        Map queryParams = StringFlutterUtils.getUrlParamsToMap(StringFlutterUtils.getLinkedParams(url));
        // The "extension" entry is left out when the URL yields no query parameters.
        if (queryParams.size() != 0) {
            config.put("extension", queryParams);
        }
        config.put("password", split[4]);

        LiveRoom.getInstance().joinRoom(mActivity, config, new LiveRoom.CallBack() {
            @Override
            public void success(Map map) {
            }

            @Override
            public void fail(Map map) {
                result.error(String.valueOf(map.get("message")), null, null);
            }
        });
    }

    /**
     * Uses the same host selection as enterClassRoom but without the two API-only special cases,
     * then starts device detection with source fixed at 1 and no room id or password. Success
     * sends no reply; a failure replies with the SDK message as the error code.
     */
    private void startDeviceDetect(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (mActivity == null) {
            return;
        }
        Map map = (Map) call.arguments;
        String roomUrl = (String) map.get("roomUrl");
        String domain = ApiServiceHelper.extractDomainSuffix(roomUrl);
        if (roomUrl.contains(TESTB_CLASSROOM_PREFIX)) {
            AppConfig.API_HOST = apiHosts[0];
            AppConfig.DATA_HOST = dataHosts[0];
            AppConfig.GATEWAY_HOST = gatewayHosts[0];
            AppConfig.ENV = "dev";
        } else if (roomUrl.contains(TESTD_CLASSROOM_PREFIX)) {
            AppConfig.API_HOST = apiHosts[1];
            AppConfig.DATA_HOST = dataHosts[1];
            AppConfig.GATEWAY_HOST = gatewayHosts[1];
            AppConfig.ENV = "dev";
        } else {
            AppConfig.API_HOST = apiHosts[2];
            AppConfig.DATA_HOST = dataHosts[2];
            AppConfig.GATEWAY_HOST = gatewayHosts[2];
            AppConfig.ENV = "prod";
        }
        AppConfig.API_HOST = DomainUtils.replaceDomainInUrl(AppConfig.API_HOST, domain);
        AppConfig.DATA_HOST = DomainUtils.replaceDomainInUrl(AppConfig.DATA_HOST, domain);
        AppConfig.GATEWAY_HOST = DomainUtils.replaceDomainInUrl(AppConfig.GATEWAY_HOST, domain);
        ApiServiceHelper.setup(mActivity, AppConfig.DATA_HOST, domain);


        Map config = new HashMap();
        config.put("role", map.get("role"));
        config.put("userUuid", map.get("userId"));
        config.put("userName", map.get("username"));
        config.put("source", 1);
        LiveRoom.getInstance().startEnterDeviceDetect(mActivity, config, new LiveRoom.CallBack() {
            @Override
            public void success(Map map) {
            }

            @Override
            public void fail(Map map) {
                result.error(String.valueOf(map.get("message")), null, null);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Unregisters the upload handler, then removes the call handler and drops the channel so
        // later uploads take the missing-channel branch.
        LiveRoom.getInstance().clearClassroomScreenshotUploadHandler(classroomScreenshotUploadHandler);
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Registers the upload handler and recreates both launchers for this activity; the casts
        // throw ClassCastException unless the host activity is a ComponentActivity.
        mActivity = activityPluginBinding.getActivity();
        LiveRoom.getInstance().setClassroomScreenshotUploadHandler(classroomScreenshotUploadHandler);
        // 扫描sdk
        cameraActivityResultLauncher = CameraActivity.Companion.create(
                (ComponentActivity) mActivity,
                callback
        );
        cropActivityResultLauncher = CropActivity.Companion.create(
                (ComponentActivity) mActivity,
                callback
        );

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change runs a full detach and then a full attach, so the launchers are
        // rebuilt for the new activity.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Undoes onAttachedToActivity; with mActivity null, calls that need an activity return
        // early until the plugin is reattached.
        LiveRoom.getInstance().clearClassroomScreenshotUploadHandler(classroomScreenshotUploadHandler);
        mActivity = null;
        cameraActivityResultLauncher = null;
        cropActivityResultLauncher = null;
    }
}
