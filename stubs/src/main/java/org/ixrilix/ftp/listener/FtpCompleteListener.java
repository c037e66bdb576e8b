package org.ixrilix.ftp.listener;

/**
 * Stand-in for the engine's FTP receive hook, called after a file arrives.
 */
public interface FtpCompleteListener {
    void complete(String message);
}
