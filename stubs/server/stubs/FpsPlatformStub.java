/*
 * Stand-in for the FPS platform, a server that can't be had here. HTTPS: the signed, encrypted
 * messages of DataGramUtil (form fields REQMSG and REQTYPE). Plain HTTP: the batch calls of
 * BatchFileProcessUtil. Keys: stubs/keys (<fsiNo>.cer for each institution, fps.p12 for the
 * platform). Starting records: stubs/data/platform.txt, lines "TX|fsiNo|yyyyMMddHHmmss|record" and
 * "SETTLE|fsiNo|yyyyMMdd|record".
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.FpsPlatformStub
 */
package stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.evvinia.fps.bean.FPS;
import com.evvinia.fps.bean.T_TxInfo;
import com.evvinia.fps.fsiapi.Constant;
import com.evvinia.fps.fsiapi.DataGramUtil;
import com.evvinia.fps.fsiapi.TxFileProcessUtil;
import com.sun.net.httpserver.HttpExchange;
import com.syrorex.tech.security.CertificateBuildUtils;
import com.syrorex.tech.xml.Init;
import com.syrorex.tech.xml.util.XMLUtil;

public class FpsPlatformStub extends StubServer {

    public static final int HTTP_PORT = 18080;

    public static final int HTTPS_PORT = 18443;

    private final PrivateKey fpsKey;

    private final X509Certificate fpsCert;

    private final List<String[]> records = new ArrayList<String[]>();

    /** Uploaded batch and batch-pay files by "fsiNo|batchType|fsiBatchNo" or "fsiNo|PAY|fsiBatchNo". */
    private final Map<String, String> files = new HashMap<String, String>();

    private final AtomicLong traceNo = new AtomicLong();

    public FpsPlatformStub(String keysDir, String dataFile) throws Exception {
        super(keysDir);
        Init.initAll();
        Object[] pfx = CertificateBuildUtils.readPfxFromFileWithDefauleProvider(keysDir + "/fps.p12", "123456");
        fpsCert = (X509Certificate) pfx[0];
        fpsKey = (PrivateKey) pfx[1];
        for (String line : Files.readAllLines(new File(dataFile).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|", 4));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        FpsPlatformStub stub = new FpsPlatformStub("stubs/keys", "stubs/data/platform.txt");
        stub.start(HTTP_PORT, HTTPS_PORT);
        System.out.println("FPS platform stand-in: http " + stub.getHttpPort() + ", https " + stub.getHttpsPort());
    }

    private X509Certificate fsiCert(String fsiNo) throws Exception {
        return CertificateBuildUtils.readCertFromFile(keysDir + "/" + fsiNo + ".cer");
    }

    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/fps/tx") || path.equals("/fps/cap")) {
            Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8), false);
            respond(exchange, 200, answerMessage(form.get(Constant.REQUEST_MESSAGE)));
            return;
        }
        Map<String, String> raw = parseForm(exchange.getRequestURI().getRawQuery(), true);
        Map<String, String> q = parseForm(exchange.getRequestURI().getRawQuery(), false);
        String fsiNo = q.get("fsiNo");
        String[] signed;
        if (path.equals("/fps/batchTxQuery")) {
            signed = new String[] { "fsiNo", "startTime", "endTime" };
        } else if (path.equals("/fps/settleFileDownload")) {
            signed = new String[] { "fsiNo", "settleDate" };
        } else if (path.equals("/fps/backBatchTxQueryByDate")) {
            signed = new String[] { "fsiNo", "settleTXDate" };
        } else if (path.equals("/fps/batchFileUpload")) {
            signed = new String[] { "fsiNo", "batchType", "totalCount", "totalAmount", "fsiBatchNo" };
        } else if (path.equals("/fps/batchFileDownload")) {
            signed = new String[] { "fsiNo", "batchType", "fsiBatchNo" };
        } else if (path.equals("/fps/batchPayFileDownload") || path.equals("/fps/batchPayFileUpload")) {
            signed = new String[] { "fsiNo", "fsiBatchNo" };
        } else {
            respond(exchange, 404, "no such service");
            return;
        }
        StringBuilder plain = new StringBuilder();
        for (String name : signed) {
            plain.append(q.get(name));
        }
        boolean verified;
        try {
            verified = DataGramUtil.verifySign(plain.toString(), fsiCert(fsiNo), raw.get("signedMsg"));
        } catch (Exception e) {
            verified = false;
        }
        if (!verified) {
            respond(exchange, 200, "0001|signature verification failed");
            return;
        }

        List<String> body = new ArrayList<String>();
        if (path.equals("/fps/batchTxQuery")) {
            for (String[] r : records) {
                if (r[0].equals("TX") && r[1].equals(fsiNo) && r[2].compareTo(q.get("startTime")) >= 0
                        && r[2].compareTo(q.get("endTime")) <= 0) {
                    body.add(r[3]);
                }
            }
        } else if (path.equals("/fps/settleFileDownload") || path.equals("/fps/backBatchTxQueryByDate")) {
            String kind = path.equals("/fps/settleFileDownload") ? "SETTLE" : "TX";
            String date = q.get(signed[1]);
            for (String[] r : records) {
                if (r[0].equals(kind) && r[1].equals(fsiNo) && r[2].startsWith(date)) {
                    body.add(r[3]);
                }
            }
        } else if (path.endsWith("Upload")) {
            respond(exchange, 200, receiveUpload(exchange, path, q));
            return;
        } else {
            String key = fsiNo + "|" + (path.equals("/fps/batchFileDownload") ? q.get("batchType") : "PAY") + "|"
                    + q.get("fsiBatchNo");
            if (!files.containsKey(key)) {
                respond(exchange, 200, "0002|no such batch");
                return;
            }
            for (String line : files.get(key).split("\r?\n")) {
                body.add(line + "|PROCESSED");
            }
        }
        String text = String.join("\n", body);
        respond(exchange, 200, "0000|" + DataGramUtil.signature(text, fpsKey) + "\n" + text);
    }

    /** Opens a request message as the platform does and answers it signed and encrypted. */
    private String answerMessage(String reqMsg) throws Exception {
        FPS fps;
        X509Certificate fsiCert;
        try {
            String plain = DataGramUtil.parseResponseMsg2PlainMsg(reqMsg, fpsKey);
            String fsiNo = XMLUtil.createDocument(plain).getElementsByTagName("FSINo").item(0).getTextContent();
            fsiCert = fsiCert(fsiNo);
            fps = (FPS) DataGramUtil.parseResponseMsg2Object(plain, fsiCert);
        } catch (Exception e) {
            return "ERROR|request rejected: " + e;
        }
        T_TxInfo info = fps.getRequestGroup().getRequest().getTxInfo();
        info.setFPSTxTraceNo("FPS" + System.currentTimeMillis() + traceNo.incrementAndGet());
        info.setFPSTxTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        info.setTxStatus("00");
        return DataGramUtil.createRequestCryptoMsg(fps, fpsKey, fpsCert, fsiCert);
    }

    /** Keeps an uploaded file and says what was received. */
    private String receiveUpload(HttpExchange exchange, String path, Map<String, String> q) throws Exception {
        String multipart = new String(readBody(exchange), StandardCharsets.ISO_8859_1);
        String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        String part = multipart.substring(multipart.indexOf(boundary) + boundary.length());
        part = part.substring(part.indexOf("\r\n\r\n") + 4, part.indexOf("\r\n" + boundary));
        String content = new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        String fsiNo = q.get("fsiNo");
        if (path.equals("/fps/batchFileUpload")) {
            files.put(fsiNo + "|" + q.get("batchType") + "|" + q.get("fsiBatchNo"), content);
            return "0000|batch " + q.get("fsiBatchNo") + " received: count " + q.get("totalCount") + ", amount "
                    + q.get("totalAmount") + ", " + content.split("\r?\n").length + " lines";
        }
        File crypto = File.createTempFile("batchpay", ".crypto");
        File plain = File.createTempFile("batchpay", ".txt");
        try {
            Files.write(crypto.toPath(), content.getBytes(StandardCharsets.UTF_8));
            if (TxFileProcessUtil.parseTxFile(crypto.getPath(), plain.getPath(), fpsKey, fsiCert(fsiNo)) != 0) {
                return "0001|batch pay file rejected";
            }
            String text = new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8);
            files.put(fsiNo + "|PAY|" + q.get("fsiBatchNo"), text);
            return "0000|batch pay " + q.get("fsiBatchNo") + " received: " + text.split("\r?\n").length + " lines";
        } finally {
            crypto.delete();
            plain.delete();
        }
    }
}
