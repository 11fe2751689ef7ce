/*
 * Toggles a view between filling its ConstraintLayout root and its usual layout. The first
 * full-window call saves a copy of the view's params, and setContentViewSizeNormal puts that copy
 * back and forgets it. Restoring when nothing was saved does nothing.
 */
package com.lorlavio.liveroom.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Full-window mode of the courseware area. The content view is a direct child of the root
 * ConstraintLayout; its own layout params are kept while it fills the root, and put back after.
 */
public class LConstraintSetUtils {

    /**
     * Weak keys, so a saved view that is otherwise dropped is not kept alive by this map.
     */
    private static final Map<View, ViewGroup.LayoutParams> NORMAL_PARAMS = new WeakHashMap<>();

    public static void setContentViewSizeAllWindows(View contentView, ConstraintLayout rootView) {
        // Only the first call saves, so repeated full-window calls still restore the params from
        // before the first one.
        if (!NORMAL_PARAMS.containsKey(contentView)) {
            NORMAL_PARAMS.put(contentView,
                    new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) contentView.getLayoutParams()));
        }
        int id = contentView.getId();
        ConstraintSet set = new ConstraintSet();
        set.clone(rootView);
        // Removes the view's old constraints so none of its normal placement remains; zero size
        // with all four edges on the parent makes it span the root.
        set.clear(id);
        set.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(id, ConstraintSet.MATCH_CONSTRAINT);
        set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(rootView);
    }

    public static void setContentViewSizeNormal(View contentView) {
        // Removing the entry lets the next full-window call save fresh params.
        ViewGroup.LayoutParams params = NORMAL_PARAMS.remove(contentView);
        if (params != null) {
            contentView.setLayoutParams(params);
        }
    }
}
