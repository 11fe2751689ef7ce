/*
 * Drives the views of a device check with four steps (network 0, camera 1, microphone 2, player 3)
 * and a final result page (4). It builds this from a current step index and the presenter's
 * per-step answers. The single entry point is update, which runs in three stages: it refreshes the
 * panel of the current step, then recolours every stage of the progress strip, and finally fills
 * the result page once the last step counts as checked. Icons, colours and drawables come from
 * DeviceDetectThemeManager through three small helpers, with icons keyed by the brand snapshot
 * given at construction. The class keeps no state of its own beyond these references, so each call
 * redraws from the presenter's answers.
 */
package com.lorlavio.liveroom.activity.detect;

import static com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager.ICON_FAILED;
import static com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager.ICON_HIGHLIGHT;
import static com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager.ICON_NORMAL;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.Glide;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager;
import com.lorlavio.liveroom.bean.NetworkInfo;
import com.lorlavio.liveroom.databinding.ActivityDeviceDetectBinding;

/**
 * Holds only collaborators; whatever it shows is derived again on each update call from the
 * presenter, the current step and LiveRoom's singleton state, so calling update twice with the
 * same inputs gives the same views.
 */
public class ProgressUI {

    /**
     * Used to resolve theme attributes into colours and drawables and to load the format string
     * for the network delay text.
     */
    private final Context context;
    private final ActivityDeviceDetectBinding binding;
    /**
     * Supplies the per-step answers hasChecked, isPass, isPassAll and isDetectPassed; this class
     * only reads them and never changes detection state.
     */
    private final IDeviceDetect.Presenter presenter;
    /**
     * Read only by icon(), so a different brand snapshot changes the progress-strip icons but not
     * the colours or drawables, which come from the context's theme.
     */
    private final LiveRoomBrand brandSnapshot;

    public ProgressUI(
            Context context,
            IDeviceDetect.Presenter presenter,
            ActivityDeviceDetectBinding binding,
            LiveRoomBrand brandSnapshot
    ) {
        this.context = context;
        this.binding = binding;
        this.presenter = presenter;
        this.brandSnapshot = brandSnapshot;
    }

    /**
     * Each progress stage follows one rule. If currentStep is below the stage's index and the
     * stage is unchecked, it gets link state 0 with the normal icon and colour. Otherwise it gets
     * 1 on pass or 2 on failure, and then 3 when it is the current step. For example, with
     * currentStep 2, network and camera passed, and microphone unchecked: link1 and link2 are 1,
     * link3 is 2 and then 3, and link4 is 0.
     */
    public void update(int currentStep, int playerStatus, boolean isDetecting) {
        // Only network and microphone have their own panel logic here. Step 3 calls the empty
        // updatePlayer, and step 1 (camera) has no branch; its exception marks are set in the
        // camera stage of the strip below.
        if (currentStep == 3) {
            // 播放器
            updatePlayer(playerStatus);
        } else if (currentStep == 2) {
            // 麦克风
            updateMicrophone(isDetecting);
        } else if (currentStep == 0) {
            updateNetwork(isDetecting);
        }

        // 网络
        if (currentStep < 0 && !presenter.hasChecked(0)) {
            binding.progressLayout.link1.setState(0);
            binding.progressLayout.networkIcon.setImageResource(icon(0, ICON_NORMAL));
            binding.progressLayout.networkText.setTextColor(color(R.attr.deviceDetectNormalColor));
        } else {
            // A stage that is current but not yet passed lands here through isPass returning
            // false. Its icon and text therefore take the failed look, while the link is switched
            // to state 3 just below.
            if (presenter.isPass(0)) {
                binding.progressLayout.link1.setState(1);
                binding.progressLayout.networkIcon.setImageResource(icon(0, ICON_HIGHLIGHT));
                binding.progressLayout.networkText.setTextColor(color(R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.progressLayout.link1.setState(2);
                binding.progressLayout.networkIcon.setImageResource(icon(0, ICON_FAILED));
                binding.progressLayout.networkText.setTextColor(color(R.attr.deviceDetectFailedColor));
            }
            // This runs after the pass or fail branch so that the current stage's link ends in
            // state 3 whatever the outcome. The icon and text colour keep the pass or fail choice
            // made above.
            if (currentStep == 0) {
                binding.progressLayout.link1.setState(3);
            }
        }

        // 摄像头
        if (currentStep < 1 && !presenter.hasChecked(1)) {
            binding.progressLayout.link2.setState(0);
            binding.progressLayout.cameraIcon.setImageResource(icon(1, ICON_NORMAL));
            binding.progressLayout.cameraText.setTextColor(color(R.attr.deviceDetectNormalColor));
        } else {
            if (presenter.isPass(1)) {
                // Besides the strip, the camera stage toggles the exception icon and text inside
                // the camera layout. INVISIBLE rather than GONE keeps their space reserved, so the
                // camera layout does not shift when they appear.
                binding.cameraLayout.ivCameraException.setVisibility(View.INVISIBLE);
                binding.cameraLayout.tvCameraException.setVisibility(View.INVISIBLE);
                binding.progressLayout.link2.setState(1);
                binding.progressLayout.cameraIcon.setImageResource(icon(1, ICON_HIGHLIGHT));
                binding.progressLayout.cameraText.setTextColor(color(R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.cameraLayout.ivCameraException.setVisibility(View.VISIBLE);
                binding.cameraLayout.tvCameraException.setVisibility(View.VISIBLE);
                binding.progressLayout.link2.setState(2);
                binding.progressLayout.cameraIcon.setImageResource(icon(1, ICON_FAILED));
                binding.progressLayout.cameraText.setTextColor(color(R.attr.deviceDetectFailedColor));
            }
            if (currentStep == 1) {
                binding.progressLayout.link2.setState(3);
            }
        }

        // 麦克风
        if (currentStep < 2 && !presenter.hasChecked(2)) {
            binding.progressLayout.link3.setState(0);
            binding.progressLayout.microphoneIcon.setImageResource(icon(2, ICON_NORMAL));
            binding.progressLayout.microphoneText.setTextColor(color(R.attr.deviceDetectNormalColor));
        } else {
            if (presenter.isPass(2)) {
                binding.progressLayout.link3.setState(1);
                binding.progressLayout.microphoneIcon.setImageResource(icon(2, ICON_HIGHLIGHT));
                binding.progressLayout.microphoneText.setTextColor(color(R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.progressLayout.link3.setState(2);
                binding.progressLayout.microphoneIcon.setImageResource(icon(2, ICON_FAILED));
                binding.progressLayout.microphoneText.setTextColor(color(R.attr.deviceDetectFailedColor));
            }
            if (currentStep == 2) {
                binding.progressLayout.link3.setState(3);
            }
        }

        // 播放
        if (currentStep < 3 && !presenter.hasChecked(3)) {
            binding.progressLayout.link4.setState(0);
            binding.progressLayout.playerIcon.setImageResource(icon(3, ICON_NORMAL));
            binding.progressLayout.playerText.setTextColor(color(R.attr.deviceDetectNormalColor));
        } else {
            if (presenter.isPass(3)) {
                binding.progressLayout.link4.setState(1);
                binding.progressLayout.playerIcon.setImageResource(icon(3, ICON_HIGHLIGHT));
                binding.progressLayout.playerText.setTextColor(color(R.attr.deviceDetectProgressHighlightColor));
            } else {
                binding.progressLayout.link4.setState(2);
                binding.progressLayout.playerIcon.setImageResource(icon(3, ICON_FAILED));
                binding.progressLayout.playerText.setTextColor(color(R.attr.deviceDetectFailedColor));
            }
            if (currentStep == 3) {
                binding.progressLayout.link4.setState(3);
            }
        }

        // 检测结果
        if (currentStep < 4 && !presenter.hasChecked(3)) {
            binding.progressLayout.resultIcon.setImageResource(icon(4, ICON_NORMAL));
            binding.progressLayout.resultText.setTextColor(color(R.attr.deviceDetectNormalColor));
        } else {
            // The system row shows the Android release string from Build.VERSION.RELEASE, filled
            // every time the result page is drawn, whether or not every check passed.
            binding.resultLayoutNew.tvSystemResultDesc.setText(String.format("Android %s", Build.VERSION.RELEASE));
            // On full success, the back button is removed and only one forward action stays
            // visible. The success image, tip text and highlight colour are shown, and the failure
            // tips block is hidden.
            if (presenter.isPassAll()) {
                binding.resultLayoutNew.lastStep.setVisibility(View.GONE);
                // LiveRoom's source value picks which single centered button appears. A value of 1
                // shows tvFinishCenter; any other value shows nextStepCenter. The side-aligned
                // nextStep and tvFinish stay INVISIBLE in both cases.
                if (LiveRoom.getInstance().getSource() == 1) {
                    binding.resultLayoutNew.nextStep.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.tvFinish.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.tvFinishCenter.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.nextStepCenter.setVisibility(View.INVISIBLE);
                } else {
                    binding.resultLayoutNew.nextStep.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.tvFinish.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.tvFinishCenter.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.nextStepCenter.setVisibility(View.VISIBLE);
                }
                binding.resultLayoutNew.resultIcon.setVisibility(View.VISIBLE);
                binding.resultLayoutNew.tips.setVisibility(View.VISIBLE);
                // The success image's resource id is resolved from the theme attribute first and
                // then handed to Glide, which loads it into the result icon view.
                Glide.with(binding.resultLayoutNew.resultIcon)
                        .load(drawable(R.attr.deviceDetectResultSuccessImage))
                        .into(binding.resultLayoutNew.resultIcon);
                binding.progressLayout.resultIcon.setImageResource(icon(4, ICON_HIGHLIGHT));
                binding.resultLayoutNew.tips.setText(R.string.device_detect_result_success);
                binding.progressLayout.resultText.setTextColor(color(R.attr.deviceDetectProgressHighlightColor));
                binding.resultLayoutNew.llFailureTipsLayout.setVisibility(View.GONE);
            } else {
                // On any failure, lastStep is shown alongside one forward button. The source value
                // again decides between them: 1 shows tvFinish, anything else shows nextStep,
                // while both centered buttons stay INVISIBLE.
                binding.resultLayoutNew.lastStep.setVisibility(View.VISIBLE);
                if (LiveRoom.getInstance().getSource() == 1) {
                    binding.resultLayoutNew.nextStep.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.tvFinish.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.tvFinishCenter.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.nextStepCenter.setVisibility(View.INVISIBLE);
                } else {
                    binding.resultLayoutNew.nextStep.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.tvFinish.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.tvFinishCenter.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.nextStepCenter.setVisibility(View.INVISIBLE);
                }
                binding.progressLayout.resultIcon.setImageResource(icon(4, ICON_FAILED));
                // The large result icon and tips are removed with GONE, so the failure tips block
                // takes their place in the layout.
                binding.resultLayoutNew.resultIcon.setVisibility(View.GONE);
                binding.resultLayoutNew.tips.setVisibility(View.GONE);
                binding.progressLayout.resultText.setTextColor(color(R.attr.deviceDetectFailedColor));
                binding.resultLayoutNew.llFailureTipsLayout.setVisibility(View.VISIBLE);

                // 摄像头
                if (presenter.isPass(1)) {
                    binding.resultLayoutNew.ivCameraResultIcon.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.ivCameraResultException.setVisibility(View.GONE);
                    binding.resultLayoutNew.llCameraResult.setBackgroundResource(drawable(R.attr.deviceDetectResultNormalBackground));
                    binding.resultLayoutNew.tvCameraResultStatus.setText(R.string.device_detect_status_normal);
                    binding.resultLayoutNew.tvCameraResultStatus.setTextColor(color(R.attr.deviceDetectStatusColor));
                } else {
                    binding.resultLayoutNew.ivCameraResultIcon.setVisibility(View.GONE);
                    binding.resultLayoutNew.ivCameraResultException.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.llCameraResult.setBackgroundResource(drawable(R.attr.deviceDetectResultFailedBackground));
                    binding.resultLayoutNew.tvCameraResultStatus.setText(R.string.device_detect_status_exception);
                    binding.resultLayoutNew.tvCameraResultStatus.setTextColor(color(R.attr.deviceDetectTextErrorColor));
                }

                // 麦克风
                if (presenter.isPass(2)) {
                    binding.resultLayoutNew.ivMicrophoneResultIcon.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.ivMicrophoneResultException.setVisibility(View.GONE);
                    binding.resultLayoutNew.llMicrophoneResult.setBackgroundResource(drawable(R.attr.deviceDetectResultNormalBackground));
                    binding.resultLayoutNew.tvMicrophoneResultStatus.setText(R.string.device_detect_status_normal);
                    binding.resultLayoutNew.tvMicrophoneResultStatus.setTextColor(color(R.attr.deviceDetectStatusColor));
                } else {
                    binding.resultLayoutNew.ivMicrophoneResultIcon.setVisibility(View.GONE);
                    binding.resultLayoutNew.ivMicrophoneResultException.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.llMicrophoneResult.setBackgroundResource(drawable(R.attr.deviceDetectResultFailedBackground));
                    binding.resultLayoutNew.tvMicrophoneResultStatus.setText(R.string.device_detect_status_exception);
                    binding.resultLayoutNew.tvMicrophoneResultStatus.setTextColor(color(R.attr.deviceDetectTextErrorColor));
                }

                // 播放器
                if (presenter.isPass(3)) {
                    binding.resultLayoutNew.ivVoiceResultIcon.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.ivVoiceResultException.setVisibility(View.GONE);
                    binding.resultLayoutNew.llVoiceResult.setBackgroundResource(drawable(R.attr.deviceDetectResultNormalBackground));
                    binding.resultLayoutNew.tvVoiceResultStatus.setText(R.string.device_detect_status_normal);
                    binding.resultLayoutNew.tvVoiceResultStatus.setTextColor(color(R.attr.deviceDetectStatusColor));
                } else {
                    binding.resultLayoutNew.ivVoiceResultIcon.setVisibility(View.GONE);
                    binding.resultLayoutNew.ivVoiceResultException.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.llVoiceResult.setBackgroundResource(drawable(R.attr.deviceDetectResultFailedBackground));
                    binding.resultLayoutNew.tvVoiceResultStatus.setText(R.string.device_detect_status_exception);
                    binding.resultLayoutNew.tvVoiceResultStatus.setTextColor(color(R.attr.deviceDetectTextErrorColor));
                }

                // 网络
                if (presenter.isPass(0)) {
                    binding.resultLayoutNew.tvNetworkResultDesc.setVisibility(View.INVISIBLE);
                    binding.resultLayoutNew.ivNetworkResultIcon.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.ivNetworkResultException.setVisibility(View.GONE);
                    binding.resultLayoutNew.llNetworkResult.setBackgroundResource(drawable(R.attr.deviceDetectResultNormalBackground));
                    binding.resultLayoutNew.tvNetworkResultStatus.setText(R.string.device_detect_status_normal);
                    binding.resultLayoutNew.tvNetworkResultStatus.setTextColor(color(R.attr.deviceDetectStatusColor));
                } else {
                    // The delay comes from LiveRoom's stored NetworkInfo. For example, an rtt of
                    // 120 is formatted into the string as 120, while a null NetworkInfo or an rtt
                    // of 0 or below formats the literal 9999 instead.
                    NetworkInfo networkInfo = LiveRoom.getInstance().getNetworkInfo();
                    if (networkInfo != null && networkInfo.rtt > 0) {
                        String text = String.format(context.getString(R.string.network_delay_bps_desc2), networkInfo.rtt);
                        binding.resultLayoutNew.tvNetworkResultDesc.setText(text);
                    } else {
                        String text = String.format(context.getString(R.string.network_delay_bps_desc2), 9999);
                        binding.resultLayoutNew.tvNetworkResultDesc.setText(text);
                    }

                    binding.resultLayoutNew.tvNetworkResultDesc.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.ivNetworkResultIcon.setVisibility(View.GONE);
                    binding.resultLayoutNew.ivNetworkResultException.setVisibility(View.VISIBLE);
                    binding.resultLayoutNew.tvNetworkResultStatus.setText(R.string.device_detect_status_exception);
                    binding.resultLayoutNew.tvNetworkResultStatus.setTextColor(color(R.attr.deviceDetectTextErrorColor));
                    binding.resultLayoutNew.llNetworkResult.setBackgroundResource(drawable(R.attr.deviceDetectResultFailedBackground));
                }
            }
        }
    }

    /**
     * Has an empty body, so being on the player step changes only the strip and result page, never
     * a player panel.
     */
    private void updatePlayer(int playerStatus) {

    }

    /**
     * Switches the microphone panel between its detecting look and its finished look. While
     * detecting, the progress and microphone icon show and all action buttons are hidden. When
     * finished, the result icon shows, and isDetectPassed(2), not isPass, chooses between the pass
     * and failure layouts.
     */
    private void updateMicrophone(boolean isDetecting) {
        if (isDetecting) {
            binding.microphoneLayout.resultIcon.setVisibility(View.GONE);
            binding.microphoneLayout.microphoneIcon.setVisibility(View.VISIBLE);
            binding.microphoneLayout.microphoneProgress.setVisibility(View.VISIBLE);
            binding.microphoneLayout.pass.setVisibility(View.GONE);
            binding.microphoneLayout.lastStep.setVisibility(View.GONE);
            binding.microphoneLayout.continueUnPass.setVisibility(View.GONE);
            binding.microphoneLayout.replay.setVisibility(View.GONE);
            binding.microphoneLayout.tips.setText(R.string.device_detect_microphone_tips);
        } else {
            binding.microphoneLayout.resultIcon.setVisibility(View.VISIBLE);
            binding.microphoneLayout.microphoneIcon.setVisibility(View.GONE);
            binding.microphoneLayout.microphoneProgress.setVisibility(View.GONE);
            // A pass shows the pass and lastStep buttons. A failure shows continueUnPass and
            // replay instead, so exactly one pair of actions is visible after detection.
            if (presenter.isDetectPassed(2)) {
                binding.microphoneLayout.pass.setVisibility(View.VISIBLE);
                binding.microphoneLayout.lastStep.setVisibility(View.VISIBLE);
                binding.microphoneLayout.continueUnPass.setVisibility(View.GONE);
                binding.microphoneLayout.replay.setVisibility(View.GONE);
                Glide.with(binding.microphoneLayout.resultIcon)
                        .load(drawable(R.attr.deviceDetectMicrophoneSuccessImage))
                        .into(binding.microphoneLayout.resultIcon);
                binding.microphoneLayout.tips.setText(R.string.device_detect_microphone_success);
            } else {
                binding.microphoneLayout.pass.setVisibility(View.GONE);
                binding.microphoneLayout.lastStep.setVisibility(View.GONE);
                binding.microphoneLayout.continueUnPass.setVisibility(View.VISIBLE);
                binding.microphoneLayout.replay.setVisibility(View.VISIBLE);
                // The failure image is a fixed mipmap resource, so unlike the success image it
                // does not follow the theme attribute.
                Glide.with(binding.microphoneLayout.resultIcon)
                        .load(R.mipmap.ic_device_detect_microphone_result_failed)
                        .into(binding.microphoneLayout.resultIcon);
                binding.microphoneLayout.tips.setText(R.string.device_detect_microphone_failed);
            }
        }
    }

    /**
     * Mirrors updateMicrophone for the network panel, using isDetectPassed(0) and toggling
     * helpText and progressText. This panel has no lastStep button, so a pass shows only the pass
     * button.
     */
    private void updateNetwork(boolean isDetecting) {
        if (isDetecting) {
            binding.networkLayout.resultIcon.setVisibility(View.GONE);
            binding.networkLayout.helpText.setVisibility(View.VISIBLE);
            binding.networkLayout.networkProgress.setVisibility(View.VISIBLE);
            binding.networkLayout.progressText.setVisibility(View.VISIBLE);
            binding.networkLayout.pass.setVisibility(View.GONE);
            binding.networkLayout.continueUnPass.setVisibility(View.GONE);
            binding.networkLayout.replay.setVisibility(View.GONE);
            binding.networkLayout.tips.setText(R.string.device_detect_network_tips);
        } else {
            binding.networkLayout.resultIcon.setVisibility(View.VISIBLE);
            binding.networkLayout.helpText.setVisibility(View.GONE);
            binding.networkLayout.networkProgress.setVisibility(View.GONE);
            binding.networkLayout.progressText.setVisibility(View.GONE);
            if (presenter.isDetectPassed(0)) {
                binding.networkLayout.pass.setVisibility(View.VISIBLE);
                binding.networkLayout.continueUnPass.setVisibility(View.GONE);
                binding.networkLayout.replay.setVisibility(View.GONE);
                // The success image is resolved from the theme, and the failure image below is a
                // fixed mipmap, matching the microphone panel.
                Glide.with(binding.networkLayout.resultIcon).load(drawable(R.attr.deviceDetectNetworkSuccessImage)).into(binding.networkLayout.resultIcon);
                binding.networkLayout.tips.setText(R.string.device_detect_network_success);
            } else {
                binding.networkLayout.pass.setVisibility(View.GONE);
                binding.networkLayout.continueUnPass.setVisibility(View.VISIBLE);
                binding.networkLayout.replay.setVisibility(View.VISIBLE);
                Glide.with(binding.networkLayout.resultIcon).load(R.mipmap.ic_device_detect_network_result_failed).into(binding.networkLayout.resultIcon);
                binding.networkLayout.tips.setText(R.string.device_detect_network_failed);
            }
        }
    }


    /**
     * Maps a stage index (0 to 4, where 4 is the result stage) and one of the ICON_NORMAL,
     * ICON_HIGHLIGHT or ICON_FAILED constants to an image resource id for the stored brand
     * snapshot.
     */
    private int icon(int step, int state) {
        return DeviceDetectThemeManager.getProgressIcon(brandSnapshot, step, state);
    }

    /**
     * Resolves a theme attribute into a drawable resource id through the context's theme. The
     * result is used both for backgrounds and for Glide loads.
     */
    private int drawable(int resId) {
        return DeviceDetectThemeManager.resolveDrawable(context, resId);
    }

    /**
     * Resolves a theme attribute into a colour value that is passed straight to setTextColor, so
     * the text colours follow the context's current theme.
     */
    private int color(int resId) {
        return DeviceDetectThemeManager.resolveColor(context, resId);
    }
}
