/*
 * Prepares XML processing. initAll logs, runs initHiTRUSTXMLEnv, whose body is empty, then
 * initializes the Apache XML Security library.
 */
package com.syrorex.tech.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Init {
   static Log logger = LogFactory.getLog(Init.class.getName());
   
   public static void initAll() throws XMLException{
      logger.info("Begin init all XML process env.");
      
      initHiTRUSTXMLEnv();
      initApacheXMLSecurity();
      
      logger.info("End init all XML process env.");
   }
   
   public static void initHiTRUSTXMLEnv() throws XMLException {
   }

   public static void initApacheXMLSecurity() {
      // Must run before that library's signature or encryption classes are used.
      org.apache.xml.security.Init.init();
   }
}
