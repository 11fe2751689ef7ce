package com.lorlavio.liveroom.activity.main;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.init.ProgressAdapter;
import com.lorlavio.liveroom.adapter.VideoListAdapter;
import com.lorlavio.liveroom.bean.AgoraPPtDataBean;
import com.lorlavio.liveroom.bean.AgoraPPtLoadBean;
import com.lorlavio.liveroom.bean.AgoraPptCmd30Bean;
import com.lorlavio.liveroom.bean.CocosMediaBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.crash.CrashHandler;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.extension.DataEventClickListener;
import com.lorlavio.liveroom.extension.DeduplicateClickListener;
import com.lorlavio.liveroom.extension.GridSpacingItemDecoration;
import com.lorlavio.liveroom.extension.HorizontalSpacingItemDecoration;
import com.lorlavio.liveroom.glide.GlideApp;
import com.lorlavio.liveroom.receiver.NetworkStateReceiver;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;
import com.lorlavio.liveroom.view.VideoViewContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {

    ActivityLiveroomBinding binding;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    VideoListAdapter videoListAdapter;
    private VideoHelper videoHelper;
    boolean initResume = true;
    boolean isActivityStop = false;
    private LiveRoomPresenter liveRoomPresenter;
    private Courseware currentCourseWare;//当前课件
    private int isActivityStopTkWbVideoPlayState;//activity离开前，tk wb视频的播放状态

    private final ProgressAdapter progressAdapter = new ProgressAdapter();
    private final List<VideoViewContext> turnList = new ArrayList<>();
    private final ArrayDeque<VideoViewContext> onlineList = new ArrayDeque<>();
    private final List<VideoViewContext> offlineList = new ArrayList<>();
    private long switchLayoutTime;
    private final Runnable hideTitleBar = this::hideTitleBar;

    private Map<String, List> drawDataMaps;
    private Map<String, List> drawLittleDataMaps;

    private NetworkStateReceiver networkStateReceiver;
    private int roomType;
    private LiveRoomBrand brandSnapshot;

    private int rushResultShowTime = 3000;
    private int rushState = 0;

    private void onCompleteQuestion(JSONObject jsonObject) {
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);

        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        contentObj.put("content", JSONUtils.parseJson(jsonObject.toString(), Map.class));

        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);

        // The answer is sent to the server first. The local result callback runs only when
        // handleData is non-empty.
        String handleData = jsonObject.optString("handleData");
        if (TextUtils.isEmpty(handleData)) return;
        unityAnserResultCallBack(handleData);
    }

    private void onRestartQuestion(JSONObject jsonObject) {
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);
        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        contentObj.put("content", JSONUtils.parseJson(jsonObject.toString(), Map.class));
        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onUnityLiveMessage(JSONObject jsonObject) {
        XLogger.d("LiveRoomActivity", "同步Unity操作到服务端，courseIndex: " + liveRoomPresenter.coursewareInfo.getCurrentCourseIndex() + ", pageIndex: " + liveRoomPresenter.currPage);

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);
        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        contentObj.put("content", JSONUtils.parseJson(jsonObject.toString(), Map.class));
        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onPPtSync(JSONObject jsonObject) {
        XLogger.d("LiveRoomActivity", "同步声网PPT课件");
        JSONObject dataJson = jsonObject.optJSONObject("data");
        // Without a data object nothing is sent to the server.
        if (dataJson == null) {
            XLogger.w("LiveRoomActivity", "同步声网PPT课件失败，data为空");
            return;
        }

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 9);
        messageMap.put("content", JSONUtils.parseJson(dataJson.toString(), Map.class));

        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onPPtSyncLog(JSONObject jsonObject) {
        AgoraPPtLoadBean ptLoadBean = JSONUtils.parseJson(jsonObject.toString(), AgoraPPtLoadBean.class);
        if (ptLoadBean == null || ptLoadBean.getData() == null) return;
        AgoraPPtLoadBean.DataBean dataBean = ptLoadBean.getData();
        // Status 0 or missing inner data means there is nothing to report.
        if (dataBean.getStatus() == 0) return;
        if (dataBean.getData() == null) return;
        agoraPPrResultCallBack(dataBean);
    }

    private void onPPtSyncData(JSONObject jsonObject) {
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) return;

        AgoraPPtDataBean dataBean = JSONUtils.parseJson(dataJson.toString(), AgoraPPtDataBean.class);
        // Events without a name are not tracked.
        if (dataBean == null || dataBean.event == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("module", dataBean.module);
        DataTracker.log(dataBean.event, params, dataBean.extra);
    }

    private void onPPtSyncRecord(JSONObject jsonObject) {
        Object dataObj = jsonObject.opt("data");
        if (dataObj == null) return;
        AgoraPptCmd30Bean cmd30Bean = JSONUtils.parseJson(jsonObject.toString(), AgoraPptCmd30Bean.class);
        if (cmd30Bean == null || cmd30Bean.getData() == null) return;
        if (cmd30Bean.getData().getData() == null) return;
        if (liveRoomPresenter.coursewareInfo == null) return;

        AgoraPptCmd30Bean.DataBean.DataBeans cmd30DataBeans = cmd30Bean.getData().getData();
        // isSync 0 is ignored. 2 forwards the raw data to the whole class as cmd 30 without
        // touching local state. Any other value is applied locally below.
        if (cmd30DataBeans.getIsSync() == 0) return;

        if (cmd30DataBeans.getIsSync() == 2) {//立即同步全班消息
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("cmd", 30);
            messageMap.put("content", jsonObject.opt("data"));
            liveRoomPresenter.sendCmdMessage(messageMap, null);
            return;
        }

        int courseIndex = cmd30DataBeans.getCourseIndex();
        int totalPage = cmd30DataBeans.getTotalPage();
        int currentPage = cmd30DataBeans.getCurrentPage();
        String agoraSyncData = cmd30DataBeans.getAgoraSyncData();

        Courseware targetCourseware = CoursewareUtils.getCoursewre(liveRoomPresenter.coursewareInfo, courseIndex);
        if (targetCourseware == null) return;

        // A zero totalPage or currentPage means no value was sent, so local page state is left
        // unchanged.
        if (totalPage != 0 && totalPage != targetCourseware.getTotalPage()) {
            targetCourseware.setTotalPage(totalPage);
            setTotalPage("ppt", totalPage);
        }
        // currPage is updated here, so the slide-index check below compares against the new page.
        if ((currentPage != 0) && (liveRoomPresenter.currPage != currentPage)) {
            liveRoomPresenter.setCurrPage(currentPage);
            setCurrentPage(currentPage);
        }
        if (!TextUtils.isEmpty(agoraSyncData)) {
            int currentSlideIndex = 0;

            try {
                JSONObject syncDataObj = new JSONObject(agoraSyncData);
                currentSlideIndex = syncDataObj.optInt("currentSlideIndex");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.equals(agoraSyncData, targetCourseware.getAgoraSyncData())) {
                // Sync data is stored only when its slide index matches the current page or is 0.
                // A string that fails to parse also leaves the index at 0, so it is stored.
                if (currentSlideIndex == liveRoomPresenter.currPage || currentSlideIndex == 0) {
                    targetCourseware.setAgoraSyncData(agoraSyncData);
                }
            }
        }
    }

    private void onCoursewarePlayMedia(String method, JSONObject jsonObject) {
        CocosMediaBean bean = JSONUtils.parseJson(jsonObject.toString(), CocosMediaBean.class);
        if (bean == null) return;
        bean.setMethod(method);
        handleCocosMedia(bean);
    }

    private void onCoursewarePageNumber(JSONObject jsonObject) {
        // -1 marks an absent totalPages key, so a message without it keeps the current total.
        int totalPage = jsonObject.optInt("totalPages", -1);
        if (totalPage != -1) setTotalPage("cocos", totalPage);
    }

    private void onCoursewareSendMessage(JSONObject jsonObject) {
        XLogger.d("LiveRoomActivity", "同步cocos指令，" +
                "courseIndex: " + liveRoomPresenter.coursewareInfo.getCurrentCourseIndex()
                + ", pageIndex: " + liveRoomPresenter.currPage);

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);
        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        // Unlike the other cmd 10 senders, the content here is the JSON text as a string, not a
        // parsed map.
        contentObj.put("content", jsonObject.toString());
        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onLearnositySendMsg(JSONObject jsonObject) {
        LogUtils.e("sendLearnCmdMessage: " + jsonObject.toString());
        XLogger.d("LiveRoomActivity", "发送Learnosity指令");
        try {
            String data = jsonObject.getString("data");
            LogUtils.e("sendLearnCmdMessage: " + data);
            liveRoomPresenter.sendCmdMessage(data);
        } catch (JSONException e) {
            XLogger.e("LiveRoomActivity", "发送Learnosity指令失败: " + e.getMessage());
            // A missing "data" key is logged and then rethrown unchecked, so the caller receives
            // the failure.
            throw new RuntimeException(e);
        }
    }

    private void onCoursewareLoadComplete(double result) {
        // A NaN scale skips resizing, but the load is still tracked and marked.
        if (!Double.isNaN(result))
            setCourseSizeByScale(binding.courseware, 0, 0, (float) result);
        Map<String, Object> dataEventParams = new HashMap<>();
        dataEventParams.put("type", "cocos");
        if (liveRoomPresenter.coursewareInfo != null) {
            dataEventParams.put("id", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
            Courseware targetCourseware = CoursewareUtils.getCoursewre(
                    liveRoomPresenter.coursewareInfo,
                    liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
            // When the stored page is not page 1, the freshly loaded courseware is told to jump to
            // it. The url is logged only in that case.
            if (targetCourseware != null && targetCourseware.getCurrentPage() != 1) {//当前课件已经不是第一页
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("method", "onJumpPage");
                paramMap.put("toPage", targetCourseware.getCurrentPage());
                String params = JSON.toJSONString(paramMap);
                binding.courseware.executeImmediately(params);
                dataEventParams.put("url", targetCourseware.getIndexUrl());
            }
        }
        dataEventParams.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
        DataTracker.log("COURSEWARE_LOAD_OK", null, dataEventParams);
        liveRoomPresenter.initProcessor.markProcess(4, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The brand is captured before applyBrandLogo reads it.
        brandSnapshot = LiveRoom.getInstance().getBrand();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LogUtils.i("!!!onCreate");

        XLogger.d("LiveRoomActivity", "onCreate 开始初始化");

        // The binding must exist before applyBrandLogo and the init calls below, which all use it.
        binding = ActivityLiveroomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        applyBrandLogo();

        liveRoomPresenter = new LiveRoomPresenter(this);
        liveRoomPresenter.getThemeResList();
        liveRoomPresenter.getStarAnimList();
        videoHelper = new VideoHelper(this);

        initView();//初始化布局
        initThridPartDependence();
        // The courseware listener is attached after initView has set up the courseware view's
        // size.
        binding.courseware.setListener(coursewareListener);
        initListener();
        initChatView();
        initData();
        DataTracker.startGather();

        XLogger.d("LiveRoomActivity", "onCreate 初始化完成");
    }

    /**
     * Turns off LogUtils output. The "!!!onCreate" log in onCreate runs before this call and still
     * prints.
     */
    private void initThridPartDependence() {
        //Java Logcat日志控制
        LogUtils.getConfig()
                .setSingleTagSwitch(false)
                .setLogSwitch(false);
    }

    @Override
    protected void onResume() {

        LogUtils.i("!!!onResume");
        XLogger.d("LiveRoomActivity", "onResume");

        super.onResume();
        isActivityStop = false;
        if (liveRoomPresenter != null) liveRoomPresenter.onResume();
        // Touch handling for the content view is set only on the first resume. Role 1 can
        // interact; other roles get a disabled view and draw type 6.
        if (initResume) {
            if (LiveRoom.getInstance().getRole() == 1) {
                binding.contentView.setEnabled(true);
                binding.contentView.setClickable(true);
            } else {
                binding.contentView.setEnabled(false);
                binding.contentView.setClickable(false);
                binding.courseDrawView.setDrawViewType(6);
            }
        }

        initResume = false;
        if (isActivityStopTkWbVideoPlayState == 2) {//继续播放TkWb视频
            // Posting to tkView defers the restart until the view has been laid out. The saved
            // state is cleared only after the restart runs.
            binding.tkView.post(() -> {
                handleTkWbVideo(currentCourseWare);
                isActivityStopTkWbVideoPlayState = 0;
            });
        }
    }

    @Override
    protected void onStop() {

        LogUtils.i("!!!onStop");
        XLogger.d("LiveRoomActivity", "onStop");

        super.onStop();
        isActivityStop = true;
        liveRoomPresenter.onStop();
        liveRoomPresenter.sendPressHomeMessage();
        // Buffered log output is flushed on every stop.
        XLogger.flush();
    }

    private void initView() {
        initRecyclerView();
        //隐藏底部导航栏
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(this);
        // Bottom padding matches the hidden navigation bar so the init layout is not drawn under
        // it.
        binding.initLayout.setPadding(0, 0, 0, navigationBarHeight);
        GlideApp.with(this).asGif()
                .load(R.drawable.ic_init_process_loading)
                .into(binding.initProgressIcon);

        binding.processList.setAdapter(progressAdapter);
        binding.initProgress.setMax(6);

        binding.initBackText.setText(getString(R.string.init_process_back,
                LiveRoom.getInstance().getRoomId()));
        binding.initBackIcon.setOnClickListener(new DeduplicateClickListener() {
            @Override
            public void onValidClick(View v) {
                exitClassRoom();
            }
        });

        binding.mediaSeekBar.setEnabled(false);
        binding.mediaSeekBar.setProgress(50);

        binding.timerView.setKeyTimePointCallback(this);
        setCourseSizeByScale(binding.whiteBoardVideo, 0, 0, null);
        setCourseSizeByScale(binding.timerContainer, 0, 0, null);

        View.OnClickListener listener = new DataEventClickListener(0) {
            @Override
            public void onValidClick(View v) {
                if (v == binding.titleBarToggle) {
                    View titleBarLayout = binding.includeLayoutTileBar.titleBarLayout;
                    // Cancels any pending auto-hide before toggling, so a queued hide cannot undo
                    // a manual show.
                    titleBarLayout.removeCallbacks(hideTitleBar);
                    if (titleBarLayout.getVisibility() == View.VISIBLE) {
                        hideTitleBar();
                    } else {
                        showTitleBar();
                    }
                    return;
                }
                if (v == binding.titleBarMask) {
                    hideTitleBar();
                }
            }
        };
        binding.titleBarToggle.setOnClickListener(listener);
        binding.titleBarMask.setOnClickListener(listener);
    }

    private void initRecyclerView() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Horizontal scrolling is allowed only on phones. Vertical scrolling is always off.
        boolean sidebarVideo = !isTablet;
        linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return sidebarVideo;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // Only phone users with role 1 get a horizontal strip. Everyone else starts with a
        // zero-height list, which is resized later by updateLayoutManager.
        if (!isTablet && LiveRoom.getInstance().getRole() == 1) {
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            binding.rvVideo.addItemDecoration(new HorizontalSpacingItemDecoration(SizeUtils.dp2px(10)));
        } else {
            ViewGroup.LayoutParams layoutParams = binding.rvVideo.getLayoutParams();
            layoutParams.height = 0;
            binding.rvVideo.setLayoutParams(layoutParams);
        }

        gridLayoutManager = new GridLayoutManager(this, 2);
        videoListAdapter = new VideoListAdapter();
        binding.rvVideo.setLayoutManager(linearLayoutManager);
        binding.rvVideo.setHasFixedSize(true);
        // Stable ids must be set before the adapter is attached. RecyclerView rejects the change
        // once the adapter has observers.
        videoListAdapter.setHasStableIds(true);
        binding.rvVideo.setAdapter(videoListAdapter);
    }

    private void updateLayoutManager() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phone users with role 1 keep the horizontal strip from initRecyclerView.
        if (isTablet || LiveRoom.getInstance().getRole() != 1) {
            // Existing decorations are removed first so repeated calls do not stack spacing.
            while (binding.rvVideo.getItemDecorationCount() != 0) {
                binding.rvVideo.removeItemDecorationAt(0);
            }
            // Invisible students use a two-column grid. Otherwise there is a single column and the
            // swipe animation is hidden.
            if (LiveRoom.getInstance().isStudentsInvisible()) {
                binding.rvVideo.setLayoutManager(gridLayoutManager);
                binding.rvVideo.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(10), false));
            } else {
                binding.swipeAnimationView.setVisibility(View.GONE);
                binding.rvVideo.setLayoutManager(linearLayoutManager);
                binding.rvVideo.addItemDecoration(new GridSpacingItemDecoration(1, SizeUtils.dp2px(10), false));
            }
        }
    }

    @Override
    public void turnVideoList() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean sidebarVideo = isTablet || (LiveRoom.getInstance().getRole() != 1);
        // Rotation runs only when students are visible, videos sit in the sidebar, and at least
        // 3000 ms have passed since switchLayoutTime.
        if (!LiveRoom.getInstance().isStudentsInvisible()
                && sidebarVideo
                && (SystemClock.elapsedRealtime() - switchLayoutTime) >= 3000) {
            mergeVideoList(true);
        }
    }

    /**
     * Returns the largest count shown without rotating. It is 4 for a role other than 1, and 3 on
     * tablets otherwise. Integer.MAX_VALUE turns rotation off when students are invisible or on
     * phones.
     */
    private int getVideLoopThreshold() {
        if (LiveRoom.getInstance().getRole() != 1) return 4;
        if (LiveRoom.getInstance().isStudentsInvisible()) return Integer.MAX_VALUE;
        return getResources().getBoolean(R.bool.isTablet) ? 3 : Integer.MAX_VALUE;
    }

    /**
     * Merges the rotation order with the current online students. turnList comes first so its
     * order is kept, and LinkedHashSet drops duplicates. Entries already in turnList stay even if
     * they are no longer online, until a swipe rotates them off the head.
     */
    private void mergeVideoList(boolean swipe) {
        int checkSize = getVideLoopThreshold();
        Set<VideoViewContext> set = new LinkedHashSet<>(turnList);
        set.addAll(onlineList);
        // At or below the threshold there is no rotation: offline students fill the free slots up
        // to checkSize. With a threshold of Integer.MAX_VALUE this branch always runs and every
        // offline student is appended.
        if (set.size() <= checkSize) {//在线学生数小于列表可容纳的数量
            for (VideoViewContext viewContext : offlineList) {
                if (set.size() >= checkSize) break;
                set.add(viewContext);
            }
            turnList.clear();
            turnList.addAll(set);
        } else {
            turnList.clear();
            turnList.addAll(set);
            // A swipe moves the head to the tail, but only an online head is put back. For
            // example, with threshold 3 and [A,B,C,D] all online, the result is [B,C,D,A]. An
            // offline head is dropped.
            if (swipe) {
                VideoViewContext viewContext = turnList.remove(0);
                if (viewContext.isOnline) turnList.add(viewContext);
            }
        }
        submitVideoList(new ArrayList<>(turnList));
    }

    @Override
    public void refreshVideoList(List<VideoViewContext> videoViewContexts) {
        // Updates are ignored while roomType is 0. Only other users with role 1 are kept, and this
        // device's own user is skipped.
        if (roomType == 0) return;
        onlineList.clear();
        offlineList.clear();
        for (VideoViewContext viewContext : videoViewContexts) {
            if (viewContext.getRole() != 1) continue;
            if (LiveRoomUtils.isMySelf(viewContext)) continue;
            if (viewContext.isOnline) onlineList.add(viewContext);
            else offlineList.add(viewContext);
        }
        // Invisible students bypass the rotation merge entirely.
        if (LiveRoom.getInstance().isStudentsInvisible()) {
            updateVideoList();
            return;
        }
        mergeVideoList(false);
    }

    private void initData() {
        drawDataMaps = new HashMap<>();
        drawLittleDataMaps = new HashMap<>();

        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver listens for connectivity changes for as long as it stays registered.
        registerReceiver(networkStateReceiver, intentFilter);
        CrashHandler.init(getApplicationContext());
    }

}
