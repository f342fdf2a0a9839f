/*
 * Keeps one process-wide Properties set in a static field. initConfig replaces it with properties
 * loaded from a location whose ${...} system-property placeholders are resolved first.
 * appendConfig merges more entries in, getParam reads them, and clearupConfig empties and drops
 * the set. Calling getParam before any load or append, or after clearupConfig, throws
 * NullPointerException.
 */
package com.syrorex.tech.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;

/**
 * Class SystemConfig is the configuration manager which holds the
 * application wide configuration properties.
 */
public class SystemConfig {
	
	private static final Log log = LogFactory.getLog(SystemConfig.class);
	
	private static Properties appSystemProperty = null;
	
	public static void initConfig(String location) throws IOException
	{
		if(log.isDebugEnabled())
			log.debug("init sys config");
		
		String resolvedLocation=SystemPropertyUtils.resolvePlaceholders(location);
		// ResourceUtils.getURL accepts a "classpath:" location, a URL or a plain file path.
		Resource rc = new UrlResource(ResourceUtils.getURL(resolvedLocation));
		
		appSystemProperty = PropertiesLoaderUtils.loadProperties(rc);
	}
	
	public static void clearupConfig()
	{
		if(appSystemProperty != null)
			appSystemProperty.clear();
		appSystemProperty = null;
	}
	
	public static String getParam(String paramName)
	{
		return appSystemProperty.getProperty(paramName);
	}
	
	public static void appendConfig(Properties properties)
	{
		if(appSystemProperty == null){
			// With nothing loaded yet, the passed object itself becomes the store, so later
			// changes through either reference are shared.
			appSystemProperty = properties;
			return;
		}
		else
		if(appSystemProperty.isEmpty()){
			appSystemProperty.putAll(properties);
			return;
		}
		
		// New keys are always added, but an existing key is replaced only by a value with
		// non-whitespace text. For example, existing db.url=a stays "a" for an incoming "" and
		// becomes "b" for an incoming "b".
		Iterator it = properties.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			// existing keys are only overridden by values with text
			if(appSystemProperty.containsKey(entry.getKey())){
				if(!StringUtils.hasText((String)entry.getValue()))
					continue;
			}
			if(appSystemProperty.containsKey(entry.getKey()))
				appSystemProperty.remove(entry.getKey());
			appSystemProperty.put(entry.getKey(), entry.getValue());
		}
	}
}
