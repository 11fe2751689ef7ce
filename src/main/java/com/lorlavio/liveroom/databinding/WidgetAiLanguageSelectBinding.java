/*
 * Wraps the inflated widget_ai_language_select root, a LinearLayout, and exposes no child views;
 * inflate builds the layout and hands it to bind, which only checks and casts the root.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorlavio.liveroom.R;

/**
 * View binding for widget_ai_language_select, the language choice of the AI-guided device check.
 */
public final class WidgetAiLanguageSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private WidgetAiLanguageSelectBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAiLanguageSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAiLanguageSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and then adds the view itself when asked; with attachToParent true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.widget_ai_language_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAiLanguageSelectBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException when the root is any other view type.
    return new WidgetAiLanguageSelectBinding((LinearLayout) rootView);
  }
}
