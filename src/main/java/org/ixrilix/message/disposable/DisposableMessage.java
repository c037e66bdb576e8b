/*
 * Collects message strings for one analysis under a fixed id and marks its end once; the message
 * list is also the lock for adding, copying and the end flag.
 */
package org.ixrilix.message.disposable;

import java.util.ArrayList;
import java.util.List;

import org.ixrilix.common.callback.ObjectCallback;

/**
 * 한 번의 분석 결과를 모으는 메시지, 아이디로 조회한다
 */
public class DisposableMessage {

    private final String messageId;
    private final List<String> messageList = new ArrayList<>();
    private boolean isEnd = false;
    private ObjectCallback endCallback = null;

    DisposableMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void addMessage(String message) {
        synchronized (messageList) {
            messageList.add(message);
        }
    }

    public String[] getMessages() {
        synchronized (messageList) {
            // Returns a copy, so callers can walk it while messages are still added.
            return messageList.toArray(new String[0]);
        }
    }

    public void setEndCallback(ObjectCallback endCallback) {
        this.endCallback = endCallback;
    }

    /**
     * 종료 처리, 종료 callback 에 자신을 전달한다
     */
    public void end() {
        synchronized (messageList) {
            if (isEnd) {
                return;
            }
            isEnd = true;
        }
        // The callback runs outside the lock and only on the first end call, since any repeat
        // returns above.
        if (endCallback != null) {
            endCallback.callback(this);
        }
    }

    public boolean isEnd() {
        return isEnd;
    }
}
