/*
 * Sets up the device-detection screen for a given brand. It picks the brand's theme, welcome text,
 * logo and step icons, and applies them to an inflated view binding. The theme returned by
 * getThemeRes must be set on the activity before its layout is inflated, because applyBrandLayout
 * reads every color and drawable from theme attributes of the passed context. If any attribute is
 * missing from that theme, it throws instead of falling back. Step icons are addressed by a step
 * index from 0 to 4 (network, camera, microphone, voice, result) plus one of the ICON_* states,
 * and ACE_ACADEMY gets its own aa_-prefixed set of images.
 */
package com.lorlavio.liveroom.activity.detect.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.databinding.ActivityDeviceDetectBinding;

/**
 * DeviceDetect 主题与品牌布局管理器。
 */
public final class DeviceDetectThemeManager {

    /**
     * Icon states passed to getProgressIcon. Only HIGHLIGHT and FAILED are tested there, so FAILED
     * is the only other special state and any other int, not just NORMAL, yields the normal image.
     */
    public static final int ICON_NORMAL = 0;
    public static final int ICON_HIGHLIGHT = 1;
    public static final int ICON_FAILED = 2;

    private DeviceDetectThemeManager() {
        // 静态工具类，禁止实例化。
    }

    /**
     * 该方法必须在 setContentView 之前调用。
     */
    public static void applyTheme(@NonNull Activity activity, @NonNull LiveRoomBrand brand) {
        // The theme only affects views inflated after this call, so calling it after
        // setContentView leaves the layout in the default look, and later attribute lookups may
        // hit the wrong theme.
        activity.setTheme(getThemeRes(brand));
    }

    /**
     * Any brand other than PANDA_ENGLISH and ACE_ACADEMY falls through to the base device-detect
     * theme.
     */
    public static int getThemeRes(@NonNull LiveRoomBrand brand) {
        switch (brand) {
            case PANDA_ENGLISH:
                return R.style.Theme_DeviceDetectTheme_PandaEnglish;
            case ACE_ACADEMY:
                return R.style.Theme_DeviceDetectTheme_AceAcademy;
            default:
                return R.style.Theme_DeviceDetectTheme;
        }
    }

    public static boolean isAceAcademy(@NonNull LiveRoomBrand brand) {
        return brand == LiveRoomBrand.ACE_ACADEMY;
    }

    /**
     * Resets every themed view to the screen's starting state: the network step is highlighted and
     * the other steps and all five result rows use their normal styling. All values are resolved
     * through context's theme, so context must carry the theme chosen by getThemeRes; otherwise
     * resolve throws IllegalStateException on the first missing attribute.
     */
    public static void applyBrandLayout(@NonNull ActivityDeviceDetectBinding binding,
                                        @NonNull Context context,
                                        @NonNull LiveRoomBrand brand) {
        // One string resource serves as the visible tip and as the accessibility description for
        // both the text and the icon, so they cannot drift apart.
        int welcomeTipsRes = getWelcomeTipsRes(brand);
        binding.welcomeLayout.tips.setText(welcomeTipsRes);
        binding.welcomeLayout.tips.setContentDescription(context.getString(welcomeTipsRes));
        binding.welcomeLayout.welcomeIcon.setContentDescription(context.getString(welcomeTipsRes));
        // 网络检测为第一步，初始即高亮
        binding.progressLayout.networkIcon.setImageResource(getProgressIcon(brand, 0, ICON_HIGHLIGHT));
        // Steps 1 to 4 start in the normal state; only step 0 is active when the screen opens.
        binding.progressLayout.cameraIcon.setImageResource(getProgressIcon(brand, 1, ICON_NORMAL));
        binding.progressLayout.microphoneIcon.setImageResource(getProgressIcon(brand, 2, ICON_NORMAL));
        binding.progressLayout.playerIcon.setImageResource(getProgressIcon(brand, 3, ICON_NORMAL));
        binding.progressLayout.resultIcon.setImageResource(getProgressIcon(brand, 4, ICON_NORMAL));

        // Text colors mirror the icon states set above: the highlight color for the network step
        // and the link-normal color for the four pending steps.
        binding.progressLayout.networkText.setTextColor(
                resolveColor(context, R.attr.deviceDetectProgressHighlightColor));
        int linkNormalColor = resolveColor(context, R.attr.deviceDetectLinkNormalColor);
        binding.progressLayout.cameraText.setTextColor(linkNormalColor);
        binding.progressLayout.microphoneText.setTextColor(linkNormalColor);
        binding.progressLayout.playerText.setTextColor(linkNormalColor);
        binding.progressLayout.resultText.setTextColor(linkNormalColor);

        // Each value is resolved once and then reused across the five result rows (network,
        // camera, microphone, voice, system).
        int titleColor = resolveColor(context, R.attr.deviceDetectTextTitleColor);
        int errorColor = resolveColor(context, R.attr.deviceDetectTextErrorColor);
        int resultStatusColor = resolveColor(context, R.attr.deviceDetectStatusColor);
        // These three lookups require the attributes to reference drawable resources. An inline
        // value has resourceId 0 and makes resolveDrawable throw.
        int resultBackground = resolveDrawable(context, R.attr.deviceDetectResultNormalBackground);
        int resultNormalIcon = resolveDrawable(context, R.attr.deviceDetectResultNormalIcon);
        int resultExceptionIcon = resolveDrawable(context, R.attr.deviceDetectResultExceptionIcon);

        binding.resultLayoutNew.tips.setTextColor(titleColor);
        binding.resultLayoutNew.llNetworkResult.setBackgroundResource(resultBackground);
        binding.resultLayoutNew.llCameraResult.setBackgroundResource(resultBackground);
        binding.resultLayoutNew.llMicrophoneResult.setBackgroundResource(resultBackground);
        binding.resultLayoutNew.llVoiceResult.setBackgroundResource(resultBackground);
        binding.resultLayoutNew.llSystemResult.setBackgroundResource(resultBackground);
        binding.resultLayoutNew.tvNetworkResultTitle.setTextColor(titleColor);
        binding.resultLayoutNew.tvCameraResultTitle.setTextColor(titleColor);
        binding.resultLayoutNew.tvMicrophoneResultTitle.setTextColor(titleColor);
        binding.resultLayoutNew.tvVoiceResultTitle.setTextColor(titleColor);
        binding.resultLayoutNew.tvSystemResultTitle.setTextColor(titleColor);
        // The system row's description uses the title color, while the other four descriptions
        // below use the error color.
        binding.resultLayoutNew.tvSystemResultDesc.setTextColor(titleColor);
        binding.resultLayoutNew.tvNetworkResultDesc.setTextColor(errorColor);
        binding.resultLayoutNew.tvCameraResultDesc.setTextColor(errorColor);
        binding.resultLayoutNew.tvMicrophoneResultDesc.setTextColor(errorColor);
        binding.resultLayoutNew.tvVoiceResultDesc.setTextColor(errorColor);
        binding.resultLayoutNew.tvNetworkResultStatus.setTextColor(resultStatusColor);
        binding.resultLayoutNew.tvCameraResultStatus.setTextColor(resultStatusColor);
        binding.resultLayoutNew.tvMicrophoneResultStatus.setTextColor(resultStatusColor);
        binding.resultLayoutNew.tvVoiceResultStatus.setTextColor(resultStatusColor);
        binding.resultLayoutNew.tvSystemResultStatus.setTextColor(resultStatusColor);
        binding.resultLayoutNew.ivNetworkResultIcon.setImageResource(resultNormalIcon);
        binding.resultLayoutNew.ivCameraResultIcon.setImageResource(resultNormalIcon);
        binding.resultLayoutNew.ivMicrophoneResultIcon.setImageResource(resultNormalIcon);
        binding.resultLayoutNew.ivVoiceResultIcon.setImageResource(resultNormalIcon);
        binding.resultLayoutNew.ivSystemResultIcon.setImageResource(resultNormalIcon);
        binding.resultLayoutNew.ivNetworkResultException.setImageResource(resultExceptionIcon);
        binding.resultLayoutNew.ivCameraResultException.setImageResource(resultExceptionIcon);
        binding.resultLayoutNew.ivMicrophoneResultException.setImageResource(resultExceptionIcon);
        binding.resultLayoutNew.ivVoiceResultException.setImageResource(resultExceptionIcon);
        binding.resultLayoutNew.ivSystemResultException.setImageResource(resultExceptionIcon);

        // Only ACE_ACADEMY gets these voice-step and button adjustments. Other brands keep the
        // values from the layout XML.
        boolean aceAcademy = isAceAcademy(brand);
        if (aceAcademy) {
            binding.voiceLayout.checkboxDog.setTypeface(null, Typeface.NORMAL);
            binding.voiceLayout.checkboxBird.setTypeface(null, Typeface.NORMAL);
            binding.voiceLayout.checkboxMusic.setTypeface(null, Typeface.NORMAL);
            // The isTablet boolean resource picks the branch. Phones get smaller 13sp checkbox
            // labels, and tablets get larger guide images instead.
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                binding.voiceLayout.checkboxDog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                binding.voiceLayout.checkboxBird.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                binding.voiceLayout.checkboxMusic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            } else {
                ViewGroup.LayoutParams guideCircleParams =
                        binding.voiceLayout.ivVoiceGuideCircleBg.getLayoutParams();
                // For example, at density 2.0 a 240dp size becomes 480px; both guide images are
                // kept square.
                guideCircleParams.width = dp(context, 240);
                guideCircleParams.height = dp(context, 240);
                binding.voiceLayout.ivVoiceGuideCircleBg.setLayoutParams(guideCircleParams);

                ViewGroup.LayoutParams guideParams = binding.voiceLayout.ivVoiceGuideBg.getLayoutParams();
                guideParams.width = dp(context, 200);
                guideParams.height = dp(context, 200);
                binding.voiceLayout.ivVoiceGuideBg.setLayoutParams(guideParams);
            }
            // For this brand the next-step and finish buttons start with the disabled background
            // and text color from the theme.
            int disabledButtonBackground = resolveDrawable(context, R.attr.deviceDetectDisabledButtonBackground);
            int disabledTextColor = resolveColor(context, R.attr.deviceDetectDisabledTextColor);
            binding.resultLayoutNew.nextStep.setBackgroundResource(disabledButtonBackground);
            binding.resultLayoutNew.tvFinish.setBackgroundResource(disabledButtonBackground);
            binding.resultLayoutNew.nextStep.setTextColor(disabledTextColor);
            binding.resultLayoutNew.tvFinish.setTextColor(disabledTextColor);

        }
        // The back label is made visible and set for every brand, not only in the branch above.
        binding.deviceBackText.setVisibility(View.VISIBLE);
        binding.deviceBackText.setText(R.string.device_detect_back);
        binding.deviceBackIcon.setImageResource(resolveDrawable(context, R.attr.deviceDetectBackIcon));

        // The cast assumes contentCard sits directly in a FrameLayout; a different parent type
        // would throw ClassCastException here. The vertical margins are 12dp for ACE_ACADEMY and
        // 1dp for other brands.
        FrameLayout.LayoutParams contentParams =
                (FrameLayout.LayoutParams) binding.contentCard.getLayoutParams();
        contentParams.topMargin = dp(context, aceAcademy ? 12 : 1);
        contentParams.bottomMargin = dp(context, aceAcademy ? 12 : 1);
        binding.contentCard.setLayoutParams(contentParams);

        // Same FrameLayout-parent assumption as above. Width wraps the content while height and
        // margins are fixed in dp.
        FrameLayout.LayoutParams backParams =
                (FrameLayout.LayoutParams) binding.ivDeviceBack.getLayoutParams();
        backParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        backParams.height = dp(context, 48);
        backParams.leftMargin = dp(context, 36);
        backParams.topMargin = dp(context, 4);

        // A null tint lets the ACE_ACADEMY back drawable show its own colors; other brands tint it
        // with the fixed color parsed below.
        if (aceAcademy) {
            ImageViewCompat.setImageTintList(binding.deviceBackIcon, null);
        } else {
            int backTintColor = Color.parseColor("#333333");
            ImageViewCompat.setImageTintList(binding.deviceBackIcon, ColorStateList.valueOf(backTintColor));
        }

        // The params object was changed above but only takes effect once it is set back on the
        // view, which triggers a new layout pass.
        binding.ivDeviceBack.setLayoutParams(backParams);
    }

    @StringRes
    public static int getWelcomeTipsRes(@NonNull LiveRoomBrand brand) {
        // Brands other than the two named ones use the generic welcome tip.
        switch (brand) {
            case PANDA_ENGLISH:
                return R.string.device_detect_welcome_tips_panda_english;
            case ACE_ACADEMY:
                return R.string.device_detect_welcome_tips_ace_academy;
            default:
                return R.string.device_detect_welcome_tips;
        }
    }

    @DrawableRes
    public static int getBrandLogoRes(@NonNull LiveRoomBrand brand) {
        if (brand == LiveRoomBrand.PANDA_ENGLISH) {
            return R.mipmap.panda_logo;
        }
        return R.mipmap.logo;
    }

    @DrawableRes
    public static int getProgressIcon(@NonNull LiveRoomBrand brand,
                                      int progressIndex,
                                      int iconState) {
        boolean aceAcademy = isAceAcademy(brand);
        switch (progressIndex) {
            case 0:
                if (iconState == ICON_HIGHLIGHT) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_network_highlight
                            : R.mipmap.ic_device_detect_network_highlight;
                }
                if (iconState == ICON_FAILED) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_network_failed
                            : R.mipmap.ic_device_detect_network_failed;
                }
                return aceAcademy
                        ? R.mipmap.aa_ic_device_detect_network_normal
                        : R.mipmap.ic_device_detect_network_normal;
            case 1:
                if (iconState == ICON_HIGHLIGHT) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_camera_highlight
                            : R.mipmap.ic_device_detect_camera_highlight;
                }
                if (iconState == ICON_FAILED) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_camera_failed
                            : R.mipmap.ic_device_detect_camera_failed;
                }
                return aceAcademy
                        ? R.mipmap.aa_ic_device_detect_camera_normal
                        : R.mipmap.ic_device_detect_camera_normal;
            case 2:
                if (iconState == ICON_HIGHLIGHT) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_microphone_highlight
                            : R.mipmap.ic_device_detect_microphone_highlight;
                }
                if (iconState == ICON_FAILED) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_microphone_failed
                            : R.mipmap.ic_device_detect_microphone_failed;
                }
                return aceAcademy
                        ? R.mipmap.aa_ic_device_detect_microphone_normal
                        : R.mipmap.ic_device_detect_microphone_normal;
            case 3:
                if (iconState == ICON_HIGHLIGHT) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_voice_highlight
                            : R.mipmap.ic_device_detect_voice_highlight;
                }
                if (iconState == ICON_FAILED) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_voice_failed
                            : R.mipmap.ic_device_detect_voice_failed;
                }
                return aceAcademy
                        ? R.mipmap.aa_ic_device_detect_voice_normal
                        : R.mipmap.ic_device_detect_voice_normal;
            case 4:
                if (iconState == ICON_HIGHLIGHT) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_result_highlight
                            : R.mipmap.ic_device_detect_result_highlight;
                }
                if (iconState == ICON_FAILED) {
                    return aceAcademy
                            ? R.mipmap.aa_ic_device_detect_result_failed
                            : R.mipmap.ic_device_detect_result_failed;
                }
                return aceAcademy
                        ? R.mipmap.aa_ic_device_detect_result_normal
                        : R.mipmap.ic_device_detect_result_normal;
            default:
                // Indices outside 0 to 4 are rejected, so callers must keep step numbering in line
                // with the five cases above.
                throw new IllegalArgumentException("Unsupported device-detection progress: " + progressIndex);
        }
    }

    @DrawableRes
    public static int resolveDrawable(@NonNull Context context, @AttrRes int attr) {
        TypedValue value = resolve(context, attr);
        if (value.resourceId == 0) {
            throw new IllegalStateException("Theme attribute is not a drawable resource: " + attr);
        }
        return value.resourceId;
    }

    @ColorInt
    public static int resolveColor(@NonNull Context context, @AttrRes int attr) {
        TypedValue value = resolve(context, attr);
        return value.resourceId != 0
                ? ContextCompat.getColor(context, value.resourceId)
                : value.data;
    }

    @NonNull
    private static TypedValue resolve(@NonNull Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        boolean resolved = context.getTheme().resolveAttribute(attr, value, true);
        if (!resolved) {
            throw new IllegalStateException("Missing device-detection theme attribute: " + attr);
        }
        return value;
    }

    /**
     * Converts dp to pixels by multiplying by display density and rounding to the nearest int. For
     * example, 48dp at density 2.75 gives 132px, and 1dp at density 1.5 rounds 1.5 up to 2px.
     */
    private static int dp(@NonNull Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
