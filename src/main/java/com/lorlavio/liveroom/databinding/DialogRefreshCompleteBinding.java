/*
 * View binding for the refresh-complete dialog layout, whose LinearLayout root holds three
 * required TextViews: btnResolved, btnUnresolved and tvCountdown. bind finds each one by ID and
 * throws NullPointerException naming the first that is missing. inflate always inflates detached,
 * optionally adds the root to the given parent, and then binds it.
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

public final class DialogRefreshCompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnResolved;

  @NonNull
  public final TextView btnUnresolved;

  @NonNull
  public final TextView tvCountdown;

  private DialogRefreshCompleteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnResolved, @NonNull TextView btnUnresolved,
      @NonNull TextView tvCountdown) {
    this.rootView = rootView;
    this.btnResolved = btnResolved;
    this.btnUnresolved = btnUnresolved;
    this.tvCountdown = tvCountdown;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRefreshCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRefreshCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the result as the dialog's own LinearLayout rather than the parent.
    // Attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_refresh_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRefreshCompleteBinding bind(@NonNull View rootView) {
    int id;
    // A missing view jumps past the return to the error below, with id still holding the ID that
    // was being looked up.
    missingId: {
      id = R.id.btn_resolved;
      TextView btnResolved = ViewBindings.findChildViewById(rootView, id);
      if (btnResolved == null) {
        break missingId;
      }

      id = R.id.btn_unresolved;
      TextView btnUnresolved = ViewBindings.findChildViewById(rootView, id);
      if (btnUnresolved == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a view that is not a LinearLayout.
      return new DialogRefreshCompleteBinding((LinearLayout) rootView, btnResolved, btnUnresolved,
          tvCountdown);
    }
    // The resource name, not the raw integer ID, goes into the message so the missing view can be
    // identified from a log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
