/*
 * Builds the chat panel binding: inflate creates the layout_chat_view tree, and bind looks up
 * eight required children by id, then casts the root FrameLayout. A failed lookup stops bind and
 * throws an exception that names the id. The FrameLayout root is exposed both through getRoot and
 * as chatView, so a listener set on one is set on the other.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jiguang.imui.messages.MessageList;
import com.lorlavio.liveroom.R;

/**
 * View binding for layout_chat_view, the classroom chat panel. The root is the chat view itself (the
 * mask that closes the chat when tapped).
 */
public final class LayoutChatViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnFace;

  @NonNull
  public final TextView btnSend;

  /**
   * Same instance as rootView, because bind assigns the cast root instead of looking it up.
   */
  @NonNull
  public final FrameLayout chatView;

  @NonNull
  public final EditText eTtext;

  @NonNull
  public final FrameLayout faceBg;

  @NonNull
  public final GridView faceGridView;

  @NonNull
  public final ImageView ivChatState;

  /**
   * A view class from the imported messages library; the layout must declare this exact type, or
   * the generic lookup's cast throws ClassCastException at assignment.
   */
  @NonNull
  public final MessageList msgList;

  @NonNull
  public final TextView tvInputNum;

  private LayoutChatViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnFace,
      @NonNull TextView btnSend, @NonNull FrameLayout chatView, @NonNull EditText eTtext,
      @NonNull FrameLayout faceBg, @NonNull GridView faceGridView, @NonNull ImageView ivChatState,
      @NonNull MessageList msgList, @NonNull TextView tvInputNum) {
    this.rootView = rootView;
    this.btnFace = btnFace;
    this.btnSend = btnSend;
    this.chatView = chatView;
    this.eTtext = eTtext;
    this.faceBg = faceBg;
    this.faceGridView = faceGridView;
    this.ivChatState = ivChatState;
    this.msgList = msgList;
    this.tvInputNum = tvInputNum;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChatViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with false and the view is added by hand afterwards. This keeps
   * the parent's layout parameters while leaving attachment optional; parent must be non-null
   * whenever attachToParent is true.
   */
  @NonNull
  public static LayoutChatViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chat_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChatViewBinding bind(@NonNull View rootView) {
    // Tracks the id currently being searched, so the code after the labelled block can name the
    // view that was missing. Lookups follow field-name order, from btn_face through tv_input_num.
    int id;
    missingId: {
      id = R.id.btn_face;
      ImageView btnFace = ViewBindings.findChildViewById(rootView, id);
      if (btnFace == null) {
        break missingId;
      }

      id = R.id.btn_send;
      TextView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      // The layout's root carries this id, so the root itself is the view.
      FrameLayout chatView = (FrameLayout) rootView;

      id = R.id.e_ttext;
      EditText eTtext = ViewBindings.findChildViewById(rootView, id);
      if (eTtext == null) {
        break missingId;
      }

      id = R.id.face_bg;
      FrameLayout faceBg = ViewBindings.findChildViewById(rootView, id);
      if (faceBg == null) {
        break missingId;
      }

      id = R.id.face_grid_view;
      GridView faceGridView = ViewBindings.findChildViewById(rootView, id);
      if (faceGridView == null) {
        break missingId;
      }

      id = R.id.iv_chat_state;
      ImageView ivChatState = ViewBindings.findChildViewById(rootView, id);
      if (ivChatState == null) {
        break missingId;
      }

      id = R.id.msg_list;
      MessageList msgList = ViewBindings.findChildViewById(rootView, id);
      if (msgList == null) {
        break missingId;
      }

      id = R.id.tv_input_num;
      TextView tvInputNum = ViewBindings.findChildViewById(rootView, id);
      if (tvInputNum == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new LayoutChatViewBinding((FrameLayout) rootView, btnFace, btnSend, chatView, eTtext,
          faceBg, faceGridView, ivChatState, msgList, tvInputNum);
    }
    // Turns the numeric id into its resource name, for example the entry msg_list, so the
    // exception shows a readable id instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
