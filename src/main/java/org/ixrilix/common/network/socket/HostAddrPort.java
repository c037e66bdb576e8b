/*
 * Immutable pair of a host address string and a port number, both fixed at construction.
 */
package org.ixrilix.common.network.socket;

/**
 * host address 와 port
 */
public class HostAddrPort {

    private final String hostAddress;
    private final int port;

    public HostAddrPort(String hostAddress, int port) {
        this.hostAddress = hostAddress;
        this.port = port;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }
}
