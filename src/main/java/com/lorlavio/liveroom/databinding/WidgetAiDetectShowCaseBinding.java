/*
 * Binds the widget_ai_detect_show_case tree, a LinearLayout root with two text views. bind looks
 * up guide_text and then top_title, and throws naming the first one missing; inflate creates the
 * tree and passes it to bind.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for widget_ai_detect_show_case, the robot's guide during the camera and microphone
 * checks.
 */
public final class WidgetAiDetectShowCaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView guideText;

  @NonNull
  public final TextView topTitle;

  private WidgetAiDetectShowCaseBinding(@NonNull LinearLayout rootView, @NonNull TextView guideText,
      @NonNull TextView topTitle) {
    this.rootView = rootView;
    this.guideText = guideText;
    this.topTitle = topTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAiDetectShowCaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAiDetectShowCaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_ai_detect_show_case, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only below rootView, so a top_title view in another inflated layout is never matched
   * here.
   */
  @NonNull
  public static WidgetAiDetectShowCaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guide_text;
      TextView guideText = ViewBindings.findChildViewById(rootView, id);
      if (guideText == null) {
        break missingId;
      }

      id = R.id.top_title;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, after both lookups succeed.
      return new WidgetAiDetectShowCaseBinding((LinearLayout) rootView, guideText, topTitle);
    }
    // Reached only through a break, with id still holding the failed lookup, so the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
