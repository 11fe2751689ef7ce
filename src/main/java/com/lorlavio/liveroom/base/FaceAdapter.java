/*
 * Feeds GridView cells from a String array that the adapter holds. setDatas swaps the array and
 * notifies the grid, which then asks again for the count and the cells. getView reuses a recycled
 * TextView when the grid passes one in. Otherwise it builds and styles a new TextView first.
 */
package com.lorlavio.liveroom.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Emoji cells of the chat's emoji GridView: one emoji per cell, in the order of the array, so a
 * clicked position indexes the same array.
 */
public class FaceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty array, so getCount returns 0 and the grid shows no cells until setDatas
     * is called.
     */
    private String[] datas = new String[0];

    public FaceAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(String[] datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public String getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the recycled view being a TextView built by this method.
        TextView face = (TextView) convertView;
        if (face == null) {
            face = new TextView(context);
            // A fixed cell height of 36dp, converted to pixels for the current screen density.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                    context.getResources().getDisplayMetrics());
            face.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            face.setGravity(Gravity.CENTER);
            face.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        face.setText(datas[position]);
        return face;
    }
}
