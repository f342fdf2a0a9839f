/*
 * Castor descriptor for TransformType in the XML Signature namespace. It keeps the namespace, XML
 * name and element flag in its own fields and overrides the getters that report them, so Castor
 * takes these values from here. A single field descriptor maps the required Algorithm attribute
 * onto TransformType's accessors.
 */
package com.evvinia.fps.bean;

public class TransformTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Never assigned, so getNameSpacePrefix always returns null.
	 */
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private boolean elementDefinition;

	/**
	 * Never assigned, so getIdentity always returns null and the type has no identity field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Describes TransformType in the XML Signature namespace: the required attribute Algorithm.
	 */
	public TransformTypeDescriptor() {
		super();
		nsURI = "http://www.w3.org/2000/09/xmldsig#";
		xmlName = "TransformType";
		elementDefinition = false;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_algorithm", "Algorithm",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object)
					throws IllegalStateException {
				return ((TransformType) object).getAlgorithm();
			}

			public void setValue(java.lang.Object object, java.lang.Object value)
					throws IllegalStateException, IllegalArgumentException {
				((TransformType) object).setAlgorithm((java.lang.String) value);
			}

			// Makes no instance; the Algorithm value is the attribute's String.
			public java.lang.Object newInstance(java.lang.Object parent) {
				return null;
			}
		});
		desc.setSchemaType("anyURI");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		// With minOccurs 1 added to setRequired(true), validation fails for a TransformType that
		// has no Algorithm. The validator is set after addFieldDescriptor, which still works
		// because the descriptor object is already registered.
		org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public java.lang.Class getJavaClass() {
		return com.evvinia.fps.bean.TransformType.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * This descriptor serves as its own TypeValidator, so the field validators above run when the
	 * type is validated.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

	public boolean isElementDefinition() {
		return elementDefinition;
	}

}
