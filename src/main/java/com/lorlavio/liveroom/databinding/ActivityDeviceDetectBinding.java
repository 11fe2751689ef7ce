/*
 * View binding for the device-detection activity layout. It inflates or wraps that layout and
 * exposes typed references to its views, holding each included sub-layout as its own nested
 * binding. bind looks up every required view by ID in a fixed order and throws
 * NullPointerException naming the first one that is absent. inflate passes a freshly inflated root
 * straight into bind. All fields are final and set once in the private constructor, so a binding
 * reflects only the hierarchy it was built from.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

public final class ActivityDeviceDetectBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to FrameLayout, so the layout's outermost
   * view must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Included sub-layouts are held as binding objects rather than raw views, so their children are
   * reached through them, as in cameraLayout's own fields.
   */
  @NonNull
  public final WidgetDeviceDetectCameraBinding cameraLayout;

  @NonNull
  public final ImageView close;

  @NonNull
  public final FrameLayout contentCard;

  @NonNull
  public final ImageView deviceBackIcon;

  @NonNull
  public final TextView deviceBackText;

  @NonNull
  public final ViewFlipper flipper;

  @NonNull
  public final LinearLayout ivDeviceBack;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final WidgetDeviceDetectMicrophoneBinding microphoneLayout;

  @NonNull
  public final WidgetDeviceDetectNetworkBinding networkLayout;

  @NonNull
  public final WidgetDeviceDetectProgressBinding progressLayout;

  @NonNull
  public final WidgetDeviceDetectResult1Binding resultLayoutNew;

  @NonNull
  public final WidgetDeviceDetectVoiceBinding voiceLayout;

  @NonNull
  public final WidgetDeviceDetectWelcomeBinding welcomeLayout;

  private ActivityDeviceDetectBinding(@NonNull FrameLayout rootView,
      @NonNull WidgetDeviceDetectCameraBinding cameraLayout, @NonNull ImageView close,
      @NonNull FrameLayout contentCard, @NonNull ImageView deviceBackIcon,
      @NonNull TextView deviceBackText, @NonNull ViewFlipper flipper,
      @NonNull LinearLayout ivDeviceBack, @NonNull LinearLayout mainLayout,
      @NonNull WidgetDeviceDetectMicrophoneBinding microphoneLayout,
      @NonNull WidgetDeviceDetectNetworkBinding networkLayout,
      @NonNull WidgetDeviceDetectProgressBinding progressLayout,
      @NonNull WidgetDeviceDetectResult1Binding resultLayoutNew,
      @NonNull WidgetDeviceDetectVoiceBinding voiceLayout,
      @NonNull WidgetDeviceDetectWelcomeBinding welcomeLayout) {
    this.rootView = rootView;
    this.cameraLayout = cameraLayout;
    this.close = close;
    this.contentCard = contentCard;
    this.deviceBackIcon = deviceBackIcon;
    this.deviceBackText = deviceBackText;
    this.flipper = flipper;
    this.ivDeviceBack = ivDeviceBack;
    this.mainLayout = mainLayout;
    this.microphoneLayout = microphoneLayout;
    this.networkLayout = networkLayout;
    this.progressLayout = progressLayout;
    this.resultLayoutNew = resultLayoutNew;
    this.voiceLayout = voiceLayout;
    this.welcomeLayout = welcomeLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceDetectBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceDetectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This always inflates detached and adds the view afterwards. Inflating with attach set to
    // true would return the parent instead, and bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.activity_device_detect, parent, false);
    // Passing true with a null parent throws NullPointerException at addView, so a parent is
    // required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceDetectBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup so that, after a break, it still holds the ID of the
    // view that was not found.
    int id;
    // Labeled block: any missing view breaks out to the error path below. Reaching the return
    // means all fourteen child views were found.
    missingId: {
      id = R.id.camera_layout;
      View cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }
      // The found view is handed to the nested binding's bind, which resolves that sub-layout's
      // own children.
      WidgetDeviceDetectCameraBinding binding_cameraLayout = WidgetDeviceDetectCameraBinding.bind(cameraLayout);

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content_card;
      FrameLayout contentCard = ViewBindings.findChildViewById(rootView, id);
      if (contentCard == null) {
        break missingId;
      }

      id = R.id.device_back_icon;
      ImageView deviceBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceBackIcon == null) {
        break missingId;
      }

      id = R.id.device_back_text;
      TextView deviceBackText = ViewBindings.findChildViewById(rootView, id);
      if (deviceBackText == null) {
        break missingId;
      }

      id = R.id.flipper;
      ViewFlipper flipper = ViewBindings.findChildViewById(rootView, id);
      if (flipper == null) {
        break missingId;
      }

      id = R.id.iv_device_back;
      LinearLayout ivDeviceBack = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceBack == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.microphone_layout;
      View microphoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (microphoneLayout == null) {
        break missingId;
      }
      WidgetDeviceDetectMicrophoneBinding binding_microphoneLayout = WidgetDeviceDetectMicrophoneBinding.bind(microphoneLayout);

      id = R.id.network_layout;
      View networkLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkLayout == null) {
        break missingId;
      }
      WidgetDeviceDetectNetworkBinding binding_networkLayout = WidgetDeviceDetectNetworkBinding.bind(networkLayout);

      id = R.id.progress_layout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      WidgetDeviceDetectProgressBinding binding_progressLayout = WidgetDeviceDetectProgressBinding.bind(progressLayout);

      id = R.id.result_layout_new;
      View resultLayoutNew = ViewBindings.findChildViewById(rootView, id);
      if (resultLayoutNew == null) {
        break missingId;
      }
      WidgetDeviceDetectResult1Binding binding_resultLayoutNew = WidgetDeviceDetectResult1Binding.bind(resultLayoutNew);

      id = R.id.voice_layout;
      View voiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceLayout == null) {
        break missingId;
      }
      WidgetDeviceDetectVoiceBinding binding_voiceLayout = WidgetDeviceDetectVoiceBinding.bind(voiceLayout);

      id = R.id.welcome_layout;
      View welcomeLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLayout == null) {
        break missingId;
      }
      WidgetDeviceDetectWelcomeBinding binding_welcomeLayout = WidgetDeviceDetectWelcomeBinding.bind(welcomeLayout);

      // Arguments must follow the constructor's parameter order, since several of them share a
      // type and a swap would still compile.
      return new ActivityDeviceDetectBinding((FrameLayout) rootView, binding_cameraLayout, close,
          contentCard, deviceBackIcon, deviceBackText, flipper, ivDeviceBack, mainLayout,
          binding_microphoneLayout, binding_networkLayout, binding_progressLayout,
          binding_resultLayoutNew, binding_voiceLayout, binding_welcomeLayout);
    }
    // getResourceName turns the numeric ID into a readable package:type/name string for the
    // message, so a missing flipper is reported by its id/flipper entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
