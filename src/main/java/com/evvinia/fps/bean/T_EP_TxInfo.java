/*
 * Holds one transaction record as string fields plus one optional numeric amount, and moves it to
 * and from XML with Castor. Callers fill it through the setters, then call marshal to write it to
 * a Writer or SAX ContentHandler, or build one from a Reader with the static unmarshal. validate
 * hands the whole object to Castor's Validator, and isValid reports the same check as a boolean
 * instead of an exception. The amount is the only field whose presence is tracked separately,
 * through a flag that setTxAmount raises and deleteTxAmount lowers.
 */
package com.evvinia.fps.bean;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM derives one from the
 * class shape, and adding or removing members changes it.
 */
public class T_EP_TxInfo implements java.io.Serializable {

	private String _reqSysNo;
	private String _FSINo;
	private String _txTraceNo;
	private String _MBSAcctTraceNo;
	private String _txTime;
	private String _bankID;
	private String _accountNo;
	private String _epName;
	private String _epAcctName;
	private String _epCertificateTypeID;
	private String _epCertificateNo;
	private String _virtualBankID;
	private String _evviniaAcctNo;
	private String _fundNo;
	/**
	 * Primitive double, so an amount that was never set reads as 0.0; only _has_txAmount tells
	 * that apart from a real zero.
	 */
	private double _txAmount;
	/**
	 * Starts false as a default boolean field, is true after setTxAmount, and is false again after
	 * deleteTxAmount.
	 */
	private boolean _has_txAmount;
	private String _withholdingAgreementNo;
	private String _queryTxTraceNo;
	private String _fpsTxTraceNo;
	private String _evviniaNo;
	private String _FPSTxTime;
	private String _txStatus;
	private String _reqReserved1;
	private String _reqReserved2;
	private String _oldBankID;
	private String _newBankID;
	private String _oldAccountNo;
	private String _newAccountNo;
	private String _oldEpAcctName;
	private String _newEpAcctName;

	/**
	 * Lowers only the presence flag and leaves the stored value alone: after setTxAmount(12.5) and
	 * then deleteTxAmount(), hasTxAmount() is false while getTxAmount() still returns 12.5.
	 */
	public void deleteTxAmount() {
		this._has_txAmount = false;
	}

	public String getAccountNo() {
		return this._accountNo;
	}

	public String getEvviniaAcctNo() {
		return this._evviniaAcctNo;
	}

	public String getEvviniaNo() {
		return this._evviniaNo;
	}

	public String getBankID() {
		return this._bankID;
	}

	public String getEpAcctName() {
		return this._epAcctName;
	}

	public String getEpCertificateNo() {
		return this._epCertificateNo;
	}

	public String getEpCertificateTypeID() {
		return this._epCertificateTypeID;
	}

	public String getEpName() {
		return this._epName;
	}

	public String getFPSTxTime() {
		return this._FPSTxTime;
	}

	public String getFSINo() {
		return this._FSINo;
	}

	public String getFpsTxTraceNo() {
		return this._fpsTxTraceNo;
	}

	public String getFundNo() {
		return this._fundNo;
	}

	public String getMBSAcctTraceNo() {
		return this._MBSAcctTraceNo;
	}

	public String getNewAccountNo() {
		return this._newAccountNo;
	}

	public String getNewBankID() {
		return this._newBankID;
	}

	public String getNewEpAcctName() {
		return this._newEpAcctName;
	}

	public String getOldAccountNo() {
		return this._oldAccountNo;
	}

	public String getOldBankID() {
		return this._oldBankID;
	}

	public String getOldEpAcctName() {
		return this._oldEpAcctName;
	}

	public String getQueryTxTraceNo() {
		return this._queryTxTraceNo;
	}

	public String getReqReserved1() {
		return this._reqReserved1;
	}

	public String getReqReserved2() {
		return this._reqReserved2;
	}

	public String getReqSysNo() {
		return this._reqSysNo;
	}

	/**
	 * Returns the stored value whatever the flag says; check hasTxAmount first to tell an unset
	 * 0.0 from an explicit zero.
	 */
	public double getTxAmount() {
		return this._txAmount;
	}

	public String getTxStatus() {
		return this._txStatus;
	}

	public String getTxTime() {
		return this._txTime;
	}

	public String getTxTraceNo() {
		return this._txTraceNo;
	}

	public String getVirtualBankID() {
		return this._virtualBankID;
	}

	public String getWithholdingAgreementNo() {
		return this._withholdingAgreementNo;
	}

	public boolean hasTxAmount() {
		return this._has_txAmount;
	}

	/**
	 * Only ValidationException is turned into false; any other runtime exception thrown during
	 * validation still propagates to the caller.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Writes this object as XML to out through Castor's static Marshaller; this method does not
	 * close the writer itself.
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Emits the same content as SAX events to handler instead of text; unlike the Writer overload,
	 * it also declares IOException.
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setAccountNo(String _accountNo) {
		this._accountNo = _accountNo;
	}

	public void setEvviniaAcctNo(String _evviniaAcctNo) {
		this._evviniaAcctNo = _evviniaAcctNo;
	}

	public void setEvviniaNo(String _evviniaNo) {
		this._evviniaNo = _evviniaNo;
	}

	public void setBankID(String _bankID) {
		this._bankID = _bankID;
	}

	public void setEpAcctName(String _epAcctName) {
		this._epAcctName = _epAcctName;
	}

	public void setEpCertificateNo(String _epCertificateNo) {
		this._epCertificateNo = _epCertificateNo;
	}

	public void setEpCertificateTypeID(String _epCertificateTypeID) {
		this._epCertificateTypeID = _epCertificateTypeID;
	}

	public void setEpName(String _epName) {
		this._epName = _epName;
	}

	public void setFPSTxTime(String _FPSTxTime) {
		this._FPSTxTime = _FPSTxTime;
	}

	public void setFSINo(String _FSINo) {
		this._FSINo = _FSINo;
	}

	public void setFpsTxTraceNo(String _fpsTxTraceNo) {
		this._fpsTxTraceNo = _fpsTxTraceNo;
	}

	public void setFundNo(String _fundNo) {
		this._fundNo = _fundNo;
	}

	public void setMBSAcctTraceNo(String _MBSAcctTraceNo) {
		this._MBSAcctTraceNo = _MBSAcctTraceNo;
	}

	public void setNewAccountNo(String _newAccountNo) {
		this._newAccountNo = _newAccountNo;
	}

	public void setNewBankID(String _newBankID) {
		this._newBankID = _newBankID;
	}

	public void setNewEpAcctName(String _newEpAcctName) {
		this._newEpAcctName = _newEpAcctName;
	}

	public void setOldAccountNo(String _oldAccountNo) {
		this._oldAccountNo = _oldAccountNo;
	}

	public void setOldBankID(String _oldBankID) {
		this._oldBankID = _oldBankID;
	}

	public void setOldEpAcctName(String _oldEpAcctName) {
		this._oldEpAcctName = _oldEpAcctName;
	}

	public void setQueryTxTraceNo(String _queryTxTraceNo) {
		this._queryTxTraceNo = _queryTxTraceNo;
	}

	public void setReqReserved1(String _reqReserved1) {
		this._reqReserved1 = _reqReserved1;
	}

	public void setReqReserved2(String _reqReserved2) {
		this._reqReserved2 = _reqReserved2;
	}

	public void setReqSysNo(String _reqSysNo) {
		this._reqSysNo = _reqSysNo;
	}

	/**
	 * Stores the amount and raises the presence flag together, so after any set the two agree.
	 */
	public void setTxAmount(double _txAmount) {
		this._txAmount = _txAmount;
		this._has_txAmount = true;
	}

	public void setTxStatus(String _txStatus) {
		this._txStatus = _txStatus;
	}

	public void setTxTime(String _txTime) {
		this._txTime = _txTime;
	}

	public void setTxTraceNo(String _txTraceNo) {
		this._txTraceNo = _txTraceNo;
	}

	public void setVirtualBankID(String _virtualBankID) {
		this._virtualBankID = _virtualBankID;
	}

	public void setWithholdingAgreementNo(String _withholdingAgreementNo) {
		this._withholdingAgreementNo = _withholdingAgreementNo;
	}

	/**
	 * Castor reads XML from reader and fills a new instance of this class; the cast is needed
	 * because Unmarshaller.unmarshal returns Object. Input that cannot be read or does not conform
	 * surfaces as MarshalException or ValidationException.
	 */
	public static T_EP_TxInfo unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (T_EP_TxInfo) org.exolab.castor.xml.Unmarshaller.unmarshal(
				T_EP_TxInfo.class, reader);
	}

	/**
	 * A new Castor Validator is built on each call and checks this object using the descriptor
	 * Castor resolves for this type; a failed check throws ValidationException.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
