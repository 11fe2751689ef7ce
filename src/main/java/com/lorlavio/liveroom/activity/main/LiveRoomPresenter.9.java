package com.lorlavio.liveroom.activity.main;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.bean.RewardBean;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPStarAnimResponse;
import com.lorlavio.liveroom.http.bean.PPThemeResponse;
import com.lorlavio.liveroom.http.observers.HttpBaseObserver;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LocationUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.fenlarix.component.http.http.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.socket.client.Ack;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import okhttp3.ResponseBody;

public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {

    private final LiveRoomContract.View mView;

    SocketService socketService;
    int currPage = 1; // 大白板, 当前页码(默认从第一页开始)
    public int littleBoard;

    final LiveRoomService liveRoomService;

    private SignalHelper signalHelper;

    public CoursewareInfo coursewareInfo;
    /**
     * Stays -1 until a one-to-one board id is assigned; it is also sent as the fallback
     * courseIndex.
     */
    private long littleWhiteBoardCurrentId = -1L; // 1对1小白板ID(默认-1)

    /**
     * 刷新卡结果上传服务器
     * @param ticketId 刷新卡id
     * @param result 刷新结果; 2-未解决
     */
    public void submitTicketResult(String ticketId, int result) {
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/refresh/room/result/submit";
        HttpBaseObserver<PPCommonBean> observer = new HttpBaseObserver<PPCommonBean>() {
            @Override
            public void onSuccess(PPCommonBean bean) {
            }

            @Override
            public void onFaile(PPCommonBean bean) {
            }
        };

        liveRoomService.submitTicketResult(url, ticketId, result)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);

        // The toast is shown right after subscribing, whatever the upload outcome; both upload
        // callbacks ignore the response.
        if (result == 2) { // 未解决
            ToastUtils.showLong(R.string.refresh_complete_dialog_unresolved_tips);
        }
    }

    /**
     * 获取主题皮肤资源列表
     */
    public void getThemeResList() {
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/resource/get/all";
        Map<String, Object> params = new HashMap<>();
        Long userId = LiveRoom.getInstance().getUserId();
        // Without a user id, no request is made.
        if (null == userId) return;

        long uId = userId.longValue();
        params.put("userId", uId);
        params.put("resourceType", 1); // 获取主题皮肤

        HttpBaseObserver<PPCommonBean<List<PPThemeResponse>>> observer = new HttpBaseObserver<PPCommonBean<List<PPThemeResponse>>>() {
            @Override
            public void onSuccess(PPCommonBean<List<PPThemeResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i(JSONUtils.toJson(bean.getData()));
                LogUtils.i("主题皮肤获取资源列表成功");

                // The stored list is replaced before the download starts. A failed request clears
                // it to null.
                setThemeList(bean.getData());
                List<PPThemeResponse> themeList = bean.getData();
                // Only the first theme in the list is downloaded. onThemeGet is still called when
                // the list is empty or null.
                if (null != themeList && themeList.size() > 0) { // 使用第一个主题皮肤
                    String path = themeList.get(0).path;
                    downloadThemeRes(path);
                }
                mView.onThemeGet();
            }

            @Override
            public void onFaile(PPCommonBean<List<PPThemeResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i("主题皮肤获取资源列表失败");
                setThemeList(null);
            }
        };

        liveRoomService.getThemeResList(url, uId, 1, params)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * 下载主题皮肤资源
     */
    public void downloadThemeRes(String path) {
        // Skips the download only when the saved url equals path and the zip is still on disk. The
        // two-space default means nothing has been saved yet. A null path never matches, so it
        // always downloads.
        if (SPUtils.getInstance().getString("LingoThemeResUrl", "  ").equals(path)
                && new File(Constant.THEME_FILE_PATH).exists()) {
            LogUtils.i("主题皮肤已下载，无需更新");
            return;
        }

        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.e("主题皮肤下载中...");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                LogUtils.e("主题皮肤下载完成...");
                // Deleting first matters because the write below passes append=true, so any old
                // file would have the new bytes added to its end. Writing runs on the IO scheduler
                // and the unzip below runs on the main thread.
                Observable.create((ObservableOnSubscribe<String>) emitter -> { // 创建被观察者
                            if (FileUtils.isFileExists(Constant.THEME_FILE_PATH)) { // 主题皮肤存在
                                FileUtils.delete(Constant.THEME_FILE_PATH); //删除本地文件
                            }
                            FileIOUtils.writeFileFromIS(Constant.THEME_FILE_PATH, responseBody.byteStream(), true, progress -> {
                                // onNext fires only when the listener reports exactly 1.0. If it
                                // never does, the unzip and the saved url below do not happen.
                                if (progress == 1.0) { // 当拷贝文件完成的是否通知被订阅者
                                    emitter.onNext("已完成");
                                }
                            });
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {// onNext切换为主线程
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String result) {
                                if (null != mView) {
                                    LogUtils.e("当前主题皮肤解压中...");
                                    try {
                                        // Clears the previous extraction so no files from an older
                                        // theme remain next to the new ones.
                                        if (FileUtils.isFileExists(Constant.THEME_FILE_DEST)) { // 主题皮肤存在
                                            FileUtils.delete(Constant.THEME_FILE_DEST); //删除本地文件
                                        }
                                        checkZipEntries(Constant.THEME_FILE_PATH, Constant.THEME_FILE_DEST);
                                        ZipUtils.unzipFile(Constant.THEME_FILE_PATH, Constant.THEME_FILE_DEST); // 解压zip
                                        // The url is recorded only after checking and unzipping
                                        // finish without an IOException. A failed extraction
                                        // therefore downloads again on the next call.
                                        SPUtils.getInstance().put("LingoThemeResUrl", path); // 当前已下载资源的path
                                    } catch (IOException e) {
                                        LogUtils.e("当前主题皮肤解压出错..." + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e("主题皮肤写文件失败： " + e.getMessage());
                            }
                        });
            }

            @Override
            public void onError(Throwable tr) {
                LogUtils.e("主题皮肤下载失败 url=" + path + "  error=" + tr);
            }

            @Override
            public void onComplete() {
                LogUtils.e("主题皮肤下载完成complete");
            }
        };

        // The HTTP body is received on IO, and these callbacks run on the main thread. onNext then
        // starts its own IO chain for the file write.
        liveRoomService.downLoadFromUrl(false, path).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 使用主题皮肤
     */
    public void useThemeRes(String resourceId) {
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/resource/use";
        Map<String, Object> params = new HashMap<>();
        // Unboxes getUserId(), so this requires a non-null user id.
        long uId = LiveRoom.getInstance().getUserId();

        params.put("userId", uId);
        HttpBaseObserver<PPCommonBean> observer = new HttpBaseObserver<PPCommonBean>() {
            @Override
            public void onSuccess(PPCommonBean bean) {
                LogUtils.i(bean.toString());
                LogUtils.i(JSONUtils.toJson(bean.getData()));
                // onSuccess still checks isSuccess. The view is told before the selected id is
                // stored.
                if (bean.isSuccess()) {
                    LogUtils.i("主题皮肤设置成功");
                    mView.onUseThemeSuccess(resourceId);
                    setSelectedResourceId(resourceId);

                } else {
                    LogUtils.i("主题皮肤设置请求失败");
                }
            }

            @Override
            public void onFaile(PPCommonBean netResp) {
                LogUtils.i("主题皮肤设置出错");
                LogUtils.i(netResp.toString());
                ToastUtils.showLong(netResp.getMessage());
            }
        };
        String locale = Locale.getDefault().getLanguage();
        liveRoomService.useThemeRes(url, uId, resourceId, 1, locale, params) // type=1表示设置主题皮肤
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * 获取点赞特效资源列表
     */
    public void getStarAnimList() {
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/resource/all";
        Map<String, Object> params = new HashMap<>();
        String roomId = LiveRoom.getInstance().getRoomId();
        params.put("roomId", roomId);
        params.put("resourceType", 3); // 获取点赞特效
        HttpBaseObserver<PPCommonBean<List<PPStarAnimResponse>>> observer = new HttpBaseObserver<PPCommonBean<List<PPStarAnimResponse>>>() {
            @Override
            public void onSuccess(PPCommonBean<List<PPStarAnimResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i(JSONUtils.toJson(bean.getData()));
                LogUtils.i("点赞特效资源列表获取成功");

                List<PPStarAnimResponse> animBeans = bean.getData();
                // Only the first resource of the first group is downloaded; null or empty levels
                // are skipped.
                if (null != animBeans && animBeans.size() > 0 && null != animBeans.get(0)) {
                    List<PPThemeResponse> themeList = animBeans.get(0).resourceList;
                    if (null != themeList && themeList.size() > 0 ) {
                        String downloadUrl = themeList.get(0).path;
                        downloadAnimRes(downloadUrl);
                    }
                }
            }

            @Override
            public void onFaile(PPCommonBean<List<PPStarAnimResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i("点赞特效资源列表失败");
            }
        };

        liveRoomService.getStarAnimResList(url, roomId, 3)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * 下载点赞特效资源动画
     */
    public void downloadAnimRes(String path) {
        // Same cache rule as the theme download, keyed by "LingoStarAnimResUrl" and the animation
        // zip path.
        if (SPUtils.getInstance().getString("LingoStarAnimResUrl", "  ").equals(path)
                && new File(Constant.ANIM_FILE_PATH).exists()) {
            LogUtils.i("点赞特效资源已下载，无需更新");
            return;
        }
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.e("点赞特效下载中...");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                LogUtils.e("点赞特效下载完成...");
                Observable.create((ObservableOnSubscribe<String>) emitter -> {   // 创建被观察者
                            // Removed first because the write appends, as in the theme download.
                            if (FileUtils.isFileExists(Constant.ANIM_FILE_PATH)) { // 点赞特效存在
                                FileUtils.delete(Constant.ANIM_FILE_PATH); //删除本地文件
                            }
                            FileIOUtils.writeFileFromIS(Constant.ANIM_FILE_PATH, responseBody.byteStream(), true, progress -> {
                                if (progress == 1.0) { // 当拷贝文件完成的是否通知被订阅者
                                    emitter.onNext("已完成");
                                }
                            });

                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) // onNext切换为主线程
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String result) {
                                if (null != mView) {
                                    LogUtils.e("点赞特效解压中...");
                                    try {
                                        // Clears the previous animation folder before extracting.
                                        if (FileUtils.isFileExists(Constant.ANIM_FILE_DEST)) { // 点赞特效存在
                                            FileUtils.delete(Constant.ANIM_FILE_DEST); //删除本地文件
                                        }
                                        checkZipEntries(Constant.ANIM_FILE_PATH, Constant.ANIM_FILE_DEST);
                                        ZipUtils.unzipFile(Constant.ANIM_FILE_PATH, Constant.ANIM_FILE_DEST); // 解压zip
                                        // Saved only after a successful extraction, so a failure
                                        // retries on the next call.
                                        SPUtils.getInstance().put("LingoStarAnimResUrl", path); // 当前已下载资源的path
                                    } catch (IOException e) {
                                        LogUtils.e("点赞特效解压出错..." + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e("点赞特效写文件失败： " + e.getMessage());
                            }
                        });
            }

            @Override
            public void onError(Throwable tr) {
                LogUtils.e("点赞特效下载失败 url=" + path + "  error=" + tr);
            }

            @Override
            public void onComplete() {
                LogUtils.e("点赞特效下载完成complete");
            }
        };

        liveRoomService.downLoadFromUrl(false, path).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Checks every entry before anything is extracted, so one bad entry stops the whole unzip and
     * nothing is written. Each entry's canonical target must begin with the destination's
     * canonical path plus a separator. For example, with dest /a/theme, entry "../x" resolves to
     * /a/x and throws an IOException. The trailing separator also rejects a sibling such as
     * /a/themeX, and any entry that resolves to the destination folder itself.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        String destPrefix = dest.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(dest, entry.getName()).getCanonicalPath();
                if (!target.startsWith(destPrefix)) {
                    throw new IOException("zip entry outside destination: " + entry.getName());
                }
            }
        }
    }

    /**
     * Any state other than 1, or any role other than 1, makes students visible again. The flag is
     * set before muting and relayout.
     */
    private void handleVideoState(int state) {
        // 视频状态为1且角色为1时, 学员隐身
        boolean isStuInvisible = state == 1 && LiveRoom.getInstance().getRole() == 1;
        LiveRoom.getInstance().setStudentsInvisible(isStuInvisible);
        setAllStudentMute();
        updateLayoutByStudentsVisible();
    }

    public void getMedal() {
        String roomId = LiveRoom.getInstance().getRoomId();
        Long uId = LiveRoom.getInstance().getUserId();
        int role = LiveRoom.getInstance().getRole();
        if (roomId == null || uId == null){
            return;
        }

        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/medal" + "/" + roomId + "/" + uId + "/" + role;
        HttpBaseObserver<PPCommonBean<List<MedalBean>>> observer = new HttpBaseObserver<PPCommonBean<List<MedalBean>>>() {
            @Override
            public void onSuccess(PPCommonBean<List<MedalBean>> bean) {
                // Responses that arrive after the room is no longer alive are dropped.
                if (!liveRoomIsAlive()) return;

                List<MedalBean> list = bean.getData();
                if (list == null || list.size() <= 0) {
                    return;
                }

                for (MedalBean item : list) {
                    mView.dealWithMedal(item);
                }
            }

            @Override
            public void onFaile(PPCommonBean<List<MedalBean>> bean) {
            }
        };

        liveRoomService.getMedal(url)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    private void handleReward(List<RewardBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        for (RewardBean information : list) {
            // Rewards for users without a video view are ignored.
            VideoViewContext videoViewContext = getVideoViewContextByUserId(information.userId);
            if (videoViewContext == null) {
                continue;
            }
            videoViewContext.setStarNum(information.starCount);
            videoViewContext.setMedalNum(information.trophyCount);
        }
    }


    /**
     * 发送画图指令
     *
     * @param cmd 指令, 8 白板, 18 实时同步
     */
    private void sendDrawCMDMessage(final Annotations data, final int cmd) {

        if (data == null) {
            return;
        }

        // 数据转换为百分比
        LocationUtils.conertToPercent(data, mView.getDrawViewWidth(), mView.getDrawViewHeight());

        if (data.getData() == null || data.getData().size() < 1) {
            return;
        }

        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {

            @Override
            public Object doInBackground() throws Throwable {

                Map<String, Object> commonMap = new HashMap<>();
                commonMap.put("cmd", cmd);

                Map<String, Object> cmdMap = new HashMap<>();

                // littleBoard 0: 大白板, 非0: 小白板
                if (littleBoard != 0) { // 写给小白板的
                    cmdMap.put("type", 1); // 白板页码类型(0-大白板,1-1对1白板)
                    // drawDataKey has the form "courseIndex,pageIndex". For "12,3", courseIndex
                    // "12" and pageIndex "3" are sent as strings. The fallback below sends
                    // pageIndex as a number.
                    if (!StringUtils.isTrimEmpty(data.getDrawDataKey())
                            && data.getDrawDataKey().contains(",")
                            && data.getDrawDataKey().split(",").length > 1){
                        String cId = data.getDrawDataKey().split(",")[0];
                        String page = data.getDrawDataKey().split(",")[1];
                        cmdMap.put("courseIndex", cId);
                        cmdMap.put("pageIndex", page);
                    }else {
                        // Becomes "-1" while no one-to-one board id has been set.
                        cmdMap.put("courseIndex", String.valueOf(littleWhiteBoardCurrentId)); // 课件ID
                        cmdMap.put("pageIndex", 1); // 小白板页码固定传1
                    }
                } else { // 写给大白板的
                    cmdMap.put("type", 0); // 白板页码类型(0-大白板,1-1对1白板)
                    if (!StringUtils.isTrimEmpty(data.getDrawDataKey())
                            && data.getDrawDataKey().contains(",")
                            && data.getDrawDataKey().split(",").length > 1){
                        String cId = data.getDrawDataKey().split(",")[0];
                        String page = data.getDrawDataKey().split(",")[1];
                        cmdMap.put("courseIndex", cId);
                        cmdMap.put("pageIndex", page);
                    }else {
                        // Requires coursewareInfo to be set whenever a main-board stroke has no
                        // usable key.
                        cmdMap.put("courseIndex", coursewareInfo.getCurrentCourseIndex()); // 课程序号
                        cmdMap.put("pageIndex", currPage); // 当前所在页码
                    }
                }
                cmdMap.put("userId", LiveRoom.getInstance().getUserId());
                cmdMap.put("userName", LiveRoom.getInstance().getUserName());

                // 当 cmd == 18 时, 实时同步
                if (cmd == 18) {
                    cmdMap.put("realtime", true);
                } else {
                    cmdMap.put("realtime", false);
                }

                cmdMap.put("annotations", data);

                String content = JSON.toJSONString(cmdMap);
                commonMap.put("content", content);

                // Only cmd 8 waits 5 ms before sending; cmd 18 goes out at once.
                if (cmd == 8) {
                    Thread.sleep(5);
                }

                sendCmdMessage(commonMap, null);

                return null;
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    public void sendCmdMessage(Map<String, Object> commonMap, String signalId) {
        if (commonMap == null) {
            return;
        }

        // The signal id is picked in this order: the signalId argument, then a top-level
        // "signalId" already in commonMap, then the id found inside content, then a new random id.
        // For example, with a null argument and commonMap {"signalId":"s1"}, "s1" is used even
        // when content holds another id.
        if (StringUtils.isTrimEmpty(signalId)) {
            // 从content的cmdMap中提取signalId

            signalId = signalHelper.getCmd9ContentSignalId(commonMap);

            Object obj = commonMap.get("signalId");

            if (obj != null && !StringUtils.isTrimEmpty(obj.toString())) {
                signalId = obj.toString();
            } else if (StringUtils.isTrimEmpty(signalId)) {
                signalId = RandomUtils.getSignalId();
            }
        }


        Map<String, String> targetMap = new HashMap<>();
        targetMap.put("id", LiveRoom.getInstance().getRoomId());
        targetMap.put("type", "1"); // 目前默认频道
        commonMap.put("target", targetMap);
        commonMap.put("signalId", signalId); //外层信令id

        // 设置content内的signalId为当前信令id
        signalHelper.setCmd9ContentSignalId(commonMap, signalId);

        signalHelper.prepareCmd9ForSend(commonMap, signalId);

        commonMap.put("fromId", LiveRoom.getInstance().getRoomInfo().getUser().getUserId());

        int courseState = LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState();
        // Course state 0 sends a PrivateMessage; every other state sends a ChannelMessage.
        String msgType = courseState == 0
                ? "PrivateMessage"
                : "ChannelMessage";

        Ack ack = args -> {
            LogUtils.i(args.toString());
        };

        socketService.sendMessage(msgType, JSON.toJSONString(commonMap), ack);
    }

    /**
     * Always sent as a ChannelMessage, whatever the course state.
     */
    public void sendCmdMessage(String jsonStr) {
        String signalData = signalHelper.prepareCmd9JsonForSend(jsonStr);

        socketService.sendMessage("ChannelMessage", signalData, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtils.e("sendLearnCmdMessage: " + signalData + " args " + JSONUtils.toJson(args));
            }
        });
    }

    @Override
    public void sendCMD8Message(final Annotations data) {
        String drawDataKey;
        if (littleBoard!=0) { // 小白板
            // Without a key, the one-to-one board uses "id,1". For example, id 42 gives "42,1",
            // and "-1,1" before any id is set.
            drawDataKey = StringUtils.isTrimEmpty(data.getDrawDataKey()) ? littleWhiteBoardCurrentId + "," + 1 : data.getDrawDataKey();

            List list;
            // If the view returns no map, the stroke is not kept locally but is still sent.
            if (mView.getLittleDrawDataMaps() != null) {
                if (mView.getLittleDrawDataMaps().containsKey(drawDataKey)) {
                    list = (List) mView.getLittleDrawDataMaps().get(drawDataKey);
                } else {
                    list = new ArrayList<>();
                    mView.getLittleDrawDataMaps().put(drawDataKey, list);
                }
                list.add(data);
            }
        } else { // 大白板
            // Without a key, the main board uses "courseIndex,currPage". For example, course 3 on
            // page 2 gives "3,2".
            drawDataKey = StringUtils.isTrimEmpty(data.getDrawDataKey()) ? coursewareInfo.getCurrentCourseIndex() + "," + currPage : data.getDrawDataKey();

            List list;
            if (mView.getDrawDataMaps() != null) {
                if (mView.getDrawDataMaps().containsKey(drawDataKey)) {
                    list = (List) mView.getDrawDataMaps().get(drawDataKey);
                } else {
                    list = new ArrayList<>();
                    mView.getDrawDataMaps().put(drawDataKey, list);
                }
                list.add(data);
            }
        }

        LogUtils.e("fixdrawview sendCMD8Message() drawkey="+drawDataKey);
        // The key is stored on the stroke before sending, so sendDrawCMDMessage reads the course
        // and page from it. It falls back to the current board state only when the key has no
        // comma.
        data.setDrawDataKey(drawDataKey);
        int size = data.getData().size();
        // Strokes with more than 150 points go through sendLongCmd8Message; 150 or fewer are sent
        // as one cmd 8.
        if (size > 150) {
            sendLongCmd8Message(data);
        } else {
            sendDrawCMDMessage(data, 8); // 普通版本 8指令
        }
    }
}
