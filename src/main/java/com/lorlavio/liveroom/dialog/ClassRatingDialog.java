/*
 * Shows a non-cancelable rating dialog whose option cards are inflated from a list of
 * AppraiseOption, each with a GIF loaded through Glide and a label in the device language. Tapping
 * a card stores that option's score in selectedScore and repaints every card through the
 * OptionViewHolder list, so at most one card looks selected. The submit button reports that score
 * only once a card with a positive score has been chosen, and it leaves the dialog open, so the
 * caller decides when to call dismiss. The close icon dismisses first and then calls onSkip.
 */
package com.lorlavio.liveroom.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.AppraiseOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 下课体验评价 dialog。
 *
 * <ul>
 *   <li>根据传入的评分选项动态生成卡片，每张卡片带 gif 表情 + 标签</li>
 *   <li>单选：同一时刻只能选中一项，选中边框高亮 + 对勾角标</li>
 *   <li>底部"提交"按钮回调 {@link OnRatingSubmitListener#onSubmit(int)}；右上角 ✕ 回调 {@link OnRatingSubmitListener#onSkip()}</li>
 *   <li>不发起任何网络请求——结果通过回调交给调用方处理</li>
 * </ul>
 *
 * <p>使用示例：
 * <pre>
 * ClassRatingDialog dialog = new ClassRatingDialog(activity, options, new ClassRatingDialog.OnRatingSubmitListener() {
 *     &#64;Override
 *     public void onSubmit(int score) {
 *     }
 *     &#64;Override
 *     public void onSkip() {
 *     }
 * });
 * dialog.show();
 * </pre>
 */
public class ClassRatingDialog {

    /** 点击提交 / 关闭的回调。 */
    public interface OnRatingSubmitListener {
        /**
         * 用户点击了提交按钮。
         *
         * @param score 用户选中选项对应的 score 值
         */
        void onSubmit(int score);

        /** 用户点击右上角 X 关闭评分对话框。 */
        void onSkip();
    }

    private final Activity activity;
    private final AlertDialog dialog;
    private final List<AppraiseOption> options;
    private final OnRatingSubmitListener listener;
    /**
     * Read once in the constructor, so a locale change while this object lives does not relabel
     * the cards.
     */
    private final String languageCode;

    // 当前选中的 score，仅大于 0 时可提交
    private int selectedScore = 0;

    // 所有选项卡片视图引用，用于单选高亮切换
    private final List<OptionViewHolder> optionHolders = new ArrayList<>();

    /**
     * options is read here to build the cards and again by index on every tap, so it should not
     * change in between or a tap may report another option's score.
     */
    public ClassRatingDialog(
            Activity activity,
            List<AppraiseOption> options,
            OnRatingSubmitListener listener) {
        this.activity = activity;
        this.options = options;
        this.listener = listener;
        this.languageCode = getLanguageCode();

        // 构建 AlertDialog
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_class_rating, null);

        // setCancelable(false) means back presses and outside taps do not close the dialog; only
        // the close icon and dismiss() do.
        dialog = new AlertDialog.Builder(activity, R.style.Theme_PPLiveRoom_InitProcessDialog)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        // 透明背景
        if (dialog.getWindow() != null) {
            // Clears the window background so only what the layout itself draws is visible around
            // the content.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        initViews(dialogView);
    }

    /** 获取当前语言代码 */
    private String getLanguageCode() {
        // Returns only the language part, e.g. "zh" or "en", which getLabel uses to pick the
        // translation.
        return activity.getResources().getConfiguration().locale.getLanguage();
    }

    /** 初始化视图和事件监听 */
    private void initViews(View dialogView) {
        // 关闭按钮
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> {
            // Dismisses before calling onSkip, so the listener sees a closed dialog; with a null
            // listener the icon still closes it.
            dismiss();
            if (listener != null) {
                listener.onSkip();
            }
        });

        // 提交按钮
        TextView btnSubmit = dialogView.findViewById(R.id.btn_submit_rating);
        btnSubmit.setOnClickListener(v -> {
            // With no card chosen selectedScore stays 0 and the tap does nothing; an option whose
            // score is 0 or negative can never be submitted. The dialog is not dismissed here.
            if (selectedScore > 0 && listener != null) {
                listener.onSubmit(selectedScore);
            }
        });

        // 根据 options 动态构建选项卡片
        LinearLayout container = dialogView.findViewById(R.id.ll_options_container);
        buildOptions(container);
    }

    /**
     * 遍历 options 集合，通过 LayoutInflater 动态创建每个选项卡片视图，
     * 加载 GIF 表情图标和标签文字，并添加到 LinearLayout 容器中。
     *
     * @param container 选项卡片的容器
     */
    private void buildOptions(LinearLayout container) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Card order follows list order, and the loop index links each card, its holder in
        // optionHolders and its entry in options.
        for (int i = 0; i < options.size(); i++) {
            AppraiseOption option = options.get(i);

            // 1. 加载选项卡片布局
            View itemView = inflater.inflate(R.layout.item_rating_option, container, false);

            // 2. 获取子视图引用
            ImageView ivImage = itemView.findViewById(R.id.iv_option_image);
            TextView tvLabel = itemView.findViewById(R.id.tv_option_label);
            LinearLayout llCard = itemView.findViewById(R.id.ll_option_card);
            ImageView ivCheckBadge = itemView.findViewById(R.id.iv_check_badge);

            // 3. 设置标签文字（根据语言代码选择对应翻译）
            tvLabel.setText(option.getLabel(languageCode));

            // 4. 以 GIF 形式加载表情图标
            if (option.imageUrl != null && !option.imageUrl.isEmpty()) {
                // Cards without an image URL keep whatever the item layout shows in
                // iv_option_image.
                Glide.with(activity)
                        .asGif()
                        .load(option.imageUrl)
                        .into(ivImage);
            }

            // 5. 保存视图引用用于后续单选高亮切换
            OptionViewHolder holder = new OptionViewHolder(llCard, ivCheckBadge);
            optionHolders.add(holder);

            // 6. 绑定点击事件
            final int index = i;
            // Captures the index rather than the option, so selectOption reads the score from
            // options at tap time.
            itemView.setOnClickListener(v -> selectOption(index));

            // 7. 添加到容器
            container.addView(itemView);
        }
    }

    /**
     * 点击选项卡片时的回调，实现单选高亮逻辑：
     * 选中项高亮边框 + 显示对勾角标，同时取消其他项选中状态。
     *
     * @param index 被点击选项的索引
     */
    private void selectOption(int index) {
        // Example: with scores [1, 3, 5], tapping the third card sets selectedScore to 5; tapping
        // it again just repeats the same repaint.
        selectedScore = options.get(index).score;

        // 遍历所有卡片，更新选中状态
        for (int i = 0; i < optionHolders.size(); i++) {
            OptionViewHolder holder = optionHolders.get(i);
            // Every card is repainted, not just the old and new ones, so the previous selection
            // never has to be remembered.
            if (i == index) {
                // 选中项：高亮边框 + 显示对勾角标
                holder.card.setBackgroundResource(R.drawable.bg_rating_option_selected);
                holder.checkBadge.setVisibility(View.VISIBLE);
            } else {
                // 未选中项：普通边框 + 隐藏对勾角标
                holder.card.setBackgroundResource(R.drawable.bg_rating_option_normal);
                holder.checkBadge.setVisibility(View.GONE);
            }
        }
    }

    /** 显示对话框 */
    public void show() {
        // A second call while already showing returns early, so the width change runs once per
        // show.
        if (dialog == null || dialog.isShowing()) return;
        dialog.show();

        // 自适应宽度：wrap content
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Applied after dialog.show(), overriding the width the window had when shown, so the
            // dialog takes its layout's content width.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /** 关闭对话框 */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 判断对话框是否正在显示 */
    public boolean isShowing() {
        // Also false after dismiss, letting callers avoid showing the dialog twice.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 选项卡片视图持有者，保存选项卡片内各子视图的引用，
     * 用于选中状态的高亮切换。
     */
    private static class OptionViewHolder {
        /**
         * The view whose background switches between the selected and normal drawables.
         */
        final LinearLayout card;
        final ImageView checkBadge;

        OptionViewHolder(LinearLayout card, ImageView checkBadge) {
            this.card = card;
            this.checkBadge = checkBadge;
        }
    }
}
