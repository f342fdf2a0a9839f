package com.syrorex.tech.xml.signature;

import com.syrorex.tech.util.Base64;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.keyresolver.KeyResolverException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.IdResolver;
import org.apache.xml.security.utils.resolver.implementations.ResolverFragment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provide functions of XML Signature.
 */
public class XMLSignatureService {
    
    /**
     * The logger for this class.
     */
    static Log logger = LogFactory.getLog(XMLSignatureService.class.getName());
    
    /**
     * Signs the element referenced by <code>referenceURI</code> and attaches the certificate
     * in the KeyInfo element.
     * 
     * @param document Document object to be signed. This Document object MUST
     * contains a business object. Attention: don't encrypted the Document object
     * after signed.
     * @param referenceURI id attributevalue of the element to be signed
     * @param certificate The signer certificate.
     * @param privateKey The signer private key.
     * @throws XMLSignatureException if signature failed.
     */
    public static void softXMLSignAppendCertificate(Document document, String referenceURI,
            X509Certificate certificate, PrivateKey privateKey) throws XMLSignatureException {
        logger.debug("Begin call method [softSignXMLWithCertificate]");

        if (certificate == null) {
            throw new XMLSignatureException(
                    "The certificate is null, which is required to attached in the KeyInfo element.");
        }

        try {
            // 1. create XMLSignature Object
            XMLSignature tXMLSignature = createSoftXMLSignatureObjAndInitialize(document,referenceURI);

            // 1.6. add certificate to KeyInfo
            tXMLSignature.addKeyInfo(certificate);
           		
            tXMLSignature.sign(privateKey);
        } catch (Exception e) {
            throw new XMLSignatureException("", "", e);
        }

        logger.debug("End call method [softSignXMLWithCertificate]");
    }
    
    /**
     * Signs the element referenced by <code>referenceURI</code> and attaches the certificate
     * subject name in the KeyInfo element.
     * 
     * @param document Document object to be signed.
     * @param referenceURI id attribute value of the element to be signed
     * @param certificate The signer certificate.
     * @param privateKey The signer private key.
     * @throws XMLSignatureException if signature failed.
     */
    public static void softXMLSignAppendSubjectName(Document document, String referenceURI,
            X509Certificate certificate, PrivateKey privateKey) throws XMLSignatureException {
        logger.debug("Begin call method [softSignXMLWithSubjectName]");

        if (certificate == null) {
            throw new XMLSignatureException(
                    "The certificate is null, which is required to attached in the KeyInfo element.");
        }

        try {
            // 1. create XMLSignature Object
            XMLSignature tXMLSignature = createSoftXMLSignatureObjAndInitialize(document,referenceURI);

            // 1.6. add certificate to KeyInfo
            X509Data x509data = new X509Data(tXMLSignature.getDocument());
            x509data.addSubjectName(certificate);
            tXMLSignature.getKeyInfo().add(x509data);

            // 1.8. sign the Document
            tXMLSignature.sign(privateKey);
        } catch (Exception e) {
            throw new XMLSignatureException("", "", e);
        }

        logger.debug("End call method [softSignXMLWithSubjectName]");
    }
    
    public static void softXMLSignAppendIssuerSerial(Document document, String referenceURI,
            X509Certificate certificate, PrivateKey privateKey) throws XMLSignatureException {
        logger.debug("Begin call method [softXMLSignAppendIssuerSerial]");

        if (certificate == null) {
            throw new XMLSignatureException(
                    "The certificate is null, which is required to attached in the KeyInfo element.");
        }

        try {
        	XMLSignature tXMLSignature = createSoftXMLSignatureObjAndInitialize(document,referenceURI);

            X509Data x509data = new X509Data(tXMLSignature.getDocument());

            x509data.addIssuerSerial(certificate.getIssuerDN().getName(), certificate.getSerialNumber());
            tXMLSignature.getKeyInfo().add(x509data);

            tXMLSignature.sign(privateKey);
        } catch (Exception e) {
        	logger.fatal("", e);
            throw new XMLSignatureException("", "", e);
        }

        logger.debug("End call method [softXMLSignAppendIssuerSerial]");
    }
    
    /**
     * Creates an RSA-SHA256 signature, appends it next to the referenced element and adds a
     * C14N-transformed SHA256 reference to it.
     * 
     * @param document XMLSignature Document object to be signed.
     * @param referenceURI id attribute value of the element to be signed
     * @throws XMLSecurityException if failed to create and initialize
     */
    public static XMLSignature createSoftXMLSignatureObjAndInitialize(Document document,String referenceURI)
            throws XMLSecurityException {
        logger.debug("Begin call method [createSoftXMLSignatureObjAndInitialize]");
        Constants.setSignatureSpecNSprefix("");
        // 1. create XMLSignature Object
        XMLSignature tXMLSignature = new XMLSignature(document, // Document
                null,
                "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"); // SigAlgID
        IdResolver.getElementById(document, referenceURI).getParentNode().appendChild(
                tXMLSignature.getElement());
        tXMLSignature.addResourceResolver(new ResolverFragment());
        
        // 1.3. create the Transform
        Transforms tTransforms = new Transforms(document);
        // 1.4. add transformation to Tranform
        
        tTransforms.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        // 1.5. add document to sign info
        tXMLSignature.addDocument("#" + referenceURI, tTransforms,
                "http://www.w3.org/2001/04/xmlenc#sha256");

        logger.debug("End call method [createSoftXMLSignatureObjAndInitialize]");

        return tXMLSignature;
    }
    
    /**
     * @param xmlDoc the document to search for Signature elements.
     * @return the signatures found, or null if there are none.
     * @throws XMLSignatureException if a signature could not be read.
     */
    public static XMLSignature[] getXMLSignature(Document xmlDoc)
            throws XMLSignatureException {
        try {
        	XMLSignature[] tXMLSign=null;
        	NodeList tElemS = xmlDoc.getElementsByTagName("Signature");
        	
        	
        	if(tElemS!=null && tElemS .getLength()>0){
        		tXMLSign= new XMLSignature[tElemS.getLength()];
        	for(int i=0;i<tElemS.getLength();i++){
        		XMLSignature xmlSignature= new XMLSignature((Element)tElemS.item(i), null);
        		xmlSignature.addResourceResolver(new ResolverFragment());
        		tXMLSign[i]=xmlSignature;
        	}
        	return tXMLSign;
        	}
        	else
        		return tXMLSign;
        } catch (Exception xse) {
            throw new XMLSignatureException("", "", xse);
        }
    }
    
    public static X509Certificate getSignatureCertificate(XMLSignature xmlSignature)
            throws XMLSignatureException {
        try {
            X509Certificate cert = xmlSignature.getKeyInfo().getX509Certificate();
            return cert;
        } catch (KeyResolverException kre) {
            throw new XMLSignatureException("", "", kre);
        }
    }
    
    public static String getSignatureCertificateDN(XMLSignature xmlSignature)
            throws XMLSignatureException {
        try {
            X509Data x509data = xmlSignature.getKeyInfo().itemX509Data(0);
            if (x509data == null || x509data.itemSubjectName(0) == null) {
                throw new XMLSignatureException("The KeyInfo element holds no X509SubjectName.");
            }
            String dn = x509data.itemSubjectName(0).getSubjectName();
            return dn;
        } catch (XMLSecurityException xse) {
            throw new XMLSignatureException("", "", xse);
        }
    }
    
    /**
     * @param xmlSignature the signature to read.
     * @return an array of the issuer DN and the certificate serial number.
     * @throws XMLSignatureException if the issuer serial could not be read.
     */    
    public static Object[]  getSignatureCertificateIssuerSerial(XMLSignature xmlSignature)
    	throws XMLSignatureException {
    	Object[] issuerSerial= new Object[2];
    	try {
    		X509Data x509data = xmlSignature.getKeyInfo().itemX509Data(0);
    		if (x509data == null || x509data.itemIssuerSerial(0) == null) {
    			throw new XMLSignatureException("The KeyInfo element holds no X509IssuerSerial.");
    		}
    		String issuerDN = xmlSignature.getKeyInfo().itemX509Data(
    				0).itemIssuerSerial(0).getIssuerName();
    		
    		BigInteger certSN = xmlSignature.getKeyInfo().itemX509Data(
    				0).itemIssuerSerial(0).getSerialNumber();
    		
    		issuerSerial[0]=issuerDN;
    		issuerSerial[1]=certSN;
    		return issuerSerial;
    	} catch (XMLSecurityException xse) {
            throw new XMLSignatureException("", "", xse);
        }
    	
    }
    
    /**
     * @param xmlSignature the signature whose SignedInfo is canonicalized.
     * @return the Base64 encoded canonicalized SignedInfo.
     * @throws XMLSignatureException if digesting or canonicalization failed.
     */
    public static String getBase64EcodedeCanonicalizedInfo(XMLSignature xmlSignature) throws XMLSignatureException{
    	byte[] signedInfoBytes= null;
		try {			
			xmlSignature.getSignedInfo().generateDigestValues();
			signedInfoBytes =xmlSignature.getSignedInfo().getCanonicalizedOctetStream();
		} catch ( Exception ex) {
			throw new XMLSignatureException("empty", "", ex);
		}
		return Base64.encode(signedInfoBytes);
    }
    
    /**
     * @param xmlSignature the signature to update.
     * @param base64EncodedSignatureValue the Base64 encoded signature value.
     */
    public static void setSignatureValue(XMLSignature xmlSignature, String base64EncodedSignatureValue){
    	xmlSignature.setSignatureValueElement(base64EncodedSignatureValue);
    }

}
