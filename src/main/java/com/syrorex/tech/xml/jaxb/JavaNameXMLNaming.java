package com.syrorex.tech.xml.jaxb;

import org.exolab.castor.xml.AbstractXMLNaming;

/**
 * Castor naming (castor.properties) that names XML like the Java accessors: class FPS binds to
 * the element FPS, getFSINo to FSINo and getTxAmount to TxAmount.
 */
public class JavaNameXMLNaming extends AbstractXMLNaming {

    public String createXMLName(Class c) {
        return c.getSimpleName();
    }

    public String toXMLName(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
