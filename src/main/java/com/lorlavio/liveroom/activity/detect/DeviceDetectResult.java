package com.lorlavio.liveroom.activity.detect;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.utils.XLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The end of a device check, for both screens: the pass is stored where LiveRoom.alreadyTest and
 * the join path read it (preferences "device_detect", key "device_detect_result"), and the whole
 * report goes to the classroom server.
 */
final class DeviceDetectResult {
    private static final String TAG = "DeviceDetectResult";
    static final String PREFS = "device_detect";
    static final String KEY_RESULT = "device_detect_result";
    private static final String PATH = "/api/v1/non-core/device/detect/result";

    private DeviceDetectResult() {
    }

    /**
     * Stores the pass and uploads the report: the measurements, plus who checked and on what
     * device. The room id (none for a check started on its own) goes in the query too.
     */
    static void finish(Context context, boolean passed, Map<String, Object> report) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_RESULT, passed)
                .apply();

        LiveRoom liveRoom = LiveRoom.getInstance();
        Map<String, Object> body = new HashMap<>(report);
        body.put("result", passed);
        body.put("roomId", liveRoom.getRoomId());
        body.put("userId", liveRoom.getUserId());
        body.put("role", liveRoom.getRole());
        body.put("source", liveRoom.getSource());
        body.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("sdkVersion", AppConfig.SDK_VERSION);
        String url = AppConfig.GATEWAY_HOST + PATH;
        if (liveRoom.getRoomId() != null) {
            url += "?roomId=" + liveRoom.getRoomId();
        }
        RetrofitClient.getInstance().getService(LiveRoomService.class)
                .uploadDeviceDetectResult(url, body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<Void>(PATH) {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<Void> response) {
                        XLogger.d(TAG, "device check result reported: " + passed);
                    }
                });
    }
}
