/*
 * Declares an empty public interface, usable only as a type for references and implementers.
 */
package app.conversation.list;

public interface ConversationSource {


}
