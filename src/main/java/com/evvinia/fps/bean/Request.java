package com.evvinia.fps.bean;

/**
 * The Request element. Its Id attribute is the signature's reference; the XML form comes from
 * RequestDescriptor.
 */
public class Request implements java.io.Serializable {

	private String _id;
	private String _txType;
	private T_TxInfo _txInfo;

	public String getId() {
		return this._id;
	}

	public String getTxType() {
		return this._txType;
	}

	public T_TxInfo getTxInfo() {
		return this._txInfo;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public void setTxType(String _txType) {
		this._txType = _txType;
	}

	public void setTxInfo(T_TxInfo _txInfo) {
		this._txInfo = _txInfo;
	}

}
