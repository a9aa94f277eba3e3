// Stand-in for the RongCloud chat library (io.rong): one message kept in a conversation of
// RongIM's in-memory store.
package io.rong.imlib.model;

/**
 * The library's Message also carries the sender, times and direction; this keeps only id, type,
 * target and content.
 */
public class Message {

    private final int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageContent content;

    public Message(int messageId, Conversation.ConversationType conversationType, String targetId, MessageContent content) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    /** The content's kind, e.g. "RC:ImgTextMsg". */
    public String getObjectName() {
        return content.getObjectName();
    }
}
