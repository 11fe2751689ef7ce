package com.lorlavio.liveroom.extension;

import android.widget.CompoundButton;

import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.R;

/**
 * A checked-change listener that tracks the change: a button carrying an event name as its tag
 * under R.integer.data_event_click logs that event to DataTracker. Subclasses call super first and
 * then react to the new state.
 */
public class DataEventCheckedListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object event = buttonView.getTag(R.integer.data_event_click);
        if (event instanceof String) {
            DataTracker.log((String) event);
        }
    }
}
