package org.ixrilix.open.api;

/**
 * Stand-in for the engine API message: a request is handed, in this process, to execute, and the
 * reply it sends comes back from receive.
 */
public abstract class ApiMessage {

    protected ApiCommunication communication;

    public abstract void execute(String message);

    protected void sendMessage(String message) {
        communication.sendMessage(message);
    }

    /**
     * @return the reply sent by execute
     */
    public String receive(String message) {
        communication = new ApiCommunication();
        execute(message);
        return communication.getReply();
    }
}
