/*
 * Tests CertificateBuildUtils, and wherever CertificateUtils offers the same method, checks that
 * both give equal results. Material comes from stubs/keys: fps.cer, 100000050050000.cer and
 * fps.p12, opened with 123456. Each test builds whatever else it needs, such as CRLs, key pairs,
 * CSRs and PKCS#12 files, and compares encodings or equal objects.
 */
package com.syrorex.tech.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CertificateBuildUtils and its provider-free subset CertificateUtils.
 */
public class CertificateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static X509Certificate cert(String name) throws Exception {
        return CertificateBuildUtils.readCertFromFile("stubs/keys/" + name + ".cer");
    }

    private static Object[] pfx() throws Exception {
        // The returned array holds the certificate at index 0 and the private key at index 1.
        return CertificateBuildUtils.readPfxFromFileWithDefauleProvider("stubs/keys/fps.p12", "123456");
    }

    @Test
    public void pemAndDerCertificatesAndChains() throws Exception {
        X509Certificate fps = cert("fps");
        X509Certificate fsi = cert("100000050050000");
        String pem = CertificateBuildUtils.encodeCertBase64(fps.getEncoded());
        // The Base64 body below is cut between the first '\n' and "\n-----END". That cut only
        // works if encodeCertBase64 uses '\n' line ends.
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n"));
        assertEquals(pem, CertificateUtils.encodeCertBase64(fps.getEncoded()));
        String body = pem.substring(pem.indexOf('\n') + 1, pem.indexOf("\n-----END"));
        assertArrayEquals(fps.getEncoded(), CertificateBuildUtils.decodeCertBase64(body));
        assertArrayEquals(fps.getEncoded(), CertificateUtils.decodeCertBase64(body));
        // The full PEM text, the bare Base64 body and the raw DER bytes must each parse to a
        // certificate equal to fps.
        assertEquals(fps, CertificateBuildUtils.getX509Certificate(pem));
        assertEquals(fps, CertificateBuildUtils.getX509Certificate(body));
        assertEquals(fps, CertificateBuildUtils.getX509Certificate(fps.getEncoded()));
        // Two PEM blocks joined with nothing between them must split into two certificates, in
        // their original order.
        String chain = pem + CertificateBuildUtils.encodeCertBase64(fsi.getEncoded());
        X509Certificate[] certs = CertificateBuildUtils.getX509Certificates(chain);
        assertEquals(fps, certs[0]);
        assertEquals(fsi, certs[1]);
        // The DER encodings of fps and fsi are laid end to end with no separator.
        // getX509Certificates must still find both.
        byte[] der = new byte[fps.getEncoded().length + fsi.getEncoded().length];
        System.arraycopy(fps.getEncoded(), 0, der, 0, fps.getEncoded().length);
        System.arraycopy(fsi.getEncoded(), 0, der, fps.getEncoded().length, fsi.getEncoded().length);
        assertEquals(2, CertificateBuildUtils.getX509Certificates(der).length);
    }

    @Test
    public void blankInputGivesNullOrEmpty() throws Exception {
        // Empty and null inputs give null rather than an exception. getFieldValueFromDN instead
        // returns an empty array for a blank DN or a null field name.
        assertNull(CertificateBuildUtils.encodeCertBase64(new byte[0]));
        assertNull(CertificateUtils.encodeCertBase64(null));
        assertNull(CertificateBuildUtils.decodeCertBase64(""));
        assertNull(CertificateUtils.decodeCertBase64(null));
        // A string holding only a space counts as blank and gives null.
        assertNull(CertificateBuildUtils.getX509Certificate(" "));
        assertNull(CertificateBuildUtils.getX509Certificate((byte[]) null));
        assertNull(CertificateBuildUtils.getX509Certificates(""));
        assertNull(CertificateBuildUtils.getX509Certificates(new byte[0]));
        assertNull(CertificateBuildUtils.getX509CRL(null));
        assertEquals(0, CertificateBuildUtils.getFieldValueFromDN(" ", "CN").length);
        assertEquals(0, CertificateUtils.getFieldValueFromDN("CN=a", null).length);
    }

    @Test
    public void privateKeyStringRoundTrip() throws Exception {
        PrivateKey key = (PrivateKey) pfx()[1];
        String text = CertificateBuildUtils.getStringFormatPrivateKey(key);
        // Compares encodings rather than key objects, so the parsed key only has to hold the same
        // bytes.
        assertArrayEquals(key.getEncoded(), CertificateBuildUtils.getPrivateKeyFormString(text).getEncoded());
    }

    @Test
    public void crlFromDer() throws Exception {
        Object[] fps = pfx();
        X509V2CRLGenerator generator = new X509V2CRLGenerator();
        // The CRL is issued under the subject of fps.p12's certificate and signed with its private
        // key.
        generator.setIssuerDN(((X509Certificate) fps[0]).getSubjectX500Principal());
        generator.setThisUpdate(new Date());
        generator.setSignatureAlgorithm("SHA256withRSA");
        // Only serial 4096 is revoked. fps.cer therefore counts as not revoked only while its
        // serial is not 4096.
        generator.addCRLEntry(BigInteger.valueOf(4096), new Date(), 0);
        X509CRL crl = CertificateBuildUtils.getX509CRL(generator.generate((PrivateKey) fps[1]).getEncoded());
        assertTrue(crl.isRevoked(cert("fps")) == false);
        assertEquals(BigInteger.valueOf(4096), crl.getRevokedCertificates().iterator().next().getSerialNumber());
    }

    @Test
    public void keyPairAndCertificateRequests() throws Exception {
        KeyPair pair = CertificateBuildUtils.createKeyPair(1024);
        // The RSA modulus must be exactly the requested 1024 bits long.
        assertEquals(1024, ((java.security.interfaces.RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        X509Name name = CertificateBuildUtils.createX509Name("fsi", "IT", "Bank", "Shanghai", "SH", "CN");
        // One CSR uses the default algorithm and the other uses MD5withRSA. Each must verify,
        // carry the pair's public key and keep the subject name.
        for (byte[] csr : new byte[][] { CertificateBuildUtils.createCSR(pair.getPublic(), pair.getPrivate(), name),
                CertificateBuildUtils.createCSR(pair.getPublic(), pair.getPrivate(),
                        CertificateBuildUtils.CERTIFICATE_SIGNATURE_ALGORITHM_MD5WITHRSA, name) }) {
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
            assertTrue(request.verify());
            assertEquals(pair.getPublic(), request.getPublicKey());
            assertEquals(name.toString(), request.getCertificationRequestInfo().getSubject().toString());
        }
    }

    @Test
    public void pfxFilesAreWrittenAndReadBack() throws Exception {
        Object[] fps = pfx();
        X509Certificate fsi = cert("100000050050000");
        File one = new File(tmp.getRoot(), "one.p12");
        File two = new File(tmp.getRoot(), "two.p12");
        CertificateBuildUtils.createPfxFile((Certificate) fps[0], (PrivateKey) fps[1], "pw".toCharArray(), one.getPath());
        // two.p12 also carries fsi as an extra chain certificate. Both files must read back fps's
        // certificate and key with the password "pw".
        CertificateBuildUtils.createPfxFile((Certificate) fps[0], (PrivateKey) fps[1], "pw".toCharArray(),
                new Certificate[] { fsi }, two.getPath());
        for (File f : new File[] { one, two }) {
            Object[] back = CertificateBuildUtils.readPfxFromFileWithDefauleProvider(f.getPath(), "pw");
            assertEquals(fps[0], back[0]);
            assertArrayEquals(((PrivateKey) fps[1]).getEncoded(), ((PrivateKey) back[1]).getEncoded());
        }
    }

    @Test
    public void namesAndDnFields() throws Exception {
        X509Name name = CertificateBuildUtils.createX509Name("fsi", "IT", "Bank", "Shanghai", "SH", "CN");
        // The DN is rebuilt through X500Principal.getName. Looking up "o" in lower case still
        // finds O=Bank, so field names match without regard to case. The second and third
        // arguments of createX509Name come back as OU and O.
        String dn = new X500Principal(name.getEncoded()).getName();
        assertArrayEquals(new String[] { "Bank" }, CertificateBuildUtils.getFieldValueFromDN(dn, "o"));
        assertArrayEquals(new String[] { "IT" }, CertificateUtils.getFieldValueFromDN(dn, "OU"));
        // A repeated field gives each value in order, and the empty "O=" at the end is left out,
        // so the result is b, c.
        assertArrayEquals(new String[] { "b", "c" }, CertificateBuildUtils.getFieldValueFromDN("CN=a,O=b,O=c,O=", "O"));
    }

    @Test
    public void serialNumbersAndHex() throws Exception {
        X509Certificate fps = cert("fps");
        String hex = CertificateBuildUtils.getCertificateSNHex(fps);
        // The hex string parses back to the serial with BigInteger(hex, 16), so any leading zeros
        // do no harm.
        assertEquals(fps.getSerialNumber(), new BigInteger(hex, 16));
        assertEquals(hex, CertificateUtils.getCertificateSNHex(fps));
        // 255 must come out as "00FF", not "FF", while 4096 gives "1000" with no padding.
        assertEquals("00FF", CertificateBuildUtils.translateCertSN_Dec2Hex(BigInteger.valueOf(255)));
        assertEquals("1000", CertificateUtils.translateCertSN_Dec2Hex(BigInteger.valueOf(4096)));
        // Two digits make one byte, and either case is accepted: "a5" gives 0xA5, "Ff" gives 0xFF
        // and "01" gives 0x01.
        assertArrayEquals(new byte[] { (byte) 0xA5, (byte) 0xFF, 0x01 }, CertificateUtils.hexString2Bytes("a5Ff01"));
    }
}
