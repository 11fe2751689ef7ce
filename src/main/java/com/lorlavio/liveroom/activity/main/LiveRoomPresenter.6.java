package com.lorlavio.liveroom.activity.main;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.LiveProviderFactory;
import com.lorlavio.android.livestream.config.InitializeOptions;
import com.lorlavio.android.livestream.config.JoinOptions;
import com.lorlavio.android.livestream.config.OptionMethod;
import com.lorlavio.android.livestream.provider.ILiveProvider;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.entity.PlatformPoint;
import com.lorlavio.liveroom.socket.receive.CmdMessage17Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.VideoViewContext;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import okhttp3.ResponseBody;

public class LiveRoomPresenter extends BasePresenter
    implements LiveRoomContract.Presenter, ILiveProviderContext {

    private final LiveRoomContract.View mView;
    private final Map<Integer, View> remoteViews;
    final LiveRoomService   liveRoomService;
    // 所有成员的信息 key：userId v：VideoUser
    private final Map<Long, VideoUser>  allUserMap;
    // key：uuid v：userId
    private final Map<Integer, Long> uuidUserIdMap;
    public InitProcessor                initProcessor;
    LiveProviderDelegate                liveProvider;
    private View                        mLocalView;
    private Integer agoraChannelProfile;

    public void downLoadFromUrl(Courseware cocosCourseware, CmdMessage9Content content, String filePath) {

        DataTracker.log("COURSEWARE_COCOS_PRELOAD");

        String url = cocosCourseware.getOriginUrl();
        // One map is shared by every callback. "duration" and "reason" are put into it just before
        // each OK/FAIL log.
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);

        // elapsedRealtime is monotonic. The logged duration runs from before the request, so it
        // covers download, write and unzip.
        long start = SystemClock.elapsedRealtime();
        liveRoomService.downLoadFromUrl(false, url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {
                    if (liveRoomIsAlive()) {
                        mView.showLoading(true, "当前课件下载中...");
                    }
                }

                @Override
                public void onNext(ResponseBody body) {
                    if (liveRoomIsAlive()) {
                        mView.showLoading(true, "下载完成...");
                    }

                    Observable.<String>create(emitter -> {
                        // The zip is written with append set to true. The progress callback runs
                        // on the io thread, so the loading UI is posted to the main thread. The
                        // single "已完成" emission happens only when progress reaches 1 while the
                        // room is alive; otherwise no unzip follows.
                        FileIOUtils.writeFileFromIS(filePath + ".zip", body.byteStream(), true, progress -> {
                            if (progress == 1 && liveRoomIsAlive()) {
                                mView.getActivity().runOnUiThread(() -> mView.showLoading(false, ""));
                                emitter.onNext("已完成");
                            }
                        });

                    }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>(){
                            @Override
                            public void onSubscribe(Disposable d) { }

                            @Override
                            public void onNext(String s) {
                                if (liveRoomIsAlive()) {
                                    mView.showLoading(true, "当前课件解压中...");
                                    try {
                                        // The zip is extracted only after checkZipEntries returns.
                                        // Any IOException from the check or from extraction skips
                                        // the delete below, so the zip is left on disk.
                                        checkZipEntries(filePath + ".zip", filePath);
                                        ZipUtils.unzipFile(filePath + ".zip", filePath);
                                        if (FileUtils.isFileExists(filePath + ".zip")) {
                                            FileUtils.delete(filePath + ".zip");
                                        }
                                        if (liveRoomIsAlive()) {
                                            mView.showLoading(true, "文件解压成功");
                                            mView.loadLocalCocos(true, cocosCourseware, content, filePath);
                                            mView.showLoading(false, "");
                                        }

                                        // Timing and the OK event are logged even when the room is
                                        // no longer alive; only the view calls are guarded.
                                        map.put("duration", SystemClock.elapsedRealtime() - start);

                                        DataTracker.log("COURSEWARE_COCOS_PRELOAD_OK", null, map);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (liveRoomIsAlive()) {
                                            mView.showLoading(false, "");
                                            mView.loadLocalCocos(false, cocosCourseware, content, filePath);
                                        }

                                        map.put("duration", SystemClock.elapsedRealtime() - start);
                                        map.put("reason", e.getLocalizedMessage());

                                        DataTracker.log("COURSEWARE_COCOS_PRELOAD_FAIL", null, map);
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (liveRoomIsAlive()) {
                                    mView.showLoading(false, "");
                                    mView.loadLocalCocos(false, cocosCourseware, content, filePath);
                                }

                                map.put("duration", SystemClock.elapsedRealtime() - start);
                                map.put("reason", e.getLocalizedMessage());

                                DataTracker.log("COURSEWARE_COCOS_PRELOAD_FAIL", null, map);
                            }

                            @Override
                            public void onComplete() {
                                if (liveRoomIsAlive()) {
                                    mView.showLoading(false, "");
                                }
                            }
                        });
                }

                @Override
                public void onError(Throwable e) {
                    if (liveRoomIsAlive()) {
                        LogUtils.e("文件下载失败 url=" + url + "  " + "error=" + e);
                        ToastUtils.showShort("文件下载失败");
                        mView.showLoading(false, "");
                        mView.loadLocalCocos(false, cocosCourseware, content, filePath);
                    }

                    map.put("duration", SystemClock.elapsedRealtime() - start);
                    map.put("reason", e.getLocalizedMessage());

                    DataTracker.log("COURSEWARE_COCOS_PRELOAD_FAIL", null, map);
                }

                @Override
                public void onComplete() {
                    if (liveRoomIsAlive()) {
                        mView.showLoading(false, "");
                    }
                }
            });
    }

    /**
     * Checks every entry before anything is extracted. An entry whose canonical path falls outside
     * destPath throws IOException on the first offender, and the caller then takes the
     * preload-fail path. It must run before unzipFile so no file is written outside the target.
     */
    private static void checkZipEntries(String zipPath, String destPath) throws IOException {
        String base = new File(destPath).getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The separator is appended to both sides so a sibling directory cannot pass the
                // prefix test. With destPath "/data/c", an entry "../cx/a" resolves to
                // "/data/cx/a/", which does not start with "/data/c/". Without the separator it
                // would match "/data/c". An entry that resolves to destPath itself passes.
                String target = new File(destPath, name).getCanonicalPath() + File.separator;
                if (!target.startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        }
    }

    private LiveProviderFactory getFactory(String providerId) {
        // Factories are found through ServiceLoader using the factory class's own loader. The
        // first whose name equals providerId exactly (case-sensitive) is returned, or null if none
        // matches. providerId must not be null.
        ServiceLoader<LiveProviderFactory> providers = ServiceLoader.load(LiveProviderFactory.class,
                LiveProviderFactory.class.getClassLoader());
        for (LiveProviderFactory provider : providers) {
            if (providerId.equals(provider.getName())) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Returns null when no factory is registered under providerId; callers treat null as "provider
     * not found".
     */
    private com.lorlavio.android.livestream.provider.ILiveProvider getProvider(String providerId) {
        LiveProviderFactory factory = getFactory(providerId);
        if (factory == null) {
            return null;
        }
        return factory.getProvider();
    }

    /**
     * 初始化直播Provider（根据lineType选择对应的Provider）
     * 只进行初始化，不加入频道
     */
    private void initLiveProvider(String initId) {
        // 已初始化则直接返回
        if (liveProvider != null) {
            XLogger.d("LiveRoomPresenter", "视频流Provider已初始化，跳过");
            return;
        }
        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        if (roomInfo == null) {
            XLogger.w("LiveRoomPresenter", "初始化视频流Provider失败，roomInfo为空");
            return;
        }

        try {
            // Role 0 counts as teacher, and roles 0 and 1 count as teacher-or-assistant, for the
            // init options.
            boolean iAmTeacher = LiveRoom.getInstance().getRole() == 0;
            boolean iAmTeacherOrAssistant = LiveRoom.getInstance().getRole() == 0 ||
                LiveRoom.getInstance().getRole() == 1;

            // 1. 构建初始化参数
            InitializeOptions initOptions = new InitializeOptions(
                false,
                roomInfo.line.apiKey,
                roomInfo.getRoom().getVideoResolutionType(),
                roomInfo.getRoom().getVideoFrameType(),
                agoraChannelProfile,
                iAmTeacher,
                iAmTeacherOrAssistant
            );
            // 2. 创建对应的Provider
            com.lorlavio.android.livestream.provider.ILiveProvider liveProviderInstance = null;
            // The AV type is recorded before the lookup, so it is set even when no provider is
            // found.
            UploadSnapshotManager.getInstance().setAvType(roomInfo.line.lineType);
            // lineType mapping: 0 zego, 1 agora, 2 zoom, 3 trtc, 4 "Talk" (capital T, matched
            // exactly). Any other value leaves the instance null and init aborts below.
            if (roomInfo.line.lineType == 1){ // 声网Provider
                liveProviderInstance = getProvider("agora");
            }else if(roomInfo.line.lineType == 2){ // zoom
                liveProviderInstance = getProvider("zoom");
            }else if(roomInfo.line.lineType == 0) { // zego
                liveProviderInstance = getProvider("zego");
            }else if(roomInfo.line.lineType == 3) { // trtc
                liveProviderInstance = getProvider("trtc");
            } else if (roomInfo.line.lineType == 4) { // talk
                liveProviderInstance = getProvider("Talk");
            }

            XLogger.d("LiveRoomPresenter", "初始化视频流Provider，lineType: " + roomInfo.line.lineType +
                ", delegate: " + (liveProviderInstance != null ? liveProviderInstance.getClass().getSimpleName() : "null"));

            // On this return liveProvider stays null, so joinChannel and the stream calls
            // elsewhere become no-ops.
            if (liveProviderInstance == null) {
                XLogger.e("LiveRoomPresenter", "初始化视频流Provider失败，未找到对应的Provider");
                return;
            }

            // 创建委托类
            liveProvider = new LiveProviderDelegate(liveProviderInstance);

            // 注册Provider事件监听器
            liveProvider.setEventListener(new LiveRoomPresenter.LiveProviderListener(initId));

            // 设置Provider上下文
            liveProvider.setProviderContext(this);

            // 初始化Provider
            liveProvider.initialize(mView.getActivity(), initOptions);

            // 默认停止推流
            liveProvider.stopPushStream(ILiveProvider.StreamType.Audio);
            // Publishing stays off after initialize until something explicitly starts push.
            liveProvider.stopPushStream(ILiveProvider.StreamType.Video);

            XLogger.d("LiveRoomPresenter", "视频流Provider初始化成功");

        } catch (Exception e) {
            // Any exception from option building or provider setup is only logged; no init
            // progress is marked here.
            XLogger.e("LiveRoomPresenter", "初始化视频流Provider异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public ViewGroup getShareViewParent() {
        return mView.getShareView();
    }

    /**
     * disabled=true maps to enabled flag 0. The update is posted to the UI thread, and a uuid with
     * no known userId or view context is ignored. Only the audio branch refreshes the video wall.
     */
    private void updateStreamState(ILiveProvider.StreamType type, int uuid, boolean disabled) {

        mView.getActivity().runOnUiThread(() -> {
            Long userId = uuidUserIdMap.get(uuid);
            if (userId != null) {
                VideoViewContext vvc = getVideoViewContextByUserId(userId);
                if (vvc != null) {
                    if (type == ILiveProvider.StreamType.Audio) {

                        vvc.audioEnabled = disabled ? 0 : 1;
                        setAgoraEnableAudioByCMD4(vvc, false);
                        //重新赋值后,音频模块有更新，需要更新UI上面的音频控件
                        vvc.updateVideoWall();
                    } else if (type == ILiveProvider.StreamType.Video) {
                        vvc.videoEnabled = disabled ? 0 : 1;
                        setAgoraEnableVideoByCMD4(vvc, false);
                    }
                }
            }
        });
    }

    /**
     * 加入视频频道
     */
    private void joinChannel(String initId) {
        // Nothing is joined and no reserve views are added when the provider or roomInfo is
        // missing.
        if (liveProvider == null || LiveRoom.getInstance().getRoomInfo() == null) {
            XLogger.w("LiveRoomPresenter", "加入频道失败，liveProvider或roomInfo为空");
            return;
        }

        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        XLogger.d("LiveRoomPresenter", "加入视频频道，channelId: " + roomInfo.line.channelId + ", uuId: " + roomInfo.line.uuId);

        // 1. 构建加入参数
        JoinOptions joinOptions = new JoinOptions(
            roomInfo.line.uuId,
            roomInfo.line.channelId,
            roomInfo.line.token,
            roomInfo.getUser().getUserName()
        );

        // 2. 加入频道
        int joinResult = liveProvider.joinChannel(joinOptions);
        // Any non-zero result is a failure.
        if (joinResult != 0) {
            XLogger.e("LiveRoomPresenter", "加入视频频道失败，错误码: " + joinResult);
            // Failure is marked only if initId still matches the current init run, so a stale
            // attempt cannot mark a newer one.
            if (TextUtils.equals(initId, initProcessor.getInitId())) {
                initProcessor.markProcess(3, -1, 3300);
            }
        } else {
            XLogger.d("LiveRoomPresenter", "加入视频频道成功");
        }

        // For roles 3, 2 and 7 the reserve views are added whether the join succeeded or failed.
        // The student reserve is added only when isRoomTypeByPara(0) holds.
        if (LiveRoom.getInstance().getRole() == 3 || LiveRoom.getInstance().getRole()  == 2 || LiveRoom.getInstance().getRole()  == 7) {
            mView.getActivity().runOnUiThread(() -> {
                addTeacherReserveView();
                if (LiveRoomUtils.isRoomTypeByPara(0)) {
                    addStudentReserveView();
                }
            });
        }
    }

    private void setupAgoraLocalVideo() {
        mView.getActivity()
            .runOnUiThread(() -> {
                // The check is made inside the posted runnable because the provider state can
                // change before it runs.
                if (liveProvider == null) return;
                VideoViewContext vvc = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                // Each call creates a fresh local view. The previous mLocalView is replaced, not
                // reused.
                mLocalView = liveProvider.createVideoView(mView.getActivity(),-1);
                // 配置本地视频渲染
                liveProvider.setupLocalVideo(mLocalView);
                // 设置镜像模式
                boolean mirrorValue = SPUtils.getInstance().getBoolean("classroom_mirror", false);
                mView.updateMirrorUI(LiveRoomUtils.isShowMirror(), mirrorValue);
                liveProvider.invokeOptionMethod(OptionMethod.SetMirrorMode, mirrorValue);
                // 处理UI显示
                if (vvc != null) {
                    // The view is detached first because Android's addView throws if the child
                    // already has a parent.
                    LViewUtils.removeViewParentViewGroup(mLocalView);
                    vvc.getAgoraVideoView().addView(mLocalView);
                    LViewUtils.setViewVisiblity(vvc.getAgoraVideoView(), View.VISIBLE);
                    LViewUtils.setViewVisiblity(vvc.getView(), View.VISIBLE);
                    setAgoraEnableVideoByCMD4(vvc, false);
                    setAgoraEnableAudioByCMD4(vvc, false);
                    vvc.updateWidgetsVisible();
                    addStudentViewToStudentVideoLayout(vvc);
                    mView.updateVideoSize();
                }
                // The teacher reserve view is added even when the local user has no view context.
                addTeacherReserveView();
            });
    }

    private void setUp1v1WhiteBoardVideo(VideoViewContext videoContext) {
        if (videoContext == null) {
            return;
        }

        // 用户不在线且在白板中时，从白板中移除其视图
        if (!videoContext.isOnline) {
            if (isInWhiteBoard(videoContext)) {
                mView.getWhiteBoardVideo()
                    .removeView(videoContext.getView());
            }
        }

        /*
            将视图添加到各个容器中
         */
        switch (videoContext.getPlatformState()) {
            // Off stage: the view always leaves the whiteboard. It is re-parented only when it is
            // not already in the video group and the user is still in allUserMap. Role 0 goes to
            // the teacher layout, role 1 to the student list, and other roles stay detached.
            case 0: { // 下台
                mView.getWhiteBoardVideo()
                    .removeView(videoContext.getView());

                if (!isInVideoGroup(videoContext)) {

                    LViewUtils.removeViewParentViewGroup(videoContext.getView());

                    if (allUserMap.containsKey(videoContext.getUserId())) {
                        if (videoContext.getRole() == 0) {// 教师
                            addTeacherViewToTeacherLayoutVideoLayout(videoContext);
                        } else if (videoContext.getRole() == 1) { // 学生
                            // 把这个人放到学生列表处
                            addStudentViewToStudentVideoLayout(videoContext);
                        }
                    }
                }

                // 重置视图的位移
                if (videoContext.getView().getTranslationX() != 0) {
                    videoContext.getView()
                        .setTranslationX(0);
                }
                if (videoContext.getView().getTranslationY() != 0) {
                    videoContext.getView()
                        .setTranslationY(0);
                }
            }
            break;

            case 1: { // 上台
                if (!isInWhiteBoard(videoContext)) { // 如果还没在白板中，把视频添加到白板
                    LViewUtils.removeViewParentViewGroup(videoContext.getView());
                    mView.getWhiteBoardVideo()
                        .addView(videoContext.getView());

                    if(videoContext.getVideoUser() != null && videoContext.getVideoUser().getEnableSecrecy() != 1 && !LiveRoom.getInstance().isDemoteMode()){
                        videoContext.getAgoraVideoView().setVisibility(View.VISIBLE);
                        // The container stays INVISIBLE until the main looper is idle, then
                        // becomes VISIBLE. Returning false removes the idle handler after one run.
                        videoContext.getView().setVisibility(View.INVISIBLE);
                        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                            videoContext.getView().setVisibility(View.VISIBLE);
                            return false;
                        });
                    }

                    videoContext.getView()
                        .setTag(String.valueOf(videoContext.getVideoUser().getUserId()));
                }

                // Scale is reapplied on every on-stage update, not only when the view is first
                // added.
                updateVideoScale(videoContext);
            }
            break;

            // Platform states other than 0 and 1 change no layout.
            default:
                break;
        }
    }

    private void setUpWhiteBoardVideoLittleClass(VideoViewContext videoContext) {
        if (videoContext == null) {
            return;
        }

        // 用户不在线且在白板中时，从白板中移除其视图
        if (!videoContext.isOnline) {
            if (isInWhiteBoard(videoContext)) {
                mView.getWhiteBoardVideo()
                    .removeView(videoContext.getView());
            }
        }

        /*
            将视图添加到各个容器中
         */
        switch (videoContext.getPlatformState()) {
            case 0: { // 下台
                // In the small-class layout only a view that was on the whiteboard is re-homed.
                // Only the teacher's view or the local user's own view is put back into a layout.
                if (isInWhiteBoard(videoContext)) {
                    mView.getWhiteBoardVideo()
                        .removeView(videoContext.getView());

                    if (allUserMap.containsKey(videoContext.getUserId())) {

                        if (LiveRoomUtils.isTeacher(videoContext)) {// 教师
                            addTeacherViewToTeacherLayoutVideoLayout(videoContext);
                        } else if (LiveRoomUtils.isMySelf(videoContext)) { // 学生
                            addStudentViewToStudentVideoLayout(videoContext);
                        }
                    }
                }

                videoContext.onDownStage();

                // 重置视图的位移
                if (videoContext.getView().getTranslationX() != 0) {
                    videoContext.getView()
                        .setTranslationX(0);
                }
                if (videoContext.getView().getTranslationY() != 0) {
                    videoContext.getView()
                        .setTranslationY(0);
                }

                // A local role-1 user in demote or students-invisible mode stops pulling another
                // non-teacher user's audio and video once that user is off stage. The video view
                // is hidden and the voice view is cancelled.
                if ((LiveRoom.getInstance().isDemoteMode() || LiveRoom.getInstance().isStudentsInvisible()) && LiveRoom.getInstance().getRole() == 1 && videoContext.getRole()!=0 && !LiveRoomUtils.isMySelf(videoContext)) {
                    if (liveProvider != null) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoContext.getUuid());
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoContext.getUuid());

                        videoContext.cancelVoiceView();
                        LViewUtils.setViewVisiblity(videoContext.getAgoraVideoView(), View.GONE);
                    }
                }
            }
            break;

            case 1: { // 上台
                if (!isInWhiteBoard(videoContext)) { // 如果还没在白板中，把视频添加到白板
                    LViewUtils.removeViewParentViewGroup(videoContext.getView());
                    mView.getWhiteBoardVideo()
                        .addView(videoContext.getView());

                    // Unlike the 1v1 layout, the delayed reveal here also requires the user's
                    // video to be enabled.
                    if(videoContext.getVideoUser() != null && videoContext.getVideoUser().getEnableSecrecy() != 1 && videoContext.videoEnabled == 1 && !LiveRoom.getInstance().isDemoteMode()){
                        videoContext.getAgoraVideoView().setVisibility(View.VISIBLE);
                        videoContext.getView().setVisibility(View.INVISIBLE);
                        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                            videoContext.getView().setVisibility(View.VISIBLE);
                            return false;
                        });
                    }

                    videoContext.getView()
                        .setTag(String.valueOf(videoContext.getVideoUser().getUserId()));
                }

                videoContext.onUpStage(remoteViews);
                updateVideoScale(videoContext);

                // This mirrors the off-stage rule: pulling resumes when the user comes back on
                // stage. The video view is shown only if video is enabled, secrecy is not 1 and
                // demote mode is off.
                if ((LiveRoom.getInstance().isDemoteMode() || LiveRoom.getInstance().isStudentsInvisible()) && LiveRoom.getInstance().getRole() == 1 && videoContext.getRole()!=0 && !LiveRoomUtils.isMySelf(videoContext)) {
                    if (liveProvider != null) {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoContext.getUuid());
                        liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoContext.getUuid());

                        if(videoContext.videoEnabled == 1 && videoContext.getVideoUser()!= null && videoContext.getVideoUser().getEnableSecrecy() != 1 && !LiveRoom.getInstance().isDemoteMode()){
                            LViewUtils.setViewVisiblity(videoContext.getAgoraVideoView(), View.VISIBLE);
                        }
                    }
                }
            }
            break;

            default:
                break;
        }
        //如果是自己，则需要更新摄像头、麦克风等按钮的显示与隐藏、状态
        if (LiveRoomUtils.isMySelf(videoContext)) {
            videoContext.updateWidgetsVisible();
            mView.updateStudentMedal();
        }
    }

    private void setUpWhiteBoardVideoParamByCmd17(CmdMessage17Content m) {
        if (m == null) {
            return;
        }

        Long userId = m.getUserId();
        // Only users already mapped from a uuid are handled. containsValue scans the whole map.
        if (uuidUserIdMap == null || !uuidUserIdMap.containsValue(userId)) {
            return;
        }

        VideoViewContext vc = getVideoViewContextByUserId(userId);
        if (vc == null) {
            return;
        }

        // Action 0 leaves position and scale untouched.
        if (m.getAction() != 0) {
            setUpWhiteBoardVideoParam(vc, m.getPoint());
        }
    }

    private void setUpWhiteBoardVideoParam(VideoViewContext videoContext, PlatformPoint platformPoint) {

        // The point is applied only while the view is on the whiteboard; otherwise it is dropped,
        // not stored for later.
        if (!isInWhiteBoard(videoContext)) {
            return;
        }

        videoContext.setPlatformPoint(platformPoint);

        updateVideoScale(videoContext);
    }
}
