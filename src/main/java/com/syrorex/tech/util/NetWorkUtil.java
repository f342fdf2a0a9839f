/*
 * Works out a client address for an HTTP request. It tries the x-forwarded-for header first, then
 * Proxy-Client-IP, then WL-Proxy-Client-IP, and finally the connection's remote address. A
 * comma-separated result is cut down to its first entry that is not "unknown", and an empty result
 * becomes "unknown host".
 */
package com.syrorex.tech.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetWorkUtil {
   
   static final Log logger = LogFactory.getLog(NetWorkUtil.class.getName());
   
   /**
    * 从request中获取远程客户端IP地址 
    *  
    * @param request HttpServletRequest
    * @return String
    */
   public static String getRemotServerIPByRequest(HttpServletRequest request){
      logger.info("@@@@@@ NetWorkUtil.getRemotServerIPByRequest begin @@@@@@");
      
      String ip = null;

      // 获得经过代理的客户端的真实 IP 地址
      ip = request.getHeader("x-forwarded-for");
      if(ip != null && ip.length() != 0 && !"unknown".equalsIgnoreCase(ip)) {
         if(logger.isDebugEnabled()){
            logger.debug(new StringBuffer().append(
                     "@@@@@@ Proxy-Client-IP is [").append(ip).append("] @@@@@@"));
         }
      } else {
         ip = request.getHeader("Proxy-Client-IP");
      }

      // 获得经过代理的客户端的真实 IP 地址
      if (ip != null && ip.length() != 0
               && !"unknown".equalsIgnoreCase(ip)) {
         if(logger.isDebugEnabled()){
            logger.debug(new StringBuffer().append(
                     "@@@@@@ WL-Proxy-Client-IP is [").append(ip).append("] @@@@@@"));
         }
      } else {
         ip = request.getHeader("WL-Proxy-Client-IP");
      }

      // 获得经客户端的真实 IP 地址
      if (ip != null && ip.length() != 0
               && !"unknown".equalsIgnoreCase(ip)) {
         if(logger.isDebugEnabled()){
            logger.debug(new StringBuffer().append(
                     "@@@@@@ request.getRemoteAddr is [").append(ip).append("] @@@@@@"));
         }
      } else {
         // Last fallback when no header gave a usable value.
         ip = request.getRemoteAddr();
      }
      
      // 拆分IP为数组进行处理，
      // 找到第一个不为unknown的值
      String []ips = StringUtil.split(ip, ",");
      if(ips != null && ips.length > 1){
         int length = ips.length;
         for(int index = 0; index < length; index++){
            if(logger.isDebugEnabled()){
               logger.debug(new StringBuffer().append("@@@@@@ Now is [")
                        .append(index).append("] and the value is [")
                        .append(ips[index]).append("] @@@@@@"));
            }
            if(!ips[index].equals("unknown")){
               ip = ips[index];
               break;
            }
         }
      }
      
      // 通过各种方式获取IP均为空时候
      if (ip == null || ip.trim().equals("")) {
         ip = "unknown host";
      }
      
      logger.info("@@@@@@ NetWorkUtil.getRemotServerIPByRequest end @@@@@@");
      return ip;
   }
   
   /**
    * Prints the part count for a single address that has no commas.
    */
   public static void main(String[] args) {
      String ip = "192.168.1.110"; 
      String[] ips = StringUtil.split(ip, ",");
      System.out.println(ips.length);
   }
}
