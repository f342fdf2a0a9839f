/*
 * Exercises the util classes by round-tripping data and checking exact outputs, including the
 * empty, null, truncated and malformed cases. SystemConfig and java.util.logging loggers hold
 * process-wide state. So systemConfig leaves its last configuration loaded, and printBeanInfo has
 * to detach its capturing handler in a finally block. The TemporaryFolder rule gives each test its
 * own directory for the files it writes.
 */
package com.syrorex.tech.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvinia.fps.bean.T_TxInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so systemConfig and
     * makeFile never see each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The timeout turns a hang inside inflate into a test failure instead of a stalled build.
     */
    @Test(timeout = 10000)
    public void compressRoundTrip() {
        // The Chinese characters check that multi-byte UTF-8 text survives the deflate and Base64
        // round trip unchanged.
        String text = "<FPS>批量 batch batch batch</FPS>";
        assertEquals(text, Compress.base64DecodeAndInflate(Compress.deflateAndBase64Encode(text)));
        // Empty input is expected to give an empty string, not the Base64 form of an empty deflate
        // stream.
        assertEquals("", Compress.deflateAndBase64Encode(""));
        // truncated data fails instead of looping
        byte[] whole = Compress.deflate(text);
        // Cutting the deflated bytes in half (integer division, so 37 bytes would become 18) must
        // make inflate return null.
        assertNull(Compress.inflate(Arrays.copyOf(whole, whole.length / 2)));
    }

    @Test
    public void base64AndSplit() {
        assertEquals("AAECAw==", Base64.encode(new byte[] { 0, 1, 2, 3 }));
        // The CRLF inside the input is skipped, so line-wrapped Base64 decodes to the same four
        // bytes.
        assertArrayEquals(new byte[] { 0, 1, 2, 3 }, Base64.decode("AAEC\r\nAw=="));
        // The separator is taken literally and empty fields are kept, including the trailing one,
        // so "0000|a+b||c|" gives five fields with the plus sign untouched.
        assertArrayEquals(new String[] { "0000", "a+b", "", "c", "" }, StringUtil.split("0000|a+b||c|", "|"));
        assertArrayEquals(new String[] { "x" }, StringUtil.split("x", ","));
        // Null input gives null, not an empty array or an exception.
        assertNull(StringUtil.split(null, ","));
    }

    @Test
    public void xmlRecordsIncludeTheLastPair() {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("Req");
        // The return value counts all four name/value pairs walked from index 0, yet only two
        // elements are added, because the empty value of B and the null value of C produce no
        // element.
        assertEquals(4, XmlParse.createRecord(new String[] { "A", "B", "C", "D" }, 0, new String[] { "1", "", null, "4" }, root));
        assertEquals("<Req><A>1</A><D>4</D></Req>", XmlParse.getDomXml(root));
        // Serialising the Document adds the XML declaration and a newline before the root, and
        // trim drops any trailing whitespace.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Req><A>1</A><D>4</D></Req>", XmlParse.getDomXml(doc).trim());
    }

    @Test
    public void amountsInCents() {
        // Amounts become cents. "0.29" gives 29, "12.345" gives 1234 (the third decimal is
        // dropped, not rounded up to 1235) and "-1.5" gives -150.
        StringToLong s = new StringToLong();
        assertEquals(Long.valueOf(29), s.strToLong("0.29"));
        assertEquals(Long.valueOf(1234), s.strToLong("12.345"));
        assertEquals(Long.valueOf(-150), s.strToLong("-1.5"));
        assertEquals(Integer.valueOf(29), s.strToInteger("0.29"));
        try {
            // A comma used as the decimal separator is rejected with NumberFormatException.
            s.strToLong("12,00");
            fail("parsed");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void localeNames() {
        // The directory form is language_country followed by the separator, while the suffix form
        // puts the separator first and, for Locale.US, leaves the country out.
        assertEquals("zh_CN/", LocaleUtil.getLocaleDirectoryName(Locale.CHINA, "/"));
        assertEquals("_en", LocaleUtil.getLocaleFileNameSuffix("_", Locale.US));
        // A locale with an empty language yields an empty string, with no separator at all.
        assertEquals("", LocaleUtil.getLocaleDirectoryName(new Locale(""), "/"));
        assertEquals(Locale.CHINA, LocaleUtil.parseLocale("zh_CN"));
        assertNull(LocaleUtil.parseLocale(null));
    }

    @Test
    public void systemConfig() throws Exception {
        SystemConfig.initConfig("classpath:systemconfig.properties");
        assertEquals("2", SystemConfig.getParam("fps.returnMsg.flag"));
        File file = tmp.newFile("app.properties");
        Files.write(file.toPath(), "a=1\nb=2\n".getBytes("UTF-8"));
        System.setProperty("fps.test.dir", tmp.getRoot().getPath());
        // The ${fps.test.dir} placeholder is resolved from the system property set on the line
        // above, so that property must be set before this call.
        SystemConfig.initConfig("file:${fps.test.dir}/app.properties");
        Properties more = new Properties();
        more.setProperty("a", " ");
        more.setProperty("b", "3");
        more.setProperty("c", "4");
        // A blank value does not override: a stays "1", b is replaced by "3", and c, which is new,
        // is added.
        SystemConfig.appendConfig(more);
        assertEquals("1", SystemConfig.getParam("a"));
        assertEquals("3", SystemConfig.getParam("b"));
        assertEquals("4", SystemConfig.getParam("c"));
        // The second initConfig replaced the keys of the first file instead of merging with them.
        assertNull(SystemConfig.getParam("fps.returnMsg.flag"));
        // After clearupConfig, getParam throws NullPointerException, but appendConfig still works
        // and starts a new set that holds c.
        SystemConfig.clearupConfig();
        try {
            SystemConfig.getParam("a");
            fail("read after clearup");
        } catch (NullPointerException expected) {
        }
        SystemConfig.appendConfig(more);
        assertEquals("4", SystemConfig.getParam("c"));
    }

    @Test
    public void makeFile() throws Exception {
        String path = tmp.getRoot().getPath() + "/a/b/c.txt";
        // The missing parent directories a/b are created, and the content is written trimmed of
        // its surrounding spaces.
        MakeFile.makefile("  first  ", path);
        assertEquals("first", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // A return of 0 means success, and the existing c.txt is overwritten rather than appended
        // to.
        assertEquals(0, MakeFile.createFile(tmp.getRoot().getPath() + "/a/b", "c.txt", "1", "second"));
        assertEquals("second", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
    }

    @Test
    public void printBeanInfoLogsTheReadableFields() {
        final List<String> lines = new ArrayList<String>();
        // Loggers are shared by name, so a handler added to this one receives PrintBeanInfo's
        // records, and FINE lets its debug-level messages through.
        Logger logger = Logger.getLogger(PrintBeanInfo.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        try {
            T_TxInfo info = new T_TxInfo();
            info.setBusiType("B1");
            PrintBeanInfo.printVO(info);
            PrintBeanInfo.printBean(info);
        } finally {
            // Removing the handler in finally keeps it from collecting records in later tests,
            // even when the calls above throw.
            logger.removeHandler(handler);
        }
        // The first line names the bean class, and the second shows one field in the form
        // "[_busiType   ] = [B1]", with the name padded by spaces.
        assertTrue(lines.toString(), lines.get(0).startsWith("-- com.evvinia.fps.bean.T_TxInfo"));
        assertTrue(lines.toString(), lines.get(1).matches("\\[_busiType +\\] = \\[B1\\]"));
        // Six lines are expected across both calls; how they divide between printVO and printBean
        // is not asserted.
        assertEquals(lines.toString(), 4 + 2, lines.size());
    }
}
