package org.ixrilix.engine.console;

import org.ixrilix.common.config.Config;
import org.ixrilix.common.network.socket.HostAddrPort;

/**
 * Stand-in for the engine registry. Every engine of this stand-in runs on this machine with these
 * settings.
 */
public class EngineConsole {

    public static HostAddrPort getHostAddrPort(String engineCode) {
        return new HostAddrPort("127.0.0.1", Integer.parseInt(Config.getConfig("rest.api.port", "8080")));
    }

    public static String getConfig(String engineCode, String key) {
        return Config.getConfig(key);
    }
}
