/*
 * Shows report options as a list of checkboxes and tracks which are ticked. Selections live in a
 * HashSet apart from the item list. Each bind restores a row's checked state from that set, and
 * each tap toggles the item's membership and tells the listener whether anything is selected.
 */
package com.lorlavio.liveroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.ReportOptionBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    private List<ReportOptionBean.Options> items = new ArrayList<>();
    private Set<ReportOptionBean.Options> selectedOptions = new HashSet<>();
    private OnSelectionChangeListener selectionChangeListener;

    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean hasSelection);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * Keeps the given list itself, not a copy, and leaves selectedOptions as it is, so earlier
     * picks still appear in getSelectedItems.
     */
    public void setItems(List<ReportOptionBean.Options> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<ReportOptionBean.Options> getSelectedItems() {
        // Returns a fresh list in HashSet iteration order, not the display order of items.
        return new ArrayList<>(selectedOptions);
    }

    public boolean hasSelection() {
        return !selectedOptions.isEmpty();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReportOptionBean.Options item = items.get(position);
        holder.checkBox.setText(item.name);
        // Checked state is restored on every bind because a holder is reused for other positions
        // and would otherwise show its old box.
        holder.checkBox.setChecked(selectedOptions.contains(item));
        
        // The listener is replaced on each bind so a reused holder toggles its current item, not
        // the one it showed before.
        holder.checkBox.setOnClickListener(v -> {
            if (selectedOptions.contains(item)) {
                selectedOptions.remove(item);
            } else {
                selectedOptions.add(item);
            }
            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionChanged(hasSelection());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
