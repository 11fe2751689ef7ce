package com.lorlavio.liveroom.activity.main;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.http.bean.PPThemeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme tiles of the theme popup's GridView. A tile shows the theme's preview (k_35.png in its
 * folder under Constant.THEME_FILE_DEST; the built-in theme "-1" shows the classroom background)
 * and is framed when it is the theme in use. A tap hands the theme's resource id to the listener.
 */
public class ThemeGridViewAdapter extends BaseAdapter {

    public interface OnThemeItemClickListener {
        void onClickTheme(String theme);
    }

    private final Context context;
    private List<PPThemeResponse> themeList = new ArrayList<>();
    private OnThemeItemClickListener itemClickListener;
    /**
     * Theme in use once one has been applied; until then the list's useStatus tells.
     */
    private String selectedResourceId;

    public ThemeGridViewAdapter(Context context) {
        this.context = context;
    }

    public void setThemeList(List<PPThemeResponse> themeList) {
        this.themeList = themeList;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnThemeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedResourceId(String resourceId) {
        this.selectedResourceId = resourceId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themeList.size();
    }

    @Override
    public PPThemeResponse getItem(int position) {
        return themeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_theme_select, parent, false);
        }
        PPThemeResponse theme = getItem(position);
        ImageView preview = view.findViewById(R.id.iv_theme_preview);
        if ("-1".equals(theme.resourceId)) {
            preview.setImageResource(R.drawable.bg_classroom);
        } else {
            String previewPath = Constant.THEME_FILE_DEST + "/" + theme.resourceId + "/k_35.png";
            preview.setImageDrawable(new BitmapDrawable(context.getResources(), previewPath));
        }
        view.setActivated(isSelected(theme));
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onClickTheme(theme.resourceId);
            }
        });
        return view;
    }

    private boolean isSelected(PPThemeResponse theme) {
        if (selectedResourceId != null) {
            return selectedResourceId.equals(theme.resourceId);
        }
        return theme.useStatus == 1;
    }
}
