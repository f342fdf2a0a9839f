/*
 * Converts batch transaction files between plain and protected form. createTxFile reads the plain
 * file and signs a SHA1 hash of its UTF-8 bytes with an RSA private key. It wraps the content and
 * signature in tag markup, encrypts that with a freshly generated symmetric key, encrypts the key
 * with the receiver certificate's public key, and writes an FPSPackage envelope. parseTxFile
 * reverses each step and writes the content only after the signature verifies. Each direction has
 * two overloads: one uses keys and certificates held by FSIFileTxData, the other takes them as
 * arguments, and every public method reports 0 for success or -1 for failure instead of throwing.
 */
package com.evvinia.fps.fsiapi;

import com.syrorex.tech.security.SecurityUtil;
import com.syrorex.tech.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 批量交易文件加解密工具类
 */
public class TxFileProcessUtil {
	
	/**
	 * Shared by all the static methods below, so every step of every call logs under this class's
	 * name.
	 */
	static Log logger = LogFactory.getLog(TxFileProcessUtil.class.getName());
	
	static{
		try {
			// Runs once when the class is loaded; an exception only prints a stack trace, so the
			// class still loads, and the overloads without key arguments check
			// FSIFileTxData.getCERT_INIT() before use.
			FSIFileTxData.initSignKey();  //初始化证书数据
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 读取和解析收到的密文文件，解析其中的明文并验签
	 * @param cryptoFileName 密文文件的路径（包含文件名）
	 * @param plainFileName 明文文件的路径（包含文件名）
	 * @return 解析明文文件的结果0成功 <0失败 
	 */
	public static int parseTxFile(String cryptoFileName, String plainFileName){
		logger.info("Parse fsi [batch tx file] [BEGIN]......");
		// Only this overload needs the stored keys, so it refuses to start when they are not
		// initialised and points the caller to the overload that takes keys explicitly.
		if(!FSIFileTxData.getCERT_INIT()){
			logger.info("密钥未初始化，请调用方法：parseTxFile(String cryptoFileName, String plainFileName,java.security.PrivateKey fsiPriKey,X509Certificate aipCert)");
			return -1;
		}
		
		// 读取密文文件内容
		logger.info("	Load crypto file [" + cryptoFileName + "] [BEGIN]......");
		// The whole envelope is buffered in memory as one string, because parsePackage searches it
		// by substring.
		StringWriter sw = new StringWriter();
		try {
			readFile(cryptoFileName, sw);
		} catch (IOException e) {
			logger.error("Read TxFile error:",e);
			return -1;
		}
		logger.info("	Load crypto file [SUCC].");
		
		// 解析密文内容
		logger.info("	Parse crypto file [BEGIN]......");
		HashMap map;
		try {
			// If a closing tag is missing, its indexOf returns -1 and substring throws; that
			// exception is caught here and turned into -1.
			map = parsePackage(sw.toString());
		} catch (Exception e) {
			logger.error("Parse crypto file error:", e);
			return -1;
		}
		// These keys must match the ones parsePackage puts into the map; a mismatch would yield
		// null and fail later in Base64 decoding.
		String encryptedText = (String) map.get("EncryptedText");
		String encryptedKey = (String) map.get("EncryptedKey");
		String receiverX509CertSN = (String) map.get("ReceiverX509CertSN");
		logger.info("	Parse crypto file [SUCC].");
	
		// 解密对称密钥
		logger.info("	Decrypt symmetric key [BEGIN]......");
		Key key;
		try {
			//按接收方证书序列号获取私钥
			PrivateKey prikey = FSIFileTxData.getFSIPriKey(receiverX509CertSN);
			if(prikey==null)
			{
				logger.error("获取本地私钥失败...:");
				return -1;
			}
			// The symmetric key arrives Base64 encoded and encrypted with the receiver's public
			// key, so it is decoded first and then unwrapped with the matching private key.
			key = SecurityUtil.decryptSymmetricKey(
							Base64.decode(encryptedKey), prikey);
		} catch (Exception e) {
			logger.error("	Decrypt symmetric key [ERROR]...:",e);
			return -1;
		}
		logger.info("	Decrypt symmetric key [SUCC].");
		
		// 解密密文内容
		logger.info("	Decrypt message [BEGIN]......");
		String plainText;
		try {
			plainText = SecurityUtil.decryptSymmetry(Base64.decode(encryptedText),
					key);
		} catch (Exception e) {
			logger.error("Decrypt crypto message error:", e);
			return -1;
		}
		logger.info("	Decrypt message [SUCC].");

		// 解析明文文件与签名，并验证签名 
		logger.info("	Verify file signature [BEGIN]......");
		String fileContent;
		boolean verified;		
		byte[] fileHash;
		try {
			// Each field is cut out between the first occurrence of its opening tag and the first
			// occurrence of its closing tag, so the file content must not itself contain the
			// literal text of a closing tag.
			fileContent = plainText.substring(plainText.indexOf("<FileContent>")
					+ "<FileContent>".length(), plainText.indexOf("</FileContent>"));
			String signatureValue = plainText.substring(
					plainText.indexOf("<SignatureValue>") + "<SignatureValue>".length(),
					plainText.indexOf("</SignatureValue>"));
			// The signer's certificate serial number selects which peer certificate's public key
			// checks the signature.
			String signX509SN = plainText.substring(plainText.indexOf("<SignX509SN>")
					+ "<SignX509SN>".length(), plainText.indexOf("</SignX509SN>"));
			
			//通联发送给FSI的文件使用的是通联私钥签名，FSI取通联公钥验签	
			X509Certificate aipCert = FSIFileTxData.getAIPCert(signX509SN);
			if(aipCert==null)
			{
				logger.error("	get evvinia cert error.");
				return -1;
			}
			// The hash is recomputed over the UTF-8 bytes of the extracted content, which must
			// equal the bytes the sender hashed in createTxFile.
			fileHash = SecurityUtil.hash("SHA1", fileContent.getBytes("UTF-8"));
			verified  = SecurityUtil.verifySignature(fileHash, Base64.decode(signatureValue), "SHA1withRSA", aipCert.getPublicKey());
			logger.info("	Verify file signature [END].");
			logger.info("	verified =[" + verified + "].");		
			if(!verified)
			{
				logger.error("	文件签名验证未通过.");
				return -1;
			}
		} catch (Exception e) {
			// Any exception in this block, including a missing tag, a null certificate or a bad
			// encoding, ends the call with -1 and no log entry.
			return -1;
		}
		
		// 写入明文内容到明文文件
		logger.info("	Write plain message to file [" + plainFileName + "] [BEGIN]......");
		try {
			// The plain file is written only after verification succeeds, so a failed call leaves
			// no decrypted output behind.
			writeFile(plainFileName, fileContent);
		} catch (Exception e) {
			logger.error("交易明文写入文件失败",e);
			return -1;
		}
		logger.info("	Write plain message to file [SUCC].");
		
		logger.info("Parse fsi [batch tx file] [SUCC].");
		
		return 0;
	}
	
	/**
	 * 读取和解析收到的密文文件，解析其中的明文并验签
	 * @param cryptoFileName 密文文件的路径（包含文件名）
	 * @param plainFileName 明文文件的路径（包含文件名）
	 * @param fsiPriKey fsi私钥
	 * @param aipCert 通联证书
	 * @return 解析明文文件的结果0成功 <0失败 
	 */
	public static int parseTxFile(String cryptoFileName, String plainFileName,
			PrivateKey fsiPriKey,X509Certificate aipCert){
		// Same pipeline as the other overload, but it skips the initialisation check and ignores
		// both certificate serial numbers, using the supplied private key and peer certificate
		// directly.
		logger.info("Parse fsi [batch tx file] [BEGIN]......");
		
		// 读取密文文件内容
		logger.info("	Load crypto file [" + cryptoFileName + "] [BEGIN]......");
		StringWriter sw = new StringWriter();
		try {
			readFile(cryptoFileName, sw);
		} catch (IOException e) {
			logger.error("Read TxFile error:",e);
			return -1;
		}
		logger.info("	Load crypto file [SUCC].");
		
		// 解析密文内容
		logger.info("	Parse crypto file [BEGIN]......");
		HashMap map;
		try {
			map = parsePackage(sw.toString());
		} catch (Exception e) {
			logger.error("Parse crypto file error:", e);
			return -1;
		}
		// ReceiverX509CertSN is still parsed by parsePackage but not read here, because the caller
		// supplies the private key.
		String encryptedText = (String) map.get("EncryptedText");
		String encryptedKey = (String) map.get("EncryptedKey");
		logger.info("	Parse crypto file [SUCC].");
	
		// 解密对称密钥
		logger.info("	Decrypt symmetric key [BEGIN]......");
		Key key;
		try {
			key = SecurityUtil.decryptSymmetricKey(
							Base64.decode(encryptedKey), fsiPriKey);
		} catch (Exception e) {
			logger.error("	Decrypt symmetric key [ERROR]...:",e);
			return -1;
		}
		logger.info("	Decrypt symmetric key [SUCC].");
		
		// 解密密文内容
		logger.info("	Decrypt message [BEGIN]......");
		String plainText;
		try {
			plainText = SecurityUtil.decryptSymmetry(Base64.decode(encryptedText),
					key);
		} catch (Exception e) {
			logger.error("Decrypt crypto message error:", e);
			return -1;
		}
		logger.info("	Decrypt message [SUCC].");

		// 解析明文文件与签名，并验证签名 
		logger.info("	Verify file signature [BEGIN]......");
		String fileContent;
		boolean verified;		
		byte[] fileHash;
		try {
			fileContent = plainText.substring(plainText.indexOf("<FileContent>")
					+ "<FileContent>".length(), plainText.indexOf("</FileContent>"));
			String signatureValue = plainText.substring(
					plainText.indexOf("<SignatureValue>") + "<SignatureValue>".length(),
					plainText.indexOf("</SignatureValue>"));
			//通联发送给FSI的文件使用的是通联私钥签名，FSI取通联公钥验签	
			fileHash = SecurityUtil.hash("SHA1", fileContent.getBytes("UTF-8"));
			// A null aipCert causes a NullPointerException here, which the catch below turns into
			// -1.
			verified  = SecurityUtil.verifySignature(fileHash, Base64.decode(signatureValue), "SHA1withRSA", aipCert.getPublicKey());
			logger.info("	Verify file signature [END].");
			logger.info("	verified =[" + verified + "].");		
			if(!verified)
			{
				logger.error("	文件签名验证未通过.");
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
		
		// 写入明文内容到明文文件
		logger.info("	Write plain message to file [" + plainFileName + "] [BEGIN]......");
		try {
			writeFile(plainFileName, fileContent);
		} catch (Exception e) {
			logger.error("交易明文写入文件失败",e);
			return -1;
		}
		logger.info("	Write plain message to file [SUCC].");
		
		logger.info("Parse fsi [batch tx file] [SUCC].");
		return 0;
	}
	
	/**
	 * 将明文内容文件进行签名和加密后，创建成交易文件
	 * @param plainFileName 明文文件的路径（包含文件名）
	 * @param cryptoFileName 生成密文文件的路径（包含文件名）
	 * @return 生成密文文件的结果0成功 <0失败
	 */
	public static int createTxFile(String plainFileName, String cryptoFileName){
		logger.info("Create fsi [batch tx file] [BEGIN]......");
		// The stored signing key and both stored certificates are required, so the call stops
		// before reading any file when they are not initialised.
		if(!FSIFileTxData.getCERT_INIT()){
			logger.info("密钥未初始化，请调用方法：createTxFile(String plainFileName, String cryptoFileName,"+
					"\tjava.security.PrivateKey fsiPriKey,X509Certificate fsiCert,X509Certificate aipCert)");
			return -1;
		}
		// 读取明文文件
		logger.info("	Load plain file [" + plainFileName + "] [BEGIN]......");
		StringWriter sw = new StringWriter();
		try {
			readFile(plainFileName, sw);
		} catch (IOException e) {
			logger.error("Read TxFile error:",e);
			return -1;
		}
		logger.info("	Load plain file [SUCC].");
		
		logger.info("	File signature [BEGIN]......");
		byte[] signatureValue;
		try {
			// The signature covers the entire plain file text as UTF-8; parseTxFile hashes the
			// extracted content the same way, so both sides agree as long as the text round-trips
			// unchanged.
			byte[] fileHash = SecurityUtil.hash("SHA1", sw.toString().getBytes("UTF-8"));
			signatureValue = SecurityUtil.sign(fileHash, "SHA1withRSA", FSIFileTxData.getFSIPriKey());
		} catch (Exception e) {
			logger.error("Generate signature error:",e);
			return -1;
		}
		logger.info("	File signature [SUCC].");
	
		// 加密明文内容和数字签名
		logger.info("	File encrypt [BEGIN]......");
		Key key;
		byte[] encryptedText;
		try {
			// A new symmetric key is generated on every call, so each output file has its own
			// content key.
			key = SecurityUtil.generateSymmetricKey();
			StringBuffer plainText = new StringBuffer();
			// The inner markup is FileContent followed by Signature holding SignX509SN and
			// SignatureValue; the parser locates tags by search, so it depends on tag names rather
			// than on this order.
			plainText.append("<FileContent>").append(sw.toString()).append("</FileContent>")
				.append("<Signature>")
				.append("<SignX509SN>").append(FSIFileTxData.getFSICert().getSerialNumber().toString(10)).append("</SignX509SN>")
				.append("<SignatureValue>").append(Base64.encode(signatureValue)).append("</SignatureValue>")
				.append("</Signature>");
			encryptedText =SecurityUtil.encryptSymmetry(plainText.toString(), key);
		} catch (Exception e) {
			logger.error("Symmetric encrypt error:",e);
			return -1;
		}
		logger.info("	File encrypt [SUCC].");
		
		// 加密对称密钥
		logger.info("	Encrypt symmetric key [BEGIN]......");
		X509Certificate aipCert;
		byte[] encryptedKey;
		try {
			// Only the holder of the peer private key matching this certificate can unwrap the
			// symmetric key.
			aipCert = FSIFileTxData.getAIPCert();
			encryptedKey = SecurityUtil.encryptSymmetricKey(key, aipCert.getPublicKey());
		} catch (Exception e) {
			logger.error("Encrypt symmetric key error:",e);
			return -1;
		}
		logger.info("	Encrypt symmetric key [SUCC].");
		
		// 组装数据包
		logger.info("	Assembly package [BEGIN]......");
		String message ;
		try {
			// The serial number is written in decimal so that the receiver's parseTxFile can pass
			// the same string to getFSIPriKey when choosing its private key.
			message = assemblyPackage(Base64.encode(encryptedText), Base64.encode(encryptedKey),aipCert.getSerialNumber().toString(10));
		}catch (UnsupportedEncodingException e) {
			logger.error("Assembly package error:",e);
			return -1;
		}
		logger.info("	Assembly package [SUCC].");
		
		// 写入密文内容到密文文件
		logger.info("	Write crypto message to file [" + cryptoFileName + "] [BEGIN]......");
		try {
			writeFile(cryptoFileName, message);
		} catch (Exception e) {
			logger.error("Write crypto message file error:",e);
			return -1;
		}
		logger.info("	Write crypto message to file [SUCC].");
		logger.info("Create fsi [batch tx file] [SUCC].");
		return 0;
	}
	
	/**
	 * 将明文内容文件进行签名和加密后，创建成交易文件
	 * @param plainFileName 明文文件的路径（包含文件名）
	 * @param cryptoFileName 生成密文文件的路径（包含文件名）
	 * @param fsiPriKey fsi私钥
	 * @param fsiCert fsi证书
	 * @param aipCert 通联证书
	 * @return 生成密文文件的结果0成功 <0失败
	 */
	public static int createTxFile(String plainFileName, String cryptoFileName,
			PrivateKey fsiPriKey,X509Certificate fsiCert,X509Certificate aipCert){
		logger.info("Create fsi [batch tx file] [BEGIN]......");
		
		// 读取明文文件
		logger.info("	Load plain file [" + plainFileName + "] [BEGIN]......");
		StringWriter sw = new StringWriter();
		try {
			readFile(plainFileName, sw);
		} catch (IOException e) {
			logger.error("Read TxFile error:",e);
			return -1;
		}
		logger.info("	Load plain file [SUCC].");
		
		logger.info("	File signature [BEGIN]......");
		byte[] signatureValue;
		try {
			byte[] fileHash = SecurityUtil.hash("SHA1", sw.toString().getBytes("UTF-8"));
			// Identical to the other overload apart from taking the signing key, own certificate
			// and peer certificate from the arguments instead of FSIFileTxData.
			signatureValue = SecurityUtil.sign(fileHash, "SHA1withRSA", fsiPriKey);
		} catch (Exception e) {
			logger.error("Generate signature error:",e);
			return -1;
		}
		logger.info("	File signature [SUCC].");
	
		// 加密明文内容和数字签名
		logger.info("	File encrypt [BEGIN]......");
		Key key;
		byte[] encryptedText;
		try {
			key = SecurityUtil.generateSymmetricKey();
			StringBuffer plainText = new StringBuffer();
			// This serial number in decimal tells the receiver which certificate to verify the
			// signature with.
			plainText.append("<FileContent>").append(sw.toString()).append("</FileContent>")
				.append("<Signature>")
				.append("<SignX509SN>").append(fsiCert.getSerialNumber().toString(10)).append("</SignX509SN>")
				.append("<SignatureValue>").append(Base64.encode(signatureValue)).append("</SignatureValue>")
				.append("</Signature>");
			encryptedText =SecurityUtil.encryptSymmetry(plainText.toString(), key);
		} catch (Exception e) {
			logger.error("Symmetric encrypt error:",e);
			return -1;
		}
		logger.info("	File encrypt [SUCC].");
		
		// 加密对称密钥
		logger.info("	Encrypt symmetric key [BEGIN]......");
		byte[] encryptedKey;
		try {
			// A null aipCert makes this line throw, which is caught and reported as -1.
			encryptedKey = SecurityUtil.encryptSymmetricKey(key, aipCert.getPublicKey());
		} catch (Exception e) {
			logger.error("Encrypt symmetric key error:",e);
			return -1;
		}
		logger.info("	Encrypt symmetric key [SUCC].");
		
		// 组装数据包
		logger.info("	Assembly package [BEGIN]......");
		String message ;
		try {
			message = assemblyPackage(Base64.encode(encryptedText), Base64.encode(encryptedKey),aipCert.getSerialNumber().toString(10));
		}catch (UnsupportedEncodingException e) {
			logger.error("Assembly package error:",e);
			return -1;
		}
		logger.info("	Assembly package [SUCC].");
		
		// 写入密文内容到密文文件
		logger.info("	Write crypto message to file [" + cryptoFileName + "] [BEGIN]......");
		try {
			writeFile(cryptoFileName, message);
		} catch (Exception e) {
			logger.error("Write crypto message file error:",e);
			return -1;
		}
		logger.info("	Write crypto message to file [SUCC].");
		logger.info("Create fsi [batch tx file] [SUCC].");
		return 0;
	}
	
	/**
	 * Copies the named file into sw through a 4096-character buffer.
	 */
	private static void readFile(String fileName, StringWriter sw)
			throws IOException {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			writer = new BufferedWriter(sw);
			char[] buff = new char[4096];
			int len;
			while ((len = reader.read(buff)) != -1) {
				writer.write(buff, 0, len);
			}
			// Closing the buffered writer flushes any characters still held in its buffer into sw,
			// which must happen before the caller reads sw.toString().
			writer.close();
			reader.close();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// This second close is repeated in finally; if opening the file failed, writer is
				// still null, and the resulting exception is swallowed so that only the original
				// IOException reaches the caller.
				writer.close();
				reader.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates the file or overwrites it, because FileWriter is opened without append, and writes
	 * the string in one call.
	 */
	private static void writeFile(String fileName, String fileContent)
			throws IOException {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(fileContent);
			// Closing flushes the buffer; any IOException raised here is rethrown to the caller,
			// while the repeat close in finally ignores errors.
			writer.close();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Extracts three values by plain text search and ignores the surrounding FPSPackage and
	 * KeyInfo nesting, so a tag name appearing earlier in the text would be matched first.
	 */
	private static HashMap parsePackage(String cryptoMsg) {
		String encryptedText = cryptoMsg.substring(
				cryptoMsg.indexOf("<EncryptedText>") + "<EncryptedText>".length(),
				cryptoMsg.indexOf("</EncryptedText>"));
		String encryptX509SN = cryptoMsg.substring(
				cryptoMsg.indexOf("<ReceiverX509CertSN>")
				+ "<ReceiverX509CertSN>".length(), cryptoMsg.indexOf("</ReceiverX509CertSN>"));
		String key = cryptoMsg.substring(
		cryptoMsg.indexOf("<EncryptedKey>") + "<EncryptedKey>".length(),
		cryptoMsg.indexOf("</EncryptedKey>"));
		
		// A raw HashMap whose values are all Strings, keyed by the tag names, which both
		// parseTxFile overloads cast back.
		HashMap map = new HashMap();
		map.put("EncryptedText", encryptedText);
		map.put("ReceiverX509CertSN", encryptX509SN);
		map.put("EncryptedKey", key);
		return map;
	}

	/**
	 * Builds the envelope that parsePackage reads back: FPSPackage contains EncryptedText and
	 * KeyInfo, and KeyInfo holds ReceiverX509CertSN and EncryptedKey. The values are inserted
	 * without escaping.
	 */
	private static String assemblyPackage(String encryptedText, String encryptedKey, String receiverX509CertSN) throws UnsupportedEncodingException{	
		StringBuffer sb = new StringBuffer();
		sb.append("<FPSPackage>");
		sb.append("<EncryptedText>");
		sb.append(encryptedText);
		sb.append("</EncryptedText>");
		sb.append("<KeyInfo>");
		sb.append("<ReceiverX509CertSN>");//接收方证书序列号
		sb.append(receiverX509CertSN);
		sb.append("</ReceiverX509CertSN>");
		sb.append("<EncryptedKey>");
		sb.append(encryptedKey);
		sb.append("</EncryptedKey>");
		sb.append("</KeyInfo>");
		sb.append("</FPSPackage>");
		
		return sb.toString();
	}
}
