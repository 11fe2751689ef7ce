package com.lorlavio.liveroom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.databinding.LayoutChatViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The classroom's chat list shows sent and received lines. LiveRoomActivity's own path (its
 * initChatView, then the presenter's addMessage calling the view's addMessage) is only reachable
 * through the whole activity, so this sets the list up the same way: the chat panel of
 * activity_liveroom, an IMUI adapter with the screen's sender and receiver layouts, and messages
 * built as the presenter builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void showsSystemSentAndReceivedLinesNewestAtTheBottom() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_PPLiveRoom_Classroom);
        LayoutChatViewBinding chat = LayoutChatViewBinding.inflate(LayoutInflater.from(context));

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        holdersConfig.setSenderLayout(R.layout.item_msg_send_text);
        holdersConfig.setReceiverLayout(R.layout.item_msg_receive_txt);
        MsgListAdapter<IMessage> adapter = new MsgListAdapter<>("0", holdersConfig, new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
            }

            @Override
            public void loadImage(ImageView imageView, String string) {
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
            }
        });
        chat.msgList.setAdapter(adapter);
        chat.msgList.setDisplayNameEmsNumber(10);

        adapter.addToStart(new MyMessage("Chat is open", IMessage.MessageType.EVENT.ordinal(),
                new MyUser("system", "system"), IMessage.MessageStatus.SEND_SUCCEED), true);
        adapter.addToStart(new MyMessage("hello teacher", IMessage.MessageType.SEND_TEXT.ordinal(),
                new MyUser("me", "amy"), IMessage.MessageStatus.SEND_SUCCEED), true);
        adapter.addToStart(new MyMessage("hi amy", IMessage.MessageType.RECEIVE_TEXT.ordinal(),
                new MyUser("teacher", "teacher"), IMessage.MessageStatus.SEND_SUCCEED), true);

        View root = chat.getRoot();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);

        assertEquals(3, adapter.getItemCount());
        assertEquals(3, chat.msgList.getChildCount());

        View received = line(chat.msgList, 0);
        View sent = line(chat.msgList, 1);
        View system = line(chat.msgList, 2);
        assertEquals("hi amy", text(received, R.id.aurora_tv_msgitem_message));
        assertEquals("teacher", text(received, R.id.aurora_tv_msgitem_display_name));
        assertEquals("hello teacher", text(sent, R.id.aurora_tv_msgitem_message));
        assertEquals("me", text(sent, R.id.aurora_tv_msgitem_display_name));
        assertEquals("Chat is open", ((TextView) system).getText().toString());

        // The newest line is at the bottom, the first one at the top.
        assertTrue(received.getTop() > sent.getTop());
        assertTrue(sent.getTop() > system.getTop());
        // Sent lines sit at the end side, received ones at the start side.
        View sentText = sent.findViewById(R.id.aurora_tv_msgitem_message);
        View receivedText = received.findViewById(R.id.aurora_tv_msgitem_message);
        assertTrue(sentText.getLeft() > receivedText.getLeft());

        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    private static View line(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View line, int id) {
        return ((TextView) line.findViewById(id)).getText().toString();
    }
}
