/*
 * Binds the widget_ai_detect_assist_option tree, a LinearLayout root with three text views. bind
 * finds each child by id in field-name order and either builds the binding or throws naming the
 * first id not found. Both inflate overloads end in bind.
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
 * View binding for widget_ai_detect_assist_option, the retry-or-go-on choice on a weak network.
 */
public final class WidgetAiDetectAssistOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNextMini;

  @NonNull
  public final TextView btnReset;

  @NonNull
  public final TextView topTitle;

  private WidgetAiDetectAssistOptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnNextMini, @NonNull TextView btnReset, @NonNull TextView topTitle) {
    this.rootView = rootView;
    this.btnNextMini = btnNextMini;
    this.btnReset = btnReset;
    this.topTitle = topTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAiDetectAssistOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaches the new tree to parent only when asked; the inflater call itself never attaches.
   */
  @NonNull
  public static WidgetAiDetectAssistOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_ai_detect_assist_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAiDetectAssistOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_next_mini;
      TextView btnNextMini = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMini == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      TextView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      // This id name also appears in other layouts, but the search is limited to this root's
      // subtree, so only the view inside this option layout is matched.
      id = R.id.top_title;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the three lookups
      // have succeeded.
      return new WidgetAiDetectAssistOptionBinding((LinearLayout) rootView, btnNextMini, btnReset,
          topTitle);
    }
    // Converts the failed id, for example R.id.btn_reset, into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
