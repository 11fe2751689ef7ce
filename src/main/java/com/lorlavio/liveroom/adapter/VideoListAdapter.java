package com.lorlavio.liveroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.liveroom.activity.main.ThemeColorRes;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.view.VideoViewContext;

import java.util.Objects;

/**
 * The other students' video tiles in the classroom's video column. Each item is a user's
 * VideoViewContext; its own view is moved into a 4:3 box of the list. A user on stage keeps the
 * view on the whiteboard, and the box stays empty until the user comes down. Item ids are user
 * ids, so the list can use stable ids.
 */
public class VideoListAdapter extends ListAdapter<VideoViewContext, VideoListAdapter.ViewHolder> {

    private static final String DEFAULT_THEME = "-1";
    private static final String DEFAULT_BOX_COLOR = "#2D2861";

    private static final DiffUtil.ItemCallback<VideoViewContext> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<VideoViewContext>() {
                @Override
                public boolean areItemsTheSame(@NonNull VideoViewContext oldItem, @NonNull VideoViewContext newItem) {
                    return Objects.equals(oldItem.getUserId(), newItem.getUserId());
                }

                @Override
                public boolean areContentsTheSame(@NonNull VideoViewContext oldItem, @NonNull VideoViewContext newItem) {
                    // A tile updates its own view; the box only needs rebinding for another tile.
                    return oldItem == newItem;
                }
            };

    private String theme = DEFAULT_THEME;
    private ThemeColorRes themeColorRes;

    public VideoListAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getUserId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TileBox box = new TileBox(parent.getContext());
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(box);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoViewContext context = getItem(position);
        View tile = context.getView();
        FrameLayout box = holder.box;
        if (box.getChildCount() > 0 && box.getChildAt(0) != tile) {
            box.removeAllViews();
        }
        // On stage (platform state 1) the tile belongs to the whiteboard.
        if (context.getPlatformState() != 1 && tile.getParent() != box) {
            LViewUtils.removeViewParentViewGroup(tile);
            box.addView(tile, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        applyTheme(box);
    }

    /**
     * Rebinds the tile of this user, e.g. after its stars or medals changed.
     */
    public void updateItem(VideoViewContext context) {
        int index = getCurrentList().indexOf(context);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * The boxes take the video box colour of the theme: fixed for the built-in theme "-1", k_23
     * of the theme's colours otherwise.
     */
    public void changeTheme(String theme, ThemeColorRes themeColorRes) {
        this.theme = theme;
        this.themeColorRes = themeColorRes;
        notifyDataSetChanged();
    }

    private void applyTheme(FrameLayout box) {
        String color = DEFAULT_BOX_COLOR;
        if (!DEFAULT_THEME.equals(theme) && themeColorRes != null && themeColorRes.k_23 != null) {
            color = themeColorRes.k_23;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * box.getResources().getDisplayMetrics().density);
        background.setColor(Color.parseColor(color));
        box.setBackground(background);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout box;

        ViewHolder(FrameLayout box) {
            super(box);
            this.box = box;
        }
    }

    /**
     * A 4:3 box: as wide as a column of a vertical list or grid, as high as a horizontal strip.
     */
    private static final class TileBox extends FrameLayout {
        TileBox(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width;
            int height;
            if (isInHorizontalList()) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = height * 4 / 3;
            } else {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = width * 3 / 4;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        private boolean isInHorizontalList() {
            if (!(getParent() instanceof RecyclerView)) {
                return false;
            }
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) getParent()).getLayoutManager();
            return layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        }
    }
}
