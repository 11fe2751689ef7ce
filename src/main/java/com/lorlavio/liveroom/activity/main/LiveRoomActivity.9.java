package com.lorlavio.liveroom.activity.main;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;
import com.blankj.utilcode.util.NumberUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.base.FaceAdapter;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.chat.MyMessage;
import com.lorlavio.liveroom.chat.MyUser;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.glide.GlideApp;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LConstraintSetUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.MapUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live classroom screen, which carries out the presenter's view calls. It draws the chat,
 * whiteboards, wheel, timer and network state, and keeps a per-page cache of drawing data.
 */
public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback
{
    ActivityLiveroomBinding binding;
    private LiveRoomPresenter liveRoomPresenter;
    private MsgListAdapter<IMessage> msgListAdapter;
    private boolean chatEnableFlag = true;
    private String totalLastCocosPage;

    private boolean initCareEyeFlag = false;
    private boolean initNetInfoFlag = false;
    private String lastSystemMsg;
    private boolean isSetMouseFlag = false;
    //白板绘制数据，按页缓存
    private Map<String, List> drawDataMaps;
    private Map<String, List> drawLittleDataMaps;

    private volatile boolean syncZegoAnimationData = false;

    private String lastTimerPositionX;
    private String lastTimerPositionY;

    public void setConentViewSize(ImageView ivAll, boolean isAll) {
        if (isAll) { //全屏
            binding.includeLayoutTileBar.titleBarLayout.setVisibility(View.GONE);
            ivAll.setImageResource(R.mipmap.all_close);
            binding.videoContentView.setVisibility(View.GONE);
            LConstraintSetUtils.setConentViewSizeAllWindows(binding.contentView, binding.rootView);
        } else {
            binding.includeLayoutTileBar.titleBarLayout.setVisibility(View.VISIBLE);
            ivAll.setImageResource(R.mipmap.all);
            binding.videoContentView.setVisibility(View.VISIBLE);
            LConstraintSetUtils.setConentViewSizeNormal(binding.contentView);
        }
        locationTimer();
        //重置白板视频视图
        getWhiteBoardVideo().post(() -> {
            if (!LiveRoomActivity.this.isDestroyedOrFinishing()) {
                liveRoomPresenter.resetWhiteBoardVideoViewBybtnAll();

            }
        });
    }

    private void exitClassRoom()
    {
        XLogger.d("LiveRoomActivity", "退出教室");

        // The presenter releases its resources before the exit is logged and the activity
        // finishes.
        if (liveRoomPresenter != null) {
            //资源回收
            liveRoomPresenter.onDestroy();
        }

        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("action", 1);
        DataTracker.log("EXIT_CLASS", null, contentMap);
        finish();
    }

    private void showFaceView(boolean isShow) {
        if (isShow) {
            binding.includeChatView.faceBg.setVisibility(View.VISIBLE);
            binding.includeChatView.btnFace.setImageResource(R.mipmap.face_s);
        } else {
            binding.includeChatView.faceBg.setVisibility(View.GONE);
            binding.includeChatView.btnFace.setImageResource(R.mipmap.face);
        }
    }

    private void sendMessage()
    {
        String msg = binding.includeChatView.eTtext.getText().toString();
        // The emptiness check runs on the untrimmed text. The input is cleared only when a message
        // is sent.
        if (!StringUtils.isEmpty(msg)) {
            liveRoomPresenter.sendTextMessage(msg.trim());
            binding.includeChatView.eTtext.setText("");
        }
    }

    private void setTitleBarButtonBgView(View view, boolean isSelected)
    {
        if (isSelected) {
            view.setBackgroundResource(R.drawable.sp_ff7580e5_solid_15);
        } else {
            view.setBackgroundResource(R.drawable.sp_ffe4e6fa_stroke_15);
        }
    }

    //切换网络信息是否显示
    private void setNetinfoChange()
    {
        initNetInfoFlag = !initNetInfoFlag;
        binding.includeLayoutTileBar.ivQuality.setSelected(initNetInfoFlag);
    }

    //切换护眼模式是否显示
    private void setCareEyeMode()
    {
        initCareEyeFlag = !initCareEyeFlag;
        if (initCareEyeFlag) {
            binding.careEye.setVisibility(View.VISIBLE);
        } else {
            binding.careEye.setVisibility(View.GONE);
        }
        binding.includeLayoutTileBar.btnEey.setSelected(initCareEyeFlag);
    }

    private void showMessageList()
    {
        if (binding.includeChatView.chatView.getVisibility() == View.GONE) {
            //聊天列表入场动画
            LViewUtils.setVisibleAnimation(binding.includeChatView.chatView, View.VISIBLE, 1.0f, 0.0f,
                    0.0f, 0.0f, 500);
            if (msgListAdapter != null && msgListAdapter.getItemCount() > 0) {
                // New messages are added at the start of the list, so position 0 is the newest.
                binding.includeChatView.msgList.scrollToPosition(0);
            }
        } else {
            LViewUtils.setVisibleAnimation(binding.includeChatView.chatView, View.GONE, 0.0f, 1.0f,
                    0.0f, 0.0f, 500);
        }
    }

    // 初始化聊天列表和表情面板
    private void initChatView()
    {
        ImageLoader imageLoader = new ImageLoader()
        {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                if (!StringUtils.isEmpty(string)) {
                    GlideApp.with(LiveRoomActivity.this)
                            .load(string)
                            .into(avatarImageView);
                }
            }

            @Override
            public void loadImage(ImageView imageView, String string) {
                if (!StringUtils.isEmpty(string)) {
                    GlideApp.with(LiveRoomActivity.this)
                            .load(string)
                            .into(imageView);
                }
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        holdersConfig.setSenderLayout(R.layout.item_msg_send_text);
        holdersConfig.setReceiverLayout(R.layout.item_msg_receive_txt);
        msgListAdapter = new MsgListAdapter<>("0", holdersConfig, imageLoader);
        binding.includeChatView.msgList.setAdapter(msgListAdapter);
        binding.includeChatView.msgList.setDisplayNameEmsNumber(10);
        // This must follow the adapter setup above, because sendSystemMessage writes straight into
        // the adapter.
        sendSystemMessage("现在可以开始聊天了");

        //初始化笑脸
        FaceAdapter faceAdapter = new FaceAdapter(this);
        String faceStrings = "😀 😆 😅 😂 🙂 😊 🤣 😉 😌 😍 😘 😗 😜 😋 😚 😎 😏 ☹️ 🙁 😔 😖 😭 😳 😠 😥 😓 🤗 😐 😶 😬 🙄 😯 😧 😲 🤠 ❤️ ✌️ 👏 👍 💪";

        // The list is split on single spaces, so an entry may hold more than one char, such as an
        // emoji followed by its variation selector. The click position indexes this same array, so
        // its order must match the adapter's.
        final String[] faceArr = faceStrings.split(" ");
        faceAdapter.setDatas(faceArr);
        binding.includeChatView.faceGridView.setAdapter(faceAdapter);
        binding.includeChatView.faceGridView.setOnItemClickListener((parent, view, position, id) -> {
            //把选中的表情追加到输入框末尾
            binding.includeChatView.eTtext.setText(binding.includeChatView.eTtext.getText().toString()+faceArr[position]);
            binding.includeChatView.eTtext.setSelection(binding.includeChatView.eTtext.getText().length());
            showFaceView(false);
        });

    }

    @Override
    public void sendSystemMessage(String content)
    {
        if (!StringUtils.isEmpty(content)) {

            // Only a message identical to the last one is dropped, so A, B, A shows all three.
            if (TextUtils.equals(lastSystemMsg, content)) {
                //过滤重复消息 ，简单解决方案
                return;
            }
            lastSystemMsg = content;

            MyUser systemUser = new MyUser("system", "system");
            MyMessage message = new MyMessage(content, IMessage.MessageType.EVENT.ordinal(), systemUser,
                    IMessage.MessageStatus.SEND_SUCCEED);
            // msgListAdapter is used without a null check, so this must not run before
            // initChatView creates the adapter.
            msgListAdapter.addToStart(message, true);
        }
    }

    @Override
    public void addMesssage(IMessage message, boolean scorll)
    {
        if (msgListAdapter != null) {
            msgListAdapter.addToStart(message, scorll);
        }
    }

    //未读消息提醒
    @Override
    public void setUnReadViewVisible(boolean isVisible)
    {
        binding.includeLayoutTileBar.viewUnread.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isChatViewShow()
    {
        return binding.includeChatView.chatView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showChatView()
    {
        // Only role 1 has the chat list opened automatically.
        if (LiveRoom.getInstance().getRole() == 1) {
            if (!isChatViewShow()) {
                binding.includeChatView.btnSend.setEnabled(true);
                showMessageList();
            }
        }
    }

    @Override
    public void onReceiveMessage(BaseReceiveMessage message)
    {
        binding.courseware.sendMessageToWeb(JSONUtils.toJson(message));
    }

    @Override
    public void setHelpVisibility(boolean visibility)
    {
        // INVISIBLE keeps the button's space in the title bar.
        binding.includeLayoutTileBar.btnHelp.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showRefreshTicketDialog(String content)
    {
        // Callers may be on a background thread, so the dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRefreshDialog(content);
            }
        });

    }

    @Override
    public void showSubmitTicketResultDialog(String content)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRefreshCompleteDialog(content);
            }
        });
    }

    @Override
    public void setNetworkState(long pingNet)
    {
        // Ping quality is shown only when the selected resource id is "-1". Otherwise the icon is
        // left unchanged.
        if (!"-1".equals(liveRoomPresenter.getSelectedResourceId())) {
            return;
        }
        // Below 100 ms is good, 100 to 299 ms is normal, and 300 ms or more is poor.
        if (pingNet < 100) {
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net);
        }
        else if (pingNet < 300) {
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net_normal);
        }
        else {
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net_poor);
        }
    }

    @Override
    public void setAnamation(CmdMessage20Content cmdMessage20Content)
    {
        if (cmdMessage20Content.getType() == 2) { //2-彩带

            playRinbonAnimation();

        } else if (cmdMessage20Content.getType() == 3) { //3-转盘

            rotateTable(cmdMessage20Content);

        } else if (cmdMessage20Content.getType() == 6) { //6-抢答
            // Rush-answer messages apply only to role 1. Animation types other than 2, 3 and 6 are
            // ignored.
            if (LiveRoom.getInstance().getRole() != 1) {
                return;
            }

            dealWithRushAnswer(cmdMessage20Content);
        }
    }

    private void rotateTable(CmdMessage20Content cmdMessage20Content) {
        // A missing payload or mark 0 is dropped here. Mark 0 would otherwise reach the
        // sector-angle division below.
        if (cmdMessage20Content.getData() == null || cmdMessage20Content.getData().getMark() == 0) {
            //保护代码
            return;
        }

        int mark = cmdMessage20Content.getData().getMark();
        int value = cmdMessage20Content.getData().getValue();
        int state = cmdMessage20Content.getState();

        // State 0 hides the wheel and clears its rotation so the next spin starts from 0. States 1
        // and 2 show it, and only state 2 animates.
        if (state == 0) {
            //隐藏转盘 恢复图片
            if (binding.flTruntable.getVisibility() != View.GONE) {
                binding.flTruntable.setVisibility(View.GONE);
                binding.imgturntable.setRotation(0);
            }
        } else if (state == 1 || state == 2) {
            if (binding.flTruntable.getVisibility() != View.VISIBLE) {
                binding.flTruntable.setVisibility(View.VISIBLE);
            }
        }
        //转盘图片（2-6盘）
        if (mark == 2) {
            // The tag records which wheel image is loaded, so the resource is set only when the
            // mark changes. Marks outside 2 to 6 keep the current image.
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_double2")) {
                binding.imgturntable.setImageResource(R.mipmap.img_double2);
                binding.imgturntable.setTag("img_double2");
            }
        } else if (mark == 3) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_double3")) {
                binding.imgturntable.setImageResource(R.mipmap.img_double3);
                binding.imgturntable.setTag("img_double3");
            }
        } else if (mark == 4) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_single4")) {
                binding.imgturntable.setImageResource(R.mipmap.img_single4);
                binding.imgturntable.setTag("img_single4");
            }
        } else if (mark == 5) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_single5")) {
                binding.imgturntable.setImageResource(R.mipmap.img_single5);
                binding.imgturntable.setTag("img_single5");
            }
        } else if (mark == 6) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_single6")) {
                binding.imgturntable.setImageResource(R.mipmap.img_single6);
                binding.imgturntable.setTag("img_single6");
            }
        }

        //转动
        if (state == 2) {
            float oneAngle;

            if (mark == 2 || mark == 3) {
                // Each sector's angle comes from integer division: marks 2 and 3 use doubled
                // sectors (90 and 60 degrees), while marks 4, 5 and 6 give 90, 72 and 60. The mark
                // == 0 guard above prevents division by zero here.
                oneAngle = 360 / (2 * mark);
            } else {
                oneAngle = 360 / mark;//每一个角度
            }

            // Sectors are numbered from 1, so value 1 needs no offset. For example, mark 5 and
            // value 3 give 72 * 2 = 144 degrees.
            float userdAngle = oneAngle * (value - 1);

            float newAngle = 360 - userdAngle;

            // Value 0 snaps the pointer back to 0 with a zero-length animation instead of
            // spinning.
            if (value == 0) {//指针重置
                newAngle = 0;
            } else {
                // Four extra full turns are added so the wheel visibly spins before stopping. With
                // mark 5 and value 3 this is 216 + 1440 = 1656 degrees.
                newAngle = newAngle + 360 * 4;
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(binding.imgturntable,
                    "rotation", 0, newAngle);
            animator.reverse();
            if (value == 0) {
                animator.setDuration(0);
            } else {
                animator.setDuration(3000);
            }
            animator.start();
        }
    }

    @Override
    public void setChatEnable(Integer state, Integer reason)
    {
        // state is unboxed, so a null state throws. A system message is posted only when the
        // enabled flag actually changes, so repeated commands with the same state stay silent.
        if (state == 1) {
            if (!chatEnableFlag) {
                if (reason != null && reason == 1) {
                    //主动允许
                    sendSystemMessage(getString(R.string.Discussion_allowed));
                } else {
                    //表示解除惩罚
                    sendSystemMessage(getString(R.string.You_are_unbanned_by_your_teacher));
                }
            }
            chatEnableFlag = true;
            binding.includeChatView.btnFace.setEnabled(true);
            binding.includeChatView.eTtext.setEnabled(true);
            // Face and text input follow the chat permission. The send button is also enabled only
            // while the room's course state is 1.
            binding.includeChatView.btnSend.setEnabled(LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1 ? true
                    : false);
            binding.includeChatView.ivChatState.setImageResource(R.mipmap.chat_open);

        } else {

            if (chatEnableFlag) {
                if (reason != null && reason == 0) {
                    //老师主动禁言
                    sendSystemMessage(getString(R.string.Discussion_not_allowed));
                } else {
                    //老师惩罚禁言
                    sendSystemMessage(getString(R.string.You_are_banned_by_your_teacher));
                }
            }
            chatEnableFlag = false;
            binding.includeChatView.btnFace.setEnabled(false);
            binding.includeChatView.eTtext.setEnabled(false);
            binding.includeChatView.btnSend.setEnabled(false);
            binding.includeChatView.ivChatState.setImageResource(R.mipmap.chat_close);
        }
    }

    @Override
    public void setSocketNetworkInfo(Map<String, Object> map, boolean isConnected)
    {
        StringBuilder sb = new StringBuilder();
        if (isConnected) {
            sb.append(getString(R.string.Network_Delay) + " ："+ MapUtils.getStringValue(map, "sd")+"ms\n");

            UploadSnapshotManager.getInstance().setSignalDelay(MapUtils.getStringValue(map, "sd"));
            // The same "sd" value is reported as both the signal delay and the AV round trip. When
            // disconnected, only the signal delay is cleared.
            UploadSnapshotManager.getInstance().setAvRtt(MapUtils.getStringValue(map, "sd"));
        } else {
            sb.append(getString(R.string.Network_Delay) + " ："+">2000ms\n");

            UploadSnapshotManager.getInstance().setSignalDelay(null);
        }

        // "sl" is a loss fraction shown as a percentage with one decimal. For example, 0.05 is
        // shown as 5.0%.
        sb.append(getString(R.string.Packet_loss_rate) + " ：").append(NumberUtils.format(
                MapUtils.getFloatValue(map, "sl") * 100, 1, false)).append("%");
        binding.tvNetInfo.setText(sb.toString());
        binding.tvNetInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void setWhiteboardToolState(VideoUser videoUser, boolean isCourseOver)
    {
        // Once isSetMouseFlag is set, updates are ignored until the course is over.
        if (isSetMouseFlag && !isCourseOver) {
            return;
        }
        if (videoUser == null) return;

        binding.courseDrawView.setWhiteboardToolState(videoUser);
        binding.littleWhiteBoardDrawView.setWhiteboardToolState(videoUser);

        // The page tool is shown only when mouse rights are granted. Board rights alone leave it
        // hidden.
        if (videoUser.getGrantBoard() == 0 && videoUser.getGrantMouse() == 0) {
            //隐藏
            binding.includeItemPageTool.layoutPage.setVisibility(View.GONE);
        } else {
            if (videoUser.getGrantMouse() == 1) {
                binding.includeItemPageTool.layoutPage.setVisibility(View.VISIBLE);
            } else {
                binding.includeItemPageTool.layoutPage.setVisibility(View.GONE);
            }
        }

        if (StringUtils.equals(liveRoomPresenter.coursewareInfo.getCurrentSDK(), "tkCloud")) {
            binding.tkView.updateConfig(videoUser.getGrantMouse() == 1);
        }

        // This field is volatile, so the value written here is visible to other threads that read
        // it.
        syncZegoAnimationData = (videoUser.getGrantMouse() == 1);

        UploadSnapshotManager.getInstance().setGrantMouse(videoUser.getGrantMouse() == 1);
        UploadSnapshotManager.getInstance().setGrantBoard(videoUser.getGrantBoard() == 1);
    }

    @Override
    public void handlerDrawEvent(CmdMessage8Content data, long intiDrawTime)
    {
        if (data == null) {
            return;
        }
        //以课件序号和页码为键
        String page = data.getCourseIndex() + "," + data.getPageIndex();
        // Types other than 1 go to the permanent main-board cache. Type 1 goes to the floating
        // little board.
        if (data.getType() != 1) {
            List mList;
            // drawDataMaps and drawLittleDataMaps must already be created before the first event
            // arrives, because they are used here without a null check.
            if (drawDataMaps.containsKey(page)) {

                mList = drawDataMaps.get(page);
            } else {

                mList = new ArrayList<>();
                drawDataMaps.put(page, mList);
            }
            mList.add(data.getAnnotations());
        } else {
            // An intiDrawTime of -1 clears every little-board page and also discards this event. A
            // value of 0 keeps every event. A positive value keeps only events stamped later than
            // it.
            if (intiDrawTime == -1) {
                //清除所有悬浮的小白板数据 保留永久数据
                drawLittleDataMaps.clear();
            } else if (intiDrawTime == 0) {
                List littleList;
                //1-普通悬浮白板绘画数据
                if (drawLittleDataMaps.containsKey(page)) {
                    littleList = drawLittleDataMaps.get(page);
                } else {
                    littleList = new ArrayList<>();
                    drawLittleDataMaps.put(page, littleList);
                }
                littleList.add(data.getAnnotations());

            } else {
                if (data.getTimestamp() > intiDrawTime) {
                    List littleList;
                    if (drawLittleDataMaps.containsKey(page)) {
                        littleList = drawLittleDataMaps.get(page);
                    } else {
                        littleList = new ArrayList<>();
                        drawLittleDataMaps.put(page, littleList);
                    }
                    littleList.add(data.getAnnotations());
                }
            }
        }
    }

    @Override
    public void drawReceiveData(Annotations annotations, String key, boolean isLittle)
    {
        if (annotations == null) return;
        if (isLittle) {
            //绘制小白板
            binding.littleWhiteBoardDrawView.drawReceiveData(annotations, key);
        } else {
            //绘制正常白板
            binding.courseDrawView.drawReceiveData(annotations, key);
        }
    }

    @Override
    public void drawReceiveTempData(Annotations annotations, String key, boolean isLittle)
    {
        if (annotations == null) return;
        if (isLittle) {
            //绘制临时小白板
            binding.littleWhiteBoardDrawView.drawReceiveTempData(annotations, key);
        } else {
            //绘制临时正常的白板
            binding.courseDrawView.drawReceiveTempData(annotations, key);
        }
    }

    @Override
    public int getDrawViewWidth()
    {
        return binding.courseDrawView.getWidth();
    }

    @Override
    public int getDrawViewHeight()
    {
        return binding.courseDrawView.getHeight();
    }

    @Override
    public Map<String, List> getDrawDataMaps()
    {
        // This returns the live map rather than a copy, so the caller sees and shares later
        // additions.
        return drawDataMaps;
    }

    @Override
    public Map<String, List> getLittleDrawDataMaps()
    {
        return drawLittleDataMaps;
    }

    @Override
    public void setTotalPage(String type, int total)
    {
        // The cocos total is cached and reported for snapshots. A ppt total of 0 is ignored and
        // keeps the previous value. type must not be null.
        if (type.equals("cocos")) {
            totalLastCocosPage = String.valueOf(total);
            binding.includeItemPageTool.tvTotalPage.setText(totalLastCocosPage);
            UploadSnapshotManager.getInstance().setCoursewareTotalPage(total);
        } else if (type.equals("ppt")) {
            if (total != 0) {
                binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(total));
            }
        }
    }

    @Override
    public void showTimer(int isTimer, int isElapsedTime, int isTakeTime)
    {
        binding.timerContainer.setVisibility(View.VISIBLE);
        // The timer stays invisible until it has been moved. This way it never appears at its
        // previous position.
        binding.timerView.setVisibility(View.INVISIBLE);

        // Posting defers the work until the container has been laid out. Before that, getWidth()
        // would return 0.
        binding.timerContainer.post(() -> {
            int width = binding.timerContainer.getWidth();
            // The X position is stored as a fraction of the container width. For example, a 1000
            // px container and a 200 px timer give "0.8" and a translation of 800 px, which pins
            // the timer to the right edge.
            lastTimerPositionX = String.valueOf(((width - binding.timerView.getWidth()) * 1f) / width);
            lastTimerPositionY = "0.0";
            binding.timerView.setTranslationX(width - (float) binding.timerView.getWidth());
            binding.timerView.setTranslationY(0f);
            binding.timerView.setVisibility(View.VISIBLE);

            // Codes 1 and 4 count up from isElapsedTime. Codes 2 and 5 count down, so isTakeTime
            // is in seconds: 90 becomes 90000. Any other code shows the timer without starting it.
            if (isTimer == 1 || isTimer == 4) {//正向计时
                binding.timerView.startTimer(isElapsedTime);
            } else if (isTimer == 2 || isTimer == 5) {//倒计时
                binding.timerView.startCountdown(isTakeTime * 1000);
            }
        });
    }

    @Override
    public void showTimer(int isTimer, int isElapsedTime, int isTakeTime, String positionXValue, String positionYValue)
    {
        binding.timerContainer.setVisibility(View.VISIBLE);
        binding.timerView.setVisibility(View.INVISIBLE);
        binding.timerContainer.post(() -> {
            // TimerView显示正确位置
            moveTimer(positionXValue, positionYValue);
            binding.timerView.setVisibility(View.VISIBLE);

            if (isTimer == 1 || isTimer == 4) {//正向计时
                binding.timerView.startTimer(isElapsedTime);
            } else if (isTimer == 2 || isTimer == 5) {//倒计时
                binding.timerView.startCountdown(isTakeTime * 1000);
            }
        });
    }

}
