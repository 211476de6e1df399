/*
 * Declares a public interface with no members; implementers need to define nothing.
 */
package app.conversation.list;

public interface ConversationItemListener {

}
