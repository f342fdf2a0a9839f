package com.syrorex.tech.xml.signature;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An XML Signature. Apache's XMLSignature is final, so this class holds one and passes the calls
 * on to it.
 */
public class XMLSignature {

    private final org.apache.xml.security.signature.XMLSignature iSignature;

    /**
     * Creates a new Signature element in the document.
     */
    public XMLSignature(Document doc, String baseURI, String signatureMethodURI) throws XMLSecurityException {
        iSignature = new org.apache.xml.security.signature.XMLSignature(doc, baseURI, signatureMethodURI);
    }

    /**
     * Reads an existing Signature element.
     */
    public XMLSignature(Element element, String baseURI) throws XMLSecurityException {
        iSignature = new org.apache.xml.security.signature.XMLSignature(element, baseURI);
    }

    public Element getElement() {
        return iSignature.getElement();
    }

    public Document getDocument() {
        return iSignature.getDocument();
    }

    public KeyInfo getKeyInfo() {
        return iSignature.getKeyInfo();
    }

    public SignedInfo getSignedInfo() {
        return iSignature.getSignedInfo();
    }

    public void addResourceResolver(ResourceResolverSpi resolver) {
        iSignature.addResourceResolver(resolver);
    }

    public void addDocument(String referenceURI, Transforms trans, String digestURI) throws XMLSignatureException {
        iSignature.addDocument(referenceURI, trans, digestURI);
    }

    public void addKeyInfo(X509Certificate cert) throws XMLSecurityException {
        iSignature.addKeyInfo(cert);
    }

    public void sign(PrivateKey privateKey) throws XMLSignatureException {
        iSignature.sign(privateKey);
    }

    /**
     * @param cert the signer's certificate.
     * @return true when the signature and every reference verify.
     * @throws XMLSignatureException if the signature does not verify.
     */
    public boolean checkSignatureValue(X509Certificate cert) throws XMLSignatureException {
        if (!iSignature.checkSignatureValue(cert)) {
            throw new XMLSignatureException("signature.Verification.SignatureError");
        }
        return true;
    }

    /**
     * Writes a signature value computed elsewhere into the SignatureValue element.
     * 
     * @param base64EncodedSignatureValue the Base64 encoded signature value.
     */
    public void setSignatureValueElement(String base64EncodedSignatureValue) {
        Element tValueElement = (Element) getElement().getElementsByTagNameNS(Constants.SignatureSpecNS,
                Constants._TAG_SIGNATUREVALUE).item(0);
        while (tValueElement.getFirstChild() != null) {
            tValueElement.removeChild(tValueElement.getFirstChild());
        }
        tValueElement.appendChild(getDocument().createTextNode(base64EncodedSignatureValue));
    }
}
