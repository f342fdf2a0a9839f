package com.syrorex.tech.xml.schema;

import com.syrorex.tech.xml.XMLException;

/**
 * Exception in this package, which is at <b> xml-util.schema </b> package.
 */
public class XMLSchemaException extends XMLException {

    private static final long serialVersionUID = 558554472414542434L;
    
    /**
     * @param aErrorMsg error message
     */
    public XMLSchemaException(String aErrorMsg) {
        super(aErrorMsg);
    }

    /**
     * @param aErrorCode error code
     * @param aErrorMsg error message
     */
    public XMLSchemaException(String aErrorCode, String aErrorMsg) {
        super(aErrorCode, aErrorMsg);
    }
     
    /**
     * @param aErrorCode error code
     * @param aErrorMsg error message
     * @param aCause the cause of the error
     */
    public XMLSchemaException(String aErrorCode, String aErrorMsg, Throwable aCause) {
        super(aErrorCode, aErrorMsg,aCause);
    }
}
