/*
 * Wraps the widget_ai_detect_assist tree, a LinearLayout root with three text views and one image.
 * bind looks them up one by one, keeps the id of each lookup so a missing one can be named in the
 * exception, and casts the root last. inflate only creates the tree and passes it to bind.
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
 * View binding for widget_ai_detect_assist, the assistant's reminder and next button.
 */
public final class WidgetAiDetectAssistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNextCenter;

  @NonNull
  public final ImageView guidImgv;

  @NonNull
  public final TextView topTitle;

  @NonNull
  public final TextView txNetworkAssistTip;

  /**
   * Private, so instances come only from bind, which guarantees every argument is non-null.
   */
  private WidgetAiDetectAssistBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnNextCenter, @NonNull ImageView guidImgv, @NonNull TextView topTitle,
      @NonNull TextView txNetworkAssistTip) {
    this.rootView = rootView;
    this.btnNextCenter = btnNextCenter;
    this.guidImgv = guidImgv;
    this.topTitle = topTitle;
    this.txNetworkAssistTip = txNetworkAssistTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAiDetectAssistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAiDetectAssistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_ai_detect_assist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up btn_next_center, guid_imgv, top_title and tx_network_assist_tip in that order,
   * searching only below rootView.
   */
  @NonNull
  public static WidgetAiDetectAssistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_next_center;
      TextView btnNextCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnNextCenter == null) {
        break missingId;
      }

      id = R.id.guid_imgv;
      ImageView guidImgv = ViewBindings.findChildViewById(rootView, id);
      if (guidImgv == null) {
        break missingId;
      }

      id = R.id.top_title;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      id = R.id.tx_network_assist_tip;
      TextView txNetworkAssistTip = ViewBindings.findChildViewById(rootView, id);
      if (txNetworkAssistTip == null) {
        break missingId;
      }

      // The root cast comes after all four lookups, so a wrong root type throws ClassCastException
      // only once every child is present.
      return new WidgetAiDetectAssistBinding((LinearLayout) rootView, btnNextCenter, guidImgv,
          topTitle, txNetworkAssistTip);
    }
    // Reached only by a break, with id holding the failed lookup; the exception message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
