package com.syrorex.tech.security;

import com.syrorex.tech.util.Base64;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.asn1.x509.X509NameTokenizer;

/**
 * Provider-free subset of CertificateBuildUtils. The shared methods behave identically there.
 */
public class CertificateUtils {

	/**
	 * Encode a certificate in BASE64 format.
	 * @param aCertInDER certificate in der format.
	 * @return string of BASE64 format.
	 */
	public static String encodeCertBase64(byte[] aCertInDER) {
		if (aCertInDER == null || aCertInDER.length == 0) {
			return null;
		}

		String tPEM = Base64.encode(aCertInDER);
		if (tPEM.indexOf("BEGIN CERTIFICATE") < 0) {
			tPEM = "-----BEGIN CERTIFICATE-----\n" + tPEM + "\n-----END CERTIFICATE-----\n";
		}
		return tPEM;
	}

	/**
	 * Decoding a certificate in BASE64 format to DER format.
	 * @param aCertInBase64 
	 * 			BASE64 format string of certificate
	 * @return der format of certificate.
	 */
	public static byte[] decodeCertBase64(String aCertInBase64) {
		if (aCertInBase64 == null || aCertInBase64.equals("")) {
			return null;
		}

		byte[] tDER = Base64.decode(aCertInBase64);

		return tDER;
	}

	/**
	 * Get the value of <code>aFiledName</code> from X509 cert.
	 * 
	 * @param aDN
	 * 			the DN string of X509 cert Prinipal.
	 * @param aFiledName
	 * 			like C,ST,L,O,MAIL,OU,S.N 
	 * @return String[] 
	 * 			the values of <code>aFiledName</code>
	 */
	public static String[] getFieldValueFromDN(String aDN, String aFiledName) {
		if (aDN == null || aFiledName == null || aDN.trim().equals("") || aFiledName.trim().equals("")) {
			return new String[0];
		}
		aFiledName = aFiledName + "=";

		ArrayList tFieldValuesTmp = new ArrayList();
		X509NameTokenizer tTokenizer = new X509NameTokenizer(aDN);

		while (tTokenizer.hasMoreTokens()) {
			String tDNPart = tTokenizer.nextToken();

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
	 * convert hex to byte array.
	 * @param hex
	 * 		hex string
	 * @return byte array.
	 */
	public static byte[] hexString2Bytes(String hex) {
		// Upper-casing lets lowercase digits map through hexCharToByte. The length must be even,
		// each pair forming one byte, so "a5" gives 0xA5.
		hex = hex.toUpperCase();
		char[] chars = hex.toCharArray();
		byte[] bytes = new byte[chars.length / 2];
		int index = 0;
		for (int i = 0; i < chars.length; i = i + 2) {
			byte newByte = 0;
			newByte |= CertificateUtils.hexCharToByte(chars[i]);
			// The high nibble is shifted into bits 4-7, then the low nibble is OR-ed in. For "FF"
			// this gives 0xF0 after the shift and 0xFF (-1) after the OR.
			newByte <<= 4;
			newByte |= CertificateUtils.hexCharToByte(chars[i + 1]);
			bytes[index] = newByte;
			index++;
		}
		return bytes;
	}

	/**
	 * convert hex char to byte.
	 * @param ch hex char.
	 * @return byte
	 */
	public static byte hexCharToByte(char ch) {
		switch (ch) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'A':
			return 10;
		case 'B':
			return 11;
		case 'C':
			return 12;
		case 'D':
			return 13;
		case 'E':
			return 14;
		case 'F':
			return 15;
		}
		// Any other character, including lowercase letters, maps to 0 without error.
		return 0;
	}

	private static String byte2hex(byte[] bytes) { 
        String result = "";
        String b = "";				
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is masked to 0-255 and zero-padded to two digits, so byte -1 becomes "FF"
            // and 5 becomes "05".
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
		// The sign byte is kept, so serial 255 gives "00FF".
		return byte2hex(certificate.getSerialNumber().toByteArray()).toUpperCase();
	}
	/**
	 * 
	 * @param certSN
	 * @return String
	 */
	public static String translateCertSN_Dec2Hex(BigInteger certSN){
		return byte2hex(certSN.toByteArray()).toUpperCase();
	}
	public static void main(String[] args) {

	}

}
