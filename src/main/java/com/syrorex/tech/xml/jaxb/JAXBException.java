package com.syrorex.tech.xml.jaxb;

import com.syrorex.tech.xml.XMLException;

/**
 * Exception in this package, which is at <b> xml-util.jaxb </b> package.
 */
public class JAXBException extends XMLException {

    private static final long serialVersionUID = 8601871035693606774L;
    
    /**
     * @param aErrorMsg error message
     */
    public JAXBException(String aErrorMsg) {
        super(aErrorMsg);
    }

    /**
     * @param aErrorCode error code
     * @param aErrorMsg error message
     */
    public JAXBException(String aErrorCode, String aErrorMsg) {
        super(aErrorCode, aErrorMsg);
    }
     
    /**
     * @param aErrorCode error code
     * @param aErrorMsg error message
     * @param aCause the cause of the error
     */
    public JAXBException(String aErrorCode, String aErrorMsg, Throwable aCause) {
        super(aErrorCode, aErrorMsg,aCause);
    }
}
