/*
 * Builds trust and key managers with SSLUtil from PEM text and tries them against a BankStub's
 * HTTPS port. handshake opens a socket through SampleSSLSocketFactory with no key managers and the
 * given trust managers. It throws SSLHandshakeException when the server certificate is not
 * trusted. The last argument to the SSLUtil factories is 0 where a manager is expected; 1 ends in
 * NoSuchProviderException on this JVM.
 */
package com.syrorex.tech.httpconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syrorex.tech.security.CertificateBuildUtils;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BankStub;

/**
 * TLS material from PEM strings, tried against the HTTPS stand-in.
 */
public class SSLUtilTest {

    private static BankStub bank;

    private static String serverPem;

    @BeforeClass
    public static void start() throws Exception {
        bank = new BankStub("stubs/keys");
        bank.start(0, 0);
        serverPem = new String(Files.readAllBytes(Paths.get("stubs/keys/server.pem")), "UTF-8");
    }

    @AfterClass
    public static void stop() {
        bank.stop();
    }

    private void handshake(TrustManager[] trust) throws Exception {
        SSLSocket socket = (SSLSocket) SampleSSLSocketFactory.getSSLSocketFactory(null, trust)
                .createSocket("127.0.0.1", bank.getHttpsPort());
        try {
            // startHandshake forces the TLS exchange at once, so trust is checked here rather than
            // on first I/O. The finally block closes the socket even when the handshake throws.
            socket.startHandshake();
        } finally {
            socket.close();
        }
    }

    @Test
    public void trustManagerFromPemTrustsOnlyThatCertificate() throws Exception {
        handshake(SSLUtil.createTrustManager(serverPem, 0));
        // fps.cer, re-encoded as PEM, is a well-formed certificate that differs from server.pem,
        // so the handshake must be rejected.
        String otherPem = CertificateBuildUtils.encodeCertBase64(
                CertificateBuildUtils.readCertFromFile("stubs/keys/fps.cer").getEncoded());
        try {
            handshake(SSLUtil.createTrustManager(otherPem, 0));
            // This line is reached only if the handshake succeeded. AssertionError is not an
            // SSLHandshakeException, so it escapes the catch and fails the test.
            throw new AssertionError("handshake with an untrusted certificate");
        } catch (SSLHandshakeException expected) {
        }
    }

    @Test
    public void clientKeyManagerOffersItsCertificate() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream("stubs/keys/server.p12"), "123456".toCharArray());
        // SSLUtil takes the private key as a string in CertificateBuildUtils' text format. The
        // char array passed below is "pw", not the password that opened server.p12.
        String key = CertificateBuildUtils.getStringFormatPrivateKey((PrivateKey) store.getKey("server", "123456".toCharArray()));
        KeyManager[] managers = SSLUtil.createClientKeyManager("pw".toCharArray(), key, serverPem, 0);
        X509KeyManager manager = (X509KeyManager) managers[0];
        // Asks for an RSA alias with no issuer list and no socket. The chosen alias must yield the
        // same certificate and key that server.p12 holds.
        String alias = manager.chooseClientAlias(new String[] { "RSA" }, null, null);
        Certificate[] chain = manager.getCertificateChain(alias);
        assertArrayEquals(store.getCertificate("server").getEncoded(), chain[0].getEncoded());
        assertEquals(store.getKey("server", "123456".toCharArray()), manager.getPrivateKey(alias));
    }

    @Test(expected = NoSuchProviderException.class)
    public void ibmProvidersAreAbsent() throws Exception {
        SSLUtil.createTrustManager(serverPem, 1);
    }
}
