package com.syrorex.tech.ftpconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTPConnectionManager, through the sun.net FtpClient of stubs/, against Apache FtpServer.
 */
public class FTPConnectionManagerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static FtpServer server;

    private static int port;

    private static File home;

    /**
     * JUnit builds a new test instance for each method, so each test gets its own manager.
     */
    private final FTPConnectionManager ftp = new FTPConnectionManager();

    @BeforeClass
    public static void start() throws Exception {
        home = tmp.newFolder("home");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, and the bound port is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("fsi");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets fsi store files and make directories; uploads need it.
        user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        Listener started = factory.getListener("default");
        // The port is read only after server.start, when the listener has bound its socket.
        port = started.getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private File local(String name, byte[] content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        // The round trip runs twice, once with multi-byte UTF-8 text and once with an empty file.
        // Each pass overwrites up.txt, down.txt and batch.txt, and both must come back byte for
        // byte.
        for (byte[] content : new byte[][] { "批量文件\n1,100.00\n".getBytes("UTF-8"), new byte[0] }) {
            File up = local("up.txt", content);
            File down = new File(tmp.getRoot(), "down.txt");
            assertTrue(ftp.uploadFile("127.0.0.1", port, "fsi", "secret", "/", up.getPath(), "batch.txt"));
            assertTrue(ftp.downFile("127.0.0.1", port, "fsi", "secret", "/", "batch.txt", down.getPath()));
            assertArrayEquals(content, Files.readAllBytes(down.toPath()));
        }
    }

    @Test
    public void wrongPasswordOrMissingFileFails() throws Exception {
        // A wrong password gives false, and so does downloading a name that the server lacks.
        assertFalse(ftp.uploadFile("127.0.0.1", port, "fsi", "wrong", "/", local("a.txt", new byte[1]).getPath(), "a.txt"));
        assertFalse(ftp.downFile("127.0.0.1", port, "fsi", "secret", "/", "missing.txt", new File(tmp.getRoot(), "m").getPath()));
    }

    @Test
    public void spdbUploadCreatesAMissingDirectory() throws Exception {
        byte[] content = "spdb".getBytes("UTF-8");
        // /spdb does not exist under home yet, so uploadSpdbFile has to create it before storing
        // s.txt there.
        assertTrue(ftp.uploadSpdbFile("127.0.0.1", port, "fsi", "secret", "/spdb", local("s.txt", content).getPath(), "s.txt"));
        assertArrayEquals(content, Files.readAllBytes(new File(home, "spdb/s.txt").toPath()));
        // a directory that can't be made (its parent is missing): nothing lands in the login directory
        assertFalse(ftp.uploadSpdbFile("127.0.0.1", port, "fsi", "secret", "/none/sub", local("n.txt", content).getPath(), "n.txt"));
        assertFalse(new File(home, "n.txt").exists());
    }
}
