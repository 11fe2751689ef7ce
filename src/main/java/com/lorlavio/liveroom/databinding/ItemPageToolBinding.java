/*
 * Inflates or wraps the item_page_tool view tree and keeps one typed reference per required view.
 * Both inflate overloads create the tree and hand it to bind, which checks every required id and
 * either builds the binding or throws. The root LinearLayout is stored twice, as rootView and as
 * pageToolView.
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
 * View binding for item_page_tool, the page tool under the courseware. The root is the page tool view.
 */
public final class ItemPageToolBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same instance as pageToolView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnAll;

  @NonNull
  public final LinearLayout layoutPage;

  /**
   * Always the same object as rootView, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final LinearLayout pageToolView;

  @NonNull
  public final TextView tvPage;

  @NonNull
  public final TextView tvTotalPage;

  private ItemPageToolBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnAll,
      @NonNull LinearLayout layoutPage, @NonNull LinearLayout pageToolView,
      @NonNull TextView tvPage, @NonNull TextView tvTotalPage) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.layoutPage = layoutPage;
    this.pageToolView = pageToolView;
    this.tvPage = tvPage;
    this.tvTotalPage = tvTotalPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_* attributes have no parent to be resolved against.
   */
  @NonNull
  public static ItemPageToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is only used to resolve the root's layout parameters, and the view is added to it
   * separately. When attachToParent is true, parent must be non-null or addView throws.
   */
  @NonNull
  public static ItemPageToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_page_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPageToolBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so a break leaves it naming the missing view. Lookups run in
    // field-name order, so only the first missing id is reported.
    int id;
    missingId: {
      id = R.id.btn_all;
      ImageView btnAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.layout_page;
      LinearLayout layoutPage = ViewBindings.findChildViewById(rootView, id);
      if (layoutPage == null) {
        break missingId;
      }

      // The layout's root carries this id, so the root itself is the view.
      LinearLayout pageToolView = (LinearLayout) rootView;

      id = R.id.tv_page;
      TextView tvPage = ViewBindings.findChildViewById(rootView, id);
      if (tvPage == null) {
        break missingId;
      }

      id = R.id.tv_total_page;
      TextView tvTotalPage = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ItemPageToolBinding((LinearLayout) rootView, btnAll, layoutPage, pageToolView,
          tvPage, tvTotalPage);
    }
    // Trace: if tv_page is absent, the break leaves id equal to R.id.tv_page, and the message ends
    // with its full resource name, of the form package:id/tv_page.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
