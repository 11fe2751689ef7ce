/*
 * Binds the network step's LinearLayout root together with eight required children: six text
 * views, a ProgressBar and one image view. inflate builds the layout and passes its root to bind.
 * bind resolves each id in a fixed order, and the first absent one aborts the whole binding with a
 * NullPointerException that names it. A returned binding therefore always has every field set, and
 * callers update the step only through these fields.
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
 * View binding for widget_device_detect_network, the network step.
 */
public final class WidgetDeviceDetectNetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView continueUnPass;

  @NonNull
  public final TextView helpText;

  /**
   * progressText is a separate TextView, and nothing here keeps its text in step with this bar's
   * value; callers must update both.
   */
  @NonNull
  public final ProgressBar networkProgress;

  @NonNull
  public final TextView pass;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView replay;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView tips;

  /**
   * Private, so the only way in is through bind after every view has been found.
   */
  private WidgetDeviceDetectNetworkBinding(@NonNull LinearLayout rootView,
      @NonNull TextView continueUnPass, @NonNull TextView helpText,
      @NonNull ProgressBar networkProgress, @NonNull TextView pass, @NonNull TextView progressText,
      @NonNull TextView replay, @NonNull ImageView resultIcon, @NonNull TextView tips) {
    this.rootView = rootView;
    this.continueUnPass = continueUnPass;
    this.helpText = helpText;
    this.networkProgress = networkProgress;
    this.pass = pass;
    this.progressText = progressText;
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
  public static WidgetDeviceDetectNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so bind gets the new root rather than the parent; addView then attaches
    // it when asked, and throws if parent is null.
    View root = inflater.inflate(R.layout.widget_device_detect_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectNetworkBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the error message can name whichever lookup failed.
    int id;
    missingId: {
      id = R.id.continue_un_pass;
      TextView continueUnPass = ViewBindings.findChildViewById(rootView, id);
      if (continueUnPass == null) {
        break missingId;
      }

      id = R.id.help_text;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.network_progress;
      // findChildViewById returns the found view cast to the declared type; if the view with this
      // id were not a ProgressBar, this assignment would throw ClassCastException instead of
      // taking the break.
      ProgressBar networkProgress = ViewBindings.findChildViewById(rootView, id);
      if (networkProgress == null) {
        break missingId;
      }

      id = R.id.pass;
      TextView pass = ViewBindings.findChildViewById(rootView, id);
      if (pass == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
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

      // The root cast happens last, after all eight children are confirmed, and throws
      // ClassCastException for a non-LinearLayout root.
      return new WidgetDeviceDetectNetworkBinding((LinearLayout) rootView, continueUnPass, helpText,
          networkProgress, pass, progressText, replay, resultIcon, tips);
    }
    // For example, if help_text is absent, the message ends with :id/help_text after the package
    // name; the lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
