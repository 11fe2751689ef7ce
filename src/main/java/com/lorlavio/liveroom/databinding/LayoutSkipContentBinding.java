/*
 * Wraps the layout_skip_content tree, a LinearLayout root with an image and a countdown text. bind
 * finds both children by id and throws, naming the id, if one is absent; inflate simply feeds a
 * freshly inflated tree into bind.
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
 * View binding for layout_skip_content, the skip button of course media and its countdown.
 */
public final class LayoutSkipContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgSkip;

  @NonNull
  public final TextView tvCountdown;

  private LayoutSkipContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgSkip,
      @NonNull TextView tvCountdown) {
    this.rootView = rootView;
    this.imgSkip = imgSkip;
    this.tvCountdown = tvCountdown;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSkipContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSkipContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_skip_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView in two steps, img_skip then tv_countdown. If both are absent, only
   * img_skip is reported, because the first failed lookup breaks out of the block.
   */
  @NonNull
  public static LayoutSkipContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.img_skip;
      ImageView imgSkip = ViewBindings.findChildViewById(rootView, id);
      if (imgSkip == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutSkipContentBinding((LinearLayout) rootView, imgSkip, tvCountdown);
    }
    // Resolves the id of the failed lookup to its resource name so the NullPointerException
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
