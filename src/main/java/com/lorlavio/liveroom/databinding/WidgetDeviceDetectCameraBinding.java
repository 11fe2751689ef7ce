/*
 * Binds the camera step's ConstraintLayout root together with eight required children: a
 * FrameLayout, a SurfaceView, a CheckBox, three text views and two image views. inflate builds the
 * layout and passes its root to bind. bind looks each id up in a fixed order and stops at the
 * first one that is absent, naming it in a NullPointerException, so a binding object exists only
 * when every view was found. Ids such as R.id.pass and R.id.last_step are the same constants used
 * by other layouts in this package, so each lookup must stay scoped to this root.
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

/**
 * View binding for widget_device_detect_camera, the camera step. The preview's container sits in
 * the root ConstraintLayout, which sizes it by the camera's ratio.
 */
public final class WidgetDeviceDetectCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout cameraContainer;

  /**
   * A SurfaceView's drawing surface exists only while the view is attached to a window, so callers
   * cannot draw into it right after bind on a detached root.
   */
  @NonNull
  public final SurfaceView cameraPreview;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView checkboxIcon;

  @NonNull
  public final ImageView ivCameraException;

  @NonNull
  public final TextView lastStep;

  @NonNull
  public final TextView pass;

  @NonNull
  public final TextView tvCameraException;

  /**
   * Private, so instances come only from bind, after all eight lookups returned non-null, which
   * keeps the NonNull field annotations true.
   */
  private WidgetDeviceDetectCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout cameraContainer, @NonNull SurfaceView cameraPreview,
      @NonNull CheckBox checkbox, @NonNull ImageView checkboxIcon,
      @NonNull ImageView ivCameraException, @NonNull TextView lastStep, @NonNull TextView pass,
      @NonNull TextView tvCameraException) {
    this.rootView = rootView;
    this.cameraContainer = cameraContainer;
    this.cameraPreview = cameraPreview;
    this.checkbox = checkbox;
    this.checkboxIcon = checkboxIcon;
    this.ivCameraException = ivCameraException;
    this.lastStep = lastStep;
    this.pass = pass;
    this.tvCameraException = tvCameraException;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDeviceDetectCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, with the parent used only for layout params, then attaches by hand when
    // asked; a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.widget_device_detect_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectCameraBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the id of the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.camera_container;
      // findChildViewById searches the views under rootView, not rootView itself, and a null
      // result sends control straight to the error below.
      FrameLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      SurfaceView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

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

      id = R.id.iv_camera_exception;
      ImageView ivCameraException = ViewBindings.findChildViewById(rootView, id);
      if (ivCameraException == null) {
        break missingId;
      }

      id = R.id.last_step;
      TextView lastStep = ViewBindings.findChildViewById(rootView, id);
      if (lastStep == null) {
        break missingId;
      }

      id = R.id.pass;
      TextView pass = ViewBindings.findChildViewById(rootView, id);
      if (pass == null) {
        break missingId;
      }

      id = R.id.tv_camera_exception;
      TextView tvCameraException = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraException == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a missing child is reported before a
      // wrong root type could raise ClassCastException.
      return new WidgetDeviceDetectCameraBinding((ConstraintLayout) rootView, cameraContainer,
          cameraPreview, checkbox, checkboxIcon, ivCameraException, lastStep, pass,
          tvCameraException);
    }
    // getResourceName gives the package:type/entry form; for example, if camera_container is found
    // but camera_preview is not, the message ends with the package name followed by
    // :id/camera_preview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
