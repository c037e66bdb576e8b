package org.ixrilix.message.disposable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DisposableMessage 생성 및 조회
 */
public class DisposableMessageManager {

    /**
     * Holder class: the instance is built on the first getInstance() call, and class
     * initialization makes that thread-safe.
     */
    private static class Singleton {
        private static final DisposableMessageManager instance = new DisposableMessageManager();
    }

    public static DisposableMessageManager getInstance() {
        return Singleton.instance;
    }

    private final Map<String, DisposableMessage> messageMap = new ConcurrentHashMap<>();

    private DisposableMessageManager() {
    }

    public DisposableMessage newMessage() {
        // A random UUID keys the message, and it stays in the map until it is read after its end.
        DisposableMessage message = new DisposableMessage(UUID.randomUUID().toString());
        messageMap.put(message.getMessageId(), message);
        return message;
    }

    /**
     * <pre>
     * 지금까지의 메시지와 종료 여부
     * {"id": .., "end": true|false, "messages": [..]}
     * 종료된 메시지는 한 번 조회되면 삭제된다, 없는 아이디는 메시지 없이 종료로 응답한다.
     * </pre>
     * @param messageId 메시지 아이디
     * @return json text
     */
    public String getMessages(String messageId) {
        // The id can arrive as a plain request body, so surrounding whitespace is dropped; a null
        // id throws here.
        messageId = messageId.trim();
        DisposableMessage message = messageMap.get(messageId);

        JSONObject result = new JSONObject();
        result.put("id", messageId);
        JSONArray messages = new JSONArray();
        // An unknown or already removed id answers as ended, so pollers stop.
        boolean isEnd = true;
        if (message != null) {
            isEnd = message.isEnd();
            for (String value : message.getMessages()) {
                // Each stored message must be JSON object text, or this throws.
                messages.put(new JSONObject(value));
            }
            if (isEnd) {
                // The message is removed only on the read that saw it ended, so that read still
                // returns every message.
                messageMap.remove(messageId);
            }
        }
        result.put("end", isEnd);
        result.put("messages", messages);
        return result.toString();
    }
}
