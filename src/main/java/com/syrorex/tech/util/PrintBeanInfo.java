/*
 * Writes an object's declared fields to the debug log as "[name] = [value]" lines, padding names
 * to the longest field name so the values line up. printBean reads each value through a public
 * no-argument getter named "get" plus the capitalized field name, and printVO reads the field
 * itself by reflection. Both first measure the name widths, then log a header line, one line per
 * field and an end line.
 */
package com.syrorex.tech.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintBeanInfo {
   
   static Log logger = LogFactory.getLog(PrintBeanInfo.class);

   public static void printBean(Object aObj) {
      // get bean field
      Field[] tFields = aObj.getClass().getDeclaredFields();
      // The first pass finds the width. For example, fields "id" and "amount" give 6, so "id" is
      // padded with 4 blanks.
      int tMaxLength = 0;
      for (int i = 0; i < tFields.length; i++) {
         if (tFields[i].getName().length() > tMaxLength) {
            tMaxLength = tFields[i].getName().length();
         }
      }
      logger.debug("-- "+aObj.getClass().getName()+"----------------------------------");

      for (  int i = 0; i < tFields.length; i++) {
         try {
            String tFieldName = tFields[i].getName();
            // print bean
            String tChar = tFieldName.substring(0, 1);
            tChar = tChar.toUpperCase();
            String tMethodName = "get" + tChar + tFieldName.substring(1);
            // getMethod sees only public methods. A field with no matching getter throws here, its
            // stack trace is printed and the field is left out of the log.
            Method tMethod = aObj.getClass().getMethod(tMethodName, null);
            // A null getter result is logged as the text "null".
            String tValue = String.valueOf(tMethod.invoke(aObj, null));

            //print data
            int tBlankNum = tMaxLength - tFieldName.length();
            logger.debug("[" + tFieldName + getBlank(tBlankNum) + "] = [" + tValue + "]");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      logger.debug("-- END -----------------------------------------------------\n");
   }

   /**
    * Builds a string of aLength spaces; zero or a negative length gives an empty string.
    */
   private static String getBlank(int aLength) {
      String tBlank = "";
      for (int i = 0; i < aLength; i++) {
         tBlank += " ";
      }
      return tBlank;
   }

   public static void printVO(Object aObj) {
      // get bean field
      Field[] tFields = aObj.getClass().getDeclaredFields();
      int tMaxLength = 0;
      for (int i = 0; i < tFields.length; i++) {
         if (tFields[i].getName().length() > tMaxLength) {
            tMaxLength = tFields[i].getName().length();
         }
      }
      logger.debug("-- "+aObj.getClass().getName()+"----------------------------------");

      for (  int i = 0; i < tFields.length; i++) {
         try {
            String tFieldName = tFields[i].getName();
            // get value
            String tValue = String.valueOf(tFields[i].get(aObj));

            //print data
            int tBlankNum = tMaxLength - tFieldName.length();
            logger.debug("[" + tFieldName + getBlank(tBlankNum) + "] = [" + tValue + "]");
         } catch (Exception e) {
         }
      }
      logger.debug("-- END -----------------------------------------------------\n");
   }
}
