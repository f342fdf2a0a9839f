/*
 * Tells Castor how the Transform bean maps to XML: a Transform element in the W3C XML Signature
 * namespace whose content model comes from TransformType. The constructor fixes the namespace,
 * element name and element flag, and links a separate TransformTypeDescriptor as the parent
 * descriptor. The getters return those fixed values, and getValidator returns the descriptor
 * itself, so Castor validates Transform objects through it.
 */
package com.evvinia.fps.bean;

public class TransformDescriptor extends
		com.evvinia.fps.bean.TransformTypeDescriptor {

	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private boolean elementDefinition;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public TransformDescriptor() {
		super();
		nsURI = "http://www.w3.org/2000/09/xmldsig#";
		xmlName = "Transform";
		elementDefinition = true;
		org.exolab.castor.mapping.ClassDescriptor temp = new com.evvinia.fps.bean.TransformTypeDescriptor();
		setExtendsWithoutFlatten((org.exolab.castor.xml.XMLClassDescriptor) temp);
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return super.getExtends();
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// Falls back to the parent descriptor's identity whenever the local identity field is
		// null.
		if (identity == null)
			return super.getIdentity();
		else
			return identity;

	}

	public java.lang.Class getJavaClass() {
		return com.evvinia.fps.bean.Transform.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

	public boolean isElementDefinition() {
		return elementDefinition;
	}

};
