/*
 * Helpers for dom4j XML. createRecord adds child elements from parallel name and value arrays, and
 * the two getDomXml methods write a Document or a single Element to a compact UTF-8 string.
 */
package com.syrorex.tech.util;

import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XmlParse {
	
	/**
	 * Adds one child per index from startIndex on and skips null or empty values. It returns
	 * name.length however many children were added, and value must be at least as long as name.
	 * For example, names {a,b,c} with values {"1","","3"} add a and c and return 3.
	 */
	public static int createRecord(String name[], int startIndex, String value[],Element XXReq){// 返回长度
		int length = name.length;
		for (int i = startIndex; i < length; ++i) {
			if ("".equals(value[i]) || value[i]==null) {
				continue;
			}
            Element tElement = XXReq.addElement(name[i]);
            tElement.addText(value[i]); 
		}
		return length;
	}
	
	public static String getDomXml(Document doc) {
		//转向输出
		String xmlStr=null;
		try {
			// Compact output with text trimmed, and empty elements written as an open and close
			// tag pair rather than a self-closing tag.
			OutputFormat opf = OutputFormat.createCompactFormat();
			opf.setEncoding("UTF-8");
			opf.setTrimText(true);
			opf.setExpandEmptyElements(true);
			StringWriter writerStr = new StringWriter();
			XMLWriter xmlw = new XMLWriter(writerStr, opf);
			xmlw.write(doc);
			xmlStr = writerStr.getBuffer().toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Returns null when writing fails, after the stack trace is printed.
		return xmlStr;

	}
	
	/**
	 * Same output settings, but only this element's subtree is written.
	 */
	public static String getDomXml(Element aElement) {
		//转向输出
		String xmlStr=null;
		try {
			OutputFormat opf = OutputFormat.createCompactFormat();
			opf.setEncoding("UTF-8");
			opf.setTrimText(true);
			opf.setExpandEmptyElements(true);
			StringWriter writerStr = new StringWriter();
			XMLWriter xmlw = new XMLWriter(writerStr, opf);
			xmlw.write(aElement);
			xmlStr = writerStr.getBuffer().toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return xmlStr;

	}

}
