package com.syrorex.tech.xml.signature;

import com.syrorex.tech.xml.XMLException;

/**
 * Exception in this package, which is at <b> xml-util.signature </b> package.
 */
public class XMLSignatureException extends XMLException {

    private static final long serialVersionUID = 7071293198486885969L;
    
    /**
     * @param aErrorMsg error message
     */
    public XMLSignatureException(String aErrorMsg) {
        super(aErrorMsg);
    }

    /**
     * @param aErrorCode error code
     * @param aErrorMsg error message
     */
    public XMLSignatureException(String aErrorCode, String aErrorMsg) {
        super(aErrorCode, aErrorMsg);
    }
     
    /**
     * @param aErrorCode error code
     * @param aErrorMsg error message
     * @param aCause the cause of the error
     */
    public XMLSignatureException(String aErrorCode, String aErrorMsg, Throwable aCause) {
        super(aErrorCode, aErrorMsg,aCause);
    }
}
