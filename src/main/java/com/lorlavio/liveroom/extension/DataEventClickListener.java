package com.lorlavio.liveroom.extension;

import android.view.View;

import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.R;

/**
 * A deduplicated click listener that also tracks the click: a view carrying an event name as its
 * tag under R.integer.data_event_click (e.g. "click_mirror") logs that event to DataTracker
 * before onValidClick runs. The int constructor sets the interval between accepted clicks, in
 * milliseconds (0 accepts every click).
 */
public abstract class DataEventClickListener extends DeduplicateClickListener {

    public DataEventClickListener() {
        super();
    }

    public DataEventClickListener(int intervalMs) {
        super(intervalMs);
    }

    @Override
    void onAcceptedClick(View v) {
        Object event = v.getTag(R.integer.data_event_click);
        if (event instanceof String) {
            DataTracker.log((String) event);
        }
        super.onAcceptedClick(v);
    }
}
