// Stand-in for the Jiguang IMUI chat library (cn.jiguang.imui): the chat list's adapter. Text
// messages are shown in the sender or receiver layout the app configures (HoldersConfig) by their
// type (IMessage.MessageType ordinal); those layouts hold views with the library's ids by name:
// aurora_tv_msgitem_message (the text), and optionally aurora_tv_msgitem_display_name (the
// sender's name) and aurora_iv_msgitem_avatar (the avatar, loaded through the ImageLoader).
// EVENT messages are centred system lines.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import java.util.ArrayList;
import java.util.List;

/**
 * IMUI's adapter also takes message-click, long-click and avatar-click listeners and has holders
 * for image, voice and video messages; this stub has none of them.
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {

    private static final int TYPE_EVENT = 0;
    private static final int TYPE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;

    private final String senderId;
    private final HoldersConfig holdersConfig;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private int displayNameEmsNumber;

    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holdersConfig = holders;
        this.imageLoader = imageLoader;
    }

    /**
     * Adds the message as the newest line; with scroll the list moves to it.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setDisplayNameEmsNumber(int displayNameEmsNumber) {
        this.displayNameEmsNumber = displayNameEmsNumber;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).getType();
        if (type == IMessage.MessageType.EVENT.ordinal()) {
            return TYPE_EVENT;
        }
        if (type == IMessage.MessageType.SEND_TEXT.ordinal()) {
            return TYPE_SEND;
        }
        return TYPE_RECEIVE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_EVENT) {
            TextView event = new TextView(context);
            event.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics());
            event.setPadding(padding, padding, padding, padding);
            event.setGravity(Gravity.CENTER);
            event.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            event.setTextColor(Color.LTGRAY);
            return new ViewHolder(event, event, null, null);
        }
        int layout = viewType == TYPE_SEND ? holdersConfig.senderLayout : holdersConfig.receiverLayout;
        View itemView = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(itemView,
                findByName(itemView, "aurora_tv_msgitem_message"),
                findByName(itemView, "aurora_tv_msgitem_display_name"),
                findByName(itemView, "aurora_iv_msgitem_avatar"));
    }

    /**
     * IMUI's holders also show the message's time and its sending state; this stub binds only the
     * text, sender name and avatar, and ignores getTimeString and getMessageStatus.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        if (holder.text != null) {
            holder.text.setText(message.getText());
        }
        IUser user = message.getFromUser();
        if (holder.displayName != null) {
            holder.displayName.setText(user != null ? user.getDisplayName() : null);
            if (displayNameEmsNumber > 0) {
                holder.displayName.setMaxEms(displayNameEmsNumber);
            }
        }
        if (holder.avatar != null && imageLoader != null && user != null) {
            imageLoader.loadAvatarImage(holder.avatar, user.getAvatarFilePath());
        }
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V findByName(View itemView, String idName) {
        Context context = itemView.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : (V) itemView.findViewById(id);
    }

    /**
     * The layouts of sent and received text lines.
     */
    public static class HoldersConfig {
        private int senderLayout;
        private int receiverLayout;

        public void setSenderLayout(int layoutRes) {
            this.senderLayout = layoutRes;
        }

        public void setReceiverLayout(int layoutRes) {
            this.receiverLayout = layoutRes;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView displayName;
        final ImageView avatar;

        ViewHolder(View itemView, TextView text, TextView displayName, ImageView avatar) {
            super(itemView);
            this.text = text;
            this.displayName = displayName;
            this.avatar = avatar;
        }
    }
}
