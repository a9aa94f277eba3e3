// Stand-in for the RongCloud chat library (io.rong): a conversation of RongIM's in-memory store,
// its messages in the order sent.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The library's Conversation is a summary with unread counts and no message list; this one keeps
 * every message of the conversation.
 */
public class Conversation {

    public enum ConversationType {
        /**
         * The library defines more types than these, such as public service ones.
         */
        PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM;

        /** The lower-case name used in conversation URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private String conversationTitle;
    private final List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The last title it was opened with, else null. */
    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    /** The live list; RongIM guards it. */
    public List<Message> getMessages() {
        return messages;
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
