/*
 * Checked exception that carries a string code beside its message. getCode returns the trimmed
 * code, or an empty string when the exception is built from a message alone.
 */
package com.syrorex.tech;

public class HTCException extends Exception
{
	private static final long serialVersionUID = 5148373207740980009L;
	protected String iCode="";
    public HTCException(String aMessage) {
        super(aMessage);
    }

    public HTCException(String aCode,
                        String aMessage) {
        super(aMessage);
        iCode = aCode.trim();
    }

    public HTCException(String aCode,
                        String aMessage,
                        Throwable aCause) {
        // This form also trims the message, so a null message or a null code throws
        // NullPointerException here.
        super(aMessage.trim(),aCause);
        iCode = aCode.trim();
    }
    public HTCException(String aCode,
    				Throwable aCause) {
    super(aCause);
    iCode = aCode.trim();
}
            
    
    public String getCode() {
        return iCode;
    }
}
