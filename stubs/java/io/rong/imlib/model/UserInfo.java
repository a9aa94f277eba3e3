// Stand-in for the RongCloud chat library (io.rong): a chat user, handed to the portrait
// callbacks of RongIM.ConversationBehaviorListener (the conversation view here shows no portraits).
package io.rong.imlib.model;

/**
 * Empty here, unlike the library's UserInfo, which holds a user id, name and portrait URI.
 */
public class UserInfo {
}
