package cn.galvorix.model;

/**
 * The app's own row of a chat-record search: one conversation and how many of its messages
 * match. It is the library's result type, so the search screens can hand it on where that type
 * is expected.
 */
public class SearchConversationResult extends io.rong.imlib.model.SearchConversationResult {
}
