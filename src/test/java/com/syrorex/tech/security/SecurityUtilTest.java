/*
 * Checks SecurityUtil's hashing, symmetric encryption with a generated key and with the overloads
 * that take no key, RSA encryption, symmetric key wrapping, signing, and its main method. All RSA
 * work shares one 1024-bit pair made once for the class.
 */
package com.syrorex.tech.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Key;
import java.security.KeyPair;

import org.junit.Test;

public class SecurityUtilTest {

    /**
     * Made in the static block below. A checked exception cannot leave a static initializer, so a
     * failure is rethrown as IllegalStateException and the class fails to load.
     */
    private static final KeyPair RSA;

    static {
        try {
            RSA = CertificateBuildUtils.createKeyPair(1024);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void hashes() throws Exception {
        byte[] sha1 = SecurityUtil.hash("SHA1", "abc".getBytes("UTF-8"));
        // BigInteger.toString(16) drops leading zero digits. That is harmless here only because
        // the digest starts with a9.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new java.math.BigInteger(1, sha1).toString(16));
        // The same 20-byte digest in Base64 gives 28 characters: 20 bytes fill six 3-byte groups
        // with 2 left over, which need one '=' pad.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SecurityUtil.hashWithBase64Encoded("SHA1", "abc".getBytes("UTF-8")));
    }

    @Test
    public void symmetricWithGeneratedKey() throws Exception {
        Key key = SecurityUtil.generateSymmetricKey();
        byte[] cipher = SecurityUtil.encryptSymmetry("批量代付 100.00", key);
        assertEquals("批量代付 100.00", SecurityUtil.decryptSymmetry(cipher, key));
        try {
            // another key mostly breaks the padding; when the padding happens to hold, the text is garbage
            assertNotEquals("批量代付 100.00", SecurityUtil.decryptSymmetry(cipher, SecurityUtil.generateSymmetricKey()));
        } catch (javax.crypto.BadPaddingException expected) {
        }
    }

    @Test
    public void symmetricWithFixedKey() throws Exception {
        assertEquals("固定密钥 text", SecurityUtil.decryptSymmetry(SecurityUtil.encryptSymmetry("固定密钥 text")));
    }

    @Test
    public void asymmetricAndSymmetricKeyTransport() throws Exception {
        byte[] data = "short data".getBytes("UTF-8");
        // Encrypts with the private key and decrypts with the public key. The 10 bytes of data
        // stay well inside one block of a 1024-bit key.
        assertArrayEquals(data, SecurityUtil.decryptAsymmetric(SecurityUtil.encryptAsymmetric(data, RSA.getPrivate()), RSA.getPublic()));
        Key key = SecurityUtil.generateSymmetricKey();
        Key back = SecurityUtil.decryptSymmetricKey(SecurityUtil.encryptSymmetricKey(key, RSA.getPublic()), RSA.getPrivate());
        assertArrayEquals(key.getEncoded(), back.getEncoded());
        // Keys made by generateSymmetricKey must come back unwrapped as DESede with the same
        // bytes.
        assertEquals("DESede", back.getAlgorithm());
    }

    @Test
    public void signAndVerify() throws Exception {
        byte[] sign = SecurityUtil.sign("text".getBytes("UTF-8"), "SHA1withRSA", RSA.getPrivate());
        assertTrue(SecurityUtil.verifySignature("text".getBytes("UTF-8"), sign, "SHA1withRSA", RSA.getPublic()));
        // Changing one letter of the text must make verification return false rather than throw.
        assertFalse(SecurityUtil.verifySignature("test".getBytes("UTF-8"), sign, "SHA1withRSA", RSA.getPublic()));
    }

    @Test
    public void mainPrintsItsRoundTrip() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The buffer decodes as UTF-8, and the finally block restores System.out even if main
        // throws, so later tests do not print into it.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            SecurityUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim removes the line ending that main prints.
        assertEquals("just a try", printed.toString("UTF-8").trim());
    }
}
