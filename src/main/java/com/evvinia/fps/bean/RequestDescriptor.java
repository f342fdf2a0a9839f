/*
 * Tells Castor how to bind Request to XML. The constructor registers three field descriptors, each
 * with an anonymous handler that reads and writes the bean through its getters and setters, so
 * both marshalling and unmarshalling go through Request's accessors.
 */
package com.evvinia.fps.bean;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class RequestDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	/**
	 * Binds Request to the element Request: the attribute Id, then the elements TxType and
	 * TxInfo.
	 */
	public RequestDescriptor() {
		super(com.evvinia.fps.bean.Request.class, "Request");
		// Marks this descriptor as defining the element Request itself, not only a type used by
		// other elements.
		setElementDefinition(true);

		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_id", "Id", NodeType.Attribute);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Request) object).getId();
			}

			public void setValue(Object object, Object value) {
				((Request) object).setId((String) value);
			}
		});
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_txType", "TxType", NodeType.Element);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Request) object).getTxType();
			}

			public void setValue(Object object, Object value) {
				((Request) object).setTxType((String) value);
			}
		});
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(T_TxInfo.class, "_txInfo", "TxInfo", NodeType.Element);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				return ((Request) object).getTxInfo();
			}

			public void setValue(Object object, Object value) {
				((Request) object).setTxInfo((T_TxInfo) value);
			}

			// Gives Castor an empty T_TxInfo to fill while it reads the TxInfo child; the two
			// String fields need no such factory, since their values come straight from the XML
			// text.
			public Object newInstance(Object parent) {
				return new T_TxInfo();
			}
		});
		addFieldDescriptor(desc);
	}

}
