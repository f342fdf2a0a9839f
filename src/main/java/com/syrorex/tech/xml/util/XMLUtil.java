package com.syrorex.tech.xml.util;

import com.syrorex.tech.xml.XMLException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML DOM utilities.
 */
public class XMLUtil {

    /**
     * Parser features, each set to false, that keep a parser from reading the external DTD and
     * external entities that a document names.
     */
    public static final String[] EXTERNAL_ENTITY_FEATURES = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd" };

    /**
     * @param xmlString XML text.
     * @return a namespace-aware DOM document; no external DTD or entity is read.
     * @throws XMLException if the text is not well-formed XML.
     */
    public static Document createDocument(String xmlString) throws XMLException {
        try {
            DocumentBuilderFactory tFactory = DocumentBuilderFactory.newInstance();
            tFactory.setNamespaceAware(true);
            for (String tFeature : EXTERNAL_ENTITY_FEATURES) {
                tFactory.setFeature(tFeature, false);
            }
            return tFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            throw new XMLException("", "", e);
        }
    }

    /**
     * Serializes a node as it stands, adding no whitespace, so a signature over it still holds.
     * 
     * @param node the node to write.
     * @param withDeclaration whether the XML declaration is written.
     * @return the XML text.
     * @throws XMLException if the node could not be written.
     */
    public static String node2String(Node node, boolean withDeclaration) throws XMLException {
        try {
            Transformer tTransformer = TransformerFactory.newInstance().newTransformer();
            tTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, withDeclaration ? "no" : "yes");
            StringWriter tWriter = new StringWriter();
            tTransformer.transform(new DOMSource(node), new StreamResult(tWriter));
            return tWriter.toString();
        } catch (Exception e) {
            throw new XMLException("", "", e);
        }
    }
}
