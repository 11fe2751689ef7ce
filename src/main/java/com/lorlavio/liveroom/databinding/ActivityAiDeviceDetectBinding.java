/*
 * Binds the AI device check screen's root FrameLayout and its parts in one step. inflate builds
 * the layout and hands it to bind, which finds each child by id in turn and wraps every included
 * part in its own binding. Any absent child stops bind at once with a NullPointerException naming
 * that id, so a returned binding always has every field set.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for activity_ai_device_detect, the AI-guided device check. The parts of the
 * screen are included layouts with bindings of their own.
 */
public final class ActivityAiDeviceDetectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WidgetAiDetectAssistBinding detectAssist;

  @NonNull
  public final WidgetAiDetectAssistOptionBinding detectAssistOption;

  @NonNull
  public final WidgetAiDetectShowCaseBinding detectShowCase;

  @NonNull
  public final WidgetAiDetectHardwareBinding hardwareLayout;

  @NonNull
  public final ImageView ivDeviceBack;

  @NonNull
  public final WidgetAiLanguageSelectBinding languageSelect;

  @NonNull
  public final WidgetAiDetectNetworkBinding networkLayout;

  @NonNull
  public final WidgetAiDetectWelcomeBinding welcomeLayout;

  private ActivityAiDeviceDetectBinding(@NonNull FrameLayout rootView,
      @NonNull WidgetAiDetectAssistBinding detectAssist,
      @NonNull WidgetAiDetectAssistOptionBinding detectAssistOption,
      @NonNull WidgetAiDetectShowCaseBinding detectShowCase,
      @NonNull WidgetAiDetectHardwareBinding hardwareLayout, @NonNull ImageView ivDeviceBack,
      @NonNull WidgetAiLanguageSelectBinding languageSelect,
      @NonNull WidgetAiDetectNetworkBinding networkLayout,
      @NonNull WidgetAiDetectWelcomeBinding welcomeLayout) {
    this.rootView = rootView;
    this.detectAssist = detectAssist;
    this.detectAssistOption = detectAssistOption;
    this.detectShowCase = detectShowCase;
    this.hardwareLayout = hardwareLayout;
    this.ivDeviceBack = ivDeviceBack;
    this.languageSelect = languageSelect;
    this.networkLayout = networkLayout;
    this.welcomeLayout = welcomeLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiDeviceDetectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add getRoot to a view tree
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiDeviceDetectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand below, so parent must be
    // non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_ai_device_detect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiDeviceDetectBinding bind(@NonNull View rootView) {
    // id always holds the id looked up last, so when a lookup fails it names the view that was
    // missing.
    int id;
    // Labelled block: every failed lookup breaks out of it to the throw below, and only a full
    // pass reaches the return inside.
    missingId: {
      id = R.id.detect_assist;
      View detectAssist = ViewBindings.findChildViewById(rootView, id);
      if (detectAssist == null) {
        break missingId;
      }
      // Each included part is bound on the view found for it, so its own bind checks that part's
      // children in turn.
      WidgetAiDetectAssistBinding binding_detectAssist = WidgetAiDetectAssistBinding.bind(detectAssist);

      id = R.id.detect_assist_option;
      View detectAssistOption = ViewBindings.findChildViewById(rootView, id);
      if (detectAssistOption == null) {
        break missingId;
      }
      WidgetAiDetectAssistOptionBinding binding_detectAssistOption = WidgetAiDetectAssistOptionBinding.bind(detectAssistOption);

      id = R.id.detect_show_case;
      View detectShowCase = ViewBindings.findChildViewById(rootView, id);
      if (detectShowCase == null) {
        break missingId;
      }
      WidgetAiDetectShowCaseBinding binding_detectShowCase = WidgetAiDetectShowCaseBinding.bind(detectShowCase);

      id = R.id.hardware_layout;
      View hardwareLayout = ViewBindings.findChildViewById(rootView, id);
      if (hardwareLayout == null) {
        break missingId;
      }
      WidgetAiDetectHardwareBinding binding_hardwareLayout = WidgetAiDetectHardwareBinding.bind(hardwareLayout);

      id = R.id.iv_device_back;
      // The only child used as a plain view instead of an included layout, so it is looked up
      // straight as an ImageView.
      ImageView ivDeviceBack = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceBack == null) {
        break missingId;
      }

      id = R.id.language_select;
      View languageSelect = ViewBindings.findChildViewById(rootView, id);
      if (languageSelect == null) {
        break missingId;
      }
      WidgetAiLanguageSelectBinding binding_languageSelect = WidgetAiLanguageSelectBinding.bind(languageSelect);

      id = R.id.network_layout;
      View networkLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkLayout == null) {
        break missingId;
      }
      WidgetAiDetectNetworkBinding binding_networkLayout = WidgetAiDetectNetworkBinding.bind(networkLayout);

      id = R.id.welcome_layout;
      View welcomeLayout = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLayout == null) {
        break missingId;
      }
      WidgetAiDetectWelcomeBinding binding_welcomeLayout = WidgetAiDetectWelcomeBinding.bind(welcomeLayout);

      // The cast needs the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAiDeviceDetectBinding((FrameLayout) rootView, binding_detectAssist,
          binding_detectAssistOption, binding_detectShowCase, binding_hardwareLayout, ivDeviceBack,
          binding_languageSelect, binding_networkLayout, binding_welcomeLayout);
    }
    // Turns the numeric id into its full resource name, so the message shows a readable name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break above, which means the layout lacks one of the required children.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
