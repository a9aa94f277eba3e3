// Stand-in for the RongCloud chat library (io.rong): the conversation view, named in the app's
// conversation layout. Shows the messages of the conversation in the hosting activity's intent
// URI (rong://<package>/conversation/<type>?targetId=<id>&title=<title>), oldest first, and
// follows the store. A tap or long tap on a message goes to RongIM's behaviour listener. Views
// are built in code.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Unlike the library's conversation view, which also has an input bar for composing and sending
 * and shows portraits, this only shows a read-only list of messages as plain text rows.
 */
public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<Message> adapter;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // The library loads history from the client's local store; this copies the whole
            // in-memory list from RongIM on every change.
            if (adapter != null && type != null) {
                adapter.clear();
                adapter.addAll(RongIM.getInstance().getMessages(type, targetId));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null && uri.getLastPathSegment() != null) {
            try {
                type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                type = null;
            }
            targetId = uri.getQueryParameter("targetId");
            String title = uri.getQueryParameter("title");
            if (type != null && title != null && title.length() > 0) {
                RongIM.getInstance().getConversation(type, targetId).setConversationTitle(title);
            }
        }
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        adapter = new ArrayAdapter<Message>(inflater.getContext(), 0, new ArrayList<Message>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                row.setPadding(pad, pad, pad, pad);
                row.setText(text(getItem(position)));
                return row;
            }
        };
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, adapter.getItem(position));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(list);
        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无消息");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty);
        list.setEmptyView(empty);
        return root;
    }

    /** The text a message shows: a card's title and text, or the text. */
    static String text(Message message) {
        if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage rich = (RichContentMessage) message.getContent();
            return rich.getTitle() + "\n" + rich.getContent();
        }
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        }
        return message.getObjectName();
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIM.getInstance().addObserver(refresh);
        refresh.run();
    }

    @Override
    public void onStop() {
        RongIM.getInstance().removeObserver(refresh);
        super.onStop();
    }
}
