/*
 * Checks XSD loading and validation, the schema registry, enveloped XML signatures and two XML
 * binding paths for the generated beans. setUp runs once and initialises XML security. It also
 * loads the certificate and private key from a PKCS#12 file into static fields that the signature
 * tests share. Signed documents are serialised and parsed again before verification, so each
 * signature is checked from text, the way a receiver would see it.
 */
package com.syrorex.tech.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvinia.fps.bean.T_EP_TxInfo;
import com.evvinia.fps.bean.T_TxInfo;
import com.evvinia.fps.bean.Transform;
import com.evvinia.fps.bean.Transforms;
import com.syrorex.tech.security.CertificateBuildUtils;
import com.syrorex.tech.security.SecurityUtil;
import com.syrorex.tech.util.Base64;
import com.syrorex.tech.xml.jaxb.JAXBService;
import com.syrorex.tech.xml.schema.XMLSchemaContainer;
import com.syrorex.tech.xml.schema.XMLSchemaException;
import com.syrorex.tech.xml.schema.XMLSchemaService;
import com.syrorex.tech.xml.signature.XMLSignature;
import com.syrorex.tech.xml.signature.XMLSignatureException;
import com.syrorex.tech.xml.signature.XMLSignatureService;
import com.syrorex.tech.xml.util.XMLUtil;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.xml.validation.Schema;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Schemas, XML signatures, Castor binding and the Castor beans.
 */
public class XmlTest {

    /**
     * The path is relative, so it resolves against the working directory and the tests must run
     * from the project root.
     */
    private static final String XSD = "src/test/resources/fps-test.xsd";

    /**
     * The invalid case below is this same text with the Request Id changed from R1 to X1.
     */
    private static final String VALID = "<FPS><RequestGroup><Request Id=\"R1\"><TxType>SCHEMA_TEST</TxType><TxInfo><FSINo>1</FSINo></TxInfo></Request></RequestGroup></FPS>";

    /**
     * Set once in setUp and shared by every signature test.
     */
    private static X509Certificate cert;

    private static PrivateKey key;

    @BeforeClass
    public static void setUp() throws Exception {
        // This must run before any signing, and the first test checks that it initialised the
        // Apache XML Security library.
        Init.initAll();
        // The result array holds the certificate at index 0 and the private key at index 1; the
        // second argument is the keystore password.
        Object[] pfx = CertificateBuildUtils.readPfxFromFileWithDefauleProvider("stubs/keys/fps.p12", "123456");
        cert = (X509Certificate) pfx[0];
        key = (PrivateKey) pfx[1];
    }

    @Test
    public void initAllInitialisesXmlSecurity() {
        assertTrue(org.apache.xml.security.Init.isInitialized());
    }

    @Test
    public void schemaValidationInEachForm() throws Exception {
        Schema schema = XMLSchemaService.createSchema(XSD);
        // A schema can also be built from a File as well as from a path string.
        assertNotNull(XMLSchemaService.createSchema(new File(XSD)));
        Document doc = XMLUtil.createDocument(VALID);
        // For this document the ID returned equals its TxType value, and the "<FPS/>" case below
        // gives null.
        assertEquals("SCHEMA_TEST", XMLSchemaService.getSchemaID(doc));
        XMLSchemaService.validate(doc, schema);
        XMLSchemaService.validateViaDOM(VALID, schema);
        XMLSchemaService.validateBySAX(VALID, schema);
        String invalid = VALID.replace("R1", "X1");
        // Each of the three entry points must reject the invalid text with XMLSchemaException:
        // form 0 takes a parsed Document, while forms 1 and 2 take the raw string.
        for (int form = 0; form < 3; form++) {
            try {
                if (form == 0) {
                    XMLSchemaService.validate(XMLUtil.createDocument(invalid), schema);
                } else if (form == 1) {
                    XMLSchemaService.validateViaDOM(invalid, schema);
                } else {
                    XMLSchemaService.validateBySAX(invalid, schema);
                }
                // This line is reached only if validation returned normally, so a validator that
                // accepts bad input fails the test here instead of passing silently.
                fail("form " + form + " passed an invalid document");
            } catch (XMLSchemaException expected) {
            }
        }
        // a DOCTYPE naming an external DTD that is not there: the DTD is not read
        String withDoctype = "<!DOCTYPE FPS SYSTEM \"no-such.dtd\">" + VALID;
        XMLSchemaService.validateViaDOM(withDoctype, schema);
        XMLSchemaService.validateBySAX(withDoctype, schema);
        assertNull(XMLSchemaService.getSchemaID(XMLUtil.createDocument("<FPS/>")));
        try {
            // A file that is not an XSD makes createSchema throw XMLSchemaException rather than
            // return null.
            XMLSchemaService.createSchema("stubs/data/platform.txt");
            fail("not a schema");
        } catch (XMLSchemaException expected) {
        }
    }

    @Test
    public void schemaContainer() throws Exception {
        // Schemas are registered under an ID, either one at a time or from a Properties map of ID
        // to path; asking for an unknown ID returns null.
        XMLSchemaContainer.addSchema("ONE", XSD);
        Properties more = new Properties();
        more.setProperty("TWO", XSD);
        XMLSchemaContainer.addSchema(more);
        assertNotNull(XMLSchemaContainer.getSchema("ONE"));
        assertNotNull(XMLSchemaContainer.getSchema("TWO"));
        assertNull(XMLSchemaContainer.getSchema("THREE"));
        // A null or blank ID, and a null or empty path, are each refused with XMLSchemaException.
        for (String[] args : new String[][] { { null, XSD }, { " ", XSD }, { "ID", null }, { "ID", "" } }) {
            try {
                XMLSchemaContainer.addSchema(args[0], args[1]);
                fail("added " + args[0] + " " + args[1]);
            } catch (XMLSchemaException expected) {
            }
        }
        try {
            // An empty Properties is refused too, and the test catches that as XMLException.
            XMLSchemaContainer.addSchema(new Properties());
            fail("added nothing");
        } catch (XMLException expected) {
        }
    }

    /**
     * A new document is built on each call because signing adds a Signature element to it; the
     * Data element's Id, D1, is what the signatures reference.
     */
    private static Document data() throws Exception {
        return XMLUtil.createDocument("<Root><Data Id=\"D1\"><Amount>1.00</Amount></Data></Root>");
    }

    /**
     * Serialises the document and parses it again, then returns the first signature found in it.
     */
    private static XMLSignature reread(Document doc) throws Exception {
        return XMLSignatureService.getXMLSignature(XMLUtil.createDocument(XMLUtil.node2String(doc, false)))[0];
    }

    @Test
    public void signaturesCarryTheCertificateItsSubjectOrIssuerSerial() throws Exception {
        Document doc = data();
        // Signs the element with Id D1 and embeds the whole certificate in the key info.
        XMLSignatureService.softXMLSignAppendCertificate(doc, "D1", cert, key);
        String signed = XMLUtil.node2String(doc, false);
        // The output must use RSA-SHA256 for the signature and SHA-256 for the digest, and must
        // not mention SHA-1 anywhere.
        assertTrue(signed, signed.contains("#rsa-sha256\"") && signed.contains("#sha256\"") && !signed.contains("sha1"));
        XMLSignature signature = reread(doc);
        assertTrue(signature.checkSignatureValue(cert));
        // The certificate read back from the signature must equal the one that signed.
        assertEquals(cert, XMLSignatureService.getSignatureCertificate(signature));

        doc = data();
        // This form carries only the subject DN; getFieldValueFromDN returns an array of CN
        // values, whose first entry here is "fps".
        XMLSignatureService.softXMLSignAppendSubjectName(doc, "D1", cert, key);
        String dn = XMLSignatureService.getSignatureCertificateDN(reread(doc));
        assertEquals("fps", CertificateBuildUtils.getFieldValueFromDN(dn, "CN")[0]);

        doc = data();
        XMLSignatureService.softXMLSignAppendIssuerSerial(doc, "D1", cert, key);
        // This form yields a two-element array: the issuer DN at index 0 and the serial number at
        // index 1.
        Object[] issuerSerial = XMLSignatureService.getSignatureCertificateIssuerSerial(reread(doc));
        assertEquals("fps", CertificateBuildUtils.getFieldValueFromDN((String) issuerSerial[0], "CN")[0]);
        assertEquals(cert.getSerialNumber(), issuerSerial[1]);

        try {
            // Signing with a null certificate is refused with XMLSignatureException.
            XMLSignatureService.softXMLSignAppendCertificate(data(), "D1", null, key);
            fail("signed without certificate");
        } catch (XMLSignatureException expected) {
        }
        // A document with no signature gives null rather than an empty array.
        assertNull(XMLSignatureService.getXMLSignature(data()));
    }

    @Test
    public void signatureValueComputedElsewhere() throws Exception {
        Document doc = data();
        // Signing in steps: the signature object is created for D1, its canonicalized SignedInfo
        // is taken out as Base64, signed separately, and the value is set back.
        XMLSignature signature = XMLSignatureService.createSoftXMLSignatureObjAndInitialize(doc, "D1");
        String info = XMLSignatureService.getBase64EcodedeCanonicalizedInfo(signature);
        // The algorithm has to match the signature method declared in SignedInfo, or
        // checkSignatureValue would fail.
        byte[] value = SecurityUtil.sign(Base64.decode(info), "SHA256withRSA", key);
        XMLSignatureService.setSignatureValue(signature, Base64.encode(value));
        // The value must end up in the document itself, since reread verifies from the serialised
        // text.
        assertTrue(reread(doc).checkSignatureValue(cert));
    }

    @Test
    public void castorBindingService() throws Exception {
        T_TxInfo info = new T_TxInfo();
        info.setFSINo("100000050050000");
        info.setRealName("张三");
        // The amount must serialise as "88.5", with no added trailing zero.
        info.setTxAmount(88.5);
        String xml = JAXBService.object2String(info);
        assertTrue(xml, xml.contains("<FSINo>100000050050000</FSINo>") && xml.contains("<TxAmount>88.5</TxAmount>"));
        // The second argument sets the encoding named in the XML declaration.
        assertTrue(JAXBService.object2String(info, "GBK").contains("encoding=\"GBK\""));
        // Going through a DOM Document and back must keep the Chinese name and the exact amount
        // (delta 0).
        T_TxInfo back = (T_TxInfo) JAXBService.node2Object(JAXBService.object2Document(info), T_TxInfo.class);
        assertEquals("张三", back.getRealName());
        assertEquals(88.5, back.getTxAmount(), 0);
    }

    @Test
    public void castorBeans() throws Exception {
        T_TxInfo info = new T_TxInfo();
        info.setTxTraceNo("T1");
        T_EP_TxInfo ep = new T_EP_TxInfo();
        ep.setEpName("企业");
        StringWriter w = new StringWriter();
        // Each bean writes itself to a Writer, and the static unmarshal reads that text back into
        // the same class.
        info.marshal(w);
        assertEquals("T1", T_TxInfo.unmarshal(new StringReader(w.toString())).getTxTraceNo());
        w = new StringWriter();
        ep.marshal(w);
        assertEquals("企业", T_EP_TxInfo.unmarshal(new StringReader(w.toString())).getEpName());
        // Both beans count as valid with only a single field set.
        assertTrue(info.isValid() && ep.isValid());

        // The Transform sits in the XML-DSig namespace, and unmarshal returns Object, hence the
        // cast.
        Transform transform = (Transform) Transform.unmarshal(new StringReader(
                "<Transform xmlns=\"http://www.w3.org/2000/09/xmldsig#\" Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/>"));
        assertEquals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", transform.getAlgorithm());
        assertTrue(transform.isValid());
        // A Transform without an Algorithm is invalid.
        assertFalse(new Transform().isValid());

        Transforms transforms = new Transforms();
        // An empty Transforms is invalid, so at least one Transform is needed.
        assertFalse(transforms.isValid());
        // Adding the same instance twice gives two entries.
        transforms.addTransform(transform);
        transforms.addTransform(transform);
        w = new StringWriter();
        transforms.marshal(w);
        // The namespace is declared once on Transforms, and the child Transform carries no xmlns
        // of its own.
        assertTrue(w.toString(), w.toString().contains("<Transforms xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><Transform Algorithm="));
        Transforms back = (Transforms) Transforms.unmarshal(new StringReader(w.toString()));
        assertEquals(2, back.getTransformCount());
        // The array keeps insertion order, so index 1 is the second Transform added.
        assertEquals(transform.getAlgorithm(), back.getTransform()[1].getAlgorithm());
        assertTrue(back.isValid());
    }
}
