package com.syrorex.tech.xml.schema;

import com.syrorex.tech.xml.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides the XML validation service of XML schema.
 */
public class XMLSchemaService {

    /**
     * Name of the XML field that carries the message schema ID.
     */
    public static final String SCHEMA_ID_FIELD_NAME_IN_MSG = "TxType";
    
    /**
     * The logger for this class.
     */
    static Log logger = LogFactory.getLog(XMLSchemaService.class.getName());
    
    /**
     * @param xmlString The XML string to be validated.
     * @param schema schema used for validation.
     * @throws XMLSchemaException if failed to validate the XML string against to schema
     */
    public static void validateViaDOM(String xmlString, Schema schema)
            throws XMLSchemaException {
        try {
            DOMSource tDOMSource = new DOMSource(XMLUtil
                    .createDocument(xmlString));
            Validator tValidator = schema.newValidator();
            // check wellformed
            tValidator.validate(tDOMSource);
        } catch (Exception e) {
            throw new XMLSchemaException("", "", e);
        }
    }
    
    /**
     * @param xmlString The XML string to be validated.
     * @param schema schema used for validation.
     * @throws XMLSchemaException if failed to validate the XML string against to schema
     */
    public static void validateBySAX(String xmlString, Schema schema) throws XMLSchemaException {
        // set up a SAXSource for the input XML, in which a InputSource is wrapped.
        try {
        	// the parser reads no external DTD or entity that the message names
        	SAXParserFactory tFactory = SAXParserFactory.newInstance();
        	tFactory.setNamespaceAware(true);
        	for (String tFeature : XMLUtil.EXTERNAL_ENTITY_FEATURES) {
        		tFactory.setFeature(tFeature, false);
        	}
        	SAXSource tSAXSource = new SAXSource(tFactory.newSAXParser().getXMLReader(), new InputSource (new InputStreamReader(new ByteArrayInputStream(xmlString.getBytes("UTF-8")), "UTF-8")));
            // create a validator
            Validator tValidator = schema.newValidator();
            // check wellformed
            tValidator.validate(tSAXSource);
        } catch (Exception e) {
            throw new XMLSchemaException("", "", e);
        }
    }
    
    /**
     * @param document The DOM document object to be validated.
     * @param schema schema used for validation.
     * @throws XMLSchemaException throws if failed to validate the DOM document against to schema
     */
    public static void validate(Document document , Schema schema) throws XMLSchemaException {
    	try {
    		DOMSource tDOMSource = new DOMSource(document);
    		Validator tValidator = schema.newValidator();
    		// check wellformed
    		tValidator.validate(tDOMSource);
    	} catch (Exception e) {
            throw new XMLSchemaException("", "", e);
        }
    }

    /**
     * @param schemaFilePath The absolute physical location of the schema file.
     * @return XML Schema
     * @throws XMLSchemaException if failed to parse the schema.
     */
    public static Schema createSchema(String schemaFilePath) throws XMLSchemaException {
        File tFile = new File(schemaFilePath);
        return createSchema(tFile);
    }
    
    /**
     * @param schemaFile The schema file.
     * @return a schema object.
     * @throws XMLSchemaException if failed to parse the schema.
     */
    public static Schema createSchema(File schemaFile) throws XMLSchemaException {
        logger.debug("Begin create schema.");
        Schema tSchema = null;
        try {

            Source tSchemaFile = new StreamSource(schemaFile);
            SchemaFactory tSchemaFactory = SchemaFactory
                    .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            tSchema = tSchemaFactory.newSchema(tSchemaFile);
        } catch (SAXException e) {
            throw new XMLSchemaException("", "", e);
        }
        logger.debug("End create schema.");
        return tSchema;
    }
    
    /**
     * @param doc the Document to be identified schema ID. The Document instance MUST be of a business
     * message, which encoded the schema ID with the field name <code>SCHEMA_ID_FIELD_NAME_IN_MSG</code> 
     * in the XML tree.
     * @return the schema ID.
     */
    public static String getSchemaID(Document doc) {
    	NodeList nodeList=doc.getElementsByTagNameNS(null, XMLSchemaService.SCHEMA_ID_FIELD_NAME_IN_MSG);
		if(nodeList!=null && nodeList.getLength()>0){
			return ((Element)nodeList.item(0)).getTextContent();
		}else
			return null;
	}

}
