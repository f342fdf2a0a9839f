package com.syrorex.tech.util;

public class StringToLong {
	/**
	 * Scales by 100 and truncates toward zero, so "12.345" gives 1234. Text that does not parse
	 * throws NumberFormatException.
	 */
	public Long strToLong(String value) {
		double d = Double.valueOf(value);
        Double dou = new Double(d*100);
        long balance = dou.longValue();
        
		Long l = new Long(balance);
		return l;
	}
	
	public Integer strToInteger(String value) {
		double d = Double.valueOf(value);
        Double dou = new Double(d*100);
        int balance = dou.intValue();
        
        Integer l = new Integer(balance);
		return l;
	}
}
