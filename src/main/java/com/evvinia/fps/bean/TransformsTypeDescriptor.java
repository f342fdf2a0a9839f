/*
 * Castor descriptor for TransformsType in the XML Signature namespace. Its own name fields back
 * the overridden getters, and one multivalued field descriptor maps the repeated Transform child.
 * When reading, Castor creates each Transform through the handler's newInstance and passes it to
 * setValue, which appends it to the list. When writing, getValue returns the whole list as an
 * array.
 */
package com.evvinia.fps.bean;

public class TransformsTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private boolean elementDefinition;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	/**
	 * Describes TransformsType in the XML Signature namespace: one or more Transform elements.
	 */
	public TransformsTypeDescriptor() {
		super();
		nsURI = "http://www.w3.org/2000/09/xmldsig#";
		xmlName = "TransformsType";
		elementDefinition = false;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				com.evvinia.fps.bean.Transform.class, "_transformList", "Transform",
				org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object)
					throws IllegalStateException {
				return ((TransformsType) object).getTransform();
			}

			// Appends rather than replaces, because a multivalued field gets one call per element:
			// two Transform children give two calls and a list of size two.
			public void setValue(java.lang.Object object, java.lang.Object value)
					throws IllegalStateException, IllegalArgumentException {
				((TransformsType) object).addTransform((com.evvinia.fps.bean.Transform) value);
			}

			public java.lang.Object newInstance(java.lang.Object parent) {
				return new com.evvinia.fps.bean.Transform();
			}
		});
		// The child is qualified too, so Transform is written and matched in the XML Signature
		// namespace rather than in no namespace.
		desc.setNameSpaceURI(nsURI);
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		// minOccurs 1 rejects a Transforms element that has no Transform child.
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
		return com.evvinia.fps.bean.TransformsType.class;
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

}
