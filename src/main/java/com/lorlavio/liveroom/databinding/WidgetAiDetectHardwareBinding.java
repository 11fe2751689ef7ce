/*
 * Binds the widget_ai_detect_hardware tree, whose root is a ConstraintLayout. It holds a camera
 * container and surface, a checkbox with its icon, an error text and a volume visualizer. bind
 * looks up these six children in field-name order and throws naming the first missing id;
 * otherwise it casts the root and builds the binding.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.widget.VolumeVisualizerView;

/**
 * View binding for widget_ai_detect_hardware, the camera and microphone part of the AI-guided
 * device check.
 */
public final class WidgetAiDetectHardwareBinding implements ViewBinding {
  /**
   * Returned by getRoot; its type differs from the LinearLayout roots of the other check widgets.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraContainer;

  /**
   * Platform SurfaceView; the binding only holds the reference and does not touch its surface.
   */
  @NonNull
  public final SurfaceView cameraPreview;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView checkboxIcon;

  @NonNull
  public final TextView tvCameraException;

  /**
   * A view class from this app's detect widget package; the layout must use that class for this
   * id, or the lookup's cast fails.
   */
  @NonNull
  public final VolumeVisualizerView volumeVisualizer;

  private WidgetAiDetectHardwareBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraContainer, @NonNull SurfaceView cameraPreview,
      @NonNull CheckBox checkbox, @NonNull ImageView checkboxIcon,
      @NonNull TextView tvCameraException, @NonNull VolumeVisualizerView volumeVisualizer) {
    this.rootView = rootView;
    this.cameraContainer = cameraContainer;
    this.cameraPreview = cameraPreview;
    this.checkbox = checkbox;
    this.checkboxIcon = checkboxIcon;
    this.tvCameraException = tvCameraException;
    this.volumeVisualizer = volumeVisualizer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAiDetectHardwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with parent for layout parameters and adds the view separately; attachToParent true
   * requires a non-null parent.
   */
  @NonNull
  public static WidgetAiDetectHardwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_ai_detect_hardware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAiDetectHardwareBinding bind(@NonNull View rootView) {
    // Set before every lookup, so a break leaves the id of the child that was not found.
    int id;
    missingId: {
      id = R.id.camera_container;
      FrameLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      SurfaceView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      // Each lookup searches the whole subtree under the root, so these views may be nested inside
      // camera_container or elsewhere.
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.checkbox_icon;
      ImageView checkboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkboxIcon == null) {
        break missingId;
      }

      id = R.id.tv_camera_exception;
      TextView tvCameraException = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraException == null) {
        break missingId;
      }

      id = R.id.volume_visualizer;
      VolumeVisualizerView volumeVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (volumeVisualizer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here instead of the
      // missing-id exception.
      return new WidgetAiDetectHardwareBinding((ConstraintLayout) rootView, cameraContainer,
          cameraPreview, checkbox, checkboxIcon, tvCameraException, volumeVisualizer);
    }
    // For example, a layout lacking volume_visualizer reaches this line with id set to
    // R.id.volume_visualizer, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
