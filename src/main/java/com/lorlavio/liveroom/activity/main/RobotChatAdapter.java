package com.lorlavio.liveroom.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlavio.liveroom.R;

import java.util.List;

/**
 * The robot's chat record in the AI-guided device check: one line of text per row. The list is
 * the caller's; after changing it, the caller calls notifyDataSetChanged.
 */
public class RobotChatAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> records;

    public RobotChatAdapter(Context context, List<String> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public String getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_robot_chat, parent, false);
        }
        TextView text = view.findViewById(R.id.robot_chat_text);
        text.setText(records.get(position));
        return view;
    }
}
