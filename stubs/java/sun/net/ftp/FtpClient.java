/*
 * Stand-in for the JDK 6 FTP client sun.net.ftp.FtpClient, which JDK 7 replaced by an abstract
 * class with another API. It speaks FTP over java.net sockets, data connections in passive mode,
 * with the members FTPConnectionManager calls. Patched into java.base (see README), so it uses
 * java.base alone.
 */
package sun.net.ftp;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;

public class FtpClient {

    private Socket server;

    private BufferedReader serverInput;

    private OutputStream serverOutput;

    private String lastReply;

    public FtpClient() {
    }

    public void openServer(String host, int port) throws IOException {
        server = new Socket(host, port);
        serverInput = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        serverOutput = server.getOutputStream();
        expect(readServerResponse(), 2, "connect");
    }

    public void login(String user, String password) throws IOException {
        int code = issueCommand("USER " + user);
        if (code / 100 == 3) {
            code = issueCommand("PASS " + password);
        }
        expect(code, 2, "login");
    }

    public void binary() throws IOException {
        expect(issueCommand("TYPE I"), 2, "TYPE I");
    }

    public void cd(String path) throws IOException {
        expect(issueCommand("CWD " + path), 2, "CWD " + path);
    }

    public TelnetOutputStream put(String name) throws IOException {
        final Socket data = openData("STOR " + name);
        return new TelnetOutputStream(data.getOutputStream(), true) {
            private boolean closed;

            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                super.close();
                data.close();
                expect(readServerResponse(), 2, "STOR");
            }
        };
    }

    public TelnetInputStream get(String name) throws IOException {
        final Socket data = openData("RETR " + name);
        return new TelnetInputStream(data.getInputStream(), true) {
            private boolean closed;

            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                super.close();
                data.close();
                expect(readServerResponse(), 2, "RETR");
            }
        };
    }

    /** Sends a raw command; the caller ends it with CRLF. */
    public void sendServer(String cmd) {
        try {
            serverOutput.write(cmd.getBytes(StandardCharsets.UTF_8));
            serverOutput.flush();
        } catch (IOException e) {
            lastReply = e.toString();
        }
    }

    /** Reads one reply, all its lines, and returns its code. */
    public int readServerResponse() throws IOException {
        String line = serverInput.readLine();
        if (line == null || line.length() < 3) {
            throw new IOException("FTP server closed the connection");
        }
        StringBuilder reply = new StringBuilder(line);
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            do {
                line = serverInput.readLine();
                if (line == null) {
                    throw new IOException("FTP server closed the connection");
                }
                reply.append('\n').append(line);
            } while (!line.startsWith(end));
        }
        lastReply = reply.toString();
        return Integer.parseInt(lastReply.substring(0, 3));
    }

    public void closeServer() throws IOException {
        if (server == null) {
            return;
        }
        try {
            issueCommand("QUIT");
        } finally {
            server.close();
            server = null;
        }
    }

    private int issueCommand(String cmd) throws IOException {
        sendServer(cmd + "\r\n");
        return readServerResponse();
    }

    private void expect(int code, int kind, String what) throws IOException {
        if (code / 100 != kind) {
            throw new IOException(what + " failed: " + lastReply);
        }
    }

    /** Opens a passive data connection and issues the transfer command on it. */
    private Socket openData(String cmd) throws IOException {
        // Only passive mode is used: a refused PASV throws, whereas the JDK 6 client fell back to
        // an active PORT connection.
        expect(issueCommand("PASV"), 2, "PASV");
        String[] parts = lastReply.substring(lastReply.indexOf('(') + 1, lastReply.indexOf(')')).split(",");
        String host = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
        int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
        Socket data = new Socket(host, port);
        int code = issueCommand(cmd);
        if (code / 100 != 1 && code / 100 != 2) {
            data.close();
            throw new FileNotFoundException(cmd + " failed: " + lastReply);
        }
        return data;
    }
}
