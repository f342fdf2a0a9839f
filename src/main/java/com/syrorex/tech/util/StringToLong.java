package com.syrorex.tech.util;

import java.math.BigDecimal;

public class StringToLong {
	/**
	 * Scales by 100 exactly and truncates toward zero, so "0.29" gives 29 and "12.345" gives 1234.
	 * Text that does not parse throws NumberFormatException.
	 */
	public Long strToLong(String value) {
        long balance = new BigDecimal(value.trim()).movePointRight(2).longValue();
        
		Long l = new Long(balance);
		return l;
	}
	
	public Integer strToInteger(String value) {
        int balance = new BigDecimal(value.trim()).movePointRight(2).intValue();
        
        Integer l = new Integer(balance);
		return l;
	}
}
