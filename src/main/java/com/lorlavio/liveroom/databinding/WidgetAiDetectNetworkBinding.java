/*
 * Binds the widget_ai_detect_network tree, a LinearLayout root with a progress bar, progress text,
 * result icon and tips text. inflate creates the tree, and bind finds the four children by id in
 * field-name order. If one is missing, bind throws with its name; otherwise it casts the root and
 * returns a binding whose fields never change.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for widget_ai_detect_network, the network check of the AI-guided device check.
 */
public final class WidgetAiDetectNetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar networkProgress;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView tips;

  private WidgetAiDetectNetworkBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar networkProgress, @NonNull TextView progressText,
      @NonNull ImageView resultIcon, @NonNull TextView tips) {
    this.rootView = rootView;
    this.networkProgress = networkProgress;
    this.progressText = progressText;
    this.resultIcon = resultIcon;
    this.tips = tips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAiDetectNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is attached only when attachToParent is true, and then parent must not be null.
   */
  @NonNull
  public static WidgetAiDetectNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_ai_detect_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks network_progress, progress_text, result_icon and tips in turn; the first one absent
   * ends the block.
   */
  @NonNull
  public static WidgetAiDetectNetworkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.network_progress;
      ProgressBar networkProgress = ViewBindings.findChildViewById(rootView, id);
      if (networkProgress == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.result_icon;
      ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
      if (resultIcon == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // The cast is the last step, so a root that is not a LinearLayout throws ClassCastException
      // only after all four lookups succeed.
      return new WidgetAiDetectNetworkBinding((LinearLayout) rootView, networkProgress,
          progressText, resultIcon, tips);
    }
    // The id left by the failed lookup, for example R.id.tips, is turned into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
