// Stand-in for the RongCloud chat library (io.rong): the list of conversations in RongIM's
// in-memory store, the latest first; each row shows the conversation's title (the last one it was
// opened with, else its target id) and its last message. A tap opens the conversation with
// RongIM.startConversation. Follows the store. Views are built in code.
package io.rong.imkit.fragment;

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

import java.util.ArrayList;

/**
 * The library's list rows also show portraits, unread counts and times; here a row is only the
 * title and the last message's text.
 */
public class ConversationListFragment extends Fragment {

    private ArrayAdapter<Conversation> adapter;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(RongIM.getInstance().getConversationList());
            }
        }
    };

    private static String title(Conversation c) {
        String title = c.getConversationTitle();
        return title != null && title.length() > 0 ? title : c.getTargetId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        adapter = new ArrayAdapter<Conversation>(inflater.getContext(), 0, new ArrayList<Conversation>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
                row.setPadding(pad, pad, pad, pad);
                Conversation c = getItem(position);
                row.setText(title(c) + "\n" + ConversationFragment.text(c.getLatestMessage()));
                return row;
            }
        };
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = adapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), title(c));
            }
        });
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(list);
        TextView empty = new TextView(inflater.getContext());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty);
        list.setEmptyView(empty);
        return root;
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
