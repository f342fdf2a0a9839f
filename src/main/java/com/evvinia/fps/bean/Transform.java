/*
 * Turns the TransformType content into a Transform element bean that Castor can marshal, unmarshal
 * and validate. marshal writes it to a Writer or SAX handler, unmarshal builds one from a Reader,
 * and isValid reports whether validate passes.
 */
package com.evvinia.fps.bean;

public class Transform extends com.evvinia.fps.bean.TransformType implements
		java.io.Serializable {

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Builds the object from Transform.class, so what comes back is a Transform even though the
	 * declared return type is TransformType; callers that need Transform members must cast.
	 */
	public static com.evvinia.fps.bean.TransformType unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.evvinia.fps.bean.TransformType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.evvinia.fps.bean.Transform.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
