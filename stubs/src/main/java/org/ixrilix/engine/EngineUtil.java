package org.ixrilix.engine;

import org.ixrilix.meta.MetaDataSync;

/**
 * Stand-in for the engine's inter-engine helpers. Every engine of this stand-in runs on this
 * machine, so each code is answered with this machine.
 */
public class EngineUtil {

    public static String getServerCode(String engineCode) {
        return IxrilixEngine.getInstance().getServerCode();
    }

    public static boolean ping(String engineCode) {
        return true;
    }

    /**
     * @param messageCode META0001 runs a meta update
     */
    public static void sendToReceiveMessage(String engineCode, String messageCode) {
        if (!"META0001".equals(messageCode)) {
            throw new IllegalArgumentException("unknown message code: " + messageCode);
        }
        MetaDataSync.metaUpdate();
    }
}
