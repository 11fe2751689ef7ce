/*
 * Runs a staged device check before joining a live room: language choice (detectProcess 1), a
 * network test (2), a camera test followed by a microphone test (3), then leaving the screen (4).
 * The presenter is driven through calls such as tryStartDetect, setPassed and finishDetect, and it
 * reports back through the TXUI callbacks (onNetworkResult, onDetectSuccess, onVolumeDetected,
 * onAiResponse). Stage changes are also sent to the AI conversation as string control codes.
 * Startup chains onTXEduRoom, onTXTRTCEduRoom and startAIConversation before the language prompts
 * start. Each automatic step waits on timers gated by canExecuteNext, so nothing advances while
 * the AI is answering or sound is being picked up.
 */
package com.lorlavio.liveroom.activity.detect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.detector.NetworkDetector;
import com.lorlavio.liveroom.activity.detect.detector.TXCameraDetector;
import com.lorlavio.liveroom.activity.main.RobotChatAdapter;
import com.lorlavio.liveroom.bean.LanguageBean;
import com.lorlavio.liveroom.databinding.ActivityAiDeviceDetectBinding;
import com.lorlavio.liveroom.extension.DataEventCheckedListener;
import com.lorlavio.liveroom.extension.DataEventClickListener;
import com.lorlavio.liveroom.extension.RoundOutlineProvider;
import com.lorlavio.liveroom.http.bean.PPDetectRoomResponse;
import com.lorlavio.liveroom.utils.LocaleHelper;
import com.lorlavio.liveroom.utils.TXRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the TXUI view for the presenter, which pushes progress, results and volume samples back
 * into the methods below.
 */
public class TXDeviceDetectActivity extends AppCompatActivity implements TXIDeviceDetect.TXUI {

    private static final String TAG = "TXDeviceDetectActivity";

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    private ActivityAiDeviceDetectBinding binding;
    private TXIDeviceDetect.TXPresenter presenter;
    private GridView languageGridView;
    /**
     * Set to true by both onDetectSuccess and onDetectFailure once their timer fires.
     * onCameraAndMicrophoneFinish uses it to pick the camera branch.
     */
    private boolean isCameraDetected = false;
    /**
     * Only decides the code of the finish_camera_result event: 0 on failure, 1 otherwise.
     */
    private boolean isCameraFailed = false;
    /**
     * Once true, later volume timers no longer re-run the finish step. onCameraAndMicrophoneFinish
     * also takes its microphone branch first from then on.
     */
    private boolean isMicrophoneDetected = false;
    /**
     * Volume samples are ignored for stage progress until the camera branch's delayed timer sets
     * this.
     */
    private boolean isBeginMicrophoneDetected = false;
    /**
     * Set on either answer to a language update, so the 1002 and 1003 prompts in
     * waitAiFinishAndCountDown no longer fire.
     */
    private boolean didChooseLanguage = false;
    /**
     * Replaced by handleIntent. The grid adapter is built over whatever list this field holds when
     * initView runs.
     */
    private List<LanguageBean> languages = new ArrayList<>();
    private ListView robotWordListView;
    private RobotChatAdapter robotChatAdapter;
    private List<String> chatRecords = new ArrayList<>();
    /**
     * Stage number: 1 language, 2 network, 3 camera and microphone, 4 done. The next button and
     * its countdown label both branch on it.
     */
    private int detectProcess = 1;
    /**
     * Together with aiAvailableVolume, this field forms the gate checked in canExecuteNext. Any
     * nonzero volume or an ongoing AI reply holds every timer callback back.
     */
    private boolean isAiCurrentResponse = false;
    private int aiAvailableVolume = 0;

    // 计时器
    private CountDownTimer countDownTimer;
    /**
     * Only created when the microphone animation plays. It is released and cleared in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    // 数据上报相关
    private long reportStartRTime = 0;
    private long reportEndRTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If inflating or setting the layout throws, the check is skipped and the room join
        // continues at once.
        try {
            super.onCreate(savedInstanceState);
            binding = ActivityAiDeviceDetectBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
        } catch (Exception e) {
            goLiveRoom();
            return;
        }

        setFinishOnTouchOutside(false);// 禁止外部
        if (getResources().getBoolean(R.bool.isTablet)) {
            setupWindowSize();
        }

        // The presenter observes the activity lifecycle. handleIntent must run before initView,
        // because the adapter captures the list object held in languages at that moment.
        presenter = new TXDeviceDetectPresenter(this, getApplicationContext());
        getLifecycle().addObserver(presenter);
        handleIntent();
        initView();

        // Room info is only loaded after this call succeeds. On failure nothing more happens, so
        // the AI conversation never starts.
        presenter.onTXEduRoom(new TXRequestCallback() {
            @Override
            public void onSuccess() {
                TXDeviceDetectActivity.this.initRoomInfo(LiveRoom.getInstance().getRoomId());
            }

            @Override
            public void onFailure() {
            }
        });

        // Paired with stopGather in finish, which every exit path goes through, goLiveRoom
        // included.
        DataTracker.startGather();
    }

    @Override
    public void finish() {
        // Gathering stops on every finish, whether from the back button, the final stage or
        // goLiveRoom.
        super.finish();
        DataTracker.stopGather();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the stored next-button timer is cancelled here. The untracked timers end through
        // their own isFinishing and isDestroyed check.
        cancelCountDown();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra carries the room response. Its language list feeds the grid, and the whole
            // object is kept on LiveRoom for later use.
            PPDetectRoomResponse detectResponse = (PPDetectRoomResponse) intent.getSerializableExtra("detect_ai_room_info");
            this.languages = detectResponse.languageConfig;
            LiveRoom.getInstance().setPpDetectRoomResponse(detectResponse);
        }
    }

    private void setupWindowSize() {
        // 获取当前设备的宽度和高度
        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Detection is paused whenever the screen leaves the foreground.
        presenter.pauseDetect();
    }

    private void initView() {
        // robot chat record view
        this.robotWordListView = findViewById(R.id.lv_robot_chat_record);
        this.robotChatAdapter = new RobotChatAdapter(this, this.chatRecords);
        this.robotWordListView.setAdapter(robotChatAdapter);

        // language grid view
        this.languageGridView = findViewById(R.id.language_select_grid);
        // Single choice mode lets the grid keep one language checked.
        this.languageGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        ArrayAdapter<LanguageBean> gridViewAdapter = new ArrayAdapter<LanguageBean>(
                this,
                R.layout.widget_ai_language_item,
                R.id.grid_item_text,
                this.languages) {

            // The text is set from item.name, so the grid shows the bean's name field.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LanguageBean item = getItem(position);

                View itemView = super.getView(position, convertView, parent);
                TextView textView = itemView.findViewById(R.id.grid_item_text);
                textView.setText(item.name);

                return itemView;
            }
        };

        this.languageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is reported with code 1. Its duration runs from reportStartRTime,
                // which the start-conversation success set.
                LanguageBean item = gridViewAdapter.getItem(position);
                TXDeviceDetectActivity.this.reportEvent("finish_language_result", 1);
                TXDeviceDetectActivity.this.onLanguageSelected(item);
            }
        });

        this.languageGridView.setAdapter(gridViewAdapter);

        this.binding.hardwareLayout.checkbox.setOnCheckedChangeListener(new DataEventCheckedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                // Mirror mode: unchecked flips the preview container 180 degrees around Y, and
                // checked shows it unflipped. The icon follows the state.
                TXDeviceDetectActivity.this.binding.hardwareLayout.cameraContainer.setRotationY(isChecked ? 0f : 180f);
                TXDeviceDetectActivity.this.binding.hardwareLayout.checkboxIcon.setImageResource(
                        isChecked ? R.mipmap.ic_device_detect_checked : R.mipmap.ic_device_detect_unchecked);
            }
        });

        this.binding.detectAssist.btnNextCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In stage 2 the button leads to the camera stage, and in stage 3 it ends the
                // check. In other stages a click only stops the countdown.
                if (TXDeviceDetectActivity.this.detectProcess == 2) {
                    TXDeviceDetectActivity.this.onNetworkDetectedNext();
                } else if (TXDeviceDetectActivity.this.detectProcess == 3) {
                    TXDeviceDetectActivity.this.onCameraAndMicrophoneNext();
                }
                // Cancelling stops the stored next-button timer, so its auto-advance callback
                // cannot run a second time after the manual click.
                TXDeviceDetectActivity.this.cancelCountDown();
            }
        });

        this.binding.detectAssistOption.btnNextMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown only on the weak-network panel. No countdown runs there, so moving on
                // waits for this click or a retest.
                TXDeviceDetectActivity.this.onNetworkDetectedNext();
            }
        });

        this.binding.detectAssistOption.btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retest re-runs the network detection. The new result arrives again through
                // onNetworkResult.
                TXDeviceDetectActivity.this.onNetworkRetest();
            }
        });

        // The preview is clipped to a rounded outline with a 10 dp corner radius.
        RoundOutlineProvider outlineProvider = new RoundOutlineProvider(ConvertUtils.dp2px(10));
        this.binding.hardwareLayout.cameraPreview.setOutlineProvider(outlineProvider);
        this.binding.hardwareLayout.cameraPreview.setClipToOutline(true);

        this.binding.ivDeviceBack.setOnClickListener(new DataEventClickListener() {

            @Override
            public void onValidClick(View v) {
                // The back button ends the check without joining the room, then stops the pending
                // next-button countdown.
                if (v == TXDeviceDetectActivity.this.binding.ivDeviceBack) {
                    TXDeviceDetectActivity.this.finish();
                    TXDeviceDetectActivity.this.cancelCountDown();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Detection is retried for this request code whatever the grant results hold.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                presenter.tryStartDetect();
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(String message) {
        // Null or empty messages produce no toast.
        if (TextUtils.isEmpty(message)) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        WaitDialog.show("");
    }

    @Override
    public void hideLoading() {
        WaitDialog.dismiss();
    }

    @Override
    public void showChatRecord(String msg) {
        this.chatRecords.add(msg);
        // The list is refreshed first, then scrolled to the last record so the newest message is
        // visible. For example, with 3 records it selects position 2.
        this.robotChatAdapter.notifyDataSetChanged();

        int selectPosition = this.chatRecords.size() - 1;
        this.robotWordListView.setSelection(selectPosition);
    }

    private void goLiveRoom() {
        // Used both when the layout fails in onCreate and when the check ends for source 2. It
        // continues the join, then closes this screen.
        LiveRoom.getInstance().continueJoinRoom();
        finish();
    }

    @Override
    public void onDetectSuccess() {
        // The camera counts as passed after at least 5 seconds, longer if the gate stays closed.
        // The callback then runs the camera branch of onCameraAndMicrophoneFinish.
        countDownForDidNotOperate(5, new CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                TXDeviceDetectActivity.this.isCameraDetected = true;
                TXDeviceDetectActivity.this.onCameraAndMicrophoneFinish();
            }
        });
    }

    @Override
    public void onDetectFailure() {
        // Failure still completes the camera step after the same wait, so the flow moves on to the
        // microphone either way. Only the reported code differs.
        countDownForDidNotOperate(5, new CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                TXDeviceDetectActivity.this.isCameraFailed = true;
                TXDeviceDetectActivity.this.isCameraDetected = true;
                TXDeviceDetectActivity.this.onCameraAndMicrophoneFinish();
            }
        });
    }

    @Override
    public void onCameraRatioChanged(int width, int height) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.binding.hardwareLayout.cameraContainer.getLayoutParams();
        // The container takes the camera's ratio. For example, 1280 by 720 gives "1280:720" and
        // reports "1280*720".
        layoutParams.dimensionRatio = width + ":" + height;
        this.binding.hardwareLayout.cameraContainer.setLayoutParams(layoutParams);
        this.presenter.updateParam("cameraResolution", "" + width + "*" + height);
    }

    @Override
    public void onNetworkProgress(int progress) {
        // For example, a progress of 42 shows "42%" while the result icon stays hidden.
        binding.networkLayout.progressText.setText(String.format(Locale.CHINA, "%d%%", progress));
        binding.networkLayout.networkProgress.setProgress(progress);
        binding.networkLayout.resultIcon.setVisibility(View.GONE);
        binding.networkLayout.networkProgress.setVisibility(View.VISIBLE);
        binding.networkLayout.progressText.setVisibility(View.VISIBLE);
        binding.networkLayout.tips.setText(R.string.device_detect_network_tips);
    }

    @Override
    public void onNetworkResult(int state) {
        // The six quality levels fall into three outcomes. Any other value leaves the screen as it
        // is.
        switch (state) {
            case NetworkDetector.QUALITY_EXCELLENT:
            case NetworkDetector.QUALITY_GOOD:
                onNetworkDetectedSuccess();
                break;
            case NetworkDetector.QUALITY_POOR:
            case NetworkDetector.QUALITY_BAD:
                onNetworkDetectedWeak();
                break;
            case NetworkDetector.QUALITY_VERY_BAD:
            case NetworkDetector.QUALITY_DOWN:
                onNetworkDetectedFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVolumeDetected(int originVolume, int aiAvailableVolume) {
        // A nonzero value here closes the timer gate until a later sample reports 0.
        this.aiAvailableVolume = aiAvailableVolume;
        // 修改分母来控制显示的数值
        binding.hardwareLayout.volumeVisualizer.setValue(originVolume / 4);

        // Every sample above 5 after microphone detection has begun starts another 5 second
        // countdown. The isMicrophoneDetected check makes sure only the first one to fire finishes
        // the stage.
        if (this.isBeginMicrophoneDetected && originVolume > 5) {
            countDownForDidNotOperate(5, new CountdownCallback() {
                @Override
                public void onCountdownFinished() {
                    if (!TXDeviceDetectActivity.this.isMicrophoneDetected) {
                        TXDeviceDetectActivity.this.isMicrophoneDetected = true;
                        TXDeviceDetectActivity.this.onCameraAndMicrophoneFinish();
                    }
                }
            });
        }
    }

    @Override
    public void onAiResponse(boolean isResponse) {
        if (isResponse) {
            this.setAiCurrentResponse(true);
        } else {
            this.setAiCurrentResponse(false);
        }
    }

    @Override
    public void onReport(String key, Object value) {
        // Values reported by the detectors go to the presenter under their key.
        this.presenter.updateParam(key, value);
    }


    public void onLanguageSelected(LanguageBean bean) {
        // Both a success and a failure move on to the network stage. Only a success switches the
        // locale and refreshes the texts.
        presenter.updateAIConversation(bean.code, new TXRequestCallback() {
            @Override
            public void onSuccess() {
                // The locale comes from LiveRoom's language, not from the chosen bean. "fr-FR"
                // maps to French, "zh-CN" to Chinese, and anything else to English.
                String language = LiveRoom.getInstance().getLanguage();
                Locale locale = Locale.ENGLISH;

                if (language.equals("fr-FR")) {
                    locale = Locale.FRANCE;
                } else if (language.equals("zh-CN")) {
                    locale = Locale.CHINA;
                }

                Context context = LocaleHelper.setLocale(TXDeviceDetectActivity.this, locale);
                Configuration configuration = context.getResources().getConfiguration();
                // Pushing the new configuration into this activity's resources makes later
                // getString and setText calls use the new locale.
                TXDeviceDetectActivity.this.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

                didChooseLanguage = true;
                // Texts set before the switch are refreshed here. Texts set later already pick up
                // the new locale.
                TXDeviceDetectActivity.this.updateLanguageText();
                TXDeviceDetectActivity.this.onShowNetworkProcess();
            }

            @Override
            public void onFailure() {
                didChooseLanguage = true;
                TXDeviceDetectActivity.this.onShowNetworkProcess();
            }
        });
    }

    public void onShowNetworkProcess() {
        // Only the first answer to a language choice starts the network stage.
        if (this.detectProcess != 1) {
            return;
        }
        // Starts timing for the finish_network_result report.
        this.reportStartRTime = System.currentTimeMillis();
        this.binding.languageSelect.getRoot().setVisibility(View.GONE);
        this.binding.welcomeLayout.getRoot().setVisibility(View.GONE);
        this.binding.networkLayout.getRoot().setVisibility(View.VISIBLE);
        this.binding.detectAssist.getRoot().setVisibility(View.VISIBLE);
        this.presenter.tryStartDetect();
        this.binding.detectAssist.guidImgv.setBackgroundResource(R.mipmap.robot_say_wifi_full);
        this.binding.detectAssist.topTitle.setText(R.string.friendly_reminder);
        this.binding.detectAssist.btnNextCenter.setVisibility(View.GONE);
        this.binding.detectAssist.txNetworkAssistTip.setText(R.string.net_work_assist_tips);
        this.binding.detectAssist.txNetworkAssistTip.setVisibility(View.VISIBLE);
        // Moving to stage 2 also blocks any repeat through the guard above.
        this.detectProcess = 2;
        this.sendControlCode("2002");
    }

    public void onNetworkDetectedSuccess() {
        // The pass flag is set before the UI shows the result, for the presenter's final isPassAll
        // check.
        this.presenter.setPassed(true);
        Glide.with(binding.networkLayout.resultIcon).load(R.mipmap.ic_device_detect_network_result_success).into(binding.networkLayout.resultIcon);
        binding.networkLayout.tips.setText(R.string.device_detect_network_success);
        this.binding.detectAssist.guidImgv.setBackgroundResource(R.mipmap.robot_say_hi);
        this.binding.detectAssist.btnNextCenter.setVisibility(View.VISIBLE);
        this.binding.detectAssist.txNetworkAssistTip.setVisibility(View.GONE);
        binding.networkLayout.resultIcon.setVisibility(View.VISIBLE);
        binding.networkLayout.networkProgress.setVisibility(View.GONE);
        binding.networkLayout.progressText.setVisibility(View.GONE);
        this.sendControlCode("2003");
        // The next button counts down from 5. When the gate is open it advances to the camera
        // stage and logs the automatic skip.
        this.countDownForNextBtn(5, true, new CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                TXDeviceDetectActivity.this.onNetworkDetectedNext();
                TXDeviceDetectActivity.this.reportAutoSelect("auto_skip_network");
            }
        });
        // Reports code 1 with the time since the network stage began.
        this.reportEvent("finish_network_result", 1);
    }

    public void onNetworkDetectedWeak() {
        // Weak results do not start a countdown. The assist panel is swapped for the option panel
        // with retest and next buttons.
        this.presenter.setPassed(false);
        Glide.with(binding.networkLayout.resultIcon).load(R.mipmap.network_half).into(binding.networkLayout.resultIcon);
        binding.networkLayout.tips.setText(R.string.device_detect_network_weak);
        this.binding.detectAssist.topTitle.setText(R.string.net_work_suggestion);
        this.binding.detectAssist.getRoot().setVisibility(View.GONE);
        this.binding.detectAssistOption.getRoot().setVisibility(View.VISIBLE);
        binding.networkLayout.resultIcon.setVisibility(View.VISIBLE);
        binding.networkLayout.networkProgress.setVisibility(View.GONE);
        binding.networkLayout.progressText.setVisibility(View.GONE);
        this.sendControlCode("2004");
        this.reportEvent("finish_network_result", 0);
    }

    public void onNetworkDetectedFailed() {
        // Failure looks like success apart from the icon, texts and image. It still auto-advances
        // to the camera stage after 5 seconds, with the pass flag false.
        this.presenter.setPassed(false);
        Glide.with(binding.networkLayout.resultIcon).load(R.mipmap.ic_device_detect_network_result_failed).into(binding.networkLayout.resultIcon);
        binding.networkLayout.tips.setText(R.string.device_detect_network_failed);
        this.binding.detectAssist.topTitle.setText(R.string.net_work_suggestion);
        this.binding.detectAssist.guidImgv.setBackgroundResource(R.mipmap.robot_say_light);
        this.binding.detectAssist.btnNextCenter.setVisibility(View.VISIBLE);
        this.binding.detectAssist.txNetworkAssistTip.setVisibility(View.GONE);
        binding.networkLayout.resultIcon.setVisibility(View.VISIBLE);
        binding.networkLayout.networkProgress.setVisibility(View.GONE);
        binding.networkLayout.progressText.setVisibility(View.GONE);
        this.sendControlCode("2006");
        this.countDownForNextBtn(5, true, new CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                TXDeviceDetectActivity.this.onNetworkDetectedNext();
                TXDeviceDetectActivity.this.reportAutoSelect("auto_skip_network");
            }
        });
        this.reportEvent("finish_network_result", 0);
    }

    public void onNetworkRetest() {
        // The assist panel comes back in place of the options for the new result.
        this.binding.detectAssistOption.getRoot().setVisibility(View.GONE);
        this.binding.detectAssist.getRoot().setVisibility(View.VISIBLE);
        this.presenter.tryStartDetect();
    }

    public void onNetworkDetectedNext() {
        // Restarts timing, this time for the finish_camera_result report.
        this.reportStartRTime = System.currentTimeMillis();
        this.binding.languageSelect.getRoot().setVisibility(View.GONE);
        this.binding.detectAssist.getRoot().setVisibility(View.GONE);
        this.binding.detectAssistOption.getRoot().setVisibility(View.GONE);
        this.binding.detectShowCase.getRoot().setVisibility(View.VISIBLE);
        this.binding.networkLayout.getRoot().setVisibility(View.GONE);
        // start camera
        this.binding.hardwareLayout.getRoot().setVisibility(View.VISIBLE);
        // Stage 3 changes the next-button label to the finish or enter-room text.
        this.detectProcess = 3;
        TXCameraDetector cameraDetector = new TXCameraDetector(this, this.binding.hardwareLayout.cameraPreview);
        // The camera detector is handed to the presenter in slot 0 before it is started.
        this.presenter.setDetector(0, cameraDetector);
        cameraDetector.start();

        // The animation plays without the greeting sound here. The sound only plays for the
        // microphone step.
        playAnimateCaptureCase(false);
        this.sendControlCode("3001");
    }

    public void onCameraAndMicrophoneFinish() {
        // The microphone check comes first because isCameraDetected stays true. Once the
        // microphone passes, this branch always wins.
        if (this.isMicrophoneDetected) {
            this.reportEvent("finish_microphone_result", 1);

            // After 1 second (gate permitting) the closing panel appears, AI reply is marked on,
            // and the button counts down 5 seconds before ending the check.
            countDownForDidNotOperate(1, new CountdownCallback() {
                @Override
                public void onCountdownFinished() {
                    TXDeviceDetectActivity.this.setAiCurrentResponse(true);
                    TXDeviceDetectActivity.this.binding.detectShowCase.getRoot().setVisibility(View.GONE);
                    TXDeviceDetectActivity.this.binding.detectAssist.getRoot().setVisibility(View.VISIBLE);
                    TXDeviceDetectActivity.this.binding.detectAssist.btnNextCenter.setVisibility(View.VISIBLE);
                    TXDeviceDetectActivity.this.binding.detectAssist.txNetworkAssistTip.setVisibility(View.GONE);
                    // Source 1 ends with a finish label and code 4016. Other sources use the
                    // enter-room label and code 4014.
                    if (LiveRoom.getInstance().getSource() == 1) {
                        TXDeviceDetectActivity.this.binding.detectAssist.btnNextCenter.setText(R.string.device_detect_finish);
                        TXDeviceDetectActivity.this.sendControlCode("4016");
                    } else {
                        TXDeviceDetectActivity.this.binding.detectAssist.btnNextCenter.setText(R.string.device_detect_enter_room_button);
                        TXDeviceDetectActivity.this.sendControlCode("4014");
                    }
                    TXDeviceDetectActivity.this.binding.detectAssist.guidImgv.setBackgroundResource(R.mipmap.robot_say_ok);
                    TXDeviceDetectActivity.this.countDownForNextBtn(5, true, new CountdownCallback() {
                        @Override
                        public void onCountdownFinished() {
                            TXDeviceDetectActivity.this.onCameraAndMicrophoneNext();
                            TXDeviceDetectActivity.this.reportAutoSelect("auto_skip_microphone");
                        }
                    });
                }
            });
        } else if (this.isCameraDetected) {
            this.reportEvent("finish_camera_result", this.isCameraFailed ? 0 : 1);
            // Camera branch: after 1 second code 3102 is sent. About 2 seconds later the
            // microphone step opens and timing restarts for its report.
            countDownForDidNotOperate(1, new CountdownCallback() {
                @Override
                public void onCountdownFinished() {
                    TXDeviceDetectActivity.this.sendControlCode("3102");

                    // 延迟开始麦克风检测
                    countDownForDidNotOperate(2, new CountdownCallback() {
                        @Override
                        public void onCountdownFinished() {
                            TXDeviceDetectActivity.this.reportStartRTime = System.currentTimeMillis();
                            TXDeviceDetectActivity.this.isBeginMicrophoneDetected = true;
                            TXDeviceDetectActivity.this.playAnimateCaptureCase(true);
                            TXDeviceDetectActivity.this.reportAutoSelect("auto_skip_camera");
                        }
                    });
                }
            });
        }
    }

    public void onCameraAndMicrophoneNext() {
        // Stage 4 leaves the next button and its countdown labels out of the stage 2 and 3 cases.
        this.detectProcess = 4;

        // Source 2 continues into the room, and other sources only close the screen. The presenter
        // calls below still run after finish returns.
        if (LiveRoom.getInstance().getSource() == 2) {
            this.goLiveRoom();
        } else {
            finish();
        }

        this.presenter.isPassAll();
        this.presenter.finishDetect();
    }

    public void playAnimateCaptureCase(boolean isMicrophone) {
        // "greet.json" plays once from the assets.
        LottieAnimationView animationView = findViewById(R.id.guid_imgv_animationView);
        animationView.setAnimation("greet.json"); // 加载动画文件，文件应放在assets目录中
        animationView.setRepeatCount(0); // 设置动画重复次数，0表示不重复
        animationView.playAnimation(); // 开始播放动画

        if (isMicrophone) {
            // Starts the greeting sound at 30 percent volume on both channels. onDestroy releases
            // the player held in mediaPlayer.
            this.mediaPlayer = MediaPlayer.create(this, R.raw.greet);
            mediaPlayer.setVolume(0.3f, 0.3f);
            mediaPlayer.start();
        }
    }

    void sendStartAIConversationRequest() {
        presenter.startAIConversation(new TXRequestCallback() {
            @Override
            public void onSuccess() {
                // On success, timing starts for the language report and code 1001 is sent. The
                // language prompt timers are then armed.
                TXDeviceDetectActivity.this.reportStartRTime = System.currentTimeMillis();
                TXDeviceDetectActivity.this.sendControlCode("1001");
                TXDeviceDetectActivity.this.waitAiFinishAndCountDown();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    void sendControlCode(String code) {
        // Control codes are plain strings handed to the presenter's conversation control.
        this.presenter.controlAIConversation(code);
    }

    private void initRoomInfo(String roomId) {
        // Second step of the startup chain. Success starts the AI conversation, and failure is
        // only logged.
        presenter.onTXTRTCEduRoom(roomId, new TXRequestCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onTXTRTCEduRoom onSuccess");
                TXDeviceDetectActivity.this.sendStartAIConversationRequest();
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "onTXTRTCEduRoom onFailure");
            }
        });
    }

    private void countDownForNextBtn(int second, boolean needText, CountdownCallback callback) {
        // Only one next-button timer lives at a time, so starting a new one replaces any running
        // countdown.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        long millis = second * 1000l;
        this.countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每秒触发的回调函数
                // millisUntilFinished 是剩余时间，单位为毫秒
                long totalSecondsRemaining = millisUntilFinished / 1000;

                String text = TXDeviceDetectActivity.this.getString(R.string.device_detect_next);
                if (TXDeviceDetectActivity.this.detectProcess == 3) {
                    if (LiveRoom.getInstance().getSource() == 1) {
                        text = TXDeviceDetectActivity.this.getString(R.string.device_detect_finish);
                    } else {
                        text = TXDeviceDetectActivity.this.getString(R.string.device_detect_enter_room_button);
                    }
                }
                // With needText the label gets a suffix. For example, 4 seconds left shows the
                // label followed by "(4s)".
                if (needText) {
                    text += ("(" + String.valueOf(totalSecondsRemaining) + "s)");
                }

                TXDeviceDetectActivity.this.binding.detectAssist.btnNextCenter.setText(text);
            }

            @Override
            public void onFinish() {
                // 计时结束时的回调函数
                String text = TXDeviceDetectActivity.this.getString(R.string.device_detect_next);
                if (TXDeviceDetectActivity.this.detectProcess == 3) {
                    if (LiveRoom.getInstance().getSource() == 1) {
                        text = TXDeviceDetectActivity.this.getString(R.string.device_detect_finish);
                    } else {
                        text = TXDeviceDetectActivity.this.getString(R.string.device_detect_enter_room_button);
                    }
                }
                TXDeviceDetectActivity.this.binding.detectAssist.btnNextCenter.setText(text);
                // While the gate is closed, the timer is re-armed for 1 second without the count
                // suffix and keeps the same callback. It retries until the AI stops and the volume
                // is 0.
                if (TXDeviceDetectActivity.this.canExecuteNext()) {
                    if (callback != null) {
                        callback.onCountdownFinished();
                    }
                } else {
                    TXDeviceDetectActivity.this.countDownForNextBtn(1, false, callback);
                }
            }
        };

        this.countDownTimer.start();
    }

    /**
     * 倒计时, 如果用户没有点击next， 并且没有处于AI回答或者录音过程，则自动倒计时
     */
    private void countDownForDidNotOperate(int second, CountdownCallback callback) {
        long millis = second * 1000l;
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // These timers are never stored, so cancelCountDown cannot stop them; once the
                // screen is closing they end here.
                if (TXDeviceDetectActivity.this.isFinishing() || TXDeviceDetectActivity.this.isDestroyed()) {
                    return;
                }
                if (TXDeviceDetectActivity.this.canExecuteNext()) {
                    if (callback != null) {
                        callback.onCountdownFinished();
                    }
                } else {
                    // While the gate is closed, this retries every 2 seconds with the same
                    // callback.
                    TXDeviceDetectActivity.this.countDownForDidNotOperate(2, callback);
                }
            }
        }.start();
    }

    private void cancelCountDown() {
        // Only the one stored next-button timer can be cancelled. Timers from
        // countDownForDidNotOperate keep running.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    public boolean isAiCurrentResponse() {
        return isAiCurrentResponse;
    }

    public void setAiCurrentResponse(boolean aiCurrentResponse) {
        isAiCurrentResponse = aiCurrentResponse;
    }

    private boolean canExecuteNext() {
        // Open only when no AI reply is flagged and the last sample reported exactly 0 usable
        // volume.
        return !this.isAiCurrentResponse && this.aiAvailableVolume == 0;
    }

    private void waitAiFinishAndCountDown() {
        // After a 1 second wait, two timers are armed side by side. Both are gated, so their 5 and
        // 100 seconds are minimums.
        this.countDownForDidNotOperate(1, new CountdownCallback() {
            @Override
            public void onCountdownFinished() {
                TXDeviceDetectActivity.this.countDownForDidNotOperate(5, new CountdownCallback() {
                    @Override
                    public void onCountdownFinished() {
                        if (!didChooseLanguage) {
                            // If no language was picked after about 5 seconds, code 1002 is sent.
                            TXDeviceDetectActivity.this.sendControlCode("1002");
                        }
                    }
                });

                TXDeviceDetectActivity.this.countDownForDidNotOperate(100, new CountdownCallback() {
                    @Override
                    public void onCountdownFinished() {
                        if (!didChooseLanguage) {
                            // After about 100 seconds without a choice, code 1003 is sent and the
                            // first configured language is picked. Nothing is picked when the list
                            // is empty.
                            TXDeviceDetectActivity.this.sendControlCode("1003");
                            if (languages.size() > 0)
                                TXDeviceDetectActivity.this.onLanguageSelected(languages.get(0));
                        }
                    }
                });
            }
        });
    }

    // 切换语言后刷新界面文案
    private void updateLanguageText() {
        // Resets resource texts that were set before the locale switch, so they show in the new
        // language.
        this.binding.detectShowCase.topTitle.setText(R.string.friendly_reminder);
        this.binding.detectShowCase.guideText.setText(R.string.robot_tips_say_hello);
        this.binding.detectAssistOption.topTitle.setText(R.string.friendly_reminder);
        this.binding.detectAssistOption.btnReset.setText(R.string.device_detect_replay);
        this.binding.detectAssistOption.btnNextMini.setText(R.string.device_detect_next);
        this.binding.hardwareLayout.tvCameraException.setText(R.string.device_detect_camera_exception_desc);
        this.binding.hardwareLayout.checkbox.setText(R.string.device_detect_mirror_mode);
    }

    private void reportEvent(String eventName, int code) {
        this.reportEndRTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        if (this.reportStartRTime > 0 && this.reportEndRTime > this.reportStartRTime) {
            // Duration is whole seconds. For example, a start of 10000 and an end of 13700 gives
            // 3. It is left out when no start is pending.
            params.put("duration", (int) ((this.reportEndRTime - this.reportStartRTime) / 1000));
        }
        params.put("code", code);

        Map<String, Object> extParams = new HashMap<>();
        extParams.put("module", "设备检测");
        DataTracker.log(eventName, extParams, params);
        // Both times are reset after each report. A second report for the same step carries no
        // duration until a new start is set.
        this.reportStartRTime = 0;
        this.reportEndRTime = 0;
        Log.e(TAG, "" + eventName + "  " + params);
    }

    private void reportAutoSelect(String eventName) {
        // Automatic skips are logged with empty params. They leave the report timing unchanged.
        DataTracker.log(eventName, null, new HashMap<String, Object>());
        Log.e(TAG, eventName);
    }
}
