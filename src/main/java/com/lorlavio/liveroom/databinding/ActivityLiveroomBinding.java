/*
 * Turns the live-room classroom layout into one object that holds typed references to its required
 * child views. The inflate overloads inflate R.layout.activity_liveroom, optionally attach it to a
 * parent, and pass the root to bind. bind looks up each child by id in a fixed order, wraps the
 * four included sub-layouts in their own binding classes, and hands everything to the private
 * constructor, which stores it in final public fields. A static factory is the only way to get an
 * instance, so callers can never see a half-filled object. Nothing is cached or shared between
 * instances, and each bind call does a fresh lookup.
 */
package com.lorlavio.liveroom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.lorlavio.android.courseware.CoursewareView;
import com.lorlavio.android.tkCourseWare.TkWebView;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.view.DrawViewLayout;
import com.lorlavio.liveroom.view.RushAnswerView;
import com.lorlavio.liveroom.view.SignMedalView;
import com.lorlavio.liveroom.view.TimerView;
import im.zego.zegodocs.ZegoDocsView;

/**
 * View binding for activity_liveroom, the classroom screen. Every field is non-null, because bind
 * throws if a view is missing; the include fields wrap the included layouts in their own bindings.
 */
public final class ActivityLiveroomBinding implements ViewBinding {
  /**
   * The view that bind received, cast to ConstraintLayout and returned by getRoot. Despite the
   * different name, bind passes this same object for the public rootView field too.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  /**
   * Bound from R.id.animation_view. It is one of three LottieAnimationView fields, each found
   * under its own id, so starting or stopping one leaves the other two untouched.
   */
  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Declared as a plain View, so callers get only View methods here. The lookup accepts whatever
   * view type the layout puts under R.id.care_eye.
   */
  @NonNull
  public final View careEye;

  /**
   * A ConstraintLayout found among the root's children, separate from the root itself.
   */
  @NonNull
  public final ConstraintLayout contentView;

  /**
   * This field and littleWhiteBoardDrawView share the DrawViewLayout type but come from different
   * ids (course_draw_view and little_white_board_draw_view). They are two separate instances, and
   * changes to one do not reach the other.
   */
  @NonNull
  public final DrawViewLayout courseDrawView;

  /**
   * Bound from R.id.courseware. This class only stores the reference, and nothing here configures
   * the view.
   */
  @NonNull
  public final CoursewareView courseware;

  @NonNull
  public final ImageView cwImageView;

  @NonNull
  public final FrameLayout flTruntable;

  @NonNull
  public final ImageView imgAnser;

  @NonNull
  public final ImageView imgAnserMedal;

  @NonNull
  public final ImageView imgLaserPointer;

  @NonNull
  public final ImageView imgRushAnswerResultSuccessBg;

  @NonNull
  public final ImageView imgSign;

  @NonNull
  public final ImageView imgUnityAnserBg;

  @NonNull
  public final ImageView imgturntable;

  /**
   * Holds the nested binding, not the included View. Reach the included root through its getRoot
   * and its children through its own fields.
   */
  @NonNull
  public final LayoutChatViewBinding includeChatView;

  /**
   * A nested binding for the include with id include_item_page_tool, built by
   * ItemPageToolBinding.bind on the found view.
   */
  @NonNull
  public final ItemPageToolBinding includeItemPageTool;

  /**
   * The field name follows the include id include_layout_tile_bar, while the type follows the
   * included layout's binding class. Renaming the id in XML changes the field name, and changing
   * the included layout changes the type.
   */
  @NonNull
  public final LayoutTitleBarBinding includeLayoutTileBar;

  /**
   * A nested binding for the include with id include_skip_content, built by
   * LayoutSkipContentBinding.bind.
   */
  @NonNull
  public final LayoutSkipContentBinding includeSkipContent;

  @NonNull
  public final ImageView initBackIcon;

  @NonNull
  public final TextView initBackText;

  @NonNull
  public final FrameLayout initLayout;

  @NonNull
  public final TextView initLoading;

  @NonNull
  public final ProgressBar initProgress;

  @NonNull
  public final ImageView initProgressIcon;

  @NonNull
  public final LinearLayout layoutAnserMedal;

  @NonNull
  public final FrameLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutMedal;

  @NonNull
  public final FrameLayout layoutMedalContainer;

  @NonNull
  public final LinearLayout layoutPraiseBottom;

  @NonNull
  public final FrameLayout layoutRefreshZegoView;

  @NonNull
  public final FrameLayout layoutRushAnswerContainer;

  @NonNull
  public final FrameLayout layoutRushAnswerResult;

  @NonNull
  public final LinearLayout layoutStarBottom;

  @NonNull
  public final FrameLayout layoutStudent;

  @NonNull
  public final FrameLayout layoutStudentBox;

  @NonNull
  public final FrameLayout layoutTeacher;

  @NonNull
  public final FrameLayout layoutUnityAnser;

  @NonNull
  public final LinearLayout layoutUnityAnsered;

  @NonNull
  public final FrameLayout layoutVideoWall;

  /**
   * The second DrawViewLayout, looked up under R.id.little_white_board_draw_view and independent
   * of courseDrawView.
   */
  @NonNull
  public final DrawViewLayout littleWhiteBoardDrawView;

  @NonNull
  public final SeekBar mediaSeekBar;

  @NonNull
  public final LinearLayout mediaToolsView;

  @NonNull
  public final FrameLayout mediaView;

  /**
   * One of two RecyclerView fields. Only the reference is stored here, and no adapter or layout
   * manager is set in this class.
   */
  @NonNull
  public final RecyclerView processList;

  @NonNull
  public final FrameLayout ribbonAnimationContainer;

  @NonNull
  public final LottieAnimationView ribbonAnimationView;

  /**
   * The same ConstraintLayout as rootView_ and getRoot(), because the root's own id matches this
   * field and bind passes the root for both parameters.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RushAnswerView rushAnswerView;

  /**
   * The other RecyclerView field, bound from R.id.rv_video. As with processList, nothing here
   * configures it.
   */
  @NonNull
  public final RecyclerView rvVideo;

  @NonNull
  public final FrameLayout shareView;

  @NonNull
  public final SignMedalView signView;

  @NonNull
  public final FrameLayout skipButtonContainer;

  @NonNull
  public final LottieAnimationView swipeAnimationView;

  @NonNull
  public final FrameLayout timerContainer;

  @NonNull
  public final TimerView timerView;

  /**
   * Typed as a plain View, like careEye and titleBarMask, so only View methods are available on
   * it.
   */
  @NonNull
  public final View titleBarGuide;

  @NonNull
  public final ImageView titleBarGuideAnim;

  @NonNull
  public final View titleBarMask;

  @NonNull
  public final ImageView titleBarToggle;

  /**
   * Bound from R.id.tk_view. This class does not load content or set up the web view.
   */
  @NonNull
  public final TkWebView tkView;

  @NonNull
  public final TextView tvAnserMedal;

  @NonNull
  public final TextView tvBtnRefreshZegoView;

  @NonNull
  public final TextView tvCurrTime;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvNetInfo;

  @NonNull
  public final TextView tvPraiseBottom;

  @NonNull
  public final TextView tvRushAnswerResultNot;

  @NonNull
  public final TextView tvRushAnswerResultSuccessDetail;

  @NonNull
  public final TextView tvRushAnswerSuccessTitle;

  @NonNull
  public final TextView tvStarBottom;

  @NonNull
  public final TextView tvStarUnityAnserNum;

  @NonNull
  public final TextView tvUnityAnserResult;

  @NonNull
  public final TextView tvUnityUnanserd;

  @NonNull
  public final LinearLayout videoContentView;

  @NonNull
  public final ImageView videoWallImage;

  @NonNull
  public final TextView videoWallTitle;

  @NonNull
  public final FrameLayout whiteBoardVideo;

  /**
   * Bound from R.id.zego_docs_view. It is only held here, and no setup calls are made on it in
   * this class.
   */
  @NonNull
  public final ZegoDocsView zegoDocsView;

  /**
   * Found by a child lookup under R.id.zego_view, so it is a different view from the root even
   * though both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout zegoView;

  /**
   * Private, so bind is the only caller. Many parameters share a type (for example, about twenty
   * TextViews), so a swapped argument in bind still compiles but silently binds the wrong view.
   * Keep the parameter order and bind's argument list in step.
   */
  private ActivityLiveroomBinding(@NonNull ConstraintLayout rootView_,
      @NonNull LottieAnimationView animationView, @NonNull View careEye,
      @NonNull ConstraintLayout contentView, @NonNull DrawViewLayout courseDrawView,
      @NonNull CoursewareView courseware, @NonNull ImageView cwImageView,
      @NonNull FrameLayout flTruntable, @NonNull ImageView imgAnser,
      @NonNull ImageView imgAnserMedal, @NonNull ImageView imgLaserPointer,
      @NonNull ImageView imgRushAnswerResultSuccessBg, @NonNull ImageView imgSign,
      @NonNull ImageView imgUnityAnserBg, @NonNull ImageView imgturntable,
      @NonNull LayoutChatViewBinding includeChatView,
      @NonNull ItemPageToolBinding includeItemPageTool,
      @NonNull LayoutTitleBarBinding includeLayoutTileBar,
      @NonNull LayoutSkipContentBinding includeSkipContent, @NonNull ImageView initBackIcon,
      @NonNull TextView initBackText, @NonNull FrameLayout initLayout,
      @NonNull TextView initLoading, @NonNull ProgressBar initProgress,
      @NonNull ImageView initProgressIcon, @NonNull LinearLayout layoutAnserMedal,
      @NonNull FrameLayout layoutLoading, @NonNull LinearLayout layoutMedal,
      @NonNull FrameLayout layoutMedalContainer, @NonNull LinearLayout layoutPraiseBottom,
      @NonNull FrameLayout layoutRefreshZegoView, @NonNull FrameLayout layoutRushAnswerContainer,
      @NonNull FrameLayout layoutRushAnswerResult, @NonNull LinearLayout layoutStarBottom,
      @NonNull FrameLayout layoutStudent, @NonNull FrameLayout layoutStudentBox,
      @NonNull FrameLayout layoutTeacher, @NonNull FrameLayout layoutUnityAnser,
      @NonNull LinearLayout layoutUnityAnsered, @NonNull FrameLayout layoutVideoWall,
      @NonNull DrawViewLayout littleWhiteBoardDrawView, @NonNull SeekBar mediaSeekBar,
      @NonNull LinearLayout mediaToolsView, @NonNull FrameLayout mediaView,
      @NonNull RecyclerView processList, @NonNull FrameLayout ribbonAnimationContainer,
      @NonNull LottieAnimationView ribbonAnimationView, @NonNull ConstraintLayout rootView,
      @NonNull RushAnswerView rushAnswerView, @NonNull RecyclerView rvVideo,
      @NonNull FrameLayout shareView, @NonNull SignMedalView signView,
      @NonNull FrameLayout skipButtonContainer, @NonNull LottieAnimationView swipeAnimationView,
      @NonNull FrameLayout timerContainer, @NonNull TimerView timerView,
      @NonNull View titleBarGuide, @NonNull ImageView titleBarGuideAnim, @NonNull View titleBarMask,
      @NonNull ImageView titleBarToggle, @NonNull TkWebView tkView, @NonNull TextView tvAnserMedal,
      @NonNull TextView tvBtnRefreshZegoView, @NonNull TextView tvCurrTime,
      @NonNull TextView tvEndTime, @NonNull TextView tvNetInfo, @NonNull TextView tvPraiseBottom,
      @NonNull TextView tvRushAnswerResultNot, @NonNull TextView tvRushAnswerResultSuccessDetail,
      @NonNull TextView tvRushAnswerSuccessTitle, @NonNull TextView tvStarBottom,
      @NonNull TextView tvStarUnityAnserNum, @NonNull TextView tvUnityAnserResult,
      @NonNull TextView tvUnityUnanserd, @NonNull LinearLayout videoContentView,
      @NonNull ImageView videoWallImage, @NonNull TextView videoWallTitle,
      @NonNull FrameLayout whiteBoardVideo, @NonNull ZegoDocsView zegoDocsView,
      @NonNull ConstraintLayout zegoView) {
    // Each argument goes into the field of the same name, one-for-one, with no checks. The
    // non-null guarantee comes entirely from the lookups in bind.
    this.rootView_ = rootView_;
    this.animationView = animationView;
    this.careEye = careEye;
    this.contentView = contentView;
    this.courseDrawView = courseDrawView;
    this.courseware = courseware;
    this.cwImageView = cwImageView;
    this.flTruntable = flTruntable;
    this.imgAnser = imgAnser;
    this.imgAnserMedal = imgAnserMedal;
    this.imgLaserPointer = imgLaserPointer;
    this.imgRushAnswerResultSuccessBg = imgRushAnswerResultSuccessBg;
    this.imgSign = imgSign;
    this.imgUnityAnserBg = imgUnityAnserBg;
    this.imgturntable = imgturntable;
    this.includeChatView = includeChatView;
    this.includeItemPageTool = includeItemPageTool;
    this.includeLayoutTileBar = includeLayoutTileBar;
    this.includeSkipContent = includeSkipContent;
    this.initBackIcon = initBackIcon;
    this.initBackText = initBackText;
    this.initLayout = initLayout;
    this.initLoading = initLoading;
    this.initProgress = initProgress;
    this.initProgressIcon = initProgressIcon;
    this.layoutAnserMedal = layoutAnserMedal;
    this.layoutLoading = layoutLoading;
    this.layoutMedal = layoutMedal;
    this.layoutMedalContainer = layoutMedalContainer;
    this.layoutPraiseBottom = layoutPraiseBottom;
    this.layoutRefreshZegoView = layoutRefreshZegoView;
    this.layoutRushAnswerContainer = layoutRushAnswerContainer;
    this.layoutRushAnswerResult = layoutRushAnswerResult;
    this.layoutStarBottom = layoutStarBottom;
    this.layoutStudent = layoutStudent;
    this.layoutStudentBox = layoutStudentBox;
    this.layoutTeacher = layoutTeacher;
    this.layoutUnityAnser = layoutUnityAnser;
    this.layoutUnityAnsered = layoutUnityAnsered;
    this.layoutVideoWall = layoutVideoWall;
    this.littleWhiteBoardDrawView = littleWhiteBoardDrawView;
    this.mediaSeekBar = mediaSeekBar;
    this.mediaToolsView = mediaToolsView;
    this.mediaView = mediaView;
    this.processList = processList;
    this.ribbonAnimationContainer = ribbonAnimationContainer;
    this.ribbonAnimationView = ribbonAnimationView;
    // Receives the root ConstraintLayout that bind took straight from its argument, the same
    // object stored in rootView_ above.
    this.rootView = rootView;
    this.rushAnswerView = rushAnswerView;
    this.rvVideo = rvVideo;
    this.shareView = shareView;
    this.signView = signView;
    this.skipButtonContainer = skipButtonContainer;
    this.swipeAnimationView = swipeAnimationView;
    this.timerContainer = timerContainer;
    this.timerView = timerView;
    this.titleBarGuide = titleBarGuide;
    this.titleBarGuideAnim = titleBarGuideAnim;
    this.titleBarMask = titleBarMask;
    this.titleBarToggle = titleBarToggle;
    this.tkView = tkView;
    this.tvAnserMedal = tvAnserMedal;
    this.tvBtnRefreshZegoView = tvBtnRefreshZegoView;
    this.tvCurrTime = tvCurrTime;
    this.tvEndTime = tvEndTime;
    this.tvNetInfo = tvNetInfo;
    this.tvPraiseBottom = tvPraiseBottom;
    this.tvRushAnswerResultNot = tvRushAnswerResultNot;
    this.tvRushAnswerResultSuccessDetail = tvRushAnswerResultSuccessDetail;
    this.tvRushAnswerSuccessTitle = tvRushAnswerSuccessTitle;
    this.tvStarBottom = tvStarBottom;
    this.tvStarUnityAnserNum = tvStarUnityAnserNum;
    this.tvUnityAnserResult = tvUnityAnserResult;
    this.tvUnityUnanserd = tvUnityUnanserd;
    this.videoContentView = videoContentView;
    this.videoWallImage = videoWallImage;
    this.videoWallTitle = videoWallTitle;
    this.whiteBoardVideo = whiteBoardVideo;
    this.zegoDocsView = zegoDocsView;
    // All fields are final and set only here, so the references never change after construction.
    // The views they point to stay mutable as usual.
    this.zegoView = zegoView;
  }

  /**
   * Satisfies ViewBinding, so generic code can reach the root without knowing this class.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view that bind received, which is also the object in the public rootView
    // field.
    return rootView_;
  }

  /**
   * Inflates without a parent, so the root gets no LayoutParams from a container. The caller must
   * add it to a view hierarchy, for example through setContentView.
   */
  @NonNull
  public static ActivityLiveroomBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the parent branch of the
    // three-argument overload never runs.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the root is added to it directly.
   */
  @NonNull
  public static ActivityLiveroomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater. With attachment requested, LayoutInflater returns the
    // parent instead of the inflated view, and bind needs the inflated layout root. The parent,
    // when given, still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_liveroom, parent, false);
    // Attaching by hand after inflation gives the same result as letting the inflater attach, but
    // keeps root pointing at the layout's own root.
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw NullPointerException before
      // any binding happens.
      parent.addView(root);
    }
    // Runs after any attachment. If bind then throws for a missing view, the root is already in
    // the parent.
    return bind(root);
  }

  /**
   * Accepts any already-inflated view. It succeeds only if that view is a ConstraintLayout and
   * every required id is found among its descendants, and it throws otherwise.
   */
  @NonNull
  public static ActivityLiveroomBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the code after the labeled
    // block uses it to name the missing view.
    int id;
    // A labeled block serves as a single failure exit: any break jumps past the return straight to
    // the throw below. Lookups run in the order shown, so if several views are missing, only the
    // first in that order is reported.
    missingId: {
      // Setting id before each lookup is what lets the error name the right view. A new lookup
      // that skips this step would report the previous id.
      id = R.id.animation_view;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // and returns null when nothing has the id. The generic return is inferred from the local
      // variable's type.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // For example, if animation_view exists but care_eye does not, id now holds R.id.care_eye,
      // the break below fires, and the exception names care_eye.
      id = R.id.care_eye;
      View careEye = ViewBindings.findChildViewById(rootView, id);
      if (careEye == null) {
        break missingId;
      }

      id = R.id.content_view;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.course_draw_view;
      DrawViewLayout courseDrawView = ViewBindings.findChildViewById(rootView, id);
      if (courseDrawView == null) {
        break missingId;
      }

      id = R.id.courseware;
      CoursewareView courseware = ViewBindings.findChildViewById(rootView, id);
      if (courseware == null) {
        break missingId;
      }

      id = R.id.cw_image_view;
      ImageView cwImageView = ViewBindings.findChildViewById(rootView, id);
      if (cwImageView == null) {
        break missingId;
      }

      id = R.id.fl_truntable;
      FrameLayout flTruntable = ViewBindings.findChildViewById(rootView, id);
      if (flTruntable == null) {
        break missingId;
      }

      id = R.id.img_anser;
      ImageView imgAnser = ViewBindings.findChildViewById(rootView, id);
      if (imgAnser == null) {
        break missingId;
      }

      id = R.id.img_anser_medal;
      ImageView imgAnserMedal = ViewBindings.findChildViewById(rootView, id);
      if (imgAnserMedal == null) {
        break missingId;
      }

      id = R.id.img_laser_pointer;
      ImageView imgLaserPointer = ViewBindings.findChildViewById(rootView, id);
      if (imgLaserPointer == null) {
        break missingId;
      }

      id = R.id.img_rush_answer_result_success_bg;
      ImageView imgRushAnswerResultSuccessBg = ViewBindings.findChildViewById(rootView, id);
      if (imgRushAnswerResultSuccessBg == null) {
        break missingId;
      }

      id = R.id.img_sign;
      ImageView imgSign = ViewBindings.findChildViewById(rootView, id);
      if (imgSign == null) {
        break missingId;
      }

      id = R.id.img_unity_anser_bg;
      ImageView imgUnityAnserBg = ViewBindings.findChildViewById(rootView, id);
      if (imgUnityAnserBg == null) {
        break missingId;
      }

      id = R.id.imgturntable;
      ImageView imgturntable = ViewBindings.findChildViewById(rootView, id);
      if (imgturntable == null) {
        break missingId;
      }

      // Each of the four includes is found as a plain View first, so the null check does not
      // depend on the included layout's root type.
      id = R.id.include_chat_view;
      View includeChatView = ViewBindings.findChildViewById(rootView, id);
      if (includeChatView == null) {
        break missingId;
      }
      // Wraps the included view in its own binding. Any exception thrown inside that nested bind
      // passes out of this method unchanged, before the remaining lookups run.
      LayoutChatViewBinding binding_includeChatView = LayoutChatViewBinding.bind(includeChatView);

      id = R.id.include_item_page_tool;
      View includeItemPageTool = ViewBindings.findChildViewById(rootView, id);
      if (includeItemPageTool == null) {
        break missingId;
      }
      // Same pattern for the page-tool include: find it as a View, then build its binding from it.
      ItemPageToolBinding binding_includeItemPageTool = ItemPageToolBinding.bind(includeItemPageTool);

      id = R.id.include_layout_tile_bar;
      View includeLayoutTileBar = ViewBindings.findChildViewById(rootView, id);
      if (includeLayoutTileBar == null) {
        break missingId;
      }
      // Binds the title-bar include. The local and field names keep the id's spelling, while the
      // binding class comes from the included layout.
      LayoutTitleBarBinding binding_includeLayoutTileBar = LayoutTitleBarBinding.bind(includeLayoutTileBar);

      id = R.id.include_skip_content;
      View includeSkipContent = ViewBindings.findChildViewById(rootView, id);
      if (includeSkipContent == null) {
        break missingId;
      }
      // Last of the four includes. After this, all nested bindings exist before any later lookup
      // can fail.
      LayoutSkipContentBinding binding_includeSkipContent = LayoutSkipContentBinding.bind(includeSkipContent);

      id = R.id.init_back_icon;
      ImageView initBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (initBackIcon == null) {
        break missingId;
      }

      id = R.id.init_back_text;
      TextView initBackText = ViewBindings.findChildViewById(rootView, id);
      if (initBackText == null) {
        break missingId;
      }

      id = R.id.init_layout;
      FrameLayout initLayout = ViewBindings.findChildViewById(rootView, id);
      if (initLayout == null) {
        break missingId;
      }

      id = R.id.init_loading;
      TextView initLoading = ViewBindings.findChildViewById(rootView, id);
      if (initLoading == null) {
        break missingId;
      }

      id = R.id.init_progress;
      ProgressBar initProgress = ViewBindings.findChildViewById(rootView, id);
      if (initProgress == null) {
        break missingId;
      }

      id = R.id.init_progress_icon;
      ImageView initProgressIcon = ViewBindings.findChildViewById(rootView, id);
      if (initProgressIcon == null) {
        break missingId;
      }

      id = R.id.layout_anser_medal;
      LinearLayout layoutAnserMedal = ViewBindings.findChildViewById(rootView, id);
      if (layoutAnserMedal == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      FrameLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layout_medal;
      LinearLayout layoutMedal = ViewBindings.findChildViewById(rootView, id);
      if (layoutMedal == null) {
        break missingId;
      }

      id = R.id.layout_medal_container;
      FrameLayout layoutMedalContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutMedalContainer == null) {
        break missingId;
      }

      id = R.id.layout_praise_bottom;
      LinearLayout layoutPraiseBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutPraiseBottom == null) {
        break missingId;
      }

      id = R.id.layout_refresh_zego_view;
      FrameLayout layoutRefreshZegoView = ViewBindings.findChildViewById(rootView, id);
      if (layoutRefreshZegoView == null) {
        break missingId;
      }

      id = R.id.layout_rush_answer_container;
      FrameLayout layoutRushAnswerContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutRushAnswerContainer == null) {
        break missingId;
      }

      id = R.id.layout_rush_answer_result;
      FrameLayout layoutRushAnswerResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutRushAnswerResult == null) {
        break missingId;
      }

      id = R.id.layout_star_bottom;
      LinearLayout layoutStarBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutStarBottom == null) {
        break missingId;
      }

      id = R.id.layout_student;
      FrameLayout layoutStudent = ViewBindings.findChildViewById(rootView, id);
      if (layoutStudent == null) {
        break missingId;
      }

      id = R.id.layout_student_box;
      FrameLayout layoutStudentBox = ViewBindings.findChildViewById(rootView, id);
      if (layoutStudentBox == null) {
        break missingId;
      }

      id = R.id.layout_teacher;
      FrameLayout layoutTeacher = ViewBindings.findChildViewById(rootView, id);
      if (layoutTeacher == null) {
        break missingId;
      }

      id = R.id.layout_unity_anser;
      FrameLayout layoutUnityAnser = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnityAnser == null) {
        break missingId;
      }

      id = R.id.layout_unity_ansered;
      LinearLayout layoutUnityAnsered = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnityAnsered == null) {
        break missingId;
      }

      id = R.id.layout_video_wall;
      FrameLayout layoutVideoWall = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoWall == null) {
        break missingId;
      }

      id = R.id.little_white_board_draw_view;
      DrawViewLayout littleWhiteBoardDrawView = ViewBindings.findChildViewById(rootView, id);
      if (littleWhiteBoardDrawView == null) {
        break missingId;
      }

      id = R.id.media_seek_bar;
      SeekBar mediaSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (mediaSeekBar == null) {
        break missingId;
      }

      id = R.id.media_tools_view;
      LinearLayout mediaToolsView = ViewBindings.findChildViewById(rootView, id);
      if (mediaToolsView == null) {
        break missingId;
      }

      id = R.id.media_view;
      FrameLayout mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.process_list;
      RecyclerView processList = ViewBindings.findChildViewById(rootView, id);
      if (processList == null) {
        break missingId;
      }

      id = R.id.ribbon_animation_container;
      FrameLayout ribbonAnimationContainer = ViewBindings.findChildViewById(rootView, id);
      if (ribbonAnimationContainer == null) {
        break missingId;
      }

      // The lookup just before the root is handled. The root cannot be found by findChildViewById,
      // so it gets no id assignment or null check.
      id = R.id.ribbon_animation_view;
      LottieAnimationView ribbonAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (ribbonAnimationView == null) {
        break missingId;
      }

      // The layout's root carries this id, so the root itself is the view.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      // Lookups resume with the id after the root's. From here on, id again tracks each child
      // lookup.
      id = R.id.rush_answer_view;
      RushAnswerView rushAnswerView = ViewBindings.findChildViewById(rootView, id);
      if (rushAnswerView == null) {
        break missingId;
      }

      id = R.id.rv_video;
      RecyclerView rvVideo = ViewBindings.findChildViewById(rootView, id);
      if (rvVideo == null) {
        break missingId;
      }

      id = R.id.share_view;
      FrameLayout shareView = ViewBindings.findChildViewById(rootView, id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.sign_view;
      SignMedalView signView = ViewBindings.findChildViewById(rootView, id);
      if (signView == null) {
        break missingId;
      }

      id = R.id.skip_button_container;
      FrameLayout skipButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (skipButtonContainer == null) {
        break missingId;
      }

      id = R.id.swipe_animation_view;
      LottieAnimationView swipeAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (swipeAnimationView == null) {
        break missingId;
      }

      id = R.id.timer_container;
      FrameLayout timerContainer = ViewBindings.findChildViewById(rootView, id);
      if (timerContainer == null) {
        break missingId;
      }

      // TimerView is looked up like any other view. Only its presence is checked, not its state.
      id = R.id.timer_view;
      TimerView timerView = ViewBindings.findChildViewById(rootView, id);
      if (timerView == null) {
        break missingId;
      }

      id = R.id.title_bar_guide;
      View titleBarGuide = ViewBindings.findChildViewById(rootView, id);
      if (titleBarGuide == null) {
        break missingId;
      }

      id = R.id.title_bar_guide_anim;
      ImageView titleBarGuideAnim = ViewBindings.findChildViewById(rootView, id);
      if (titleBarGuideAnim == null) {
        break missingId;
      }

      id = R.id.title_bar_mask;
      View titleBarMask = ViewBindings.findChildViewById(rootView, id);
      if (titleBarMask == null) {
        break missingId;
      }

      id = R.id.title_bar_toggle;
      ImageView titleBarToggle = ViewBindings.findChildViewById(rootView, id);
      if (titleBarToggle == null) {
        break missingId;
      }

      // The TkWebView lookup follows the same null check as the rest. This class starts no web
      // content.
      id = R.id.tk_view;
      TkWebView tkView = ViewBindings.findChildViewById(rootView, id);
      if (tkView == null) {
        break missingId;
      }

      id = R.id.tv_anser_medal;
      TextView tvAnserMedal = ViewBindings.findChildViewById(rootView, id);
      if (tvAnserMedal == null) {
        break missingId;
      }

      id = R.id.tv_btn_refresh_zego_view;
      TextView tvBtnRefreshZegoView = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRefreshZegoView == null) {
        break missingId;
      }

      id = R.id.tv_curr_time;
      TextView tvCurrTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrTime == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_net_info;
      TextView tvNetInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvNetInfo == null) {
        break missingId;
      }

      id = R.id.tv_praise_bottom;
      TextView tvPraiseBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvPraiseBottom == null) {
        break missingId;
      }

      id = R.id.tv_rush_answer_result_not;
      TextView tvRushAnswerResultNot = ViewBindings.findChildViewById(rootView, id);
      if (tvRushAnswerResultNot == null) {
        break missingId;
      }

      id = R.id.tv_rush_answer_result_success_detail;
      TextView tvRushAnswerResultSuccessDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvRushAnswerResultSuccessDetail == null) {
        break missingId;
      }

      id = R.id.tv_rush_answer_success_title;
      TextView tvRushAnswerSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRushAnswerSuccessTitle == null) {
        break missingId;
      }

      id = R.id.tv_star_bottom;
      TextView tvStarBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvStarBottom == null) {
        break missingId;
      }

      id = R.id.tv_star_unity_anser_num;
      TextView tvStarUnityAnserNum = ViewBindings.findChildViewById(rootView, id);
      if (tvStarUnityAnserNum == null) {
        break missingId;
      }

      id = R.id.tv_unity_anser_result;
      TextView tvUnityAnserResult = ViewBindings.findChildViewById(rootView, id);
      if (tvUnityAnserResult == null) {
        break missingId;
      }

      id = R.id.tv_unity_unanserd;
      TextView tvUnityUnanserd = ViewBindings.findChildViewById(rootView, id);
      if (tvUnityUnanserd == null) {
        break missingId;
      }

      id = R.id.video_content_view;
      LinearLayout videoContentView = ViewBindings.findChildViewById(rootView, id);
      if (videoContentView == null) {
        break missingId;
      }

      id = R.id.video_wall_image;
      ImageView videoWallImage = ViewBindings.findChildViewById(rootView, id);
      if (videoWallImage == null) {
        break missingId;
      }

      id = R.id.video_wall_title;
      TextView videoWallTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoWallTitle == null) {
        break missingId;
      }

      id = R.id.white_board_video;
      FrameLayout whiteBoardVideo = ViewBindings.findChildViewById(rootView, id);
      if (whiteBoardVideo == null) {
        break missingId;
      }

      id = R.id.zego_docs_view;
      ZegoDocsView zegoDocsView = ViewBindings.findChildViewById(rootView, id);
      if (zegoDocsView == null) {
        break missingId;
      }

      // The final lookup. Reaching the return below means every required child was found.
      id = R.id.zego_view;
      ConstraintLayout zegoView = ViewBindings.findChildViewById(rootView, id);
      if (zegoView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityLiveroomBinding((ConstraintLayout) rootView, animationView, careEye,
          contentView, courseDrawView, courseware, cwImageView, flTruntable, imgAnser,
          imgAnserMedal, imgLaserPointer, imgRushAnswerResultSuccessBg, imgSign, imgUnityAnserBg,
          imgturntable, binding_includeChatView, binding_includeItemPageTool,
          binding_includeLayoutTileBar, binding_includeSkipContent, initBackIcon, initBackText,
          initLayout, initLoading, initProgress, initProgressIcon, layoutAnserMedal, layoutLoading,
          layoutMedal, layoutMedalContainer, layoutPraiseBottom, layoutRefreshZegoView,
          layoutRushAnswerContainer, layoutRushAnswerResult, layoutStarBottom, layoutStudent,
          layoutStudentBox, layoutTeacher, layoutUnityAnser, layoutUnityAnsered, layoutVideoWall,
          littleWhiteBoardDrawView, mediaSeekBar, mediaToolsView, mediaView, processList,
          ribbonAnimationContainer, ribbonAnimationView, rootView_, rushAnswerView, rvVideo,
          shareView, signView, skipButtonContainer, swipeAnimationView, timerContainer, timerView,
          titleBarGuide, titleBarGuideAnim, titleBarMask, titleBarToggle, tkView, tvAnserMedal,
          tvBtnRefreshZegoView, tvCurrTime, tvEndTime, tvNetInfo, tvPraiseBottom,
          tvRushAnswerResultNot, tvRushAnswerResultSuccessDetail, tvRushAnswerSuccessTitle,
          tvStarBottom, tvStarUnityAnserNum, tvUnityAnserResult, tvUnityUnanserd, videoContentView,
          videoWallImage, videoWallTitle, whiteBoardVideo, zegoDocsView, zegoView);
    }
    // Reached only through a break, so id still holds the id of the first view that was not found.
    // getResourceName turns it into a readable name of the form package:id/entry, and it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException, not as a layout error. For example, a
    // missing care_eye gives a message ending in ":id/care_eye".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
