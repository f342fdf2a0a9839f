/*
 * Turns a string into deflate-compressed UTF-8 bytes and optionally Base64 text, and reverses this
 * by Base64-decoding and inflating back to a string. The string-level methods wrap deflate and
 * inflate, which do the byte work with java.util.zip in 2048-byte chunks. Every method catches its
 * exceptions, logs them and reports failure through its return value instead of throwing.
 */
package com.syrorex.tech.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Compress {
  static Log logger = LogFactory.getLog(Compress.class.getName());
    /**
     * 根据输入信息产生经过压缩和base64编码的字符串
     * @param  tMessage -需要压缩的信息
     * @return String -返回编码后的字符串
     */
   public static String deflateAndBase64Encode(String tMessage) {
       // Stays empty when deflate returns null, so a null message, an empty message and a
       // compression error all yield "" rather than null.
       String tReturnStr = "";

       try {
    	    byte[] tCompressedMsg = deflate(tMessage);

            if (tCompressedMsg != null) {
                tReturnStr = Base64.encode(tCompressedMsg);
            }
       	
       } catch (Exception ex) {
           logger.error("", ex);
       }

       return tReturnStr;
   }
   /**
    * 压缩
    * @param message 需要压缩的信息
    * @return 压缩后的字节; 信息为空或出错时返回null
    */
   public static byte[] deflate(String message) {
       ByteArrayOutputStream compressedStream = null;

       try {

           // Null and empty input both give null, which deflateAndBase64Encode turns into an empty
           // string.
           if ((message == null) || ("".equals(message))) {
               return null;
           }

           byte[] input = message.getBytes("UTF-8");
           // 压缩.
           Deflater tDeflater = new Deflater();

           tDeflater.setInput(input);
           // finish() must come before the loop; without it finished() never becomes true and
           // deflate keeps waiting for more input.
           tDeflater.finish();
           compressedStream = new ByteArrayOutputStream();
           byte[] buff = new byte[2048];

           // Each pass drains up to 2048 compressed bytes, so a 5000-byte result takes three
           // passes of 2048, 2048 and 904 bytes.
           while (!tDeflater.finished()) {
               int got = tDeflater.deflate(buff);
               compressedStream.write(buff, 0, got);
           }
           tDeflater.end();

           compressedStream.close();

           return compressedStream.toByteArray();

       } catch (Exception ex) {
           logger.error("", ex);

           return null;
       }
   }
   

  /**
    * 将输入的信息经过base64解码和解压缩操作
    * @param tMessage -(base64)编码后的信息
    * @return -解压缩后的信息
    */
   public static String base64DecodeAndInflate(String tMessage) {
       try {
           String tReturnString = "";
           byte[] tDecodedByte = Base64.decode(tMessage);
           // When inflate fails it returns null, the String constructor then throws, and the catch
           // below turns that into a null result.
           tReturnString = new String(inflate(tDecodedByte),"UTF-8");
  

           return tReturnString;
       } catch (Exception ex) {
           logger.error("", ex);

           return null;
       }
   }

   /**
    * 解压缩
    * @param tMessage 压缩后的字节
    * @return 解压缩后的字节; 出错时返回null
    */
   public static byte[] inflate(byte[] tMessage) {
       try {
           Inflater tInflater = new Inflater();


           tInflater.setInput(tMessage);

           ByteArrayOutputStream tDeCompressedStream = new ByteArrayOutputStream();
           byte[] tBuff = new byte[2048];

           while (!tInflater.finished()) {
               int tGot = tInflater.inflate(tBuff);
               // 数据截断或损坏时不会结束, 按出错处理
               if (tGot == 0 && (tInflater.needsInput() || tInflater.needsDictionary())) {
                   throw new DataFormatException("truncated or damaged compressed data");
               }
               // Only the tGot bytes produced in this pass are copied, since the rest of the
               // buffer may still hold bytes from an earlier pass.
               tDeCompressedStream.write(tBuff, 0, tGot);
           }
           tInflater.end();

           tDeCompressedStream.close();

           return tDeCompressedStream.toByteArray();
       } catch (Exception ex) {
           logger.error("", ex);

           return null;
       }
   }
}
