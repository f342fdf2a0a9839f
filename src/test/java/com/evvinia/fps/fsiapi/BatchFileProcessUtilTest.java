/*
 * Tests the batch calls of BatchFileProcessUtil against the local platform, comparing exact
 * replies from the query, settlement-file, upload and download calls. Tests change settings by
 * appending properties through SystemConfig. Before each test, setUp calls Platform.start and
 * clears the static private key field.
 */
package com.evvinia.fps.fsiapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorex.tech.util.SystemConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The batch calls against the platform stand-in.
 */
public class BatchFileProcessUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Platform.start();
        // FSIPriKey is static, so without this reset a key loaded in an earlier test would still
        // be in place.
        BatchFileProcessUtil.FSIPriKey = null;
    }

    /**
     * Overrides one configuration key for the calls that follow.
     */
    private static void set(String key, String value) {
        Properties p = new Properties();
        p.setProperty(key, value);
        SystemConfig.appendConfig(p);
    }

    private static String text(byte[] bytes) throws Exception {
        return new String(bytes, "UTF-8");
    }

    private File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void queriesAndSettlementFile() throws Exception {
        // The query by time range and the query by day must return the same two lines, with no
        // status prefix under the configured return flag.
        assertEquals("B2012010601,01,3,300.00,SUCC\nB2012010602,02,2,150.50,FAIL", text(BatchFileProcessUtil
                .batchTxQuery(Platform.FSI_NO, "20120106000000", "20120106235959")));
        assertEquals("B2012010601,01,3,300.00,SUCC\nB2012010602,02,2,150.50,FAIL",
                text(BatchFileProcessUtil.backbatchTxQueryByDate(Platform.FSI_NO, "20120106")));
        // Only the start of the file and the beginning of its second line are checked.
        String settle = text(BatchFileProcessUtil.settleFileDwonload(Platform.FSI_NO, "20120106"));
        assertTrue(settle, settle.startsWith("FPS20120106000001,") && settle.contains("\nFPS20120106000002,"));
    }

    @Test
    public void rawReplyUnlessFlagIsTwo() throws Exception {
        set("fps.returnMsg.flag", "1");
        // Flag 1 returns the reply unprocessed: the status code, a bar, and then the data lines.
        String raw = text(BatchFileProcessUtil.batchTxQuery(Platform.FSI_NO, "20120107000000", "20120107235959"));
        assertTrue(raw, raw.startsWith("0000|") && raw.endsWith("\nB2012010701,01,1,99.99,SUCC"));
    }

    @Test
    public void batchFileUploadThenDownload() throws Exception {
        String path = file("batch.txt", "1,6222000000000001,100.00\n2,6222000000000002,50.00").getPath();
        // The two lines, 100.00 and 50.00, match the declared count 2 and the total 150.00 passed
        // to the upload.
        String answer = text(BatchFileProcessUtil.batchFileUpload(Platform.FSI_NO, "01", "2", "150.00", "B90", path));
        assertEquals("0000|batch B90 received: count 2, amount 150.00, 2 lines", answer);
        // The download returns each uploaded line, in order, with |PROCESSED appended.
        assertEquals("1,6222000000000001,100.00|PROCESSED\n2,6222000000000002,50.00|PROCESSED",
                text(BatchFileProcessUtil.batchFileDownload(Platform.FSI_NO, "01", "B90")));
    }

    @Test
    public void batchPayFileIsEncryptedUploadedAndDownloaded() throws Exception {
        String plain = file("pay.txt", "1,6222000000000003,10.00").getPath();
        // The upload writes the encrypted file to this path; the test then checks that it begins
        // with an FPSPackage element.
        String crypto = new File(tmp.getRoot(), "pay.crypto").getPath();
        assertEquals("0000|batch pay P1 received: 1 lines",
                text(BatchFileProcessUtil.batchPayFileUpload(Platform.FSI_NO, "P1", plain, crypto)));
        assertTrue(new String(Files.readAllBytes(new File(crypto).toPath()), "UTF-8").startsWith("<FPSPackage>"));
        assertEquals("1,6222000000000003,10.00|PROCESSED",
                text(BatchFileProcessUtil.batchPayFileDownload(Platform.FSI_NO, "P1")));
    }

    @Test
    public void replyFailingItsSignatureGivesFailureCode() throws Exception {
        set("fps.cert.server.filepath", "stubs/keys/" + Platform.FSI_NO_2 + ".cer");
        // With the second institution's certificate configured as the server certificate, the
        // reply fails verification and the result is 0001 followed by a bar and an empty body.
        assertEquals("0001|", text(BatchFileProcessUtil.batchTxQuery(Platform.FSI_NO, "20120106000000", "20120106235959")));
    }

    @Test
    public void non200KeepsTheDefaultCode() throws Exception {
        set("fps.settlefile.url", SystemConfig.getParam("fps.settlefile.url") + "/none");
        // Appending /none to the settlement URL yields a non-200 reply, and the method returns its
        // default code with no bar.
        assertEquals("0001", text(BatchFileProcessUtil.settleFileDwonload(Platform.FSI_NO, "20120106")));
    }

    @Test(expected = Exception.class)
    public void queryByDateThrowsWhenServerIsDown() throws Exception {
        set("fps.backbatchquerybydate.url", "http://127.0.0.1:1/fps/backBatchTxQueryByDate");
        BatchFileProcessUtil.backbatchTxQueryByDate(Platform.FSI_NO, "20120106");
    }

    @Test
    public void eachInstitutionSignsWithItsOwnKey() throws Exception {
        // The first call uses the first institution's key; the second institution's call must
        // still get its own data, so a key is not reused for another FSINo.
        BatchFileProcessUtil.batchTxQuery(Platform.FSI_NO, "20120106000000", "20120106235959");
        assertEquals("B2012010611,01,1,88.00,SUCC",
                text(BatchFileProcessUtil.batchTxQuery(Platform.FSI_NO_2, "20120106000000", "20120106235959")));
    }
}
