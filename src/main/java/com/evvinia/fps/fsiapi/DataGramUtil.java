/*
 * Builds outgoing FPS requests and reads FPS responses. Outgoing, a JAXB object becomes a DOM
 * document, its first TxAmount is rewritten out of exponent notation, the document is XML-signed
 * with the sender key and serialized; that text is encrypted with a symmetric key, the key is
 * encrypted with the receiver's public key, and both go Base64-encoded into an FPSPackage wrapper
 * that is itself Base64-encoded. Responses take the reverse path: decode, unwrap, decrypt the key,
 * decrypt the body, then schema-validate, verify the first XML signature and unmarshal to FPS.
 * Separate helpers sign and verify raw text with SHA1withRSA.
 */
package com.evvinia.fps.fsiapi;

import com.evvinia.fps.bean.FPS;
import com.syrorex.tech.security.SecurityUtil;
import com.syrorex.tech.util.Base64;
import com.syrorex.tech.xml.jaxb.JAXBService;
import com.syrorex.tech.xml.schema.XMLSchemaContainer;
import com.syrorex.tech.xml.schema.XMLSchemaException;
import com.syrorex.tech.xml.schema.XMLSchemaService;
import com.syrorex.tech.xml.signature.XMLSignature;
import com.syrorex.tech.xml.signature.XMLSignatureService;
import com.syrorex.tech.xml.util.XMLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.xml.validation.Schema;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.security.signature.XMLSignatureException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 数据报文处理工具类。
 */
public class DataGramUtil {

    static Log logger = LogFactory.getLog(DataGramUtil.class.getName());

    /**
     * 创建请求报文密文。
     * 
     * @param inputObj
     *            请求报文对象
     * @param senderPriKey
     *            发送方私钥
     * @param senderCert
     *            发送方证书
     * @param receiverCert
     *            接收方证书
     * @return 请求报文密文
     * @throws Exception
     */
    public static String createRequestCryptoMsg(Object inputObj, PrivateKey senderPriKey, X509Certificate senderCert, X509Certificate receiverCert) throws Exception {
        // 创建明文请求报文
        String sPlainMsg = createRequestPlainMsg(inputObj, senderPriKey, senderCert);
        // The plain message is already signed when it is encrypted, so the XML signature travels
        // inside the ciphertext.
        return createRequestCryptoMsg(sPlainMsg, receiverCert);
    }

    /**
     * 创建请求报文密文。
     * 
     * @param sPlainMsg
     *            请求报文明文
     * @param receiverCert
     *            接收方证书
     * @return 请求报文密文
     * @throws Exception
     */
    public static String createRequestCryptoMsg(String sPlainMsg, X509Certificate receiverCert) throws Exception {
        // A symmetric key is obtained from generateSymmetricKey on every call and sent encrypted
        // under the receiver's public key; the receiver recovers it with its private key, as
        // parseResponseMsg2PlainMsg does. The receiver's serial number is written in base 10, the
        // same form BigInteger.toString() gives and that FSIFileTxData compares against.
        try {
            logger.debug("begin createRequestCryptoMsg ......");
            // 接收方公钥
            PublicKey pubKey = receiverCert.getPublicKey();
            // 对称密钥
            Key key = SecurityUtil.generateSymmetricKey();
            // 密文体
            byte[] encryptedText = SecurityUtil.encryptSymmetry(sPlainMsg, key);
            // 加密密文体的对称密钥
            byte[] encryptedKey = SecurityUtil.encryptSymmetricKey(key, pubKey);
            // 报文拼装
            String message = assemblyPackage(Base64.encode(encryptedText), Base64.encode(encryptedKey), receiverCert.getSerialNumber().toString(10));

            logger.debug("end createRequestCryptoMsg.");

            // The FPSPackage XML is Base64-encoded again from its UTF-8 bytes, so the returned
            // string shows no tags; parseResponseMsg2PlainMsg removes this outer layer first.
            return Base64.encode(message.getBytes("UTF-8"));
        } catch (Exception e) {
            logger.error("createRequestCryptoMsg failed:", e);
            // Rethrown after logging so the caller receives the original failure.
            throw e;
        }
    }

    /**
     * 创建请求报文明文。
     * 
     * @param inputObj
     *            请求报文对象
     * @param senderPriKey
     *            发送方私钥
     * @param senderCert
     *            发送方证书
     * @return 请求报文明文
     * @throws Exception
     */
    public static String createRequestPlainMsg(Object inputObj, PrivateKey senderPriKey, X509Certificate senderCert) throws Exception {
        // inputObj must be an FPS instance, because the request id passed to the signing call is
        // read through an FPS cast; any other type fails with ClassCastException after
        // marshalling.
        try {
            logger.debug("begin createRequestPlainMsg ......");
            // 将请求报文对象转为请求Document
            Document document = JAXBService.object2Document(inputObj);

            // 科学计数法表示的TxAmount转换为普通数字格式
            NodeList node = document.getElementsByTagName("TxAmount");
            // Only the first TxAmount element is examined; a document without one skips the
            // rewrite entirely.
            if (node != null && node.item(0) != null) {
                // 获取TxAmount值
                String mTxAmount = document.getElementsByTagName("TxAmount").item(0).getFirstChild().getNodeValue();
                // 是否进行处理标示
                if (mTxAmount != null && !"".equals(mTxAmount) && mTxAmount.contains("E")) {
                    // Amounts containing E, such as 1.5E7, are parsed as a Double and reformatted
                    // with grouping turned off, giving 15000000 rather than 15,000,000; values
                    // without E are left as JAXB wrote them. This rewrite has to come before
                    // signing, because the signature covers the document contents.
                    Double mD = new Double(mTxAmount);
                    NumberFormat nf = NumberFormat.getInstance();
                    // 关闭显示分割线
                    nf.setGroupingUsed(false);
                    // 格式化mD后放入原TxAmount
                    document.getElementsByTagName("TxAmount").item(0).getFirstChild().setNodeValue(nf.format(mD));
                }
            }

            // 获取请求交易报文id
            String id = ((FPS) inputObj).getRequestGroup().getRequest().getId();
            // 生成签名
            XMLSignatureService.softXMLSignAppendIssuerSerial(document, id, senderCert, senderPriKey);

            // 读取签名好的请求报文Document转换成报文明文
            String plainMsg = XMLUtil.node2String(document, true);

            logger.debug("end createRequestPlainMsg.");

            // The returned text already carries the signature, so changing its signed content
            // afterwards would make verification fail at the receiver.
            return plainMsg;
        } catch (Exception e) {
            logger.error("createRequestPlainMsg failed:", e);
            throw e;
        }
    }

    /**
     * 将FPS应答报文密文转换为报文对象。
     * 
     * @param responseCryptoMsg
     *            FPS应答报文密文
     * @param receiverPriKey
     *            接收方私钥
     * @param senderCert
     *            FPS证书
     * @return 报文对象
     * @throws Exception
     */
    public static Object parseResponseMsg2Object(String responseCryptoMsg, PrivateKey receiverPriKey, X509Certificate senderCert) throws Exception {
        // 获取报文明文
        String responsePlainMsg = parseResponseMsg2PlainMsg(responseCryptoMsg, receiverPriKey);

        // 将报文明文转换为Object
        return parseResponseMsg2Object(responsePlainMsg, senderCert);
    }

    /**
     * 将FPS应答报文明文转换为报文对象。
     * 
     * @param responsePlainMsg
     *            FPS应答报文明文
     * @param senderCert
     *            FPS证书
     * @return 报文对象
     * @throws Exception
     */
    public static Object parseResponseMsg2Object(String responsePlainMsg, X509Certificate senderCert) throws Exception {

        logger.debug("begin parseResponseMsg2Object .....");

        try {
            // The first TxType element selects the schema; a response whose TxType is absent or
            // empty fails here with a NullPointerException, which the last catch logs and
            // rethrows.
            Document document = XMLUtil.createDocument(responsePlainMsg);

            //对应接口类型标签取值
            String txType = document.getElementsByTagName("TxType").item(0).getFirstChild().getNodeValue();
            // 根据txType获取报文具体校验Schema
            Schema tSchema = XMLSchemaContainer.getSchema(txType);
            // A TxType with no registered schema skips validation, so such responses go straight
            // to signature checking.
            if (tSchema != null) {// 接口版本真实存在
                XMLSchemaService.validate(document, tSchema);
            }

            // 先验签后解析报文
            XMLSignature[] signatures = XMLSignatureService.getXMLSignature(document);
            // Only the first signature found is checked against senderCert, and this happens
            // before unmarshalling into FPS; a document with no signature fails here on the empty
            // array.
            signatures[0].checkSignatureValue(senderCert);

            // 将报文转换为Object
            Object resultObject = JAXBService.node2Object(document, FPS.class);

            logger.debug("end parseResponseMsg2Object.");

            return resultObject;
        } catch (XMLSchemaException e) {
            // Schema and signature failures get their own log messages, but every branch rethrows
            // the same exception, so callers can tell the cases apart by exception type.
            logger.debug("message syntax error:", e);
            throw e;
        } catch (XMLSignatureException e) {
            logger.debug("message signature error:", e);
            throw e;
        } catch (Exception e) {
            logger.debug("parseResponseMsg2Object failed:", e);
            throw e;
        }
    }

   
    /**
     * 将FPS应答报文密文转换为报文明文。
     * 
     * @param responseCryptoMsg
     *            FPS应答报文密文
     * @param receiverPriKey
     *            接收方私钥
     * @return 报文明文
     * @throws Exception
     */
    public static String parseResponseMsg2PlainMsg(String responseCryptoMsg, PrivateKey receiverPriKey) throws Exception {
        // Reverses createRequestCryptoMsg: Base64-decodes the outer layer as UTF-8 text, takes the
        // Base64 body and key from the package, decrypts the symmetric key with receiverPriKey,
        // then decrypts the body with that key.
        try {
            logger.debug("begin parseResponseMsg2PlainMsg ......");
            // 解包
            HashMap map = parsePackage(new String(Base64.decode(responseCryptoMsg), "UTF-8"));
            // 密文体
            String encryptedText = (String) map.get("EncryptedText");
            // 密文体密钥
            String encryptedKey = (String) map.get("EncryptedKey");

            // 对称密钥
            Key key = SecurityUtil.decryptSymmetricKey(Base64.decode(encryptedKey), receiverPriKey);
            // 报文明文
            String plainText = SecurityUtil.decryptSymmetry(Base64.decode(encryptedText), key);
            logger.debug("end parseResponseMsg2PlainMsg.");
            return plainText;

        } catch (Exception e) {
            // Logged and rethrown unchanged.
            logger.error("parseResponseMsg2PlainMsg failed:", e);
            throw e;
        }
    }

    /**
     * 获取接收方证书序列号。
     * 
     * @param cryptoMsg
     *            报文密文
     * @return 接收方证书序列号
     */
    public static String getReceiverX509CertSN(String cryptoMsg) {
        // Tags are located by plain text search, so cryptoMsg must be the decoded package text,
        // not the outer Base64 string that createRequestCryptoMsg returns; the first opening tag
        // and the first closing tag bound the result.
        String receiverX509CertSN = cryptoMsg.substring(cryptoMsg.indexOf("<ReceiverX509CertSN>") + "<ReceiverX509CertSN>".length(), cryptoMsg.indexOf("</ReceiverX509CertSN>"));
        return receiverX509CertSN;
    }

    /**
     * 报文密文拼装。
     * 
     * @param encryptedText
     *            密文体
     * @param encryptedKey
     *            密文对称密钥
     * @param receiverX509CertSN
     *            接收方证书序列号
     * @return 报文密文
     * @throws UnsupportedEncodingException
     */
    private static String assemblyPackage(String encryptedText, String encryptedKey, String receiverX509CertSN) throws UnsupportedEncodingException {
        // 定义一个StringBuffer对象
        StringBuffer sb = new StringBuffer();
        // Element order is fixed: the body first, then KeyInfo with the serial number and the
        // encrypted key. parsePackage finds each element by string search, so values must not
        // contain tag text; Base64 output and decimal digits never include the < character.
        sb.append("<FPSPackage>");
        sb.append("<EncryptedText>");
        sb.append(encryptedText);
        sb.append("</EncryptedText>");
        sb.append("<KeyInfo>");
        sb.append("<ReceiverX509CertSN>");
        sb.append(receiverX509CertSN);
        sb.append("</ReceiverX509CertSN>");
        sb.append("<EncryptedKey>");
        sb.append(encryptedKey);
        sb.append("</EncryptedKey>");
        sb.append("</KeyInfo>");

        sb.append("</FPSPackage>");

        return sb.toString();
    }

    /**
     * 报文密文拆包。
     * 
     * @param cryptoMsg
     *            报文密文
     * @return 密文对称密钥、接收方证书序列号、密文体
     */
    private static HashMap parsePackage(String cryptoMsg) {
        // Each value is the text between the first opening and first closing tag of its name; no
        // XML parsing or unescaping takes place.
        String encryptedText = cryptoMsg.substring(cryptoMsg.indexOf("<EncryptedText>") + "<EncryptedText>".length(), cryptoMsg.indexOf("</EncryptedText>"));
        String receiverX509CertSN = cryptoMsg.substring(cryptoMsg.indexOf("<ReceiverX509CertSN>") + "<ReceiverX509CertSN>".length(), cryptoMsg.indexOf("</ReceiverX509CertSN>"));
        String encryptedKey = cryptoMsg.substring(cryptoMsg.indexOf("<EncryptedKey>") + "<EncryptedKey>".length(), cryptoMsg.indexOf("</EncryptedKey>"));

        // The keys match the element names, and parseResponseMsg2PlainMsg reads EncryptedText and
        // EncryptedKey back by these exact strings.
        HashMap map = new HashMap();
        map.put("EncryptedText", encryptedText);
        map.put("ReceiverX509CertSN", receiverX509CertSN);
        map.put("EncryptedKey", encryptedKey);
        return map;
    }

    /**
     * 用发送方证书验证SHA1withRSA签名。
     * 
     * @param xmlPlainText
     *            原文
     * @param memberCert
     *            发送方证书
     * @param signature
     *            URL编码的Base64签名
     * @return 验签结果
     * @throws Exception
     */
    public static boolean verifySign(String xmlPlainText, X509Certificate memberCert, String signature) throws Exception {
        // The signature is URL-decoded before Base64 decoding, the reverse of the order in
        // signature(); for example %2B turns back into + so the Base64 decoder sees the original
        // characters.
        boolean verifyResult = false;
        // 对signature 解码
        String newStr = URLDecoder.decode(signature, "UTF-8");
        byte[] signatureByte = Base64.decode(newStr);
        // Uses the certificate's public key and hashes the text as UTF-8 bytes, the same bytes
        // signature() signs, so a signature made there verifies here.
        Signature tSignature = Signature.getInstance("SHA1withRSA");
        // 初始化用于验签
        tSignature.initVerify(memberCert);
        // 初始化原始数据
        tSignature.update(xmlPlainText.getBytes("UTF8"));
        // 验签
        if (tSignature.verify(signatureByte)) {
            // A non-matching signature yields false; a badly encoded signature or an unusable
            // certificate throws instead of returning.
            verifyResult = true;
        } else {
            verifyResult = false;
        }
        return verifyResult;
    }

    /**
     * 用私钥生成SHA1WithRSA签名。
     * 
     * @param xmlPlainText
     *            原文
     * @param pk
     *            私钥
     * @return URL编码的Base64签名
     * @throws Exception
     */
    public static String signature(String xmlPlainText, PrivateKey pk) throws Exception {
        // 初始化原始数据
        byte[] plainText = xmlPlainText.getBytes("UTF-8");
        // init a signature object
        Signature sig = Signature.getInstance("SHA1WithRSA");
        // init it to sign with my private key
        sig.initSign(pk);
        // Signs the UTF-8 bytes of the text, which are exactly the bytes verifySign checks.
        sig.update(plainText);
        byte[] signature = sig.sign();
        // 对签名做Base64和URL编码
        String privSignature = Base64.encode(signature);
        // URL encoding turns the Base64 characters +, / and = into %2B, %2F and %3D, so the value
        // can travel as a form or query parameter; verifySign expects this encoded form.
        String returnSignMsg = URLEncoder.encode(privSignature, "UTF-8");
        return returnSignMsg;
    }

}
