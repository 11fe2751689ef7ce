/*
 * Connects the welcome-page layout to typed fields. inflate builds the tree from
 * R.layout.widget_device_detect_welcome and passes its root to bind. bind finds the start and tips
 * TextViews and the welcomeIcon ImageView by id and hands them to the private constructor. A
 * missing view makes bind throw a NullPointerException carrying that view's resource name.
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
 * View binding for widget_device_detect_welcome, the device check's welcome page.
 */
public final class WidgetDeviceDetectWelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView start;

  @NonNull
  public final TextView tips;

  @NonNull
  public final ImageView welcomeIcon;

  private WidgetDeviceDetectWelcomeBinding(@NonNull LinearLayout rootView, @NonNull TextView start,
      @NonNull TextView tips, @NonNull ImageView welcomeIcon) {
    this.rootView = rootView;
    this.start = start;
    this.tips = tips;
    this.welcomeIcon = welcomeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDeviceDetectWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself while still taking layout
    // params from parent. attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.widget_device_detect_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectWelcomeBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to the missing view. For example, a layout
    // without tips skips the constructor and the error reports R.id.tips.
    missingId: {
      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.welcome_icon;
      ImageView welcomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (welcomeIcon == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout.
      return new WidgetDeviceDetectWelcomeBinding((LinearLayout) rootView, start, tips,
          welcomeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
