// Stand-in for the RongCloud chat library (io.rong), written from the app's callers: the chat kit
// over an in-memory message store. connect and logout switch the connection; a message sent while
// connected lands in its conversation (made on first use) and the conversation views shown by
// ConversationListFragment and ConversationFragment follow it; startConversation opens the app's
// conversation screen with rong://<package>/conversation/<type>?targetId=<id>&title=<title>.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    /** What the conversation view hands over; true means the click was handled. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static volatile boolean connected;
    private static ConversationBehaviorListener behaviorListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private int lastMessageId;

    private RongIM() {
    }

    /** The store lives in memory and needs nothing from the context. */
    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Connects with the user's chat token (any non-empty token here); the callback may be null. */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        // Here onSuccess or onError runs before connect returns, whereas RongCloud checks the
        // token with its server and answers later.
        connected = token != null && token.length() > 0;
        if (callback != null) {
            if (connected) {
                callback.onSuccess(token);
            } else {
                callback.onError(RongIMClient.ErrorCode.UNKNOWN);
            }
        }
    }

    public void logout() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /**
     * Stores the message at the end of its conversation and reports its id, or NOT_CONNECTED
     * (nothing stored) before connect or after logout. The push texts are not used. The callback
     * may be null.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
        if (!connected) {
            if (callback != null) {
                callback.onError(-1, RongIMClient.ErrorCode.NOT_CONNECTED);
            }
            return null;
        }
        final Message message;
        synchronized (this) {
            message = new Message(++lastMessageId, type, targetId, content);
            conversation(type, targetId).getMessages().add(message);
        }
        if (callback != null) {
            callback.onSuccess(message.getMessageId());
        }
        changed();
        return message;
    }

    /** Opens the app's conversation screen for this conversation; the title is kept for the list. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        synchronized (this) {
            conversation(type, targetId).setConversationTitle(title);
        }
        String pkg = context.getPackageName();
        Uri uri = new Uri.Builder().scheme("rong").authority(pkg).appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(pkg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        changed();
    }

    /** Conversations that have messages, the latest message first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.getLatestMessage() != null) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId();
            }
        });
        return list;
    }

    /** A copy of the conversation's messages, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        return new ArrayList<>(conversation(type, targetId).getMessages());
    }

    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversation(type, targetId);
    }

    /** Run on the main thread after every change of the store. */
    public void addObserver(Runnable observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public void removeObserver(Runnable observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId) {
        String key = type.name() + ":" + targetId;
        Conversation c = conversations.get(key);
        if (c == null) {
            c = new Conversation(type, targetId);
            conversations.put(key, c);
        }
        return c;
    }

    private void changed() {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                List<Runnable> copy;
                synchronized (observers) {
                    copy = new ArrayList<>(observers);
                }
                for (Runnable r : copy) {
                    r.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            main.post(notify);
        }
    }
}
