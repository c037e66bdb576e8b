package org.ixrilix.open.api;

/**
 * Stand-in for the reply channel of an engine API call: it keeps the reply the message sends.
 */
public class ApiCommunication {

    private String reply = null;

    public void sendMessage(String message) {
        reply = message;
    }

    String getReply() {
        return reply;
    }
}
