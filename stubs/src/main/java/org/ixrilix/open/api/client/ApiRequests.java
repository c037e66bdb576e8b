package org.ixrilix.open.api.client;

import org.ixrilix.open.api.ApiMessage;

/**
 * Stand-in for the engine API client: every engine runs in this process, so the message goes to a
 * new instance of the named ApiMessage class here.
 */
public class ApiRequests {

    public static String sendToReceiveMessage(String hostAddress, int port, String packageName, String apiClassName, String message) {
        try {
            ApiMessage apiMessage = (ApiMessage) Class.forName(packageName + "." + apiClassName).getDeclaredConstructor().newInstance();
            return apiMessage.receive(message);
        } catch (ReflectiveOperationException e) {
            return "FAIL " + e;
        }
    }
}
