/*
 * Runs DataGramUtil and ConnectionUtil end to end against the local platform. Requests are built
 * as FPS beans, signed and encrypted with one institution's key and certificates, and sent over
 * HTTPS through the three ConnectionUtil send forms; the replies are then decrypted, verified and
 * bound back to beans. Other tests cover the plain signed form, schema validation chosen by
 * TxType, detached text signatures, and refusal of a TLS server whose certificate is not trusted.
 * setUp runs once for the class, so all tests share the one started platform.
 */
package com.evvinia.fps.fsiapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvinia.fps.bean.FPS;
import com.evvinia.fps.bean.Request;
import com.evvinia.fps.bean.RequestGroup;
import com.evvinia.fps.bean.T_TxInfo;
import com.syrorex.tech.util.Base64;
import com.syrorex.tech.xml.Init;
import com.syrorex.tech.xml.schema.XMLSchemaContainer;
import com.syrorex.tech.xml.schema.XMLSchemaException;

import com.sun.net.httpserver.HttpExchange;
import com.syrorex.tech.util.SystemConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLHandshakeException;

import org.apache.xml.security.signature.XMLSignatureException;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StubServer;

/**
 * Signed, encrypted messages with the platform stand-in.
 */
public class DataGramUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        Init.initAll();
        Platform.start();
    }

    /**
     * Builds the chain FPS, RequestGroup, Request, T_TxInfo. The trace number is T plus the id,
     * and the round-trip test checks it. The amount 123456789.5 is large enough that
     * Double.toString would write it as 1.234567895E8.
     */
    static FPS request(String id, String txType) {
        T_TxInfo info = new T_TxInfo();
        info.setFSINo(Platform.FSI_NO);
        info.setTxTraceNo("T" + id);
        info.setTxAmount(123456789.5);
        Request request = new Request();
        request.setId(id);
        request.setTxType(txType);
        request.setTxInfo(info);
        RequestGroup group = new RequestGroup();
        group.setRequest(request);
        FPS fps = new FPS();
        fps.setRequestGroup(group);
        return fps;
    }

    /**
     * Signs with the first institution's key, includes its certificate, and encrypts for the
     * certificate named fps.
     */
    private static String cryptoRequest(String id) throws Exception {
        return DataGramUtil.createRequestCryptoMsg(request(id, Constant.SCHEMA_ID_MER), Platform.key(Platform.FSI_NO),
                Platform.cert(Platform.FSI_NO), Platform.cert("fps"));
    }

    /**
     * Decrypts with the institution's key, verifies the signature against the fps certificate, and
     * returns the inner Request.
     */
    private static Request parseReply(String reply) throws Exception {
        FPS fps = (FPS) DataGramUtil.parseResponseMsg2Object(reply, Platform.key(Platform.FSI_NO), Platform.cert("fps"));
        return fps.getRequestGroup().getRequest();
    }

    @Test
    public void roundTripThroughEachSendCall() throws Exception {
        // The reply must echo the id, TxType, trace number and amount, and add status 00, a
        // platform trace number and a time.
        Request reply = parseReply(ConnectionUtil.sendReqToFPS(cryptoRequest("R1"), Constant.SCHEMA_ID_MER));
        assertEquals("R1", reply.getId());
        assertEquals(Constant.SCHEMA_ID_MER, reply.getTxType());
        assertEquals("TR1", reply.getTxInfo().getTxTraceNo());
        assertEquals(123456789.5, reply.getTxInfo().getTxAmount(), 0);
        assertEquals("00", reply.getTxInfo().getTxStatus());
        assertNotNull(reply.getTxInfo().getFPSTxTraceNo());
        assertNotNull(reply.getTxInfo().getFPSTxTime());

        // The send form that takes a TxType must give the same round trip.
        assertEquals("R2", parseReply(ConnectionUtil.sendReqToFPSCap(cryptoRequest("R2"), "T")).getId());

        // LinkedHashMap keeps the message before the type in the posted form.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put(Constant.REQUEST_MESSAGE, cryptoRequest("R3"));
        form.put(Constant.REQUEST_TYPE, Constant.SCHEMA_ID_MER);
        // The second argument is the configuration key of the target URL, not the URL itself.
        assertEquals("R3", parseReply(ConnectionUtil.sendReqToFPS(form, "fps.server.url")).getId());
    }

    @Test
    public void serverWithAnUntrustedCertificateIsRefused() throws Exception {
        // a server whose TLS key is the platform's signing key: neither trusted nor named localhost
        File keys = tmp.newFolder();
        // The server reads its TLS keystore from this folder as server.p12.
        Files.copy(new File("stubs/keys/fps.p12").toPath(), new File(keys, "server.p12").toPath());
        StubServer other = new StubServer(keys.getPath()) {
            protected void handle(HttpExchange exchange) throws Exception {
                respond(exchange, 200, "answered");
            }
        };
        other.start(0, 0);
        Properties url = new Properties();
        // Points fps.server.url at the new server; the finally block stops it and calls
        // Platform.start again.
        url.setProperty("fps.server.url", "https://localhost:" + other.getHttpsPort() + "/fps/tx");
        SystemConfig.appendConfig(url);
        try {
            try {
                // The string form lets the handshake exception reach the caller.
                ConnectionUtil.sendReqToFPS("msg", "T");
                fail("sent to an untrusted server");
            } catch (SSLHandshakeException expected) {
            }
            // The map form of the same call returns null instead of throwing.
            assertNull(ConnectionUtil.sendReqToFPS(Collections.singletonMap(Constant.REQUEST_MESSAGE, "msg"), "fps.server.url"));
        } finally {
            other.stop();
            Platform.start();
        }
    }

    @Test
    public void amountInScientificNotationIsWrittenPlainAndStillVerifies() throws Exception {
        String plain = DataGramUtil.createRequestPlainMsg(request("R4", "T"), Platform.key(Platform.FSI_NO),
                Platform.cert(Platform.FSI_NO));
        // The amount must appear as 123456789.5, not 1.234567895E8. Parsing with the signer's own
        // certificate shows that the signature covers the plain form.
        assertTrue(plain, plain.contains("<TxAmount>123456789.5</TxAmount>"));
        FPS back = (FPS) DataGramUtil.parseResponseMsg2Object(plain, Platform.cert(Platform.FSI_NO));
        assertEquals(123456789.5, back.getRequestGroup().getRequest().getTxInfo().getTxAmount(), 0);
    }

    @Test
    public void requestWithBadSignatureGetsNoValidReply() throws Exception {
        // signed with the second institution's key, but its FSINo names the first
        String crypto = DataGramUtil.createRequestCryptoMsg(request("R5", "T"), Platform.key(Platform.FSI_NO_2),
                Platform.cert(Platform.FSI_NO), Platform.cert("fps"));
        String reply = ConnectionUtil.sendReqToFPS(crypto, "T");
        try {
            // Any exception passes, whether it comes from decryption, verification or parsing.
            parseReply(reply);
            fail("parsed " + reply);
        } catch (Exception expected) {
        }
    }

    @Test(expected = XMLSignatureException.class)
    public void replyChangedAfterSigningIsRejected() throws Exception {
        String reply = ConnectionUtil.sendReqToFPS(cryptoRequest("R6"), "T");
        // Decrypts only; verification happens in the next call, on the changed text.
        String plain = DataGramUtil.parseResponseMsg2PlainMsg(reply, Platform.key(Platform.FSI_NO));
        // Changing TxStatus from 00 to 99 after signing breaks the digest, so verification throws
        // XMLSignatureException.
        DataGramUtil.parseResponseMsg2Object(plain.replace("<TxStatus>00<", "<TxStatus>99<"), Platform.cert("fps"));
    }

    @Test
    public void replyIsValidatedByTheSchemaOfItsTxType() throws Exception {
        // Registers fps-test.xsd under the TxType SCHEMA_TEST; a message with that TxType is
        // validated against it.
        XMLSchemaContainer.addSchema("SCHEMA_TEST", "src/test/resources/fps-test.xsd");
        String good = DataGramUtil.createRequestPlainMsg(request("R7", "SCHEMA_TEST"), Platform.key("fps"), Platform.cert("fps"));
        assertNotNull(DataGramUtil.parseResponseMsg2Object(good, Platform.cert("fps")));
        // Changing the id from R7 to X7 also changes TxTraceNo to TX7, and the schema must reject
        // this message with XMLSchemaException.
        String bad = DataGramUtil.createRequestPlainMsg(request("X7", "SCHEMA_TEST"), Platform.key("fps"), Platform.cert("fps"));
        try {
            DataGramUtil.parseResponseMsg2Object(bad, Platform.cert("fps"));
            fail("schema not applied");
        } catch (XMLSchemaException expected) {
        }
        // no schema registered for this TxType: not validated
        String unregistered = DataGramUtil.createRequestPlainMsg(request("X8", "NO_SCHEMA"), Platform.key("fps"), Platform.cert("fps"));
        assertNotNull(DataGramUtil.parseResponseMsg2Object(unregistered, Platform.cert("fps")));
    }

    @Test
    public void signAndVerifyPlainText() throws Exception {
        // A detached text signature: changed text or another certificate gives false rather than
        // an exception.
        String sign = DataGramUtil.signature("fsiNo=1&amount=2", Platform.key(Platform.FSI_NO));
        assertTrue(DataGramUtil.verifySign("fsiNo=1&amount=2", Platform.cert(Platform.FSI_NO), sign));
        assertFalse(DataGramUtil.verifySign("fsiNo=1&amount=3", Platform.cert(Platform.FSI_NO), sign));
        assertFalse(DataGramUtil.verifySign("fsiNo=1&amount=2", Platform.cert("fps"), sign));
    }

    @Test
    public void receiverSerialOfAPackage() throws Exception {
        // The crypto message is Base64 of an XML package. The receiver serial read from the
        // decoded text must equal the serial of the fps certificate used for encryption.
        String pack = new String(Base64.decode(cryptoRequest("R9")), "UTF-8");
        assertEquals(Platform.cert("fps").getSerialNumber().toString(), DataGramUtil.getReceiverX509CertSN(pack));
    }
}
