package com.syrorex.tech.security;

import com.syrorex.tech.util.Base64;

import cryptix.jce.provider.key.RawSecretKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*
    Security Processing Lib
    
    Include:
      Symmetric Cipher, Asymmetric Cipher, Hash, Encoding, Digital Signature
*/

public class SecurityUtil {
  final  static Log logger = LogFactory.getLog(SecurityUtil.class.getName());
  
  static{
    Security.addProvider(new BouncyCastleProvider());
  }
  public final static int SYMMETRIC_KEY_LEN=168;
  
// Hash
  static public byte[] hash(String algorithm, byte[] byteArray) throws Exception{
    MessageDigest md = MessageDigest.getInstance(algorithm);
    md.update(byteArray);
    return md.digest();
  }
  static public String hashWithBase64Encoded(String aAlgorithm, byte[] aByteArray) throws  Exception {
    return Base64.encode(hash(aAlgorithm, aByteArray));
  }
// Symmetric Cipher
/** 
 * Begin data encryption 
 *  
 * @param plainText  明文 
 * @param key    密钥 
 *  
 */ 
public static byte[] encryptSymmetry(String plainText,Key key) 
                                throws javax.crypto.NoSuchPaddingException, 
                                javax.crypto.IllegalBlockSizeException, 
                                java.security.InvalidKeyException, 
                                java.security.NoSuchAlgorithmException, 
                                javax.crypto.BadPaddingException,
                                IllegalStateException,
                                java.io.UnsupportedEncodingException { 
    //Build cipher object with specify algorithm and run mode 
    Cipher tCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding"); 
    tCipher.init(Cipher.ENCRYPT_MODE, key); 
    //Current model and algorithm are: DESede/ECB/PKCS5Padding 
    //      DESede:DESede Algorithm 
    //         ECB:electronic codebook model 
    //             PKCS5Padding:pads the data up to a whole number of blocks 
    byte[] tCipherText = tCipher.doFinal(plainText.getBytes("UTF-8")); 
    tCipher=null;
    return tCipherText; 
} 

/** 
 * Data decryption 
 *  
 * @param cipherText 要解密的数据 
 * @param key    密钥 
 */ 
public static String decryptSymmetry(byte[] cipherText,Key key) 
                                throws javax.crypto.NoSuchPaddingException, 
                                javax.crypto.IllegalBlockSizeException, 
                                java.security.InvalidKeyException, 
                                java.security.NoSuchAlgorithmException, 
                                javax.crypto.BadPaddingException,
                                IllegalStateException,
                                java.io.UnsupportedEncodingException { 
    Cipher tCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding"); 
    tCipher.init(Cipher.DECRYPT_MODE, key); 
    byte[] tPlainText = tCipher.doFinal(cipherText); 
    tCipher=null;
    return new String(tPlainText, "UTF-8"); 
} 

private static byte[] keyb;
static{
  keyb = new byte[]{
      0x00, 0x00, 0x00, 0x00, 0x00 ,0x00 ,0x00 ,0x00 ,
      0x00 ,0x00 ,0x00 ,0x00 ,0x00 ,0x00 ,0x00 ,0x00    
      };
}

public static byte[] encryptSymmetry(String plainText) 
                                throws javax.crypto.NoSuchPaddingException, 
                                javax.crypto.IllegalBlockSizeException, 
                                java.security.InvalidKeyException, 
                                java.security.NoSuchAlgorithmException, 
                                javax.crypto.BadPaddingException,
                                IllegalStateException,
                                java.io.UnsupportedEncodingException { 
    RawSecretKey key= new RawSecretKey("DESede",keyb);
    Cipher tCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding"); 
    tCipher.init(Cipher.ENCRYPT_MODE, key); 
    byte[] tCipherText = tCipher.doFinal(plainText.getBytes("UTF-8")); 
    tCipher=null;
    return tCipherText; 
} 

public static String decryptSymmetry(byte[] cipherData) 
                                throws javax.crypto.NoSuchPaddingException, 
                                javax.crypto.IllegalBlockSizeException, 
                                java.security.InvalidKeyException, 
                                java.security.NoSuchAlgorithmException,  
                                javax.crypto.BadPaddingException,
                                IllegalStateException,
                                java.io.UnsupportedEncodingException { 
    RawSecretKey key= new RawSecretKey("DESede",keyb);
    Cipher tCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding"); 
    tCipher.init(Cipher.DECRYPT_MODE, key); 
    byte[] tCipherText = tCipher.doFinal(cipherData); 
    tCipher=null;
    return new String(tCipherText, "UTF-8"); 
} 

public static void main(String[] args) 
throws Exception 
{ 
String text= "just a try";
Key key = generateSymmetricKey(); 
byte[] encrypted = SecurityUtil.encryptSymmetry(text, key); 
String res = SecurityUtil.decryptSymmetry(encrypted, key); 
System.out.println(res);
} 

// Asymmetric Cipher
// Assymetric algorithm such as RSA are often unable to handle long data blocks.For example, a 2048-bit RSA key can only process about 244 bytes of data at a time. When encrypting long messages it’s therefore necessary to split the message into several smaller blocks.
public static byte[] encryptAsymmetric(byte[] data, PrivateKey key) 
throws javax.crypto.NoSuchPaddingException, 
       javax.crypto.IllegalBlockSizeException, 
       java.security.InvalidKeyException, 
       java.security.NoSuchAlgorithmException, 
       javax.crypto.BadPaddingException,
       IllegalStateException,
       java.io.UnsupportedEncodingException { 
  if(logger.isDebugEnabled())
	  logger.debug("Soft encrypt begin...");
  long b=System.currentTimeMillis();
    Cipher tCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
    tCipher.init(Cipher.ENCRYPT_MODE, key);
    byte[] tCipherText = tCipher.doFinal(data);
    tCipher=null;
    if(logger.isDebugEnabled())
  	  logger.debug("Soft encrypt end. spend(ms) = "+(System.currentTimeMillis()-b));
    return tCipherText; 
} 

/**
 * Digitally sign data with private key
 * <p/>
 * @param data           data to be signed
 * @param signatureAlgorithm
 *          Signature Algorithm,  e.g.: SHA1withRSA, SHA1withDSA
 * @param privateKey     private key to be used for signature
 * @return signed data
 * @throws SignatureException            if error signing data
 * @throws InvalidKeyException           key used is invalid
 * @throws NoSuchAlgorithmException      algorithm required not found
 * @throws NoSuchProviderException       provider required not found
 */
public static byte[] sign(byte[] data, String signatureAlgorithm, PrivateKey privateKey)
      throws SignatureException, InvalidKeyException, NoSuchAlgorithmException,
      NoSuchProviderException { 
      
         Signature tSignature = Signature.getInstance(signatureAlgorithm, "BC");
         
         tSignature.initSign (privateKey);
         tSignature.update(data);
         
         byte[] tResult = tSignature.sign ();
         tSignature=null;
         return tResult;
      } 
      /**
       * Verify signed data with public key
       * <p/>
       * @param data           data to be checked
       * @param signatureBytes signature bytes
       * @param signatureAlgorithm signature algorithm
       * @param publicKey      public key to be used
       * @return signature is valid. true if valid, false if not
       * @throws SignatureException            if error verifying signature
       * @throws InvalidKeyException           key used invalid
       * @throws NoSuchAlgorithmException      algorithm required not found
       * @throws NoSuchProviderException       provider required not found
       */
      public static boolean verifySignature(byte[] data, byte[] signatureBytes, String signatureAlgorithm, PublicKey publicKey)
            throws SignatureException, InvalidKeyException, NoSuchAlgorithmException,
                   NoSuchProviderException {

         Signature sig = Signature.getInstance(signatureAlgorithm, "BC");
         sig.initVerify(publicKey);
         sig.update(data);
         boolean verified=false;
         try{
         verified = sig.verify(signatureBytes);
         }catch(SignatureException e){
             verified=false;
         }
       sig = null;

       return verified;
    }


public static Key generateSymmetricKey() 
throws NoSuchAlgorithmException 
{ 
    final String algorithm = "DESede"; 
    KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm); 
    keyGenerator.init(SYMMETRIC_KEY_LEN); 
    Key key = keyGenerator.generateKey(); 
    keyGenerator=null;
    return key; 
} 

public static byte[] encryptSymmetricKey(Key key,PublicKey receiverPubKey) 
throws javax.crypto.NoSuchPaddingException, 
       javax.crypto.IllegalBlockSizeException, 
       java.security.InvalidKeyException, 
       java.security.NoSuchAlgorithmException,
       IllegalStateException,
       javax.crypto.BadPaddingException
{ 
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
    cipher.init(Cipher.ENCRYPT_MODE, receiverPubKey); 
    byte[] keyBytes = key.getEncoded(); 
    byte[] cipherText = cipher.doFinal(keyBytes); 
    cipher=null;
    return cipherText; 
} 
public static Key decryptSymmetricKey(byte[] encryptedKey, PrivateKey receiverPriKey)
throws javax.crypto.NoSuchPaddingException, 
       javax.crypto.IllegalBlockSizeException, 
       java.security.InvalidKeyException, 
       java.security.NoSuchAlgorithmException,
       IllegalStateException,
       javax.crypto.BadPaddingException
{
  if(logger.isDebugEnabled())
	  logger.debug("Soft decrypt begin...");
  long b=System.currentTimeMillis();
    final String algorithm = "DESede"; 
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.DECRYPT_MODE, receiverPriKey);
    byte[] decryptedKeyBytes = cipher.doFinal(encryptedKey);
    SecretKey key = new SecretKeySpec(decryptedKeyBytes, algorithm); 
    cipher=null;
    if(logger.isDebugEnabled())
  	  logger.debug("Soft decrypt end. spend(ms) = "+(System.currentTimeMillis()-b));
    return key; 
} 
public static byte[] decryptAsymmetric(byte[] data, PublicKey key) 
throws javax.crypto.NoSuchPaddingException, 
       javax.crypto.IllegalBlockSizeException, 
       java.security.InvalidKeyException, 
       java.security.NoSuchAlgorithmException, 
       javax.crypto.BadPaddingException,
       IllegalStateException,
       java.io.UnsupportedEncodingException { 
    Cipher tCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
    tCipher.init(Cipher.DECRYPT_MODE, key); 
    byte[] tCipherText = tCipher.doFinal(data);
    tCipher=null;
    return tCipherText; 
} 
}
