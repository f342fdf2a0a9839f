/*
 * Holds one transaction record for XML exchange through Castor: mostly string fields, plus two
 * optional numeric amounts, _txAmount and _lastTxAmount, each paired with its own presence flag.
 * Callers fill the record through setters, then marshal it to a Writer or SAX ContentHandler, or
 * rebuild one from a Reader with the static unmarshal. validate passes the object to Castor's
 * Validator, and isValid turns that check into a boolean. Each amount setter raises its own flag,
 * and the matching delete method lowers only that flag.
 */
package com.evvinia.fps.bean;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape
 * and any member change alters it.
 */
public class T_TxInfo implements java.io.Serializable {

	private String _FSINo;
	private String _txTime;
	private String _txTraceNo;
	private String _lastFSITxTraceNo;
	/**
	 * Primitive double, so an unset value reads as 0.0; _has_lastTxAmount records whether
	 * setLastTxAmount was called since the last deleteLastTxAmount.
	 */
	private double _lastTxAmount;
	private boolean _has_lastTxAmount;
	private String _fundNo;
	private String _realName;
	/**
	 * Same pattern as _lastTxAmount: 0.0 when unset, with _has_txAmount telling an unset value
	 * from a real zero.
	 */
	private double _txAmount;
	private boolean _has_txAmount;
	private String _FSIBatchNo;
	private String _FPSTxTraceNo;
	private String _FPSTxTime;
	private String _txStatus;
	private String _bankID;
	private String _cardNo;
	private String _certificateTypeID;
	private String _certificateNo;
	private String _withholdingAgreementNo;
	private String _fixedInvestmentAgreementNo;
	private String _signWithholding;
	private String _signFixedInvestment;
	private String _oldCardNo;
	private String _newCardNo;
	private String _sex;
	private String _address;
	private String _zipCode;
	private String _phone;
	private String _mobile;
	private String _EMail;
	private String _evviniaNo;

	/**
	 * Declared public, so other code can read or assign it directly as well as through getBusiType
	 * and setBusiType; both routes see the same value.
	 */
	public String _busiType;

	/**
	 * Also public, so direct assignment and setVerificationCode write the same field and
	 * getVerificationCode returns whichever ran last.
	 */
	public String _verificationCode;

	private String _notifyURL;

	private String _extendInfo;

	private String _merchantName;
	private String _cardTypeID;

	private String _currencyCode;

	private String _fsiSendSMSCode;

	/**
	 * Lowers only the flag: after setLastTxAmount(80.0) and then deleteLastTxAmount(),
	 * hasLastTxAmount() is false while getLastTxAmount() still returns 80.0.
	 */
	public void deleteLastTxAmount() {
		this._has_lastTxAmount = false;
	}

	/**
	 * Like deleteLastTxAmount, this clears only _has_txAmount and leaves _txAmount holding its
	 * last value.
	 */
	public void deleteTxAmount() {
		this._has_txAmount = false;
	}

	public String getAddress() {
		return this._address;
	}

	public String getEvviniaNo() {
		return this._evviniaNo;
	}

	public String getBankID() {
		return this._bankID;
	}

	public String getCardNo() {
		return this._cardNo;
	}

	public String getCertificateNo() {
		return this._certificateNo;
	}

	public String getCertificateTypeID() {
		return this._certificateTypeID;
	}

	public String getEMail() {
		return this._EMail;
	}

	public String getExtendInfo() {
		return this._extendInfo;
	}

	public String getMerchantName() {
		return this._merchantName;
	}

	public String getFPSTxTime() {
		return this._FPSTxTime;
	}

	public String getFPSTxTraceNo() {
		return this._FPSTxTraceNo;
	}

	public String getFSIBatchNo() {
		return this._FSIBatchNo;
	}

	public String getFSINo() {
		return this._FSINo;
	}

	public String getFixedInvestmentAgreementNo() {
		return this._fixedInvestmentAgreementNo;
	}

	public String getFundNo() {
		return this._fundNo;
	}

	public String getLastFSITxTraceNo() {
		return this._lastFSITxTraceNo;
	}

	/**
	 * Returns the raw value whatever the flag says; call hasLastTxAmount first to tell an unset
	 * 0.0 from an explicit zero.
	 */
	public double getLastTxAmount() {
		return this._lastTxAmount;
	}

	public String getMobile() {
		return this._mobile;
	}

	public String getNewCardNo() {
		return this._newCardNo;
	}

	public String getNotifyURL() {
		return this._notifyURL;
	}

	public String getVerificationCode() {
		return this._verificationCode;
	}

	public String getOldCardNo() {
		return this._oldCardNo;
	}

	public String getPhone() {
		return this._phone;
	}

	public String getRealName() {
		return this._realName;
	}

	public String getSex() {
		return this._sex;
	}

	public String getSignFixedInvestment() {
		return this._signFixedInvestment;
	}

	public String getSignWithholding() {
		return this._signWithholding;
	}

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

	public String getWithholdingAgreementNo() {
		return this._withholdingAgreementNo;
	}

	public String getZipCode() {
		return this._zipCode;
	}

	/**
	 * Reads the public field, so it also reflects any direct assignment made without the setter.
	 */
	public String getBusiType() {
		return this._busiType;
	}

	public String getCardTypeID() {
		return this._cardTypeID;
	}

	public String getCurrencyCode() {
		return this._currencyCode;
	}

	public boolean hasLastTxAmount() {
		return this._has_lastTxAmount;
	}

	public boolean hasTxAmount() {
		return this._has_txAmount;
	}

	/**
	 * Only ValidationException becomes false; any other runtime exception thrown during validation
	 * still reaches the caller.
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
	 * close the writer.
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Emits the same content as SAX events to handler, and unlike the Writer overload also
	 * declares IOException.
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setAddress(String _address) {
		this._address = _address;
	}

	public void setEvviniaNo(String _evviniaNo) {
		this._evviniaNo = _evviniaNo;
	}

	public void setBankID(String _bankID) {
		this._bankID = _bankID;
	}

	public void setCardNo(String _cardNo) {
		this._cardNo = _cardNo;
	}

	public void setCertificateNo(String _certificateNo) {
		this._certificateNo = _certificateNo;
	}

	/**
	 * Has the same effect as assigning the public _verificationCode field directly.
	 */
	public void setVerificationCode(String _verificationCode) {
		this._verificationCode = _verificationCode;
	}

	public void setCertificateTypeID(String _certificateTypeID) {
		this._certificateTypeID = _certificateTypeID;
	}

	public void setEMail(String _EMail) {
		this._EMail = _EMail;
	}

	public void setExtendInfo(String _extendInfo) {
		this._extendInfo = _extendInfo;
	}

	public void setMerchantName(String _merchantName) {
		this._merchantName = _merchantName;
	}

	public void setFPSTxTime(String _FPSTxTime) {
		this._FPSTxTime = _FPSTxTime;
	}

	public void setFPSTxTraceNo(String _FPSTxTraceNo) {
		this._FPSTxTraceNo = _FPSTxTraceNo;
	}

	public void setFSIBatchNo(String _FSIBatchNo) {
		this._FSIBatchNo = _FSIBatchNo;
	}

	public void setFSINo(String _FSINo) {
		this._FSINo = _FSINo;
	}

	public void setFixedInvestmentAgreementNo(String _fixedInvestmentAgreementNo) {
		this._fixedInvestmentAgreementNo = _fixedInvestmentAgreementNo;
	}

	public void setFundNo(String _fundNo) {
		this._fundNo = _fundNo;
	}

	public void setLastFSITxTraceNo(String _lastFSITxTraceNo) {
		this._lastFSITxTraceNo = _lastFSITxTraceNo;
	}

	/**
	 * Sets the value and raises _has_lastTxAmount in one step, so after any set the flag and the
	 * value agree.
	 */
	public void setLastTxAmount(double _lastTxAmount) {
		this._lastTxAmount = _lastTxAmount;
		this._has_lastTxAmount = true;
	}

	public void setMobile(String _mobile) {
		this._mobile = _mobile;
	}

	public void setNewCardNo(String _newCardNo) {
		this._newCardNo = _newCardNo;
	}

	public void setNotifyURL(String _notifyURL) {
		this._notifyURL = _notifyURL;
	}

	public void setOldCardNo(String _oldCardNo) {
		this._oldCardNo = _oldCardNo;
	}

	public void setPhone(String _phone) {
		this._phone = _phone;
	}

	public void setRealName(String _realName) {
		this._realName = _realName;
	}

	public void setSex(String _sex) {
		this._sex = _sex;
	}

	public void setSignFixedInvestment(String _signFixedInvestment) {
		this._signFixedInvestment = _signFixedInvestment;
	}

	public void setSignWithholding(String _signWithholding) {
		this._signWithholding = _signWithholding;
	}

	/**
	 * Stores the amount and raises _has_txAmount together; a later deleteTxAmount lowers only the
	 * flag.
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

	public void setWithholdingAgreementNo(String _withholdingAgreementNo) {
		this._withholdingAgreementNo = _withholdingAgreementNo;
	}

	public void setZipCode(String _zipCode) {
		this._zipCode = _zipCode;
	}

	/**
	 * Has the same effect as assigning the public _busiType field directly.
	 */
	public void setBusiType(String _busiType) {
		this._busiType = _busiType;
	}

	public void setCardTypeID(String _cardTypeID) {
		this._cardTypeID = _cardTypeID;
	}

	public void setCurrencyCode(String _currencyCode) {
		this._currencyCode = _currencyCode;
	}

	public String getFsiSendSMSCode() {
		return _fsiSendSMSCode;
	}

	public void setFsiSendSMSCode(String _fsiSendSMSCode) {
		this._fsiSendSMSCode = _fsiSendSMSCode;
	}

	/**
	 * Castor reads XML from reader into a new instance of this class; the cast is needed because
	 * Unmarshaller.unmarshal returns Object. Unreadable or non-conforming input surfaces as
	 * MarshalException or ValidationException.
	 */
	public static T_TxInfo unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (T_TxInfo) org.exolab.castor.xml.Unmarshaller.unmarshal(
				T_TxInfo.class, reader);
	}

	/**
	 * A fresh Castor Validator checks this object on each call using the descriptor Castor
	 * resolves for the type; a failed check throws ValidationException, which isValid turns into
	 * false.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
