package com.syrorex.tech.xml.schema;

/**
 * A demo of coding how to define your schema ID in this file.
 */
public final class XMLSchemaIDConstantDemo {
    
    private XMLSchemaIDConstantDemo() {
    }
    
    /**
     * Schema ID of the schema on B2C merchant service.
     */
    public static final String B2C_MERCHANT_TX_SCHEMA = "B2C_MERCHANT_TX_SCHEMA";
    
    /**
     * Schema ID of the schema on B2B merchant service.
     */
    public static final String B2B_MERCHANT_TX_SCHEMA = "B2B_MERCHANT_TX_SCHEMA";
    
    /**
     * Schema ID of the schema on corporation service.
     */
    public static final String CORPORATION_TX_SCHEMA = "CORPORATION_TX_SCHEMA";
    
}
