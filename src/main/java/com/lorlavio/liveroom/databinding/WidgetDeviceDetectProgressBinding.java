/*
 * Binds the device check's progress strip: five icon and text pairs, for camera, microphone,
 * network, player and result, and four ProgressLinkView instances, all under a LinearLayout root.
 * inflate builds the layout and passes it to bind. bind finds all fourteen views by id in a set
 * order and throws NullPointerException naming the first missing one, so no binding exists with a
 * null field. The microphone_icon and result_icon ids are the same R.id constants that the
 * microphone and result layouts use, so each binding finds them only under its own root.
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
import com.lorlavio.liveroom.activity.detect.widget.ProgressLinkView;

/**
 * View binding for widget_device_detect_progress, the device check's progress bar: a tab per
 * step and the links between them.
 */
public final class WidgetDeviceDetectProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final TextView cameraText;

  /**
   * ProgressLinkView comes from this app's detect widget package; the binding only needs a view of
   * that class to carry the link1 id.
   */
  @NonNull
  public final ProgressLinkView link1;

  @NonNull
  public final ProgressLinkView link2;

  @NonNull
  public final ProgressLinkView link3;

  @NonNull
  public final ProgressLinkView link4;

  @NonNull
  public final ImageView microphoneIcon;

  @NonNull
  public final TextView microphoneText;

  @NonNull
  public final ImageView networkIcon;

  @NonNull
  public final TextView networkText;

  @NonNull
  public final ImageView playerIcon;

  @NonNull
  public final TextView playerText;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView resultText;

  /**
   * Takes the root and fourteen views in alphabetical order of their ids, as bind passes them;
   * swapping two arguments of the same type would still compile but bind the wrong view.
   */
  private WidgetDeviceDetectProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cameraIcon, @NonNull TextView cameraText, @NonNull ProgressLinkView link1,
      @NonNull ProgressLinkView link2, @NonNull ProgressLinkView link3,
      @NonNull ProgressLinkView link4, @NonNull ImageView microphoneIcon,
      @NonNull TextView microphoneText, @NonNull ImageView networkIcon,
      @NonNull TextView networkText, @NonNull ImageView playerIcon, @NonNull TextView playerText,
      @NonNull ImageView resultIcon, @NonNull TextView resultText) {
    this.rootView = rootView;
    this.cameraIcon = cameraIcon;
    this.cameraText = cameraText;
    this.link1 = link1;
    this.link2 = link2;
    this.link3 = link3;
    this.link4 = link4;
    this.microphoneIcon = microphoneIcon;
    this.microphoneText = microphoneText;
    this.networkIcon = networkIcon;
    this.networkText = networkText;
    this.playerIcon = playerIcon;
    this.playerText = playerText;
    this.resultIcon = resultIcon;
    this.resultText = resultText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDeviceDetectProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and addView below attaches the root when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_device_detect_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectProgressBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's id so the failure path can name it.
    int id;
    missingId: {
      id = R.id.camera_icon;
      ImageView cameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraIcon == null) {
        break missingId;
      }

      id = R.id.camera_text;
      TextView cameraText = ViewBindings.findChildViewById(rootView, id);
      if (cameraText == null) {
        break missingId;
      }

      id = R.id.link1;
      // The generic result is cast at this assignment, so a view with id link1 that is not a
      // ProgressLinkView throws ClassCastException here rather than taking the break.
      ProgressLinkView link1 = ViewBindings.findChildViewById(rootView, id);
      if (link1 == null) {
        break missingId;
      }

      id = R.id.link2;
      ProgressLinkView link2 = ViewBindings.findChildViewById(rootView, id);
      if (link2 == null) {
        break missingId;
      }

      id = R.id.link3;
      ProgressLinkView link3 = ViewBindings.findChildViewById(rootView, id);
      if (link3 == null) {
        break missingId;
      }

      id = R.id.link4;
      ProgressLinkView link4 = ViewBindings.findChildViewById(rootView, id);
      if (link4 == null) {
        break missingId;
      }

      // The order of lookups decides the error: if both link4 and microphone_icon were absent, the
      // message would name link4, because it is checked first.
      id = R.id.microphone_icon;
      ImageView microphoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (microphoneIcon == null) {
        break missingId;
      }

      id = R.id.microphone_text;
      TextView microphoneText = ViewBindings.findChildViewById(rootView, id);
      if (microphoneText == null) {
        break missingId;
      }

      id = R.id.network_icon;
      ImageView networkIcon = ViewBindings.findChildViewById(rootView, id);
      if (networkIcon == null) {
        break missingId;
      }

      id = R.id.network_text;
      TextView networkText = ViewBindings.findChildViewById(rootView, id);
      if (networkText == null) {
        break missingId;
      }

      id = R.id.player_icon;
      ImageView playerIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerIcon == null) {
        break missingId;
      }

      id = R.id.player_text;
      TextView playerText = ViewBindings.findChildViewById(rootView, id);
      if (playerText == null) {
        break missingId;
      }

      id = R.id.result_icon;
      ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
      if (resultIcon == null) {
        break missingId;
      }

      id = R.id.result_text;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      // The root is cast only after all fourteen children are found, and the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new WidgetDeviceDetectProgressBinding((LinearLayout) rootView, cameraIcon, cameraText,
          link1, link2, link3, link4, microphoneIcon, microphoneText, networkIcon, networkText,
          playerIcon, playerText, resultIcon, resultText);
    }
    // For example, a missing player_text gives a message ending in :id/player_text after the
    // package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
