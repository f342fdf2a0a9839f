/*
 * Stand-in for the JDK 6 class sun.net.TelnetOutputStream, which JDK 7 removed: the stream of an
 * FTP data connection handed out by the sun.net.ftp.FtpClient stand-in. Patched into java.base
 * (see README), so it uses java.base alone.
 */
package sun.net;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public class TelnetOutputStream extends BufferedOutputStream {

    public TelnetOutputStream(OutputStream fd, boolean binary) {
        super(fd);
    }
}
