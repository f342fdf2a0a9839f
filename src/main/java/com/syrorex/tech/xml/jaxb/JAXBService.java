package com.syrorex.tech.xml.jaxb;

import com.syrorex.tech.xml.util.XMLUtil;

import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.castor.mapping.BindingType;
import org.castor.xml.BackwardCompatibilityContext;
import org.exolab.castor.xml.ClassDescriptorResolverFactory;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLClassDescriptorResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class provide services of <b> XML-java object binding </b> .
 */
public class JAXBService {
    /**
     * The logger for this class.
     */
    static Log logger = LogFactory.getLog(JAXBService.class.getName());

    private static XMLClassDescriptorResolver sResolver = (XMLClassDescriptorResolver) ClassDescriptorResolverFactory
            .createClassDescriptorResolver(BindingType.XML);

    static {
        // A resolver from the factory has no introspector or strategy until it gets a context.
        sResolver.setInternalContext(new BackwardCompatibilityContext());
    }

    /**
     * @param aObject object to be marshal.
     * @return  marshaled <code>Document</code> object.
     * @throws JAXBException if object binding failed.
     */
    public static Document object2Document(Object aObject) throws JAXBException {
        logger.debug("Begin call method [Object2Node]");
        Document tDocument = null;
        try {
            tDocument = XMLUtil.createDocument(object2String(aObject));
        } catch (Exception e) {
            throw new JAXBException("", "", e);
        }

        logger.debug("End call method [Object2Node]");
        return tDocument;
    }

    /**
     * @param aObject object to be marshaled.
     * @return marshaled <code>String</code> object.
     * @throws JAXBException if object binding failed.
     */
    public static String object2String(Object aObject) throws JAXBException {
        logger.debug("Begin call method [object2String]");
        StringWriter tSW = null;

        try {
            tSW = new StringWriter();
            Marshaller tMarshaller = new Marshaller(tSW);
            tMarshaller.setResolver(sResolver);
            tMarshaller.setValidation(false);
            tMarshaller.marshal(aObject);
        } catch (Exception e) {
            throw new JAXBException("", "", e);
        }
        logger.debug(tSW.toString());
        logger.debug("End call method [object2String]");
        return tSW.toString();
    }

    /**
     * @param aObject object to be marshaled.
     * @param aEncoding encoding of the marshaled XML.
     * @return marshaled <code>String</code> object.
     * @throws JAXBException if object binding failed.
     */
    public static String object2String(Object aObject, String aEncoding) throws JAXBException {
        logger.debug("Begin call method [object2String]");
        StringWriter tSW = null;

        try {
            tSW = new StringWriter();
            Marshaller tMarshaller = new Marshaller(tSW);

            tMarshaller.setEncoding(aEncoding);
            tMarshaller.setResolver(sResolver);
            tMarshaller.setValidation(false);
            tMarshaller.marshal(aObject);
        } catch (Exception e) {
            throw new JAXBException("", "", e);
        }
        logger.debug(tSW.toString());
        logger.debug("End call method [object2String]");
        return tSW.toString();
    }

    /**
     * @param aNode XML data source, which includes a clear type java object.
     * @param aTargetClass the class of the java object will be assigned to.
     * @return a java object
     * @throws JAXBException if node object binding failed.
     */
    public static Object node2Object(Node aNode, Class aTargetClass) throws JAXBException {
        logger.debug("Begin call method [node2Object]");
        Unmarshaller tUnmarshaller = new Unmarshaller(aTargetClass);
        tUnmarshaller.setValidation(false);
        tUnmarshaller.setResolver(sResolver);
        Object object = null;
        try {
            object = tUnmarshaller.unmarshal(aNode);
        } catch (Exception e) {
            throw new JAXBException("", "", e);
        }
        logger.debug("End call method [node2Object]");
        return object;
    }
}
