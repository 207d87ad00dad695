// Stand-in for the RongCloud IM SDK: the client library. There is no cloud here: the connection is
// a flag (any non-empty token connects; the token's text is the user id it reports) and the
// conversations and their messages live in memory for the life of the app. On connecting, the
// command messages the server side holds for the user reach the receive listener (see deliverHeld).
package io.rong.imlib;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.CommandMessage;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static RongIMClient instance = new RongIMClient();

    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveListener;
    private String userId;
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private int lastMessageId;

    /** Starts the client for the app: no connection and an empty store, as in a new process. */
    public static void init(Context context) {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        instance.receiveListener = listener;
    }

    /**
     * Status changes and the callback all run on the caller's thread before connect returns, and
     * only the held commands arrive later on another thread; the SDK reaches its servers and
     * reports the outcome asynchronously.
     */
    public void connect(String token, ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        userId = token;
        changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) callback.onSuccess(userId);
        deliverHeld(token);
    }

    /**
     * Hands the receive listener, on a thread of its own, the command messages held for the user who
     * connected: system property rong.server names the backend stand-in, whose rong/cmd answers them
     * as [{fromuid, name, data}] for the user's token.
     */
    private void deliverHeld(final String token) {
        final String server = System.getProperty("rong.server");
        final OnReceiveMessageListener listener = receiveListener;
        if (server == null || listener == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Scanner in = new Scanner(new URL(server + "/rong/cmd?token=" + URLEncoder.encode(token, "UTF-8")).openStream(), "UTF-8")) {
                    JSONArray held = new JSONArray(in.useDelimiter("\\A").next());
                    for (int i = 0; i < held.length(); i++) {
                        JSONObject c = held.getJSONObject(i);
                        String from = c.optString("fromuid", "0");
                        listener.onReceived(new Message(Conversation.ConversationType.PRIVATE, from, from,
                                CommandMessage.obtain(c.optString("name"), c.optString("data"))), held.length() - 1 - i);
                    }
                } catch (Exception e) {
                    // nothing held, or no server to ask
                }
            }
        }).start();
    }

    public void disconnect() {
        userId = null;
        changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** The connected user's id, null while disconnected. */
    public String getCurrentUserId() {
        return userId;
    }

    private void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) connectionStatusListener.onChanged(status);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static <T> void answer(ResultCallback<T> callback, T value) {
        if (callback != null) callback.onSuccess(value);
    }

    /** Stores a message in its conversation: it gets the next id and, if not set, the current time. */
    private synchronized Message store(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            conversations.put(key, conversation);
        }
        conversation.setLatestMessage(message.getContent());
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        message.setMessageId(++lastMessageId);
        if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
        list.add(message);
        return message;
    }

    /** Sends a message: stored in its conversation, SENT while connected, FAILED otherwise. */
    public Message sendMessage(Message message) {
        store(message);
        message.setSentStatus(userId != null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        return message;
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 MessageContent content, ResultCallback<Message> callback) {
        Message message = new Message(type, targetId, senderUserId, content);
        message.setSentStatus(Message.SentStatus.SENT);
        store(message);
        answer(callback, message);
        return message;
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(key(type, targetId));
        }
        answer(callback, conversation);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        answer(callback, removed);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            String key = key(type, targetId);
            messages.remove(key);
            Conversation conversation = conversations.get(key);
            if (conversation != null) conversation.setLatestMessage(null);
        }
        answer(callback, true);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        synchronized (this) {
            String key = key(type, targetId);
            Conversation conversation = conversations.get(key);
            if (conversation == null) {
                conversation = new Conversation(type, targetId);
                conversations.put(key, conversation);
            }
            conversation.setTop(isTop);
        }
        answer(callback, true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (this) {
            status = notificationStatus.get(key(type, targetId));
        }
        answer(callback, status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            notificationStatus.put(key(type, targetId), status);
        }
        answer(callback, status);
    }

    /**
     * Up to count messages older than oldestMessageId (-1: from the newest), newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            List<Message> list = messages.get(key(type, targetId));
            for (int i = list == null ? -1 : list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = list.get(i);
                if (oldestMessageId == -1 || message.getMessageId() < oldestMessageId) result.add(message);
            }
        }
        answer(callback, result);
    }

    /**
     * Up to count messages of one conversation whose text contains keyword, sent before beginTime
     * (0: from the newest), newest first.
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime,
                               ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            List<Message> list = messages.get(key(type, targetId));
            for (int i = list == null ? -1 : list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message message = list.get(i);
                if ((beginTime == 0 || message.getSentTime() < beginTime) && matches(message, keyword)) result.add(message);
            }
        }
        answer(callback, result);
    }

    /** The conversations of the given types holding messages of the given kinds whose text contains keyword. */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        List<SearchConversationResult> result = new ArrayList<>();
        List<Conversation.ConversationType> typeList = Arrays.asList(types);
        List<String> nameList = Arrays.asList(objectNames);
        synchronized (this) {
            for (Map.Entry<String, Conversation> entry : conversations.entrySet()) {
                if (!typeList.contains(entry.getValue().getConversationType())) continue;
                List<Message> list = messages.get(entry.getKey());
                int matchCount = 0;
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (nameList.contains(list.get(i).getObjectName()) && matches(list.get(i), keyword)) matchCount++;
                }
                if (matchCount > 0) {
                    SearchConversationResult found = new SearchConversationResult();
                    found.setConversation(entry.getValue());
                    found.setMatchCount(matchCount);
                    result.add(found);
                }
            }
        }
        answer(callback, result);
    }

    private static boolean matches(Message message, String keyword) {
        MessageContent content = message.getContent();
        String text = null;
        if (content instanceof TextMessage) text = ((TextMessage) content).getContent();
        else if (content instanceof FileMessage) text = ((FileMessage) content).getName();
        return text != null && text.contains(keyword);
    }
}
