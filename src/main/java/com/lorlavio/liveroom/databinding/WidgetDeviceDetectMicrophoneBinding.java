/*
 * Binds the microphone step's LinearLayout root together with eight required children: five text
 * views, two image views and a ProgressBar. inflate builds the layout and passes its root to bind.
 * bind finds every child by id in a set order and either returns a binding that holds all of them
 * or throws NullPointerException naming the first id it could not find. Several ids, such as pass,
 * last_step and result_icon, are shared by name with other layouts, so lookups are always made
 * under this binding's own root.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for widget_device_detect_microphone, the microphone step.
 */
public final class WidgetDeviceDetectMicrophoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView continueUnPass;

  @NonNull
  public final TextView lastStep;

  @NonNull
  public final ImageView microphoneIcon;

  /**
   * ProgressBar clamps any progress set on it to its own min..max range, so out-of-range values do
   * not throw.
   */
  @NonNull
  public final ProgressBar microphoneProgress;

  @NonNull
  public final TextView pass;

  @NonNull
  public final TextView replay;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView tips;

  /**
   * Reached only from bind once all eight views are non-null; each field is final and set once, so
   * the binding always points at the same views.
   */
  private WidgetDeviceDetectMicrophoneBinding(@NonNull LinearLayout rootView,
      @NonNull TextView continueUnPass, @NonNull TextView lastStep,
      @NonNull ImageView microphoneIcon, @NonNull ProgressBar microphoneProgress,
      @NonNull TextView pass, @NonNull TextView replay, @NonNull ImageView resultIcon,
      @NonNull TextView tips) {
    this.rootView = rootView;
    this.continueUnPass = continueUnPass;
    this.lastStep = lastStep;
    this.microphoneIcon = microphoneIcon;
    this.microphoneProgress = microphoneProgress;
    this.pass = pass;
    this.replay = replay;
    this.resultIcon = resultIcon;
    this.tips = tips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDeviceDetectMicrophoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectMicrophoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params to the inflated root; attaching happens afterwards by
    // hand and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_device_detect_microphone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectMicrophoneBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it names the view that was missing, not the
    // last one found.
    int id;
    missingId: {
      // Looked up first, so if both continue_un_pass and tips were absent the message would name
      // continue_un_pass.
      id = R.id.continue_un_pass;
      TextView continueUnPass = ViewBindings.findChildViewById(rootView, id);
      if (continueUnPass == null) {
        break missingId;
      }

      id = R.id.last_step;
      TextView lastStep = ViewBindings.findChildViewById(rootView, id);
      if (lastStep == null) {
        break missingId;
      }

      id = R.id.microphone_icon;
      ImageView microphoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (microphoneIcon == null) {
        break missingId;
      }

      id = R.id.microphone_progress;
      ProgressBar microphoneProgress = ViewBindings.findChildViewById(rootView, id);
      if (microphoneProgress == null) {
        break missingId;
      }

      id = R.id.pass;
      TextView pass = ViewBindings.findChildViewById(rootView, id);
      if (pass == null) {
        break missingId;
      }

      id = R.id.replay;
      TextView replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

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

      // The cast to LinearLayout runs only after all lookups pass and throws ClassCastException if
      // the root is another type.
      return new WidgetDeviceDetectMicrophoneBinding((LinearLayout) rootView, continueUnPass,
          lastStep, microphoneIcon, microphoneProgress, pass, replay, resultIcon, tips);
    }
    // Converts the int id to its full resource name; a missing replay view, for example, yields a
    // message ending in :id/replay after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
