package com.syrorex.tech.httpconnection;

import com.syrorex.tech.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSL Utils.
 * 
 */
public class SSLUtil {

	static Log logger = LogFactory.getLog(SSLUtil.class.getName());

	/**
	 * Create private key from BASE64 string of a PKCS#8 private key.
	 * 
	 * @param aKey
	 *            private key BASE64 string.
	 * @param aVendorType
	 *            provider, if <code>1</code>, use IBMJCE, 
	 * 			  otherwise use BouncyCastle.
	 * @return PrivateKey object.
	 * @throws Exception
	 */
	public static Key createPrivateKey(String aKey, int aVendorType) throws Exception {
		logger.debug("Create [PrivateKey Object] from [key string]......start......");
		
		// The key string is Base64 of a PKCS#8 encoding. Only RSA keys are accepted by either
		// factory below.
		byte[] tPrivateKeyBytes = Base64.decode(aKey);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(tPrivateKeyBytes);
		KeyFactory keyFact = null;
		// Vendor type 1 selects the IBM providers. Every other value falls through to BouncyCastle
		// here.
		if (aVendorType == 1) {
			logger.debug("VenderType=[IBMJCE]");
			keyFact = KeyFactory.getInstance("RSA", "IBMJCE");
		}
		else {
			logger.debug("VenderType=[SUN]");
			// BouncyCastle must be registered before the "BC" provider can be requested by name.
			// addProvider returns -1 and changes nothing if it is already installed, so repeating
			// this on each call adds no duplicate.
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
			keyFact = KeyFactory.getInstance("RSA", "BC");
		}
		Key tPrivateKey = keyFact.generatePrivate(keySpec);
		logger.debug("Create [PrivateKey Object] from [key string]......success......");
		return tPrivateKey;
	}

	/**
	 * Create TrustManager object from certificate PEM string.
	 * 
	 * @param aTrustCertificate
	 *            certificate PEM string.
	 * @param aVendorType
	 *            provider, if <code>1</code>, use IBMJCE, otherwise use SUN.
	 * @return TrustManager[] objects.
	 * @throws Exception
	 */
	public static TrustManager[] createTrustManager(String aTrustCertificate, int aVendorType) throws Exception {
		logger.debug("Create [TrustManager[]] from [trust certificate string]......start......");

		TrustManagerFactory tTrustManagerFactory = null;
		KeyStore tKeyStore = null;
		if (aVendorType == 1) {
			logger.debug("VenderType=[IBMJCE]");
			tTrustManagerFactory = TrustManagerFactory.getInstance("IbmX509", "IBMJSSE2");
			tKeyStore = KeyStore.getInstance("JKS", "IBMJCE");
		}
		else {
			logger.debug("VenderType=[SUN]");
			tTrustManagerFactory = TrustManagerFactory.getInstance("SunX509");
			tKeyStore = KeyStore.getInstance("JKS");
		}
		// A keystore must be loaded before entries can be set. Loading from null creates an empty
		// one.
		tKeyStore.load(null, null);
		Certificate[] tCertificats = createBase64Certificate(aTrustCertificate, aVendorType);
		for (int i = 0; i < tCertificats.length; i++) {
			// An index-based alias keeps each certificate as its own trusted entry, so none
			// replaces another.
			tKeyStore.setCertificateEntry("alias_" + i, tCertificats[i]);
		}

		// The resulting trust managers trust exactly the certificates placed in this store.
		tTrustManagerFactory.init(tKeyStore);

		TrustManager[] tTrustManager = tTrustManagerFactory.getTrustManagers();
		logger.debug("Create [TrustManager[]] from [trust certificate string]......success......");
		return tTrustManager;
	}
	
	/**
	 * Create Certificate[] from certificate PEM string. 
	 * @param aCertString The certificate PEM string.
	 * @param aVendorType Provider, if <code>1</code>, use IBMCertPath, otherwise use the default provider.
	 * @return Certificate[]
	 * @throws Exception
	 */
	public static Certificate[] createBase64Certificate(String aCertString,int aVendorType) throws Exception {
		logger.debug("Create [Certificate[]] from [certificate string]......start......");
		
		CertificateFactory tCF = null;
		if (aVendorType == 1) {
			logger.debug("VenderType=[IBMJCE]");
			tCF = CertificateFactory.getInstance("X.509", "IBMCertPath");
		}
		else {
			logger.debug("VenderType=[SUN]");
			tCF = CertificateFactory.getInstance("X.509");
		}
		byte[] bytes = aCertString.getBytes();
		ByteArrayInputStream tBais = new ByteArrayInputStream(bytes);
		// The string may hold several concatenated PEM blocks. Every certificate found is
		// returned.
		Collection tCertsTemp = tCF.generateCertificates(tBais);
		Certificate[] tCertificates = new Certificate[tCertsTemp.size()];
		tCertsTemp.toArray(tCertificates);
		logger.debug("Create [Certificate[]] from [certificate string]......success......");
		return tCertificates;
	}
	/**
	 * Create client KeyManager[] from certificate PEM string and private key string.
	 * @param aPassword
	 * 			private key password. 
	 * @param aKey
	 * 			private key
	 * @param aCertificate
	 * 			certificate
	 * @param aVendorType
	 * 			provider type, if <code>1</code>, use IBMJCE, otherwise use SUN.  
	 * @return KeyManager[]
	 * @throws Exception
	 */
	public static KeyManager[] createClientKeyManager(char[] aPassword,String aKey,String aCertificate,int aVendorType)throws Exception{
		logger.debug("[com.syrorex.cupsecure.connection.https]:Create [KeyManager[]] from [certificate&key string]......start......");
		KeyStore tKeyStore = null;
		KeyManagerFactory tKeyManagerFactory = null;
		if(aVendorType == 1){
			tKeyStore = KeyStore.getInstance("JKS", "IBMJCE");
			tKeyManagerFactory = KeyManagerFactory.getInstance("IbmX509", "IBMJSSE2");
		}else{
			tKeyStore = KeyStore.getInstance("JKS");
			tKeyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		}
		tKeyStore.load(null, null);

		// The same password protects the key entry and is passed to the KeyManagerFactory below.
		// The two must match or the key cannot be recovered. A private key entry needs a non-empty
		// certificate chain, so the certificate string must yield at least one certificate.
		tKeyStore.setKeyEntry("alias_key_1", createPrivateKey(aKey, aVendorType), aPassword, createBase64Certificate(aCertificate, aVendorType));
		
		tKeyManagerFactory.init(tKeyStore, aPassword);
		KeyManager[] tClientKeyManager = tKeyManagerFactory.getKeyManagers();
		logger.debug("[com.syrorex.cupsecure.connection.https]:Create [KeyManager[]] from [certificate&key string]......success......");
		return tClientKeyManager;
	}
}
