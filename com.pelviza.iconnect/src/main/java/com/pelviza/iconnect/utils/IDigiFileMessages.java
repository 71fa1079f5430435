/*
 * Holds message texts as static fields that Eclipse NLS fills, matched by field name, from the
 * resource bundle named after this class.
 */
package com.pelviza.iconnect.utils;

import org.eclipse.osgi.util.NLS;

public class IDigiFileMessages extends NLS {

	public static String INCLUDE;	
	public static String INCLUDE_QUOTES;
	public static String DEFINE;
	public static String IMPORTS_COMMENT;
	public static String PLATFORM_COMMENT;
	public static String CONFIGURATION_COMMENT;	
	public static String CATEGORY_COMMENT;
	
	public static String CONFIG_HEADER;
	public static String HOOKS_HEADER;
	
	// Initialize message class
	static {
		// Runs once when the class loads, so the fields are set before any code reads them.
		NLS.initializeMessages(IDigiFileMessages.class.getName(), IDigiFileMessages.class);
	}
}
