/*
 * Keeps one shared set of live-classroom session state: user, room, tokens, role, source, ping
 * data and brand. joinRoom and startEnterDeviceDetect first ask for runtime permissions through
 * PermissionUtils. Once every permission is granted, handleJoinRoom or handleEnterDeviceDetect
 * copies the caller's params into the singleton's fields and registers tracking parameters with
 * DataTracker. The join path then either starts LiveRoomActivity or fetches the detection config,
 * which opens one of two device-detect screens. The caller's activity, params and callback are
 * kept in public fields, so continueJoinRoom can resume the join after detection without the
 * caller passing them again.
 */
package com.lorlavio.liveroom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.activity.detect.DeviceDetectActivity;
import com.lorlavio.liveroom.activity.detect.TXDeviceDetectActivity;
import com.lorlavio.liveroom.activity.main.LiveRoomActivity;
import com.lorlavio.liveroom.bean.NetworkInfo;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPDetectRoomResponse;
import com.lorlavio.liveroom.http.bean.PPEntryRoomResponse;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.fenlarix.component.http.http.RetrofitClient;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Normally reached through getInstance. The constructor is public, though, and each new instance
 * wraps the current RxJava error handler once more.
 */
public class LiveRoom {
    private final String TAG = "LiveRoom";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    volatile static LiveRoom instance = null;
    /**
     * These keys are read from the caller's params and forwarded to DataTracker only when the
     * value has the expected type.
     */
    private static final String PARAM_SUBJECT_TYPE = "subjectType";
    private static final String PARAM_IS_TRIAL_CLASS = "isTrialClass";
    /**
     * Static, so the brand is shared by every LiveRoom instance. It starts as LORLAVIO.
     */
    private static final LiveRoomBrandState sBrandState = new LiveRoomBrandState();
    private String userName;
    private Long userId;
    private LiveRoomService apiService;
    /**
     * Filled from params "clientId", which must already be a Double, or from a positive clientId
     * in the entry response.
     */
    private Double clientId;
    private String roomId;
    private String userToken;
    private String ticketAddress;
    private PPDetectRoomResponse ppDetectRoomResponse;
    private String language = "en-US";
    /**
     * Set only by startDeviceDetect, and only when the detection config reports grayEnable.
     */
    private boolean roomGrayEnable = false;
    /**
     * Parsed from params "role". Role 1 can be sent through device detection in handleJoinRoom,
     * and role 3 skips the camera and microphone request.
     */
    private int role;
    private RoomInfo roomInfo;
    /**
     * handleJoinRoom sets 2 when params has no "source" key; handleEnterDeviceDetect leaves the
     * previous value in that case.
     */
    private int source;
    private NetworkInfo networkInfo;
    /**
     * Raw list that only grows through addCourseIndex; nothing in this class clears it.
     */
    private List courseIndexList = new ArrayList<>();
    /**
     * Starts as a ConcurrentHashMap, but setPingTimeMap stores whatever map it is given.
     */
    private Map<String, Long> pingTimeMap = new ConcurrentHashMap<>();
    private int pingCount;
    private String password;
    private Map extension;
    private boolean studentsInvisible;
    private boolean isDemoteMode;
    /**
     * Held in an AtomicReference so that clearing can be made conditional on which handler is
     * currently set.
     */
    private final AtomicReference<ClassroomScreenshotUploadHandler> classroomScreenshotUploadHandler =
            new AtomicReference<>();

    /**
     * Values placed under the "code" key of callback result maps; this class itself reports only
     * CODE_ERROR_PARAMS and CODE_ERROR_PERMISSION.
     */
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAIL = 200;
    public static final int CODE_ERROR_PARAMS = 100;
    public static final int CODE_ERROR_PERMISSION = 300;

    /**
     * Failure maps built in this class always carry a "message" string and an integer "code".
     */
    public interface CallBack {
        void success(Map<String, Object> result);

        void fail(Map<String, Object> result);
    }

    /**
     * Within this class, entering goes back to false only on the device-detect branch of
     * handleJoinRoom. Once LiveRoomActivity has been started it stays true, so later join calls
     * skip all setup until other code clears this public flag.
     */
    public CallBack callback;
    /**
     * Saved when detection is chosen; startDeviceDetect builds its intents from it and
     * continueJoinRoom reuses it.
     */
    public Activity activity;
    /**
     * The same map object the caller passed in, so entries added to it in handleJoinRoom are
     * visible to the caller too.
     */
    public Map<String, Object> params;
    public boolean entering;
    /**
     * Set true and back to false within one synchronous pass of handleEnterDeviceDetect, before
     * the network request starts.
     */
    public boolean detecting;

    public LiveRoom() {
        initRxJava();
    }

    /**
     * Must run after the fields are filled from params, because it reads userId, role and roomId.
     * A null userId is sent as the string "null".
     */
    private void initDataTrack(Map<String, Object> params) {
        Map commonMap = new HashMap();
        commonMap.put("userId", String.valueOf(userId));
        commonMap.put("role", role);
        if (roomId != null) {
            commonMap.put("roomId", roomId);
        }
        commonMap.put("sdkVersion", AppConfig.SDK_VERSION);
        // Clears the values from the previous session first, so a join whose params lack these
        // keys does not inherit stale tracking values.
        DataTracker.removeParams(PARAM_IS_TRIAL_CLASS, PARAM_SUBJECT_TYPE);
        Object isTrialClass = params.get(PARAM_IS_TRIAL_CLASS);
        if (isTrialClass instanceof Boolean) {
            commonMap.put(PARAM_IS_TRIAL_CLASS, isTrialClass);
        }
        Object subjectType = params.get(PARAM_SUBJECT_TYPE);
        // Any Number is reduced to an int; for example, 3.0 is sent as 3. A string such as "3"
        // fails the check and is dropped.
        if (subjectType instanceof Number) {
            commonMap.put(PARAM_SUBJECT_TYPE, ((Number) subjectType).intValue());
        }

        DataTracker.putParams(commonMap);
        DataTracker.initConfig();
    }

    private void initRxJava() {
        // Keeps the handler that was installed before this one and calls it first, so this class
        // adds logging without replacing earlier error handling.
        Consumer defaultConsumer = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (defaultConsumer != null) {
                defaultConsumer.accept(throwable);
            }
            LogUtils.eTag("RxJava", throwable);
        });
        // Every instance gets its Retrofit service here; startDeviceDetect depends on it.
        apiService = RetrofitClient.getInstance().getService(LiveRoomService.class);
    }

    public static LiveRoom getInstance() {
        if (instance == null) {
            synchronized (LiveRoom.class) {
                if (instance == null) {
                    instance = new LiveRoom();
                }
            }
        }
        return instance;
    }

    /**
     * Writes to the static state, so the new brand is seen through any instance.
     */
    public void setBrand(@NonNull LiveRoomBrand brand) {
        sBrandState.setBrand(brand);
    }

    @NonNull
    public LiveRoomBrand getBrand() {
        return sBrandState.getBrand();
    }

    public void setClassroomScreenshotUploadHandler(ClassroomScreenshotUploadHandler handler) {
        classroomScreenshotUploadHandler.set(handler);
    }

    /**
     * Clears the slot only if it still holds this exact handler, so a caller that was already
     * replaced cannot remove a newer handler.
     */
    public void clearClassroomScreenshotUploadHandler(@Nullable ClassroomScreenshotUploadHandler handler) {
        classroomScreenshotUploadHandler.compareAndSet(handler, null);
    }

    @Nullable
    ClassroomScreenshotUploadHandler getClassroomScreenshotUploadHandler() {
        return classroomScreenshotUploadHandler.get();
    }

    /**
     * joinDirectly is false here, so a role 1 user without a stored detection pass is sent through
     * device detection first.
     */
    public void joinRoom(final Activity context, Map<String, Object> params, CallBack callBack) {
        joinRoom(context, params, callBack, false);
    }

    /**
     * Returns without any callback when context or params is null. An empty map fails with
     * CODE_ERROR_PARAMS, and callBack must be non-null for that call.
     */
    private void handleEnterDeviceDetect(final Activity context, Map<String, Object> params, CallBack callBack) {
        if (context == null || params == null) {
            return;
        }

        Map<String, Object> result = new HashMap<>();

        //判空措施
        if (params.size() == 0) {
            result.put("message", "参数错误");
            result.put("code", CODE_ERROR_PARAMS);
            callBack.fail(result);
            return;
        }

        if (!detecting) {
            detecting = true;
            this.params = params;
            this.callback = callBack;

            //参数校验措施
            if (this.params.containsKey("roomUuid")) {
                setRoomId((String) this.params.get("roomUuid"));
            }
            if (this.params.containsKey("userUuid")) {
                // Goes through toString, so both "123" and 123 are accepted. The value must render
                // as a plain integer, or Long.valueOf throws NumberFormatException.
                getInstance().setUserId(Long.valueOf(this.params.get("userUuid").toString()));
            }
            if (this.params.containsKey("userName")) {
                getInstance().setUserName((String) this.params.get("userName"));
            }
            if (this.params.containsKey("role")) {
                // Accepts "1" or the Integer 1. A Double such as 1.0 renders as "1.0", and
                // parseInt throws on it.
                getInstance().setRole(Integer.parseInt(this.params.get("role").toString()));
            }
            if (params.containsKey("source")) {
                // The value must be a boxed Integer; any other type fails the cast.
                getInstance().setSource((int) params.get("source"));
            }
            initDataTrack(params);
            // Must be stored before startDeviceDetect, which builds its intents from
            // this.activity.
            this.activity = context;
            detecting = false;
            startDeviceDetect();
        }
    }

    /**
     * Requests only camera and microphone, and for role 3 the list is empty. Unlike joinRoom, this
     * path never asks for storage or media permissions.
     */
    public void startEnterDeviceDetect(
            final Activity context,
            Map<String, Object> params,
            CallBack callBack) {
        List<String> permission = new ArrayList<>();
        // Role 3, as a String or a number, skips the camera and microphone request.
        if (!Objects.equals(String.valueOf(params.get("role")), String.valueOf(3))) {
            permission.add(Manifest.permission.CAMERA);
            permission.add(Manifest.permission.RECORD_AUDIO);
        }

        PermissionUtils.permission(permission.toArray(new String[0])).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                // Proceeds only when every requested permission is granted. A partial grant goes
                // to onDenied, which shows the dialog instead.
                if (granted.containsAll(permission)) {
                    handleEnterDeviceDetect(context, params, callBack);
                }
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                Set<String> denieds = new HashSet<>();
                denieds.addAll(denied);
                denieds.addAll(deniedForever);
                // The fail callback is sent only from the positive button, after the app settings
                // screen is opened. A caller whose user never taps it gets no callback.
                if (!denieds.isEmpty()) {
                    new AlertDialog.Builder(context).
                            setTitle(R.string.tips)
                            .setMessage("系统要求允许使用相机、麦克风权限，否则将无法使用直播课功能")
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                dialog.dismiss();
                                AppUtils.launchAppDetailsSettings(AppUtils.getAppPackageName());

                                if (callBack != null) {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("message", "未授权使用相机、麦克风权限");
                                    result.put("code", CODE_ERROR_PERMISSION);
                                    callBack.fail(result);
                                }

                            }).create()
                            .show();
                }
            }
        }).
                request();
    }

    public void joinRoom(final Activity context, Map<String, Object> params, CallBack callBack, boolean joinDirectly) {
        List<String> permission = new ArrayList<>();
        if (!Objects.equals(String.valueOf(params.get("role")), String.valueOf(3))) {
            permission.add(Manifest.permission.CAMERA);
            permission.add(Manifest.permission.RECORD_AUDIO);
        }

        // On API 33 and above, READ_MEDIA_AUDIO is requested; below that, external storage read
        // and write are requested. These are asked for even for role 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission.add(Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        PermissionUtils.permission(permission.toArray(new String[0])).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                if (granted.containsAll(permission)) {
                    handleJoinRoom(context, params, callBack, joinDirectly);
                }
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                Set<String> denieds = new HashSet<>();
                denieds.addAll(denied);
                denieds.addAll(deniedForever);
                if (!denieds.isEmpty()) {
                    new AlertDialog.Builder(context).
                            setTitle(R.string.tips)
                            .setMessage(R.string.permission_required_message)
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                dialog.dismiss();
                                AppUtils.launchAppDetailsSettings(AppUtils.getAppPackageName());

                                if (callBack != null) {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("message", context.getString(R.string.permission_denied_message));
                                    result.put("code", CODE_ERROR_PERMISSION);
                                    callBack.fail(result);
                                }

                            }).create()
                            .show();
                }
            }
        }).
                request();
    }

    /**
     * Needs userId to be set, because toString is called on it, and needs activity to be set.
     * Every outcome opens a detection screen: gray-enabled configs go to TXDeviceDetectActivity,
     * other successes and all failures go to DeviceDetectActivity.
     */
    private void startDeviceDetect() {
        Long userId = getInstance().getUserId();
        apiService.getRoomDetectionConfig(
                AppConfig.GATEWAY_HOST + "/api/v1/non-core/ai/detection/config",
                userId.toString(),
                getInstance().getRole(),
                getInstance().getRoomId(),
                com.lorlavio.liveroom.utils.AppUtils.getDeviceId(activity),
                getInstance().getSource()).
                compose(RetrofitClient.getInstance().scheduleThread()).
                subscribe(new PPHttpObserver<PPDetectRoomResponse>("/api/v1/non-core/ai/detection/config") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPDetectRoomResponse> response) {
                        LogUtils.i(TAG, response.toString());
                        PPDetectRoomResponse detectRoomResponse = response.getData();
                        if (detectRoomResponse.grayEnable) {
                            setRoomGrayEnable(detectRoomResponse.grayEnable);
                            Intent intent = new Intent(LiveRoom.this.activity, TXDeviceDetectActivity.class);
                            // The detection response travels as an intent extra, so
                            // PPDetectRoomResponse must be storable in an Intent.
                            intent.putExtra("detect_ai_room_info", detectRoomResponse);
                            LiveRoom.this.activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(LiveRoom.this.activity, DeviceDetectActivity.class);
                            LiveRoom.this.activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPDetectRoomResponse> response) {
                        LogUtils.e(TAG, response.toString());
                        Intent intent = new Intent(LiveRoom.this.activity, DeviceDetectActivity.class);
                        LiveRoom.this.activity.startActivity(intent);
                    }
                });
    }

    /**
     * Reuses the activity, params and callback saved by an earlier handleJoinRoom. joinDirectly is
     * true, so a role 1 user goes straight to LiveRoomActivity. If nothing was saved, the null
     * check in handleJoinRoom makes this return silently.
     */
    public void continueJoinRoom() {
        handleJoinRoom(activity, params, callback, true);
    }

    /**
     * Copies params into the singleton, registers tracking, then either routes a role 1 user to
     * device detection or starts LiveRoomActivity. Null context or params returns without a
     * callback.
     */
    private void handleJoinRoom(final Activity context, Map<String, Object> params,
                                CallBack callBack, boolean joinDirectly) {

        if (context == null || params == null) {
            return;
        }

        Map<String, Object> result = new HashMap<>();

        //判空措施
        if (params.size() == 0) {
            result.put("message", "参数错误");
            result.put("code", CODE_ERROR_PARAMS);
            callBack.fail(result);
            return;
        }


        // Guards against setup running twice. The detection branch resets it so that
        // continueJoinRoom can pass this check again.
        if (!entering) {
            entering = true;

            this.params = params;
            this.callback = callBack;

            //参数校验措施
            if (this.params.containsKey("roomUuid")) {
                setRoomId((String) this.params.get("roomUuid"));
            }

            if (this.params.containsKey("userUuid")) {
                getInstance().setUserId(Long.valueOf(this.params.get("userUuid").toString()));
            }

            if (this.params.containsKey("userName")) {
                getInstance().setUserName((String) this.params.get("userName"));
            }

            if (this.params.containsKey("role")) {
                getInstance().setRole(Integer.parseInt(this.params.get("role").toString()));
            }

            if (this.params.containsKey("userName")) {
                getInstance().setUserName((String) this.params.get("userName"));
            }
            // The cast needs a boxed Integer; when the key is missing, source becomes 2.
            if (params.containsKey("source")) {
                getInstance().setSource((int) params.get("source"));
            } else {
                getInstance().setSource(2);
            }

            if (params.containsKey("password")) {
                getInstance().setPassword((String) params.get("password"));
            }

            if (params.containsKey("extension")) {
                getInstance().setExtension((Map) params.get("extension"));
            }

            initDataTrack(params);

            // alreadyTest reads the same file and key. This class only reads the stored pass flag
            // and never writes it.
            SharedPreferences sp = context.getSharedPreferences("device_detect", Activity.MODE_PRIVATE);
            // Detection is chosen only when all three hold, for example role 1, joinDirectly false
            // and no stored pass. Role 2, a stored pass, or a call from continueJoinRoom goes
            // straight to the classroom.
            if (role == 1 && !joinDirectly && !sp.getBoolean("device_detect_result", false)) {

                this.activity = context;
                entering = false;
                startDeviceDetect();
            } else {
                // The Intent carries no extras. These values are added to the shared params map,
                // which is also held in this.params, so they reach the classroom through that map.
                params.put("serviceVersion", "4");
                params.put("supportTools", new int[]{2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
                Intent intent = new Intent(context, LiveRoomActivity.class);
                context.startActivity(intent);
            }
        }
    }

    //用于检测当前设置是否有通过设备测试
    public boolean alreadyTest(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("device_detect", Activity.MODE_PRIVATE);
        return sp.getBoolean("device_detect_result", false);
    }

    /**
     * Absent keys leave fields unchanged. Present values must already have the cast types: String
     * for the ids and tokens, Double for clientId.
     */
    public void initData(Map<String, Object> params) {
        if (params.containsKey("roomId")) {
            setRoomId((String) params.get("roomId"));
        }
        if (params.containsKey("clientId")) {
            setClientId((Double) params.get("clientId"));
        }
        if (params.containsKey("ticketAddress")) {
            setTicketAddress((String) params.get("ticketAddress"));
        }
        if (params.containsKey("userToken")) {
            setUserToken((String) params.get("userToken"));
        }
    }

    /**
     * Only non-empty strings and a positive clientId overwrite fields. For example, clientId 0
     * keeps the earlier value. The strings must be non-null, because length() is called on them.
     */
    public void initDataWithEntryResponse(PPEntryRoomResponse entryRoomResponse) {
        if (entryRoomResponse.roomId.length() > 0) {
            setRoomId(entryRoomResponse.roomId);
        }
        if (entryRoomResponse.clientId > 0) {
            setClientId(entryRoomResponse.clientId);
        }
        if (entryRoomResponse.ticketAddress.length() > 0) {
            setTicketAddress(entryRoomResponse.ticketAddress);
        }
        if (entryRoomResponse.userToken.length() > 0) {
            setUserToken(entryRoomResponse.userToken);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getTicketAddress() {
        return ticketAddress;
    }

    public void setTicketAddress(String ticketAddress) {
        this.ticketAddress = ticketAddress;
    }

    public Double getClientId() {
        return clientId;
    }

    public void setClientId(Double clientId) {
        this.clientId = clientId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public PPDetectRoomResponse getPpDetectRoomResponse() {
        return ppDetectRoomResponse;
    }

    public void setPpDetectRoomResponse(PPDetectRoomResponse ppDetectRoomResponse) {
        this.ppDetectRoomResponse = ppDetectRoomResponse;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRoomGrayEnable(boolean roomGrayEnable) {
        this.roomGrayEnable = roomGrayEnable;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the live map itself, so callers' changes go directly into the shared state.
     */
    public Map<String, Long> getPingTimeMap() {
        return pingTimeMap;
    }

    public void setPingTimeMap(Map<String, Long> pingTimeMap) {
        this.pingTimeMap = pingTimeMap;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Map getExtension() {
        return extension;
    }

    public void setExtension(Map extension) {
        this.extension = extension;
    }

    /**
     * Returns the live list, so callers see and can change the indices added by addCourseIndex.
     */
    public List getCourseIndexList() {
        return courseIndexList;
    }

    public void addCourseIndex(Long index) {
        this.courseIndexList.add(index);
    }


    public boolean isStudentsInvisible() {
        return studentsInvisible;
    }

    public void setStudentsInvisible(boolean studentsInvisible) {
        this.studentsInvisible = studentsInvisible;
    }

    public boolean isDemoteMode() {
        return this.isDemoteMode;
    }

    public void setDemoteMode(boolean isDemoteMode) {
        this.isDemoteMode = isDemoteMode;
    }
}
