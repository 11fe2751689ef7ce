/*
 * Defines the two nested interfaces that split the live room screen into a presenter and a view.
 * Presenter takes the resume, stop and destroy calls, plus the user's outgoing actions: chat text,
 * drawing annotations sent by two separate commands, a home-button press and the mirror toggle.
 * View is bound to Presenter through IBaseView's type parameter. It exposes the screen's
 * containers and child views, and the operations that update them: video lists, courseware loading
 * and paging, chat, timers, medals, dialogs, error and loading states, and init progress.
 * LiveRoomContract declares nothing but this pair and holds no state.
 */
package com.lorlavio.liveroom.activity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.models.IMessage;

import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.liveroom.activity.main.init.ProgressItem;
import com.lorlavio.liveroom.base.IBasePresenter;
import com.lorlavio.liveroom.base.IBaseView;
import com.lorlavio.liveroom.bean.AgoraPPtLoadBean;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.bean.Zego;
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.view.VideoViewContext;

import java.util.List;
import java.util.Map;

/**
 * Live Room Contract Interface
 */
public class LiveRoomContract {

    public interface Presenter extends IBasePresenter {
        void onResume();
        void onDestroy();
        void onStop();

        /**
         * Update mirror mode state
         * @param isMirror true for mirror mode, false for non-mirror mode
         */
        void updateMirrorMode(boolean isMirror);


        // 发送文本消息
        void sendTextMessage(String text);
        // 发送线条绘制消息
        void sendCMD8Message(Annotations annotations);

        /**
         * Takes the same Annotations argument as sendCMD8Message but is a separate method, so the
         * two are not interchangeable for callers.
         */
        void sendCMD18Message(Annotations annotations);

        void sendPressHomeMessage();
    }

    /**
     * View Interface
     */
    public interface View extends IBaseView<Presenter> {
        ViewGroup getVideoContentView();

        Activity getActivity();

        /**
         * @return current course
         */
        Courseware getCurrentCourseWare();

        /**
         * Takes the full list of VideoViewContext entries, whereas updateVideoItem below takes a
         * single entry.
         */
        void refreshVideoList( List<VideoViewContext> videoViewContextList);

        void updateVideoItem(  final VideoViewContext model);

        void updateVideoShot(boolean visible, String url);

        void cocosSwitchPage(int pageNum);

        void setMedia(CmdMessage13Content cmdMessage13Content);

        /**
         * Paging is spread over three calls: cocosSwitchPage with a page number, this one with a
         * type string and a count, and setCurrentPage with the current index.
         */
        void setTotalPage(String type, int count);

        void setCurrentPage(int currentPage);

        /**
         * scroll tells whether the list scrolls to the new message.
         */
        void addMessage(IMessage message, boolean scroll);

        void sendSystemMessage(String message);

        void locationTimer();

        void showLittleBoardTime(int seconds, boolean isStart);

        void refreshActivity();

        /**
         * WebSocket message received
         */
        void onReceiveMessage(BaseReceiveMessage message);

        /**
         *  Connectivity status change
         */
        void netWorkChanged(boolean isConnectSuccess);


        /**
         * Setting Classroom Status 
         */
        void setRoomState(int roomState);

        /**
         * Setting the classroom time 
         */
        void setRoomTime(long roomTime);

        /**
         * Setting course information 
         */
        void setRoomInfo(RoomInfo roomInfo);

        void setNetworkState(long delay);

        /**
         * Both arguments are boxed Integers, so implementations can receive null for either and
         * must check before unboxing.
         */
        void setChatEnable(Integer chatEnable, Integer roomState);

        void showChatView();


        /**
         * scale is a boxed Float and may be null.
         */
        void setCourseSizeByScale(android.view.View targetView, int contentWidth, int contentHeight, Float scale);

        ViewGroup getWhiteBoardVideo();

        void initZegoView(Zego zego);

        /**
         * Two showError overloads: this one carries a message and three int codes, the one below
         * only a single code.
         */
        void showError(String errorMessage, int errorCode, int error);

        void showError( int code);

        void showLoading(boolean isShow, String message);

        void setAnimation(CmdMessage20Content cmdMessage20Content);

        /**
         * @return RecyclerView
         */
        RecyclerView getRecyclerView();

        /**
         * Get renderable DrawView width and height 
         */
        int getDrawViewWidth();

        int getDrawViewHeight();

        /**
         *  处理 cmd8 绘制数据
         */
        void handleDrawEvent(CmdMessage8Content message8Content, long initDrawTime);

        /**
         * Values are raw Lists keyed by String, so callers cast entries themselves;
         * getLittleDrawDataMaps returns a separate map of the same shape.
         */
        Map<String, List> getDrawDataMaps();

        ViewGroup getShareView();

        ViewGroup getRootView();

        ImageView getLaserPointer();

        /**
         * Setting the little whiteboard view state
         */
        void setLittleWhiteBoardViewState(int type);

        /**
         *  Show socket network info
         */
        void setSocketNetworkInfo(Map<String, Object> info, boolean isConnected);

        void setWhiteboardToolState(VideoUser videoUser, boolean isCourseOver);

        void onUseThemeSuccess(String theme);
        void onThemeGet();

        /**
         * Show the video wall image
         */
        void showVideoWallImage(String url, Runnable onFinish);


        /**
         * Same String-to-raw-List shape as getDrawDataMaps, but a distinct map, so drawing data
         * for the two boards is not mixed.
         */
        Map<String, List> getLittleDrawDataMaps();

        /**
         * Switches to the board of the user id taken from a command; switchLittleWhiteBoard takes a
         * full LittleBoardBean instead.
         */
        void switchLittleWhiteBoardByCmd(long userId);

        void switchLittleWhiteBoard(LittleBoardBean littleBoardBean);

        /**
         * Boolean query on the view's lifetime; check it before calling other View methods from
         * work that can outlive the screen.
         */
        boolean isDestroyedOrFinishing();

        void handleTeacherLateDialog(ConfigBean.TeacherLate teacherLate);



        /**
         * Two execute overloads take an event message string; the second also carries the
         * CoursewareType it applies to.
         */
        void execute(String eventMessage);

        void execute(String eventMessage, CoursewareType coursewareType);

        /**
         * courseWareId is a boxed Long and may be null.
         */
        void loadCourseWare(CoursewareInfo coursewareInfo, Long courseWareId, CmdMessage9Content content, boolean animation);

        /**
         * Takes a useLocalCopy flag and a cocosPath string, alongside the Courseware and the same
         * CmdMessage9Content type that loadCourseWare receives.
         */
        void loadLocalCocos(boolean useLocalCopy, Courseware courseware, CmdMessage9Content content, String cocosPath);

        void resetCourseware();

        /**
         * drawReceiveData and drawReceiveTempData share one signature: the annotations, the
         * sender's user id as a String, and an isRedPoint flag.
         */
        void drawReceiveData(Annotations annotations, String userId, boolean isRedPoint);

        void drawReceiveTempData(Annotations annotations, String userId, boolean isRedPoint);

        void unityAnswerResultCallBack(String result);

        void showRefreshTicketDialog(String ticketKey);

        void updateStudentMedal();

        void setUnReadViewVisible(boolean hasNewMessage);

        boolean isChatViewShow();

        ViewGroup getContentView();

        void closeMedia();

        void setHelpVisibility(boolean visible);

        void hideTimer(int type);

        void moveTimer(String x, String y);

        /**
         * Two timer overloads: the longer also places the timer at positionX and positionY,
         * fractions of its container's size.
         */
        void showTimer(int type, int timerStart, int timerLength, String positionX, String positionY);

        void showTimer(int type, int timerStart, int timerLength);

        void dealWithMedal(MedalBean medal);

        void updateVideoSize();

        void turnVideoList();

        void updateVideoWallState();

        void agoraPPtResultCallBack(AgoraPPtLoadBean.DataBean dataBean);

        void configCallBack(ConfigBean configBean);

        /**
         * Init progress uses three calls: this one with the ProgressItem list and an int progress,
         * showInitErrorDialog with two int codes, and onInitFinish with a withError flag.
         */
        void updateInitProcessState(List<ProgressItem> items, int progress);
        void showInitErrorDialog(int errorType, int errorLogCode);
        void onInitFinish(boolean withError);

        void updateMirrorUI(boolean visible, boolean isMirrored);

        /**
         * The two showDialog overloads differ only in the message argument, an int here and a
         * String below; title and button texts are ints in both.
         */
        void showDialog(int title, int message, int positiveText, int negativeText, boolean isCancelable, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick);
        void showDialog(int title, String message, int positiveText, int negativeText, boolean isCancelable, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick);
        void showSubmitTicketResultDialog(String ticketKey);
        ViewGroup getLayoutStudentViewBox();
        ViewGroup getLayoutStudentView();
        ViewGroup getLayoutTeacherView();
    }
}
