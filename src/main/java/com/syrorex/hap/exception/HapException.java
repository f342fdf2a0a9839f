/*
 * Checked application exception with no state of its own and only the default constructor.
 */
package com.syrorex.hap.exception;

/**
 * HAP应用异常。
 */
public class HapException extends Exception {

	private static final long serialVersionUID = -3652405937781546387L;
}
