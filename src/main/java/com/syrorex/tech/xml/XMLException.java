/*
 * Exception for XML handling errors that passes an optional code, message and cause on to
 * HTCException.
 */
package com.syrorex.tech.xml;

import com.syrorex.tech.HTCException;

/**
 * XML处理相关的异常。
 */
public class XMLException extends HTCException{
   
   private static final long serialVersionUID = -1762190364682693999L;

   public XMLException(String aMessage) {
      super(aMessage);
   }

   public XMLException(String aCode, String aMessage) {
      super(aCode, aMessage);
   }

   public XMLException(String aCode, String aMessage, Throwable aCause) {
      // The message is trimmed first, so a null message throws NullPointerException here.
      super(aCode, aMessage.trim(), aCause);
   }

   public XMLException(String aCode, Throwable aCause) {
      super(aCode, aCause);
   }

}
