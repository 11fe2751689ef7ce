package com.lorlavio.liveroom.activity.main;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.bean.AgoraPPtLoadBean;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {

    private String totalLastCocosPage;
    private VideoUser copyMyVideoUser;
    private LiveRoomPresenter liveRoomPresenter;
    private final TurnPageTelemetry turnPageTelemetry = new TurnPageTelemetry();
    ActivityLiveroomBinding binding;
    private boolean isSetMouseFlag;
    private Courseware currentCourseWare;

    @Override
    public void unityAnserResultCallBack(String result) {
        // Results are ignored without config or a unityRemark, for role 3, or while results are
        // being handled from history.
        if (liveRoomPresenter.configBean == null
            || StringUtils.isTrimEmpty(liveRoomPresenter.unityRemark)
            || LiveRoom.getInstance().getRole() == 3
            || liveRoomPresenter.dealUnityResultByHistory) {
            return;
        }
        ConfigBean.AnswerBean answerBean = liveRoomPresenter.configBean.getAnswer();
        if (answerBean == null) {
            return;
        }
        JSONObject resultJson = (JSONObject) JSONObject.parse(result);
        JSONObject templateData = resultJson.getJSONObject("TemplateData");
        int qId = templateData.getIntValue("qId");
        String qName = templateData.getString("qName");
        //答题状态（0-未答题；1-已答题 ；2- 错误）
        int qStatus = templateData.getIntValue("qStatus");

        // All three result views are hidden first so an earlier result does not linger. Each case
        // then shows only its own views, and any other qStatus leaves all of them hidden.
        binding.layoutUnityAnser.setVisibility(View.GONE);
        LViewUtils.setViewVisiblity(binding.tvUnityUnanserd, View.GONE);
        binding.layoutUnityAnsered.setVisibility(View.GONE);

        switch (qStatus) {
            case 0:
                binding.layoutUnityAnser.setVisibility(View.VISIBLE);
                LViewUtils.setViewVisiblity(binding.tvUnityUnanserd, View.VISIBLE);
                binding.imgUnityAnserBg.setImageResource(R.mipmap.imgunity_unanserbg);
                ConfigBean.AnswerBean.DetailAnswerBean noAnswer = answerBean.getNoAnswer();
                List<String> noAnswerList = liveRoomPresenter.configBean.getListByLangue(noAnswer);
                // Two entries are needed: the first is the result text and the second is the
                // unanswered label. A shorter list leaves the previous texts in place.
                if (noAnswerList != null && noAnswerList.size() > 1) {
                    binding.tvUnityAnserResult.setText(noAnswerList.get(0));
                    binding.tvUnityUnanserd.setText(noAnswerList.get(1));
                }
                break;
            case 1:
                binding.layoutUnityAnser.setVisibility(View.VISIBLE);
                binding.layoutUnityAnsered.setVisibility(View.VISIBLE);
                binding.imgUnityAnserBg.setImageResource(R.mipmap.imgunity_anserrightbg);
                ConfigBean.AnswerBean.DetailAnswerBean right = answerBean.getRight();
                List<String> rightList = liveRoomPresenter.configBean.getListByLangue(right);
                if (rightList != null && rightList.size() > 0) {
                    binding.tvUnityAnserResult.setText(rightList.get(0));
                    binding.tvStarUnityAnserNum.setText(String.valueOf(right.getStarCount()));
                }
                break;
            case 2:
                binding.layoutUnityAnser.setVisibility(View.VISIBLE);
                binding.layoutUnityAnsered.setVisibility(View.VISIBLE);
                binding.imgUnityAnserBg.setImageResource(R.mipmap.imgunity_ansererrorbg);
                ConfigBean.AnswerBean.DetailAnswerBean rightHas = answerBean.getRight();
                List<String> errorList = liveRoomPresenter.configBean.getListByLangue(rightHas);
                if (errorList != null && errorList.size() > 0) {
                    binding.tvUnityAnserResult.setText(errorList.get(0));
                    binding.tvStarUnityAnserNum.setText(String.valueOf(rightHas.getStarCount()));
                }
                break;
        }
        // The result hides itself 3000 ms after being shown, whatever its status.
        binding.layoutUnityAnser.postDelayed(() -> {
                    if (binding.layoutUnityAnser != null) {
                        binding.layoutUnityAnser.setVisibility(View.GONE);
                    }
                }
                , 3000L);
    }

    /**
     * Only "ppt" courseware is reloaded, with all animations replayed. Anything else just hides
     * the refresh layout and restores the tools.
     */
    private void reLoadPPt() {
        if(currentCourseWare != null && currentCourseWare.getType() != null && currentCourseWare.getType().equals("ppt")) {
            Map<String, Object> props = new HashMap<>();
            props.put("type", "ppt");
            if (currentCourseWare.getIndexUrl() != null) {
                props.put("url", currentCourseWare.getIndexUrl());
            }
            DataTracker.log("COURSEWARE_RELOAD_MANUAL", null, props);

            zegoLoadPPt(currentCourseWare, true);
        } else {
            binding.layoutRefreshZegoView.setVisibility(View.GONE);
            resetMytoolstate();
        }
    }

    private void resetMytoolstate() {
        VideoUser videoUser = liveRoomPresenter.getMyVideoUser();
        if (videoUser != null) {
            // The tool state is rebuilt from the presenter's own user rather than the copy, which
            // undoes setTouchMousePermission. With no user, isSetMouseFlag stays unchanged.
            runOnUiThread(() -> {
                setWhiteboardToolState(videoUser, true);
                isSetMouseFlag = false;
            });
        }
    }

    private void setTouchMousePermission() {
        isSetMouseFlag = true;
        VideoUser videoUser = liveRoomPresenter.getMyVideoUser();
        if (videoUser != null) {
            // Only copyMyVideoUser is changed. It gets the mouse and loses the board, and it is
            // what gets applied to the toolbar. The flag is set even when there is no user.
            copyMyVideoUser = videoUser.copy();
            if (copyMyVideoUser != null) {
                copyMyVideoUser.setGrantMouse(1);
                //画笔拿掉
                copyMyVideoUser.setGrantBoard(0);
                runOnUiThread(() -> setWhiteboardToolState(copyMyVideoUser, true));
            }
        }
    }

    @Override
    public void agoraPPrResultCallBack(AgoraPPtLoadBean.DataBean data) {
        Map<String, Object> props = new HashMap<>();
        props.put("type", "agoraPpt");
        props.put("id", data.getData().getCourseIndex());
        // The duration is measured from the presenter's coursewareLoadStartTime, and the same base
        // is used by the Zego path.
        props.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);

        // Status 1 is failure and 2 is success. Any other status only builds props and logs
        // nothing.
        if (data.getStatus() == 1) {
            LogUtils.e("agoraPPrResultCallBack");
            String reason;
            if (StringUtils.isTrimEmpty(data.getData().getErrorMsg())) {
                reason = "agoraPpt 加载失败";
            } else {
                reason = "agoraPpt 加载失败  错误信息：" + data.getData().getErrorMsg();
            }
            XLogger.e("LiveRoomActivity", "声网PPT加载失败，courseIndex: " + data.getData().getCourseIndex()
                                + ", errorType: " + data.getData().getErrorType()
                                + ", errorMsg: " + reason);
            // After a failure the user is left with mouse-only tools. Success restores the normal
            // tool state.
            setTouchMousePermission();
            Map<String, Object> subMap = new HashMap<>();
            subMap.put("code", data.getData().getErrorType());
            subMap.put("msg", reason);
            props.put("reason", subMap);
            DataTracker.log("COURSEWARE_LOAD_FAIL", null, props);

            UploadSnapshotManager.getInstance().setCoursewareLastError(JSONUtils.toJson(subMap));

            // Failure and success mark the same step 4, with -1 and 1 respectively.
            liveRoomPresenter.initProcessor.markProcess(4, -1, 3401);
        } else if (data.getStatus() == 2) {
            resetMytoolstate();
            XLogger.d("LiveRoomActivity", "声网PPT加载成功，courseIndex: " + data.getData().getCourseIndex()
                    + ", duration: " + (SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime) + "ms");

            DataTracker.log("COURSEWARE_LOAD_OK", null, props);

            liveRoomPresenter.initProcessor.markProcess(4, 1, 3401);
        }
    }

    private void zegoLoadPPt(Courseware courseware, boolean isLoadAllAnimation) {
        XLogger.d("LiveRoomActivity", "Zego加载PPT课件，coursewareId: " + courseware.getCoursewareId()
                         + ", url: " + courseware.getIndexUrl()
                          + ", isLoadAllAnimation: " + isLoadAllAnimation);
       // A retry first hides the refresh layout and restores the tools that the failure had
       // narrowed.
       if(binding.layoutRefreshZegoView.getVisibility() == View.VISIBLE) {
           binding.layoutRefreshZegoView.setVisibility(View.GONE);
           resetMytoolstate();
       }

        LViewUtils.setViewVisiblity(binding.zegoView, View.VISIBLE);


        // Loading waits for the queued visibility change. The activity may be gone by the time the
        // post runs or the load callback fires, hence the two alive checks.
        binding.zegoView.post(() -> {
            if (!ActivityUtils.isActivityAlive(this))
                return;
            Map<String, Object> props = new HashMap<>();
            props.put("type", "ppt");
            DataTracker.log("COURSEWARE_LOAD", null, props);
            String zegoAppId = LiveRoom.getInstance().getRoomInfo().getZego().getZegoAppId();
            binding.zegoDocsView.loadFile(courseware.getIndexUrl(), zegoAppId, error -> {
                if (!ActivityUtils.isActivityAlive(this))
                    return;

                LogUtils.dTag("课件调试", "width*height: " + binding.zegoDocsView.getVisibleSize().toString());
                // This is the visible width divided by the height, both as float. For example,
                // 1280x720 gives about 1.778. A zero height yields Infinity or NaN rather than an
                // exception.
                float zegoScale = (float) binding.zegoDocsView.getVisibleSize().getWidth() / binding.zegoDocsView.getVisibleSize().getHeight();
                LogUtils.dTag("课件调试", "zegoScale: " + zegoScale);
                // Sizing happens before the error check, so the views are rescaled even when the
                // load failed.
                setCourseSizeByScale(binding.zegoDocsView, 0, 0, zegoScale);
                setCourseSizeByScale(binding.courseDrawView, 0, 0, zegoScale);

                props.put("id", courseware.getCoursewareId());
                props.put("url", courseware.getIndexUrl());
                props.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);

                if (error != 0) {
                    XLogger.e("LiveRoomActivity", "Zego PPT加载失败，coursewareId: " + courseware.getCoursewareId() + ", errorCode: " + error);

                    Map<String, Object> subMap = new HashMap<>();
                    subMap.put("code", error);
                    subMap.put("msg", "ppt 加载失败");
                    props.put("reason", subMap);
                    DataTracker.log("COURSEWARE_LOAD_FAIL", null, props);

                    UploadSnapshotManager.getInstance().setCoursewareLastError(JSONUtils.toJson(subMap));

                    // Only these two codes show the refresh layout, unload the file, clear the
                    // cache and switch to mouse-only tools. Other error codes are just reported.
                    if (error == 2000003 || error == 2000004) {
                        binding.layoutRefreshZegoView.setVisibility(View.VISIBLE);
                        binding.zegoDocsView.unloadFile();
                        binding.zegoDocsView.clearCache();
                        setTouchMousePermission();
                    }

                    liveRoomPresenter.initProcessor.markProcess(4, -1, 3401);
                } else {
                    XLogger.d("LiveRoomActivity", "Zego PPT加载成功，coursewareId: " + courseware.getCoursewareId()
                            + ", duration: " + (SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime) + "ms");

                    DataTracker.log("COURSEWARE_LOAD_OK", null, props);

                    liveRoomPresenter.initProcessor.markProcess(4, 1);
                    zegoLoadSuccess(courseware);

                    // Animations are replayed 3000 ms after a successful load, in list order,
                    // skipping empty entries. Only a manual reload asks for this.
                    if (isLoadAllAnimation) {
                        binding.zegoView.postDelayed(() -> {
                            if (courseware.getPptAnimation() != null && courseware.getPptAnimation().size() > 0) {
                                for (String pptAnamation : courseware.getPptAnimation()) {
                                    if (!StringUtils.isEmpty(pptAnamation)) {
                                        LogUtils.e("binding.zegoView--- pptAnamation" + pptAnamation);
                                        binding.zegoDocsView.playAnimation(pptAnamation);
                                    }
                                }
                            }
                        }, 3000);
                    }
                }
            });
        });


    }

    private void zegoLoadSuccess(Courseware courseware) {
        LogUtils.d("zegoLoadSuccess courseware: " + courseware);
        // A page count of 0 leaves the total-page text as it was.
        if (binding.zegoDocsView.getPageCount() != 0) {
            binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(binding.zegoDocsView.getPageCount()));
        }

        // pptAction "x|3" gives a step of 3. No "|" gives 1. "x|" also gives 1, because split
        // drops trailing empty parts. A non-numeric second field makes parseInt throw
        // NumberFormatException.
        String arr[] = {};
        if (courseware.getPptAction() != null && courseware.getPptAction().contains("|")) {
            arr = courseware.getPptAction().split("\\|");
        }
        int stepSize = 1;
        if (arr.length >= 2) {
            stepSize = Integer.parseInt(arr[1]);
        }
        zegoDocsViewFilpPage(courseware.getCurrentPage(), stepSize, courseware.getCoursewareId(), LiveRoomUtils.getPPtCocosRemark(courseware), null);
        binding.zegoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it runs only once, on the first pre-draw
                // after layout, when the measured sizes are set. Returning true lets that frame
                // draw.
                binding.zegoView.getViewTreeObserver().removeOnPreDrawListener(this);
                int zegoViewHeight = binding.zegoView.getMeasuredHeight();
                int zegoViewWidth = binding.zegoView.getMeasuredWidth();
                setCourseSizeByScale(binding.zegoView, zegoViewWidth, zegoViewHeight, null);
                return true;
            }
        });
    }

    /**
     * zego ppt 翻页
     */
    private void zegoDocsViewFilpPage(int page, int stepSize, int coursewareId, String pptCocosRemark, CmdMessage9Content cmdMessage9Content) {
        if (!ActivityUtils.isActivityAlive(this))
            return;

        LogUtils.e("=========ppt onScrollComplete 翻页 page=" + page + " 翻页step=" + stepSize + " remark=" + (pptCocosRemark == null ? "" : pptCocosRemark));
        XLogger.d("LiveRoomActivity", "Zego PPT翻页，page: " + page
                        + ", step: " + stepSize
                       + ", courseIndex: " + coursewareId);

        //处理ppt unity
        handleZegoUnity(pptCocosRemark);
        String turnPageScope = "zego";
        // The attempt starts before flipPage and is finished inside its callback, so the telemetry
        // covers the SDK flip.
        TurnPageTelemetry.Attempt attempt = turnPageTelemetry.start(
            turnPageScope,
            coursewareId,
            page,
            stepSize,
            cmdMessage9Content,
            false
        );
        binding.zegoDocsView.flipPage(page, stepSize, b -> {
            LogUtils.e("zegodoceview flipPage " + b);
            XLogger.d("LiveRoomActivity", "Zego PPT翻页完成，page: " + page + ", success: " + b);
            reportSdkTurnPageCallback(
                turnPageScope,
                b,
                coursewareId,
                "ppt",
                page,
                cmdMessage9Content,
                turnPageTelemetry.finish(attempt)
            );
        });
          // The whiteboard switches right after the flip is requested, without waiting for its
          // callback.
          swithWhiteboard(coursewareId, page, false);
    }

    private void loadCocosWare(Courseware courseware, CmdMessage9Content cmdMessage9Content, String path) {
        //需要换个view
        binding.courseware.changeTo(CoursewareType.Cocos);
        boolean isNeedSwitchNewCourse = isNeedSwitchNewCourse();

        if (isNeedSwitchNewCourse) {
            //如果之前设置了cocos总页数需要改过来
            if (!StringUtils.isTrimEmpty(totalLastCocosPage) && !StringUtils.equals(totalLastCocosPage, "0")) {
                if (binding.includeItemPageTool.tvTotalPage.getText() != null && !totalLastCocosPage.equals(binding.includeItemPageTool.tvTotalPage.getText().toString())) {
                    binding.includeItemPageTool.tvTotalPage.setText(totalLastCocosPage);
                }
            }


            // A blank path falls back to the remote index URL.
            String url = StringUtils.isTrimEmpty(path) ? courseware.getIndexUrl() : path;

            //拼接参数
            url = url + "?name=" + LiveRoom.getInstance().getUserName() + "&role=" + LiveRoomUtils.getCocosRole(LiveRoom.getInstance().getRole()) + "&serial=" +
                    LiveRoom.getInstance().getRoomId() + "&userid=" + LiveRoom.getInstance().getUserId();
            Map<String, Object> props = new HashMap<>();
            props.put("type", "cocos");
            DataTracker.log("COURSEWARE_LOAD", null, props);
            Map<String, Object> map = new HashMap<>();
            map.put("type", "cocos");
            map.put("payload", url);
            String loadJson = JSON.toJSONString(map);

            binding.courseware.load(loadJson);
        }

        // A cmd9 switch uses the presenter's current page for the courseware and the whiteboard,
        // and the command's page index for Cocos. Without cmd9, the courseware's own page is used.
        if (cmdMessage9Content != null) {
            LogUtils.e("======ppt 正常cocos课件 cmd9 切页 cmd9" + cmdMessage9Content.toString());
            courseware.setCurrentPage(liveRoomPresenter.currPage);
            cocosSwitchPage(cmdMessage9Content.getPageIndex());
            //翻页会画笔切page
            swithWhiteboard(courseware.getCoursewareId(), liveRoomPresenter.currPage, false);


        } else {
            LogUtils.e("======ppt 正常cocos课件第一次加载这个cocos课件后翻页 不通过cmd9 切页");

            if (courseware != null) {
                //翻页 更新状态
                swithWhiteboard(courseware.getCoursewareId(), courseware.getCurrentPage(), false);
            }

        }
    }

    private void setCocosCourseWare(CoursewareInfo coursewareView, Courseware courseware, CmdMessage9Content cmdMessage9Content) {
        //课件地址为空不加载
        if (StringUtils.isTrimEmpty(courseware.getIndexUrl())) {
            return;
        }

        // A local copy is only looked for when the load is not driven by cmd9. The last "." must
        // come after the last "/", so a URL like "a.b/c" skips the lookup and loads remotely.
        if (cmdMessage9Content == null && !StringUtils.isTrimEmpty(courseware.getOriginUrl()) && (courseware.getOriginUrl().contains("/")) && (courseware.getOriginUrl().contains("."))
                && courseware.getOriginUrl().lastIndexOf(".") > courseware.getOriginUrl().lastIndexOf("/"))
        {
            // The name runs from the last "/" up to the last ".", keeping the leading slash. For
            // example, ".../pkg/lesson1.zip" gives "/lesson1", so the local folder is the external
            // files path plus "/cocos/lesson1".
            String cocosName = courseware.getOriginUrl().substring(courseware.getOriginUrl().lastIndexOf("/"), courseware.getOriginUrl().lastIndexOf("."));
            String cocosPath = PathUtils.getExternalAppFilesPath() + "/cocos" + cocosName;

            // Both the folder and its index.html must exist. Otherwise loadCocosWare falls back to
            // the remote index URL.
            if (FileUtils.isFileExists(cocosPath) && FileUtils.isFileExists(cocosPath + "/index.html")) {

                String filePath = "file://" + cocosPath + "/index.html";
                loadCocosWare(courseware, cmdMessage9Content, filePath);
            } else {
                loadCocosWare(courseware, cmdMessage9Content, null);
            }
        } else {
            loadCocosWare(courseware, cmdMessage9Content, null);
        }
    }

}
