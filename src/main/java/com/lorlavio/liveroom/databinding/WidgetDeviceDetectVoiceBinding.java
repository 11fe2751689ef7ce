/*
 * Connects the inflated speaker-step layout to typed fields. inflate builds the view tree from
 * R.layout.widget_device_detect_voice and hands its root to bind. bind looks up each of the
 * fifteen required child views by id and passes them, with the root, to the private constructor.
 * Callers then reach the views through the public final fields and the whole tree through getRoot.
 * Any absent view stops bind with a NullPointerException naming that id, so the layout and this
 * class must change together.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for widget_device_detect_voice, the speaker step.
 */
public final class WidgetDeviceDetectVoiceBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView checkboxBird;

  @NonNull
  public final TextView checkboxDog;

  @NonNull
  public final TextView checkboxMusic;

  @NonNull
  public final ImageView ivCheckboxBird;

  @NonNull
  public final ImageView ivCheckboxDog;

  @NonNull
  public final ImageView ivCheckboxMusic;

  @NonNull
  public final ImageView ivVoiceGuideBg;

  @NonNull
  public final ImageView ivVoiceGuideCircleBg;

  @NonNull
  public final TextView lastStep;

  @NonNull
  public final LinearLayout llBird;

  @NonNull
  public final LinearLayout llDog;

  @NonNull
  public final LinearLayout llMusic;

  @NonNull
  public final TextView nextStep;

  @NonNull
  public final FrameLayout voiceContainer;

  @NonNull
  public final ImageView voiceGuideAnim;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each final field is
   * non-null for the binding's whole life.
   */
  private WidgetDeviceDetectVoiceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView checkboxBird, @NonNull TextView checkboxDog,
      @NonNull TextView checkboxMusic, @NonNull ImageView ivCheckboxBird,
      @NonNull ImageView ivCheckboxDog, @NonNull ImageView ivCheckboxMusic,
      @NonNull ImageView ivVoiceGuideBg, @NonNull ImageView ivVoiceGuideCircleBg,
      @NonNull TextView lastStep, @NonNull LinearLayout llBird, @NonNull LinearLayout llDog,
      @NonNull LinearLayout llMusic, @NonNull TextView nextStep,
      @NonNull FrameLayout voiceContainer, @NonNull ImageView voiceGuideAnim) {
    this.rootView = rootView;
    this.checkboxBird = checkboxBird;
    this.checkboxDog = checkboxDog;
    this.checkboxMusic = checkboxMusic;
    this.ivCheckboxBird = ivCheckboxBird;
    this.ivCheckboxDog = ivCheckboxDog;
    this.ivCheckboxMusic = ivCheckboxMusic;
    this.ivVoiceGuideBg = ivVoiceGuideBg;
    this.ivVoiceGuideCircleBg = ivVoiceGuideCircleBg;
    this.lastStep = lastStep;
    this.llBird = llBird;
    this.llDog = llDog;
    this.llMusic = llMusic;
    this.nextStep = nextStep;
    this.voiceContainer = voiceContainer;
    this.voiceGuideAnim = voiceGuideAnim;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDeviceDetectVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and the caller
    // must add it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDeviceDetectVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root rather than
    // parent, while a non-null parent still supplies the root's layout params. When attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.widget_device_detect_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDeviceDetectVoiceBinding bind(@NonNull View rootView) {
    // id always holds the id of the view currently being looked up, so after a failed lookup it
    // still names the missing view for the error below.
    int id;
    // Each lookup breaks out of this block on the first null, and only reaching the end returns a
    // binding. For example, if iv_checkbox_dog is absent, the three checkbox TextViews and
    // iv_checkbox_bird are found, id is set to R.id.iv_checkbox_dog, the lookup returns null, and
    // control jumps to the throw.
    missingId: {
      id = R.id.checkbox_bird;
      // findChildViewById searches the root's descendants. A view of another type under this id
      // fails the assignment with a ClassCastException instead of returning null.
      TextView checkboxBird = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBird == null) {
        break missingId;
      }

      id = R.id.checkbox_dog;
      TextView checkboxDog = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDog == null) {
        break missingId;
      }

      id = R.id.checkbox_music;
      TextView checkboxMusic = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMusic == null) {
        break missingId;
      }

      id = R.id.iv_checkbox_bird;
      ImageView ivCheckboxBird = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckboxBird == null) {
        break missingId;
      }

      id = R.id.iv_checkbox_dog;
      ImageView ivCheckboxDog = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckboxDog == null) {
        break missingId;
      }

      id = R.id.iv_checkbox_music;
      ImageView ivCheckboxMusic = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckboxMusic == null) {
        break missingId;
      }

      id = R.id.iv_voice_guide_bg;
      ImageView ivVoiceGuideBg = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceGuideBg == null) {
        break missingId;
      }

      id = R.id.iv_voice_guide_circle_bg;
      ImageView ivVoiceGuideCircleBg = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceGuideCircleBg == null) {
        break missingId;
      }

      id = R.id.last_step;
      TextView lastStep = ViewBindings.findChildViewById(rootView, id);
      if (lastStep == null) {
        break missingId;
      }

      id = R.id.ll_bird;
      LinearLayout llBird = ViewBindings.findChildViewById(rootView, id);
      if (llBird == null) {
        break missingId;
      }

      id = R.id.ll_dog;
      LinearLayout llDog = ViewBindings.findChildViewById(rootView, id);
      if (llDog == null) {
        break missingId;
      }

      id = R.id.ll_music;
      LinearLayout llMusic = ViewBindings.findChildViewById(rootView, id);
      if (llMusic == null) {
        break missingId;
      }

      id = R.id.next_step;
      TextView nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
        break missingId;
      }

      id = R.id.voice_container;
      FrameLayout voiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (voiceContainer == null) {
        break missingId;
      }

      id = R.id.voice_guide_anim;
      ImageView voiceGuideAnim = ViewBindings.findChildViewById(rootView, id);
      if (voiceGuideAnim == null) {
        break missingId;
      }

      // The cast means bind accepts only a view tree whose top view is a LinearLayout.
      return new WidgetDeviceDetectVoiceBinding((LinearLayout) rootView, checkboxBird, checkboxDog,
          checkboxMusic, ivCheckboxBird, ivCheckboxDog, ivCheckboxMusic, ivVoiceGuideBg,
          ivVoiceGuideCircleBg, lastStep, llBird, llDog, llMusic, nextStep, voiceContainer,
          voiceGuideAnim);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message shows
    // something like id/voice_guide_anim instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
