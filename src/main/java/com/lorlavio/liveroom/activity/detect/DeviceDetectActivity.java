/*
 * Runs a stepped device check before the user joins a live room, with pages for network, camera,
 * microphone, sound playback and a result. The activity is the UI half of a presenter: it builds
 * the presenter, registers network, camera and player detectors by step, and forwards clicks to
 * it. The presenter and detectors call back through the IDeviceDetect.UI methods below to flip
 * pages, update progress and show outcomes. Two fields hold shared state: detectStarted decides
 * whether onResume restarts detection, and clickVoiceIndex decides whether the playback page may
 * advance. If theming or inflating fails, the check is skipped and room joining continues.
 */
package com.lorlavio.liveroom.activity.detect;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.detector.CameraDetector;
import com.lorlavio.liveroom.activity.detect.detector.NetworkDetector;
import com.lorlavio.liveroom.activity.detect.detector.VoicePlayerDetector;
import com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager;
import com.lorlavio.liveroom.databinding.ActivityDeviceDetectBinding;
import com.lorlavio.liveroom.extension.DataEventCheckedListener;
import com.lorlavio.liveroom.extension.DataEventClickListener;
import com.lorlavio.liveroom.extension.DeduplicateClickListener;
import com.lorlavio.liveroom.extension.RoundOutlineProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Acts as the view for the detect presenter and as the callback target for its detectors; every UI
 * method here only touches views or forwards to the presenter.
 */
public class DeviceDetectActivity extends AppCompatActivity implements IDeviceDetect.UI {
    /**
     * Both camera and microphone must be granted before tryStartDetect() starts detection
     * directly; a single missing one triggers a request for both.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * onRequestPermissionsResult only reacts to this code; results for any other code are ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    private ActivityDeviceDetectBinding binding;
    private ObjectAnimator mVoiceAnimator;
    private IDeviceDetect.Presenter presenter;
    /**
     * Read once in onCreate, and the same reference is handed to the theme manager, the brand
     * layout and ProgressUI.
     */
    private LiveRoomBrand brandSnapshot;

    /**
     * Several pages share one action, so grouping their buttons lets the shared click listener
     * test membership instead of comparing each view.
     */
    private HashSet<View> passButtonList;
    private HashSet<View> unPassButtonList;
    private HashSet<View> lastStepButtonList;
    /**
     * A tab's position in this list is the index passed to presenter.showIndex (network 0 through
     * result 4), so reordering it changes which page a tab opens.
     */
    private ArrayList<View> tabList;
    /**
     * Set only by the welcome page's start button; until then onResume does not start detection,
     * while onPause still pauses.
     */
    private boolean detectStarted;
    private ProgressUI progressUI;

    /**
     * While the value is -1 the playback page's next button is ignored, and onClickVoiceIndex
     * accepts a choice only in that state, so one playback round records at most one choice.
     */
    private int clickVoiceIndex = -2;//-2 代表默认 -1代表此时在播放语音{下标0,1,2分别代表狗叫、鸟叫、音乐}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracks whether super.onCreate already ran, so the catch block calls it only when the
        // failure happened before that point.
        boolean created = false;
        try {
            // Theme setup comes ahead of super.onCreate and inflation, and the brand layout is
            // applied only after the content view is set.
            brandSnapshot = LiveRoom.getInstance().getBrand();
            DeviceDetectThemeManager.applyTheme(this, brandSnapshot);
            super.onCreate(savedInstanceState);
            created = true;
            binding = ActivityDeviceDetectBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            DeviceDetectThemeManager.applyBrandLayout(binding, this, brandSnapshot);
        } catch (Exception ignored) {
            // The framework requires super.onCreate even when the screen is skipped.
            if (!created) {
                super.onCreate(savedInstanceState);
            }
            // Any exception in the block above leads here: the room join continues and the
            // activity finishes without showing the check.
            goLiveRoom();
            return;
        }
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);
        if (getResources().getBoolean(R.bool.isTablet)) {
            setupWindowSize();
        }
        // Detectors are registered per step before the presenter observes the lifecycle, and
        // initView runs last because its listeners and ProgressUI use the presenter.
        presenter = new DeviceDetectPresenter(this, getApplicationContext());
        presenter.setDetector(DeviceDetectPresenter.STEP_NETWORK, new NetworkDetector(this));
        // The camera detector draws into the preview view of the camera page.
        presenter.setDetector(DeviceDetectPresenter.STEP_CAMERA, new CameraDetector(this, binding.cameraLayout.cameraPreview));
        presenter.setDetector(DeviceDetectPresenter.STEP_PLAYER, new VoicePlayerDetector(getApplicationContext(), this));
        // The presenter receives this activity's lifecycle events from here on.
        getLifecycle().addObserver(presenter);
        initView();
    }

    private void setupWindowSize() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm); //获取宽和高
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen resumes detection only after the user pressed start; the welcome
        // page stays idle.
        if (detectStarted) {
            presenter.tryStartDetect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses on every pause, whether or not detection was started.
        presenter.pauseDetect();
    }

    private void initView() {
        // Hides the navigation bar for the whole check.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        // ProgressUI owns the progress bar views; updateProgress only delegates to it.
        progressUI = new ProgressUI(this,presenter,binding, brandSnapshot);
        binding.cameraLayout.checkbox.setOnCheckedChangeListener(new DataEventCheckedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                // Unchecked mirrors the camera container around the Y axis (180 degrees), checked
                // shows it unmirrored, and the icon is switched to match.
                binding.cameraLayout.cameraContainer.setRotationY(isChecked ? 0 : 180);
                binding.cameraLayout.checkboxIcon.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        DeviceDetectActivity.this, isChecked ? R.attr.deviceDetectCheckboxChecked : R.attr.deviceDetectCheckboxUnchecked));
            }
        });
        binding.voiceLayout.llDog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed here uses the same 0..2 numbering that clickVoiceIndex stores.
                presenter.getDetector(DeviceDetectPresenter.STEP_PLAYER).setSelectIndex(0);
            }
        });
        binding.voiceLayout.llBird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getDetector(DeviceDetectPresenter.STEP_PLAYER).setSelectIndex(1);
            }
        });
        binding.voiceLayout.llMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getDetector(DeviceDetectPresenter.STEP_PLAYER).setSelectIndex(2);
            }
        });

        Drawable drawable = binding.voiceLayout.voiceGuideAnim.getDrawable();
        // Only an animatable drawable is started; any other drawable stays static.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }

        // Clips the camera preview to an outline with 10dp rounded corners.
        RoundOutlineProvider provider = new RoundOutlineProvider(ConvertUtils.dp2px(10));
        binding.cameraLayout.cameraPreview.setOutlineProvider(provider);
        binding.cameraLayout.cameraPreview.setClipToOutline(true);

        // 初始化多对一按钮组
        passButtonList = new HashSet<>(Arrays.asList(
                binding.cameraLayout.pass,
                binding.microphoneLayout.pass,
                binding.networkLayout.pass
        ));
        unPassButtonList = new HashSet<>(Arrays.asList(
                binding.microphoneLayout.continueUnPass,
                binding.networkLayout.continueUnPass
        ));
        lastStepButtonList = new HashSet<>(Arrays.asList(
                binding.cameraLayout.lastStep,
                binding.voiceLayout.lastStep,
                binding.microphoneLayout.lastStep,
                binding.resultLayoutNew.lastStep
        ));
        tabList = new ArrayList<>(Arrays.asList(
                binding.progressLayout.networkIcon,
                binding.progressLayout.cameraIcon,
                binding.progressLayout.microphoneIcon,
                binding.progressLayout.playerIcon,
                binding.progressLayout.resultIcon
        ));
        // Every grouped and single button shares one listener, so all dispatch happens by view
        // identity in onValidClick.
        for (View view : passButtonList) {
            view.setOnClickListener(onClickListener);
        }
        for (View view : unPassButtonList) {
            view.setOnClickListener(onClickListener);
        }
        for (View view : lastStepButtonList) {
            view.setOnClickListener(onClickListener);
        }
        for (View view : tabList) {
            view.setOnClickListener(onClickListener);
        }

        binding.voiceLayout.nextStep.setOnClickListener(onClickListener);
        binding.microphoneLayout.replay.setOnClickListener(onClickListener);
        binding.networkLayout.replay.setOnClickListener(onClickListener);
        binding.resultLayoutNew.tvFinish.setOnClickListener(onClickListener);
        binding.resultLayoutNew.tvFinishCenter.setOnClickListener(onClickListener);
        binding.resultLayoutNew.nextStep.setOnClickListener(onClickListener);
        binding.resultLayoutNew.nextStepCenter.setOnClickListener(onClickListener);
        binding.welcomeLayout.start.setOnClickListener(onClickListener);
        binding.voiceLayout.voiceContainer.setOnClickListener(onClickListener);
        binding.close.setOnClickListener(onClickListener);
        binding.ivDeviceBack.setOnClickListener(onClickListener);

        // The guide ring spins one full turn per second and repeats until onPlayCompleted cancels
        // it; it is started when the voice container is tapped.
        mVoiceAnimator = ObjectAnimator.ofFloat(binding.voiceLayout.ivVoiceGuideCircleBg, "rotation", 0f, 360.0f);
        mVoiceAnimator.setDuration(1000);  // 设置动画运行的时长
        mVoiceAnimator.setRepeatCount(ValueAnimator.INFINITE);  // 设置动画重复次数
    }
    /**
     * Created at field initialization but reads the button sets only when a click arrives, after
     * initView has filled them. The first chain handles grouped buttons and the second handles
     * single buttons; no view is in both, so each click runs one action.
     */
    private final DeduplicateClickListener onClickListener = new DataEventClickListener() {
        @Override
        public void onValidClick(View v) {
            if (passButtonList.contains(v)) {
                presenter.nextStep();
            } else if (unPassButtonList.contains(v)) {
                // The continue buttons on failed pages mark the current step as not passed instead
                // of calling nextStep.
                presenter.setPassed(false);
            } else if (lastStepButtonList.contains(v)) {
                presenter.lastStep();
            } else if (tabList.contains(v)) {
                presenter.showIndex(tabList.indexOf(v));
            }
            if (v == binding.microphoneLayout.replay) {
                // The microphone replay goes through the permission check, while the network
                // replay below restarts the current step directly.
                tryStartDetect();
            } else if (v == binding.networkLayout.replay) {
                presenter.restartCurrent();
            } else if (v == binding.resultLayoutNew.nextStep || v == binding.resultLayoutNew.nextStepCenter) {
                goLiveRoom();
            }else if(v == binding.resultLayoutNew.tvFinish ||v == binding.resultLayoutNew.tvFinishCenter){
                finish();
            } else if (v == binding.voiceLayout.nextStep) {
                // Example: at -2 (never played) next advances; after tapping the voice container
                // it is -1 and next is ignored; once a choice such as 1 is recorded, next advances
                // again.
                if (clickVoiceIndex != -1) {
                    presenter.nextStep();
                }
            } else if (v == binding.welcomeLayout.start) {
                // Marks detection as started so onResume resumes it, swaps the welcome page for
                // the main layout, and starts detection through the presenter without the
                // permission check.
                detectStarted = true;
                binding.mainLayout.setVisibility(View.VISIBLE);
                binding.welcomeLayout.getRoot().setVisibility(View.GONE);
                presenter.tryStartDetect();
            } else if (v == binding.voiceLayout.voiceContainer) {
                // Starts a playback round: hides the guide animation, spins the ring, shows the
                // disabled guide image, blocks next via -1, resets the three options, starts
                // detection with the permission check, and greys out next.
                binding.voiceLayout.voiceGuideAnim.setVisibility(View.INVISIBLE);
                mVoiceAnimator.start();
                binding.voiceLayout.ivVoiceGuideBg.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        DeviceDetectActivity.this, R.attr.deviceDetectVoiceGuideDisabledImage));
                clickVoiceIndex = -1;
                onVoiceInitUI(false);
                tryStartDetect();
                binding.voiceLayout.nextStep.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        DeviceDetectActivity.this, R.attr.deviceDetectDisabledButtonBackground));
                binding.voiceLayout.nextStep.setTextColor(DeviceDetectThemeManager.resolveColor(
                        DeviceDetectActivity.this, R.attr.deviceDetectDisabledTextColor));
            } else if (v == binding.close) {
                goLiveRoom();
            } else if (v == binding.ivDeviceBack) {
                finish();
            }
        }
    };

    /**
     * Returns false at the first permission not granted; true only when all required ones are
     * granted.
     */
    private boolean checkPermission() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                presenter.tryStartDetect();
                break;
        }
    }


    @Override
    public void showNext() {
        // ViewFlipper.showNext wraps from the last child back to the first, so this guard keeps
        // the result page in place instead.
        if (binding.flipper.getDisplayedChild() >= binding.flipper.getChildCount() - 1) {
            return;
        }

        binding.flipper.setInAnimation(this, R.anim.slide_in_right);
        binding.flipper.setOutAnimation(this, R.anim.slide_out_left);
        binding.flipper.showNext();
    }

    @Override
    public void showIndex(int index) {
        // Jump directly without slide animations
        binding.flipper.setInAnimation(null);
        binding.flipper.setOutAnimation(null);
        // ViewAnimator wraps an out-of-range index, so an index past the last child shows the
        // first child and a negative one shows the last.
        binding.flipper.setDisplayedChild(index);
    }

    @Override
    public void updateProgress(int currentStep, int playerStatus, boolean isDetecting) {
        progressUI.update(currentStep, playerStatus, isDetecting);
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages show nothing, so callers can pass them without checking.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // Shows the wait dialog with an empty message; hideLoading dismisses it.
        WaitDialog.show("");
    }

    @Override
    public void hideLoading() {
        WaitDialog.dismiss();
    }

    /**
     * Shared by the close button, the result page's next buttons and the onCreate failure path:
     * the join continues before the activity finishes.
     */
    private void goLiveRoom() {
        LiveRoom.getInstance().continueJoinRoom();
        finish();
    }

    /**
     * Starts at once when both permissions are held; otherwise requests them, and
     * onRequestPermissionsResult retries the start.
     */
    private void tryStartDetect() {
        if (checkPermission()) {
            presenter.tryStartDetect();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onListenVoice(final int volume) {
        // The volume is clamped to 0..120 before display: -5 shows 0, 150 shows 120 and 80 shows
        // 80.
        binding.microphoneLayout.microphoneProgress.setProgress(Math.max(0, Math.min(volume, 120)));
    }

    @Override
    public void onClickVoiceIndex(int index, final boolean isPass) {
        // Only the first choice after playback starts is accepted; it stores the index, reports
        // pass or fail to the presenter, and restores next to its normal background and white
        // text.
        if (clickVoiceIndex == -1) {//当前播放语音被禁用
            clickVoiceIndex = index;
            presenter.setDetectPassed(isPass);
            binding.voiceLayout.nextStep.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectButtonBackground));
            binding.voiceLayout.nextStep.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {
            return;
        }
        // Each branch styles the chosen option as success or failure and resets the other two to
        // normal with their icons hidden; for example index 1 failing gives the bird option the
        // failed background, icon and error text. An index outside 0..2 still re-enables next but
        // changes no option.
        if (index == 0) {
            binding.voiceLayout.ivCheckboxDog.setVisibility(View.VISIBLE);
            if (isPass) {
                binding.voiceLayout.llDog.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceSuccessBackground));
                binding.voiceLayout.ivCheckboxDog.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceSuccessIcon));
                binding.voiceLayout.checkboxDog.setTextColor(DeviceDetectThemeManager.resolveColor(
                        this, R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.voiceLayout.llDog.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceFailedBackground));
                binding.voiceLayout.ivCheckboxDog.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceFailedIcon));
                binding.voiceLayout.checkboxDog.setTextColor(DeviceDetectThemeManager.resolveColor(
                        this, R.attr.deviceDetectTextErrorColor));
            }
            binding.voiceLayout.checkboxBird.setTextColor(DeviceDetectThemeManager.resolveColor(
                    this, R.attr.deviceDetectAccentTextColor));
            binding.voiceLayout.checkboxMusic.setTextColor(DeviceDetectThemeManager.resolveColor(
                    this, R.attr.deviceDetectAccentTextColor));
            binding.voiceLayout.llBird.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectVoiceNormalBackground));
            binding.voiceLayout.llMusic.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectVoiceNormalBackground));
            binding.voiceLayout.ivCheckboxBird.setVisibility(View.INVISIBLE);
            binding.voiceLayout.ivCheckboxMusic.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            binding.voiceLayout.ivCheckboxBird.setVisibility(View.VISIBLE);
            if (isPass) {
                binding.voiceLayout.llBird.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceSuccessBackground));
                binding.voiceLayout.ivCheckboxBird.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceSuccessIcon));
                binding.voiceLayout.checkboxBird.setTextColor(DeviceDetectThemeManager.resolveColor(
                        this, R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.voiceLayout.llBird.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceFailedBackground));
                binding.voiceLayout.ivCheckboxBird.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceFailedIcon));
                binding.voiceLayout.checkboxBird.setTextColor(DeviceDetectThemeManager.resolveColor(
                        this, R.attr.deviceDetectTextErrorColor));
            }
            binding.voiceLayout.checkboxDog.setTextColor(DeviceDetectThemeManager.resolveColor(
                    this, R.attr.deviceDetectAccentTextColor));
            binding.voiceLayout.checkboxMusic.setTextColor(DeviceDetectThemeManager.resolveColor(
                    this, R.attr.deviceDetectAccentTextColor));
            binding.voiceLayout.llDog.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectVoiceNormalBackground));
            binding.voiceLayout.llMusic.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectVoiceNormalBackground));
            binding.voiceLayout.ivCheckboxDog.setVisibility(View.INVISIBLE);
            binding.voiceLayout.ivCheckboxMusic.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            binding.voiceLayout.ivCheckboxMusic.setVisibility(View.VISIBLE);
            if (isPass) {
                binding.voiceLayout.llMusic.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceSuccessBackground));
                binding.voiceLayout.ivCheckboxMusic.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceSuccessIcon));
                binding.voiceLayout.checkboxMusic.setTextColor(DeviceDetectThemeManager.resolveColor(
                        this, R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.voiceLayout.llMusic.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceFailedBackground));
                binding.voiceLayout.ivCheckboxMusic.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                        this, R.attr.deviceDetectVoiceFailedIcon));
                binding.voiceLayout.checkboxMusic.setTextColor(DeviceDetectThemeManager.resolveColor(
                        this, R.attr.deviceDetectTextErrorColor));
            }
            binding.voiceLayout.checkboxBird.setTextColor(DeviceDetectThemeManager.resolveColor(
                    this, R.attr.deviceDetectAccentTextColor));
            binding.voiceLayout.checkboxDog.setTextColor(DeviceDetectThemeManager.resolveColor(
                    this, R.attr.deviceDetectAccentTextColor));
            binding.voiceLayout.llBird.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectVoiceNormalBackground));
            binding.voiceLayout.llDog.setBackgroundResource(DeviceDetectThemeManager.resolveDrawable(
                    this, R.attr.deviceDetectVoiceNormalBackground));
            binding.voiceLayout.ivCheckboxBird.setVisibility(View.INVISIBLE);
            binding.voiceLayout.ivCheckboxDog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayCompleted() {
        // Stops the ring spin and restores the guide image; clickVoiceIndex is left as it is.
        mVoiceAnimator.cancel();
        binding.voiceLayout.ivVoiceGuideBg.setImageResource(DeviceDetectThemeManager.resolveDrawable(
                this, R.attr.deviceDetectVoiceGuideImage));
    }

    @Override
    public void onVoiceInitUI(boolean startRecording) {
        // GONE hides the guide animation without keeping its space; either way the three options
        // are reset to normal with icons hidden.
        if (startRecording) {
            binding.voiceLayout.voiceGuideAnim.setVisibility(View.VISIBLE);
        } else {
            binding.voiceLayout.voiceGuideAnim.setVisibility(View.GONE);
        }
        int textColor = DeviceDetectThemeManager.resolveColor(
                this, R.attr.deviceDetectAccentTextColor);
        int bgResource = DeviceDetectThemeManager.resolveDrawable(
                this, R.attr.deviceDetectVoiceNormalBackground);
        binding.voiceLayout.checkboxBird.setTextColor(textColor);
        binding.voiceLayout.checkboxMusic.setTextColor(textColor);
        binding.voiceLayout.checkboxDog.setTextColor(textColor);
        binding.voiceLayout.llBird.setBackgroundResource(bgResource);
        binding.voiceLayout.llMusic.setBackgroundResource(bgResource);
        binding.voiceLayout.llDog.setBackgroundResource(bgResource);
        binding.voiceLayout.ivCheckboxBird.setVisibility(View.INVISIBLE);
        binding.voiceLayout.ivCheckboxMusic.setVisibility(View.INVISIBLE);
        binding.voiceLayout.ivCheckboxDog.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetectSuccess() {
        // Detector outcomes reach the presenter as the current step's pass state.
        presenter.setDetectPassed(true);
    }

    @Override
    public void onDetectFailure() {
        presenter.setDetectPassed(false);
    }

    /**
     * Size changes need no UI change here.
     */
    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onCameraRatioChanged(int width, int height) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.cameraLayout.cameraContainer.getLayoutParams();
        // The ratio string is width:height, so 1280 by 720 gives "1280:720" for the container, and
        // the resolution is reported as "1280*720".
        layoutParams.dimensionRatio = width + ":" + height;
        binding.cameraLayout.cameraContainer.setLayoutParams(layoutParams);
        presenter.updateParam("cameraResolution", width + "*" + height);
    }

    @Override
    public void onProgress(int progress) {
        // A fixed locale keeps the digit format the same in every device language; progress 45
        // shows "45%".
        binding.networkLayout.progressText.setText(String.format(Locale.CHINA, "%d%%", progress));
        binding.networkLayout.networkProgress.setProgress(progress);
    }

    @Override
    public void onNetworkError() {
        // Network errors are handled by the presenter, not by this view.
        presenter.onNetworkError();
    }

    @Override
    public void onReport(String key, Object value) {
        // Detector reports are stored through the presenter under the given key.
        presenter.updateParam(key, value);
    }
}
