package com.syrorex.tech.security;

import com.syrorex.tech.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.X509NameTokenizer;
import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * Static helpers for certificates, CSRs, CRLs, keys and PKCS#12 files. Methods that name the "BC"
 * provider or use its request class register BouncyCastle first.
 */
public class CertificateBuildUtils {

	/**
	 * SHA1 & RSA sign algorithm.
	 */
	public static final String CERTIFICATE_SIGNATURE_ALGORITHM_SHA1WITHRSA = "SHA1WithRSA";

	/**
	 * MD5 & RSA sign algorithm.
	 */
	public static final String CERTIFICATE_SIGNATURE_ALGORITHM_MD5WITHRSA = "MD5WithRSA";

	/**
	 * Encode a certificate in BASE64 format.
	 * 
	 * @param aCertInDER
	 * @return
	 */
	public static String encodeCertBase64(byte[] aCertInDER) {
		// Null or empty input yields null rather than an empty string.
		if (aCertInDER == null || aCertInDER.length == 0) {
			return null;
		}

		String tPEM = Base64.encode(aCertInDER);
		// The encoded body is wrapped in PEM markers, so getX509Certificate(String) and an X.509
		// CertificateFactory can read the result directly.
		if (tPEM.indexOf("BEGIN CERTIFICATE") < 0) {
			tPEM = "-----BEGIN CERTIFICATE-----\n" + tPEM + "\n-----END CERTIFICATE-----\n";
		}
		return tPEM;
	}

	/**
	 * Decoding a certificate in BASE64 format to DER format.
	 * 
	 * @param aCertInBase64
	 * @return
	 */
	public static byte[] decodeCertBase64(String aCertInBase64) {
		if (aCertInBase64 == null || aCertInBase64.equals("")) {
			return null;
		}

		byte[] tDER = Base64.decode(aCertInBase64);

		return tDER;
	}

	/**
	 * Get X509Certificate from a certificate in PEM format.
	 * 
	 * @param aCertContent
	 * @return
	 * @throws CertificateException
	 */
	public static X509Certificate getX509Certificate(String aCertContent) throws CertificateException {
		// Blank or null text yields null instead of an exception.
		if (aCertContent == null || aCertContent.trim().equals("")) {
			return null;
		}
		String tCert = aCertContent;
		// Accepts either a full PEM block or a bare Base64 body. A bare body is wrapped so the
		// factory sees PEM markers.
		if (tCert.indexOf("BEGIN CERTIFICATE") < 0) {
			StringBuffer certBuff = new StringBuffer();
			certBuff.append("-----BEGIN CERTIFICATE-----\n").append(aCertContent).append("\n-----END CERTIFICATE-----\n");
			tCert = certBuff.toString();
		}
		CertificateFactory tCf = CertificateFactory.getInstance("X.509");
		// Only the first certificate in the text is parsed. Use getX509Certificates for a chain.
		X509Certificate tCertObj = (X509Certificate) tCf.generateCertificate(new ByteArrayInputStream(tCert.getBytes()));

		return tCertObj;
	}

	/**
	 * Get X509Certificates from certificates chain in PEM format.
	 * 
	 * @param aCertContent
	 * @return
	 * @throws CertificateException
	 */
	public static X509Certificate[] getX509Certificates(String aCertContent) throws CertificateException {
		if (aCertContent == null || aCertContent.trim().equals("")) {
			return null;
		}
		CertificateFactory tCf = CertificateFactory.getInstance("X.509");
		// Unlike the single-certificate variant, no PEM markers are added here. The array keeps
		// the order the factory returns.
		Collection tCertsTemp = tCf.generateCertificates(new ByteArrayInputStream(aCertContent.getBytes()));
		X509Certificate[] tCertObjs = new X509Certificate[tCertsTemp.size()];
		tCertsTemp.toArray(tCertObjs);
		return tCertObjs;
	}

	/**
	 * Get X509Certificate object from a certificate in DER format.
	 * 
	 * @param aCertContent
	 * @return
	 * @throws CertificateException
	 */
	public static X509Certificate getX509Certificate(byte[] aCertContent) throws CertificateException {
		if (aCertContent == null || aCertContent.length == 0) {
			return null;
		}
		CertificateFactory tCf = CertificateFactory.getInstance("X.509");
		X509Certificate tCer = (X509Certificate) tCf.generateCertificate(new ByteArrayInputStream(aCertContent));
		return tCer;
	}

	/**
	 * Get X509Certificate[] object from a certificate chain in DER format.
	 * 
	 * @param aCertContent
	 * @return
	 * @throws CertificateException
	 */
	public static X509Certificate[] getX509Certificates(byte[] aCertContent) throws CertificateException {
		if (aCertContent == null || aCertContent.length == 0) {
			return null;
		}
		CertificateFactory tCf = CertificateFactory.getInstance("X.509");
		Collection tCertsTemp = tCf.generateCertificates(new ByteArrayInputStream(aCertContent));
		X509Certificate[] tCertObjs = new X509Certificate[tCertsTemp.size()];
		tCertsTemp.toArray(tCertObjs);
		return tCertObjs;
	}

	/**
	 * Get a PrivateKey object from the string of private key.
	 * 
	 * @return PrivateKey
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PrivateKey getPrivateKeyFormString(String aKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Expects Base64 of a PKCS#8 encoded RSA key. The factory comes from the default provider
		// order.
		byte[] tPrivateKeyBytes = Base64.decode(aKeyStr);
		PKCS8EncodedKeySpec tKeySpec = new PKCS8EncodedKeySpec(tPrivateKeyBytes);
		KeyFactory tKeyFactory = KeyFactory.getInstance("RSA");
		PrivateKey tPrivateKey = tKeyFactory.generatePrivate(tKeySpec);
		return tPrivateKey;
	}

	/**
	 * Get the string(BASE64) format of private key.
	 * 
	 * @return String.
	 */
	public static String getStringFormatPrivateKey(PrivateKey aPrivateKey) {
		// For an RSA key getEncoded gives the PKCS#8 bytes, so the result can be read back by
		// getPrivateKeyFormString.
		return Base64.encode(aPrivateKey.getEncoded());
	}

	/**
	 * Get the CRL object from DER format CRL.
	 * 
	 * @param aCRL
	 * @return X509CRL.
	 * @throws CertificateException
	 * @throws CRLException
	 */
	public static X509CRL getX509CRL(byte[] aCRL) throws CertificateException, CRLException {
		// Null or empty input yields null.
		if (aCRL == null || aCRL.length == 0) {
			return null;
		}
		CertificateFactory tCf = CertificateFactory.getInstance("X.509");
		X509CRL tCrl = (X509CRL) tCf.generateCRL(new ByteArrayInputStream(aCRL));
		return tCrl;
	}

	/**
	 * Create RSA KeyPair.
	 * 
	 * @param aKeyLength
	 *            the specified Key length
	 * @return KeyPair
	 */
	public static KeyPair createKeyPair(int aKeyLength) throws NoSuchAlgorithmException {
		// addProvider appends BouncyCastle at the lowest priority, so the RSA generator still
		// comes from the first provider that offers RSA.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		KeyPairGenerator tKeyPairGenerator = KeyPairGenerator.getInstance("RSA");
		// A size the provider does not support makes initialize throw.
		tKeyPairGenerator.initialize(aKeyLength);
		KeyPair tKeyPair = tKeyPairGenerator.generateKeyPair();
		return tKeyPair;
	}

	/**
	 * Create certificate request. Sign algorithm is SHA1 + RSA
	 * @param aPublicKey Public Key which will be packed in certificate.
	 * @param aPrivateKey Private Key, which done the signing work.
	 * @param aName X509Name
	 * @return byte[], the encoded PKCS10CertificationRequest.
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 */
	public static byte[] createCSR(PublicKey aPublicKey, PrivateKey aPrivateKey, X509Name aName) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException {

		// The BouncyCastle request constructor used here signs through the "BC" provider, which
		// must be registered first.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		// No attributes are attached. aPrivateKey signs the request and should pair with
		// aPublicKey.
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(CERTIFICATE_SIGNATURE_ALGORITHM_SHA1WITHRSA, aName,
				aPublicKey, null, aPrivateKey);
		
		byte[] encoded = request.getEncoded();

		return encoded;
	}

	/**
	 * Create certificate request.
	 * @param aPublicKey Public Key which will be packed in certificate.
	 * @param aPrivateKey Private Key, which done the signing work.
	 * @param sigAlgName the sign algorithm, such as "SHA1WithRSA".
	 * @param aName X509Name.
	 * @return byte[], the encoded PKCS10CertificationRequest.
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 */
	public static byte[] createCSR(PublicKey aPublicKey, PrivateKey aPrivateKey, String sigAlgName, X509Name aName)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {

		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		// sigAlgName must be a name BouncyCastle recognises, for example
		// CERTIFICATE_SIGNATURE_ALGORITHM_MD5WITHRSA.
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(sigAlgName, aName, aPublicKey, null, aPrivateKey);

		byte[] encoded = request.getEncoded();

		return encoded;
	}

	/**
	 * Create a pfx file.
	 * 
	 * @param aCertificate
	 * @param aPrivateKey
	 * @param aPassword
	 * @param aFileName
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static void createPfxFile(Certificate aCertificate, PrivateKey aPrivateKey, char[] aPassword, String aFileName)
			throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		Certificate[] tCertificates = new Certificate[1];
		tCertificates[0] = aCertificate;
		// Asking for the "BC" provider by name needs the registration above.
		KeyStore tKeyStore = KeyStore.getInstance("PKCS12", "BC");
		// Loading from null creates an empty store, which setKeyEntry requires.
		tKeyStore.load(null, aPassword);
		// With the fixed alias "cert" and a one-certificate chain, the file holds exactly one
		// entry. The same password protects the key and the file.
		tKeyStore.setKeyEntry("cert", aPrivateKey, aPassword, tCertificates);
		// An existing file with this name is overwritten.
		FileOutputStream tOut = new FileOutputStream(aFileName);
		try {
			tKeyStore.store(tOut, aPassword);
		} finally {
			tOut.close();
		}
	}

	/**
	 * Create a pfx file whose certificate chain holds the certificate followed by the root certificates.
	 * 
	 * @param aCertificate
	 * @param aPrivateKey
	 * @param aPassword
	 * @param aRootCerts
	 * @param aFileName
	 * @throws KeyStoreException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static void createPfxFile(Certificate aCertificate, PrivateKey aPrivateKey, char[] aPassword, Certificate[] aRootCerts, String aFileName) throws KeyStoreException, 
			NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {

		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

		// The chain is aCertificate followed by aRootCerts in the given order. An empty array
		// gives a one-certificate chain, and null throws NullPointerException.
		Certificate[] tCertificates = new Certificate[1 + aRootCerts.length];

		tCertificates[0] = aCertificate;
		for (int i = 0; i < aRootCerts.length; i++) {
			tCertificates[i + 1] = aRootCerts[i];
		}
		KeyStore tKeyStore = KeyStore.getInstance("PKCS12", "BC");
		tKeyStore.load(null, aPassword);
		tKeyStore.setKeyEntry("cert", aPrivateKey, aPassword, tCertificates);
		FileOutputStream tOut = new FileOutputStream(aFileName);
		try {
			tKeyStore.store(tOut, aPassword);
		} finally {
			tOut.close();
		}
	}

	/**
	 * 
	 * @param aFileName
	 * @return
	 * @throws FileNotFoundException
	 * @throws CertificateException
	 */
	public static X509Certificate readCertFromFile(String aFileName) throws FileNotFoundException, 
			CertificateException {
		FileInputStream tIn = new FileInputStream(aFileName);
		CertificateFactory tCertificateFactory = CertificateFactory.getInstance("X.509");
		// Only the first certificate in the file is read. The X.509 factory accepts both DER and
		// PEM.
		X509Certificate tCert;
		try {
			tCert = (X509Certificate) tCertificateFactory.generateCertificate(tIn);
		} finally {
			try {
				tIn.close();
			} catch (IOException e) {
			}
		}
		return tCert;
	}

	/**
	 * Read the certificate and private key of the last alias in a PKCS12 file.
	 * 
	 * @param aFileName
	 * @param aPasswd
	 * @return Object[] holding the X509Certificate and the PrivateKey.
	 * @throws NoSuchProviderException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 */
	public static Object[] readPfxFromFileWithDefauleProvider(String aFileName, String aPasswd) 
	throws NoSuchProviderException, CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		// Uses the default provider, so no BouncyCastle registration is needed here.
		KeyStore tKeyStore = KeyStore.getInstance("PKCS12");
		FileInputStream tIn = new FileInputStream(aFileName);
		try {
			tKeyStore.load(tIn, aPasswd.toCharArray());
		} finally {
			tIn.close();
		}
		Enumeration aliases = tKeyStore.aliases();
		String tAliases = "";
		// Keeps the last alias the enumeration yields. With several entries, which one is returned
		// depends on the keystore's enumeration order.
		while (aliases.hasMoreElements()) {
			tAliases = (String) aliases.nextElement();
		}
		X509Certificate tCert = (X509Certificate) tKeyStore.getCertificate(tAliases);
		// The store password also recovers the key, so both must be the same.
		PrivateKey tPrivateKey = (PrivateKey) tKeyStore.getKey(tAliases, aPasswd.toCharArray());
		Object[] tPfx = new Object[2];
		tPfx[0] = tCert;
		tPfx[1] = tPrivateKey;
		return tPfx;
	}

	/**
	 * Create X509Name with specified field.
	 * @param aCN the common name filed.
	 * @param aOU the organisation unit name filed.
	 * @param aO the organisation name filed.
	 * @param aCity the city filed.
	 * @param aProv the provice filed.
	 * @param aCountry the country filed.
	 * @return X509Name.
	 * @throws Exception
	 */
	public static X509Name createX509Name(String aCN, String aOU, String aO, String aCity, String aProv, String aCountry) throws Exception {
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		// Hashtable rejects null values, so every field must be non-null or put throws
		// NullPointerException.
		Hashtable hashtable = new Hashtable();
		hashtable.put(X509Name.CN, aCN);
		hashtable.put(X509Name.OU, aOU);
		hashtable.put(X509Name.O, aO);
		hashtable.put(X509Name.L, aCity);
		hashtable.put(X509Name.ST, aProv);
		hashtable.put(X509Name.C, aCountry);
		X509Name x509name = new X509Name(hashtable);
		return x509name;
	}

	/**
	 * Get the value of <code>aFiledName</code> from X509 cert.
	 * 
	 * @param aDN the DN string of X509 cert Prinipal.
	 * @param aFiledName Field name.
	 * @return String[] The values of filed. 
	 */
	public static String[] getFieldValueFromDN(String aDN, String aFiledName) {
		if (aDN == null || aFiledName == null || aDN.trim().equals("") || aFiledName.trim().equals("")) {
			return new String[0];
		}
		// Appending "=" keeps a name such as "O" from matching "OU" tokens. Example: DN
		// "CN=a,O=b,O=c" with "o" gives ["b", "c"].
		aFiledName = aFiledName + "=";
		ArrayList tFieldValuesTmp = new ArrayList();
		X509NameTokenizer tTokenizer = new X509NameTokenizer(aDN);
		while (tTokenizer.hasMoreTokens()) {
			String tDNPart = tTokenizer.nextToken();
			// The prefix match is case-insensitive. A token with no value after "=" is skipped
			// because its length must exceed the prefix.
			if (tDNPart.length() > aFiledName.length() && tDNPart.substring(0, aFiledName.length()).equalsIgnoreCase(aFiledName)) {
				String tFieldValue = tDNPart.substring(aFiledName.length());
				tFieldValuesTmp.add(tFieldValue);
			}
		}

		String[] tFieldValues = new String[tFieldValuesTmp.size()];

		for (int i = 0; i < tFieldValues.length; i++) {
			tFieldValues[i] = (String) tFieldValuesTmp.get(i);
		}

		return tFieldValues;
	}

	/**
	 * convert a byte array to HexString.
	 * @param bytes the byte array.
	 * @return String the hex string of byte array.
	 */
	private static String byte2hex(byte[] bytes) { 
        String result = "";
        String b = "";				
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0-255, and single digits get a leading
            // zero. Example: {0x0A, (byte)0xFF} gives "0AFF".
            b = Integer.toHexString(bytes[i] & 0xFF);
             if (b.length() == 1) 
            	 b = '0' + b;
            result += b; 
        }
        return result.toUpperCase();
    }
	/**
	 * Get the hex string of the certificate serial number.
	 * @param certificate the X509 certificate.
	 * @return String the HexString of serial number.
	 */
	public static String getCertificateSNHex(X509Certificate certificate) {
		// toByteArray is two's complement and adds a sign byte when the top bit is set, so serial
		// 255 gives "00FF", not "FF".
		return byte2hex(certificate.getSerialNumber().toByteArray()).toUpperCase();
	}
	/**
	 * 
	 * @param certSN
	 * @return String
	 */
	public static String translateCertSN_Dec2Hex(BigInteger certSN){
		// Same conversion as getCertificateSNHex: 4096 gives "1000" and 128 gives "0080".
		return byte2hex(certSN.toByteArray()).toUpperCase();	
	}
}
