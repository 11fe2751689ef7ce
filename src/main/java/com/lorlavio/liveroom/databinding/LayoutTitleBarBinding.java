/*
 * Binds the layout_title_bar tree: inflate creates it, and bind looks up fourteen children by id
 * and casts the root LinearLayout for the fifteenth field. Lookups run one after another in
 * field-name order; the first absent id ends bind with an exception naming it. The root is
 * reachable both as getRoot() and as titleBarLayout, which are the same object. Fields are final
 * and filled once in the private constructor, so a binding always refers to the tree it was built
 * from.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorlavio.liveroom.R;

/**
 * View binding for layout_title_bar, the classroom title bar. The root is the title bar layout itself.
 */
public final class LayoutTitleBarBinding implements ViewBinding {
  /**
   * Returned by getRoot; identical to titleBarLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnChat;

  @NonNull
  public final ImageView btnEey;

  @NonNull
  public final ImageView btnHelp;

  @NonNull
  public final ImageView btnTheme;

  /**
   * Typed as the platform Chronometer, so the layout's view with this id must be a Chronometer or
   * one of its subclasses.
   */
  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final ImageView imgBtnBack;

  @NonNull
  public final ImageView imgBtnRefresh;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivMirror;

  @NonNull
  public final ImageView ivQuality;

  /**
   * Found by searching the subtree under the root, like every other child here, so it may sit at
   * any depth inside the title bar.
   */
  @NonNull
  public final LinearLayout roomStateView;

  /**
   * Never looked up: bind takes the root itself for this field, so it always equals rootView.
   */
  @NonNull
  public final LinearLayout titleBarLayout;

  @NonNull
  public final TextView tvRoomId;

  @NonNull
  public final TextView tvState;

  /**
   * Declared as a plain View, so any view type carrying view_unread satisfies the lookup without a
   * cast failure.
   */
  @NonNull
  public final View viewUnread;

  private LayoutTitleBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnChat,
      @NonNull ImageView btnEey, @NonNull ImageView btnHelp, @NonNull ImageView btnTheme,
      @NonNull Chronometer chronometer, @NonNull ImageView imgBtnBack,
      @NonNull ImageView imgBtnRefresh, @NonNull ImageView ivLogo, @NonNull ImageView ivMirror,
      @NonNull ImageView ivQuality, @NonNull LinearLayout roomStateView,
      @NonNull LinearLayout titleBarLayout, @NonNull TextView tvRoomId, @NonNull TextView tvState,
      @NonNull View viewUnread) {
    this.rootView = rootView;
    this.btnChat = btnChat;
    this.btnEey = btnEey;
    this.btnHelp = btnHelp;
    this.btnTheme = btnTheme;
    this.chronometer = chronometer;
    this.imgBtnBack = imgBtnBack;
    this.imgBtnRefresh = imgBtnRefresh;
    this.ivLogo = ivLogo;
    this.ivMirror = ivMirror;
    this.ivQuality = ivQuality;
    this.roomStateView = roomStateView;
    this.titleBarLayout = titleBarLayout;
    this.tvRoomId = tvRoomId;
    this.tvState = tvState;
    this.viewUnread = viewUnread;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout parameters, then attaches manually only if asked; passing
   * true with a null parent makes addView throw.
   */
  @NonNull
  public static LayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleBarBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still holds the id that was not found.
    int id;
    missingId: {
      id = R.id.btn_chat;
      ImageView btnChat = ViewBindings.findChildViewById(rootView, id);
      if (btnChat == null) {
        break missingId;
      }

      id = R.id.btn_eey;
      ImageView btnEey = ViewBindings.findChildViewById(rootView, id);
      if (btnEey == null) {
        break missingId;
      }

      id = R.id.btn_help;
      ImageView btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_theme;
      ImageView btnTheme = ViewBindings.findChildViewById(rootView, id);
      if (btnTheme == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.img_btn_back;
      ImageView imgBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnBack == null) {
        break missingId;
      }

      id = R.id.img_btn_refresh;
      ImageView imgBtnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnRefresh == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_mirror;
      ImageView ivMirror = ViewBindings.findChildViewById(rootView, id);
      if (ivMirror == null) {
        break missingId;
      }

      id = R.id.iv_quality;
      ImageView ivQuality = ViewBindings.findChildViewById(rootView, id);
      if (ivQuality == null) {
        break missingId;
      }

      // Looked up before the root cast below, so a missing room_state_view is reported even if the
      // root has the wrong type.
      id = R.id.room_state_view;
      LinearLayout roomStateView = ViewBindings.findChildViewById(rootView, id);
      if (roomStateView == null) {
        break missingId;
      }

      // The layout's root carries this id, so the root itself is the view.
      LinearLayout titleBarLayout = (LinearLayout) rootView;

      id = R.id.tv_room_id;
      TextView tvRoomId = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomId == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.view_unread;
      // The last lookup; reaching the constructor means all fourteen searched ids were found.
      View viewUnread = ViewBindings.findChildViewById(rootView, id);
      if (viewUnread == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutTitleBarBinding((LinearLayout) rootView, btnChat, btnEey, btnHelp, btnTheme,
          chronometer, imgBtnBack, imgBtnRefresh, ivLogo, ivMirror, ivQuality, roomStateView,
          titleBarLayout, tvRoomId, tvState, viewUnread);
    }
    // For example, a layout without btn_help stops at that lookup with id set to R.id.btn_help,
    // and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
