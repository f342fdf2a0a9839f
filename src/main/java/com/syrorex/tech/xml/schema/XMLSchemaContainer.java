package com.syrorex.tech.xml.schema;

import com.syrorex.tech.xml.XMLException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.validation.Schema;

/**
 * This class maintains a set of XML schemas, for example, service-msg-schema, user-defined data type
 * validation, and other more, keyed by a user-defined schema ID.
 */
public class XMLSchemaContainer {

    /**
     * The schemas on this HashMap. The key is schema ID, such as business message schema id, B2C
     * merchant service schema ID, B2B corporation service schema ID, and so on. The value is the
     * <code>Schema</code> instances.
     */
    private static HashMap iSchemas = new HashMap();

    
    /**
     * @param schemaID the user-defined ID to identify this schema.
     * @param schemaFile the absolute path of the schemaFile.
     * @throws XMLException if failed to create a <code>Schema</code> instances with this schema file, 
     * or the schema file and ID is null.
     */
    public static void addSchema(String schemaID, String schemaFile) throws XMLException {
	if(schemaID==null || schemaID.trim().length()==0){
	    throw new XMLSchemaException("The schema ID is null");
	}
	if(schemaFile==null || schemaFile.trim().length()==0){
	    throw new XMLSchemaException("The schema file is null");
	}
	
	Schema tSchema = XMLSchemaService.createSchema(schemaFile);
	
	iSchemas.put(schemaID, tSchema);
    }

    /**
     * @param schemaIDAndSchemaFiles key is schema ID, value is absolute path of the schema file.
     * @throws XMLException if failed to create a <code>Schema</code> instances with this schema file.
     */
    public static void addSchema(Properties schemaIDAndSchemaFiles) throws XMLException {
	if(schemaIDAndSchemaFiles==null || schemaIDAndSchemaFiles.size()==0){
	    throw new XMLException("The properties to initialize the XMLSchemaContainer is null");
	}
	
	String tKey = null;
	String tFileName = null;
	Schema tSchema = null;
	
	Enumeration tKeys = schemaIDAndSchemaFiles.keys();
	while (tKeys.hasMoreElements()) {
	    tKey = (String) tKeys.nextElement();	    
	    tFileName = schemaIDAndSchemaFiles.getProperty(tKey);
	    
	    tSchema = XMLSchemaService.createSchema(tFileName);
	    
	    iSchemas.put(tKey, tSchema);
	}
    }

    /**
     * @param schemaID the user-defined ID to identify this schema.
     * @return specified schema instance, if the schema ID is invalid (according to the diversity 
     * of business types), then return null.
     * 
     */
    public static Schema getSchema(String schemaID) {
	return (Schema) iSchemas.get(schemaID);
    }
}
