package com.lorlavio.liveroom.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.CocosMediaBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {
    /**
     * Records one TalkCloud page turn that is waiting for its result, keyed by courseware index,
     * page and step.
     */
    private static final class TalkCloudTurnPageContext {
        private final long coursewareId;

        private final int page;

        private final int step;

        private final CmdMessage9Content content;

        private final TurnPageTelemetry.Attempt turnAttempt;

        private TalkCloudTurnPageContext(int page, int step, CmdMessage9Content content, TurnPageTelemetry.Attempt turnAttempt) {
            this.coursewareId = content.getCourseIndex();
            this.page = page;
            this.step = step;
            this.content = content;
            this.turnAttempt = turnAttempt;
        }

        /**
         * True only when all three of courseware index, page and step are equal.
         */
        private boolean matches(long courseIndex, int page, int step) {
            return this.coursewareId == courseIndex && this.page == page && this.step == step;
        }
    }

    ActivityLiveroomBinding binding;

    private LiveRoomPresenter liveRoomPresenter;

    private Map<String, List> drawDataMaps;

    private Map<String, List> drawLittleDataMaps;

    private PlayerManager playerManager;

    private Courseware lastCourseWare;

    private String lastPPtType = "";

    private Courseware currentCourseWare;

    String key;

    private final TurnPageTelemetry turnPageTelemetry = new TurnPageTelemetry();

    /**
     * Oldest first: changeTalkCloudPage appends and consumeTalkCloudTurnPageContext takes the
     * earliest match. It is emptied whenever a courseware other than a tkCloud ppt is loaded.
     */
    private final ArrayDeque<TalkCloudTurnPageContext> pendingTalkCloudTurnPages = new ArrayDeque<>();

    @Override
    public Courseware getCurrentCourseWare() {
        return currentCourseWare;
    }

    @Override
    public void setLittleWhiteBoardViewState(int visibility) {
        binding.littleWhiteBoardDrawView.setLittleWhiteBoardViewState(visibility);

        LogUtils.eTag("EditDrawTextDialog", "hindsoftinput  setLittleWhiteBoardViewState=" + visibility);

        // Here 0 hides the little whiteboard and 1 shows it; these are not View visibility
        // constants. Other values only reach the draw view's own setter.
        if (visibility == 0) {
            // The page tool stays hidden in video wall mode.
            if (!liveRoomPresenter.videoWall)
                LViewUtils.setViewVisiblity(binding.includeItemPageTool.pageToolView, 0);
            LViewUtils.setViewVisiblity(binding.littleWhiteBoardDrawView, View.GONE);
            binding.littleWhiteBoardDrawView.dismissEditDialog();
        } else if (visibility == 1) {
            LViewUtils.setViewVisiblity(binding.littleWhiteBoardDrawView, 0);
            LViewUtils.setViewVisiblity(binding.includeItemPageTool.pageToolView, View.GONE);
            binding.courseDrawView.dismissEditDialog();
        }
    }

    @Override
    public void loadCourseWare(CoursewareInfo coursewareInfo, Long courseWareId, CmdMessage9Content content, boolean animation) {
        // Set before validation; the whiteboard branch measures its load duration from this time.
        liveRoomPresenter.coursewareLoadStartTime = SystemClock.elapsedRealtime();
        
        // 记录课件加载开始

        XLogger.d("LiveRoomActivity", "加载课件，courseIndex: " + courseWareId + ", signalId: " + (content != null ? content.getSignalId() : "null"));

        // Empty or invalid input shows the default image on whiteboard id 0, page 1, and still
        // marks step 4 of the init process so initialisation can go on.
        if (coursewareInfo == null || coursewareInfo.getCourseWareList() == null
                || null == courseWareId || courseWareId == 0 || coursewareInfo.getCourseWareList().size() == 0) {
            XLogger.w("LiveRoomActivity", "加载课件失败，课件信息为空或无效");
            
            resetCourseware();
            binding.cwImageView.setVisibility(View.VISIBLE);
            binding.cwImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            binding.cwImageView.setImageResource(R.mipmap.imgcoursedefault);
            setCourseSizeByScale(binding.cwImageView, 0, 0, null);
            swithWhiteboard(0, 1, false);
            liveRoomPresenter.initProcessor.markProcess(4, 1);
            return;
        }

        Courseware courseware = CoursewareUtils.getCoursewre(coursewareInfo, courseWareId);

        if (courseware != null) {
            LogUtils.d("课件调试", "courseware: " + courseware.toString());
            
            XLogger.d("LiveRoomActivity", "获取到课件，coursewareId: " + courseware.getCoursewareId() + 
                      ", type: " + courseware.getType() + 
                      ", currentPage: " + courseware.getCurrentPage());

            UploadSnapshotManager.getInstance().setCoursewareId(courseware.getCoursewareId());
            UploadSnapshotManager.getInstance().setCoursewareName(courseware.getCoursewareName());
            UploadSnapshotManager.getInstance().setCoursewareType(courseware.getType());
            if (coursewareInfo != null) {
                UploadSnapshotManager.getInstance().setCoursewareSdk(coursewareInfo.getCurrentSDK());
            }
            // Only positive page numbers reach the snapshot.
            if ( courseware.getCurrentPage() > 0)
                UploadSnapshotManager.getInstance().setCoursewareCurrentPage(  courseware.getCurrentPage());
            // Must run before currentCourseWare is replaced below, because the cocos reset and the
            // tool-state check compare against the previous courseware.
            lastCourseWare = currentCourseWare;
            String type = courseware.getType();

            // Pending TalkCloud turns stay only while a tkCloud ppt is loaded.
            if (!(("ppt".equals(type)) && StringUtils.equals( coursewareInfo.getCurrentSDK(),"tkCloud"))) {
                clearPendingTalkCloudTurnPageContexts();
            }

            /**
             * 有信令时上传切换课件或翻页埋点
             */
            if (Objects.nonNull(content)) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", courseware.getCoursewareId());
                map.put("type", type);
                map.put("signalId", content.getSignalId());
                map.put("signalType", "R");
                if (isNeedSwitchNewCourse()) {
                    DataTracker.log("COURSEWARE_SWITCH", null, map);
                } else {
                    // Read before setCurrPage below overwrites it, so this is the page before the
                    // turn.
                    map.put("previousPage", liveRoomPresenter.currPage);
                    map.put("page", content.getPageIndex());
                    if (StringUtils.isTrimEmpty(content.getPptAction())){
                        map.put("action", "pptAction 为空");
                    }else {
                        map.put("action", content.getPptAction());
                    }
                    map.put("signalSource", content.getSignalSource());
                    DataTracker.log("COURSEWARE_TRUN_PAGE", null, map);
                }
            }
            if (Objects.nonNull(content)) {
                coursewareInfo.setCurrentCourseIndex(courseWareId);
                //当前正在打开的课件的页码，按信令中的页码更新
                liveRoomPresenter.setCurrPage(content.getPageIndex());
                // 课件本身的当前页码也一起更新
                courseware.setCurrentPage(content.getPageIndex());

                binding.includeItemPageTool.tvPage.setText(String.valueOf(content.getPageIndex()));
                // A total of 0 leaves the shown total and the snapshot unchanged, but the
                // courseware itself still stores 0 below.
                if (content.getTotalPage() != 0) {
                    binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(content.getTotalPage()));
                    UploadSnapshotManager.getInstance().setCoursewareTotalPage(content.getTotalPage());
                }
                courseware.setTotalPage(content.getTotalPage());
                LogUtils.e("qqqqq  loadcourse " + content.toString() + " courseware = " + courseware.toString());
            } else {
                liveRoomPresenter.setCurrPage(courseware.getCurrentPage());
                binding.includeItemPageTool.tvPage.setText(String.valueOf(courseware.getCurrentPage()));
                if (courseware.getTotalPage() != 0){
                    binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
                    UploadSnapshotManager.getInstance().setCoursewareTotalPage(courseware.getTotalPage());
                }
            }

            turnPageTelemetry.selectCourse(courseware.getCoursewareId());
            currentCourseWare = courseware;

            if (null != type) {
                binding.courseDrawView.setVisibility(View.VISIBLE);

                // 非ppt课件重置快照的step和第三方id
                if (!type.equals("ppt")) {
                    UploadSnapshotManager.getInstance().setCoursewareStep(1);
                    UploadSnapshotManager.getInstance().setCoursewareThirdId(null);
                }
                resetCourseWareVisible(type);
                liveRoomPresenter.unityRemark = "";
                liveRoomPresenter.unityQIds = "";
                if (type.equals("cocos")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    LogUtils.eTag("LiveRoomActivity", "cocos " + courseware.toString());
                    setCocosCourseWare(coursewareInfo, courseware, content);
                } else if (type.equals("ppt")) {
                    setPPTCourseWare(coursewareInfo, courseware, content, animation);
                } else if (type.equals("exercises")) {
                    loadLearnoisty(coursewareInfo, courseware, content);
                } else if (type.equals("pdf")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    setCourseSizeByScale(binding.cwImageView, 0, 0, null);
                    setCourseSizeByScale(binding.layoutLoading, 0, 0, null);
                    setCourseSizeByScale(binding.courseDrawView, 0, 0, null);
                    setPDFCourseWare(courseware, content);
                } else if (type.equals("whiteboard")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    // The same map is logged twice: first with only the type, then with id, url
                    // and duration added for the success event.
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "other");
                    DataTracker.log("COURSEWARE_LOAD", null, map);
                    setCourseSizeByScale(binding.courseDrawView, 0, 0, null);
                    setWhiteBoardCourseWare(courseware);

                    map.put("id", CoursewareUtils.getCourseWareId(courseware));
                    map.put("url", courseware.getIndexUrl());
                    map.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                    DataTracker.log("COURSEWARE_LOAD_OK", null, map);
                    liveRoomPresenter.initProcessor.markProcess(4, 1);
                    UploadSnapshotManager.getInstance().setCoursewareName("白板");
                } else if (type.equals("image")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    setImageCourseWare(courseware, content);
                }

                // When switching from a cocos courseware to any other type, the cocos content is
                // sent back to page 1.
                if (!type.equals("cocos") && null != lastCourseWare && null != lastCourseWare.getType() && lastCourseWare.getType().equals("cocos")) {
                    //从cocos课件切换到其他课件时，cocos切回第一页
                    LogUtils.e("======ppt 正常cocos课件 切换到其他课件" + lastCourseWare.getCurrentPage());
                    cocosSwitchPage(1);
                }
                if (Objects.nonNull(content) && isNeedSwitchNewCourse()) {
                    // Tool state resets on a signalled switch away from a ppt, or when the SDK
                    // differs from the last ppt SDK.
                    if ((null != lastCourseWare && "ppt".equals(lastCourseWare.getType())) || !StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK())) {
                        resetMytoolstate();
                    }
                }
            }
        } else {
            // A courseware id not found in the list still marks the init step, so loading does not
            // stall.
            liveRoomPresenter.initProcessor.markProcess(4, 1);
        }

    }

    @Override
    public void loadLocalCocos(boolean flag, Courseware courseware, CmdMessage9Content content, String path) {
        if (flag) {
            // The local copy is used only when the folder and its index.html both exist. Otherwise
            // a null path is passed.
            if (FileUtils.isFileExists(path) && FileUtils.isFileExists(path + "/index.html")) {
                loadCocosWare(courseware, content, "file://" + path + "/index.html");
            } else {
                loadCocosWare(courseware, content, null);
            }
        } else {
            loadCocosWare(courseware, content, null);
        }

    }

    /**
     * Annotation keys are "coursewareId,page". For example, courseware 12 on page 3 gives "12,3".
     */
    private void swithWhiteboard(long coursewareId, int page, boolean isSmallWhiteBoard) {
        if (isSmallWhiteBoard) {
            binding.littleWhiteBoardDrawView.switchDrawViewData();
            key = coursewareId + "," + page;
            if (null != drawLittleDataMaps) {
                List alreadyData = new ArrayList<>();
                // Annotations under "0,1" are always drawn first on the little whiteboard, then
                // the current page's annotations are added. With no little-board map, no
                // annotations are set.
                List other = drawLittleDataMaps.get("0,1");
                if (null != other) {
                    for (Annotations annotations : (List<Annotations>) other) {

                        alreadyData.add(annotations);
                    }
                }

                if (drawLittleDataMaps.containsKey(key)) {
                    List courseData = drawLittleDataMaps.get(key);
                    if (null != courseData) {
                        alreadyData.addAll(courseData);
                    }
                }
                binding.littleWhiteBoardDrawView.setAnnotations(alreadyData);
            }
        } else {
            binding.courseDrawView.switchDrawViewData();
            key = coursewareId + "," + page;
            // A missing or null entry gives an empty list, so the previous page's drawing is not
            // left showing.
            if (drawDataMaps.containsKey(key)) {
                List data = drawDataMaps.get(key);
                if (null != data) {
                    binding.courseDrawView.setAnnotations(data);
                } else {
                    binding.courseDrawView.setAnnotations(new ArrayList<>());
                }
            } else {
                binding.courseDrawView.setAnnotations(new ArrayList<>());
            }
        }
    }

    private CocosMediaBean lastCocosMediaBean;

    public void handleCocosMedia(CocosMediaBean cocosMediaBean) {
        // Messages with no URL are dropped and do not replace lastCocosMediaBean.
        if (cocosMediaBean == null || cocosMediaBean.getData() == null || StringUtils.isTrimEmpty(cocosMediaBean.getData().getUrl())) {
            return;
        }
        String url = cocosMediaBean.getData().getUrl();
        boolean isPlay = cocosMediaBean.getData().isPlay();
        String courseType = cocosMediaBean.getMethod();
        if (isPlay) {
            playerManager.playCourseWareMedia(url, courseType);
        } else {
            // A stop only closes the player if the previous accepted message was a play.
            if (lastCocosMediaBean != null && lastCocosMediaBean.getData() != null && lastCocosMediaBean.getData().isPlay()) {
                playerManager.closeMedia();
            }
        }
        lastCocosMediaBean = cocosMediaBean;
    }

    private void loadMediaUrl(CmdMessage13Content mediaChange) {
        String url = mediaChange.getUrl();
        if (url == null) {
            XLogger.w("LiveRoomActivity", "加载媒体URL失败，URL为空");
            return;
        }
        
        boolean isFromHistory = mediaChange.isFromHistory();
        
        XLogger.d("LiveRoomActivity", "加载媒体URL，type: " + mediaChange.getType() + 
                  ", url: " + url + ", isFromHistory: " + isFromHistory);
        

        LViewUtils.setViewVisiblity(binding.mediaView, View.VISIBLE);
        LViewUtils.setViewVisiblity(binding.mediaToolsView, View.VISIBLE);

        //mp3音频不显示视频画面和跳过按钮
        if (url.endsWith(".mp3")) {
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.skipButtonContainer, View.GONE);
        }


        try {
            playerManager.prepareUrl(url);

            // The URL is already prepared, but a history entry that is not the presenter's current
            // media goes no further.
            if (mediaChange.isFromHistory()) {
                if (!ObjectUtils.equals(mediaChange, liveRoomPresenter.mediaContent)) {
                    //不是当前媒体，不需要处理
                    return;
                }
                playerManager.dealWithHistoryMedia(mediaChange);
                // In little-board states 2 and 3 the media views are hidden again after history
                // playback is handled.
                if (liveRoomPresenter.littleBoard == 2
                        || liveRoomPresenter.littleBoard == 3) {
                    LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
                    LViewUtils.setViewVisiblity(binding.mediaToolsView, View.GONE);
                }
            }
            playerManager.loadMediaUrl(mediaChange);


        } catch (Exception e) {
            XLogger.e("LiveRoomActivity", "加载媒体URL异常: " + e.getMessage());
            e.printStackTrace();

        }
    }
    
    /**
     * 播放彩带动画
     */
    private void playRinbonAnimation() {
        LogUtils.i("playRinbonAnimation: 开始播放彩带动画");

        // 停止当前可能正在播放的动画
        binding.ribbonAnimationView.cancelAnimation();
        
        // 显示动画容器和动画视图
        LViewUtils.setViewVisiblity(binding.ribbonAnimationContainer, View.VISIBLE);
        LViewUtils.setViewVisiblity(binding.ribbonAnimationView, View.VISIBLE);

        
        // 确保View更新
        binding.ribbonAnimationContainer.invalidate();
        binding.ribbonAnimationView.invalidate();
        
        // 设置动画资源
        binding.ribbonAnimationView.setAnimation("ribbon-and-confetti.json");
        
        // 在播放动画前先播放音效
        liveRoomPresenter.playSound("ribbonVoiceId");


        // 移除之前可能添加的监听器
        binding.ribbonAnimationView.removeAllAnimatorListeners();

        // 添加结束监听器以确保正确隐藏动画
        binding.ribbonAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.i("playRinbonAnimation: 动画开始播放");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.i("playRinbonAnimation: 动画播放完毕");
                LViewUtils.setViewVisiblity(binding.ribbonAnimationView, View.GONE);
                LViewUtils.setViewVisiblity(binding.ribbonAnimationContainer, View.GONE);
                // 移除监听器
                binding.ribbonAnimationView.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LogUtils.i("playRinbonAnimation: 动画被取消");
                LViewUtils.setViewVisiblity(binding.ribbonAnimationView, View.GONE);
                LViewUtils.setViewVisiblity(binding.ribbonAnimationContainer, View.GONE);
                // 移除监听器
                binding.ribbonAnimationView.removeAnimatorListener(this);
            }
        });

        // 播放动画


        binding.ribbonAnimationView.playAnimation();

        LogUtils.i("playRinbonAnimation: 调用playAnimation完成，容器可见性="+binding.ribbonAnimationContainer.getVisibility()
                + ", 动画视图可见性=" + binding.ribbonAnimationView.getVisibility());
    }

    /**
     * Always forwards the page and step to the TalkCloud view. A telemetry attempt is only queued
     * when there is a signal and the target differs from the view's current page or step.
     */
    private void changeTalkCloudPage(int page, int step, CmdMessage9Content content) {
        boolean turnPage = true;
        int currentPage = binding.tkView.getCurrentPage();
        int currentStep = binding.tkView.getPptStep();
        if (page == currentPage && step == currentStep)
            turnPage = false;
        // 翻页或者动画才需要埋点
        if (Objects.nonNull(content) && turnPage) {
            TurnPageTelemetry.Attempt turnAttempt = turnPageTelemetry.start(
                    "talkCloud", content.getCourseIndex(), page, step, content, true
            );
            // Earlier pending turns with the same target could be answered by the same result, so
            // each one is marked ambiguous against the new attempt.
            for (TalkCloudTurnPageContext context : pendingTalkCloudTurnPages) {
                if (context.matches(content.getCourseIndex(), page, step)) {
                    turnPageTelemetry.markTalkAmbiguous(context.turnAttempt, turnAttempt);
                }
            }
            pendingTalkCloudTurnPages.offerLast(new TalkCloudTurnPageContext(page, step, content, turnAttempt));
        }
        binding.tkView.onChangePage(page, step);
    }

    /**
     * Removes and returns only the oldest pending turn matching the target, so duplicates stay
     * queued for later results. Returns null when nothing matches.
     */
    private TalkCloudTurnPageContext consumeTalkCloudTurnPageContext(long courseIndex, int page, int step) {
        TalkCloudTurnPageContext matchedContext = null;
        for (TalkCloudTurnPageContext pendingTurnPage : pendingTalkCloudTurnPages) {
            if (pendingTurnPage.matches(courseIndex, page, step)) {
                matchedContext = pendingTurnPage;
                break;
            }
        }
        if (Objects.nonNull(matchedContext)) {
            pendingTalkCloudTurnPages.remove(matchedContext);
        }
        return matchedContext;
    }

    /**
     * Pending turns and telemetry state are cleared together so no queued attempt refers to
     * cleared telemetry.
     */
    private void clearPendingTalkCloudTurnPageContexts() {
        pendingTalkCloudTurnPages.clear();
        turnPageTelemetry.clearTalk();
    }

}
