/*
 * Turns each ProgressItem into a row of two TextViews inflated from item_init_progress. The DIFF
 * callback lets ListAdapter work out, on each submitted list, which rows were added, removed or
 * changed. It matches rows by step number and redraws a row only when a shown field differs.
 * ViewHolder looks the two TextViews up once, and onBindViewHolder fills them on every bind.
 */
package com.lorlavio.liveroom.activity.main.init;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.liveroom.R;

/**
 * The step list of the init screen: one row per ProgressItem, its name and a mark for its state
 * (waiting, done, failed with the error code). submitList(null) empties it.
 */
public class ProgressAdapter extends ListAdapter<ProgressItem, ProgressAdapter.ViewHolder> {

    private static final DiffUtil.ItemCallback<ProgressItem> DIFF = new DiffUtil.ItemCallback<ProgressItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ProgressItem oldItem, @NonNull ProgressItem newItem) {
            // The step number alone is the row's identity. A step that moves from waiting to done
            // is therefore treated as a changed row, not as one row removed and another inserted.
            return oldItem.getStep() == newItem.getStep();
        }

        @Override
        public boolean areContentsTheSame(@NonNull ProgressItem oldItem, @NonNull ProgressItem newItem) {
            // All three fields the row displays are compared, so any change to the name, state or
            // error code triggers a rebind of that row.
            return oldItem.getNameRes() == newItem.getNameRes()
                    && oldItem.getState() == newItem.getState()
                    && oldItem.getErrorCode() == newItem.getErrorCode();
        }
    };

    public ProgressAdapter() {
        super(DIFF);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_init_progress, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProgressItem item = getItem(position);
        holder.name.setText(item.getNameRes());
        // Each branch sets both the text and the colour, because a recycled holder still carries
        // the previous row's values. Any state other than DONE or FAILED, including STATE_WAITING,
        // falls to the default branch.
        switch (item.getState()) {
            case ProgressItem.STATE_DONE:
                holder.state.setText(R.string.init_progress_state_done);
                holder.state.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.init_progress_done));
                break;
            case ProgressItem.STATE_FAILED:
                // The error code is passed as the format argument of init_progress_state_failed,
                // so the code appears inside the localized text.
                holder.state.setText(holder.itemView.getContext().getString(R.string.init_progress_state_failed, item.getErrorCode()));
                holder.state.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.init_progress_failed));
                break;
            default:
                holder.state.setText(R.string.init_progress_state_waiting);
                holder.state.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.init_progress_waiting));
                break;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        /**
         * The views are found once here, so binding does no view lookups.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.init_progress_name);
            state = itemView.findViewById(R.id.init_progress_state);
        }
    }
}
