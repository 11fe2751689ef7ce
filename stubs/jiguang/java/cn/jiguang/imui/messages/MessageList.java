// Stand-in for the Jiguang IMUI chat library (cn.jiguang.imui): the chat list view. It is a
// RecyclerView that shows a MsgListAdapter newest-last: the adapter adds new messages at position
// 0 and the list lays itself out from the bottom, so position 0 is the line at the bottom.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.models.IMessage;

public class MessageList extends RecyclerView {

    private MsgListAdapter<?> msgListAdapter;
    private int displayNameEmsNumber;

    public MessageList(@NonNull Context context) {
        super(context);
    }

    public MessageList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends IMessage> void setAdapter(MsgListAdapter<MESSAGE> adapter) {
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        msgListAdapter = adapter;
        adapter.setDisplayNameEmsNumber(displayNameEmsNumber);
        super.setAdapter(adapter);
    }

    /**
     * Sender names are cut to this many ems (0: no limit).
     */
    public void setDisplayNameEmsNumber(int displayNameEmsNumber) {
        this.displayNameEmsNumber = displayNameEmsNumber;
        if (msgListAdapter != null) {
            msgListAdapter.setDisplayNameEmsNumber(displayNameEmsNumber);
        }
    }
}
