package com.lorlavio.liveroom.activity.main;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.signal.cmd9.CoursewareDispatchTelemetry;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.courseware.CoursewareHelper;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.glide.GlideApp;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.MapUtils;
import com.lorlavio.liveroom.view.TimerView;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that hosts the live room and swaps the courseware surface between a plain image,
 * Learnosity, zego, the Agora-style web courseware and the tkCloud view, keeping the whiteboard in
 * step.
 */
public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {

    ActivityLiveroomBinding binding;
    private LiveRoomPresenter liveRoomPresenter;

    private boolean initZegoFlag = false;
    boolean isActivityStop = false;
    private int isActivityStopTkWbVideoPlayState; //Tk 视频白板状态

    /**
     * SDK name used by the previous setPPTCourseWare call. It is written only at the end of that
     * method, so an early return leaves it unchanged. A call with the same SDK and no course
     * switch updates the page or animation in place instead of reloading.
     */
    private String lastPPtType = "";
    /**
     * Compared in the tkCloud load branch to decide whether the stored animation history is
     * cleared.
     */
    private Courseware lastCourseWare;

    /**
     * The image view is made visible before the url check, so a blank url leaves it shown with no
     * load, no tracking and no whiteboard switch.
     */
    private void setImageCourseWare(Courseware courseware, CmdMessage9Content cmdMessage9Content) {
        binding.cwImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        binding.cwImageView.setVisibility(View.VISIBLE);


        String url = courseware.getOriginUrl();
        if (StringUtils.isTrimEmpty(url)) {
            return;
        }

        // A total page count of 0 is shown as "1".
        if (courseware.getTotalPage() != 0) {
            binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
        } else {
            binding.includeItemPageTool.tvTotalPage.setText("1");
        }

        // type is logged with COURSEWARE_LOAD. id and url are added after that call; the OK and
        // FAIL callbacks reuse this same map and add duration or reason.
        final Map<String, Object> data = new HashMap<>();
        data.put("type", "other");
        DataTracker.log("COURSEWARE_LOAD", null, data);
        data.put("id", courseware.getCoursewareId());
        data.put("url", url);

        // Only urls ending exactly in ".gif" load as animated drawables. The check is
        // case-sensitive and includes any query string, so "a.GIF" or "a.gif?v=1" load as a static
        // bitmap.
        if (url.endsWith(".gif")) {
            GlideApp.with(this)
                    .asGif()
                    .load(url)
                    .addListener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            data.put("reason", "glide加载图片失败");
                            // Elapsed time since the presenter's load start uses the monotonic
                            // clock, e.g. start 10000 and failure at 12500 gives 2500 ms.
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_FAIL", null, data);
                            liveRoomPresenter.initProcessor.markProcess(4,-1,3401);
                            // Returning false lets Glide go on with its normal handling of the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            binding.cwImageView.setImageDrawable(resource);
                            // Only the gif path recomputes the view size after the resource
                            // arrives.
                            setCourseSizeByScale(binding.cwImageView, 0, 0, null);
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_OK", null, data);
                            liveRoomPresenter.initProcessor.markProcess(4,1);
                            return false;
                        }
                    })
                    .into(binding.cwImageView);
        } else {
            GlideApp.with(this)
                    .asBitmap()
                    .load(url)
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            data.put("reason", "glide加载图片失败");
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_FAIL", null, data);
                            liveRoomPresenter.initProcessor.markProcess(4,-1,3401);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            binding.cwImageView.setImageBitmap(resource);
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_OK", null, data);
                            liveRoomPresenter.initProcessor.markProcess(4,1);
                            return false;
                        }
                    })
                    .into(binding.cwImageView);
        }
        // The whiteboard switches to page 1 right after the request starts, without waiting for
        // the image.
        swithWhiteboard(courseware.getCoursewareId(), 1, false);
    }


    /**
     * 交互式课件（LearnosityUrl）
     */
    private void loadLearnoisty(CoursewareInfo coursewareInfo, Courseware courseware, CmdMessage9Content cmd9Content) {
        // The other courseware surfaces are hidden before switching to Learnosity, so only one is
        // visible.
        binding.zegoView.setVisibility(View.GONE);
        binding.tkView.setTkVisibility(View.GONE);
        binding.layoutRefreshZegoView.setVisibility(View.GONE);
        binding.courseware.changeTo(CoursewareType.Learnosity);
        String learnosityUrl = getLearnosityUrl(courseware.getIndexUrl());
        LogUtils.e("learnosityUrl: " + learnosityUrl);
        binding.courseware.loadUrl(learnosityUrl);
        // Progress is marked as soon as the url is handed over, not when the page finishes
        // loading.
        liveRoomPresenter.initProcessor.markProcess(4,1);

        // INVISIBLE keeps the draw view's layout space while hiding it.
        binding.courseDrawView.setVisibility(View.INVISIBLE);
    }

    /**
     * 给定一个 IndexUrl 返回Learnosity 需要的 Learnosity Url
     */
    private String getLearnosityUrl(String indexUrl){
        String language = Locale.getDefault().getLanguage();
        Long userId = LiveRoom.getInstance().getUserId();
        int role = LiveRoom.getInstance().getRole();
        String userName = LiveRoom.getInstance().getUserName();
        String bizId = LiveRoom.getInstance().getRoomId();
        String token = LiveRoom.getInstance().getUserToken();
        String learnosityUrl = indexUrl;
        if (!indexUrl.contains("?")) {
            learnosityUrl += "?";
        }
        // Only role 1 gets isPreview=0; every other role previews.
        int isPreview = 1 == role ? 0 : 1;

        learnosityUrl += "&userId=" + userId + "&bizId=" + bizId + "&from=app_classroom&bizType=2&xlng="
                + language + "&token=" + token + "&role=" + role + "&isPreview=" + isPreview+
                "&userName=" + userName + "&roomType=" + LiveRoom.getInstance().getRoomInfo().getRoom().getType();
        return learnosityUrl;
    }

    /**
     * Dispatches a PPT update by SDK: "zego", then every SDK other than "tkCloud" through the
     * Agora path, then tkCloud. Each branch either loads the file or applies a same-file page or
     * animation step.
     */
    private void setPPTCourseWare(CoursewareInfo coursewareInfo, Courseware courseware, CmdMessage9Content cmd9Content, boolean baseInit) {
        CmdMessage9Content cmdMessage9Content = cmd9Content;
        LogUtils.eTag("课件调试","setPPTCourseWare " +courseware.toString()+ "   cmd9content "+(cmd9Content!=null
                ? cmd9Content.toString()
                : "null"));
        // Inverse of baseInit, passed through to the dispatch telemetry.
        boolean baseFlag = !baseInit ;
        String modules = coursewareInfo.getCurrentSDK();
        // Only the copy given to the page-turn helpers is nulled. cmd9Content itself still drives
        // the branch decisions below.
        if(!baseInit || isNeedSwitchNewCourse())
            cmdMessage9Content = null;

        if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "zego")) {

            binding.zegoView.setVisibility(View.VISIBLE);
            binding.tkView.setTkVisibility(View.GONE);

            LogUtils.eTag("课件调试","setPPTCourseWare initZegoPPtFlag");
            UploadSnapshotManager.getInstance().setCoursewareThirdId(courseware.getIndexUrl());
            if (!isNeedSwitchNewCourse() && StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK())) {
                if (cmd9Content!=null) {
                    // A page change clears the animations and action stored for the previous page.
                    if(courseware.getLastPage() != courseware.getCurrentPage()){
                        if(courseware.getPptAnimation() != null)
                            courseware.getPptAnimation().clear();
                        courseware.setPptAction("");
                    }
                    //PPT翻页
                    if (!StringUtils.isEmpty(cmd9Content.getPptAction())) {
                        // pptAction is "page|step"; "3|2" gives step 2, and a value with no second
                        // field keeps step 1. A non-numeric step throws.
                        String[] pptA = cmd9Content.getPptAction().split("\\|");
                        int step = 1;
                        if (pptA.length >= 2) {
                            step = Integer.parseInt(pptA[1]);
                        }
                        courseware.setCurrentPage(cmd9Content.getPageIndex());
                        courseware.setPptAction(cmd9Content.getPptAction());

                        LogUtils.eTag("LiveRoomActivity", "PPT翻页 " + courseware);
                        zegoDocsViewFilpPage(cmd9Content.getPageIndex(), step, courseware.getCoursewareId(),
                                cmd9Content.getRemark(),cmdMessage9Content);
                        UploadSnapshotManager.getInstance().setCoursewareStep(step);

                    }

                    //动画
                    if( !StringUtils.isEmpty(cmd9Content.getPptAnimation())){
                        courseware.getPptAnimation().add(cmd9Content.getPptAnimation());
                        CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"zego.playAnimation",() -> binding.zegoDocsView.playAnimation(cmd9Content.getPptAnimation()));
                    }


                }
            } else {
                // 切换课件
                Map<String, String> remarkMap = preloadUnityCourseware(courseware.getRemark());
                Integer currPage = courseware.getCurrentPage();
                if(remarkMap != null && currPage != null){
                    String remarkUrl = remarkMap.get(currPage.toString());
                    handleZegoUnity(remarkUrl);
                }
                // A refreshed course list resets the flag, so zegoLoadPPt is again told this is a
                // first load.
                if(liveRoomPresenter.isRefreshCourseList)
                    initZegoFlag = false;
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"zego.playAnimation",
                        !isNeedSwitchNewCourse()
                                ? "PROVIDER_SWITCH_BRANCH"
                                : "LOAD_BRANCH");
                zegoLoadPPt(courseware,!initZegoFlag);
            }
            if (!initZegoFlag) {
                initZegoFlag = true;
            }

        } else if(!StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
            UploadSnapshotManager.getInstance().setCoursewareThirdId(courseware.getAgoraId());
            setCourseSizeByScale(binding.cwImageView, 0, 0, null);
            setCourseSizeByScale(binding.layoutLoading, 0, 0, null);
            setCourseSizeByScale(binding.courseDrawView, 0, 0, null);
            LogUtils.eTag("课件调试","setPPTCourseWare initAgoraPPtFlag"+courseware.toString());
            String cdn = "";
            // The first CDN entry whose key matches the current SDK wins.
            for (CoursewareInfo.CdnListBean cdnBean: coursewareInfo.getCdnList()) {
                if (cdnBean.getKey().equals(coursewareInfo.getCurrentSDK())) {
                    cdn = cdnBean.getValue();
                    break;
                }
            }
            // Returning here skips the whiteboard switch and leaves lastPPtType unchanged, so the
            // next call takes the load branch again.
            if (StringUtils.isTrimEmpty(cdn)) {
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"agora.execute","MISSING_CDN");
                return;
            }

            if (courseware.getTotalPage() != 0) {
                binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
            }

            LogUtils.eTag("课件调试","isNeedSwitchNewCourse "+ isNeedSwitchNewCourse());
            if (!isNeedSwitchNewCourse() && StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK())) {
                if (cmd9Content!=null) {
                    // The total is replaced only when the command carries a nonzero value that
                    // differs from the one shown.
                    if(cmd9Content.getTotalPage() != 0 && !ObjectUtils.equals(binding.includeItemPageTool.tvTotalPage.getText().toString(), String.valueOf(cmd9Content.getTotalPage()))){
                        binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(cmd9Content.getTotalPage()));
                    }
                    CmdMessage9Content cmd = cmd9Content;
                   CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"agora.execute",() -> binding.courseware.execute(JSONUtils.toJson(cmd), binding.courseware.getType(), msg -> {
                       LogUtils.eTag("课件调试","翻页： "+msg);
                   }));
                   // The remark may switch the surface to Unity, or an empty one back to Agora.
                   handleAgoraUnity(cmd9Content.getRemark());
                }
            } else {
                LogUtils.eTag("课件调试","lastPPtType "+lastPPtType);
                binding.zegoView.setVisibility(View.GONE);
                binding.tkView.setTkVisibility(View.GONE);
                binding.layoutRefreshZegoView.setVisibility(View.GONE);
                binding.courseware.changeTo(CoursewareType.Agora);

                // The payload is JSON inside a string, e.g.
                // {"type":"ppt","payload":"{\"fileId\":...}"}.
                Map dataMap = new HashMap<String, Object>();
                dataMap.put("type", "agoraPpt");
                DataTracker.log("COURSEWARE_LOAD", null, dataMap);
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("data", courseware);
                jsonMap.put("fileId", courseware.getCoursewareId());
                jsonMap.put("type", "ppt");
                jsonMap.put("agoraId", courseware.getAgoraId());
                jsonMap.put("agoraPrefixUrl", cdn);
                jsonMap.put("sdk", "agora");
                Map<String, Object> sendMap = new HashMap<>();
                sendMap.put("type", "ppt");
                sendMap.put("payload", JSONUtils.toJson(jsonMap));
                String json = JSONUtils.toJson(sendMap);
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"agora.execute",
                        !isNeedSwitchNewCourse()
                                ? "PROVIDER_SWITCH_BRANCH"
                                : "LOAD_BRANCH");
                // The load is sent before the Unity handling, which may then change the courseware
                // type.
                binding.courseware.load(json);

                // 切换课件
                Map<String, String> remarkMap = preloadUnityCourseware(courseware.getRemark());
                Integer currPage = courseware.getCurrentPage();
                if(remarkMap != null && currPage != null){
                    String remarkUrl = remarkMap.get(currPage.toString());
                    handleAgoraUnity(remarkUrl);
                }

            }
        }else {
            binding.zegoView.setVisibility(View.GONE);
            binding.tkView.setTkVisibility(View.VISIBLE);
            UploadSnapshotManager.getInstance().setCoursewareThirdId(courseware.getTkCourseWareId());
            Map<String, Object> data = new HashMap<>();
            data.put("type", "ppt");
            data.put("id", courseware.getCoursewareId());
            data.put("tkFileId", courseware.getTkCourseWareId());
            data.put("url", courseware.getIndexUrl());
            if(binding.tkView.getTkLoadChangeListener() == null)
                binding.tkView.setTkLoadChangeListener(tkLoadChangeListener);
            tkLoadChangeListener.setData(data,courseware);

            // The SDK changed but the tk view already holds this file, so the page is turned
            // instead of reloading.
            boolean isSameFile = false;
            if(!StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK()) && binding.tkView.getLoadScuccessFileId().equals(courseware.getCoursewareId())){
                isSameFile = true;
            }
            if(!isSameFile &&(isNeedSwitchNewCourse() || !StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK()))){
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,null,
                        !isNeedSwitchNewCourse()
                                ? "PROVIDER_SWITCH_BRANCH"
                                : "LOAD_BRANCH");
                // Queued page-turn contexts are dropped so none is applied to the file being
                // loaded.
                clearPendingTalkCloudTurnPageContexts();
                binding.cwImageView.setVisibility(View.VISIBLE);
                binding.layoutLoading.setVisibility(View.VISIBLE);

                if(cmd9Content != null)
                    courseware.setCurrentPage(cmd9Content.getPageIndex());

                // The history is cleared only when switching to a different tk file. With no
                // previous courseware it is kept.
                if(lastCourseWare != null && (lastCourseWare.getTkCourseWareId() == null || !lastCourseWare.getTkCourseWareId().equals(courseware.getTkCourseWareId())))
                    courseware.getPptAnimation().clear();
                binding.tkView.setDomain(coursewareInfo.getTkCloudHost());
                binding.tkView.setUserId(String.valueOf(LiveRoom.getInstance().getUserId()));
                // Control is granted only when the own video user has grantMouse == 1.
                binding.tkView.onGetCourseInfo(courseware.getTkCourseWareId(),liveRoomPresenter.getMyVideoUser()!=null && liveRoomPresenter.getMyVideoUser().getGrantMouse() == 1);
            }else if(isSameFile){
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,null,"PROVIDER_SWITCH_BRANCH");
                // 翻页
                String[] pptA = courseware.getPptAction().split("\\|");
                int step = 1;
                if (pptA.length >= 2) {
                    step = Integer.parseInt(pptA[1]);
                }
                UploadSnapshotManager.getInstance().setCoursewareStep(step);
                // The tk view takes a zero-based step: "3|2" becomes step 1.
                step -= 1;
                changeTalkCloudPage(courseware.getCurrentPage(),step,cmdMessage9Content);
            }else {
                if(courseware.getLastPage() != courseware.getCurrentPage()){
                    if(courseware.getPptAnimation() != null)
                        courseware.getPptAnimation().clear();
                    // A page change resets the action to "<page>|0".
                    courseware.setPptAction(courseware.getCurrentPage()+"|0" );
                }
                Long userId = LiveRoom.getInstance().getUserId();
                // A command echoed back from this user is not re-applied. A fromId of 0 never
                // counts as one's own.
                boolean cmd9IsMine = cmd9Content != null && userId != null &&
                        cmd9Content.getFromId() != 0 && cmd9Content.getFromId() == userId;
                //PPT翻页
                if (cmd9Content!= null && !StringUtils.isEmpty(cmd9Content.getPptAction()) && !cmd9IsMine) {
                    String[] pptA = cmd9Content.getPptAction().split("\\|");
                    int step = 1;
                    if (pptA.length >= 2) {
                        step = Integer.parseInt(pptA[1]);
                    }
                    courseware.setCurrentPage(cmd9Content.getPageIndex());
                    courseware.setPptAction(cmd9Content.getPptAction());

                    // A step of 0, as in "5|0", records the page but does not turn it.
                    if (step > 0) {
                        UploadSnapshotManager.getInstance().setCoursewareStep(step);
                        step -= 1;
                        changeTalkCloudPage(cmd9Content.getPageIndex(),step,cmdMessage9Content);
                    }
                }

                if(cmd9Content != null && !StringUtils.isEmpty(cmd9Content.getPptAnimation() )){
                    courseware.getPptAnimation().add(cmd9Content.getPptAnimation());
                    //动画
                    if (!cmd9IsMine) {
                        if (cmd9Content.getPptAnimation().contains("pptMediaPlayProgress")) {
                            // While the activity is stopped, media progress is not forwarded.
                            // State 2 is recorded, and the message stays in the history for
                            // handleTkWbVideo.
                            if (!isActivityStop) {
                                CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"tk.nativeToIframe",() -> binding.tkView.nativeToIframe(cmd9Content.getPptAnimation()));
                            } else {
                                //标记进入TK_WB_VIDEO不播放状态
                                isActivityStopTkWbVideoPlayState = 2;
                                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"tk.nativeToIframe","BACKGROUND_MEDIA_DEFERRED");
                            }
                        } else {
                            CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"tk.setActionMsg",() -> binding.tkView.setActionMsg(cmd9Content.getPptAnimation()));
                        }
                    } else {
                        CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,null,"SELF_ECHO");
                    }
                }
            }
        }
        // Runs for every branch except the missing-CDN return.
        swithWhiteboard(courseware.getCoursewareId(), liveRoomPresenter.currPage, false);
        lastPPtType = coursewareInfo.getCurrentSDK();
    }

    /**
     * tkCloud only. It walks the animation history from newest to oldest and sends each non-empty
     * action via setActionMsg until it hits the newest media progress message, which goes to the
     * iframe last. For [a, b, media, c, d] it sends d, then c, then media, and a and b are not
     * replayed.
     */
    private void handleTkWbVideo(Courseware courseware) {
        if (!StringUtils.equals(liveRoomPresenter.coursewareInfo.getCurrentSDK(), "tkCloud")) {
            return;
        }
        // 从最新的动作往回重放，遇到媒体进度消息时停止并交给 iframe 处理
        String msg = "";
        if (courseware.getPptAnimation() != null && courseware.getPptAnimation().size() > 0) {
            for (int i = courseware.getPptAnimation().size() - 1; i >= 0; i--) {
                String action = (String) courseware.getPptAnimation().get(i);
                if (!StringUtils.isEmpty(action)) {
                    if (action.contains("pptMediaPlayProgress")) {
                        msg = action;
                        break;
                    }
                    binding.tkView.setActionMsg(action);
                }
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            binding.tkView.nativeToIframe(msg);
        }
    }


    /**
     * Non-empty remark: switches to Unity and preloads only if not already Unity, then updates the
     * page every time. Empty remark: returns to Agora.
     */
    private void handleAgoraUnity(String remark) {
        if (!TextUtils.isEmpty(remark)) {
            if (binding.courseware.getType() != CoursewareType.Unity) {
                binding.courseware.changeTo(CoursewareType.Unity);

                CoursewareHelper.preloadUnity(binding.courseware, remark);
            }
            liveRoomPresenter.unityRemark = remark;
            CoursewareHelper.updateUnityPage(binding.courseware, remark, liveRoomPresenter.currPage);

        } else {
            binding.courseware.changeTo(CoursewareType.Agora);
        }
    }

    /**
     * Returns null when the remark is not a Map or yields no url. The unchecked cast assumes
     * string values. Callers look pages up by their number as a string, e.g. "3".
     */
    private Map<String,String> preloadUnityCourseware(Object remark) {
        if (!(remark instanceof Map)) {
            return null;
        }
        Map<String,String> remarkMap = (Map<String, String>) remark;
        String remarkUrl = MapUtils.getStringByMapWithDot(remarkMap);
        if (TextUtils.isEmpty(remarkUrl)) {
            return null;
        }

        CoursewareHelper.preloadUnity(binding.courseware,remarkUrl);
        return remarkMap;
    }

    /**
     * Zego variant. The zego view is made INVISIBLE so it keeps its layout under Unity. An empty
     * remark clears the courseware to None and shows zego again.
     */
    private void handleZegoUnity(String remark) {
        if (!TextUtils.isEmpty(remark)) {
            liveRoomPresenter.unityRemark = remark;
            if (binding.courseware.getType() != CoursewareType.Unity) {

                binding.courseware.changeTo(CoursewareType.Unity);

                CoursewareHelper.preloadUnity(binding.courseware, remark);
            }
            CoursewareHelper.updateUnityPage(binding.courseware, remark, liveRoomPresenter.currPage);
            binding.zegoView.setVisibility(View.INVISIBLE);
        } else {
            binding.courseware.changeTo(CoursewareType.None);
            binding.zegoView.setVisibility(View.VISIBLE);
        }
    }
}
