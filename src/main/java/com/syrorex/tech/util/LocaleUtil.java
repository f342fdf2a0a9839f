package com.syrorex.tech.util;

import java.util.Locale;

import org.springframework.util.StringUtils;

/**Using in root nodes in multi-rootlanguage resource environment
 *  
 * Due to a lot of application system possess a major image of multi-root language requirements .
 * Specific reference to resource bundle
 *
 */

public class LocaleUtil {
	/**
	 * Get Directory by locale 
	 * @param locale
	 * @param directorySplit By Local specific directory separator string;
	 * @return locale directory name followed by the separator, or "" if the locale has no language
	 */
	public static String getLocaleDirectoryName(Locale     locale,String     directorySplit){
		return !StringUtils.hasText(localeToString(locale))?
			   "":
			   localeToString(locale)+directorySplit;
	}
	
	/**
	 * Get file name suffix by locale
	 * @param fileNameSplit
	 * @param locale
	 * @return separator followed by the locale string, or "" if the locale has no language
	 */
	public  static String getLocaleFileNameSuffix(String     fileNameSplit,
							  					  Locale     locale){
		return !StringUtils.hasText(localeToString(locale))?
			    "":
			    fileNameSplit+localeToString(locale);
	}
	/**
	 * Chinese locales keep the country part, other locales use the language only.
	 *
	 */
    public static String localeToString(Locale     locale){
    	if(!StringUtils.hasText(locale.getLanguage()))return null;
    	else if(locale.getLanguage().equalsIgnoreCase(Locale.CHINESE.getLanguage()))return  locale.toString();
    	else  return locale.getLanguage();
    }
	
	public static Locale parseLocale(String localeStr){
		return (localeStr == null)?null:StringUtils.parseLocaleString(localeStr);
	}
}
