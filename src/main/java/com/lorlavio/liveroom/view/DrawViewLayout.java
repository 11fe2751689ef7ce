package com.lorlavio.liveroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.LocationUtils;
import com.lorlavio.liveroom.utils.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A whiteboard over the courseware: the page's strokes, an optional background image and video
 * shot below them, and a pen colour picker. The classroom has two: the course board and the
 * little whiteboard.
 *
 * Strokes travel and are kept as Annotations whose points are fractions of the board size (see
 * LocationUtils); the board draws them at its current size. The board shows one page at a time:
 * switchDrawViewData clears it and setAnnotations puts the cached strokes of the new page on it;
 * drawReceiveData adds a finished stroke and drawReceiveTempData shows one still being drawn
 * (same id) until its finished stroke arrives.
 *
 * Drawing by touch is open on the course board with board rights (grantBoard 1), on the little
 * whiteboard on the user's own board, and never with draw view type 6. A stroke is reported in
 * view pixels; the presenter converts it. While the finger moves the stroke so far goes out as a
 * realtime stroke (sendCMD18Message) at most every REALTIME_INTERVAL_MS; a stroke reaching
 * MAX_POINT_COUNT points is sent as finished (sendCMD8Message) and drawing goes on in a new stroke
 * from its last point; lifting the finger ends the stroke (onDrawViewTouchUp).
 */
public class DrawViewLayout extends ConstraintLayout {

    public interface DrawViewLayoutInterface {
        void sendCMD8Message(Annotations annotations);

        void sendCMD18Message(Annotations annotations);

        void onDrawViewTouchUp(Annotations annotations, boolean isLittleWhiteBoard);
    }

    /**
     * Draw view type of a board that only shows strokes.
     */
    public static final int DRAW_VIEW_TYPE_NONE = 6;

    static final int MAX_POINT_COUNT = 150;

    static final long REALTIME_INTERVAL_MS = 100;

    private static final String[] PEN_COLORS = {"#F44336", "#2196F3", "#4CAF50", "#212121"};

    private final ImageView drawViewBackGroundImg;
    private final ImageView videoShotView;
    private final BoardView boardView;
    private final LinearLayout colorPickView;
    private final TextView littleBoardNameView;
    private final TextView littleBoardTimeView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DrawViewLayoutInterface listener;

    /**
     * The page's finished strokes, points as fractions.
     */
    private final List<Annotations> strokes = new ArrayList<>();

    /**
     * Strokes others are drawing, by stroke id, points as fractions.
     */
    private final Map<String, Annotations> tempStrokes = new LinkedHashMap<>();

    /**
     * The stroke under the finger, points in pixels; null when not drawing.
     */
    private Annotations currentStroke;

    private long lastRealtimeTime;

    private String penColor = PEN_COLORS[0];

    private int drawViewType;

    private int grantBoard;

    private boolean isLittleWhiteBoard;

    /**
     * The user whose little whiteboard is shown, -1 for none.
     */
    private long littleBoardUserId = -1;

    private int littleBoardSeconds;

    private final Runnable littleBoardTick = new Runnable() {
        @Override
        public void run() {
            littleBoardSeconds--;
            if (littleBoardSeconds <= 0) {
                littleBoardTimeView.setVisibility(GONE);
                return;
            }
            littleBoardTimeView.setText(TimeUtils.getFormat(littleBoardSeconds));
            handler.postDelayed(this, 1000);
        }
    };

    public DrawViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public DrawViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        drawViewBackGroundImg = new ImageView(context);
        drawViewBackGroundImg.setId(View.generateViewId());
        drawViewBackGroundImg.setScaleType(ImageView.ScaleType.FIT_XY);
        drawViewBackGroundImg.setVisibility(GONE);
        addView(drawViewBackGroundImg, fillParent());

        videoShotView = new ImageView(context);
        videoShotView.setId(View.generateViewId());
        videoShotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoShotView.setVisibility(GONE);
        LayoutParams shotParams = fillParent();
        shotParams.matchConstraintDefaultWidth = LayoutParams.MATCH_CONSTRAINT_PERCENT;
        shotParams.matchConstraintDefaultHeight = LayoutParams.MATCH_CONSTRAINT_PERCENT;
        shotParams.matchConstraintPercentWidth = 0.6f;
        shotParams.matchConstraintPercentHeight = 0.6f;
        addView(videoShotView, shotParams);

        boardView = new BoardView(context);
        boardView.setId(View.generateViewId());
        addView(boardView, fillParent());

        littleBoardNameView = label(context);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topToTop = LayoutParams.PARENT_ID;
        nameParams.startToStart = LayoutParams.PARENT_ID;
        nameParams.topMargin = dp(8);
        nameParams.setMarginStart(dp(8));
        addView(littleBoardNameView, nameParams);

        littleBoardTimeView = label(context);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.topToTop = LayoutParams.PARENT_ID;
        timeParams.endToEnd = LayoutParams.PARENT_ID;
        timeParams.topMargin = dp(8);
        timeParams.setMarginEnd(dp(8));
        addView(littleBoardTimeView, timeParams);

        colorPickView = new LinearLayout(context);
        colorPickView.setId(View.generateViewId());
        colorPickView.setOrientation(LinearLayout.HORIZONTAL);
        colorPickView.setGravity(Gravity.CENTER_VERTICAL);
        colorPickView.setBackgroundResource(R.drawable.bg_draw_color_pick);
        colorPickView.setPadding(dp(4), dp(4), dp(4), dp(4));
        colorPickView.setVisibility(GONE);
        for (String color : PEN_COLORS) {
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setOnClickListener(v -> selectPenColor((String) v.getTag()));
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            swatchParams.setMargins(dp(4), 0, dp(4), 0);
            colorPickView.addView(swatch, swatchParams);
        }
        LayoutParams pickParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pickParams.bottomToBottom = LayoutParams.PARENT_ID;
        pickParams.startToStart = LayoutParams.PARENT_ID;
        pickParams.bottomMargin = dp(8);
        pickParams.setMarginStart(dp(8));
        addView(colorPickView, pickParams);
        selectPenColor(penColor);
    }

    public void setDrawViewLayoutListener(DrawViewLayoutInterface listener) {
        this.listener = listener;
    }

    public ImageView getDrawViewBackGroundImg() {
        return drawViewBackGroundImg;
    }

    public ImageView getVideoShotView() {
        return videoShotView;
    }

    /**
     * Shows or hides a part of the board by name: "colorPickView", "drawViewBackGroundImg" or
     * "videoShotView". Other names change nothing.
     */
    public void setViewVisible(String viewName, int visibility) {
        View view = null;
        if ("colorPickView".equals(viewName)) {
            view = colorPickView;
        } else if ("drawViewBackGroundImg".equals(viewName)) {
            view = drawViewBackGroundImg;
        } else if ("videoShotView".equals(viewName)) {
            view = videoShotView;
        }
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * DRAW_VIEW_TYPE_NONE (6) makes the board show strokes only; the other types draw with the
     * pen.
     */
    public void setDrawViewType(int drawViewType) {
        this.drawViewType = drawViewType;
        updateToolState();
    }

    /**
     * The user's board rights: grantBoard 1 lets them draw on the course board.
     */
    public void setWhiteboardToolState(VideoUser videoUser) {
        grantBoard = videoUser.getGrantBoard();
        updateToolState();
    }

    /**
     * Empties the board, as when the classroom starts over.
     */
    public void initData() {
        clearBoard();
        stopLittleBoardTime();
    }

    /**
     * Empties the board before another page's strokes are put on it. A stroke being drawn is
     * dropped: it belonged to the page that is gone.
     */
    public void switchDrawViewData() {
        clearBoard();
    }

    /**
     * The page's cached strokes (points as fractions). The list is copied; the caller's cache stays
     * its own.
     */
    public void setAnnotations(List<Annotations> annotations) {
        strokes.clear();
        strokes.addAll(annotations);
        boardView.invalidate();
    }

    /**
     * A finished stroke from another user, drawn by userName; it replaces that stroke's realtime
     * version.
     */
    public void drawReceiveData(Annotations annotations, String userName) {
        tempStrokes.remove(annotations.getId());
        strokes.add(annotations);
        boardView.invalidate();
    }

    /**
     * A stroke another user (userName) is still drawing; a newer version of the same stroke id
     * replaces the one shown.
     */
    public void drawReceiveTempData(Annotations annotations, String userName) {
        tempStrokes.put(annotations.getId(), annotations);
        boardView.invalidate();
    }

    /**
     * The board draws only strokes, so it has no text editor that the keyboard could cover.
     */
    public void setKeyBoardListener(int keyboardHeight) {
    }

    /**
     * The board draws only strokes, so no text editor is ever open to dismiss.
     */
    public void dismissEditDialog() {
    }

    // ------------------------------------------------------------------ little whiteboard

    /**
     * The little whiteboard's state: this board becomes the little whiteboard, on a white sheet.
     */
    public void switchLittleWhiteBoard(LittleBoardBean littleBoardBean) {
        becomeLittleWhiteBoard();
        updateToolState();
    }

    /**
     * Shows the board of that user (named from the list when they are in it). Only the own board
     * can be drawn on.
     */
    public void switchLittleWhiteBoardByCmd(long userId, List<LittleBoardBean.LittleBoardUsersBean> users) {
        becomeLittleWhiteBoard();
        littleBoardUserId = userId;
        currentStroke = null;
        tempStrokes.clear();
        String name = null;
        if (users != null) {
            for (LittleBoardBean.LittleBoardUsersBean user : users) {
                if (user.getUserId() == userId) {
                    name = user.getUserName();
                }
            }
        }
        littleBoardNameView.setText(name);
        littleBoardNameView.setVisibility(name == null || name.isEmpty() ? GONE : VISIBLE);
        updateToolState();
        boardView.invalidate();
    }

    /**
     * 1 opens the little whiteboard, 0 closes it: its strokes, owner and time are cleared.
     */
    public void setLittleWhiteBoardViewState(int state) {
        becomeLittleWhiteBoard();
        if (state == 0) {
            clearBoard();
            littleBoardUserId = -1;
            littleBoardNameView.setVisibility(GONE);
            stopLittleBoardTime();
        }
        updateToolState();
    }

    /**
     * With isStart, shows the little whiteboard's time counting down from that many seconds;
     * otherwise stops and hides it.
     */
    public void showLittleBoardTime(int seconds, boolean isStart) {
        becomeLittleWhiteBoard();
        stopLittleBoardTime();
        if (isStart && seconds > 0) {
            littleBoardSeconds = seconds;
            littleBoardTimeView.setText(TimeUtils.getFormat(seconds));
            littleBoardTimeView.setVisibility(VISIBLE);
            handler.postDelayed(littleBoardTick, 1000);
        }
    }

    public void onDestroy() {
        stopLittleBoardTime();
        listener = null;
        currentStroke = null;
    }

    // ------------------------------------------------------------------ internals

    private void becomeLittleWhiteBoard() {
        if (!isLittleWhiteBoard) {
            isLittleWhiteBoard = true;
            setBackgroundColor(Color.WHITE);
        }
    }

    private boolean canDraw() {
        if (drawViewType == DRAW_VIEW_TYPE_NONE) {
            return false;
        }
        if (isLittleWhiteBoard) {
            Long myUserId = LiveRoom.getInstance().getUserId();
            return myUserId != null && littleBoardUserId == myUserId;
        }
        return grantBoard == 1;
    }

    private void updateToolState() {
        colorPickView.setVisibility(canDraw() ? VISIBLE : GONE);
        if (!canDraw()) {
            currentStroke = null;
        }
    }

    private void clearBoard() {
        strokes.clear();
        tempStrokes.clear();
        currentStroke = null;
        boardView.invalidate();
    }

    private void stopLittleBoardTime() {
        handler.removeCallbacks(littleBoardTick);
        littleBoardTimeView.setVisibility(GONE);
    }

    private void selectPenColor(String color) {
        penColor = color;
        for (int i = 0; i < colorPickView.getChildCount(); i++) {
            View swatch = colorPickView.getChildAt(i);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor((String) swatch.getTag()));
            if (color.equals(swatch.getTag())) {
                dot.setStroke(dp(2), Color.WHITE);
            }
            swatch.setBackground(dot);
            swatch.setSelected(color.equals(swatch.getTag()));
        }
    }

    private void startStroke(float x, float y, long time) {
        currentStroke = new Annotations();
        currentStroke.setId(LiveRoomUtils.genUUID());
        currentStroke.setColor(penColor);
        currentStroke.setData(new ArrayList<>());
        lastRealtimeTime = time;
        addPoint(x, y);
    }

    /**
     * Adds a point. A stroke that already has MAX_POINT_COUNT points is finished and sent first,
     * and the point goes into a new stroke that starts where it ended.
     */
    private void addPoint(float x, float y) {
        List<Annotations.DataBean> data = currentStroke.getData();
        if (data.size() >= MAX_POINT_COUNT) {
            Annotations full = currentStroke;
            Annotations.DataBean last = data.get(data.size() - 1);
            keep(full);
            if (listener != null) {
                listener.sendCMD8Message(pixelCopy(full));
            }
            currentStroke = new Annotations();
            currentStroke.setId(LiveRoomUtils.genUUID());
            currentStroke.setColor(full.getColor());
            currentStroke.setData(new ArrayList<>());
            Annotations.DataBean start = new Annotations.DataBean();
            start.setX(last.getX());
            start.setY(last.getY());
            currentStroke.getData().add(start);
        }
        Annotations.DataBean point = new Annotations.DataBean();
        point.setX(String.valueOf(x));
        point.setY(String.valueOf(y));
        currentStroke.getData().add(point);
    }

    /**
     * Puts a finished own stroke on the board, its points turned into fractions.
     */
    private void keep(Annotations stroke) {
        Annotations shared = pixelCopy(stroke);
        LocationUtils.convertToPercent(shared, getWidth(), getHeight());
        strokes.add(shared);
    }

    /**
     * A copy with its own points, so whoever receives it may change them.
     */
    private static Annotations pixelCopy(Annotations stroke) {
        Annotations copy = new Annotations();
        copy.setId(stroke.getId());
        copy.setColor(stroke.getColor());
        List<Annotations.DataBean> points = new ArrayList<>();
        for (Annotations.DataBean point : stroke.getData()) {
            Annotations.DataBean p = new Annotations.DataBean();
            p.setX(point.getX());
            p.setY(point.getY());
            points.add(p);
        }
        copy.setData(points);
        return copy;
    }

    private LayoutParams fillParent() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        params.topToTop = LayoutParams.PARENT_ID;
        params.bottomToBottom = LayoutParams.PARENT_ID;
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        return params;
    }

    private TextView label(Context context) {
        TextView label = new TextView(context);
        label.setId(View.generateViewId());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(Color.WHITE);
        label.setBackgroundResource(R.drawable.bg_draw_color_pick);
        label.setPadding(dp(8), dp(2), dp(8), dp(2));
        label.setVisibility(GONE);
        return label;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The drawing surface: draws the strokes and turns touches into strokes.
     */
    private class BoardView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BoardView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(dp(3));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Annotations stroke : strokes) {
                drawStroke(canvas, stroke, getWidth(), getHeight());
            }
            for (Annotations stroke : tempStrokes.values()) {
                drawStroke(canvas, stroke, getWidth(), getHeight());
            }
            if (currentStroke != null) {
                drawStroke(canvas, currentStroke, 1, 1);
            }
        }

        /**
         * Draws the stroke with its points multiplied by scaleX/scaleY (the board size for
         * fractions, 1 for pixels). Points that are not numbers are left out.
         */
        private void drawStroke(Canvas canvas, Annotations stroke, float scaleX, float scaleY) {
            if (stroke == null || stroke.getData() == null) {
                return;
            }
            Path path = new Path();
            boolean first = true;
            for (Annotations.DataBean point : stroke.getData()) {
                float x;
                float y;
                try {
                    x = Float.parseFloat(point.getX()) * scaleX;
                    y = Float.parseFloat(point.getY()) * scaleY;
                } catch (NullPointerException | NumberFormatException e) {
                    continue;
                }
                if (first) {
                    path.moveTo(x, y);
                    // A single point is drawn as a dot.
                    path.lineTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            if (first) {
                return;
            }
            int color = Color.parseColor(PEN_COLORS[0]);
            if (stroke.getColor() != null) {
                try {
                    color = Color.parseColor(stroke.getColor());
                } catch (IllegalArgumentException ignored) {
                    // an unknown colour keeps the default pen colour
                }
            }
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!canDraw()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event.getX(), event.getY(), event.getEventTime());
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (currentStroke == null) {
                        return true;
                    }
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addPoint(event.getX(), event.getY());
                    if (event.getEventTime() - lastRealtimeTime >= REALTIME_INTERVAL_MS) {
                        lastRealtimeTime = event.getEventTime();
                        if (listener != null) {
                            listener.sendCMD18Message(pixelCopy(currentStroke));
                        }
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (currentStroke == null) {
                        return true;
                    }
                    addPoint(event.getX(), event.getY());
                    Annotations finished = currentStroke;
                    currentStroke = null;
                    keep(finished);
                    if (listener != null) {
                        listener.onDrawViewTouchUp(pixelCopy(finished), isLittleWhiteBoard);
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // No touch-up comes; what was drawn is sent as a finished stroke.
                    if (currentStroke != null) {
                        Annotations cancelled = currentStroke;
                        currentStroke = null;
                        keep(cancelled);
                        if (listener != null) {
                            listener.sendCMD8Message(pixelCopy(cancelled));
                        }
                        invalidate();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
