package com.syrorex.tech.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileDownload and NetWorkUtil in an embedded Jetty.
 */
public class ServletJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Server jetty;

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        // No port is set, so the connector takes a free one. Its number is read after jetty.start.
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
                try {
                    FileDownload.getFile(req.getParameter("file"), resp);
                } catch (Exception e) {
                    // Any failure inside getFile, such as a missing file, becomes status 500.
                    resp.setStatus(500);
                }
            }
        }), "/download");
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                resp.getWriter().write(NetWorkUtil.getRemotServerIPByRequest(req));
            }
        }), "/ip");
        jetty.setHandler(context);
        jetty.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
    }

    private static HttpURLConnection get(String path, String... headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // Headers must come in name/value pairs: even indexes are names and odd indexes are
        // values.
        for (int i = 0; i < headers.length; i += 2) {
            conn.setRequestProperty(headers[i], headers[i + 1]);
        }
        return conn;
    }

    private static byte[] body(HttpURLConnection conn) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // InputStream.transferTo copies the whole stream; it needs Java 9 or later.
        conn.getInputStream().transferTo(out);
        return out.toByteArray();
    }

    @Test
    public void fileIsSentAsAttachment() throws Exception {
        byte[] content = "对账文件 20120106\n".getBytes("UTF-8");
        File file = new File(tmp.newFolder("下载"), "对账单.txt");
        Files.write(file.toPath(), content);
        // The path is encoded twice, first as GBK and then as UTF-8. Jetty decodes the outer UTF-8
        // layer of the query, so getFile receives GBK-escaped text and must still find the Chinese
        // folder and file.
        String param = URLEncoder.encode(URLEncoder.encode(file.getPath(), "GBK"), "UTF-8");
        HttpURLConnection conn = get("/download?file=" + param);
        assertArrayEquals(content, body(conn));
        // The attachment name is the file's last path part, URL-encoded as UTF-8.
        assertEquals("attachment;filename=" + URLEncoder.encode("对账单.txt", "UTF-8"), conn.getHeaderField("Content-disposition"));

        // a file over 2 GB (sparse) is sent whole
        File large = new File(tmp.getRoot(), "large.dat");
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            // (1L << 31) + 1 is 2,147,483,649 bytes, two more than Integer.MAX_VALUE. Setting the
            // length allocates no data.
            raf.setLength((1L << 31) + 1);
        }
        conn = get("/download?file=" + URLEncoder.encode(large.getPath(), "UTF-8"));
        assertEquals(200, conn.getResponseCode());
        // transferTo returns the number of bytes copied, which must equal the full file length.
        assertEquals(large.length(), conn.getInputStream().transferTo(OutputStream.nullOutputStream()));

        String missing = URLEncoder.encode(new File(tmp.getRoot(), "none.txt").getPath(), "UTF-8");
        assertEquals(500, get("/download?file=" + missing).getResponseCode());
    }

    @Test
    public void attachNameIsTheLastPathPart() throws Exception {
        // Surrounding spaces are trimmed, both '\' and '/' split the path, and null gives the
        // empty string.
        assertEquals("a.txt", FileDownload.getAttachName(" C:\\data\\a.txt "));
        assertEquals("b.txt", FileDownload.getAttachName("/data/x\\y/b.txt"));
        assertEquals("", FileDownload.getAttachName(null));
    }

    @Test
    public void clientAddressThroughProxyHeaders() throws Exception {
        // The first entry that is not "unknown" wins, so .7 is chosen over .8.
        assertEquals("198.51.100.7", new String(body(get("/ip", "x-forwarded-for", "unknown,198.51.100.7,198.51.100.8"))));
        // An x-forwarded-for holding only "unknown" falls through to Proxy-Client-IP.
        assertEquals("198.51.100.2", new String(body(get("/ip", "x-forwarded-for", "unknown", "Proxy-Client-IP", "198.51.100.2"))));
        // "Unknown" with a capital letter is also skipped, moving on to WL-Proxy-Client-IP.
        assertEquals("198.51.100.3", new String(body(get("/ip", "Proxy-Client-IP", "Unknown", "WL-Proxy-Client-IP", "198.51.100.3"))));
        assertEquals("127.0.0.1", new String(body(get("/ip", "WL-Proxy-Client-IP", "unknown"))));
    }
}
