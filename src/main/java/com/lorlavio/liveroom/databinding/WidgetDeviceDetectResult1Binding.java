/*
 * Binds the result page of the device check: a LinearLayout root and thirty-eight required
 * children. Five checks, namely camera, microphone, network, system and voice, each get a row
 * container, an icon, an exception image and title, status and description texts, alongside a
 * failure tips container, a result icon, tips text and the navigation and finish buttons. inflate
 * builds the layout and hands its root to bind. bind looks every id up in alphabetical order and
 * throws NullPointerException naming the first absent one, so a binding returned to callers always
 * has every field set.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for widget_device_detect_result1, the result page: the success image and text,
 * a row per check, and the buttons.
 */
public final class WidgetDeviceDetectResult1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the five checks has both an exception image and a result icon, ten image views in all;
   * both must exist in the layout, and which one is shown is left to the caller.
   */
  @NonNull
  public final ImageView ivCameraResultException;

  @NonNull
  public final ImageView ivCameraResultIcon;

  @NonNull
  public final ImageView ivMicrophoneResultException;

  @NonNull
  public final ImageView ivMicrophoneResultIcon;

  @NonNull
  public final ImageView ivNetworkResultException;

  @NonNull
  public final ImageView ivNetworkResultIcon;

  @NonNull
  public final ImageView ivSystemResultException;

  @NonNull
  public final ImageView ivSystemResultIcon;

  @NonNull
  public final ImageView ivVoiceResultException;

  @NonNull
  public final ImageView ivVoiceResultIcon;

  /**
   * Shares its id with the lastStep fields of the camera and microphone bindings; it is found only
   * under this page's root.
   */
  @NonNull
  public final TextView lastStep;

  /**
   * One row container per check; holding the row lets a caller change the whole row, such as its
   * visibility, in one call.
   */
  @NonNull
  public final LinearLayout llCameraResult;

  /**
   * A container separate from the five rows; like every field here, bind requires it to be
   * present.
   */
  @NonNull
  public final LinearLayout llFailureTipsLayout;

  @NonNull
  public final LinearLayout llMicrophoneResult;

  @NonNull
  public final LinearLayout llNetworkResult;

  @NonNull
  public final LinearLayout llSystemResult;

  @NonNull
  public final LinearLayout llVoiceResult;

  /**
   * nextStep and nextStepCenter are two separate views, and both must exist in the layout even if
   * only one is shown.
   */
  @NonNull
  public final TextView nextStep;

  @NonNull
  public final TextView nextStepCenter;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView tips;

  /**
   * Title, status and description texts come in threes per check, fifteen text views across the
   * five checks.
   */
  @NonNull
  public final TextView tvCameraResultDesc;

  @NonNull
  public final TextView tvCameraResultStatus;

  @NonNull
  public final TextView tvCameraResultTitle;

  /**
   * tvFinish and tvFinishCenter are another such pair, and both are required by bind.
   */
  @NonNull
  public final TextView tvFinish;

  @NonNull
  public final TextView tvFinishCenter;

  @NonNull
  public final TextView tvMicrophoneResultDesc;

  @NonNull
  public final TextView tvMicrophoneResultStatus;

  @NonNull
  public final TextView tvMicrophoneResultTitle;

  @NonNull
  public final TextView tvNetworkResultDesc;

  @NonNull
  public final TextView tvNetworkResultStatus;

  @NonNull
  public final TextView tvNetworkResultTitle;

  @NonNull
  public final TextView tvSystemResultDesc;

  @NonNull
  public final TextView tvSystemResultStatus;

  @NonNull
  public final TextView tvSystemResultTitle;

  @NonNull
  public final TextView tvVoiceResultDesc;

  @NonNull
  public final TextView tvVoiceResultStatus;

  @NonNull
  public final TextView tvVoiceResultTitle;

  /**
   * Takes the root and thirty-eight views in alphabetical order of their ids, as bind passes them;
   * many arguments share a type, so a swapped pair would compile yet bind the wrong view.
   */
  private WidgetDeviceDetectResult1Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCameraResultException, @NonNull ImageView ivCameraResultIcon,
      @NonNull ImageView ivMicrophoneResultException, @NonNull ImageView ivMicrophoneResultIcon,
      @NonNull ImageView ivNetworkResultException, @NonNull ImageView ivNetworkResultIcon,
      @NonNull ImageView ivSystemResultException, @NonNull ImageView ivSystemResultIcon,
      @NonNull ImageView ivVoiceResultException, @NonNull ImageView ivVoiceResultIcon,
      @NonNull TextView lastStep, @NonNull LinearLayout llCameraResult,
      @NonNull LinearLayout llFailureTipsLayout, @NonNull LinearLayout llMicrophoneResult,
      @NonNull LinearLayout llNetworkResult, @NonNull LinearLayout llSystemResult,
      @NonNull LinearLayout llVoiceResult, @NonNull TextView nextStep,
      @NonNull TextView nextStepCenter, @NonNull ImageView resultIcon, @NonNull TextView tips,
      @NonNull TextView tvCameraResultDesc, @NonNull TextView tvCameraResultStatus,
      @NonNull TextView tvCameraResultTitle, @NonNull TextView tvFinish,
      @NonNull TextView tvFinishCenter, @NonNull TextView tvMicrophoneResultDesc,
      @NonNull TextView tvMicrophoneResultStatus, @NonNull TextView tvMicrophoneResultTitle,
      @NonNull TextView tvNetworkResultDesc, @NonNull TextView tvNetworkResultStatus,
      @NonNull TextView tvNetworkResultTitle, @NonNull TextView tvSystemResultDesc,
      @NonNull TextView tvSystemResultStatus, @NonNull TextView tvSystemResultTitle,
      @NonNull TextView tvVoiceResultDesc, @NonNull TextView tvVoiceResultStatus,
      @NonNull TextView tvVoiceResultTitle) {
    // Every field is final and set once here, so the views held never change for the life of the
    // binding.
    this.rootView = rootView;
    this.ivCameraResultException = ivCameraResultException;
    this.ivCameraResultIcon = ivCameraResultIcon;
    this.ivMicrophoneResultException = ivMicrophoneResultException;
    this.ivMicrophoneResultIcon = ivMicrophoneResultIcon;
    this.ivNetworkResultException = ivNetworkResultException;
    this.ivNetworkResultIcon = ivNetworkResultIcon;
    this.ivSystemResultException = ivSystemResultException;
    this.ivSystemResultIcon = ivSystemResultIcon;
    this.ivVoiceResultException = ivVoiceResultException;
    this.ivVoiceResultIcon = ivVoiceResultIcon;
    this.lastStep = lastStep;
    this.llCameraResult = llCameraResult;
    this.llFailureTipsLayout = llFailureTipsLayout;
    this.llMicrophoneResult = llMicrophoneResult;
    this.llNetworkResult = llNetworkResult;
    this.llSystemResult = llSystemResult;
    this.llVoiceResult = llVoiceResult;
    this.nextStep = nextStep;
    this.nextStepCenter = nextStepCenter;
    this.resultIcon = resultIcon;
    this.tips = tips;
    this.tvCameraResultDesc = tvCameraResultDesc;
    this.tvCameraResultStatus = tvCameraResultStatus;
    this.tvCameraResultTitle = tvCameraResultTitle;
    this.tvFinish = tvFinish;
    this.tvFinishCenter = tvFinishCenter;
    this.tvMicrophoneResultDesc = tvMicrophoneResultDesc;
    this.tvMicrophoneResultStatus = tvMicrophoneResultStatus;
    this.tvMicrophoneResultTitle = tvMicrophoneResultTitle;
    this.tvNetworkResultDesc = tvNetworkResultDesc;
    this.tvNetworkResultStatus = tvNetworkResultStatus;
    this.tvNetworkResultTitle = tvNetworkResultTitle;
    this.tvSystemResultDesc = tvSystemResultDesc;
    this.tvSystemResultStatus = tvSystemResultStatus;
    this.tvSystemResultTitle = tvSystemResultTitle;
    this.tvVoiceResultDesc = tvVoiceResultDesc;
    this.tvVoiceResultStatus = tvVoiceResultStatus;
    this.tvVoiceResultTitle = tvVoiceResultTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDeviceDetectResult1Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectResult1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is attached by hand afterwards, and a
    // null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.widget_device_detect_result1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectResult1Binding bind(@NonNull View rootView) {
    // Reassigned before each of the thirty-eight lookups, so after a break it holds the id of the
    // first view not found.
    int id;
    missingId: {
      // First of thirty-eight lookups; they run in alphabetical order of id name, which decides
      // which missing view the error names.
      id = R.id.iv_camera_result_exception;
      ImageView ivCameraResultException = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraResultException == null) {
        break missingId;
      }

      id = R.id.iv_camera_result_icon;
      ImageView ivCameraResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraResultIcon == null) {
        break missingId;
      }

      id = R.id.iv_microphone_result_exception;
      ImageView ivMicrophoneResultException = ViewBindings.findChildViewById(rootView, id);
      if (ivMicrophoneResultException == null) {
        break missingId;
      }

      id = R.id.iv_microphone_result_icon;
      ImageView ivMicrophoneResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMicrophoneResultIcon == null) {
        break missingId;
      }

      id = R.id.iv_network_result_exception;
      ImageView ivNetworkResultException = ViewBindings.findChildViewById(rootView, id);
      if (ivNetworkResultException == null) {
        break missingId;
      }

      id = R.id.iv_network_result_icon;
      ImageView ivNetworkResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNetworkResultIcon == null) {
        break missingId;
      }

      id = R.id.iv_system_result_exception;
      ImageView ivSystemResultException = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemResultException == null) {
        break missingId;
      }

      id = R.id.iv_system_result_icon;
      ImageView ivSystemResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSystemResultIcon == null) {
        break missingId;
      }

      id = R.id.iv_voice_result_exception;
      ImageView ivVoiceResultException = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceResultException == null) {
        break missingId;
      }

      id = R.id.iv_voice_result_icon;
      ImageView ivVoiceResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceResultIcon == null) {
        break missingId;
      }

      // last_step sorts between the iv_ and ll_ ids, so it is checked after all ten image lookups.
      id = R.id.last_step;
      TextView lastStep = ViewBindings.findChildViewById(rootView, id);
      if (lastStep == null) {
        break missingId;
      }

      id = R.id.ll_camera_result;
      LinearLayout llCameraResult = ViewBindings.findChildViewById(rootView, id);
      if (llCameraResult == null) {
        break missingId;
      }

      // Checked between the camera and microphone rows because of alphabetical order; if both it
      // and ll_voice_result were absent, the error would name this one.
      id = R.id.ll_failure_tips_layout;
      LinearLayout llFailureTipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (llFailureTipsLayout == null) {
        break missingId;
      }

      id = R.id.ll_microphone_result;
      LinearLayout llMicrophoneResult = ViewBindings.findChildViewById(rootView, id);
      if (llMicrophoneResult == null) {
        break missingId;
      }

      id = R.id.ll_network_result;
      LinearLayout llNetworkResult = ViewBindings.findChildViewById(rootView, id);
      if (llNetworkResult == null) {
        break missingId;
      }

      id = R.id.ll_system_result;
      LinearLayout llSystemResult = ViewBindings.findChildViewById(rootView, id);
      if (llSystemResult == null) {
        break missingId;
      }

      id = R.id.ll_voice_result;
      LinearLayout llVoiceResult = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceResult == null) {
        break missingId;
      }

      // next_step sorts before next_step_center, so with both absent the message names next_step.
      id = R.id.next_step;
      TextView nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
        break missingId;
      }

      id = R.id.next_step_center;
      TextView nextStepCenter = ViewBindings.findChildViewById(rootView, id);
      if (nextStepCenter == null) {
        break missingId;
      }

      // The same R.id constant as the result icons of the microphone and network steps; scoping
      // the search to this root keeps them apart.
      id = R.id.result_icon;
      ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
      if (resultIcon == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.tv_camera_result_desc;
      TextView tvCameraResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraResultDesc == null) {
        break missingId;
      }

      id = R.id.tv_camera_result_status;
      TextView tvCameraResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraResultStatus == null) {
        break missingId;
      }

      id = R.id.tv_camera_result_title;
      TextView tvCameraResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraResultTitle == null) {
        break missingId;
      }

      // tv_finish sorts between the camera and microphone texts, so it is checked there rather
      // than at the end.
      id = R.id.tv_finish;
      TextView tvFinish = ViewBindings.findChildViewById(rootView, id);
      if (tvFinish == null) {
        break missingId;
      }

      id = R.id.tv_finish_center;
      TextView tvFinishCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvFinishCenter == null) {
        break missingId;
      }

      id = R.id.tv_microphone_result_desc;
      TextView tvMicrophoneResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMicrophoneResultDesc == null) {
        break missingId;
      }

      id = R.id.tv_microphone_result_status;
      TextView tvMicrophoneResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMicrophoneResultStatus == null) {
        break missingId;
      }

      id = R.id.tv_microphone_result_title;
      TextView tvMicrophoneResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMicrophoneResultTitle == null) {
        break missingId;
      }

      id = R.id.tv_network_result_desc;
      TextView tvNetworkResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkResultDesc == null) {
        break missingId;
      }

      id = R.id.tv_network_result_status;
      TextView tvNetworkResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkResultStatus == null) {
        break missingId;
      }

      id = R.id.tv_network_result_title;
      TextView tvNetworkResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkResultTitle == null) {
        break missingId;
      }

      id = R.id.tv_system_result_desc;
      TextView tvSystemResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemResultDesc == null) {
        break missingId;
      }

      id = R.id.tv_system_result_status;
      TextView tvSystemResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemResultStatus == null) {
        break missingId;
      }

      id = R.id.tv_system_result_title;
      TextView tvSystemResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemResultTitle == null) {
        break missingId;
      }

      id = R.id.tv_voice_result_desc;
      TextView tvVoiceResultDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceResultDesc == null) {
        break missingId;
      }

      id = R.id.tv_voice_result_status;
      TextView tvVoiceResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceResultStatus == null) {
        break missingId;
      }

      id = R.id.tv_voice_result_title;
      TextView tvVoiceResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceResultTitle == null) {
        break missingId;
      }

      // Built only after all thirty-eight lookups succeed; the root is cast last, so a missing
      // child is reported before a wrong root type could throw ClassCastException.
      return new WidgetDeviceDetectResult1Binding((LinearLayout) rootView, ivCameraResultException,
          ivCameraResultIcon, ivMicrophoneResultException, ivMicrophoneResultIcon,
          ivNetworkResultException, ivNetworkResultIcon, ivSystemResultException,
          ivSystemResultIcon, ivVoiceResultException, ivVoiceResultIcon, lastStep, llCameraResult,
          llFailureTipsLayout, llMicrophoneResult, llNetworkResult, llSystemResult, llVoiceResult,
          nextStep, nextStepCenter, resultIcon, tips, tvCameraResultDesc, tvCameraResultStatus,
          tvCameraResultTitle, tvFinish, tvFinishCenter, tvMicrophoneResultDesc,
          tvMicrophoneResultStatus, tvMicrophoneResultTitle, tvNetworkResultDesc,
          tvNetworkResultStatus, tvNetworkResultTitle, tvSystemResultDesc, tvSystemResultStatus,
          tvSystemResultTitle, tvVoiceResultDesc, tvVoiceResultStatus, tvVoiceResultTitle);
    }
    // For example, if every view up to tips is found but tv_camera_result_desc is absent, the
    // message ends with :id/tv_camera_result_desc after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first miss is reported, so after that id is added to the layout, the next run may
    // report another one further down the order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
