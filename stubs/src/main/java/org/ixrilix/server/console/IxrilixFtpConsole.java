package org.ixrilix.server.console;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.ixrilix.ftp.listener.FtpCompleteListener;

/**
 * Stand-in for the engine's server-to-server FTP: every server is this machine, so the file is
 * copied to its save path, then the named listener class gets complete(message).
 */
public class IxrilixFtpConsole {

    public static void sendFile(String serverCode, String filePath, String savePath, String listenerClassName, String message, int bufferSize) {
        try {
            File saveFile = new File(savePath);
            saveFile.getParentFile().mkdirs();
            Files.copy(new File(filePath).toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ((FtpCompleteListener) Class.forName(listenerClassName).getDeclaredConstructor().newInstance()).complete(message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
