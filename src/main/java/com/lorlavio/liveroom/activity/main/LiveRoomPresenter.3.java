package com.lorlavio.liveroom.activity.main;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.jiguang.imui.commons.models.IMessage;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.HistoryMessage;
import com.lorlavio.liveroom.chat.MyMessage;
import com.lorlavio.liveroom.chat.MyUser;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.ppCCRoomResponse;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.socket.entity.SocketEndpoint;
import com.lorlavio.liveroom.socket.receive.CmdMessage1;
import com.lorlavio.liveroom.socket.receive.CmdMessage10Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage1Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage2;
import com.lorlavio.liveroom.socket.receive.CmdMessage2Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage3;
import com.lorlavio.liveroom.socket.receive.CmdMessage3Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.ReserveVideoViewContext;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.fenlarix.component.http.http.RetrofitClient;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {

    int currPage = 1;

    public String historyCmdContent10;
    public boolean dealUnityResultByHistory = false;


    public int littleBoard;
    public CoursewareInfo coursewareInfo;

    SocketService socketService;
    LiveProviderDelegate liveProvider;

    private Integer muteAllChat;

    private long netInterval;
    private float netLoss;
    private VideoViewContext teacherVideoViewContext;

    public ReserveVideoViewContext studentReserveView;
    public CmdMessage13Content mediaContent;

    private List<CmdMessage8Content> littleCmd8contentLis;
    private List<CmdMessage10Content> cmdMessage10ContentArrayList;

    final List<VideoViewContext> videoViews;
    final LiveRoomService liveRoomService;

    private final LiveRoomContract.View mView;
    private SignalHelper signalHelper;
    private List<CmdMessage13Content> cmdMessage13ContentsList;

    /**
     * Rebuilds room state from the message history. All replay lists and the view's draw data are
     * cleared first, so a null history or a null message list leaves the room with nothing
     * replayed.
     */
    private void addHistoryMessage(HistoryMessage historyMessage) {
        littleCmd8contentLis.clear();
        cmdMessage13ContentsList.clear();
        cmdMessage10ContentArrayList.clear();
        mView.getDrawDataMaps().clear();
        if (historyMessage == null || historyMessage.getMessages() == null) {
            return;
        }
        CmdMessage10Content lastFileContent = null;
        CmdMessage10Content firstFileContent = null;
        CmdMessage9 lastSignalCmd9 = null;
        for (String msg : historyMessage.getMessages()) {
            com.alibaba.fastjson.JSONObject message = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(msg);
            int cmd = message.getIntValue("cmd");
            String content = message.getString("content");
            if (StringUtils.isTrimEmpty(content)) {//排除空内容
                continue;
            }
            if (cmd == 1) {
                CmdMessage1Content cmdMessage1Content = JSON.parseObject(content, CmdMessage1Content.class);
                addMessage(cmdMessage1Content);
            } else if (cmd == 8) {
                // A missing or unreadable timestamp stays 0, and 0 keeps whatever timestamp the
                // parsed content already carries.
                long timestamp = 0;
                try {
                    timestamp = message.getLongValue("timestamp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CmdMessage8Content cmdMessage8Content = JSONUtils.parseJson(content, CmdMessage8Content.class);
                if (timestamp != 0) {
                    cmdMessage8Content.setTimestamp(timestamp);
                }
                // With littleBoard set to anything other than 0 or 1, draw messages are collected
                // for the little whiteboard instead of being drawn on the main board.
                if (littleBoard != 0 && littleBoard != 1) {
                    littleCmd8contentLis.add(cmdMessage8Content);
                } else {
                    mView.handlerDrawEvent(cmdMessage8Content, -1);
                    if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() != null) {//防止报空，以及确保只显示当前有数据的课件
                        //判断是否是当前画的数据，是当前画的数据就显示上去
                        if (cmdMessage8Content.getType() == 0 &&
                                cmdMessage8Content.getCourseIndex() == coursewareInfo.getCurrentCourseIndex() &&
                                cmdMessage8Content.getPageIndex() == currPage) {

                            mView.drawReceiveData(cmdMessage8Content.getAnnotations(),
                                    cmdMessage8Content.getUserName(), false);
                        }
                    }
                }
            } else if (cmd == 9) {
                CmdMessage9Content cmdMessage9Content = JSON.parseObject(content, CmdMessage9Content.class);
                // A null type, or any type other than "1", makes this message a candidate. Later
                // candidates overwrite earlier ones, so only the last qualifying type 9 is kept.
                if (cmdMessage9Content.getType() == null || (cmdMessage9Content.getType() != null && !StringUtils.equals(cmdMessage9Content.getType(), "1") )){
                    Courseware courseware = CoursewareUtils.getCoursewre(coursewareInfo, cmdMessage9Content.getCourseIndex());
                    if (courseware != null && courseware.getType() != null)
                    {
                        lastSignalCmd9 = new CmdMessage9();
                        lastSignalCmd9.setCmd(cmd);
                        lastSignalCmd9.setContent(content);
                        lastSignalCmd9.setSignalId(message.getString("signalId"));
                        lastSignalCmd9.setFromId(message.getLong("fromId"));

                        // Falls back to createTime when the message has no timestamp field.
                        Long timestamp = message.getLong("timestamp");
                        if (timestamp == null) {
                            timestamp = message.getLong("createTime");
                        }
                        lastSignalCmd9.setCreateTime(timestamp);

                        lastSignalCmd9.setSignalSource(5);
                        lastSignalCmd9.setContentLength(content.length());
                    }
                }
                // A type 9 message empties the pending type 10 list, so only type 10 messages that
                // arrive after the last type 9 in the history are replayed below.
                cmdMessage10ContentArrayList.clear();
            } else if (cmd == 10) {
                CmdMessage10Content cmdMessage10Content = JSON.parseObject(content, CmdMessage10Content.class);
                long fromId = message.getLongValue("fromId");
                cmdMessage10Content.setFromId(fromId);
                cmdMessage10ContentArrayList.add(cmdMessage10Content);
            } else if (cmd == 13) {
                CmdMessage13Content cmdMessage13Content = JSON.parseObject(content, CmdMessage13Content.class);
                cmdMessage13ContentsList.add(cmdMessage13Content);
                LogUtils.e("zzzzzz  addHistoryMessage " + cmdMessage13Content.toString());
            }
        }

        if (littleCmd8contentLis != null && littleCmd8contentLis.size() > 0) {
            getLittleWhiteBoard(littleBoard, littleCmd8contentLis);
        }
        // Replays only non-unity type 10 messages for the current course index and current page.
        // It also remembers the first and last onFileMessage for the delayed re-runs.
        for (CmdMessage10Content cmdMessage10Content : cmdMessage10ContentArrayList) {
            if (cmdMessage10Content != null) {
                if (coursewareInfo != null) {
                    if (coursewareInfo.getCurrentCourseIndex() == cmdMessage10Content.getCourseIndex()
                            && currPage == cmdMessage10Content.getPageIndex()) {
                        com.alibaba.fastjson.JSONObject contentObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cmdMessage10Content.getContent());
                        String method = contentObject.getString("method");
                        if (!method.contains("unity")) {
                            if (TextUtils.equals("onFileMessage", method)) {
                                if (firstFileContent == null) {
                                    firstFileContent = cmdMessage10Content;
                                }
                                lastFileContent = cmdMessage10Content;
                            }
                            mView.execute(cmdMessage10Content.getContent());
                        }
                    }
                }
            }
        }

        if (firstFileContent != null) {
            final CmdMessage10Content fileContent = firstFileContent;
            // The first file message on the current page is executed again at 2000 ms (i = 1) and
            // 3000 ms (i = 2). Each delayed run checks the course and page again, so nothing runs
            // once the user has moved on.
            for (int i = 1; i <= 2; i++) {
                mView.getContentView()
                        .postDelayed(() -> {
                            if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() == fileContent.getCourseIndex() && currPage == fileContent.getPageIndex()) {
                                mView.execute(fileContent.getContent());
                            }
                        }, (i + 1) * 1000L);
            }
        }

        if (lastFileContent != null) {
            final CmdMessage10Content fileContent = lastFileContent;
            // The last file message runs again after 3000 ms. When the first and last file
            // messages are the same one, it runs at 2000 ms and twice at 3000 ms, on top of the
            // immediate run.
            mView.getContentView()
                    .postDelayed(() -> {
                        if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() == fileContent.getCourseIndex() && currPage == fileContent.getPageIndex()) {
                            mView.execute(fileContent.getContent());
                        }
                    }, 1000 * 3);
        }

        /**
         * 历史消息中如有 unity 消息，取当前页最新的 unity_onClassLiveMessage，转为 unity_sync
         */

        if (cmdMessage10ContentArrayList.size() > 0) {
            // Only the newest type 10 message decides the unity replay. If it is a unity method,
            // the latest unity_onClassLiveMessage on the current page is renamed to unity_sync. If
            // none is found, historyCmdContent10 keeps its earlier value.
            CmdMessage10Content cmdMessage10Content = cmdMessage10ContentArrayList.get(cmdMessage10ContentArrayList.size() - 1);
            if (cmdMessage10Content != null) {
                if (coursewareInfo != null) {
                    if (coursewareInfo.getCurrentCourseIndex() == cmdMessage10Content.getCourseIndex()
                            && currPage == cmdMessage10Content.getPageIndex()) {
                        com.alibaba.fastjson.JSONObject contentObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cmdMessage10Content.getContent());
                        String method = contentObject.getString("method");
                        if (method.contains("unity")) {
                            if (method.equals("unity_onClassLiveMessage")) {
                                historyCmdContent10 = cmdMessage10Content.getContent().replace("unity_onClassLiveMessage",
                                        "unity_sync");
                            } else {
                                //向前查找最近的 unity_onClassLiveMessage
                                if (cmdMessage10ContentArrayList.size() > 1) {
                                    // Walks backward from the second newest entry and stops at the
                                    // first unity_onClassLiveMessage on the current course and
                                    // page.
                                    for (int i = cmdMessage10ContentArrayList.size() - 2; i >= 0; i--) {
                                        cmdMessage10Content = cmdMessage10ContentArrayList.get(i);
                                        if (cmdMessage10Content != null) {
                                            if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() == cmdMessage10Content.getCourseIndex()
                                                    && currPage == cmdMessage10Content.getPageIndex()) {
                                                contentObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cmdMessage10Content.getContent());
                                                method = contentObject.getString("method");
                                                if (method.equals("unity_onClassLiveMessage")) {
                                                    historyCmdContent10 = cmdMessage10Content.getContent().replace("unity_onClassLiveMessage"
                                                            , "unity_sync");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The rebuilt unity state is only executed now when the room has a
                            // non-zero answer time. The flag records that the unity result came
                            // from history.
                            if (LiveRoom.getInstance().getRoomInfo().getRoom().getAnswerTime() != 0) {
                                dealUnityResultByHistory = true;
                                LogUtils.e("=====ppt loadJs "
                                        + "historyCmdContent10=  "
                                        + historyCmdContent10);
                                mView.execute(historyCmdContent10);
                            }
                            LogUtils.e("=====ppt history "
                                    + "   "
                                    + "CmdContent10=  "
                                    + historyCmdContent10);
                        }
                    }
                }
            }
        }
        // Cleared after use so the next history load or live message starts from an empty list.
        cmdMessage10ContentArrayList.clear();

        // Only the newest type 13 message is applied, and one with id 0 is ignored. It is marked
        // as coming from history before it reaches the view.
        if (cmdMessage13ContentsList.size() > 0) {
            CmdMessage13Content cmdMessage13Content = cmdMessage13ContentsList.get(cmdMessage13ContentsList.size() - 1);
            if (cmdMessage13Content != null && cmdMessage13Content.getId() != 0) {
                cmdMessage13Content.setFromHistory(true);
                mediaContent = cmdMessage13Content;
                mView.setMeida(cmdMessage13Content);
            }
        }

        // The last qualifying signal is handed over only after drawing, file and media state have
        // been replayed.
        if (lastSignalCmd9 != null) {
            signalHelper.handleHistoryCmd9(lastSignalCmd9);
        }

    }

    /**
     * The response content is the key a ping was stored under. Delay is the current time minus the
     * send time, e.g. sent at 1000 and answered at 1180 gives 180 ms. The key is then removed so
     * each ping is counted once.
     */
    private void statisticsNetworkState(JSONObject response) {
        String rlTime = response.optString("content");
        if (!StringUtils.isEmpty(rlTime)) {
            if (LiveRoom.getInstance().getPingTimeMap() != null &&
                    LiveRoom.getInstance().getPingTimeMap().containsKey(rlTime)) {
                Long sTime = LiveRoom.getInstance().getPingTimeMap().get(rlTime);
                netInterval = System.currentTimeMillis() - sTime;
                mView.setNetworkState(netInterval);
                LiveRoom.getInstance().getPingTimeMap().remove(rlTime);
            }
        }
        mView.setSocketNetworkInfo(getNetInfo(), socketService.isLoginSuccess());

        // While the socket is not logged in, the delay shown is forced to 2000 whatever was
        // measured.
        if (!socketService.isLoginSuccess()) {
            mView.setNetworkState(2000);
        }

        // Without a matching ping, netInterval keeps its previous value and is reported again.
        Map<String, Object> streamData = new HashMap<>();
        // socket network delay in milliseconds
        streamData.put("sd", netInterval);

        // socket message lost/send
        streamData.put("sl", netLoss);

        SocketEndpoint endpoint = socketService.getEndpoint();
        if (endpoint != null) {
            streamData.put("surl", endpoint.address);
        }

        if (this.liveProvider != null) {
            streamData.putAll(liveProvider.getStreamData());

            if (!liveProvider.getFrozenData().isEmpty()) {
                streamData.put("remoteFrozen", liveProvider.getFrozenData());
            }
        }

        // Reported with eventFlag 4 together with the socket, endpoint and stream figures gathered
        // above.
        DataTracker.offer("COLLECTING_QOE", Collections.singletonMap("eventFlag", 4), streamData);
    }

    /**
     * Messages lacking an account or text are dropped. The local user's own messages are shown as
     * sent under the name "我", and all others as received.
     */
    private void addMessage(CmdMessage1Content cmdMessage1Content) {
        MyUser myUser = null;
        if (cmdMessage1Content.getAccount() != null && cmdMessage1Content.getText() != null) {
            if (cmdMessage1Content.getAccount() != null) {
                if (cmdMessage1Content.getAccount().equals(LiveRoom.getInstance().getUserName())) {
                    myUser = new MyUser("我", cmdMessage1Content.getAccount());
                    MyMessage message = new MyMessage(cmdMessage1Content.getText(), IMessage.MessageType.SEND_TEXT.ordinal(), myUser, IMessage.MessageStatus.SEND_SUCCEED);
                    mView.addMesssage(message, true);
                } else {
                    myUser = new MyUser(cmdMessage1Content.getAccount(), cmdMessage1Content.getAccount());
                    MyMessage message = new MyMessage(cmdMessage1Content.getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal(), myUser, IMessage.MessageStatus.SEND_SUCCEED);
                    mView.addMesssage(message, true);
                }
            }
        }
    }

    private void addJoinUserMessage(CmdMessage2Content cmdMessage2Content) {
        if (cmdMessage2Content != null) {
            //老师或学生加入教室 toast提示
            if (cmdMessage2Content.getRole() == 0 || cmdMessage2Content.getRole() == 1) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String time = sdf.format(date);
                String imTime = cmdMessage2Content.getRole() == 0 ? "老师" : "学生";
                String sysMsg = time + " " + cmdMessage2Content.getName() + " (" + imTime + ") 加入" + "教室";
                if (cmdMessage2Content.getRole() == 0 || cmdMessage2Content.getRole() == 1) {
                    ToastUtils.make().setGravity(Gravity.TOP, 0, 10).show(mView.getActivity().getString(R.string.join_classroom, cmdMessage2Content.getName()));
                }
                mView.sendSystemMessage(sysMsg);
            } else if (cmdMessage2Content.getRole() == 2) {//运维
                mView.showChatView();
            }
        }
    }

    /**
     * Only acts when the current courseware type is "cocos". Type 1 maps to "join" and every other
     * type to "leave". It sends
     * {"method":"onUserChange","data":{"type":...,"users":[{"id","nickname","role"}]}} with a
     * single user.
     */
    private void cocosUserChange(CmdMessage2Content cmdMessage2Content) {

        if (cmdMessage2Content == null) return;

        if (mView.getCurrentCourseWare() != null && StringUtils.equals(mView.getCurrentCourseWare().getType(), "cocos")) {
            String cmd2ConType = "leave";
            if (cmdMessage2Content.getType() == 1) {
                cmd2ConType = "join";
            }

            List<Map> userList = new ArrayList<>();
            Map userListMap = new HashMap<>();
            userListMap.put("id", cmdMessage2Content.getUid());
            userListMap.put("nickname", cmdMessage2Content.getName());
            String role = LiveRoomUtils.getCocosRole(cmdMessage2Content.getRole());
            userListMap.put("role", role);
            userList.add(userListMap);

            Map dataMap = new HashMap();
            dataMap.put("type", cmd2ConType);
            dataMap.put("users", userList);

            Map relMap = new HashMap();
            relMap.put("method", "onUserChange");
            relMap.put("data", dataMap);
            String res = JSON.toJSONString(relMap);
            mView.execute(res);

        }
    }


    public void handleCmd(CmdMessage1 cmdMessage1) {
        if (cmdMessage1 != null) {
            if (!StringUtils.isTrimEmpty(cmdMessage1.getContent())) {
                CmdMessage1Content cmdMessage1Content = JSON.parseObject(cmdMessage1.getContent(), CmdMessage1Content.class);
                addMessage(cmdMessage1Content);
                if (!mView.isChatViewShow()) {
                    mView.setUnReadViewVisible(true);
                }
            }
        }
    }

    public void handleCmd(CmdMessage2 cmdMessage2) {
        if (cmdMessage2 != null) {
            if (!StringUtils.isTrimEmpty(cmdMessage2.getContent())) {
                CmdMessage2Content cmdMessage2Content = JSON.parseObject(cmdMessage2.getContent(), CmdMessage2Content.class);
                // Type 0 skips the join notice, but the medal request and the cocos user change
                // still run for every non-empty type 2 message.
                if (cmdMessage2Content.getType() != 0) {
                    addJoinUserMessage(cmdMessage2Content);
                }
                getMedal();
                cocosUserChange(cmdMessage2Content);
            }
        }
    }

    public void handleCmd(CmdMessage3 cmdMessage3) {
        if (cmdMessage3 != null) {
            if (!StringUtils.isTrimEmpty(cmdMessage3.getContent())) {
                CmdMessage3Content cmdMessage3Content = JSON.parseObject(cmdMessage3.getContent(), CmdMessage3Content.class);
                if (cmdMessage3Content.getMuteAllChat() != null) {
                    // The mapping is inverted: "1" stores 0 and "0" stores 1. Any other value
                    // leaves muteAllChat unchanged.
                    if (cmdMessage3Content.getMuteAllChat().equals("1")) { //1 没有全体禁言
                        muteAllChat = 0;
                    } else if (cmdMessage3Content.getMuteAllChat().equals("0")) {
                        muteAllChat = 1;
                    }
                }
                if (cmdMessage3Content.getLittleBoard() != null) {
                    littleBoard = cmdMessage3Content.getLittleBoard();
                    dealLittleBoardCmd(0);
                }
                // -1 means the message carries no course state.
                if (cmdMessage3Content.getCourseState() != -1) {
                    updateCourseState(cmdMessage3Content.getCourseState(), 0);
                }
                if (cmdMessage3Content.getAvSubscribe() != null) {
                    // Students become invisible only when avSubscribe is 1 and the local role is
                    // 1. Muting and relayout follow so the view matches the new flag.
                    LiveRoom.getInstance().setStudentsInvisible(cmdMessage3Content.getAvSubscribe() == 1 && LiveRoom.getInstance().getRole() == 1);
                    setAllStudentMute();
                    updateLayoutByStudentsVisible();
                }
            }
        }
    }

    /**
     * Refreshes the local user's video widgets, the video sizes and the reserve student name after
     * the visibility flag changes.
     */
    void updateLayoutByStudentsVisible() {
        VideoViewContext videoViewContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
        if (videoViewContext != null) {
            videoViewContext.updateWidgetsVisible();
        }
        mView.updateVideoSize();
        if (studentReserveView != null) {
            studentReserveView.updateStudentNameVisible();
        }
    }

    void updateCourseState(int courseState, long courseStateTime) {
        XLogger.d("LiveRoomPresenter", "更新课程状态，从 "
                + LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() + " 到 "
                + courseState + ", time: " + courseStateTime);
        // The room timer is set only on the move from state 0 to 1. The teacher's stream rendering
        // is turned off on every state 1 message.
        if (courseState == 1) {
            if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 0) {
                mView.setRoomTime(courseStateTime);
            }
            setAgoraEnableVideoByCMD4(teacherVideoViewContext, false);//上课时禁画老师的流
        }

        // When the state is unchanged, only the video list refresh below can still happen.
        if (courseState != LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState()) {
            if (courseState == 2) {//下课时，请求一次当前房间信息，有数据则更新房间信息并重新加入
                Map<String, Object> map = new HashMap<>();
                map.put("roomId", LiveRoom.getInstance().getRoomId());
                map.put("role", LiveRoom.getInstance().getRole());
                // The request is asynchronous, so the stored room state stays as it was until the
                // response arrives.
                liveRoomService.getCurrentRoomInfo(map)
                        .compose(RetrofitClient.getInstance().scheduleThread())
                        .subscribe(new PPHttpObserver<ppCCRoomResponse>("/eduroom/manage/get/cc/room/account/info") {
                            @Override
                            public void onSuccess(PPCommonBean<ppCCRoomResponse> model) {
                                // No room data means no follow-up room. State 2 is then applied
                                // locally and the local audio and video are switched off, since
                                // courseState is not 1.
                                if (model.getData() == null) {
                                    setRoomState(courseState);
                                    VideoViewContext selfContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                                    if (selfContext != null) {
                                        setAgoraEnableVideoByCMD4(selfContext, courseState == 1);
                                        setAgoraEnableAudioByCMD4(selfContext, courseState == 1);
                                    }
                                    return;
                                }
                                updateRoomInfoAndRejoin(model.getData());
                            }

                            @Override
                            public void onFailure(PPCommonBean<ppCCRoomResponse> response) {
                                XLogger.e("LiveRoomPresenter", "获取当前房间信息失败: " + response.toString());
                                LogUtils.e("getCurrentRoomInfo failed: " + response.toString());
                            }
                        });
            } else {//更新课程状态
                setRoomState(courseState);
                VideoViewContext selfContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                if (selfContext != null) {
                    setAgoraEnableVideoByCMD4(selfContext, courseState == 1);
                    setAgoraEnableAudioByCMD4(selfContext, courseState == 1);
                }
            }
        }
        // Refreshes the video list on class start, except for room type 0.
        if (!LiveRoomUtils.isRoomTypeByPara(0) && courseState == 1) {
            mView.refreshVideoList(videoViews);
        }
    }
}
